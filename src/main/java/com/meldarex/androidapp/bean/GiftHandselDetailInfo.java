/*
 * Carries everything a gift's detail page shows, in plain fields with no logic: id, texts, counts,
 * time limit and description rows. GiftOwnedDetailInfo.GiftDetail extends it, so a field added
 * here also appears in owned-gift details.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * Detail of a gift on offer. endTime is epoch ms; cn is the total count and rn the count
 * left; shareId 0 or less means nothing to share.
 */
public class GiftHandselDetailInfo extends Entity {

    private long gid;
    private String title;
    private String gipic;
    /**
     * Epoch ms, so it compares directly with System.currentTimeMillis().
     */
    private long endTime;
    private int cn;
    /**
     * rn counts down from cn, so cn - rn is the number already handed out, e.g. cn 100 and rn 40
     * give 60.
     */
    private int rn;
    /**
     * Description rows in display order, each text or image as set by GiftDescInfo.type.
     */
    private ArrayList<GiftDescInfo> descInfos;
    private String wikiUrl;
    private long shareId;
    private String androidUrl;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGipic() {
        return gipic;
    }

    public void setGipic(String gipic) {
        this.gipic = gipic;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCn() {
        return cn;
    }

    public void setCn(int cn) {
        this.cn = cn;
    }

    public int getRn() {
        return rn;
    }

    public void setRn(int rn) {
        this.rn = rn;
    }

    public ArrayList<GiftDescInfo> getDescInfos() {
        return descInfos;
    }

    public void setDescInfos(ArrayList<GiftDescInfo> descInfos) {
        this.descInfos = descInfos;
    }

    public String getWikiUrl() {
        return wikiUrl;
    }

    public void setWikiUrl(String wikiUrl) {
        this.wikiUrl = wikiUrl;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }
}

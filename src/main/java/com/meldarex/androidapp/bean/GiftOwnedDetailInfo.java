package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * Detail of a gift the user already got: the gift itself and the codes the user holds.
 */
public class GiftOwnedDetailInfo extends Entity {

    private GiftDetail giftdetail;
    private ArrayList<String> valuelist;

    public GiftDetail getGiftdetail() {
        return giftdetail;
    }

    public void setGiftdetail(GiftDetail giftdetail) {
        this.giftdetail = giftdetail;
    }

    public ArrayList<String> getValuelist() {
        return valuelist;
    }

    public void setValuelist(ArrayList<String> valuelist) {
        this.valuelist = valuelist;
    }

    /**
     * endTime is epoch ms; cn is the total count and rn the count left; shareId 0 or less
     * means nothing to share.
     */
    public static class GiftDetail {

        private String title;
        private String gipic;
        private long endTime;
        private int cn;
        private int rn;
        private ArrayList<GiftDescInfo> textJsonItemsList;
        private String wikiUrl;
        private long shareId;
        private String androidUrl;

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

        public ArrayList<GiftDescInfo> getTextJsonItemsList() {
            return textJsonItemsList;
        }

        public void setTextJsonItemsList(ArrayList<GiftDescInfo> textJsonItemsList) {
            this.textJsonItemsList = textJsonItemsList;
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
}

/*
 * Pairs the gift's full detail with the codes the user holds for it. GiftDetail reuses every field
 * of GiftHandselDetailInfo and adds a second description list, so both descInfos and
 * textJsonItemsList exist on it.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * Detail of a gift the user already got: the gift itself and the codes the user holds.
 */
public class GiftOwnedDetailInfo extends Entity {

    private GiftDetail giftdetail;
    /**
     * One string per code the user holds; null if absent.
     */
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
     * The gift as in GiftHandselDetailInfo, with its description rows under textJsonItemsList.
     */
    public static class GiftDetail extends GiftHandselDetailInfo {

        private ArrayList<GiftDescInfo> textJsonItemsList;

        public ArrayList<GiftDescInfo> getTextJsonItemsList() {
            return textJsonItemsList;
        }

        public void setTextJsonItemsList(ArrayList<GiftDescInfo> textJsonItemsList) {
            this.textJsonItemsList = textJsonItemsList;
        }
    }
}

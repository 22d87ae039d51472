/*
 * Wraps a list of slide-show items together with the inherited rs, msg and cache key; the list
 * stays null until it is set.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.GiftHandselSlideShowItem;

import java.util.ArrayList;

public class GiftHandselSlideShowInfo extends Entity {

    private ArrayList<GiftHandselSlideShowItem> giftHandselSlideShowItems;

    public ArrayList<GiftHandselSlideShowItem> getGiftHandselSlideShowItems() {
        return giftHandselSlideShowItems;
    }

    public void setGiftHandselSlideShowItems(ArrayList<GiftHandselSlideShowItem> giftHandselSlideShowItems) {
        this.giftHandselSlideShowItems = giftHandselSlideShowItems;
    }

    @Override
    public String toString() {
        // Prints the list through ArrayList.toString, so how each item appears depends on the item
        // class's own toString.
        return "GiftHandselSlideShowInfo{" +
                "giftHandselSlideShowItems=" + giftHandselSlideShowItems +
                '}';
    }
}

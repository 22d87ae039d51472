/*
 * Wraps a list of guide recommendation items together with the inherited rs, msg and cache key;
 * the list is null until set.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.GuideRecomItem;

import java.util.ArrayList;

public class GuideRecomInfo extends Entity {

    private ArrayList<GuideRecomItem> guideRecomItems;

    public ArrayList<GuideRecomItem> getGuideRecomItems() {
        return guideRecomItems;
    }

    public void setGuideRecomItems(ArrayList<GuideRecomItem> guideRecomItems) {
        this.guideRecomItems = guideRecomItems;
    }

    @Override
    public String toString() {
        return "GuideRecomInfo{" +
                "guideRecomItems=" + guideRecomItems +
                '}';
    }
}

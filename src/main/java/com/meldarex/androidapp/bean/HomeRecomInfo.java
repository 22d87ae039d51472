/*
 * Holds two recommendation lists, picture items and button items, on top of the Entity status
 * fields.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.HomeRecomBtnItem;
import com.meldarex.androidapp.bean.item.HomeRecomPicItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeRecomInfo extends Entity {

    /**
     * Gson maps the JSON keys menu and recom onto these fields, so renaming a field keeps the wire
     * format, but changing an annotation value breaks it.
     */
    @SerializedName("menu")
    private ArrayList<HomeRecomPicItem> homeRecomPicItems;

    @SerializedName("recom")
    private ArrayList<HomeRecomBtnItem> homeRecomBtnItems;

    public ArrayList<HomeRecomPicItem> getHomeRecomPicItems() {
        return homeRecomPicItems;
    }

    public void setHomeRecomPicItems(ArrayList<HomeRecomPicItem> homeRecomPicItems) {
        this.homeRecomPicItems = homeRecomPicItems;
    }

    public ArrayList<HomeRecomBtnItem> getHomeRecomBtnItems() {
        return homeRecomBtnItems;
    }

    public void setHomeRecomBtnItems(ArrayList<HomeRecomBtnItem> homeRecomBtnItems) {
        this.homeRecomBtnItems = homeRecomBtnItems;
    }

    @Override
    public String toString() {
        return "HomeRecomInfo{" +
                "homeRecomPicItems=" + homeRecomPicItems +
                ", homeRecomBtnItems=" + homeRecomBtnItems +
                '}';
    }
}

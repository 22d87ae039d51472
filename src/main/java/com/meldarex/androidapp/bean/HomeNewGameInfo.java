/*
 * Wraps a list of new-game items together with the inherited rs, msg and cache key; the list is
 * null until it is set.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.HomeNewGameItem;

import java.util.ArrayList;

public class HomeNewGameInfo extends Entity {

    private ArrayList<HomeNewGameItem> homeNewGameItems;

    public ArrayList<HomeNewGameItem> getHomeNewGameItems() {
        return homeNewGameItems;
    }

    public void setHomeNewGameItems(ArrayList<HomeNewGameItem> homeNewGameItems) {
        this.homeNewGameItems = homeNewGameItems;
    }

    @Override
    public String toString() {
        return "HomeNewGameInfo{" +
                "homeNewGameItems=" + homeNewGameItems +
                '}';
    }
}

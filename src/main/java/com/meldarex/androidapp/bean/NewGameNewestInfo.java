/*
 * Wraps a list of newest-game items together with the inherited rs, msg and cache key; the list is
 * null until it is set.
 */
package com.meldarex.androidapp.bean;

import com.meldarex.androidapp.bean.item.NewGameNewestItem;

import java.util.ArrayList;

public class NewGameNewestInfo extends Entity {

    private ArrayList<NewGameNewestItem> newGameNewestItems;

    public ArrayList<NewGameNewestItem> getNewGameNewestItems() {
        return newGameNewestItems;
    }

    public void setNewGameNewestItems(ArrayList<NewGameNewestItem> newGameNewestItems) {
        this.newGameNewestItems = newGameNewestItems;
    }

    @Override
    public String toString() {
        return "NewGameNewestInfo{" +
                "newGameNewestItems=" + newGameNewestItems +
                '}';
    }
}

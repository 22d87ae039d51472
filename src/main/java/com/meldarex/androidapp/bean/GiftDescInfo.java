/*
 * Holds one description paragraph; type picks how item is read, and width and height matter only
 * for images.
 */
package com.meldarex.androidapp.bean;

/**
 * One paragraph of a gift description. type 1 is text, with the text in item; type 2 is an
 * image, with its URL in item and its size in width and height (0 when unknown).
 */
public class GiftDescInfo {

    private int type;
    private String item;
    /**
     * With both sizes known a reader can keep the image's aspect ratio, e.g. 600 by 300 drawn 300
     * wide is 150 high.
     */
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

/*
 * Holds one more-games entry as four string fields, each with a getter and setter and no checks,
 * so any field may be null until it is set.
 */
package com.meldarex.androidapp.bean;

/**
 * One row of the more-games list. value is the download URL.
 */
public class AppInfo {

    private String title;
    private String desc;
    private String picurl;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Holds a tag as its numeric id and display name; no logic, so either may be unset (0 or null).
 */
package com.meldarex.androidapp.bean;

/**
 * A tag shown on a list row: its id and its name.
 */
public class TagInfo {

    private long tid;
    private String tname;

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }
}

/*
 * Holds three arrays of content URLs, versions and messages on top of the Entity status fields.
 */
package com.meldarex.androidapp.bean;

public class UpdateContentInfo extends Entity {

    private String[] contentUrls;
    private long[] contentVersions;
    private String[] contentMsgs;

    /**
     * Getters and setters pass the same array references through, and no length match between the
     * three arrays is checked here.
     */
    public String[] getContentUrls() {
        return contentUrls;
    }

    public void setContentUrls(String[] contentUrls) {
        this.contentUrls = contentUrls;
    }

    public long[] getContentVersions() {
        return contentVersions;
    }

    public void setContentVersions(long[] contentVersions) {
        this.contentVersions = contentVersions;
    }

    public String[] getContentMsgs() {
        return contentMsgs;
    }

    public void setContentMsgs(String[] contentMsgs) {
        this.contentMsgs = contentMsgs;
    }
}

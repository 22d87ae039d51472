/*
 * Holds one page of a tag's articles: the tag name, its entries and whether more pages follow.
 * Each TagItem is a list row with title, summary, picture, its own tags, a date and a link.
 * Nothing is derived here; formatting the date and opening the URL are left to other code.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * One page of the articles for a tag, from the article host, read whole by Gson. tag is the
 * tag's name.
 */
public class Tag {

    private String tag;
    private ArrayList<TagItem> list;
    /**
     * False means this page is the last one for the tag.
     */
    private boolean hasnextpage;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<TagItem> getList() {
        return list;
    }

    public void setList(ArrayList<TagItem> list) {
        this.list = list;
    }

    public boolean isHasnextpage() {
        return hasnextpage;
    }

    public void setHasnextpage(boolean hasnextpage) {
        this.hasnextpage = hasnextpage;
    }

    /**
     * date is epoch ms as text (StringUtils.toStrDate formats it); url is the article's URL.
     */
    public static class TagItem {

        private String title;
        private String desc;
        private String picurl;
        /**
         * Tags attached to this article, each an id and name; null when absent.
         */
        private ArrayList<TagInfo> tags;
        /**
         * Text, e.g. "60000" is one minute past the epoch; it has to be parsed as a long before
         * any arithmetic.
         */
        private String date;
        private String url;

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

        public ArrayList<TagInfo> getTags() {
            return tags;
        }

        public void setTags(ArrayList<TagInfo> tags) {
            this.tags = tags;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

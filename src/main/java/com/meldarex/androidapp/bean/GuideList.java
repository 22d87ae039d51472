/*
 * Holds one page of a guide list: its entries, whether another page follows, and two navigation
 * labels. hasnextpage is the only signal to ask for more; when false this page is the last. The
 * nested Article keeps only a title and URL, unlike the full bean.Article.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * One page of a guide article list from the article host, read whole by Gson.
 */
public class GuideList {

    /**
     * Entries of this page only, in display order.
     */
    private ArrayList<Article> articlelist;
    private boolean hasnextpage;
    /**
     * Navigation labels for the first and second level, kept as plain text.
     */
    private String navlevel1;
    private String navlevel2;

    public ArrayList<Article> getArticlelist() {
        return articlelist;
    }

    public void setArticlelist(ArrayList<Article> articlelist) {
        this.articlelist = articlelist;
    }

    public boolean isHasnextpage() {
        return hasnextpage;
    }

    public void setHasnextpage(boolean hasnextpage) {
        this.hasnextpage = hasnextpage;
    }

    public String getNavlevel1() {
        return navlevel1;
    }

    public void setNavlevel1(String navlevel1) {
        this.navlevel1 = navlevel1;
    }

    public String getNavlevel2() {
        return navlevel2;
    }

    public void setNavlevel2(String navlevel2) {
        this.navlevel2 = navlevel2;
    }

    /**
     * url is the article's URL.
     */
    public static class Article {

        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

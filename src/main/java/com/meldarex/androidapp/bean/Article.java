/*
 * Maps an article into plain fields plus an ordered body list. Body flattens every segment kind
 * into one class, so one array can carry mixed segments. Which Body fields matter depends only on
 * type; the others keep their defaults (null strings, 0 ints). No field is checked or derived
 * here, so body stays null if the source leaves it out.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * An article from the article host, read whole by Gson. The body is a list of segments
 * shown one row each.
 */
public class Article {

    private String title;
    private String p_user;
    private String date;
    private String spec_name;
    /**
     * Order here is the display order; null rather than empty when absent.
     */
    private ArrayList<Body> body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getP_user() {
        return p_user;
    }

    public void setP_user(String p_user) {
        this.p_user = p_user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSpec_name() {
        return spec_name;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public void setBody(ArrayList<Body> body) {
        this.body = body;
    }

    /**
     * One segment of the article. type: 1 text (content is HTML), 2 image (content is the
     * image URL, width and height its size in px, 0 when unknown), 3 video (link, extLink is
     * HTML), 4 game (gameName, gameIcon, androidUrl, androidSize, wikiUrl, cmsUrl, rate).
     * getItemViewType uses type directly, so it must lie in 0 to 4.
     */
    public static class Body {

        /**
         * Selects which of the fields below apply, e.g. 2 marks an image row that reads content,
         * width and height and ignores the game fields. An int so it can feed getItemViewType
         * unchanged.
         */
        private int type;
        private String content;
        /**
         * Stays 0 for non-image segments and for images of unknown size, so a ratio such as height
         * / width needs a 0 check first.
         */
        private int width;
        private int height;
        /**
         * link and extLink are used together by video segments only.
         */
        private String link;
        private String extLink;
        private String gameName;
        private String gameIcon;
        /**
         * androidUrl and androidSize belong to game segments; the size is text shown as given, not
         * parsed into a number.
         */
        private String androidUrl;
        private String androidSize;
        private String wikiUrl;
        private String cmsUrl;
        /**
         * Text as well, so "4.5" stays exactly as sent; nothing here parses it.
         */
        private String rate;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getExtLink() {
            return extLink;
        }

        public void setExtLink(String extLink) {
            this.extLink = extLink;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public void setGameIcon(String gameIcon) {
            this.gameIcon = gameIcon;
        }

        public String getAndroidUrl() {
            return androidUrl;
        }

        public void setAndroidUrl(String androidUrl) {
            this.androidUrl = androidUrl;
        }

        public String getAndroidSize() {
            return androidSize;
        }

        public void setAndroidSize(String androidSize) {
            this.androidSize = androidSize;
        }

        public String getWikiUrl() {
            return wikiUrl;
        }

        public void setWikiUrl(String wikiUrl) {
            this.wikiUrl = wikiUrl;
        }

        public String getCmsUrl() {
            return cmsUrl;
        }

        public void setCmsUrl(String cmsUrl) {
            this.cmsUrl = cmsUrl;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}

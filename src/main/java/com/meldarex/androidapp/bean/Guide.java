/*
 * Mirrors a guide index in three parts: the game's name in spec, header images each carrying an
 * action, and sections that pair a module heading with its article entries. The nested classes
 * only hold fields; how an Image's type and value are acted on belongs to UIUtils. Rows are
 * counted by summing the entries of every section, so the sections' list fields fix the row count.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * A game's guide index from the article host, read whole by Gson: the game (spec), header
 * images, and one module with its article items per speclist entry.
 */
public class Guide {

    private Spec spec;
    /**
     * Header images in display order; each carries its own picture and action.
     */
    private ArrayList<Image> image;
    /**
     * Sections in display order; e.g. two sections with 3 and 4 items add 3 + 4 = 7 to the row
     * count.
     */
    private ArrayList<Speclist> speclist;

    public Spec getSpec() {
        return spec;
    }

    public void setSpec(Spec spec) {
        this.spec = spec;
    }

    public ArrayList<Image> getImage() {
        return image;
    }

    public void setImage(ArrayList<Image> image) {
        this.image = image;
    }

    public ArrayList<Speclist> getSpeclist() {
        return speclist;
    }

    public void setSpeclist(ArrayList<Speclist> speclist) {
        this.speclist = speclist;
    }

    public static class Spec {

        /**
         * The game's name, the only field of spec.
         */
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * type is one of the UIUtils.TYPE_* values, with value and title as its parameters.
     */
    public static class Image {

        /**
         * URL of the picture drawn for this image; the action is carried by type, value and title,
         * not by this URL.
         */
        private String picurl;
        private int type;
        private String value;
        private String title;

        public String getPicurl() {
            return picurl;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * list must not be null: the row count adds up list.size() for every entry.
     */
    public static class Speclist {

        /**
         * Heading of this section; its name and link belong to the whole section, not to one item.
         */
        private Module module;
        /**
         * Articles of this section in display order, each a title and URL.
         */
        private ArrayList<SpecItem> list;

        public Module getModule() {
            return module;
        }

        public void setModule(Module module) {
            this.module = module;
        }

        public ArrayList<SpecItem> getList() {
            return list;
        }

        public void setList(ArrayList<SpecItem> list) {
            this.list = list;
        }

        /**
         * link is the URL of the module's article list.
         */
        public static class Module {

            private String name;
            private String link;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }
        }

        /**
         * url is the article's URL.
         */
        public static class SpecItem {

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
}

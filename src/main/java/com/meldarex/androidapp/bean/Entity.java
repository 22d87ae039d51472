/*
 * Base for the response beans: holds a cache key plus the rs status and msg text that the parsers
 * in Result, GiftShareInfo and UNOInfo read from a JSON envelope.
 */
package com.meldarex.androidapp.bean;

import java.io.Serializable;

public class Entity implements Serializable {

    /**
     * Values for rs: the parsers set JSON_ERROR on empty, unparsable or rs-less input, and they
     * read a result body only when rs equals JSON_SUCCESS.
     */
    protected static final int JSON_ERROR = -1;
    protected static final int JSON_FAIL = 0;
    protected static final int JSON_SUCCESS = 1;

    /**
     * 缓存key
     */
    protected String cacheKey;
    protected String msg;
    protected int rs;

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }
}

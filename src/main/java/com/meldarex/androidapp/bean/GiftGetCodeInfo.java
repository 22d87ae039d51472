/*
 * Adds the single code string of a get-code answer to what Entity already holds.
 */
package com.meldarex.androidapp.bean;

/**
 * The gift code handed out by the get-code call. Empty or null means none was given.
 */
public class GiftGetCodeInfo extends Entity {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

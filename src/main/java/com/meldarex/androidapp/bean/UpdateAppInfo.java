/*
 * Adds to Entity the three text fields of an update answer; nothing here compares versions.
 */
package com.meldarex.androidapp.bean;

/**
 * Latest app version from the update check: its version name (dotted numbers, e.g.
 * "1.2.0"), the text shown to the user and the apk URL.
 */
public class UpdateAppInfo extends Entity {

    /**
     * Compared part by part as numbers, "1.10.0" is newer than "1.9.0", though as plain text it
     * sorts lower.
     */
    private String version;
    private String version_info;
    private String version_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_info() {
        return version_info;
    }

    public void setVersion_info(String version_info) {
        this.version_info = version_info;
    }

    public String getVersion_url() {
        return version_url;
    }

    public void setVersion_url(String version_url) {
        this.version_url = version_url;
    }
}

/*
 * Plain holder for a gid key and two long time values; it does not extend Entity, so it carries no
 * rs or msg status and is not Serializable.
 */
package com.meldarex.androidapp.bean;

public class GiftCodeTimeInfo {

    private String keyGid;
    private long oldGetCodeTime;
    private long oldTaoCodeTime;

    public String getKeyGid() {
        return keyGid;
    }

    public void setKeyGid(String keyGid) {
        this.keyGid = keyGid;
    }

    public long getOldGetCodeTime() {
        return oldGetCodeTime;
    }

    public void setOldGetCodeTime(long oldGetCodeTime) {
        this.oldGetCodeTime = oldGetCodeTime;
    }

    public long getOldTaoCodeTime() {
        return oldTaoCodeTime;
    }

    public void setOldTaoCodeTime(long oldTaoCodeTime) {
        this.oldTaoCodeTime = oldTaoCodeTime;
    }
}

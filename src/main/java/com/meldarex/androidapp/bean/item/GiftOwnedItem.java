/*
 * Holds one owned gift record as plain mutable fields with a getter and setter for each, and joins
 * every field into one string for logging. Nothing is checked, so string fields stay null and
 * numeric fields stay zero until they are set.
 */
package com.meldarex.androidapp.bean.item;

public class GiftOwnedItem {

	private String desc;
	private String title;
	private String itemId;
	private String gipic;
	private long gid;
	private boolean expire;
	private long aid;
	private long clientEndTime;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getGipic() {
		return gipic;
	}

	public void setGipic(String gipic) {
		this.gipic = gipic;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public boolean isExpire() {
		return expire;
	}

	public void setExpire(boolean expire) {
		this.expire = expire;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getClientEndTime() {
		return clientEndTime;
	}

	public void setClientEndTime(long clientEndTime) {
		this.clientEndTime = clientEndTime;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and numbers are not, so an unset title prints
		// as title='null' and an unset gid prints as gid=0.
		return "GiftOwnedItem{desc='" + desc + "', title='" + title + "', itemId='" + itemId + "', gipic='" + gipic + "', gid=" + gid + ", expire=" + expire + ", aid=" + aid + ", clientEndTime=" + clientEndTime + "}";
	}

	
}

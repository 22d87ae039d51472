/*
 * Adds to Entity one push message: its id, subject, short text and a list of actions. Options
 * exists only to wrap that list, so the first action is reached through options.list.get(0). Each
 * MessageInfo pairs an action code with a text parameter.
 */
package com.meldarex.androidapp.bean.server;

import com.meldarex.androidapp.bean.Entity;

import java.util.ArrayList;

/**
 * The latest push message. pushMsgId is stored as the last seen id; the first entry of
 * options.list says what a tap on the notification opens.
 */
public class PushMessageInfo extends Entity {

	private long pushMsgId;
	private String msgSubject;
	private String shortMessage;
	/**
	 * Null when the message carries no options object.
	 */
	private Options options;

	public long getPushMsgId() {
		return pushMsgId;
	}

	public void setPushMsgId(long pushMsgId) {
		this.pushMsgId = pushMsgId;
	}

	public String getMsgSubject() {
		return msgSubject;
	}

	public void setMsgSubject(String msgSubject) {
		this.msgSubject = msgSubject;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public static class Options {

		/**
		 * Null or empty leaves no first entry to read.
		 */
		private ArrayList<MessageInfo> list;

		public ArrayList<MessageInfo> getList() {
			return list;
		}

		public void setList(ArrayList<MessageInfo> list) {
			this.list = list;
		}
	}

	/**
	 * type is one of the UIUtils.TYPE_* values, with info as its first parameter.
	 */
	public static class MessageInfo {

		private int type;
		/**
		 * Passed as the first parameter of the action named by type; no further parameters are
		 * held here.
		 */
		private String info;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}
}

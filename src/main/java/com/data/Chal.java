/*
 * Plain holder for one channel's id, display name, icon, stream url and channel id. ChalListParser
 * fills it from the channel list reply, and toString prints all five fields for logging.
 */
package com.data;

/**
 * One channel; as an entry of AppMain.kindKeys only its name, the kind's, is set.
 */
public class Chal {
	private String id;
	private String name;
	private String icon;
	private String url;
	private String channelId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		// Fields print in the order id, name, channelId, icon, url, and a null field prints as
		// "null".
		return String.format("[Chal: id=%s name=%s channelId=%s icon=%s url=%s]", id, name, channelId, icon, url);
	}
}

/*
 * Carries the fields of a login response as strings, including success, which is text and not a
 * boolean. Most setters return void, but setIp and setLocation return the same object so those two
 * can be chained.
 */
package com.data;

public class LoginInfo {
	/**
	 * Kept as a string, so callers compare its text rather than test a flag.
	 */
	private String success;
	private String message;
	private String token;
	private String playkey;
	private String userName;
	private String ip;
	private String ver;
	private String location;
	private String childlockpass;

	public String getChildlockpass() {
		return childlockpass;
	}

	public String getIp() {
		return ip;
	}

	public String getLocation() {
		return location;
	}

	public String getMessage() {
		return message;
	}

	public String getPlaykey() {
		return playkey;
	}

	public String getSuccess() {
		return success;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getVer() {
		return ver;
	}

	public void setChildlockpass(String childlockpass) {
		this.childlockpass = childlockpass;
	}

	/**
	 * Returns this so a call such as setIp(a).setLocation(b) sets both fields in one expression.
	 */
	public LoginInfo setIp(String ip) {
		this.ip = ip;
		return this;
	}

	public LoginInfo setLocation(String location) {
		this.location = location;
		return this;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPlaykey(String playkey) {
		this.playkey = playkey;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/**
	 * Omits location and childlockpass, so two objects that differ only there print the same text.
	 */
	@Override
	public String toString() {
		return "LoginInfo [success=" + getSuccess() + ", userName="
				+ getUserName() + ", messsage=" + getMessage() + ", token="
				+ getToken() + ", playkey=" + getPlaykey() + ", ip=" + getIp()
				+ ", ver=" + getVer() + "]";
	}

}

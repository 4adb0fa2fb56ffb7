/*
 * Carries the fields of a user account response: identity, device, contact, balance, and two
 * service periods (movies and voip), each with begin and end times. The time fields are stored as
 * the strings received and are not parsed or compared here. Only balance and isVoip are
 * primitives, so an object that was never filled reads 0 and false for them and null for every
 * other field. The object is filled through its setters and read back field by field or as a
 * single line from toString.
 */
package com.data;

public class UserInfo {
	private String success;
	private String address;
	private String movies;
	private String moviesBeginTime;
	private String moviesEndTime;
	private String voip;
	private String memberId;
	private String memberName;
	private String mac;
	private String sn;
	private String passWord;
	/**
	 * The only numeric field; it stays 0 until setBalance is called.
	 */
	private int balance;
	private String typeId;
	private String typeName;
	private String phone;
	/**
	 * A boolean kept beside the string voip field; the two are set separately and nothing here
	 * keeps them in step.
	 */
	private boolean isVoip;
	private String voipBeginTime;
	private String voipEndTime;
	/**
	 * Stored as text, so no count arithmetic happens in this class.
	 */
	private String playTimes;
	private String currentTime;

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getSuccess() {
		return success;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getBalance() {
		return balance;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setMovies(String movies) {
		this.movies = movies;
	}

	public String getMovies() {
		return movies;
	}

	public void setMoviesBeginTime(String moviesBeginTime) {
		this.moviesBeginTime = moviesBeginTime;
	}

	public String getMoviesBeginTime() {
		return moviesBeginTime;
	}

	public void setMoviesEndTime(String moviesEndTime) {
		this.moviesEndTime = moviesEndTime;
	}

	public String getMoviesEndTime() {
		return moviesEndTime;
	}

	public void setVoip(String voip) {
		this.voip = voip;
	}

	public String getVoip() {
		return voip;
	}

	/**
	 * Setter and getter use the IsVoip spelling rather than the usual isX form for a boolean, so
	 * code that looks for bean accessors by name must use getIsVoip.
	 */
	public void setIsVoip(boolean isVoip) {
		this.isVoip = isVoip;
	}

	public boolean getIsVoip() {
		return isVoip;
	}

	public void setVoipBeginTime(String voipBeginTime) {
		this.voipBeginTime = voipBeginTime;
	}

	public String getVoipBeginTime() {
		return voipBeginTime;
	}

	public void setVoipEndTime(String voipEndTime) {
		this.voipEndTime = voipEndTime;
	}

	public String getVoipEndTime() {
		return voipEndTime;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	/**
	 * Prints all twenty fields in a fixed order that differs from the declaration order; null
	 * string fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "UserInfo [success=" + getSuccess() + ", memberId="
				+ getMemberId() + ", memberName=" + getMemberName() + ", mac="
				+ getMac() + ", sn=" + getSn() + ", passWord=" + getPassWord()
				+ ", balance=" + getBalance() + ", typeId=" + getTypeId()
				+ ", typeName=" + getTypeName() + ", phone=" + getPhone()
				+ ", address=" + getAddress() + ", movies=" + getMovies()
				+ ", moviesBeginTime=" + getMoviesBeginTime()
				+ ", moviesEndTime=" + getMoviesEndTime() + ", voip="
				+ getVoip() + ", isVoip=" + getIsVoip() + ", voipBeginTime="
				+ getVoipBeginTime() + ", voipEndTime=" + getVoipEndTime()
				+ ", playTimes=" + getPlayTimes() + ", currentTime="
				+ getCurrentTime() + "]";
	}
}

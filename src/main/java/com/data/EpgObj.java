/*
 * Holds one guide programme with a title, two display-time strings and two timestamp strings, all
 * kept as plain text. It reports whether the fields needed to place the programme in a schedule
 * are present.
 */
package com.data;

import android.text.TextUtils;

public class EpgObj {
	private String title;
	private String showPlayTime;
	private String showEndTime;
	private String playTimestamp;
	private String endTimestamp;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShowPlayTime() {
		return showPlayTime;
	}
	public void setShowPlayTime(String showPlayTime) {
		this.showPlayTime = showPlayTime;
	}
	public String getShowEndTime() {
		return showEndTime;
	}
	public void setShowEndTime(String showEndTime) {
		this.showEndTime = showEndTime;
	}
	public String getPlayTimestamp() {
		return playTimestamp;
	}
	public void setPlayTimestamp(String playTimestamp) {
		this.playTimestamp = playTimestamp;
	}
	public String getEndTimestamp() {
		return endTimestamp;
	}
	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}
	
	@Override
	public String toString() {
		return String.format("[EPG: title=%s showPlayTime=%s showEndTime=%s playTimestamp=%s endTimestamp=%s]",
							 title,
							 showPlayTime,
							 showEndTime,
							 playTimestamp,
							 endTimestamp);
	}
	
	/**
	 * Requires title, playTimestamp and endTimestamp to be non-empty; the two show times are not
	 * checked, so a programme with only timestamps still passes.
	 */
	public boolean isDataOk(){
		return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(playTimestamp) || TextUtils.isEmpty(endTimestamp));
	}
	
}

package com.data;

/**
 * One day of the week strip: weekId 0 Sunday .. 6 Saturday, date as yyyy.MM.dd.
 */
public class ChalDate {
	private int weekId;
	/**
	 * Compared as text with yyyy.MM.dd output, so the separator and zero padding matter.
	 */
	private String date;

	public int getWeekId() {
		return weekId;
	}

	public void setWeekId(int weekId) {
		this.weekId = weekId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}

/*
 * Holds one scheduled playback entry: start and end time, film name and id, weekday, format and
 * whether it is playing. Each value sits in a plain field with a getter and setter and no checks.
 */
package com.drarilin.android.videoplayer;

public class Reserlink {
	private String startTime;
	private String endTime;
	private String filmname;
	private String week;
	private String filmid;
	/**
	 * Stays false until setOnplay is called, while the String fields start as null.
	 */
	private boolean onplay;
	private String format;
	public void setFormat(String format)
	{
		this.format = format;
	}
	public String getFormat()
	{
		return this.format;
	}
	public void setFilmid(String filmid)
	{
		this.filmid = filmid;
	}
	public void setOnplay(boolean onplay)
	{
		this.onplay = onplay;
	}
	public boolean getOnplay()
	{
		return this.onplay;
	}
	public String getFilmid()
	{
		return this.filmid;
	}
	public void setWeek(String week)
	{
		this.week = week;
	}
	public String getWeek()
	{
		return this.week;
	}
	
	public String getstartTime() {
		return startTime;
	}

	public void setstartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getendTime() {
		return endTime;
	}

	public void setendTime(String endTime) {
		this.endTime = endTime;
	}
	public String getFilmname() {
		return filmname;
	}

	public void setFilmname(String filmname) {
		this.filmname = filmname;
	}
}

/*
 * Holds one programme-guide entry as five string fields, compares entries by value and checks that
 * the fields needed to use an entry are filled. It is Serializable, so instances can be written
 * whole to a stream.
 */
package com.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Epg implements Serializable {
	private String name;
	private String filmId;
	private String stime;
	private String etime;
	private String ser;
	
	/**
	 * Two entries are equal only when all five fields match; TextUtils.equals counts two nulls as
	 * a match, so two empty entries compare equal.
	 */
	public boolean equals(Object obj){
		if (obj == null)
			return false;
		if (obj instanceof Epg){
			Epg epg = (Epg) obj;
			if (TextUtils.equals(epg.getName(), name) && TextUtils.equals(epg.getFilmId(), filmId) && TextUtils.equals(epg.getStime(), stime) && TextUtils.equals(epg.getEtime(), etime) && TextUtils.equals(epg.getSer(), ser))
				return true;
		}
		return false;
	}
	
	public String toString(){
		return String.format("Epg:[name=%s, filmId=%s, stime=%s, etime=%s, ser=%s]", 
				name, filmId, stime, etime, ser);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}
	
	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public void setSer(String ser) {
		this.ser = ser;
	}

	public String getName(){
		return name;
	}
	
	public String getFilmId(){
		return filmId;
	}
	
	public String getStime(){
		return stime;
	}
	
	public String getEtime(){
		return etime;
	}
	
	public String getSer(){
		return ser;
	}
	
	/**
	 * True only when name, ser and filmId are each non-null and non-empty; stime and etime are not
	 * checked, so an entry with no times still passes.
	 */
	public boolean dataOk(){
		return !(TextUtils.isEmpty(name) || TextUtils.isEmpty(ser) || TextUtils.isEmpty(filmId));
	}
}

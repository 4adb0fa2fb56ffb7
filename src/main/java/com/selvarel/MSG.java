/*
 * Holds the integer codes that identify handler messages between background tasks and the screen.
 * Every value is distinct, covering 1 to 21 plus 32, 38 and 39, though they are not declared in
 * numeric order.
 */
package com.selvarel;

public class MSG {
	public static final int HIDE_BOTTOM = 7;
	public static final int HIDE_CENTER = 9;
	public static final int HIDE_LIST = 5;
	public static final int INTO_UI = 1;
	public static final int JUMP_CHAL = 3;
	public static final int NUM_PLAY = 4;
	public static final int PLAY_OK = 2;
	public static final int REGISTER = 6;
	public static final int SHOW_BOTTOM = 11;
	public static final int SHOW_CENTER = 10;
	public static final int SHOW_LIST = 12;
	public static final int UPDATE_SPEED = 8;
	public static final int SHOW_TOAST_MSG = 18;
	public static final int SHOW_LOGIN_MSG = 19;
	public static final int SHOW_DOWNLOAD_MSG = 20;
	public static final int SHOW_PAY_ERR_MSG = 21;
	public static final int PLAY_URL = 32;
	public static final int CLOSE_CHINA = 38;
	public static final int NET_ERROR = 39;
	/**
	 * The code IntoUI posts once the scan delay has passed.
	 */
	public static final int HIDE_LOGIN = 13;
	public static final int PAY_VAL = 14;
	public static final int SHOW_SCROLL_TEXT = 16;
	public static final int HIDE_SCROLL_TEXT = 15;
	public static final int RETRY = 17;
}

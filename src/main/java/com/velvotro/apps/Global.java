package com.velvotro.apps;

import android.graphics.Bitmap;

/**
 * State shared between the screens. uid, ref and refCode describe the signed-in user; nothing in
 * the app signs in, so they keep these defaults unless something sets them.
 */
public class Global {
	// The composed picture that FrameFitting hands to EditImageActivity.
	public static Bitmap argBitmap;
	public static String cnt = "";
	// The four fields of the server's draws reply, kept by PremiumWelcome.
	public static String d1 = "";
	public static String d2 = "";
	public static String d3 = "";
	public static String d4 = "";
	public static String uid = "";
	// "1" when the user has an active referral code, refCode.
	public static String ref = "0";
	/**
	 * Referral shows, copies and shares this only while ref is "1"; otherwise its copy and share
	 * buttons are disabled.
	 */
	public static String refCode = "";
}

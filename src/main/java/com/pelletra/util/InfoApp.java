/*
 * Holds app-wide constants plus static shared state: the context, database and user profile that
 * Util's init methods fill in and other code reads.
 */
package com.pelletra.util;

import android.content.Context;

import com.pelletra.util.db.DBManager;
import com.pelletra.util.db.DBUserData;

public class InfoApp {
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String DATETIMESQLLITE = "yyyy-MM-dd HH:mm:ss";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final int RATING = 0;
	
	public static Context myContext;
	public static DBUserData myProfile;
	public static DBManager myDB;
	
	public static String config = "wiv";
}

/*
 * Static helpers that rely on InfoApp's shared state, so initAll must set InfoApp.myContext before
 * most of them run, and initBD must run before initProfile. Preferences helpers read and write
 * small values, using commit to save each change before returning. Others cover API-level checks,
 * connectivity, Play Services, package info, dialogs, localized JSON assets and copying or
 * downloading streams.
 */
package com.pelletra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.pelletra.util.db.DBManager;
import com.pelletra.util.db.DBUserData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static String TAG = "Util";
	/**
	 * Only the first context is kept, and later calls leave it unchanged.
	 */
	public static void initAll(Context context) {
		if(InfoApp.myContext == null)
			InfoApp.myContext = context;		
	}
	
	/**
	 * Opens the database named after the app_name string resource, at schema version 1, and
	 * replaces any DBManager stored earlier.
	 */
	public static void initBD(Context context) {
	    InfoApp.myDB = new DBManager(context, context.getResources().getString(R.string.app_name), null, 1);
	}
	
	/**
	 * Creates the shared profile once, then copies the _id, idDispositivo and idPush columns of
	 * the matching perfilCiego row into it; the cursor is closed afterwards.
	 */
	public static void initProfile(int idBlindProfile) {
		if (InfoApp.myProfile == null)
			InfoApp.myProfile = new DBUserData();
		
		Cursor cursorBlindProf = InfoApp.myDB.getDataFromQuery("SELECT * FROM perfilCiego WHERE _id = " + idBlindProfile);      
    	
    	if (cursorBlindProf != null) {
    		InfoApp.myProfile.setIdProfile(cursorBlindProf.getInt(cursorBlindProf.getColumnIndex("_id")));
            InfoApp.myProfile.setIdDevice(cursorBlindProf.getString(cursorBlindProf.getColumnIndex("idDispositivo")));
            InfoApp.myProfile.setIdPush(cursorBlindProf.getString(cursorBlindProf.getColumnIndex("idPush")));
    	}
		
		if (cursorBlindProf != null) cursorBlindProf.close();
	}
	
	
	public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
 
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
 
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
 
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
 
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static Boolean haveConexion(Context context){
    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) {
    		return true;
    	} else {
    		return false;
    	}
	}
	
	/**
	 * Checks Play Services against InfoApp.myContext rather than act; act is only the parent of
	 * the error dialog. Any failure returns false, showing the dialog with request code 9000 when
	 * the user can fix it and only logging otherwise.
	 */
	public static boolean checkPlayServices(Activity act) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(InfoApp.myContext);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, act, InfoApp.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Returns 0 if the package lookup throws NameNotFoundException.
	 */
	public static int appVersion() {
		int mVersion = 0;
		try {
			mVersion = InfoApp.myContext.getPackageManager().getPackageInfo(InfoApp.myContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UTIL",e.getMessage());
			e.printStackTrace();
		}
		return mVersion;
	}
    
    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String appVersionName() {
		String mVersion = "";
		try {
			mVersion = InfoApp.myContext.getPackageManager().getPackageInfo(InfoApp.myContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UTIL",e.getMessage());
			e.printStackTrace();
		}
		return mVersion;
	}
    
    public static String appPackage() {
		String mPackage = "";
		try {
			mPackage = InfoApp.myContext.getPackageManager().getPackageInfo(InfoApp.myContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UTIL",e.getMessage());
			e.printStackTrace();
		}
		return mPackage;
	}
	
	public static void messageToast(Context context, String message ,Boolean shortTime){
		int time = (shortTime)?Toast.LENGTH_SHORT:Toast.LENGTH_LONG;
		Toast.makeText(context, message, time).show();
	}
		
	public static DialogInterface showAlert(Context context,DialogInterface.OnClickListener listener, int title, int message, int positive, int negative, Boolean twoButtons){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(title));
		builder.setMessage(context.getResources().getString(message));
		if (twoButtons) {
			builder.setPositiveButton(context.getResources().getString(positive), listener);
			builder.setNegativeButton(context.getResources().getString(negative), listener);
		}else{
			builder.setNeutralButton(context.getResources().getString(positive), listener);			
		}
		AlertDialog alert = builder.create();
	    alert.show();
	    
	    return alert;
	}
	
	public static DialogInterface showAlert3btn(Context context,DialogInterface.OnClickListener listener, int title, int message, int positive, int negative, int neutral){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(title));
		builder.setMessage(context.getResources().getString(message));
		builder.setPositiveButton(context.getResources().getString(positive), listener);
		builder.setNegativeButton(context.getResources().getString(negative), listener);
		builder.setNeutralButton(context.getResources().getString(neutral), listener);
		AlertDialog alert = builder.create();
	    alert.show();
	    
	    return alert;
	}
	
	public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Builds the asset name from the device language, so "es" gives "players_es.json", and opens
	 * players_en.json if that asset cannot be opened. Returns null when the text is not valid
	 * JSON, while an IOException from the English asset is passed on to the caller.
	 */
	public static JSONObject loadJSONFromAsset() throws IOException {
	    String json = null;
	    String idioma = "players_" + Util.getLanguage() +".json";
	    JSONObject jsObj = null;
	    InputStream is;
	    try {
	    	is = InfoApp.myContext.getAssets().open(idioma);
	    } catch (IOException ex) {
	    	is = InfoApp.myContext.getAssets().open("players_en.json");	        
	    }
	    int size = is.available();
	    byte[] buffer = new byte[size];
	    is.read(buffer);
	    is.close();
	    json = new String(buffer, "UTF-8");
	    
	    
	    try {
	    	jsObj = new JSONObject(json);
	    } catch (JSONException e) {
	        Log.e("JSON Parser", "Error parsing data " + e.toString());
	    }	    
	    return jsObj;
	}
	
	/**
	 * The rating counter is kept in preferences named after the app; it starts at 0 and the dialog
	 * counts as due while the value is 0 or more.
	 */
	public static Boolean isShowRatingDialog(){
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(
				InfoApp.myContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		int rating = prefs.getInt("rating", InfoApp.RATING);
		return (rating >= 0)?true:false;
	}
	
	/**
	 * Once the stored value is -1 it never changes again. Otherwise valor 1 adds one (e.g. 2
	 * becomes 3) and any other value replaces it, so passing -1 stops the dialog for good.
	 */
	public static void modifyRatingValue(int valor){
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(
				InfoApp.myContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		int ant = prefs.getInt("rating", InfoApp.RATING);
		if (ant != -1){			
			SharedPreferences.Editor editor = prefs.edit();
			if (valor == 1){
				editor.putInt("rating", ant + 1);
			}else{
				editor.putInt("rating", valor);				
			}
			editor.commit();
		}
	}
	
	/**
	 * Formats the current time with the given pattern, e.g. InfoApp.DATETIMESQLLITE gives
	 * year-month-day hours:minutes:seconds.
	 */
	public static String currentDate(String output) {
		//Obtenemos la fecha actual.
		Calendar cal = new GregorianCalendar();
	    Date date = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat(output);
		String formatDate = df.format(date);
		return formatDate;
	}
	
	/**
	 * Returns 0 when no user was ever saved.
	 */
	public static int getUserConf(){
		int defaultUser = 0;
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
 		return prefs.getInt("usuario", defaultUser);
	}
	
	public static void setUserConf(int user){
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putInt("usuario", user);
 		editor.commit();
	}
	
	public static String getIdDevice() {
		String android_id = Settings.Secure.getString(InfoApp.myContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
		return android_id;
	}
	
	/**
	 * Returns an empty string when no registration id has been stored yet.
	 */
	public static String getRegistrationId(Context context) {
	    final SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
	    String registrationId = prefs.getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    return registrationId;
	}
	
	public static void setRegistrationId(String regId){
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putString("registration_id", regId);
 		editor.commit();
	}
	
	/**
	 * Push notifications count as enabled until set otherwise.
	 */
	public static boolean getPushNotification() {
		boolean defaultPush = true;
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
 		return prefs.getBoolean("pushNotificacion", defaultPush);
	}
	
	public static void setPushNotification(Boolean pushNotification) {
		SharedPreferences prefs = InfoApp.myContext.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putBoolean("pushNotificacion", pushNotification);
 		editor.commit();
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, so
	 * output may be partial, and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
	    try
	    {
	        byte[] bytes = new byte[1024];
	        while (true)
	        {
	            int count = is.read(bytes, 0, 1024);
	            if (count == -1) {
	                break;
	            }
	            os.write(bytes, 0, count);            
	        }
	    } catch (Exception ex){}    
	}
	
	/**
	 * Returns null on an IOException; the decoded result can also be null when the response is not
	 * a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
	    try {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        // Log exception
	    	e.printStackTrace();
	        return null;
	    }
	}
	
}

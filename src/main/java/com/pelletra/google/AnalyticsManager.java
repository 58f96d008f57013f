/*
 * Wraps a Google Analytics Tracker taken from the Application, which must be an AppGlobals, and
 * passes each setting both to that tracker and to a matching local field. The getters return the
 * local field, that is, the last value set through this object, and never read the tracker back.
 * The constructor must run before any other method, because every setter and initAnalytics use the
 * tracker it stores. startAnalytics and stopAnalytics report this object itself as the activity to
 * the GoogleAnalytics singleton.
 */
package com.pelletra.google;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager extends Activity{

    private int heightResolution;
    private int widthResolution;
    private String location = "";
    private String language = "";
    private String appVersion = "";
    private String appName = "";
    private String screenName = "";
    private long sessionTimeOut;
	Tracker t;
	private Application app;
	
	/**
	 * Casts the application to AppGlobals to fetch the app tracker, so passing any other
	 * Application type fails here.
	 */
	public AnalyticsManager(Application app) {
		  this.app = app;
		  t = ((AppGlobals) app).getTracker(AppGlobals.TrackerName.APP_TRACKER);
	  }
	
	/**
	 * Names the screen, turns on advertising id collection and sends one app view hit for it.
	 */
	public void initAnalytics(String screen) {
		try {
			  
			t.setScreenName(screen);
			t.enableAdvertisingIdCollection(true);
			t.send(new HitBuilders.AppViewBuilder().build());
			
		} catch (ClassCastException e) {
			   e.printStackTrace();
	    }		
	}
	
	public void startAnalytics() {
		GoogleAnalytics.getInstance(app).reportActivityStart(this);
	}
	
	public void stopAnalytics() {
		GoogleAnalytics.getInstance(app).reportActivityStop(this);
	}
	
	public Tracker getTracker(){
		return t;
	}
	
	/**
	 * Keeps the value locally because getSessionTimeOut reads this field, not the tracker.
	 */
	public void setSessionTimeOut(long sessTime){
		sessionTimeOut = sessTime;
		t.setSessionTimeout(sessTime);
	}
	
	public long getSessionTimeOut(){
		return sessionTimeOut;
	}

	public void setAppName( String name ) {
	  appName = name;
	  t.setAppName(name);
	}
	
	public String getAppName() {
	  return appName ;
	}
	
	public void setScreenName( String name ) {
		  screenName = name;
		  t.setScreenName(name);
	}
	
	public String getScreenName() {
		  return screenName ;
	}

	public void setAppVersion( String version ) {
	  appVersion = version;
	  t.setAppVersion(version);
	}
	
	public String getAppVersion() {
	  return appVersion ;
	}
	
	public void setLocation( String loc ) {
	  location = loc;
	  t.setLocation(loc);
	}
	
	public String getLocation() {
	  return location ;
	}
	
	public void setLanguage( String lang ) {
	  language = lang ;
	  t.setLanguage(lang);
	}
	
	public String getLanguage() {
	  return language ;
	}
	
	public void setScreenResolution( int width, int height) {
		widthResolution = width;
		heightResolution = height;
		t.setScreenResolution(width, height);
	}

	public int getWidthResolution() {
		return widthResolution ;
	}  
	
	public int getHeightResolution() {
		return heightResolution ;
	}

}

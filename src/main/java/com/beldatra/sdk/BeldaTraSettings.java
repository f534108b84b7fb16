/*
 * Persists and reads the SDK's registration details, server configuration, device and location
 * values, ad time-frame log and request flags as key/value pairs in the app's default
 * SharedPreferences. Each save method opens an editor, puts one or more values and commits
 * synchronously, while the load methods read keys with a fallback default, so a load before any
 * save returns that default. Server settings arrive as a ContentValues in saveConfiguration and
 * registration replies in saveApplicationDetails. The stored SDK mode and log level are enum
 * ordinals that loadSDKMode and loadSDKLogLevel turn back into BeldaTraCommon enums. All state
 * lives in the preferences file, so several instances built from the same app see the same values.
 */
package com.beldatra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * The class saves and holds all of the BeldaTra settings using the 
 * @see SharedPreferences class.
 */
class BeldaTraSettings { 	


	public static final String STATUS_OK                                        = "OK";
	public static final String STATUS_FAIL                                      = "FAIL";
	
    public static final int PREF_DEF_VALUE_MAX_ADDS_PER_DAY                     = 5;
    public static final int PREF_DEF_VALUE_MSG_QUEUE_SIZE                       = 20;
    /**
     * 24*60*60 = 86400, the number of seconds in one day; unlike the millisecond defaults below it
     * has no factor of 1000.
     */
    public static final int PREF_DEF_VALUE_KEEP_A_LIVE_INTERVAL                 = 24*60*60;
	public static final String PREF_DEF_STRING_VALUE                            = "";
    /**
     * Fallback for loadActionScreenFadeTimeOut, so an unconfigured fade-out time reads as 0.
     */
    public static final Long PREF_DEF_VALUE_ACTION_SCREEN_FADE_OUT_TIME         = 0L;
    /**
     * Fallback for loadLocationRetryInterval: 5*60*1000 = 300000 ms, five minutes.
     */
    public static final int PREF_DEF_VALUE_LOCATION_RETRY_INTERVAL              = 5*60*1000;
    /**
     * Fallback for loadTimeoutToGetLocation: 60*1000 = 60000 ms, one minute.
     */
    public static final int PREF_DEF_VALUE_TIMEOUT_TO_GET_LOCATION              = 60*1000;
    /**
     * Age limit used by loadGetContentRequestState: 3*60*1000 = 180000 ms, so a started request
     * counts as pending for three minutes.
     */
    public static final long PREF_DEF_GET_CONTENT_TIMEOUT                       = 3*60*1000;
    /**
     * Fallback for loadNextContentIntervalWehnEmpty when no configuration has been saved.
     */
    public static final long PREF_DEF_GET_CONTENT_INTERVAL_WHEN_EMPTY           = 100;
    /**
     * Fallback for loadContentValidationReserve: 60*1000 = 60000 ms.
     */
    public static final long PREF_DEF_VALUE_CONTENT_VALIDATION_RESERVE          = 60*1000;
    /**
     * Returned by loadConfigurationVersion when no version is stored, including after
     * clearConfigurationVersion has removed it.
     */
    public static final int PREF_DEF_VALUE_CONFIGURATION_VERSION                = -1;
    
    private static final String TAG = "SARSettings";

 
    
    public static final String PREF_FILE_NAME = "BeldaTraSettings";
    /**
     * Each key below is written and read with a single type (for example sdkMode as int, intervals
     * as long, device width as string); reading a stored key through a getter of another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static final String PREF_IS_REGISERED = "isRegistered";
    public static final String PREF_DEVICE_WIDTH = "deviceWidth";
    public static final String PREF_DEVICE_HEIGTH = "deviceHeigth";
    public static final String PREF_DATE = "date";
    public static final String PREF_MESSAGE_ID_KEY = "messageIDKey";
    public static final String PREF_PACKAGE_NAME = "packageName";
    public static final String PREF_GPS_LATITUDE = "latitude";
    public static final String PREF_GPS_LONGITUDE = "longitude"; 
    public static final String PREF_GPS_ACCURACY = "accuracy";  
    public static final String PREF_APPLICATION_ID = "applicationID";
    public static final String PREF_SDK_MODE = "sdkMode";
    public static final String PREF_SDK_LOG_LEVEL = "sdkLogLevel";
    public static final String PREF_SDK_VERSION = "sdkVersion";
    public static final String PREF_APP_VERSION = "appVersion";
    public static final String PREF_CONFIGURATION_KEEP_ALIVE_INTERVAL = "keepAliveInterval";
    public static final String PREF_CONFIGURATION_NOTIFY_INTERVAL = "notifyInterval";
    public static final String PREF_DEVICE_ID = "deviceID";
    public static final String PREF_CONFIGURATION_ACTION_SCREEN_FADE_OUT_TIME = "actionScreenFadeOutTime";
    public static final String PREF_CONFIGURATION_REFRESH_LOCATION_INTERVAL = "refreshLocationInterval"; 
    public static final String PREF_CONFIGURATION_TIMEOUT_TO_GET_LOCATION = "timeoutToGetLocation";
    public static final String PREF_CONFIGURATION_RETRIVE_LOCATION_ON_FAIL_INTERVAL = "retriveLocationOnFailInterval"; 
    public static final String PREF_USER_AGENT = "userAgent";
    public static final String PREF_CONFIGURATION_AD_TIME_FRAME_INTERVAL = "adTimeframeInterval";
    public static final String PREF_CONFIGURATION_NUM_OF_ADS_IN_TIME_FRAME = "numOfAdsInTimeframeMin";
    public static final String PREF_CONFIGURATION_INTERVAL_BETWEEN_AD_PLAY = "intervalBetweenAdPlayMin";
    public static final String PREF_CONFIGURATION_ALLOWED_PROTOCOLS = "allowedProtocols";
    /**
     * Semicolon-separated prefixes, stored when the configuration lacks allowedProtocols and
     * returned by loadAllowedProtocols when nothing is stored.
     */
    public static final String PREF_CONFIGURATION_ALLOWED_PROTOCOLS_DEFAULT = "http://;https://;market://";
    /**
     * Prefix only: entries are stored as timeFrameLog_0, timeFrameLog_1 and so on.
     */
    public static final String PREF_TIME_FRAME_LOG = "timeFrameLog";
    public static final String PREF_CONFIGURATION_BASE_URL_POST_CALL_SCREEN = "baseURLPostCallScreen";
    public static final String PREF_CONFIGURATION_VERSION = "configurationVersion";
    public static final String PREF_CONFIGURATION_GET_TIME_SLOTS_INTERVAL = "getTimeSlotsInterval";
    public static final String PREF_CONFIGURATION_GET_CONTENT_FAIL_INTERVAL = "getContentFailInterval";
    public static final String PREF_GET_CONTENT_ALREADY_CALLED = "getContentAlreadyCalled";
    public static final String PREF_GET_CONTENT_TIME_STAMP_START = "getContenttimeStampStart";
    public static final String PREF_IS_CONFIGURATION_VERSION_CHANGED = "isConfigurationVersionChanged";
    public static final String PREF_CONFIGURATION_BASE_URL_ADS = "baseURLAds";
    public static final String PREF_CONFIGURATION_GET_TIMESLOTS_FAIL_INTERVAL = "getTimeslotFailInterval";
    public static final String PREF_CONFIGURATION_REQUIRED_STORAGE_IN_BYTES = "requiredStorgeInBytes";
    /**
     * These three keys are private, so their values are reachable only through the wait-for-call
     * save and load methods below.
     */
    private static final String PREF_WAIT_FOR_CALL_NUMBER = "waitForCallNumber";
    private static final String PREF_WAIT_FOR_CALL_SECURITY_KEY = "waitForCallSecurityKey";
    private static final String PREF_WAIT_FOR_CALL_CONTENT_ID = "waitForCallContentId";
    public static final String PREF_CONFIGURATION_NEXT_GET_CONTENT_INTERVAL_WHEN_EMPTY = "getContentEmptyInterval";
    public static final String PREF_CONFIGURATION_CONTENT_VALIDATION_RESERVE = "contentValidationReserve";
    public static final String PREF_REG_APP_APPLICATION_ID = "regAppApplicationID";
    
    
    /**
     * Handle to the app's default shared preferences, set in the constructor and used by every
     * method.
     */
    private SharedPreferences mPreferences = null; //the preference file
	
	public BeldaTraSettings(Context context) {
		
		// The field starts null, so the lookup runs on every construction; the default preferences
		// file is used and PREF_FILE_NAME plays no part.
		if (mPreferences ==null){
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

    public void clearConfigurationVersion(){
        // Removing the key makes loadConfigurationVersion return -1 until a new version is saved.
        if (mPreferences != null){
            Editor editor = mPreferences.edit();
            editor.remove(PREF_CONFIGURATION_VERSION);
            editor.commit();
        }
    }

	/**
	 * :::::::::::::::::::::::::::::::::::::::
	 * Save the registration reply details
	 * :::::::::::::::::::::::::::::::::::::::
	 */
	public void saveApplicationDetails(ContentValues contentValues){		
		// All seven keys must be present: a missing one makes get return null and toString throw
		// NullPointerException, and with no catch here commit is never reached, so nothing from
		// the call is saved. sdkMode and sdkLogLevel must parse as ints; they are later used as
		// enum ordinals.
		Editor editor = mPreferences.edit();
		editor.putString(PREF_APPLICATION_ID, contentValues.get("applicationID").toString());
		editor.putString(PREF_PACKAGE_NAME, contentValues.get("packageName").toString());
		editor.putInt(PREF_SDK_MODE, Integer.parseInt(contentValues.get("sdkMode").toString()));
		editor.putInt(PREF_SDK_LOG_LEVEL, Integer.parseInt(contentValues.get("sdkLogLevel").toString()));
		editor.putString(PREF_SDK_VERSION, contentValues.get("sdkVersion").toString());
		editor.putString(PREF_APP_VERSION, contentValues.get("appVersion").toString());
		editor.putString(PREF_DEVICE_ID, contentValues.get("deviceID").toString());
		editor.commit();
	}
	
    /**
     * :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     * Mark the application as successfully registered
     * :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
     */
	public void saveApplicationRegistered(){
        // isRegistered returns false until this has run once; no method here sets the flag back to
        // false.
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_IS_REGISERED,true);
        editor.commit();
	}    
	
	
	public void saveDeviceDetails(Context aContext){
		
        // Width and height of the default display are stored as strings, so loadDeviceWidth and
        // loadDeviceHeigth return text such as "1080", or "" if never saved.
        WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Editor editor = mPreferences.edit();
        editor.putString(PREF_DEVICE_WIDTH, String.valueOf(width));
        editor.putString(PREF_DEVICE_HEIGTH, String.valueOf(height));
        editor.commit();
	}	
	
	
    public void saveConfiguration(ContentValues contentValues){
        
        // One editor gathers every value and is committed in the finally block, so the write
        // happens even when a key fails.
        Editor editor = mPreferences.edit();
        // Values are put in order; the first missing key (NullPointerException from toString) or
        // unparsable number (NumberFormatException) jumps to the catch, so values put before it
        // are committed while later keys keep their earlier stored values.
        try{
            // Fade-out time, get-content-empty interval and validation reserve are parsed as
            // doubles, so fractional input such as 0.5 is accepted; the other intervals go through
            // Integer.parseInt, which rejects "0.5". Each result passes through
            // BeldaTraSdk.convertMinutesToMillisecond and is stored as a long.
            editor.putLong(PREF_CONFIGURATION_ACTION_SCREEN_FADE_OUT_TIME, BeldaTraSdk.convertMinutesToMillisecond( Double.parseDouble(contentValues.get("actionScreenFadeOutTime").toString())) );
            editor.putLong(PREF_CONFIGURATION_NOTIFY_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("notifyInterval").toString())) ); 
            editor.putLong(PREF_CONFIGURATION_REFRESH_LOCATION_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("refreshLocationInterval").toString())) );
            editor.putLong(PREF_CONFIGURATION_TIMEOUT_TO_GET_LOCATION, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("timeoutToGetLocation").toString())) );
            editor.putLong(PREF_CONFIGURATION_RETRIVE_LOCATION_ON_FAIL_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("retriveLocationOnFailInterval").toString())) );
            editor.putLong(PREF_CONFIGURATION_AD_TIME_FRAME_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("adTimeframeInterval").toString())) );
            // The ad count and, below, the configuration version are stored as plain ints with no
            // conversion.
            editor.putInt(PREF_CONFIGURATION_NUM_OF_ADS_IN_TIME_FRAME, Integer.parseInt(contentValues.get("numOfAdsInTimeframeMin").toString()));
            editor.putLong(PREF_CONFIGURATION_INTERVAL_BETWEEN_AD_PLAY, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("intervalBetweenAdPlayMin").toString())) );
            // getAsString returns null for a missing key instead of throwing, so the two URL
            // entries never abort the save.
            editor.putString(PREF_CONFIGURATION_BASE_URL_POST_CALL_SCREEN, contentValues.getAsString("baseURLPostCallScreen"));
            editor.putLong(PREF_CONFIGURATION_KEEP_ALIVE_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("keepAliveInterval").toString())) );
            editor.putInt(PREF_CONFIGURATION_VERSION, Integer.parseInt(contentValues.get("configurationVersion").toString()));
            editor.putLong(PREF_CONFIGURATION_GET_TIME_SLOTS_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("getTimeSlotsInterval").toString())) );
            editor.putLong(PREF_CONFIGURATION_GET_CONTENT_FAIL_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("getContentFailInterval").toString())) );
            editor.putString(PREF_CONFIGURATION_BASE_URL_ADS, contentValues.getAsString("baseURLAds"));
            editor.putLong(PREF_CONFIGURATION_GET_TIMESLOTS_FAIL_INTERVAL, BeldaTraSdk.convertMinutesToMillisecond( Integer.parseInt(contentValues.get("getTimeslotFailInterval").toString())) );
            // Stored exactly as parsed, with no unit conversion.
            editor.putLong(PREF_CONFIGURATION_REQUIRED_STORAGE_IN_BYTES, Long.parseLong(contentValues.get("requiredStorgeInBytes").toString()));
            // Falls back to the default protocol list when the key is absent.
            editor.putString(PREF_CONFIGURATION_ALLOWED_PROTOCOLS,getAsStringDefault(contentValues, "allowedProtocols", PREF_CONFIGURATION_ALLOWED_PROTOCOLS_DEFAULT));       
            editor.putLong(PREF_CONFIGURATION_NEXT_GET_CONTENT_INTERVAL_WHEN_EMPTY, BeldaTraSdk.convertMinutesToMillisecond( Double.parseDouble(contentValues.get("getContentEmptyInterval").toString())) );
            editor.putLong(PREF_CONFIGURATION_CONTENT_VALIDATION_RESERVE, BeldaTraSdk.convertMinutesToMillisecond( Double.parseDouble(contentValues.get("contentValidationReserve").toString())) );
        }
        catch(Exception e){
            // Only the message is logged and the method returns normally after a failed parse.
            SARLog.w("BeldaTraSDK" ,TAG+" unable to save configuration parameter : "+e.getMessage());
        }
        finally{
            editor.commit();
        }

    }    
    /**
     * Returns the value as a string, or aDefaultValue when the key is missing or holds null.
     */
    private String getAsStringDefault(ContentValues aContentValues, String aKey, String aDefaultValue){
        String curValue = aContentValues.getAsString(aKey);
        if (curValue == null){
            curValue = aDefaultValue;
        }
        return curValue;
    }
	
	public void saveCurrentDate(){
		
        Editor editor = mPreferences.edit();
        // The time comes from the default time zone and is formatted as day-month-year with
        // 24-hour time; loadCurrentDate returns this text unparsed.
        Calendar c = Calendar.getInstance(); 
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        editor.putString(PREF_DATE, df.format(c.getTime()));
        editor.commit();
	}	
	
	public void saveLastMessageHeardID(String aID){
		Editor editor = mPreferences.edit();		
		editor.putString(PREF_MESSAGE_ID_KEY, aID);
		editor.commit();        
	}
	
	public void saveGPSLatitude(double aLatitude){
		// Coordinates and accuracy are stored as decimal strings from String.valueOf; the matching
		// loaders return "0" when nothing is stored.
		Editor editor = mPreferences.edit();		
		editor.putString(PREF_GPS_LATITUDE, String.valueOf(aLatitude));
		editor.commit();         
	}
	public void saveGPSLongitude(double aLongitude){
		Editor editor = mPreferences.edit();		
		editor.putString(PREF_GPS_LONGITUDE,String.valueOf(aLongitude));
		editor.commit();          
	}	
	
	public void saveGPSAccuracy(double aAccuracy){
		Editor editor = mPreferences.edit();		
		editor.putString(PREF_GPS_ACCURACY, String.valueOf(aAccuracy));
		editor.commit();        
	}

	public void saveSdkLogLevel(int aMode){
		// Overwrites the level saved by saveApplicationDetails; aMode must be a valid SDKLogLevel
		// ordinal or loadSDKLogLevel throws.
		Editor editor = mPreferences.edit();		
		editor.putInt(PREF_SDK_LOG_LEVEL, aMode);
		editor.commit();        
	}
	
	public void saveGetContentRequestState(Boolean aState){
		// The start time is refreshed on every call, whether aState is true or false, and
		// loadGetContentRequestState measures the three-minute limit from it. A null aState throws
		// NullPointerException when unboxed for putBoolean.
		Editor lEditor = mPreferences.edit();		
		lEditor.putBoolean(PREF_GET_CONTENT_ALREADY_CALLED, aState);
        lEditor.putLong(PREF_GET_CONTENT_TIME_STAMP_START, System.currentTimeMillis());
		lEditor.commit();         
	}

    public void saveConfigurationVersionChangedState(Boolean aState){
        Editor lEditor = mPreferences.edit();       
        // Read back by isConfigurationVersionChanged, which gives false until a value is stored.
        lEditor.putBoolean(PREF_IS_CONFIGURATION_VERSION_CHANGED, aState);
        lEditor.commit();       
    }
	
	
	public void saveConfigurationVersion(int aVersion){
		// Same key that saveConfiguration fills from configurationVersion, so whichever commits
		// last wins.
		Editor editor = mPreferences.edit();		
		editor.putInt(PREF_CONFIGURATION_VERSION, aVersion);
		editor.commit();        
	}
	
	/**
	 * Save Time fame log,used to determined the next ad show time 
	 * @param aTimeFrameList
	 */
	public void saveTimeFrameInLog(ArrayList<Long> aTimeFrameList){
	    // Entry i goes to key timeFrameLog_i. Example: after a list of 5, saving a list of 3
	    // writes _0 to _2 and removes _3; _4 stays stored but loadTimeFrameLog never reaches it.
	    Editor lEditor = mPreferences.edit();       
        for (int i=0;i<aTimeFrameList.size();i++){
            lEditor.putLong(PREF_TIME_FRAME_LOG+"_"+i, aTimeFrameList.get(i));
        }
        // Loading stops at the first missing entry, so a shorter list leaves no older entries behind.
        lEditor.remove(PREF_TIME_FRAME_LOG+"_"+aTimeFrameList.size());
        lEditor.commit();   	    
	}
	
	/**
	 * Load Time fame log,used to determined the next ad show time 
	 */
	public ArrayList<Long> loadTimeFrameLog(){

	    // Reads timeFrameLog_0, _1 and onward until a key is missing; -1 doubles as the missing
	    // marker, so a stored -1 also ends the list. Example: _0=100, _1=200, _2 absent gives
	    // [100, 200]; nothing stored gives an empty list.
	    ArrayList<Long> lRetAddTimeList = new ArrayList<Long>();
	    long curTimeLong = 0;
	    for (int i=0;curTimeLong != -1;i++){
	        curTimeLong= mPreferences.getLong(PREF_TIME_FRAME_LOG+"_"+i, -1);
	        if (curTimeLong != -1){
	            lRetAddTimeList.add(curTimeLong);
	        }
	    }
	    
	    return lRetAddTimeList;          
	}	
	
		
	public BeldaTraCommon.SDKMode loadSDKMode(){
		      
		// The stored int is an ordinal: with nothing stored it is 0, the first constant, and a
		// value outside the enum's range throws ArrayIndexOutOfBoundsException.
		int iValue = mPreferences.getInt(PREF_SDK_MODE, 0);
		return BeldaTraCommon.SDKMode.values()[iValue];
	}  
	
	public BeldaTraCommon.SDKLogLevel loadSDKLogLevel(){
		
		// Same ordinal rule as loadSDKMode.
		int iValue = mPreferences.getInt(PREF_SDK_LOG_LEVEL, 0);
		return  BeldaTraCommon.SDKLogLevel.values()[iValue];
	}
	
	public long loadNotifyInterval(){
		// Default 900000 ms is 15 minutes.
		return mPreferences.getLong(PREF_CONFIGURATION_NOTIFY_INTERVAL, 900000L);
	}
	
    public long loadRefreshLocationInterval(){
        // Default 86400000 ms is 24 hours.
        return mPreferences.getLong(PREF_CONFIGURATION_REFRESH_LOCATION_INTERVAL, 86400000L);
    }	
	
    public long loadTimeoutToGetLocation(){
        return mPreferences.getLong(PREF_CONFIGURATION_TIMEOUT_TO_GET_LOCATION, PREF_DEF_VALUE_TIMEOUT_TO_GET_LOCATION);
    } 
     
    public long loadLocationRetryInterval(){
        return mPreferences.getLong(PREF_CONFIGURATION_RETRIVE_LOCATION_ON_FAIL_INTERVAL, PREF_DEF_VALUE_LOCATION_RETRY_INTERVAL);
    }
    
	public String loadLastMessageHeardID(){
		return mPreferences.getString(PREF_MESSAGE_ID_KEY, PREF_DEF_STRING_VALUE);
	}	
	
	public String loadGPSLatitude(){
		return mPreferences.getString(PREF_GPS_LATITUDE, String.valueOf(0));
	}
	
	public String loadGPSLongitude(){
		return mPreferences.getString(PREF_GPS_LONGITUDE, String.valueOf(0));
	}	
	
	public String loadGPSAccuracy(){
		return mPreferences.getString(PREF_GPS_ACCURACY, String.valueOf(0));
	}
	
	public String loadCurrentDate(){
		return mPreferences.getString(PREF_DATE, PREF_DEF_STRING_VALUE);
	} 	
	
	public long loadActionScreenFadeTimeOut(){
		return mPreferences.getLong(PREF_CONFIGURATION_ACTION_SCREEN_FADE_OUT_TIME, PREF_DEF_VALUE_ACTION_SCREEN_FADE_OUT_TIME);
	}
	
    public long loadContentValidationReserve(){
        return mPreferences.getLong(PREF_CONFIGURATION_CONTENT_VALIDATION_RESERVE, PREF_DEF_VALUE_CONTENT_VALIDATION_RESERVE);
	}
    
	public int loadConfigurationVersion(){
		return mPreferences.getInt(PREF_CONFIGURATION_VERSION, PREF_DEF_VALUE_CONFIGURATION_VERSION);
	} 		
	
	public Long loadAdTimeFrameInterval(){
		// Zero when no configuration has been saved; the ad count and the interval between ads
		// below also default to zero.
		return mPreferences.getLong(PREF_CONFIGURATION_AD_TIME_FRAME_INTERVAL, 0);
	}	
	
	public int loadNumOfAdsInTimeFrame(){
		return mPreferences.getInt(PREF_CONFIGURATION_NUM_OF_ADS_IN_TIME_FRAME, 0);
	}
	
	public Long loadTimeBetweenAdsInterval(){
		return mPreferences.getLong(PREF_CONFIGURATION_INTERVAL_BETWEEN_AD_PLAY, 0);
	}
	
	public String loadAppID(){
		return mPreferences.getString(PREF_APPLICATION_ID, PREF_DEF_STRING_VALUE);
	}   	
	
	public String loadPackageName(){
		return mPreferences.getString(PREF_PACKAGE_NAME, PREF_DEF_STRING_VALUE);
	}  	
	
	public String loadDeviceID(){
		return mPreferences.getString(PREF_DEVICE_ID, PREF_DEF_STRING_VALUE);
	}   	
	
	public String loadDeviceWidth(){
		return mPreferences.getString(PREF_DEVICE_WIDTH, PREF_DEF_STRING_VALUE);
	}  
	
	public String loadDeviceHeigth(){
		return mPreferences.getString(PREF_DEVICE_HEIGTH, PREF_DEF_STRING_VALUE);
	}

	public String loadBaseURLPostCallScreen(){
		return mPreferences.getString(PREF_CONFIGURATION_BASE_URL_POST_CALL_SCREEN, PREF_DEF_STRING_VALUE);
	}
	
	public long loadKeepAliveInterval(){
		// The fallback is 0, not PREF_DEF_VALUE_KEEP_A_LIVE_INTERVAL.
		return mPreferences.getLong(PREF_CONFIGURATION_KEEP_ALIVE_INTERVAL, 0);
	}      	
		
	public String loadSDKVersionNumber(){
		return mPreferences.getString(PREF_SDK_VERSION, PREF_DEF_STRING_VALUE);
	}	
	
	public long loadGetContentFailInterval(){
		return mPreferences.getLong(PREF_CONFIGURATION_GET_CONTENT_FAIL_INTERVAL, 0);
	}	
	
	
	public boolean isRegistered(){	    
		return mPreferences.getBoolean(PREF_IS_REGISERED, false);
	}
	
	/**
	 * @return true if a get content request was started and has not yet timed out
	 */
	public boolean loadGetContentRequestState(){
	    // True only when the flag is set, a start time exists and less than
	    // PREF_DEF_GET_CONTENT_TIMEOUT has passed. Example: started at t, checked at t+120000 ms
	    // gives true; checked at t+180000 ms or later gives false.
	    Boolean lRetVal = true;
		lRetVal = mPreferences.getBoolean(BeldaTraSettings.PREF_GET_CONTENT_ALREADY_CALLED, false);
		
		//Check whether the get content request started too long ago
		if ((lRetVal) && (mPreferences.contains(BeldaTraSettings.PREF_GET_CONTENT_TIME_STAMP_START))){
		    // contains was checked first, so this default is not reached; it would give an age
		    // equal to the timeout, which counts as expired.
		    long timeStampStart = mPreferences.getLong(BeldaTraSettings.PREF_GET_CONTENT_TIME_STAMP_START, System.currentTimeMillis()-PREF_DEF_GET_CONTENT_TIMEOUT);

		        // System.currentTimeMillis follows the wall clock; if the clock is set back, the
		        // difference can be negative and the request stays pending.
		        if (System.currentTimeMillis()-timeStampStart >= PREF_DEF_GET_CONTENT_TIMEOUT){
		            lRetVal = false;
		        }
		} else {
		    // A false flag or a missing start time both mean no request is pending.
		    lRetVal = false;
		}
		
		return lRetVal;
	}	
	
    public boolean isConfigurationVersionChanged(){
        return mPreferences.getBoolean(PREF_IS_CONFIGURATION_VERSION_CHANGED, false);
    }   	
    
	public String loadBaseUrlAds(){
		return mPreferences.getString(PREF_CONFIGURATION_BASE_URL_ADS, PREF_DEF_STRING_VALUE);
	}	
	
	public long loadGetTimeSlotsFailInterval(){
		return mPreferences.getLong(PREF_CONFIGURATION_GET_TIMESLOTS_FAIL_INTERVAL, 0);
	}
		
	public long loadRequiredStorageInBytes(){
	    return mPreferences.getLong(PREF_CONFIGURATION_REQUIRED_STORAGE_IN_BYTES, 0);
	}
	
	public void saveWaitForCallNumber(String aPhoneNumber){
        Editor lEditor = mPreferences.edit();
        lEditor.putString(PREF_WAIT_FOR_CALL_NUMBER, aPhoneNumber);
        lEditor.commit();       
	}
	
	public String loadWaitForCallNumber(){
	    return mPreferences.getString(PREF_WAIT_FOR_CALL_NUMBER, PREF_DEF_STRING_VALUE);
	}
	
    public void saveWaitForCallSecurityKey(String aSecurityKey){
        Editor lEditor = mPreferences.edit();
        lEditor.putString(PREF_WAIT_FOR_CALL_SECURITY_KEY, aSecurityKey);
        lEditor.commit();       
    }
    
    public String loadWaitForCallSecurityKey(){
        return mPreferences.getString(PREF_WAIT_FOR_CALL_SECURITY_KEY, PREF_DEF_STRING_VALUE);
    }  	
	
	
    public void saveWaitForCallContentId(String aContentId){
        Editor lEditor = mPreferences.edit();
        lEditor.putString(PREF_WAIT_FOR_CALL_CONTENT_ID, aContentId);
        lEditor.commit();   	    
    }
    
    public String loadWaitForCallContentId(){
        return mPreferences.getString(PREF_WAIT_FOR_CALL_CONTENT_ID, PREF_DEF_STRING_VALUE);
    }  	

    public String loadAllowedProtocols(){
        return mPreferences.getString(PREF_CONFIGURATION_ALLOWED_PROTOCOLS, PREF_CONFIGURATION_ALLOWED_PROTOCOLS_DEFAULT);
    }  
    
    
    public String loadUserAgent(){
        // Empty string until saveUserAgent runs; saveConfiguration does not set this key.
        return mPreferences.getString(PREF_USER_AGENT, PREF_DEF_STRING_VALUE);
    }   
    
    public void saveUserAgent(String aUserAgent){
        Editor lEditor = mPreferences.edit();
        lEditor.putString(PREF_USER_AGENT, aUserAgent);
        lEditor.commit();     
        
    }
    
    public long loadNextContentIntervalWehnEmpty(){
        // Fallback is 100 when no configuration is stored; saveConfiguration writes the converted
        // server value.
        return mPreferences.getLong(PREF_CONFIGURATION_NEXT_GET_CONTENT_INTERVAL_WHEN_EMPTY, PREF_DEF_GET_CONTENT_INTERVAL_WHEN_EMPTY);
    }   
    
    public void saveRegAppApplicationId(String aAppID){
        // Kept under its own key, independent of the id saved by saveApplicationDetails.
        Editor lEditor = mPreferences.edit();
        lEditor.putString(PREF_REG_APP_APPLICATION_ID, aAppID);
        lEditor.commit();
    }
    
    public String loadRegAppApplicationId(){
        return mPreferences.getString(PREF_REG_APP_APPLICATION_ID, PREF_DEF_STRING_VALUE);
    }
    
    public void saveSdkMode(int iSDKMode){
        // Overwrites the mode saved by saveApplicationDetails; iSDKMode must be a valid SDKMode
        // ordinal or loadSDKMode throws.
        Editor lEditor = mPreferences.edit();
        lEditor.putInt(PREF_SDK_MODE, iSDKMode);
        lEditor.commit();
    }

}

package com.beldatra.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

class BeldaTraSdk {
	public static final String TAG = "BeldaTraSDK";
	public static final String cst_APP_REQUEST_PARAMETER     = "appRequestParameter";
	public static final String cst_APPLICATION_IDENTIFICATOR = "appIdentificator";
	
	/**
	 * A static reference to this BeldaTraSdk instance.
	 */
	private static BeldaTraSdk mInstance = null;
	private ISdkConnectionListener mConnectionListener = null;
	private AlarmService mAlarmService;
	private BeldaTraDB mBeldaTraDB;
	private SARDeviceUtils mSARDeviceUtils = null;
	private BeldaTraSettings mSettings;
	public boolean onBoot = false;
	private Boolean mUpgrading = false;

	// delay before starting a time slot that has already begun
	public static final int TIME_TO_CALL_TIMESLOTS        = 60000;          //60 * 1000

	private Context mAppContext;

	/**
	 * Constructor.
	 */
	private BeldaTraSdk() {}

	/**
	 * Get the BeldaTraSdk instance.
	 * If the current instance is null, creates one.
	 * @return The single BeldaTraSdk instance.
	 */
	public static BeldaTraSdk getInstance() {
		// The lazy creation is not synchronized, so the instance is only guaranteed single when
		// getInstance is called from one thread.
		if (mInstance == null) {
			mInstance = new BeldaTraSdk();
		}
		return mInstance;
	}

	public String getApplicationName() {
		String sResult = "";
		String sUndefined = "undefined";
		try {
			if (mAppContext != null) {
				int iLabelRes = mAppContext.getApplicationInfo().labelRes;
				if (iLabelRes != 0) {
					sResult = mAppContext.getResources().getText(iLabelRes).toString();
				}
				// Falls back from the label resource to ApplicationInfo.name and then to the
				// package name when the text is empty or the literal "undefined".
				if (sResult.length() == 0 || sResult.equals(sUndefined)) {
					sResult = mAppContext.getApplicationInfo().name;
					if (sResult == null || sResult.length() == 0 || sResult.equals(sUndefined)) {
						sResult = getPackageName();
					}
				}
			}
		} catch (Exception ex) {
			SARLog.e(TAG, "Could not retrieve application name" + ex.getMessage());
			// should never get here
			sResult = "";
		}
		return sResult;
	}

	public Boolean hasFlag(String aStringFlag){
		return BuildConfig.VERSION_FLAG.contains(aStringFlag);
	}

	public String getBeldaTraSDKVersion() {
		String sdkVersionsFormat = "%s%s";
		String versionName = BuildConfig.VERSION_NAME;
		// A flag is appended after "-", e.g. "1.2" with the flag "beta" becomes "1.2-beta".
		String versionFlag = BuildConfig.VERSION_FLAG.length() == 0 ? "" : "-" + BuildConfig.VERSION_FLAG;
		return String.format(sdkVersionsFormat, versionName, versionFlag);
	}

	public String getBeldaTraSDKVersionFlag() {
		return BuildConfig.VERSION_FLAG;
	}

	/**
	 * Set the context of the current application.
	 * @param context
	 */
	public void setContext(Context context) {
		mAppContext = context;

		// Every setContext builds new helper objects for the given context; the singleton keeps
		// only the latest one.
		mSARDeviceUtils = new SARDeviceUtils(mAppContext);

		mSettings = new BeldaTraSettings(mAppContext);

		mAlarmService = AlarmService.getInstance(mAppContext);

		mBeldaTraDB = new BeldaTraDB(mAppContext);

		// An upgrade flag set before the context is given cancels every stored alarm and clears
		// the configuration version, so the configuration is fetched again.
		if (mUpgrading == true) {
			upgradeSDK();
		}

		//save device information settings.
		mSettings.saveDeviceDetails(mAppContext);
		saveUserAgent();
	}

	private void upgradeSDK() {
		cancelAllAlarms();
		mSettings.clearConfigurationVersion();
		mUpgrading = false;
	}

	/**
	 * Register an application with the given parameters.
	 * 
	 * @param context The context of the registering application.
	 * @param appID The application's id.
	 * @param deviceUserProfile The device's user profile (Name, Phone #, Nickname etc)
	 * @param sdkVersion The requested sdk version number.
	 * @param sdkMode The mode that we wish to use in the application.
	 * @param sdkLogLevel The log level.
	 * @param listener The listener notified of request results.
	 */
	public void registerApplication(Context context, String appID, DeviceUserProfile deviceUserProfile, String sdkVersion, BeldaTraCommon.SDKMode sdkMode, BeldaTraCommon.SDKLogLevel sdkLogLevel, ISdkConnectionListener listener) {
		//set the context for the beldatra sdk
		setContext(context);

		mConnectionListener = listener;

		//save registerApplication settings.
		mSettings.saveRegAppApplicationId(appID);

		//hash md5 the unique device id.
		String deviceID = SARUtils.hash_MD5(mSARDeviceUtils.getDeviceId());

		//if there is no hashed device id, then disable sdk
		if (deviceID == null) {
			// Without a hashed device id the SDK is forced into DISABLED, which also clears stored
			// data and alarms in setSDKMode.
			sdkMode = BeldaTraCommon.SDKMode.DISABLED;
		}

		setSDKLogLevel(sdkLogLevel);
		setSDKMode(sdkMode);

		if (sdkMode != BeldaTraCommon.SDKMode.DISABLED) {
			//request from the beldatra processor to install the application
			sendRegAppRequest();
		}
	}

	public void sendRegAppRequest() {
		String tzGMTOffset = getGMTOffset();
		String appID = mSettings.loadRegAppApplicationId();
		String deviceID = SARUtils.hash_MD5(mSARDeviceUtils.getDeviceId());
		String appVersion = getApplicationVersion(mAppContext);
		BeldaTraCommon.SDKMode sdkMode = mSettings.loadSDKMode();
		BeldaTraCommon.SDKLogLevel sdkLogLevel = mSettings.loadSDKLogLevel();

		SRDoRegisterAppRequest request = new SRDoRegisterAppRequest(
				tzGMTOffset, 
				appID, 
				null,
				mAppContext.getPackageName(), 
				deviceID,
				BuildConfig.VERSION_NAME,
				appVersion,
				sdkMode, 
				sdkLogLevel);

		request.send();
	}

	/**
	 * Save the SDK's main parameters to the DB.
	 * @param values The values data.
	 */
	public void saveAppDetails(ContentValues values) {
		mSettings.saveApplicationDetails(values);
	}

	public boolean isRegistered() {
		boolean isRegistered = false;
		if (mSettings != null) {
			isRegistered = mSettings.isRegistered();
		}
		return isRegistered;
	}

	public void setApplicationRegistered() {
		if (mSettings != null) {
			mSettings.saveApplicationRegistered();
		}
	}

	/**
	 * Sends a get configuration request, used to fetch the SDK settings from the server.
	 */
	public void getConfiguration() {
		SRDoGetConfigurationRequest request = new SRDoGetConfigurationRequest();
		request.send();
	}

	/**
	 * Save the configuration to the DB.
	 * 
	 * @param values The values data.
	 */
	public void saveConfiguration(ContentValues values) {
		mSettings.saveConfiguration(values);
	}

	/**
	 * Identify and handle a change in configuration version
	 */
	public void configurationOnServer(int aConfigurationVersion){
		// Only a higher server version triggers a reload; an equal or lower one is ignored.
		if (mSettings.loadConfigurationVersion() < aConfigurationVersion) {
			SARLog.v(TAG, "Configuration version changed to " + aConfigurationVersion);
			mSettings.saveConfigurationVersion(aConfigurationVersion);
			mSettings.saveConfigurationVersionChangedState(true);
			getConfiguration();
		}
		else{
			// After a boot, in production mode with an unchanged configuration, time slots are
			// fetched once; onBoot is cleared first so this runs only once.
			if ( onBoot == true && getSDKMode() == BeldaTraCommon.SDKMode.PRODUCTION ){
				SARLog.v(TAG, "Calling getTimeSlots after boot. ");
				onBoot = false;
				getTimeSlots();
			}
		}
	}
	
	private int getNumberOfNotificationsWaiting() {
		int numberWaiting = 0;
		Cursor msgCursor = mBeldaTraDB.query(
				BeldaTraStore.Notifications.getContentUri(getAppID()), 
				null,
				null,
				null,
				null);
		if (msgCursor != null) {
			SARLog.v(TAG, "Notifications to send : " + String.valueOf(msgCursor.getCount()));
			numberWaiting = msgCursor.getCount();
			msgCursor.close();
		}
		return numberWaiting;
	}

	private int getNumberOfAvailableAds() {
		int numberAvailable = 0;
		Cursor msgCursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null, 
				BeldaTraStore.Ads.IS_READ + "='0'",
				null,
				null);
		if (msgCursor != null) {
			SARLog.v(TAG, "Available ads : " + String.valueOf(msgCursor.getCount()));
			numberAvailable = msgCursor.getCount();
			msgCursor.close();
		}
		return numberAvailable;
	}

	/**
	 * Sends a do get content request.
	 */
	public void getContent(String aAppIdentificator, String aAppRequestParameters) {
		int nNumberOfAvailableAds = 0;
		int nNumberOfNotificationsWaiting = getNumberOfNotificationsWaiting();

		// Pending notifications are sent first, so get-content is put off by one notify interval
		// rather than sent now.
		if (0 < nNumberOfNotificationsWaiting) {
			SARLog.v(TAG, String.format("Sending %d notification before GetContent", nNumberOfNotificationsWaiting));
			long timeToStart = mSettings.loadNotifyInterval() + System.currentTimeMillis();
			setGetContentAlarm(timeToStart,null,null);
		} else {
			nNumberOfAvailableAds = getNumberOfAvailableAds();
			// Unread ads remain, so no new content is requested.
			if (0 < nNumberOfAvailableAds) {
				SARLog.v(TAG, String.format("Still %d ads available so we cancel this GetContent", nNumberOfAvailableAds));
			} else {
				// The in-progress flag stops a second request while one is pending; it is set
				// before sending and must be cleared elsewhere, or clearPreferences, to allow the
				// next one.
				if ( mSettings.loadGetContentRequestState() == false ){
					//Set the state of getContent request
					mSettings.saveGetContentRequestState(true);

					String latitude = mSettings.loadGPSLatitude();
					String longitude = mSettings.loadGPSLongitude();
					String accuracy = mSettings.loadGPSAccuracy();
					SRDoGetContentRequest request = new SRDoGetContentRequest(latitude, longitude, accuracy, aAppIdentificator, aAppRequestParameters);
					request.send();
				}
				else{
					SARLog.v(TAG, "Not calling GetContent since we are already in GetContent process.");
				}
			}
		}
	}

	public float getGPSLastLat(){
		return Float.valueOf(mSettings.loadGPSLatitude());
	}

	public float getGPSLastLon(){
		return Float.valueOf(mSettings.loadGPSLongitude());
	}

	public float getGPSLastAcu(){
		return Float.valueOf(mSettings.loadGPSAccuracy());
	}

	/**
	 * Set a new one-time getContent alarm with the given parameters.
	 * @param aTimeToStart The time at which the alarm fires.
	 * @param aAppIdentificator The application identificator passed to the alarm.
	 * @param aAppRequestParams The application request parameters passed to the alarm.
	 */
	public void setGetContentAlarm(Long aTimeToStart, String aAppIdentificator, String aAppRequestParams) {
		// alarm_id 0 is the fixed slot for the get-content alarm, the id that
		// cancelTimeToLeaveAlarms cancels.
		int requestID = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_GET_CONTENT, 0);
		if(requestID!=-1){
			mAlarmService.setOneTimeAlarmForGetContent(AlarmReceiver.class, aTimeToStart, BeldaTraConsts.ALARM_TYPE_GET_CONTENT, "true", 0, requestID, aAppIdentificator, aAppRequestParams);
		}
	}

	/**
	 * Setting an alarm for firing after boot with the given parameters.
	 * @param aTimeToStart The time at which the alarm fires.
	 */
	public void setAfterBootAlarm(Long aTimeToStart) {
		// The after-boot alarm is not stored in the Alarms table; -100 is passed directly as its
		// request code, so cancelAllAlarms never cancels it.
		mAlarmService.setOneTimeAlarm(AlarmReceiver.class, aTimeToStart, BeldaTraConsts.ALARM_TYPE_AFTER_BOOT, "true", 6, -100);
	}

	/**
	 * Sets a get content alarm in x minutes by the local get content request interval.
	 */
	public void retryGetContentRequest() {
		long interval = mSettings.loadGetContentFailInterval();
		SARLog.v(TAG, "Retry getContent request in " + convertMiliSecondsToMinutes(interval) + "minutes");
		long timeToStart = interval + System.currentTimeMillis();
		setGetContentAlarm(timeToStart,null,null);
	}
	
	/**
	 * Sends a keep alive request.
	 */
	public void keepAlive() {
		// The changed-configuration flag is cleared before every keep-alive.
		mSettings.saveConfigurationVersionChangedState(false);
		SRDoKeepAliveRequest request = new SRDoKeepAliveRequest();
		request.send();
	}

	/**
	 * Sends a get time slots request.
	 */
	public void getTimeSlots() {
		SRDoGetTimeSlotsRequest request = new SRDoGetTimeSlotsRequest();
		request.send();
	}

	/**
	 * Sets a get time slots alarm x minutes by the local get time slots get time slot interval.
	 */
	public void retryGetTimeSlotsRequest() {
		long interval = mSettings.loadGetTimeSlotsFailInterval();
		SARLog.v(TAG, "Retry getTimeSlots request in " + convertMiliSecondsToMinutes(interval) + "minutes");
		long timeToStart = interval + System.currentTimeMillis();
		setGetTimeSlotsAlarm(timeToStart);
	}

	/**
	 * Set a new one-time getTimeSlots alarm with the given parameters.
	 * @param aTimeToStart The time at which the alarm fires.
	 */
	public void setGetTimeSlotsAlarm(long aTimeToStart) {
		//Keep the requestID at DB.
		int requestID = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_GET_TIME_SLOTS,4);
		if(requestID!=-1){
			mAlarmService.setOneTimeAlarm(AlarmReceiver.class, aTimeToStart, BeldaTraConsts.ALARM_TYPE_GET_TIME_SLOTS, "true", 4, requestID);
		}
	}

	/**
	 * Resets the start and stop time-slots alarms.
	 * 
	 * A new start time-slot alarm will look like this: 
	 * (Alarm.key == ‘startTimeSlots’) && (Alarm.alarm_id == TimeSlot.id)
	 * 
	 * A new stop time-slot alarm will look like this: 
	 * (Alarm.key == ‘stopTimeSlots’) && (Alarm.alarm_id == TimeSlot.id)
	 */
	public void setTimeSlotsAlarms() {
		Cursor tsCursor = mBeldaTraDB.query(
				BeldaTraStore.TimeSlots.getContentUri(getAppID()),null,null,null,null);

				if (tsCursor != null) {
					// Each time slot row gets one start and one stop alarm, both keyed by the
					// slot's _ID as alarm_id.
					for (int i = 0; i < tsCursor.getCount(); i++) {
						tsCursor.moveToPosition(i);
						//Fetching the cursor data - Start.
						int idIndex = tsCursor.getColumnIndex(BeldaTraStore.TimeSlots._ID);
						int startTimeIndex = tsCursor.getColumnIndex(BeldaTraStore.TimeSlots.START_TIME);
						int endTimeIndex = tsCursor.getColumnIndex(BeldaTraStore.TimeSlots.END_TIME);
						//If all go retrieved.
						if (idIndex != -1 && 
								startTimeIndex != -1 &&
								endTimeIndex != -1) {
							int timeSlotsID = tsCursor.getInt(idIndex);
							String start = tsCursor.getString(startTimeIndex);
							String end = tsCursor.getString(endTimeIndex);
							
							// Both ends of the slot are placed on today's date. A slot whose end is
							// not after its start ends tomorrow, and a slot that has already ended
							// today is set for tomorrow.
							long startTime = convertDateFormatToMillisecond(getCurrentDate(), start);
							long endTime = convertDateFormatToMillisecond(getCurrentDate(), end);
							if (endTime <= startTime) {
								endTime = convertDateFormatToMillisecond(incrementDateByOneDay(end), end);
							}
							if (endTime <= System.currentTimeMillis()) {
								startTime = convertDateFormatToMillisecond(incrementDateByOneDay(start), start);
								endTime = convertDateFormatToMillisecond(incrementDateByOneDay(end), end);
							}

							//Inserting an alarm to the DB.
							int requestIDStart = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS, timeSlotsID);
							int requestIDStop = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS, timeSlotsID);

							//Validate we were able to add the ids to the Alarm table.
							if(requestIDStart==-1){
								SARLog.w(TAG, "GetTimeSlots: Unable to add start alarm to database.");
								// This return skips every later slot.
								tsCursor.close();
								return;// If we can't insert the start alarm to the DB then we return
							}
							else if(requestIDStop==-1){
								SARLog.w(TAG, "GetTimeSlots: Unable to add end alarm to database.");
								// The start row was inserted but never scheduled, so this removes
								// the row and also cancels its request code with the alarm
								// service.
								cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS, requestIDStart);
								// This return skips every later slot.
								tsCursor.close();
								return;// If we can't insert the stop alarm to the DB then we cancel the start alarm and return
							}

							//If the current time has past the time slot start time but not the stop time.
							//5 minutes is a buffer					
							if( System.currentTimeMillis() >= (startTime) && System.currentTimeMillis() < endTime - 5 * 60 * 1000)
							{
								SARLog.v(TAG, "GetTimeSlots: timeSlots already started we set the alarm to " + convertMiliSecondsToMinutes(TIME_TO_CALL_TIMESLOTS) + " minute");
								mAlarmService.setOneTimeAlarm(AlarmReceiver.class, System.currentTimeMillis() + TIME_TO_CALL_TIMESLOTS, BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS, "true", timeSlotsID, requestIDStart);
							}
							else{
								SARLog.v(TAG, "GetTimeSlots: timeSlots start alarm in " + convertMiliSecondsToMinutes(startTime) + " minutes");
								mAlarmService.setOneTimeAlarm(AlarmReceiver.class, startTime, BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS, "true", timeSlotsID, requestIDStart);
							}
							mAlarmService.setOneTimeAlarm(AlarmReceiver.class, endTime, BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS, "true", timeSlotsID, requestIDStop);

						} 
					}
					tsCursor.close();
				}
	}

	/**
	 * Sets a time to leave alarm with a set alarmID and the timestamp for the alarm to fire.
	 *  
	 * A new time to leave alarm will look like this:   
	 * Alarm.key == ‘ttl’
	 * Alarm.alarm_id == the target Ad ID (Ads.id)
	 * 
	 * @param alarmID
	 * @param aTTLTimeStamp
	 */
	public void setTimeToLeaveAlarm(int alarmID, long aTTLTimeStamp) {
		int requestIDStart = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_TTL, alarmID);
		if(requestIDStart!=-1){
			mAlarmService.setOneTimeAlarm(AlarmReceiver.class, aTTLTimeStamp, BeldaTraConsts.ALARM_TYPE_TTL, "true", alarmID, requestIDStart);
		}
	}

	/**
	 * Cancel all the Time-slots alarms(start and end) by their key and type from the DB and the memory.
	 */
	public void cancelAllTimeslotsAlarms() {
		// Start and stop slot alarms are matched against the TimeSlots table; the get-time-slots
		// alarm is keyed by the fixed alarm_id 4.
		cancelAllAlarmsInType(BeldaTraStore.TimeSlots.getContentUri(getAppID()), BeldaTraStore.TimeSlots._ID, BeldaTraStore.Alarms.KEY + "='" + BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS + "'");
		cancelAllAlarmsInType(BeldaTraStore.TimeSlots.getContentUri(getAppID()), BeldaTraStore.TimeSlots._ID, BeldaTraStore.Alarms.KEY + "='" + BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS + "'");
		cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_GET_TIME_SLOTS, 4);
	}

	/**
	 * Cancelling the Time-To-Leave alarms by their key and type from the DB and the memory.
	 */
	public void cancelTimeToLeaveAlarms() {
		// TTL alarms are matched against the Ads table by ad _ID; the get-content alarm is keyed
		// by the fixed alarm_id 0.
		cancelAllAlarmsInType(BeldaTraStore.Ads.getContentUri(getAppID()), BeldaTraStore.Ads._ID, BeldaTraStore.Alarms.KEY + "=" + "'" + BeldaTraConsts.ALARM_TYPE_TTL + "'");
		cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_GET_CONTENT, 0);
	}

	/**
	 * Generic time-to-leave, time-slots methods.
	 * Method cleaning the Time-to-leave+time-slots alarm by their type</br>
	 */
	private void cancelAllAlarmsInType(Uri typeTableUri, String TypeIDFiledName, String selectionInAlarmsTable) {
		Cursor cursor;
		/**
		 * Each TIME_TO_LEAVE or GET_TIME_SLOTS ads with a alarmID will have one row in the Alarms table. 
		 * For each row i will cancel the alarm and delete it from the DB with the correspondent key.
		 */
		cursor = mBeldaTraDB.query(BeldaTraStore.Alarms.getContentUri(getAppID()), 
				null, 
				selectionInAlarmsTable, 
				null, 
				null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				int alarmIdIndex = cursor.getColumnIndex(BeldaTraStore.Alarms.ALARM_ID);
				if (alarmIdIndex != -1) {
					//If the key and the filedID is OK we get the alarmID from the Alarms table.
					int alarmID = cursor.getInt(alarmIdIndex);
					// Looks up the target row in the given table by the alarm_id stored on this
					// Alarms row.
					Cursor alarmCursor = mBeldaTraDB.query(
							typeTableUri, 
							null, 
							TypeIDFiledName + "='" + alarmID + "'", 
							null, 
							null);
					/**
					 * If we have a row at the Alarms,Ads OR Alarms,TimeSlots tables 
					 * we cancel and delete the corresponding alarm at the memory. 
					 */
					if (alarmCursor != null && alarmCursor.getCount() > 0) {
						alarmCursor.moveToFirst();
						// The request code is read from the outer Alarms cursor, not from
						// alarmCursor; alarmCursor only checks that the target row still exists.
						int requestIDIndex = cursor.getColumnIndex(BeldaTraStore.Alarms._ID);
						if (requestIDIndex != -1) {
							int requestID = cursor.getInt(requestIDIndex);
							mAlarmService.cancelAlarm(AlarmReceiver.class, requestID);
							deleteAlarmFromDB(requestID);
						}
					}
					if (alarmCursor != null) {
						alarmCursor.close();
					}
				}
			}
			cursor.close();
		}
	}

	public void cancelOneAlarm(String key, int alarmID){
		Cursor cursor;
		int requestID = -1;
		cursor = mBeldaTraDB.query(BeldaTraStore.Alarms.getContentUri(getAppID()), 
				null, 
				BeldaTraStore.Alarms.KEY + "='" + key + "' AND " + BeldaTraStore.Alarms.ALARM_ID + "='" + alarmID + "'", 
				null, 
				null);
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int requestIDIndex = cursor.getColumnIndex(BeldaTraStore.Alarms._ID);

			if (requestIDIndex != -1) {
				requestID = cursor.getInt(requestIDIndex);
			}
			cursor.close();
		}

		// Both the scheduled alarm and its Alarms row are removed, using the row _ID as the alarm
		// request code.
		if(requestID!=-1){
			mAlarmService.cancelAlarm(AlarmReceiver.class, requestID);
			deleteAlarmFromDB(requestID);
		}
	}

	/**
	 * NotifyAds method fetches the notification IDs from the Notifications(DB) table
	 * and sends a SRDoNotifyAdsRequest for each of them in order to update the server.
	 */
	public void NotifyAds() {
		SARLog.v(TAG, "Start sending notifications");
		Cursor msgCursor = mBeldaTraDB.query(
				BeldaTraStore.Notifications.getContentUri(getAppID()), 
				null,
				null,
				null,
				null);
		if (msgCursor != null) {
			SARLog.v(TAG, "Sending notification : " + String.valueOf(msgCursor.getCount()));
			//Fetching all the DB data.
			for (int i = 0; i < msgCursor.getCount(); i++) {
				msgCursor.moveToPosition(i);
				int msgIdIndex = msgCursor.getColumnIndex(BeldaTraStore.Notifications._ID);
				if (msgIdIndex != -1) {
					String messageID = msgCursor.getString(msgIdIndex);
					//Issuing a do reqeust to update the server.
					SRDoNotifyAdsRequest request = new SRDoNotifyAdsRequest(messageID);
					request.send();
				}
			}
			//Log when the notification table is empty.
			if(msgCursor.getCount() == 0)
				SARLog.v(TAG, "Notification Table is empty");
			msgCursor.close();
		}
	}

	public void setRepeatingAlarm() {
		/**
		 * Add repeating GPS alarm
		 */
		if(getAllowToGetLocationGPS()==false && getAllowToGetLocationNetwork()==false){
			SARLog.v(TAG, "No location alarm because lack of permissions");
		}
		else{
			SARLog.v(TAG, "Set Gps Alarm to " + convertMiliSecondsToMinutes(mSettings.loadRefreshLocationInterval()) + " minutes");
			// The location alarm is only added when the manifest requests fine or coarse location;
			// alarm_id 1 is its fixed slot.
			int requestIDStart = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_GPS, 1);
			if(requestIDStart!=-1){
				mAlarmService.setRepeatingAlarm(AlarmReceiver.class, mSettings.loadRefreshLocationInterval(), BeldaTraConsts.ALARM_TYPE_GPS, "true", true, 1, requestIDStart);
			}
		}

		/**
		 * Set the Repeating NotifyAds message.
		 */
		SARLog.v(TAG, "Set Notify Alarm to " + convertMiliSecondsToMinutes(mSettings.loadNotifyInterval()) + " minutes");
		// alarm_id 3 is the fixed slot for the repeating notify alarm.
		int requestIDStart = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_NOTIFY, 3);
		if(requestIDStart!=-1){
			mAlarmService.setRepeatingAlarm(AlarmReceiver.class, mSettings.loadNotifyInterval(), BeldaTraConsts.ALARM_TYPE_NOTIFY, "true", false, 3, requestIDStart);
		}

		/**
		 * Adding repeating KeepAlive alarm.
		 */
		addRepeatingAlarmKeepALive(mSettings.loadKeepAliveInterval());
	}

	public void addRepeatingAlarmKeepALive(long aMilisecondsInterval){
		SARLog.v(TAG, "Set KeepAlive Alarm to " + convertMiliSecondsToMinutes(aMilisecondsInterval) + " minutes");
		// The alarm repeats by the given interval; alarm_id 5 is its fixed slot.
		int requestIDStart = insertAlarmToDB(BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE, 5);
		if(requestIDStart!=-1){
			mAlarmService.setRepeatingAlarm(AlarmReceiver.class, aMilisecondsInterval, BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE, "true", false, 5, requestIDStart);
		}
	}

	public void onBootCompleted(){
		if(isRegistered()){
			/**
			 * The boot alarms are scheduled to run 2 minutes from now.
			 */
			SARLog.v(TAG, "BootAlarms waiting 2 minutes before execution");
			long interval = convertMinutesToMillisecond(2);
			
			Date dtRun = new Date(System.currentTimeMillis());
			dtRun.setTime(dtRun.getTime() + interval);
			SARLog.v(TAG, "BootAlarms: Schedule bootCompleted at : " + dtRun.toLocaleString() + "(" + String.valueOf(interval) + ")");
			setAfterBootAlarm(dtRun.getTime());
		}
		/**
		 * If the application is NOT registered the alarm will not load.
		 */
		else{
			SARLog.v(TAG, "BootAlarms: Application is not registered.");
		}
	}


	//////////////////////////////////////////////////
	//// END ALARMS
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////


	//////////////////////////////////////////////////
	//// START DATABASE
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	/**
	 * Deleting the ads, notifications and time slots from the DB and all downloaded content from the memory.
	 */
	public void clearDB() {
		// Ad files are removed before the Ads rows, because finding them needs those rows.
		deleteAllAdsFromMemory(null);
		deleteAllDataFromDB(BeldaTraStore.Ads.getContentUri(getAppID()));

		deleteAllDataFromDB(BeldaTraStore.Notifications.getContentUri(getAppID()));

		deleteAllDataFromDB(BeldaTraStore.TimeSlots.getContentUri(getAppID()));

	}

	public void cancelAllAlarms(){
		// All ids are collected and the cursor is closed before any alarm is cancelled, so the
		// table is not read while it is being changed.
		ArrayList<Integer> aAlarmIds = new ArrayList<Integer>();
		Cursor cursor;
		
		//Get the alarm table from the DB.
		cursor = mBeldaTraDB.query(
				BeldaTraStore.Alarms.getContentUri(getAppID()),
				null, 
				null, 
				null, 
				null);
		
		if (cursor != null) {
			try{
				//fetching all the alarms ids found in the DB.
				int alarIdIndex = cursor.getColumnIndex(BeldaTraStore.Alarms._ID);
				if (alarIdIndex != -1) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						int alarmId = cursor.getInt(alarIdIndex);
						aAlarmIds.add(alarmId);
					}
				}
			}
			finally {
				cursor.close();
			}
		}

		//cancel the alarms found by their id.
		for (int i = 0; i < aAlarmIds.size(); i++) {
			mAlarmService.cancelAlarm(AlarmReceiver.class, aAlarmIds.get(i));
		}
		
		/*
		 * We clear all the data from the Alarm table in the DB.
		 *  */
		deleteAllDataFromDB(BeldaTraStore.Alarms.getContentUri(getAppID()));
	}

	public void clearPreferences(){
		setGetContentRequestState(false);
	}

	public void clearConfigurationVersion(){
		if (mSettings != null) {
			mSettings.clearConfigurationVersion();
		}
	}

	public void saveDataInDB(Uri tableUri, ArrayList<ContentValues> valuesList) {
		ContentValues currentValues;
		for( int i= 0; i < valuesList.size(); ++i) {
			currentValues = valuesList.get(i);
			mBeldaTraDB.insert(tableUri, currentValues);
		}
	}

	public int saveDataInDB(Uri tableUri, ContentValues currentValues) {
		Uri uri = mBeldaTraDB.insert(tableUri, currentValues);

		int row = -1;
		if (uri != null) {
			// The row id is the last segment of the returned URI; -1 when the insert gave no URI.
			row = Integer.parseInt(uri.getLastPathSegment());
		}

		return row;
	}

	public void deleteAllDataFromDB(Uri tableUri){
		mBeldaTraDB.delete(tableUri, null, null);
	}
	
	/**
	 * Query the Ads table using the conditions given as params.
	 * For every ad found, its downloaded PCS/Audio file is deleted from its storage.
	 * @param selection "Matching rows condition (optional).
	 */
	public void deleteAllAdsFromMemory(String selection){
		deleteAllAdsFromMemory(selection, null);
	}

	private void deleteAllAdsFromMemory(String selection, String[] selectionArgs){
		Cursor cursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null, 
				selection, 
				selectionArgs, 
				null);

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				//get content id and storage type
				int contentIdIndex = cursor.getColumnIndex(BeldaTraStore.Ads.CONTENT_ID);
				int storageTypeIndex = cursor.getColumnIndex(BeldaTraStore.Ads.STORAGE);

				//If both index found
				if (contentIdIndex != -1 && storageTypeIndex != -1) {
					//get the storage type from the cursor
					int storageType = cursor.getInt(storageTypeIndex);
					//get the content id from the cursor
					String contentID = cursor.getString(contentIdIndex);
					deleteAudioFileAndPcsFromDirectory(storageType, contentID);
				}
			}
			cursor.close();
		}
	}

	//////////////////////////////////////////////////
	//// END DIRECT DATABASE ACTIONS
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	/**
	 * Insert an alarm to the DB by the given key and alarmID.
	 * 
	 * @param key Key type of alarm.
	 * @param alarmID ID of the alarm.
	 * @return The ID of the alarm and -1 if not set.
	 */
	private int insertAlarmToDB(String key, int alarmID){
		// Returns the new Alarms row _ID, which is then used as the alarm request code; -1 means
		// the insert gave no URI, and callers schedule nothing then.
		SARLog.v(TAG, "Insert Alarm : " + key + " - " + alarmID);
		//save the alarm type of the set alarm.
		ContentValues cvAlarms = new ContentValues();
		cvAlarms.put(BeldaTraStore.Alarms.KEY, key);
		cvAlarms.put(BeldaTraStore.Alarms.ALARM_ID, alarmID);

		Uri uri = mBeldaTraDB.insert(BeldaTraStore.Alarms.getContentUri(getAppID()), cvAlarms);

		int row = -1;
		if (uri != null) {
			// The row id is the last segment of the returned URI; a non-numeric segment throws
			// NumberFormatException.
			row = Integer.parseInt(uri.getLastPathSegment());
		}
		return row;
	}

	/**
	 * Deleting only the alarm from the DB by id.
	 * @param alarmRequestCode
	 */

	public void deleteAlarmFromDB(int alarmRequestCode){
		SARLog.v(TAG, "Delete Alarm : " + alarmRequestCode);
		mBeldaTraDB.delete(
				BeldaTraStore.Alarms.getContentUri(getAppID()),
				BeldaTraStore.Alarms._ID + "='" + alarmRequestCode + "'",
				null);
	}


	/**
	 * Deleting all relevant files and data from the DB by ad id.
	 * @param msgID The _ID of the Ads table .
	 */
	public void deleteAdFromDB(String msgID){

		//Remove ad's file if we can.
		Cursor cursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null,
				BeldaTraStore.Ads._ID + "=?",
				new String[] { msgID },
				null);
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			int contentIdIndex = cursor.getColumnIndex(BeldaTraStore.Ads.CONTENT_ID);
			if (contentIdIndex != -1) {
				//get the content id
				String contentID = cursor.getString(contentIdIndex);

				//get the storage type from db
				int storageType = loadMessageStorageType(contentID);

				//delete audio file and pcs
				StorageManager storageManager = StorageManager.getInstance();
				storageManager.deleteAudioFile(contentID, storageType);
				storageManager.deletePcsDirectory(contentID, storageType);
			}
			SARLog.v(TAG, "Delete DB_ID : " + msgID);
			//delete all sql rows for current messageId
			mBeldaTraDB.delete(
					BeldaTraStore.Ads.getContentUri(getAppID()),
					BeldaTraStore.Ads._ID + "=?",
					new String[] { msgID });

		}
		if(cursor!=null)
			cursor.close();

		//We get all the unread Ads left from the DB.
		cursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null, 
				BeldaTraStore.Ads.IS_READ + "='0'", 
				null, 
				null);

		//If we don't find unread Ads we set get content to be fired in 10 seconds.
		if (cursor != null) {
			// When the last unread ad is removed, get-content is scheduled 10000 ms (10 seconds)
			// from now.
			if(cursor.getCount() == 0){
				SARLog.v(TAG, "Set GetContent to be fired in 10 seconds ...");
				setGetContentAlarm(System.currentTimeMillis() + 10000L,null,null);
			}

			cursor.close();
		}
	}

	/**
	 * Deleting all the content from the Ads table in the DB except the last heard audio message.
	 * @param contentID The content id of the last heard message.
	 */
	public void deleteAllAdsExceptTheLastHeardMessage(String contentID){
		/*
		 * We delete all the other audio files and pcs directories from the storage.
		 */
		deleteAllAdsFromMemory(BeldaTraStore.Ads.CONTENT_ID + "!=?", new String[] { contentID });

		/*
		 * We delete all the other records from the Ads table in the DB.
		 */
		mBeldaTraDB.delete(
				BeldaTraStore.Ads.getContentUri(getAppID()),
				BeldaTraStore.Ads.CONTENT_ID + "!=?",
				new String[] { contentID });
	}


	/**
	 * Delete a notification and its extra data from the DB.
	 * @param messageID
	 */
	public void deleteSentMsg(String messageID){

		// Extra data rows go first, then the notification row they refer to.
		mBeldaTraDB.delete(
				BeldaTraStore.NotificationExtraData.getContentUri(getAppID()), 
				BeldaTraStore.NotificationExtraData.NOTIFICATION_ID + "=?", 
				new String[] { messageID });

		mBeldaTraDB.delete(
				BeldaTraStore.Notifications.getContentUri(getAppID()), 
				BeldaTraStore.Notifications._ID + "=?", 
				new String[] { messageID });
	}

	/**
	 * Fetch the storage type from the DB by the given content ID.
	 *
	 * @param contentID
	 * @return Return -1 in case of error.
	 */
	public int getStorageType(String contentID){

		Cursor cursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null, 
				BeldaTraStore.Ads.CONTENT_ID + "=?", 
				new String[] { contentID }, 
				null);

		int storageType = -1;

		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();
			int storageIndex = cursor.getColumnIndex(BeldaTraStore.Ads.STORAGE);
			if (storageIndex != -1) {
				storageType = cursor.getInt(storageIndex);
			}
		}

		if(cursor!=null)
			cursor.close();

		return storageType;
	}


	//////////////////////////////////////////////////
	//// END STORAGE
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	/**
	 * Starting a GPS class to get latitude & longitude info.
	 */
	public void setGPSData() {
		if(getAllowToGetLocationGPS()==false && getAllowToGetLocationNetwork()==false)
			return;
		final GpsProvider gpsProvider = new GpsProvider(mAppContext);
		
		//If the user has the last location found, then we don't need to wait on the timer.
		if (gpsProvider.getLocation() != null) {
			mSettings.saveGPSLatitude(gpsProvider.getLatitude());
			mSettings.saveGPSLongitude(gpsProvider.getLongitude());
			mSettings.saveGPSAccuracy(gpsProvider.getAccuracy());
		}else{
			//Starting a GPS request update.
			gpsProvider.requestLocationUpdates();

			//The gps class use a timer with a timeout.
			final Timer timer = new Timer();
			//Setting a new timeout timer for when no gps updates found.
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					//If the GPS get a location we save the location to the settings.
					if (gpsProvider.getLocation() != null) {
						mSettings.saveGPSLatitude(gpsProvider.getLatitude());
						mSettings.saveGPSLongitude(gpsProvider.getLongitude());
						mSettings.saveGPSAccuracy(gpsProvider.getAccuracy());
					}else{					
						//If no location has been found we set a new get gps update request.
						int requestIDStart = insertAlarmToDB("gpsLocationUpdates", 2);
						if(requestIDStart!=-1){
							mAlarmService.setOneTimeAlarm(AlarmReceiver.class, System.currentTimeMillis() + mSettings.loadLocationRetryInterval(), 
									"gpsLocationUpdates", "true", 2, requestIDStart);
							SARLog.v(TAG, "GPS: No Locations were found, the next request is in " + convertMiliSecondsToMinutes(mSettings.loadLocationRetryInterval()) + " minutes.");
						}
					}
					// The timer and the provider are shut down after the single check, whichever
					// branch ran.
					timer.cancel();
					gpsProvider.reset();
				}
			};
			SARLog.v(TAG, "GPS: No Locations were found, time before execution." + convertMiliSecondsToMinutes(mSettings.loadTimeoutToGetLocation()) + " minutes."); 
			timer.schedule(timerTask, mSettings.loadTimeoutToGetLocation());
		}
	}

	/**
	 * We load from the DB storageType.
	 * @param contentID The id of the ad.
	 * @return The type of content storage.
	 */
	public int loadMessageStorageType(String contentID){
		int storageType = -1;

		Cursor cursor = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()), 
				null, 
				BeldaTraStore.Ads.CONTENT_ID + "=?", 
				new String[] { contentID }, 
				null);

		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();

			int storageIndex = cursor.getColumnIndex(BeldaTraStore.Ads.STORAGE);
			if (storageIndex != -1) {
				storageType = cursor.getInt(storageIndex);
			}
		}
		if(cursor!=null)
			cursor.close();
		return storageType;
	}


	/**
	 * Deleting the audio files and related PCS from directory by the given params.
	 * @param storageType Where the data is save (Internal memory or sdcard)
	 * @param contentID The id of the ad that we look to delete is data from the memory on the client.
	 */
	private void deleteAudioFileAndPcsFromDirectory(int storageType, String contentID){
		StorageManager storageManager = StorageManager.getInstance();
		storageManager.deleteAudioFile(contentID, storageType);
		storageManager.deletePcsDirectory(contentID, storageType);
	}

	/**
	 * This method will return the device id.
	 * @return The device id saved in the settings.
	 */
	public String getDeviceID() {
		String deviceID = "";
		if (mSettings != null) {
			deviceID = mSettings.loadDeviceID();
		}
		return deviceID;
	}

	/**
	 * This method will return the WIDTH
	 * @return The width of client device.
	 */
	public String getDeviceWidth() {
		String sWidth = "";
		if (mSettings != null) {
			sWidth = mSettings.loadDeviceWidth();
		}
		return sWidth;
	}

	/**
	 * This method will return the HEIGTH
	 * @return The heigth of client device.
	 */
	public String getDeviceHeigth() {
		String sHeigth = "";
		if (mSettings != null) {
			sHeigth = mSettings.loadDeviceHeigth();
		}
		return sHeigth;
	}

	public String getGMTOffset() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// TimeZone.getOffset includes daylight saving at the current instant, so the offset in
		// minutes changes across a DST switch; UTC+2 gives "120" and UTC-5 gives "-300".
		return String.valueOf(convertMiliSecondsToMinutes(tz.getOffset(now.getTime())));
	}

	public String getAppID() {
		String appID = "";
		if (mSettings != null) {
			appID = mSettings.loadAppID();
		}
		return appID;
	}

	public String getSDKVersionNumber() {
		String version = "";
		if (mSettings != null) {
			version = mSettings.loadSDKVersionNumber();
		}
		return version;
	}	

	public String getPackageName() {
		String sDefPkgName = "";
		if (mAppContext != null) {
			sDefPkgName = mAppContext.getPackageName();
		}
		return sDefPkgName;
	}

	public String getBaseUrlAds() {
		String baseUrlAds = "";
		if (mSettings != null) {
			baseUrlAds = mSettings.loadBaseUrlAds();
		}
		return baseUrlAds;
	}

	public void setConnectionListener(ISdkConnectionListener listener) {
		mConnectionListener = listener;
	}

	public Context getApplicationContext() {
		return mAppContext;
	}

	public void onResult(BeldaTraCommon.ResultCode errorCode, String errorMessage) {
		if (mConnectionListener != null) {
			mConnectionListener.onResult(errorCode, errorMessage);
		}
	}

	public BeldaTraCommon.SDKMode getSDKMode() {
		BeldaTraCommon.SDKMode mode = null;
		if (mSettings != null) {
			mode = mSettings.loadSDKMode();
		}
		return mode;
	}

	public void setSDKLogLevel(BeldaTraCommon.SDKLogLevel sdkLogLevel) {
		if (SARLog.INTERNAL_TESTING == 1) {
			SARLog.changeLogMode(Log.VERBOSE);
		} else if (sdkLogLevel == BeldaTraCommon.SDKLogLevel.DEBUG_MODE) {
			SARLog.changeLogMode(Log.DEBUG);
		} else {
			SARLog.changeLogMode(Log.INFO);
		}

		if (mSettings != null) {
			mSettings.saveSdkLogLevel(sdkLogLevel.ordinal());
		}
	}

	public BeldaTraCommon.SDKLogLevel getSDKModeLevel() {
		BeldaTraCommon.SDKLogLevel sdkModeLevel = null;
		if (mSettings != null) {
			sdkModeLevel = mSettings.loadSDKLogLevel();
		}

		return sdkModeLevel;
	}

	public String getLastMessageHeardID() {
		return mSettings.loadLastMessageHeardID();
	}

	public long loadActionScreenFadeTimeOut() {
		long time = 0;
		if (mSettings != null) {
			time = mSettings.loadActionScreenFadeTimeOut();
		}
		return time;
	}

	public long loadContentValidationReserve() {
		long time = 0;
		if (mSettings != null) {
			time = mSettings.loadContentValidationReserve();
		}
		return time;
	}

	/**
	 * Load security key for a specific contentID
	 * @param contentID
	 * @return securityKey of an ad by a given contentID.
	 */
	public String getSecurityKey(String contentID) {

		String securityKey = "";
		Cursor curs = mBeldaTraDB.query(
				BeldaTraStore.Ads.getContentUri(getAppID()),
				null,
				BeldaTraStore.Ads.CONTENT_ID + "=?",
				new String[] { contentID },
				null);

		if (curs != null) {
			if (curs.moveToFirst()) {
				int securityIndex = curs.getColumnIndex(BeldaTraStore.Ads.SECURITY_KEY);
				if (securityIndex != -1) {
					securityKey = curs.getString(securityIndex);
				}
			}
			curs.close();
		}
		return securityKey;
	}

	public static long convertMinutesToMillisecond(double minute){
		// Rounds to the nearest millisecond; 2 minutes gives 120000, and 0.5 minutes gives 30000.
		long convertedMinuteToMillisecond = Math.round((minute * 60 * 1000));
		return convertedMinuteToMillisecond;
	}

	public static long convertMiliSecondsToMinutes(long aMiliSeconds) {
		// Integer division truncates before rounding, so 119999 ms gives 1, not 2; Math.round
		// never changes the result here.
		double convertionRate = (aMiliSeconds / 1000) / 60;
		return Math.round(convertionRate);
	}

	public static String getCurrentDate() {
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		return dateFormat.format(date);
	}

	public static String getCurrentDataAndTime() {
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date date = new Date();
		return dateFormat.format(date);
	}

	public static boolean checkIfTimeIsOver(long timeTodoInMillisecond){
		boolean res = false;

		DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String dataAndTime = getCurrentDataAndTime();
		try {
			Date date = sdf.parse(dataAndTime);
			long currentTimeInMillisecond = date.getTime();
			// The current time is formatted and reparsed at minute precision, so seconds are
			// dropped and a target within the current minute already counts as reached.
			if(currentTimeInMillisecond >= timeTodoInMillisecond){
				res = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return res;
	}

	public static String incrementDateByOneDay(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Calendar c = Calendar.getInstance();
		String date = BeldaTraSdk.getCurrentDate() + " " + time;
		try {
			// The pattern has no time fields, so the parse reads only the date and ignores the
			// appended time; the result is tomorrow's date as "dd/MM/yyyy".
			c.setTime(sdf.parse(date));
			c.add(Calendar.DATE, 1);
			date = sdf.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long convertDateFormatToMillisecond(String inDate, String inTime){
		long res = 0;

		DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		try {

			// Slot times are read as "HH:mm" on the given date in the default time zone, e.g.
			// "01/02/2024" and "09:30" become that morning at 09:30 local time.
			String dataAndTime = inDate + " " + inTime;
			// A parse failure leaves res at 0, which callers then treat as the epoch, a time that
			// has always passed.
			Date date = sdf.parse(dataAndTime);
			res = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return res;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return String.valueOf(Build.VERSION.SDK_INT) ;
	}

	public String getISOCountryCode()
	{
		return mAppContext != null ? mSARDeviceUtils.getCountryISOCode() : "";
	}

	public String getMobileCountryCode()
	{
		String sMobileCountryCode = "";
		if (mAppContext != null) {
			String pNetworkOperator = mSARDeviceUtils.getNetworkOperator();
			// The first three characters of the network operator string are taken as the country
			// code; a shorter string is returned whole and an empty one gives "".
			sMobileCountryCode = pNetworkOperator.substring(0, Math.min(pNetworkOperator.length(), 3));
		}
		return sMobileCountryCode;
	}

	public String getMobileNetworkCode()
	{
		String sMobileNetworkCode = "";
		if (mAppContext != null) {
			String pNetworkOperator = mSARDeviceUtils.getNetworkOperator();
			// Everything after the first three characters is the network code; an operator string
			// of three or fewer characters leaves the result empty.
			if (pNetworkOperator.length() > 3)
				sMobileNetworkCode = pNetworkOperator.substring(3, pNetworkOperator.length());
		}

		return sMobileNetworkCode;
	}

	public String getOperatorName() {
		return mAppContext != null ? mSARDeviceUtils.getNetworkOperatorName() : "";
	}

	public int getNetworkType() {
		return mAppContext != null ? mSARDeviceUtils.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	public int getPhoneType() {
		return mAppContext != null ? mSARDeviceUtils.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
	}

	public String getBaseURLPostCallScreen(String aContentId){
		String sGetPCSContent = "";
		sGetPCSContent += mSettings.loadBaseURLPostCallScreen();
		// Query parameters are appended unencoded.
		sGetPCSContent += "?cid=" + aContentId;
		sGetPCSContent += "&d=" + getDeviceID();
		sGetPCSContent += "&sdk=" + getBeldaTraSDKVersion();
		sGetPCSContent += "&w=" + getDeviceWidth();
		sGetPCSContent += "&h=" + getDeviceHeigth();

		return sGetPCSContent;
	}

	public void setGetContentRequestState(boolean aGetContentInProgress) {
		mSettings.saveGetContentRequestState(aGetContentInProgress);
	}

	public BeldaTraDB getBeldaTraDB() {
		if (mBeldaTraDB == null) {
			mBeldaTraDB = new BeldaTraDB(getApplicationContext());
		}

		return mBeldaTraDB;
	}

	public long loadRequiredStorageInBytes() {
		long bytes = 0;
		if (mSettings != null) {
			bytes = mSettings.loadRequiredStorageInBytes();
		}
		return bytes;
	}

	public String getApplicationVersion(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			SARLog.w(TAG, e.getMessage());
		}
		return versionName;
	}

	public Boolean getAllowToCall() {
		Boolean allowCall = false;

		String sAppPkgName = getApplicationContext().getPackageName();
		try {
			int i;
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(sAppPkgName, PackageManager.GET_PERMISSIONS);

			String[] arrPaermissions = pi.requestedPermissions;
			// Reports that the manifest requests the permission, not that it was granted;
			// requestedPermissions is null when the manifest requests none, and then the loop
			// throws.
			for (i = 0; allowCall == false && i < arrPaermissions.length; i++) {
				allowCall = arrPaermissions[i].equalsIgnoreCase(Manifest.permission.CALL_PHONE);
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return allowCall;
	}

	public Boolean getAllowToGetLocationGPS() {
		Boolean allowLocation = false;

		String sAppPkgName = getApplicationContext().getPackageName();
		try {
			int i;
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(sAppPkgName, PackageManager.GET_PERMISSIONS);

			String[] arrPaermissions = pi.requestedPermissions;
			// This reads the manifest request for fine location, not whether it is currently
			// granted.
			for (i = 0; allowLocation == false && i < arrPaermissions.length; i++) {
				allowLocation = arrPaermissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION);
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return allowLocation;
	}

	public Boolean getAllowToGetLocationNetwork() {
		Boolean allowLocation = false;

		String sAppPkgName = getApplicationContext().getPackageName();
		try {
			int i;
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(sAppPkgName, PackageManager.GET_PERMISSIONS);

			String[] arrPaermissions = pi.requestedPermissions;
			for (i = 0; allowLocation == false && i < arrPaermissions.length; i++) {
				allowLocation = arrPaermissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION);
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return allowLocation;
	}

	public void setWaitForCall(String aContentId, String aPhoneNumber, String aSecurityKey){
		mSettings.saveWaitForCallContentId(aContentId);
		mSettings.saveWaitForCallNumber(PhoneNumberUtils.toCallerIDMinMatch(aPhoneNumber));
		mSettings.saveWaitForCallSecurityKey(aSecurityKey);
	}

	public String getWaitForCallNumber(){
		return mSettings.loadWaitForCallNumber();
	}

	public void checkForWaitToCallNumber(String phoneNumber){
		//If SDK is not in production mode we will not check the called phone number
		if (getSDKMode() == BeldaTraCommon.SDKMode.PRODUCTION){
			String sCallingNumber = PhoneNumberUtils.toCallerIDMinMatch(phoneNumber);
			String sWaitingNumber = getWaitForCallNumber();
			String sContentId;
			String sSecurityKey;

			// Both numbers are reduced by toCallerIDMinMatch, so the number saved in
			// setWaitForCall and the dialled one are compared on the same trailing digits.
			if (sCallingNumber.compareTo(sWaitingNumber) == 0) {
				sContentId = mSettings.loadWaitForCallContentId();
				sSecurityKey = mSettings.loadWaitForCallSecurityKey();

				NotificationUtils notifyUtils = new NotificationUtils(sContentId, sSecurityKey, BeldaTraStore.Notifications.Type.ACTION);
				notifyUtils.notifyAction(BeldaTraStore.Notifications.Actions.CALL_ADVERTISER, BeldaTraStore.NotificationExtraData.Key.PHONE, phoneNumber);
			}
		}
	}

	public void setUpgrade(Boolean aUpgrading) {
		mUpgrading = aUpgrading;

	}

	public Boolean getUpgrading() {
		return mUpgrading;
	}

	public void playNextCallAd(String aAppIdentificator, String aRequestParams) {
		Intent inBroadCast = new Intent(getApplicationContext(), AlarmReceiver.class);
		inBroadCast.putExtra(cst_APPLICATION_IDENTIFICATOR, aAppIdentificator);
		inBroadCast.putExtra(cst_APP_REQUEST_PARAMETER, aRequestParams);
		getApplicationContext().sendBroadcast(inBroadCast);
	}

	public String getDisplayLanguage(){
		return mSARDeviceUtils.getDisplayLanguage();
	}

	public int getConnnectivityType(){
		return SARDeviceUtils.getConnectivityType(mAppContext);
	}

	public boolean isLegalAddress(String aSiteUrl){
		String[] aLegalProtocols = mSettings.loadAllowedProtocols().split(";");
		int i = 0;
		boolean bLegalAddress = false;
		
		for (i = 0; !bLegalAddress && i < aLegalProtocols.length; i++) {
			bLegalAddress = aSiteUrl.startsWith(aLegalProtocols[i]);
		}
		return bLegalAddress;
	}

	public void setSDKMode(BeldaTraCommon.SDKMode aSDKMode) {
		mSettings.saveSdkMode(aSDKMode.ordinal());

		// Disabling wipes ads, notifications and time slots, every stored alarm and the
		// configuration version, so a later enable fetches the configuration again.
		if (aSDKMode == BeldaTraCommon.SDKMode.DISABLED){
			clearDB();
			cancelAllAlarms();
			clearConfigurationVersion();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class GetUserAgent extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return true;	
		}

		@Override
		protected void onPostExecute(Boolean result) { 
			String sUserAgent = "";
			try{
				// The WebView is built in onPostExecute because it has to be created on the main
				// thread; doInBackground does no work.
				WebView fWebView = new WebView(mAppContext);
				fWebView.setWebChromeClient(new WebChromeClient());
				fWebView.setWebViewClient(new WebViewClient());
				WebSettings ws = fWebView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setJavaScriptCanOpenWindowsAutomatically(true);
				sUserAgent = ws.getUserAgentString();
				fWebView.destroy();
				if (sUserAgent == null){
					sUserAgent = "";
				}
			}catch (Exception e){
				System.out.print(e); //Some exeption to handle
			}
			// An empty string is saved when the WebView cannot be created or gives no user agent.
			mSettings.saveUserAgent(sUserAgent);
        } 
	}	

	public String getUserAgent(){
		return mSettings.loadUserAgent();
	}

	public void saveUserAgent(){
		new GetUserAgent().execute();
	}

	public boolean getAllowToUseExternalStorage(){
		Boolean useExternalSorage = false;
		try{
			String sAppPkgName = getApplicationContext().getPackageName();
			int i;
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(sAppPkgName, PackageManager.GET_PERMISSIONS);

			String[] arrPaermissions = pi.requestedPermissions;
			// A null requestedPermissions is caught by the general catch here and yields false.
			for (i = 0; useExternalSorage == false && i < arrPaermissions.length; i++) {
				useExternalSorage = arrPaermissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return useExternalSorage;
	}

	public boolean getAllowToProcessOutgoingCalls(){
		Boolean allowRequest = false;

		String sAppPkgName = getApplicationContext().getPackageName();
		try {
			int i;
			PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(sAppPkgName, PackageManager.GET_PERMISSIONS);

			String[] arrPaermissions = pi.requestedPermissions;
			for (i = 0; allowRequest == false && i < arrPaermissions.length; i++) {
				allowRequest = arrPaermissions[i].equalsIgnoreCase(Manifest.permission.PROCESS_OUTGOING_CALLS);
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return allowRequest;
	}


	public String getApplicationPermissions(){
		String sAppPerm = "";
		if (getAllowToProcessOutgoingCalls()) {
			sAppPerm += "POC,";
		}

		if (getAllowToUseExternalStorage()) {
			sAppPerm += "ES,";
		}

		if (getAllowToCall()) {
			sAppPerm += "C,";
		}

		if (getAllowToGetLocationGPS()) {
			sAppPerm += "GPS,";
		}

		if (getAllowToGetLocationNetwork()) {
			sAppPerm += "NL,";
		}

		// Drops the trailing comma, e.g. "POC,GPS," becomes "POC,GPS"; with no permissions the
		// result is "".
		if (sAppPerm.length() > 0) {
			sAppPerm = sAppPerm.substring(0, sAppPerm.length() - 1);
		}
		
		return sAppPerm;
	}

	public long getDefaultNextContentInterval(){
		return mSettings.loadGetContentFailInterval();
	}

	public long getNextContentIntervalWehnEmpty(){
		return mSettings.loadNextContentIntervalWehnEmpty();
	}
	
}

package com.beldatra.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets and cancels the SDK's alarms on Android's AlarmManager. An alarm's request code is the _ID
 * of its Alarms row, so that the row and the alarm are found by each other.
 */
class AlarmService {

	public static final String EXTRA_ALARM_ID = "alarmID";
	public static final String EXTRA_REQUEST_ID = "requestID";
	public static final String EXTRA_REPEATING = "repeating";
	private static final String TAG = "AlarmService";

	/**
	 * Made once, from the first caller's context; the contexts of later calls are ignored.
	 */
	private static AlarmService mInstance = null;
	private Context mContext;
	private AlarmManager mAlarmManager;

	private AlarmService(Context aContext) {
		mContext = aContext.getApplicationContext();
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	public static AlarmService getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new AlarmService(aContext);
		}
		return mInstance;
	}

	/**
	 * Fires once at aTimeToStart, with aValue under aKey, and the alarm id and request code as
	 * extras of the intent.
	 */
	public void setOneTimeAlarm(Class<?> aReceiver, long aTimeToStart, String aKey, String aValue, int aAlarmID, int aRequestID) {
		Intent intent = createIntent(aReceiver, aKey, aValue, aAlarmID, aRequestID);
		// RTC_WAKEUP takes wall-clock time, so aTimeToStart is in milliseconds since the epoch,
		// and the device wakes for the alarm.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, aTimeToStart, getPendingIntent(intent, aRequestID));
	}

	/**
	 * A one-time alarm that also carries the application's identificator and request parameter.
	 */
	public void setOneTimeAlarmForGetContent(Class<?> aReceiver, long aTimeToStart, String aKey, String aValue, int aAlarmID, int aRequestID,
			String aAppIdentificator, String aAppRequestParams) {
		Intent intent = createIntent(aReceiver, aKey, aValue, aAlarmID, aRequestID);
		intent.putExtra(BeldaTraSdk.cst_APPLICATION_IDENTIFICATOR, aAppIdentificator);
		intent.putExtra(BeldaTraSdk.cst_APP_REQUEST_PARAMETER, aAppRequestParams);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, aTimeToStart, getPendingIntent(intent, aRequestID));
	}

	/**
	 * Fires every aInterval milliseconds, first now when aStartNow, else one interval from now.
	 */
	public void setRepeatingAlarm(Class<?> aReceiver, long aInterval, String aKey, String aValue, boolean aStartNow, int aAlarmID, int aRequestID) {
		Intent intent = createIntent(aReceiver, aKey, aValue, aAlarmID, aRequestID);
		intent.putExtra(EXTRA_REPEATING, true);
		// With aInterval 3600000 and aStartNow false, the first firing is one hour from now.
		long firstTime = System.currentTimeMillis() + (aStartNow ? 0 : aInterval);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, aInterval, getPendingIntent(intent, aRequestID));
	}

	public void cancelAlarm(Class<?> aReceiver, int aRequestID) {
		SARLog.v("BeldaTraSDK", TAG + ": Cancel alarm " + aRequestID);
		// The cancel finds the alarm set earlier only if the receiver class and request code
		// match; extras play no part in matching intents.
		mAlarmManager.cancel(getPendingIntent(new Intent(mContext, aReceiver), aRequestID));
	}

	private Intent createIntent(Class<?> aReceiver, String aKey, String aValue, int aAlarmID, int aRequestID) {
		Intent intent = new Intent(mContext, aReceiver);
		intent.putExtra(aKey, aValue);
		intent.putExtra(EXTRA_ALARM_ID, aAlarmID);
		intent.putExtra(EXTRA_REQUEST_ID, aRequestID);
		return intent;
	}

	private PendingIntent getPendingIntent(Intent aIntent, int aRequestID) {
		// FLAG_UPDATE_CURRENT: setting an alarm again with the same request code replaces the
		// earlier extras and the earlier alarm.
		return PendingIntent.getBroadcast(mContext, aRequestID, aIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}

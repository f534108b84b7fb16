package com.beldatra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Receives every alarm of the SDK, the playNextCallAd broadcast, boot completed, outgoing calls
 * and the phone's state.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";

	/**
	 * The phone's last state, so that idle is known to follow a call.
	 */
	private static String mLastCallState = TelephonyManager.EXTRA_STATE_IDLE;

	@Override
	public void onReceive(Context context, Intent intent) {
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		// In a new process the SDK has no context yet.
		if (sdk.getApplicationContext() == null) {
			sdk.setContext(context.getApplicationContext());
		}

		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			sdk.onBootCompleted();
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			sdk.checkForWaitToCallNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// A call ended: the ad waiting for it is played.
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(mLastCallState)) {
				sdk.playNextCallAd(null, null);
			}
			// Stored after the check, so the check compares against the state before this
			// broadcast.
			mLastCallState = state;
		} else if (intent.hasExtra(AlarmService.EXTRA_REQUEST_ID)) {
			onAlarm(sdk, intent);
		} else {
			playNextCallAd(context, sdk, intent.getStringExtra(BeldaTraSdk.cst_APPLICATION_IDENTIFICATOR),
					intent.getStringExtra(BeldaTraSdk.cst_APP_REQUEST_PARAMETER));
		}
	}

	private void onAlarm(BeldaTraSdk sdk, Intent intent) {
		// -1 when the intent has no alarm id.
		int alarmID = intent.getIntExtra(AlarmService.EXTRA_ALARM_ID, -1);
		SARLog.v("BeldaTraSDK", TAG + ": Alarm fired : " + intent.getExtras());
		// A one-time alarm is done once it fired.
		if (!intent.getBooleanExtra(AlarmService.EXTRA_REPEATING, false)) {
			sdk.deleteAlarmFromDB(intent.getIntExtra(AlarmService.EXTRA_REQUEST_ID, -1));
		}

		if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_GET_CONTENT)) {
			sdk.getContent(intent.getStringExtra(BeldaTraSdk.cst_APPLICATION_IDENTIFICATOR),
					intent.getStringExtra(BeldaTraSdk.cst_APP_REQUEST_PARAMETER));
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_AFTER_BOOT)) {
			// The alarms did not outlive the boot: their rows go, and the repeating ones are set
			// anew.
			sdk.onBoot = true;
			sdk.cancelAllAlarms();
			sdk.setRepeatingAlarm();
			sdk.keepAlive();
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_GET_TIME_SLOTS)) {
			sdk.getTimeSlots();
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS)) {
			sdk.getContent(null, null);
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS)) {
			sdk.cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_GET_CONTENT, 0);
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_TTL)) {
			// The alarm id of a time to leave alarm is the ad's row id.
			sdk.deleteAdFromDB(String.valueOf(alarmID));
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_GPS) || intent.hasExtra("gpsLocationUpdates")) {
			sdk.setGPSData();
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_NOTIFY)) {
			sdk.NotifyAds();
		} else if (intent.hasExtra(BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE)) {
			sdk.keepAlive();
		}
	}

	/**
	 * Shows the ad that MessageSelector picks on the post-call screen; with none, asks for
	 * content.
	 */
	private void playNextCallAd(Context context, BeldaTraSdk sdk, String aAppIdentificator, String aAppRequestParameter) {
		MessageSelector selector = MessageSelector.getInstance();
		selector.setContext(context);
		MessageData message = selector.getMessageToPlay();
		// An empty content id means MessageSelector has no ad to play.
		if (message.getContentID().length() > 0) {
			Intent screen = new Intent(context, PostCallScreenActivity.class);
			screen.putExtra(PostCallScreenActivity.EXTRA_CONTENT_ID, message.getContentID());
			screen.putExtra(PostCallScreenActivity.EXTRA_MESSAGE_TYPE, message.getMessageType().ordinal());
			// Needed because the context a receiver gets is not an activity.
			screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(screen);
		} else {
			sdk.getContent(aAppIdentificator, aAppRequestParameter);
		}
	}
}

/*
 * Handles the answer to the app registration request, using the values given at construction. On
 * success it saves them as app details, then clears the local database, alarms and configuration
 * version, schedules a keep-alive alarm, marks the app registered and reports Success. On failure
 * it logs and passes the server's code and message on unchanged.
 */
package com.beldatra.sdk;

import android.content.ContentValues;

import org.w3c.dom.Document;

class RegisterAppResponseHandler implements IRequestListener {
	private static final String TAG = "RegisterApp";
	private String appID;
	private String packageName;
	private BeldaTraCommon.SDKMode mSDKMode;
	private String deviceID;
	private String sdkVersion;
	private BeldaTraCommon.SDKLogLevel mSDKLogLevel;
	private String appVersion;

	public RegisterAppResponseHandler(String appID,
			DeviceUserProfile deviceUserProfile, String packageName,
			String sdkVersion, String appVersion,
			BeldaTraCommon.SDKMode aSDKMode, String deviceID,
			BeldaTraCommon.SDKLogLevel aSDKLogLevel) {
		this.appID = appID;
		this.packageName = packageName;
		this.mSDKMode = aSDKMode;
		this.deviceID = deviceID;
		this.sdkVersion = sdkVersion;
		this.mSDKLogLevel = aSDKLogLevel;
		this.appVersion = appVersion;
	}

	@Override
	public void onDataReceived(Document response) {

		ContentValues values = new ContentValues();
		values.put("applicationID", appID);
		values.put("packageName", packageName);
		// Enums are stored by ordinal, so PRODUCTION is saved as 1; reordering the enum constants
		// changes what stored rows mean.
		values.put("sdkMode", mSDKMode.ordinal());
		values.put("sdkLogLevel", mSDKLogLevel
				.ordinal());
		values.put("deviceID", deviceID);
		values.put("sdkVersion", sdkVersion);
		values.put("appVersion", appVersion);

		final BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		sdk.saveAppDetails(values);

		SARLog.v("BeldaTraSDK",
				"Clear DB, cancel all active alarms if exist, clear configuration version");
		// A failure while clearing is only logged; registration still completes below.
		try {
			sdk.clearDB();
			sdk.cancelAllAlarms();
			sdk.clearConfigurationVersion();
		} catch (Exception e) {
			SARLog.v("BeldaTraSDK", "Fail to clear old data : "
					+ e.toString());
		}

		// 150000 ms is 2.5 minutes; it is added after cancelAllAlarms so that call cannot remove
		// it.
		sdk.addRepeatingAlarmKeepALive(150000L);
		sdk.setApplicationRegistered();
		String resultMsg = "BeldaTra SDK initialization was successfully";
		BeldaTraSdk.getInstance().onResult(BeldaTraCommon.ResultCode.Success, resultMsg);
		SARLog.i("BeldaTraSDK", TAG + ": " + resultMsg);
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {

		SARLog.w("BeldaTraSDK", "Reponse: " + TAG + " : "
				+ "The server failed to accept the request, Reason: "
				+ errorMsg);
		BeldaTraSdk.getInstance().onResult(code, errorMsg);
	}
}

package com.beldatra.sdk;

/**
 * Registers the application at the server, with the details of the device and the application.
 */
class SRDoRegisterAppRequest extends SRRequest {

	public SRDoRegisterAppRequest(String aTzGMTOffset, String aAppID, DeviceUserProfile aDeviceUserProfile,
			String aPackageName, String aDeviceID, String aSdkVersion, String aAppVersion,
			BeldaTraCommon.SDKMode aSDKMode, BeldaTraCommon.SDKLogLevel aSDKLogLevel) {
		// The app id, device id and SDK version are also passed to SRRequest. The handler keeps
		// its values for when the reply comes.
		super("registerApp", new RegisterAppResponseHandler(aAppID, aDeviceUserProfile, aPackageName, aSdkVersion,
				aAppVersion, aSDKMode, aDeviceID, aSDKLogLevel), aAppID, aDeviceID, aSdkVersion);
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		addParam("tzGMTOffset", aTzGMTOffset);
		addParam("packageName", aPackageName);
		addParam("appVersion", aAppVersion);
		// The mode and level are sent by their enum names, so renaming a constant changes what is
		// sent.
		addParam("sdkMode", aSDKMode.name());
		addParam("sdkLogLevel", aSDKLogLevel.name());
		addParam("applicationName", sdk.getApplicationName());
		addParam("permissions", sdk.getApplicationPermissions());
		addParam("deviceModel", sdk.getDeviceModel());
		addParam("osVersion", sdk.getOSVersion());
		addParam("countryISOCode", sdk.getISOCountryCode());
		addParam("mobileCountryCode", sdk.getMobileCountryCode());
		addParam("mobileNetworkCode", sdk.getMobileNetworkCode());
		addParam("operatorName", sdk.getOperatorName());
		addParam("networkType", sdk.getNetworkType());
		addParam("phoneType", sdk.getPhoneType());
		addParam("displayLanguage", sdk.getDisplayLanguage());
		addParam("userAgent", sdk.getUserAgent());
		addParam("width", sdk.getDeviceWidth());
		addParam("height", sdk.getDeviceHeigth());
		// The last GPS values the SDK holds, as strings in the form the SDK gives them.
		addParam("latitude", sdk.getGPSLastLat());
		addParam("longitude", sdk.getGPSLastLon());
		addParam("accuracy", sdk.getGPSLastAcu());
	}
}

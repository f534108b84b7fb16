package com.beldatra.sdk;

import android.content.Context;

import com.beldatra.sdk.BeldaTraCommon.SDKLogLevel;
import com.beldatra.sdk.BeldaTraCommon.SDKMode;

/**
 * The BeldaTra SDK as the application sees it.
 */
public interface IBeldaTra {

	/**
	 * listener is told the result of the SDK's registration.
	 */
	void Init(Context context, String appID, DeviceUserProfile deviceUserProfile,
			SDKMode sdkMode, SDKLogLevel sdkLogLevel, ISdkConnectionListener listener);

	/**
	 * Same as the other Init, without the SDK mode and log level.
	 */
	void Init(Context context, String appID, DeviceUserProfile deviceUserProfile,
			ISdkConnectionListener listener);

	SDKMode getSDKMode();

	void setSDKDebugLevel(SDKLogLevel sdkLoglevel);
}

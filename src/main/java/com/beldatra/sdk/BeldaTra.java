package com.beldatra.sdk;

import android.content.Context;

import com.beldatra.sdk.BeldaTraCommon.SDKLogLevel;
import com.beldatra.sdk.BeldaTraCommon.SDKMode;

public class BeldaTra implements IBeldaTra {
	private static final String TAG = "beldaTra";
	private static BeldaTra instance = null;

	private BeldaTra() {
	}

	/**
	 * Lazy initialization is not synchronized, so concurrent first calls can create separate
	 * instances.
	 */
	public static BeldaTra getInstance() {
		if (instance == null) {
			instance = new BeldaTra();
		}
		return instance;
	}

	/**
	 * Cloning returns the singleton instance instead of a copy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return getInstance();
	}

	@Override
	public void Init(Context context, String appID,
			DeviceUserProfile deviceUserProfile, SDKMode sdkMode,
			SDKLogLevel sdkLogLevel, ISdkConnectionListener listener) {
		try {

			// A registered SDK whose mode is unchanged only refreshes its configuration. A new
			// mode forces re-registration.
			if (sdkMode != SDKMode.DISABLED) {
				// The settings that the check reads need the SDK's context.
				BeldaTraSdk.getInstance().setContext(context);
				// System is already registered and SDKMode is equal to passed
				// param.
				if (BeldaTraSdk.getInstance().isRegistered()
						&& (BeldaTraSdk.getInstance().getSDKMode() == sdkMode)) {
					BeldaTraSdk.getInstance().getConfiguration();
					SARLog.d("BeldaTraSDK",
							TAG + " : BeldaTra SDK already Registered.");

				} else { // system is not registered or SDKMode was
							// changed.
					BeldaTraSdk.getInstance().registerApplication(context,
							appID, deviceUserProfile,
							BeldaTraSdk.getInstance().getBeldaTraSDKVersion(),
							sdkMode, sdkLogLevel, listener);
				}

			} else {
				// always register the application, then set mode to DISABLED
				BeldaTraSdk.getInstance().registerApplication(context, appID,
						deviceUserProfile,
						BeldaTraSdk.getInstance().getBeldaTraSDKVersion(),
						sdkMode, sdkLogLevel, listener);

				// Turning the SDK to DISABLED state.
				BeldaTraSdk.getInstance().setSDKMode(SDKMode.DISABLED);
				SARLog.d("BeldaTraSDK",
						TAG + " : " + "SDK Mode is DISABLED: Init cannot be done.");
			}

		} catch (Exception e) {
			// Every exception from Init is logged and swallowed, so callers get no exception from
			// this method.
			SARLog.e("BeldaTraSDK", TAG + " : " + e);
		}
	}

	@Override
	public void Init(Context context, String appID,
			DeviceUserProfile deviceUserProfile,
			ISdkConnectionListener listener) {
		// The defaults are PRODUCTION mode and DEBUG_MODE logging.
		Init(context, appID, deviceUserProfile, SDKMode.PRODUCTION,
				SDKLogLevel.DEBUG_MODE, listener);
	}

	@Override
	public SDKMode getSDKMode() {

		return BeldaTraSdk.getInstance().getSDKMode();
	}

	@Override
	public void setSDKDebugLevel(SDKLogLevel sdkLoglevel) {
		BeldaTraSdk.getInstance().setSDKLogLevel(sdkLoglevel);
	}

}

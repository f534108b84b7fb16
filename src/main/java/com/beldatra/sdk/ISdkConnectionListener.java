package com.beldatra.sdk;

/**
 * Implemented by the application, told the result of the SDK's registration.
 */
public interface ISdkConnectionListener {

	/**
	 * message is the text that goes with resultCode.
	 */
	void onResult(BeldaTraCommon.ResultCode resultCode, String message);
}

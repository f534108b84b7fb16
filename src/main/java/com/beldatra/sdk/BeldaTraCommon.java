package com.beldatra.sdk;

public class BeldaTraCommon {

	/**
	 * Test Mode, Production Mode (default value) or Disabled.
	 */
	public enum SDKMode {
		/**
		 * Stored by ordinal, so new values must be added at the end.
		 */
		TEST, PRODUCTION, DISABLED
	}
	
	static final String BELDATRA_TITANIUM = "ti";
	static final String BELDATRA_NO_AUDIO = "s";


	/**
	 * Log level of the SDK.
	 */
	public enum SDKLogLevel {
		DEBUG_MODE, PRODUCTION_MODE
	}

	/**
	 * Passed to onResult. Only Success is produced by registration on a good reply.
	 */
	public enum ResultCode {

		/**
		 * <b>ResultCode</b> - Success
		 * 
		 * Indicates a SUCCESS operation
		 * 
		 */
		Success,
		RequestFailed,
		PairEngineAppNotValid,
		RegisterDeviceFail,
		UnknownApplication,
		ParseDataFail,
		SDKVersionFailed,
		AppPaused,
		DoNotSendAgain,
		NetworkError,
		SDKInternalError,
		EmptyResponseFromServer;
	}

}

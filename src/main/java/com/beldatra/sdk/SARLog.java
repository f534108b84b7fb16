package com.beldatra.sdk;

import android.util.Log;

/**
 * Static logging wrapper over android.util.Log that can also copy each line to a file on external
 * storage.
 */
class SARLog {
	// Log level constants
	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;
	/**
	 * One above ASSERT, so passing it to changeLogMode silences every level.
	 */
	public static final int SAR_LOG_NO_LOG = Log.ASSERT + 1;

	public static int INTERNAL_TESTING = 0;

	private static final int TEST_BY_SAR_MIN_LOG = 0;
	private static final int TEST_INTERNAL = 1;
	private static final int EXTERNAL_LOG_OFF = 0;

	public static int SAVE_EXTERNAL_LOG = EXTERNAL_LOG_OFF;
	private static final int EXTERNAL_LOG_ON = 1;

	private static final int APPLICATION_MODE_SIMPLE = 0;
	public static int APPLICATION_MODE = APPLICATION_MODE_SIMPLE;
	private static SARLogFile mSARLogFIle;
	private static String cst_EXTERNAL_LOG_FILE_NAME = "sellaringsdk" + ".%s"
			+ ".log";
	/**
	 * This is the minimum level that gets logged. A call logs only when its level is greater than
	 * or equal to this value.
	 */
	private static int SARMinLogLevel = Log.VERBOSE;

	private SARLog() {
	}

	// Util methods
	/***
	 * Send a verbose log message
	 * 
	 * @param aTag
	 *            - a string represent the sent
	 * @param aMsg
	 *            - a string represent the msg
	 */
	public static int v(String aTag, String aMsg) {
		int aRetVal = 0;
		// Calls with a null tag or null message are dropped silently, and 0 is returned.
		if ((SARMinLogLevel <= Log.VERBOSE) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.v(aTag, aMsg);
		}
		return aRetVal;
	}

	public static int v(String aTag, String aMsg, Throwable aTh) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.VERBOSE) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.v(aTag, aMsg, aTh);
		}
		return aRetVal;
	}

	/***
	 * Send a debug log message
	 * 
	 * @param aTag
	 *            - a string represent the sent
	 * @param aMsg
	 *            - a string represent the msg
	 */
	public static int d(String aTag, String aMsg) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.DEBUG) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.d(aTag, aMsg);
		}
		return aRetVal;

	}

	public static int d(String aTag, String aMsg, Throwable aTh) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.DEBUG) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.d(aTag, aMsg, aTh);
		}
		return aRetVal;
	}

	/***
	 * Send an info log message
	 * 
	 * @param aTag
	 *            - a string represent the sent
	 * @param aMsg
	 *            - a string represent the msg
	 */
	public static int i(String aTag, String aMsg) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.INFO) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.i(aTag, aMsg);
		}
		return aRetVal;

	}

	public static int i(String aTag, String aMsg, Throwable aTh) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.INFO) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.i(aTag, aMsg, aTh);
		}
		return aRetVal;
	}

	/***
	 * Send a warn log message
	 * 
	 * @param aTag
	 *            - a string represent the sent
	 * @param aMsg
	 *            - a string represent the msg
	 */
	public static int w(String aTag, String aMsg) {
		int aRetVal = 0;
		// Unlike the other methods, this one does not check for null tag or message before
		// logging.
		if (SARMinLogLevel > Log.WARN) {
			return aRetVal;
		}
		if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
			saveToExternalLog(aTag + ":" + aMsg);
		}
		aRetVal = Log.w(aTag, aMsg);

		return aRetVal;
	}

	public static int w(String aTag, String aMsg, Throwable aTh) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.WARN) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.w(aTag, aMsg, aTh);
		}
		return aRetVal;
	}

	/***
	 * Send an error log message
	 * 
	 * @param aTag
	 *            - a string represent the sent
	 * @param aMsg
	 *            - a string represent the msg
	 */
	public static int e(String aTag, String aMsg) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.ERROR) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.e(aTag, aMsg);
		}
		return aRetVal;

	}

	public static int e(String aTag, String aMsg, Throwable aTh) {
		int aRetVal = 0;
		if ((SARMinLogLevel <= Log.ERROR) && (aTag != null) && (aMsg != null)) {
			if (SAVE_EXTERNAL_LOG == EXTERNAL_LOG_ON) {
				saveToExternalLog(aTag + ":" + aMsg);
			}
			aRetVal = Log.e(aTag, aMsg, aTh);
		}
		return aRetVal;
	}

	public static void changeLogMode(int logMode) {
		// In internal testing the requested mode is ignored and everything down to VERBOSE is
		// logged.
		if (INTERNAL_TESTING == TEST_INTERNAL) {
			SARMinLogLevel = Log.VERBOSE;
		} else {
			SARMinLogLevel = logMode;
		}
	}

	/**
	 * The log file is created lazily on first use. Its name includes the host package, for example
	 * "sellaringsdk.com.example.app.log".
	 */
	private static void saveToExternalLog(String aText) {
		// Write only when the SDK is allowed to use external storage
		if (BeldaTraSdk.getInstance().getAllowToUseExternalStorage()) {
			if (mSARLogFIle == null) {
				mSARLogFIle = new SARLogFile(StorageManager
						.getInstance().getExternalSDCardDir("/log"), String
						.format(cst_EXTERNAL_LOG_FILE_NAME, BeldaTraSdk
								.getInstance().getApplicationContext()
								.getPackageName()));
			}
			mSARLogFIle.appendToLog(aText);
		}
	}
}

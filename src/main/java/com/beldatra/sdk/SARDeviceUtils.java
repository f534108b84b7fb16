package com.beldatra.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's identity, telephony and network details.
 */
class SARDeviceUtils {

	private Context mContext;
	private TelephonyManager mTelephonyManager;

	public SARDeviceUtils(Context aContext) {
		mContext = aContext;
		mTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * @return The device's id (Settings.Secure.ANDROID_ID), null on a device that has none.
	 */
	public String getDeviceId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getCountryISOCode() {
		// Empty instead of null, so callers can send the value as it is.
		return notNull(mTelephonyManager.getNetworkCountryIso());
	}

	/**
	 * @return The network operator as MCC and MNC, e.g. "310260"; "" when there is none.
	 */
	public String getNetworkOperator() {
		return notNull(mTelephonyManager.getNetworkOperator());
	}

	public String getNetworkOperatorName() {
		return notNull(mTelephonyManager.getNetworkOperatorName());
	}

	public int getNetworkType() {
		// A TelephonyManager.NETWORK_TYPE_* value.
		return mTelephonyManager.getNetworkType();
	}

	public int getPhoneType() {
		// A TelephonyManager.PHONE_TYPE_* value.
		return mTelephonyManager.getPhoneType();
	}

	public String getDisplayLanguage() {
		// The language's name in the default locale, e.g. "English", not a code.
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * @return The type of the active network (ConnectivityManager.TYPE_*), -1 with no network.
	 */
	public static int getConnectivityType(Context aContext) {
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null ? info.getType() : -1;
	}

	private static String notNull(String aValue) {
		return aValue != null ? aValue : "";
	}
}

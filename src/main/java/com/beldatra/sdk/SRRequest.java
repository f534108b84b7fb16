package com.beldatra.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request to the BeldaTra server: an HTTP GET of the server URL (the application's meta-data
 * com.beldatra.sdk.SERVER_URL) plus the action and its URL-encoded parameters, sent on its own
 * thread. The reply goes to the request's listener.
 */
abstract class SRRequest {

	public static final String META_DATA_SERVER_URL = "com.beldatra.sdk.SERVER_URL";
	private static final String TAG = "SRRequest";

	private String mAction;
	private IRequestListener mListener;
	private List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	/**
	 * Every request carries the application id, the device id and the SDK version.
	 */
	protected SRRequest(String aAction, IRequestListener aListener, String aAppID, String aDeviceID, String aSdkVersion) {
		mAction = aAction;
		mListener = aListener;
		addParam("appID", aAppID);
		addParam("deviceID", aDeviceID);
		addParam("sdkVersion", aSdkVersion);
	}

	/**
	 * A request of the registered application, with the ids that its registration saved.
	 */
	protected SRRequest(String aAction, IRequestListener aListener) {
		this(aAction, aListener, BeldaTraSdk.getInstance().getAppID(), BeldaTraSdk.getInstance().getDeviceID(),
				BeldaTraSdk.getInstance().getBeldaTraSDKVersion());
	}

	protected void addParam(String aName, Object aValue) {
		mParams.add(new BasicNameValuePair(aName, aValue == null ? null : String.valueOf(aValue)));
	}

	public void send() {
		String url = getServerUrl() + mAction + "?" + URLEncodedUtils.format(mParams, "UTF-8");
		SARLog.v("BeldaTraSDK", TAG + ": Sending " + url);
		new SRAsynchronousSender(new HttpGet(url), new SRCallbackWrapper(mListener)).start();
	}

	/**
	 * @return The server URL of the application's manifest, "" when it has none.
	 */
	private static String getServerUrl() {
		String url = null;
		Context context = BeldaTraSdk.getInstance().getApplicationContext();
		try {
			url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(META_DATA_SERVER_URL);
		} catch (Exception e) {
			SARLog.e("BeldaTraSDK", TAG + ": No " + META_DATA_SERVER_URL + " meta-data : " + e);
		}
		return url != null ? url : "";
	}
}

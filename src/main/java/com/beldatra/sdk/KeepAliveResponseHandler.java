package com.beldatra.sdk;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hands the configuration version that the server gives on to the SDK, which fetches the
 * configuration when it changed.
 */
class KeepAliveResponseHandler implements IRequestListener {

	private static final String TAG = "KeepAlive";
	private static final String TAG_CONFIGURATION = "configuration";
	private static final String ATTRIBUTE_VERSION = "version";

	@Override
	public void onDataReceived(Document response) {
		Element e = (Element) response.getElementsByTagName(TAG_CONFIGURATION).item(0);
		int version;
		try {
			// A missing element or attribute, or a version that is not a number, is caught here,
			// and the reply is then ignored.
			version = Integer.parseInt(XmlParser.getValue(e, ATTRIBUTE_VERSION));
		} catch (Exception eVersion) {
			SARLog.w("BeldaTraSDK", TAG + ": no configuration version in the reply : " + eVersion);
			return;
		}
		// The SDK compares this version with its own to decide whether to fetch the configuration.
		BeldaTraSdk.getInstance().configurationOnServer(version);
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
		SARLog.w("BeldaTraSDK", "Reponse: " + TAG + " : The server failed to accept the request, Reason: " + errorMsg);
	}
}

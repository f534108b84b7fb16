package com.beldatra.sdk;

import org.w3c.dom.Document;

/**
 * Deletes a notification once the server has accepted it; a refused one stays for the next
 * notify.
 */
class NotifyAdsResponseHandler implements IRequestListener {

	private static final String TAG = "NotifyAds";
	private String mMessageID;

	public NotifyAdsResponseHandler(String aMessageID) {
		mMessageID = aMessageID;
	}

	@Override
	public void onDataReceived(Document response) {
		SARLog.v("BeldaTraSDK", TAG + ": notification " + mMessageID + " sent");
		// Deleted only after the server accepted it, so a failed send is retried from the stored
		// row.
		BeldaTraSdk.getInstance().deleteSentMsg(mMessageID);
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
		// Nothing is deleted; the notification stays for the next notify.
		SARLog.w("BeldaTraSDK", "Reponse: " + TAG + " : The server failed to accept the request, Reason: " + errorMsg);
	}
}

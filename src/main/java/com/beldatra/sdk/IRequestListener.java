package com.beldatra.sdk;

import org.w3c.dom.Document;

/**
 * Told the outcome of one server request: the reply of a request that the server accepted, or the
 * reason it failed.
 */
interface IRequestListener {

	/**
	 * Called only for a reply whose status is OK.
	 */
	void onDataReceived(Document response);

	/**
	 * code says why the request failed; errorMsg is its text.
	 */
	void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg);
}

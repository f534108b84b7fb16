package com.beldatra.sdk;

/**
 * Asks the server for ads, with the device's last location and connectivity.
 */
class SRDoGetContentRequest extends SRRequest {

	public SRDoGetContentRequest(String aLatitude, String aLongitude, String aAccuracy,
			String aAppIdentificator, String aAppRequestParameters) {
		super("getContent", new GetContentResponseHandler());
		// The location goes as strings, in whatever format the caller gave them.
		addParam("latitude", aLatitude);
		addParam("longitude", aLongitude);
		addParam("accuracy", aAccuracy);
		addParam("connectivityType", BeldaTraSdk.getInstance().getConnnectivityType());
		addParam(BeldaTraSdk.cst_APPLICATION_IDENTIFICATOR, aAppIdentificator);
		addParam(BeldaTraSdk.cst_APP_REQUEST_PARAMETER, aAppRequestParameters);
	}
}

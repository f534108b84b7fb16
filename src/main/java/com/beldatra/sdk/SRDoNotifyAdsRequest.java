package com.beldatra.sdk;

/**
 * Sends one stored notification, with its extra data, to the server.
 */
class SRDoNotifyAdsRequest extends SRRequest {

	public SRDoNotifyAdsRequest(String aMessageID) {
		super("notifyAds", new NotifyAdsResponseHandler(aMessageID));
		NotificationUtils notification = new NotificationUtils();
		// The notification is loaded first, since every parameter below is read from it.
		notification.loadNotificationDetailsFromDB(aMessageID);
		addParam("notificationID", aMessageID);
		addParam("contentID", notification.getContentID());
		addParam("type", notification.getType());
		addParam("securityKey", notification.getSecurityKey());
		addParam("timestamp", notification.getTimestamp());
		// Each extra datum becomes its own parameter under its own key, after the fixed ones.
		for (String key : notification.getExtraData().keySet()) {
			addParam(key, notification.getExtraData().getAsString(key));
		}
	}
}

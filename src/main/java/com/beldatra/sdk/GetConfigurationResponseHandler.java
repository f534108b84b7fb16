package com.beldatra.sdk;

import android.content.ContentValues;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Saves the configuration that the server sent, sets the repeating alarms anew by it and asks
 * for the time slots.
 */
class GetConfigurationResponseHandler implements IRequestListener {

	private static final String TAG = "GetConfiguration";
	private static final String TAG_CONFIGURATION = "configuration";

	@Override
	public void onDataReceived(Document response) {
		// Every attribute of the configuration element is one setting, in the server's units.
		ContentValues values = new ContentValues();
		// Only the first configuration element is read.
		Element e = (Element) response.getElementsByTagName(TAG_CONFIGURATION).item(0);
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// Each value is stored as a string, under the attribute's name exactly as the server
			// sent it.
			values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}

		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		sdk.saveConfiguration(values);
		SARLog.v("BeldaTraSDK", TAG + ": Configuration saved, setting the repeating alarms");

		// The old repeating alarms go first, so that each is set once, by the new intervals.
		sdk.cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_GPS, 1);
		sdk.cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_NOTIFY, 3);
		sdk.cancelOneAlarm(BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE, 5);
		sdk.setRepeatingAlarm();
		// Time slots are asked for on every configuration received, after the alarms are set.
		sdk.getTimeSlots();
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
		SARLog.w("BeldaTraSDK", "Reponse: " + TAG + " : The server failed to accept the request, Reason: " + errorMsg);
	}
}

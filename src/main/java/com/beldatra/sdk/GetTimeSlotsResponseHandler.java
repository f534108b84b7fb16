package com.beldatra.sdk;

import android.content.ContentValues;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class GetTimeSlotsResponseHandler implements IRequestListener {

	public static final String TAG = "GetTimeSlots";
	private static final String ATTRIBUTE_END = "end";
	private static final String ATTRIBUTE_START = "start";
	private static final String TAG_SLOT 				= "slot";
	private static final String TAG_NEXT_TIME_SLOTS 	= "nextRequestTime";

	@Override
	public void onDataReceived(Document response) {
		ArrayList<ContentValues> timeSlotsList = new ArrayList<ContentValues>();

		NodeList params = response.getElementsByTagName(TAG_SLOT);
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		// The old slots and their alarms are cleared only when the response brings new slots; an
		// empty response keeps the existing ones.
		if( params.getLength() > 0 ) {
			sdk.cancelAllTimeslotsAlarms();
			sdk.deleteAllDataFromDB(BeldaTraStore.TimeSlots.getContentUri(sdk.getAppID()));
		}

		for (int i = 0; i < params.getLength(); i++) {
			ContentValues values = new ContentValues();
			Element e = (Element) params.item(i);

			String start		= XmlParser.getValue(e, ATTRIBUTE_START);
			String end			= XmlParser.getValue(e, ATTRIBUTE_END);

			values.put("start_time",start);
			values.put("end_time", end);

			timeSlotsList.add(values);
		}

		params= response.getElementsByTagName(TAG_NEXT_TIME_SLOTS);
		// If there is no nextRequestTime element, e is null, and how getNodeText treats that
		// decides what happens next.
		Element e = (Element) params.item(0);
		String timeTodo = XmlParser.getNodeText(e);
		SARLog.v("BeldaTraSDK",	TAG + ": the next request is in " + timeTodo); 		

		long nextTimeSlotsAlarm =System.currentTimeMillis(); 
		// The fallback is the content interval, not a separate time-slots default; the value is in
		// minutes.
		long lTimeToDo = BeldaTraSdk.getInstance().getDefaultNextContentInterval();
		try {
			lTimeToDo = Long.parseLong(timeTodo);
		} catch (Exception eInterval) {
			SARLog.w("BeldaTraSDK",	TAG + " : unable to parse next request time parameter");
		}
		nextTimeSlotsAlarm += BeldaTraSdk.convertMinutesToMillisecond(lTimeToDo);

		// The next fetch is scheduled before the new slots are saved and their alarms armed.
		sdk.setGetTimeSlotsAlarm(nextTimeSlotsAlarm);		
		String appId = sdk.getAppID();		
		sdk.saveDataInDB(BeldaTraStore.TimeSlots.getContentUri(appId), timeSlotsList);
		SARLog.v("BeldaTraSDK",	TAG + ": Setting timeSlots Alarms");
		sdk.setTimeSlotsAlarms();
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
		// On failure, every stored slot and its alarm is dropped before a retry is scheduled.
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		sdk.cancelAllTimeslotsAlarms();
		sdk.deleteAllDataFromDB(BeldaTraStore.TimeSlots.getContentUri(sdk.getAppID()));
		BeldaTraSdk.getInstance().retryGetTimeSlotsRequest();
		SARLog.w("BeldaTraSDK", "Reponse: GetTimeSlots : The server failed to accept the request, Reason: " + errorMsg);
	}

}

package com.beldatra.sdk;

import android.content.ContentValues;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class GetContentResponseHandler implements IRequestListener {

	private static final String TAG = "GetContent";
	private static final String ATTRIBUTE_INTERVAL = "interval";
	private static final String ATTRIBUTE_FILE_NAME = "fileName";
	private static final String ATTRIBUTE_TTL = "ttl";
	private static final String ATTRIBUTE_PRIORITY = "priority";
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_SECURITY_KEY = "securityKey";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String TAG_NEXT_REQUEST = "nextRequest";
	private static final String TAG_AD = "ad";
	private BeldaTraCommon.SDKMode mSDKMode;

	@Override
	public void onDataReceived(Document response) {
		// Tracks the ads worth downloading; whether it is empty decides both the scheduling branch
		// and the final state reset.
		ArrayList<ContentValues> adsList = new ArrayList<ContentValues>();
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		mSDKMode = sdk.getSDKMode();
		try {
			NodeList params = response.getElementsByTagName(TAG_AD);			
			for (int i = 0; i < params.getLength(); i++) {
				Element e = (Element) params.item(i);				
				String type = XmlParser.getValue(e, ATTRIBUTE_TYPE);
				String fileName = XmlParser.getValue(e, ATTRIBUTE_FILE_NAME);
				String id = XmlParser.getValue(e, ATTRIBUTE_ID);
				String ttl = XmlParser.getValue(e, ATTRIBUTE_TTL);
				String securityKey = XmlParser.getValue(e,ATTRIBUTE_SECURITY_KEY);
				String priority = XmlParser.getValue(e,ATTRIBUTE_PRIORITY);

				// Ads with no id or ttl are skipped without a message.
				if (id.length() > 0 && ttl.length() > 0) {
					ContentValues values = new ContentValues();
					
					/*
					 * Message Type		Server Value 	SDK Value 
					 * ---------------------------------------
					 * Audio and PCS			1				0
					 * PCS Only					2				1
					 * Audio Only				3				2
					 */
					int messageType;
					// An empty type means audio plus PCS; for example, server value 3 becomes 2,
					// which is ONLY_AUDIO.
					if (type.length() == 0)
						messageType = MessageData.MsgType.CONTAINS_AUDIO_AND_PCS.ordinal();
					else 
						// Server side values are 1,2,3 and in app they are 0,1,2
						messageType = Integer.parseInt(type) - 1;
						
					// Values outside the enum are dropped, e.g. server 0, which gives -1.
					if(messageType >= 0 && messageType < MessageData.MsgType.values().length )
					{
						values.put("type", messageType);
						values.put("content_id", id);
						values.put("time_to_leave", ttl);
						values.put("security_key", securityKey);
						values.put("priority", priority);
						values.put("is_read", 0);
						values.put(ATTRIBUTE_FILE_NAME, fileName);
						adsList.add(values);
					}
				}
			}					

			//in case there is no ads to be downloaded
			if (adsList.size() == 0 ) {
				// With no usable nextRequest interval from the server, the default is used; the
				// server value is given in minutes.
				long intervalNext = sdk.getDefaultNextContentInterval();
				try {
					NodeList nextRequest = response.getElementsByTagName(TAG_NEXT_REQUEST);
					Element e = (Element) nextRequest.item(0);
					intervalNext = Long.valueOf(XmlParser.getValue(e, ATTRIBUTE_INTERVAL));
					intervalNext = BeldaTraSdk.convertMinutesToMillisecond(intervalNext);
					
				} catch (Exception eInterval) {
					SARLog.w("BeldaTraSDK", TAG + ": No Ads were found, fail to get next request interval from server." 
											  + "use default " + eInterval.getMessage());
				}
				// By this point intervalNext holds milliseconds, even though the log message calls
				// it minutes.
				SARLog.v("BeldaTraSDK",	TAG + ": No Ads were found, the next request is in " + String.valueOf(intervalNext) + " minutes.");
				long nextTimeGetContentAlarm =System.currentTimeMillis();
				nextTimeGetContentAlarm +=intervalNext;
				BeldaTraSdk.getInstance().setGetContentAlarm(nextTimeGetContentAlarm, null, null);  
			} else {
				//when the ad arrives, start a new thread that will take care of downloading the ad
				new Thread(new downloadAd(adsList)).start();	
			}

		} finally {
			// The request state is cleared here only when nothing was queued; otherwise the
			// download thread clears it when it finishes.
			if (adsList.size() == 0 ) {
				sdk.setGetContentRequestState(false);
			}					
		}
	}

	/*
	 * This class downloads new ads and stores them in the DB.
	 */

	class downloadAd implements Runnable {
		private ArrayList<ContentValues> adsList;
		String contentID;
		int type;
		String ttl;		
		String securityKey;
		String fileName;

		public downloadAd(ArrayList<ContentValues> adsList) {
			this.adsList = adsList;
		}

		/**
		 * Runs on its own thread, taking the ads one at a time; a failed ad is logged, and the
		 * loop moves on.
		 */
		public void run() {
			BeldaTraSdk sdk = BeldaTraSdk.getInstance();
			try {
				StorageManager storageManager = StorageManager.getInstance();		
				boolean isStored;
				long requiredStorage = sdk.loadRequiredStorageInBytes();


				for (int i = 0; i < adsList.size(); i++) {
					isStored = false;
					ContentValues adDetails = adsList.get(i);

					type = adDetails.getAsInteger("type");
					contentID = adDetails.getAsString("content_id");
					ttl = adDetails.getAsString("time_to_leave");
					securityKey = adDetails.getAsString("security_key");
					fileName = adDetails.getAsString(ATTRIBUTE_FILE_NAME);

					String filePath = null;
					// The type was already bounds-checked by the parser above, so this lookup
					// relies on that check.
					MessageData.MsgType messageType = MessageData.MsgType.values()[type]; 

					// Storage is checked again for each ad, since every download uses up space.
					StorageManager.StorageType storageType = storageManager.getAvailableStorage(requiredStorage);
					if (storageType != StorageManager.StorageType.None ) {
						if(messageType == MessageData.MsgType.ONLY_AUDIO) {
							filePath = storageManager.saveContentInStorage(storageType, sdk.getBaseUrlAds() + fileName, contentID);
							if (filePath != null) {
								isStored = true;
							}
							SARLog.v("BeldaTraSDK",	TAG + ": message type :ONLY_AUDIO");
						} else if(messageType == MessageData.MsgType.ONLY_PCS) {
							String zipName = contentID + ".zip";
							isStored = storageManager.savePCSInStorage(storageType, sdk.getBaseURLPostCallScreen(contentID), zipName, contentID);
							SARLog.v("BeldaTraSDK",	TAG + ": message type :ONLY_PCS");
						} else 
						{
							filePath = storageManager.saveContentInStorage(storageType, sdk.getBaseUrlAds() + fileName, contentID);
							if (filePath != null) {
								String zipName = contentID + ".zip";
								if(storageManager.savePCSInStorage(storageType, sdk.getBaseURLPostCallScreen(contentID), zipName, contentID))
									isStored = true;
							}
							SARLog.v("BeldaTraSDK",	TAG + ": message type :CONTAIN AUDIO AND PCS");
						}
						// The file name is removed so that it is not written into the database
						// row.
						adDetails.remove(ATTRIBUTE_FILE_NAME);
					}    

					if (isStored) {
						adDetails.put("storage", storageManager.getmStorageType().ordinal());
						int dbId;

						SARLog.d("BeldaTraSDK",	TAG +": Calculating ad TTL: " + "ttl=["
								+ BeldaTraSdk.convertMinutesToMillisecond(Long.parseLong(ttl)) + "], sdk.loadActionScreenFadeTimeOut="
								+ sdk.loadActionScreenFadeTimeOut() + "], sdk.loadContentValidationReserve=[]");

						// Works out the expiry time, for example now plus 60 minutes (3,600,000
						// ms), minus the fade timeout, minus the validation reserve.
						long ttlTimeStamp = System.currentTimeMillis();
						// Long.parseLong throws on a ttl that is not a number; the finally block
						// still clears the request state.
						ttlTimeStamp +=	BeldaTraSdk.convertMinutesToMillisecond(Long.parseLong(ttl));
						ttlTimeStamp -= sdk.loadActionScreenFadeTimeOut();
						ttlTimeStamp -= sdk.loadContentValidationReserve();

						adDetails.put("time_to_leave", String.valueOf(ttlTimeStamp));
						dbId = BeldaTraSdk.getInstance().saveDataInDB(BeldaTraStore.Ads.getContentUri(sdk.getAppID()), adDetails);

						// A -1 result means the save failed, so neither the expiry alarm nor a
						// notification is set up.
						if (dbId!= -1){
							BeldaTraSdk.getInstance().setTimeToLeaveAlarm(dbId,ttlTimeStamp);
							//should not do anything when test mode is => TEST
							if ((mSDKMode!= null) && (mSDKMode == BeldaTraCommon.SDKMode.PRODUCTION)) 
							{
								NotificationUtils notification= new NotificationUtils(contentID, securityKey, BeldaTraStore.Notifications.Type.DELIVERED);
								notification.notifyAd();
							}
						}
					} else {
						SARLog.w("BeldaTraSDK",TAG +": Failed to download file from server , contentID = " + contentID);
					}
				}
			} finally {
				// The request state is always cleared, even when one ad throws, so that later
				// content requests are not blocked.
				sdk.setGetContentRequestState(false);
			}
		}
	}

	@Override
	public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
		SARLog.w("BeldaTraSDK", "Reponse: GetContent : The server failed to accept the request, Reason: " + errorMsg);
		// A retry is scheduled before the in-progress flag is cleared.
		BeldaTraSdk.getInstance().retryGetContentRequest();
		BeldaTraSdk.getInstance().setGetContentRequestState(false);
	}

}

/*
 * Picks the next ad to play from the app's unread-ad table and records that it was chosen.
 * getMessageToPlay reloads the app ID, creates an empty MessageData and fills it only if
 * selectAdMessage finds a playable ad, so the caller gets an unfilled object when nothing
 * qualifies. In production mode a per-time-frame cap decides first whether any ad may play; that
 * check appends to a stored timestamp log, which is rolled back when no ad is chosen. setContext
 * must run before getMessageToPlay or isAdInTimeFrame, because both read the settings object it
 * creates.
 */
package com.beldatra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Date;

/*
 * This class is responsible for selecting which notification will be played according to priority.
 */

class MessageSelector {

    private static String TAG = "MessageSelector";

    private static MessageSelector mInstance = null;
    private String mAppID = "";

    private BeldaTraSdk sdk;
    private MessageData mSelectedMessageData;
    private BeldaTraSettings mSettings;

    /**
     * Working copy of the row being scanned; each loop pass overwrites these, so after a scan they
     * hold the last row read, which is the selected row only if the loop stopped on a selection.
     */
    private int messageID;
    private String messageContentID;
    private int messageType;
    private int storageType;
    private String securityKey;
    private long ttlTimeStamp;


    private MessageSelector() {
    }

    /**
     * get singleton instance
     */
    public static MessageSelector getInstance() {
        // Created on the first call and reused by every later call; the private constructor keeps
        // other code from making more instances.
        if (mInstance == null) {
            mInstance = new MessageSelector();
        }
        return mInstance;
    }

    /**
     * Returns a new MessageData on each call; its fields stay at their defaults when the cap
     * blocks play, the table has no unread ads, or every candidate is expired or missing its
     * files.
     */
    public MessageData getMessageToPlay() {
        mAppID = mSettings.loadAppID();

        mSelectedMessageData = new MessageData();

        selectAdMessage();
        return mSelectedMessageData;
    }

    /**
     * selects ad message according to priority order.<br>
     * also updates the message as READ
     */
    private void selectAdMessage() {
        boolean isMessageSelected = false;
        boolean isAdPlayingAllowed = true;

        //Going to check the time freq. log for production mode only.
        ArrayList<Long> timeFrameLog = mSettings.loadTimeFrameLog();
        // The log was loaded before isAdInTimeFrame can append the current time, so it is the
        // snapshot restored at the end if nothing is chosen; outside production mode the cap is
        // skipped and every call goes on to scan.
        if (mSettings.loadSDKMode() == BeldaTraCommon.SDKMode.PRODUCTION)
            isAdPlayingAllowed = isAdInTimeFrame();

        if (isAdPlayingAllowed) {
            sdk = BeldaTraSdk.getInstance();

            // Only unread rows, lowest priority value first, so the loop tries the most urgent ad
            // first and stops at the first usable one.
            Cursor cursor = sdk.getBeldaTraDB().query(
                    BeldaTraStore.Ads.getContentUri(mAppID), //Uri
                    null,                                          //Columns - SQL: SELECT [allColumns]
                    "is_read='0'",                                 //Selection - only unread ads
                    null,                                          //SelectionArgs
                    "priority ASC"                                 //SortOrder
            );


            // Schedules a new content fetch when at most one unread ad remains, before this call
            // uses it: with one unread row the alarm is set to now plus the SDK's empty-queue
            // interval and that row can still be played below.
            if (cursor == null || cursor.getCount() <= 1) {
                sdk.setGetContentRequestState(false);
                long nextFetchTimestamp = System.currentTimeMillis() + sdk.getNextContentIntervalWehnEmpty();

                Date nextFetchContentDate = new Date(nextFetchTimestamp);

                SARLog.v("BeldaTraSDK", TAG + ": No more ads so we schedule a new GetContent for : " + nextFetchContentDate.toLocaleString() + ", getNextContentIntervalWehnEmpty=" + sdk.getNextContentIntervalWehnEmpty());
                sdk.setGetContentAlarm(nextFetchTimestamp, null, null);
            }

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (isMessageSelected) {
                        break;
                    }
                    cursor.moveToPosition(i);

                    int ix_id = cursor.getColumnIndex("_id");
                    int ix_ContentID = cursor.getColumnIndex("content_id");
                    int ix_type = cursor.getColumnIndex("type");
                    int ix_storage = cursor.getColumnIndex("storage");
                    int ix_securityKey = cursor.getColumnIndex("security_key");
                    int ix_ttl = cursor.getColumnIndex("time_to_leave");

                    // A row is read only when all six columns exist; otherwise it is skipped
                    // without a log entry.
                    if (ix_id != -1 && ix_ContentID != -1 && ix_type != -1 && ix_storage != -1 && ix_securityKey != -1 && ix_ttl != -1) {
                        messageID = cursor.getInt(ix_id);
                        messageContentID = cursor.getString(ix_ContentID);

                        messageType = cursor.getInt(ix_type);
                        storageType = cursor.getInt(ix_storage);
                        securityKey = cursor.getString(ix_securityKey);
                        // The TTL column holds epoch milliseconds as text; a non-numeric value
                        // makes Long.parseLong throw NumberFormatException, which nothing here
                        // catches.
                        ttlTimeStamp = Long.parseLong(cursor.getString(ix_ttl));


                        // Expired ads are only skipped on this pass; they stay unread in the
                        // table.
                        if (ttlTimeStamp < System.currentTimeMillis()) {

                            SARLog.w("BeldaTraSDK", TAG + ": Selected msg: DB_ID: " + messageID + " ContentID: " + messageContentID + ", is already expired");
                            continue;
                        }

                        boolean isFileExistsInMemory = checkIfFileExistsInMemory(messageType, storageType, messageContentID);  // true - the ad's files were found in memory.

                        // Marking the row read keeps it out of the next call's query; the HEARD
                        // notification is written only in production mode.
                        if (isFileExistsInMemory) {
                            isMessageSelected = true;
                            // set ad message as READ
                            updateAdMessageAsRead(messageID);

                            if (mSettings.loadSDKMode() == BeldaTraCommon.SDKMode.PRODUCTION) {
                                NotificationUtils notification = new NotificationUtils(messageContentID, securityKey, BeldaTraStore.Notifications.Type.HEARD);
                                notification.notifyAd();
                            }

                            mSelectedMessageData.setMessageID(String.valueOf(messageID));
                            mSelectedMessageData.setContentID(messageContentID);
                            mSelectedMessageData.setMessageType(messageType);
                            mSelectedMessageData.setTTLTimeStamp(ttlTimeStamp);

                            // Stored after the notification and data are set, so it names the ad
                            // that was just played.
                            mSettings.saveLastMessageHeardID(messageContentID);

                            SARLog.v("BeldaTraSDK", TAG + ": Selected msg: DB_ID: " + messageID + " ContentID: " + messageContentID+" Valid until : "+ttlTimeStamp);
                            break;

                        } else {

                            SARLog.w("BeldaTraSDK", TAG + ": Selected msg: DB_ID: " + messageID + " ContentID: " + messageContentID + ", File does not exist in Memory");

                        }
                    }
                }
                // Closed after the loop whether or not an ad was found, including when the loop
                // broke early.
                cursor.close();
            }
            // Nothing plays, so the time freq. log goes back to what it was.
            if (!isMessageSelected) {
                // Writes back the snapshot taken before the cap check, undoing the timestamp
                // isAdInTimeFrame added, so a call that plays nothing does not count against the
                // cap.
                mSettings.saveTimeFrameInLog(timeFrameLog);
            }
        }
    }

    /*
     * Returns true if it allowed to play ad according to time interval cap,
     * if ad was played meanwhile adds a timestamp to timeFrameLog.
     */

    public boolean isAdInTimeFrame() {
        // Also persists the updated log whenever it returns true, so calling it counts as one
        // play.
        boolean isAdInTimeFrame = true; //true, means going to play an add.

        Time now = new Time();
        now.setToNow();
        long nowEpoch = now.toMillis(true);

        int adsPerTimeFrame = mSettings.loadNumOfAdsInTimeFrame();
        ArrayList<Long> timeFrameLog = mSettings.loadTimeFrameLog();
        long adTimeFrameInterval = mSettings.loadAdTimeFrameInterval();
        long adTimeBetweenAdsInterval = mSettings.loadTimeBetweenAdsInterval();

        if (timeFrameLog.isEmpty()) {
            //if the log is empty we add the timestamp and show an ad.
            timeFrameLog.add(nowEpoch);
            mSettings.saveTimeFrameInLog(timeFrameLog);
        } else {
            if (nowEpoch > (timeFrameLog.get(timeFrameLog.size() - 1) + adTimeBetweenAdsInterval)) { //more time elapsed since the last ad than the minimum allowed between ads
                // Example with 3 ads per 60000 ms frame and 10000 ms between ads: log [0, 20000,
                // 40000] at now 55000 passes the gap check (55000 > 50000) but fails both frame
                // tests (55000 is not past 60000 and 3 is not > 3), so play is denied; at now
                // 65000 the frame has passed, the oldest entry is dropped and the log becomes
                // [20000, 40000, 65000].
                if ((nowEpoch > (timeFrameLog.get(0) + adTimeFrameInterval)) || (adsPerTimeFrame > timeFrameLog.size())) { //if the time frame has passed
                    //or less than maximum allowed ads counted for this time frame happened, allow to show ad.
                    if (timeFrameLog.size() == adsPerTimeFrame) {
                        // Keeps the log as a sliding window of the latest allowed plays once it
                        // holds adsPerTimeFrame entries.
                        timeFrameLog.remove(0);
                    }
                    timeFrameLog.add(nowEpoch);
                    mSettings.saveTimeFrameInLog(timeFrameLog);
                } else {
                    isAdInTimeFrame = false;
                }
            } else {
                isAdInTimeFrame = false;
            }
        }
        return isAdInTimeFrame;
    }

    /**
     * Set ad message as read.
     */
    private void updateAdMessageAsRead(int aMessageId) {

        ContentValues data = new ContentValues();
        data.put("is_read", 1);

        // Uses the sdk field that selectAdMessage sets before its query, so this may only run from
        // within that scan.
        sdk.getBeldaTraDB().update(BeldaTraStore.Ads.getContentUri(mAppID), //uri
                data, // values
                "_id=" + String.valueOf(aMessageId), //where
                null //selectionArgs
        );
    }

    public void setContext(Context context) {
        // Builds a new settings object on each call; getMessageToPlay and isAdInTimeFrame read it,
        // so this must run first.
        mSettings = new BeldaTraSettings(context);
    }

    public boolean checkIfFileExistsInMemory(int msgType, int storageType, String contentID) {
        boolean isFileExistsInMemory = false;

        StorageManager storageManager = StorageManager.getInstance();
        // The stored type is used as an ordinal of MsgType; a value outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        MessageData.MsgType aMsgType = MessageData.MsgType.values()[msgType];

        // Combined messages need both the audio and the PCS file; any MsgType not handled below
        // leaves the result false.
        if (aMsgType == MessageData.MsgType.CONTAINS_AUDIO_AND_PCS) {
            boolean audioFileExists = storageManager.checkIfFileAudioFileExistsInMemory(storageType, contentID);
            boolean pcsFileExists = storageManager.checkIfFilePCSFileExistsInMemory(storageType, contentID);

            if (audioFileExists && pcsFileExists) {

                isFileExistsInMemory = true;
            }

        } else if (aMsgType == MessageData.MsgType.ONLY_AUDIO) {

            boolean audioFileExits = storageManager.checkIfFileAudioFileExistsInMemory(storageType, contentID);

            if (audioFileExits) {

                isFileExistsInMemory = true;
            }

        } else if (aMsgType == MessageData.MsgType.ONLY_PCS) {

            boolean pcsFileExists = storageManager.checkIfFilePCSFileExistsInMemory(storageType, contentID);

            if (pcsFileExists) {

                isFileExistsInMemory = true;
            }
        }

        return isFileExistsInMemory;
    }
}

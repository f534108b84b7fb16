/*
 * Builds notification records for ads and writes them, plus optional key/value extra data, to the
 * app's notification tables through the SDK's database helpers. One instance holds one
 * notification, filled either by the three-argument constructor, which stamps the current time, or
 * by loadNotificationDetailsFromDB reading an existing row and its extra data. notifyAd inserts
 * the main row and returns its id; notifyAction reuses that id to link extra-data rows to it. The
 * SDK singleton is looked up once, when the object is created.
 */
package com.beldatra.sdk;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Saver of notification
 */
class NotificationUtils {
    private static String TAG = "NotificationUtils";
    private String mContentID = "";
    private String mTimeStamp = "";
    private String mSecurityKey = "";
    private int mNotificationType = 0;
    private int mNotificationID = 0;
    /**
     * Collects key/value pairs from loadExtraDataFromDB; a repeated key overwrites the earlier
     * value, and pairs from earlier loads stay.
     */
    private ContentValues mExtraData = new ContentValues();
    private BeldaTraSdk mSdk = BeldaTraSdk.getInstance();

    public NotificationUtils(String contentID, String securityKey, int notificationType) {
        mContentID = contentID;
        mSecurityKey = securityKey;
        // The time is taken here, not in notifyAd, so any delay before saving does not change the
        // recorded time.
        mTimeStamp = BeldaTraSdk.getCurrentDataAndTime();
        mNotificationType = notificationType;
    }

    /**
     * Leaves empty strings and a zero type until the object is loaded from the database or filled
     * through the setters.
     */
    public NotificationUtils() {

    }


    /**
     * Fields change only when a row with this _id exists and has all five columns; otherwise they
     * keep their previous values. Exceptions while reading are logged and swallowed, and the
     * cursor is closed in every case.
     */
    public void loadNotificationDetailsFromDB(String msgID) {
        String appID = mSdk.getAppID();
        Cursor cursor = mSdk.getBeldaTraDB().query(BeldaTraStore.Notifications.getContentUri(appID), //Uri
                null,                                              //Columns - SQL: SELECT [allColumns]
                "_id='" + msgID + "'",                             //Selection - the notification with this id
                null,                                              //SelectionArgs
                null                                               //SortOrder
        );

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    try {
                        cursor.moveToFirst(); //there will be only one row because only by it's id we selected

                        int ix_timeStamp = cursor.getColumnIndex("timestamp");
                        int ix_securityKey = cursor.getColumnIndex("security_key");
                        int ix_type = cursor.getColumnIndex("type");
                        int ix_id = cursor.getColumnIndex("_id");
                        int ix_ContentID = cursor.getColumnIndex("content_id");

                        if (ix_timeStamp != -1 && ix_securityKey != -1 && ix_type != -1 && ix_id != -1 && ix_ContentID != -1) {
                            mContentID = cursor.getString(ix_ContentID);
                            mTimeStamp = cursor.getString(ix_timeStamp);
                            mSecurityKey = cursor.getString(ix_securityKey);
                            mNotificationType = cursor.getInt(ix_type);
                            mNotificationID = cursor.getInt(ix_id);
                            // Uses the id just read, so extra data matches the loaded row.
                            loadExtraDataFromDB(mNotificationID);
                        }
                    } catch (Exception ex) {
                        SARLog.w("BeldaTraSDK", TAG +  ex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void loadExtraDataFromDB(int notificationID) {
        String appID = mSdk.getAppID();
        Cursor cursor = mSdk.getBeldaTraDB().query(BeldaTraStore.NotificationExtraData.getContentUri(appID), //Uri
                null,                                              //Columns - SQL: SELECT [allColumns]
                "notification_id='" + notificationID + "'",        //Selection - extra data of this notification
                null,                                              //SelectionArgs
                null                                               //SortOrder
        );

        if (cursor != null) {
            try {
                int ix_key = cursor.getColumnIndex("key");
                int ix_value = cursor.getColumnIndex("value");

                // If either column is missing, no pairs are read and mExtraData is left as it was.
                if (ix_key != -1 && ix_value != -1) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        String key = cursor.getString(ix_key);
                        String value = cursor.getString(ix_value);

                        mExtraData.put(key, value);

                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * save notification into database
     *
     * @return unique number of notification id
     */
    public int notifyAd() {
        // No id is put here, so each call inserts a new row whose id comes from the database.
        ContentValues values = new ContentValues();

        values.put("content_id", mContentID);
        values.put("timestamp", mTimeStamp);
        values.put("type", mNotificationType);
        values.put("security_key", mSecurityKey);

        String appID = mSdk.getAppID();
        SARLog.v("BeldaTraSDK", TAG + "save notification into database : " + "content id=" + mContentID + " notification type=" + mNotificationType + " time=" + mTimeStamp);
        // Returns whatever saveDataInDB gives back; notifyAction treats -1 as no row created.
        return mSdk.saveDataInDB(BeldaTraStore.Notifications.getContentUri(appID), values);
    }

    /**
     * notify ad action
     *
     * @param anAcitonType action event
     * @param extraDataKey additional data action of the ad
     * @param extraDataVal additional data action of the ad
     */
    public void notifyAction(int anAcitonType, String extraDataKey, String extraDataVal) {
        String appID = mSdk.getAppID();
        // Each call inserts a fresh notification row with this object's content ID, type and
        // timestamp, so two calls write two rows.
        int newNotifyID = notifyAd(); //ad action is also notify event and behaves the same as showing the ad
        // Extra data is only written when the insert returned an id to link it to.
        if (newNotifyID != -1) {
            ContentValues addNotificationData = new ContentValues();
            addNotificationData.put("key", "actionType");
            // The action type row is always written first; the optional pair below is a second row
            // linked to the same id.
            addNotificationData.put("value", anAcitonType);
            addNotificationData.put("notification_id", newNotifyID);
            mSdk.saveDataInDB(BeldaTraStore.NotificationExtraData.getContentUri(appID), addNotificationData);

            // Both strings must be non-empty for the second row to be written; a null for either
            // throws NullPointerException.
            if (extraDataKey.length() > 0 && extraDataVal.length() > 0) {
                addNotificationData = new ContentValues();
                addNotificationData.put("key", extraDataKey);
                addNotificationData.put("value", extraDataVal);
                addNotificationData.put("notification_id", newNotifyID);
                mSdk.saveDataInDB(BeldaTraStore.NotificationExtraData.getContentUri(appID), addNotificationData);
            }
        }
    }

    public String getContentID() {
        return mContentID;
    }

    public ContentValues getExtraData() {
        return mExtraData;
    }

    public String getSecurityKey() {
        return mSecurityKey;
    }

    public int getType() {
        return mNotificationType;
    }

    public String getTimestamp() {
        return mTimeStamp;
    }

    public void setContentID(String aContentID) {
        mContentID = aContentID;
    }

    public void setSecurityKey(String aSecurityKey) {
        mSecurityKey = aSecurityKey;
    }

    public void setTimespamp(String aTimeStamp) {
        mTimeStamp = aTimeStamp;
    }

    public void setNotificationType(int aNotificationType) {
        mNotificationType = aNotificationType;
    }
}

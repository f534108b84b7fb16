package com.beldatra.sdk;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes the SDK's tables through the content URIs of BeldaTraStore; the last segment
 * of a URI names its table.
 */
class BeldaTraDB {

	private static final String TAG = "BeldaTraDB";
	private BeldaTraContentOpenHelper mOpenHelper;

	public BeldaTraDB(Context aContext) {
		// All BeldaTraDB objects share the database of one open helper.
		mOpenHelper = BeldaTraContentOpenHelper.getInstance(aContext);
	}

	public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aSelectionArgs, String aSortOrder) {
		return mOpenHelper.getReadableDatabase().query(getTable(aUri), aProjection, aSelection, aSelectionArgs, null, null, aSortOrder);
	}

	/**
	 * @return The URI with the new row's id appended, or null when the row was not inserted.
	 */
	public Uri insert(Uri aUri, ContentValues aValues) {
		long rowId = mOpenHelper.getWritableDatabase().insert(getTable(aUri), null, aValues);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		if (rowId == -1) {
			SARLog.w("BeldaTraSDK", TAG + ": insert into " + aUri + " failed");
			return null;
		}
		return ContentUris.withAppendedId(aUri, rowId);
	}

	public int update(Uri aUri, ContentValues aValues, String aWhereClause, String[] aWhereArgs) {
		// Returns the number of rows changed.
		return mOpenHelper.getWritableDatabase().update(getTable(aUri), aValues, aWhereClause, aWhereArgs);
	}

	public int delete(Uri aUri, String aWhereClause, String[] aWhereArgs) {
		// Returns the number of rows deleted.
		return mOpenHelper.getWritableDatabase().delete(getTable(aUri), aWhereClause, aWhereArgs);
	}

	/**
	 * Only a table's own URI works here. With an id appended, as insert returns it, the last
	 * segment is the id and this throws.
	 */
	private static String getTable(Uri aUri) {
		String path = aUri.getLastPathSegment();
		if (BeldaTraStore.Ads.ADS_PATH.equals(path)) {
			return "AdsTable";
		} else if (BeldaTraStore.Notifications.NOTIFICATIONS_PATH.equals(path)) {
			return "NotificationsTable";
		} else if (BeldaTraStore.NotificationExtraData.NOTIFICATION_EXTRA_DATA_PATH.equals(path)) {
			return "NotificationExtraData";
		} else if (BeldaTraStore.TimeSlots.TIME_SLOTS_PATH.equals(path)) {
			return "TimeSlotsTable";
		} else if (BeldaTraStore.Alarms.ALARMS_PATH.equals(path)) {
			return "AlarmsTable";
		} else if (BeldaTraStore.CallsLog.CALLS_LOG_PATH.equals(path)) {
			return "CallsLogTable";
		}
		throw new IllegalArgumentException("Unknown URI " + aUri);
	}
}

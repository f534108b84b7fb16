/*
 * Keeps one process-wide SQLite helper for the SDK database, named after the host app's package
 * and put under a fixed external directory when external logging is on. onCreate builds six
 * tables, each with IF NOT EXISTS so a rerun on an existing schema adds only what is absent.
 * onUpgrade marks the SDK as upgrading, and only when moving from version 1 to DATABASE_VERSION
 * does it drop every user table and rebuild the schema; any other version pair only sets that
 * flag.
 */
package com.beldatra.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BeldaTraContentOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "beldatra" + ".%s"
			+ ".db";
	/*
	 * Database location for using external SD
	 */
	private static final String DATABASE_LOCATION_EXTERNAL = "/mnt/sdcard/external_sd/Android/data/com.beldatra/db/";
	static final int DATABASE_VERSION = 4;

	private static BeldaTraContentOpenHelper instance = null;
	Context mContext;

	public static BeldaTraContentOpenHelper getInstance(Context aContext) {
		// The first call fixes the name and context; later calls return the same helper and ignore
		// their argument.
		if (instance == null) {

			// For a package named com.example.app the name becomes beldatra.com.example.app.db.
			String aDatabaseName = String.format(DATABASE_NAME, aContext
					.getApplicationContext().getPackageName());

			// Value 1 is the same on-state that SARLog uses for its external file log.
			if (SARLog.SAVE_EXTERNAL_LOG == 1) {
				aDatabaseName = DATABASE_LOCATION_EXTERNAL + aDatabaseName;
			}

			instance = new BeldaTraContentOpenHelper(aContext, aDatabaseName,
					null, DATABASE_VERSION);
		}
		return instance;
	}

	private BeldaTraContentOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	/**
	 * Every change made here must be also reflected in the upgrade methods.
	 */
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS AdsTable "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content_id TEXT," + "type INTEGER," + "time_to_leave TEXT,"
				+ "security_key TEXT," + "priority INTEGER,"
				+ "is_read INTEGER," + "storage INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS NotificationsTable "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "content_id TEXT,"
				+ "timestamp TEXT,"
				+ "type INTEGER,"
				+ "security_key TEXT,"
				+ "status INTEGER " + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS NotificationExtraData "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "key TEXT," + "value TEXT," + "notification_id INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS CallsLogTable "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "start_time TEXT," + "is_ad INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS TimeSlotsTable "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "start_time TEXT," + "end_time TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS AlarmsTable "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "key TEXT," + "alarm_id INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Set before the version test, so every upgrade raises the flag, even one with no matching
		// branch.
		BeldaTraSdk.getInstance().setUpgrade(true);

		if (oldVersion == 1 && newVersion == DATABASE_VERSION) {
			// The 1-to-4 path keeps no rows: all tables are dropped and recreated empty.
			upgrade1to4(db);
			return;
		}
	}

	private void upgrade1to4(SQLiteDatabase aDb) {
		deleteAllTables(aDb);
		onCreate(aDb);
	}

	/**
	 * Get and delete all tables and their data
	 */
	private void deleteAllTables(SQLiteDatabase aDb) {

		Cursor cTables = aDb
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table'",
						null);
		// The column index is read once and reused for every row.
		int iColIndex = cTables.getColumnIndex("name");

		if (cTables.moveToFirst()) {
			while (!cTables.isAfterLast()) {

				String sTableName = cTables.getString(iColIndex);

				// Skips SQLite's own tables, such as sqlite_sequence made by AUTOINCREMENT.
				if (!sTableName.startsWith("sqlite")) {
					SARLog.v("BeldaTraSDK",
							" BeldaTraContentOpenHelper : Deleting table : "
									+ sTableName);

					aDb.execSQL("DROP TABLE IF EXISTS " + sTableName);
				}
				cTables.moveToNext();
			}
		}
		cTables.close();

	}

}

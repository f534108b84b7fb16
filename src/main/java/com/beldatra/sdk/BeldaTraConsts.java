package com.beldatra.sdk;

/**
 * The keys of the SDK's alarms, as stored in the Alarms table and put on the alarm's intent.
 */
class BeldaTraConsts {
	/**
	 * Changing a value leaves intents and rows already stored under the old key unmatched by
	 * AlarmReceiver.
	 */
	public static final String ALARM_TYPE_GET_CONTENT     = "getContent";
	public static final String ALARM_TYPE_AFTER_BOOT      = "afterBoot";
	public static final String ALARM_TYPE_GET_TIME_SLOTS  = "getTimeSlots";
	public static final String ALARM_TYPE_START_TIME_SLOTS = "startTimeSlots";
	public static final String ALARM_TYPE_STOP_TIME_SLOTS = "stopTimeSlots";
	public static final String ALARM_TYPE_TTL             = "ttl";
	public static final String ALARM_TYPE_GPS             = "gps";
	public static final String ALARM_TYPE_NOTIFY          = "notify";
	public static final String ALARM_TYPE_KEEP_ALIVE      = "keepAlive";
}

package com.beldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AlarmsAndCallsTest extends SdkTest {

	@Test
	public void theGetContentAlarmAsksWithItsIdentificatorAndGoesFromTheTable() throws Exception {
		BeldaTraSdk sdk = register(true);
		sdk.setGetContentAlarm(System.currentTimeMillis(), "level2", "bonus");
		fire(alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).get(0));
		assertEquals(0, count(BeldaTraStore.Alarms.getContentUri(APP_ID), "key='getContent'"));
		waitFor(() -> requests("getContent").size() == 1);
		assertTrue(requests("getContent").get(0).contains("appIdentificator=level2, appRequestParameter=bonus"));
	}

	@Test
	public void theTimeSlotAlarmsAskForTimeSlotsStartAndStopGetContent() throws Exception {
		register(true);
		removeTheStandInsAd();
		List<ScheduledAlarm> firstSlots = alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS);
		fire(alarms(BeldaTraConsts.ALARM_TYPE_GET_TIME_SLOTS).get(0));
		waitFor(() -> requests("getTimeSlots").size() == 2);
		// The reply's slots take the place of the first ones, with alarms of their own.
		waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS).size() == 2
				&& Collections.disjoint(alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS), firstSlots));

		fire(alarms(BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS).get(0));
		waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).size() == 1);
		assertEquals(1, requests("getContent").size());
		fire(alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS).get(0));
		assertEquals(0, alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).size());
	}

	@Test
	public void aTimeSlotThatHasEndedTodayOrCrossesMidnightStartsNextAndStopsAfterItsStart() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The clock of the day is set to noon, whatever the hour here.
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - System.currentTimeMillis() % 86400000), "noon"));
		try {
			Files.writeString(mServerFolder.resolve("settings.properties"), "timeSlots=08:00-10:00,22:00-02:00\n",
					StandardOpenOption.APPEND);
			register(true);
			long noon = BeldaTraSdk.convertDateFormatToMillisecond(BeldaTraSdk.getCurrentDate(), "12:00");
			assertEquals("[" + (noon + 36000000) + ", " + (noon + 72000000) + "]", triggers(BeldaTraConsts.ALARM_TYPE_START_TIME_SLOTS));
			assertEquals("[" + (noon + 50400000) + ", " + (noon + 79200000) + "]", triggers(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theTtlAlarmDeletesTheAdAndAsksForContentAfterTheLastOne() throws Exception {
		registerWithTheStandInsAd();
		String pcs = StorageManager.getInstance().getPscUrl("ad1");

		fire(alarms(BeldaTraConsts.ALARM_TYPE_TTL).get(0));
		assertEquals(0, count(BeldaTraStore.Ads.getContentUri(APP_ID), null));
		assertFalse(new File(pcs).exists());
		assertFalse(new File(StorageManager.getInstance().getAudioPath("ad1", 1)).exists());
		assertEquals(System.currentTimeMillis() + 10000, alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).get(0).getTriggerAtMs(), 2000);
	}

	@Test
	public void theGpsAlarmSavesTheLocationThatThePlatformGives() throws Exception {
		register(true);
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(32.0853);
		location.setLongitude(34.7818);
		shadowOf(mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		fire(alarms(BeldaTraConsts.ALARM_TYPE_GPS).get(0));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
		assertEquals("32.0853", settings.getString(BeldaTraSettings.PREF_GPS_LATITUDE, ""));
		assertEquals("34.7818", settings.getString(BeldaTraSettings.PREF_GPS_LONGITUDE, ""));
	}

	@Test
	public void theKeepAliveAlarmSendsOneEvenInANewProcess() throws Exception {
		register(true);
		newProcess();
		fire(alarms(BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE).get(0));
		waitFor(() -> requests("keepAlive").size() == 1);
	}

	@Test
	public void afterBootTheRepeatingAlarmsAreSetAndAKeepAliveSent() throws Exception {
		register(true);
		sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ScheduledAlarm afterBoot = alarms(BeldaTraConsts.ALARM_TYPE_AFTER_BOOT).get(0);
		assertEquals(System.currentTimeMillis() + 120000, afterBoot.getTriggerAtMs(), 2000);
		fire(afterBoot);
		// The configuration is unchanged, so the boot asks for the time slots again.
		waitFor(() -> requests("getTimeSlots").size() == 2);
		assertEquals(1, requests("keepAlive").size());
		for (String key : new String[] { "gps", "notify", "keepAlive" }) {
			assertEquals(key, 1, count(BeldaTraStore.Alarms.getContentUri(APP_ID), "key='" + key + "'"));
		}
	}

	@Test
	public void aCallThatEndsShowsTheNextAdOnThePostCallScreen() {
		registerWithTheStandInsAd();

		PostCallScreenActivity screen = endCall();
		assertEquals(1, count(BeldaTraStore.Ads.getContentUri(APP_ID), "is_read=1"));
		assertEquals(1, count(BeldaTraStore.Notifications.getContentUri(APP_ID), "type=1"));
		assertEquals("file://" + StorageManager.getInstance().getPscUrl("ad1"), shadowOf(screen.mWebView).getLastLoadedUrl());
		assertTrue(shadowOf(screen.mWebView).getLastLoadedUrl().endsWith("/pcs/ad1/ad1.html"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mMediaPlayer).getState());
	}

	@Test
	public void playingTheNextAdWithNoneAsksForContentWithItsIdentificator() {
		BeldaTraSdk sdk = register(true);
		sdk.playNextCallAd("level3", "boss");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		waitFor(() -> requests("getContent").size() == 1);
		assertTrue(requests("getContent").get(0).contains("appIdentificator=level3, appRequestParameter=boss"));
	}

	@Test
	public void aTelLinkWaitsForTheCallAndOnlyAllowedLinksOpen() {
		BeldaTraSdk sdk = registerWithTheStandInsAd();
		PostCallScreenActivity screen = endCall();
		WebView page = screen.mWebView;

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5551234567");
		assertEquals(Intent.ACTION_DIAL, shadowOf(mApp).getNextStartedActivity().getAction());
		assertEquals(PhoneNumberUtils.toCallerIDMinMatch("5551234567"), sdk.getWaitForCallNumber());
		sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234567"));
		assertEquals(1, count(BeldaTraStore.Notifications.getContentUri(APP_ID), "type=5"));
		assertEquals(1, count(BeldaTraStore.NotificationExtraData.getContentUri(APP_ID), "key='actionType' AND value='2'"));
		assertEquals(1, count(BeldaTraStore.NotificationExtraData.getContentUri(APP_ID), "key='phone' AND value='5551234567'"));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://burgers.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(mApp).getNextStartedActivity().getAction());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "javascript:alert(1)");
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	private String triggers(String aKey) {
		return alarms(aKey).stream().map(ScheduledAlarm::getTriggerAtMs).sorted().collect(Collectors.toList()).toString();
	}

	/**
	 * Ends a call, and starts the post-call screen if the receiver asked for it.
	 */
	private PostCallScreenActivity endCall() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StorageManager.getInstance().getAudioPath("ad1", 1)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE }) {
			sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		}
		Intent started = shadowOf(mApp).getNextStartedActivity();
		return started == null ? null : Robolectric.buildActivity(PostCallScreenActivity.class, started).setup().get();
	}
}

package com.beldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ServerRequestsTest extends SdkTest {

	@Test
	public void registrationSucceedsAndSetsTheKeepAliveAlarm() {
		BeldaTraSdk sdk = register(false);
		assertTrue(sdk.isRegistered());
		assertEquals(1, requests("registerApp").size());
		assertEquals(150000L, alarms(BeldaTraConsts.ALARM_TYPE_KEEP_ALIVE).get(0).getIntervalMs());
	}

	@Test
	public void anUnknownAppIsRefused() {
		init("nosuchapp");
		waitFor(() -> !mResults.isEmpty());
		assertEquals(BeldaTraCommon.ResultCode.UnknownApplication, mResults.get(0));
		assertFalse(BeldaTraSdk.getInstance().isRegistered());
	}

	@Test
	public void noServerIsANetworkError() throws Exception {
		stopServer();
		init(APP_ID);
		waitFor(() -> !mResults.isEmpty());
		assertEquals(BeldaTraCommon.ResultCode.NetworkError, mResults.get(0));
	}

	@Test
	public void aNewerConfigurationIsFetchedSavedAndSetsTheAlarmsAndTimeSlots() {
		BeldaTraSdk sdk = register(false);
		sdk.keepAlive();
		waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS).size() == 2);
		assertEquals(1, requests("getConfiguration").size());

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mApp);
		assertEquals(15 * 60000L, settings.getLong(BeldaTraSettings.PREF_CONFIGURATION_NOTIFY_INTERVAL, 0));
		assertEquals(mServerUrl + "ads/", sdk.getBaseUrlAds());
		for (String key : new String[] { "gps", "notify", "keepAlive" }) {
			assertEquals(key, 1, alarms(key).size());
		}
		assertEquals(60 * 60000L, alarms("keepAlive").get(0).getIntervalMs());
		assertEquals(2, count(BeldaTraStore.TimeSlots.getContentUri(APP_ID), null));
		assertEquals(2, alarms("startTimeSlots").size());
		assertEquals(2, alarms("stopTimeSlots").size());
	}

	@Test
	public void getContentStoresEachAd() {
		BeldaTraSdk sdk = registerWithTheStandInsAd();

		StorageManager storage = StorageManager.getInstance();
		assertTrue(new File(storage.getAudioPath("ad1", StorageManager.StorageType.Internal.ordinal())).isFile());
		assertTrue(new File(storage.getPscUrl("ad1")).isFile());
		Cursor ad = sdk.getBeldaTraDB().query(BeldaTraStore.Ads.getContentUri(APP_ID), null, null, null, null);
		assertTrue(ad.moveToFirst());
		long ttl = Long.parseLong(ad.getString(ad.getColumnIndex(BeldaTraStore.Ads.TTL)));
		// 1440 minutes, less the minute of the content validation reserve.
		assertEquals(System.currentTimeMillis() + 1439 * 60000L, ttl, 60000);
		ScheduledAlarm ttlAlarm = alarms(BeldaTraConsts.ALARM_TYPE_TTL).get(0);
		assertEquals(ttl, ttlAlarm.getTriggerAtMs());
		assertEquals(ad.getInt(ad.getColumnIndex(BeldaTraStore.Ads._ID)),
				shadowIntent(ttlAlarm).getIntExtra(AlarmService.EXTRA_ALARM_ID, -1));
		ad.close();
	}

	@Test
	public void anAdOfATypeThatTheServerDoesNotHaveIsDroppedAndTheNextOneStored() throws Exception {
		register(true);
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<response status=\"OK\"><ad id=\"ad0\" type=\"0\" fileName=\"ad1\" ttl=\"60\" priority=\"1\"/>"
						+ "<ad id=\"ad1\" type=\"3\" fileName=\"ad1\" ttl=\"60\" priority=\"2\"/></response>")));
		new GetContentResponseHandler().onDataReceived(reply);
		waitFor(() -> count(BeldaTraStore.Ads.getContentUri(APP_ID), "content_id='ad1'") == 1);
		assertEquals(1, count(BeldaTraStore.Ads.getContentUri(APP_ID), null));
	}

	@Test
	public void getContentWithNoAdsWaitsTheIntervalOfTheReply() throws Exception {
		BeldaTraSdk sdk = register(true);
		removeTheStandInsAd();
		sdk.getContent(null, null);
		waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).size() == 1);
		assertEquals(System.currentTimeMillis() + 30 * 60000L,
				alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).get(0).getTriggerAtMs(), 5000);
		assertEquals(0, count(BeldaTraStore.Ads.getContentUri(APP_ID), null));
	}

	@Test
	public void aFailedGetContentIsRetried() throws Exception {
		BeldaTraSdk sdk = register(true);
		stopServer();
		sdk.getContent(null, null);
		waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).size() == 1);
		assertEquals(System.currentTimeMillis() + 10 * 60000L,
				alarms(BeldaTraConsts.ALARM_TYPE_GET_CONTENT).get(0).getTriggerAtMs(), 5000);
	}

	@Test
	public void theNotifyAlarmSendsEachNotificationAndDeletesItOnOk() throws Exception {
		register(true);
		new NotificationUtils("ad1", "k1", BeldaTraStore.Notifications.Type.HEARD).notifyAd();
		new NotificationUtils("ad1", "k1", BeldaTraStore.Notifications.Type.ACTION).notifyAction(2, "phone", "5551234567");
		fire(alarms(BeldaTraConsts.ALARM_TYPE_NOTIFY).get(0));
		waitFor(() -> count(BeldaTraStore.Notifications.getContentUri(APP_ID), null) == 0);
		assertEquals(2, requests("notifyAds").size());
		String sent = String.join("\n", requests("notifyAds"));
		assertTrue(sent, sent.contains("type=1,") && sent.contains("actionType=2") && sent.contains("phone=5551234567"));
		assertEquals(0, count(BeldaTraStore.NotificationExtraData.getContentUri(APP_ID), null));
	}

	@Test
	public void eachFailedReplyGivesItsResultCode() throws Exception {
		assertEquals(BeldaTraCommon.ResultCode.NetworkError, outcome(null));
		assertEquals(BeldaTraCommon.ResultCode.RequestFailed, outcome(response(500, "<response status=\"OK\"/>")));
		assertEquals(BeldaTraCommon.ResultCode.EmptyResponseFromServer, outcome(response(200, "")));
		assertEquals(BeldaTraCommon.ResultCode.ParseDataFail, outcome(response(200, "not xml")));
		assertEquals(BeldaTraCommon.ResultCode.AppPaused, outcome(response(200, "<response status=\"FAIL\" code=\"AppPaused\"/>")));
		assertEquals(BeldaTraCommon.ResultCode.RequestFailed, outcome(response(200, "<response status=\"FAIL\" code=\"Odd\"/>")));
		assertEquals(BeldaTraCommon.ResultCode.Success, outcome(response(200, "<response status=\"OK\"/>")));
	}

	private static HttpResponse response(int aStatus, String aBody) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, aStatus, "");
		response.setEntity(new StringEntity(aBody, "UTF-8"));
		return response;
	}

	private static BeldaTraCommon.ResultCode outcome(HttpResponse aResponse) {
		BeldaTraCommon.ResultCode[] result = new BeldaTraCommon.ResultCode[1];
		SRCallbackWrapper wrapper = new SRCallbackWrapper(new IRequestListener() {
			public void onDataReceived(Document response) {
				result[0] = BeldaTraCommon.ResultCode.Success;
			}

			public void onDataFailed(BeldaTraCommon.ResultCode code, String errorMsg) {
				result[0] = code;
			}
		});
		wrapper.setResponse(aResponse);
		wrapper.run();
		return result[0];
	}
}

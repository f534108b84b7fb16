package com.beldatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class MessageSelectorTest extends SdkTest {

	MessageSelector mSelector;

	@Before
	public void setUpSelector() {
		BeldaTraSdk.getInstance().setContext(mApp);
		mSelector = MessageSelector.getInstance();
		mSelector.setContext(mApp);
	}

	@Test
	public void theFrequencyCapAllowsAdsUpToItsCountAndSpacing() {
		settings(2, 60, 0);
		assertTrue(mSelector.isAdInTimeFrame());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertTrue(mSelector.isAdInTimeFrame());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertFalse("a third ad in the time frame", mSelector.isAdInTimeFrame());

		PreferenceManager.getDefaultSharedPreferences(mApp).edit().clear().commit();
		settings(5, 60, 1);
		assertTrue(mSelector.isAdInTimeFrame());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
		assertFalse("an ad within the minute between ads", mSelector.isAdInTimeFrame());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		assertTrue(mSelector.isAdInTimeFrame());
	}

	@Test
	public void anExpiredAdAndOneWhoseFilesAreGoneAreSkipped() throws Exception {
		long now = System.currentTimeMillis();
		addAd("expired", 1, now - 1000, true);
		addAd("nofiles", 2, now + 3600000, false);
		addAd("good", 3, now + 3600000, true);
		assertEquals("good", mSelector.getMessageToPlay().getContentID());
		assertEquals(1, count(BeldaTraStore.Ads.getContentUri(""), "is_read=1 AND content_id='good'"));
		assertEquals("", mSelector.getMessageToPlay().getContentID());
	}

	@Test
	public void withNoAdToPlayTheFrequencyCapLogsNothing() throws Exception {
		settings(3, 60, 0);
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putInt(BeldaTraSettings.PREF_SDK_MODE, BeldaTraCommon.SDKMode.PRODUCTION.ordinal()).commit();
		BeldaTraSettings settings = new BeldaTraSettings(mApp);
		addAd("nofiles", 1, System.currentTimeMillis() + 3600000, false);
		assertEquals("", mSelector.getMessageToPlay().getContentID());
		assertEquals(0, settings.loadTimeFrameLog().size());

		addAd("good", 2, System.currentTimeMillis() + 3600000, true);
		assertEquals("good", mSelector.getMessageToPlay().getContentID());
		assertEquals("", mSelector.getMessageToPlay().getContentID());
		assertEquals(1, settings.loadTimeFrameLog().size());
	}

	private void settings(int aAdsInFrame, int aFrameMinutes, int aMinutesBetween) {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putInt(BeldaTraSettings.PREF_CONFIGURATION_NUM_OF_ADS_IN_TIME_FRAME, aAdsInFrame)
				.putLong(BeldaTraSettings.PREF_CONFIGURATION_AD_TIME_FRAME_INTERVAL, aFrameMinutes * 60000L)
				.putLong(BeldaTraSettings.PREF_CONFIGURATION_INTERVAL_BETWEEN_AD_PLAY, aMinutesBetween * 60000L).commit();
	}

	private void addAd(String aContentID, int aPriority, long aTtl, boolean aWithFiles) throws Exception {
		ContentValues ad = new ContentValues();
		ad.put("content_id", aContentID);
		ad.put("type", MessageData.MsgType.ONLY_AUDIO.ordinal());
		ad.put("time_to_leave", String.valueOf(aTtl));
		ad.put("security_key", "k");
		ad.put("priority", aPriority);
		ad.put("is_read", 0);
		ad.put("storage", StorageManager.StorageType.Internal.ordinal());
		BeldaTraSdk.getInstance().saveDataInDB(BeldaTraStore.Ads.getContentUri(""), ad);
		if (aWithFiles) {
			File audio = new File(StorageManager.getInstance().getAudioPath(aContentID, ad.getAsInteger("storage")));
			audio.getParentFile().mkdirs();
			assertTrue(audio.createNewFile());
		}
	}
}

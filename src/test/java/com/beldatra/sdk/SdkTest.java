package com.beldatra.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The SDK in a new process of the app, beside the stand-in server of stubs/, started on the port
 * of the app's SERVER_URL meta-data with a copy of stubs/data.
 */
@RunWith(SdkTestRunner.class)
public abstract class SdkTest {

	static final String APP_ID = "sexyspaceinvaders";

	Application mApp;
	String mServerUrl;
	Path mServerFolder;
	Process mServer;
	List<String> mServerOutput = new CopyOnWriteArrayList<String>();
	List<BeldaTraCommon.ResultCode> mResults = new CopyOnWriteArrayList<BeldaTraCommon.ResultCode>();

	@Before
	public void setUpSdk() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "4d1f0a93c2b7e865");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		newProcess();
		mServerFolder = Files.createTempDirectory("beldatra-server");
		copy(Paths.get("stubs/data"), mServerFolder);
		startServer();
	}

	@After
	public void stopServer() throws Exception {
		if (mServer != null) {
			mServer.destroy();
			mServer.waitFor();
			mServer = null;
		}
	}

	void startServer() throws Exception {
		mServerUrl = mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(SRRequest.META_DATA_SERVER_URL);
		mServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BeldaTraServer.java",
				String.valueOf(new URL(mServerUrl).getPort()), mServerFolder.toString()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
		new Thread(() -> out.lines().forEach(mServerOutput::add)).start();
		waitFor(() -> !mServerOutput.isEmpty());
	}

	/**
	 * Forgets the SDK's objects, as a new process of the app would; stored settings and tables stay.
	 */
	static void newProcess() throws Exception {
		Object[][] singletons = { { BeldaTraSdk.class, "mInstance" }, { BeldaTra.class, "instance" },
				{ AlarmService.class, "mInstance" }, { BeldaTraContentOpenHelper.class, "instance" },
				{ StorageManager.class, "mInstance" }, { MessageSelector.class, "mInstance" } };
		for (Object[] singleton : singletons) {
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	void init(String aAppID) {
		BeldaTra.getInstance().Init(mApp, aAppID, null, (code, message) -> mResults.add(code));
	}

	/**
	 * Registers the app at the stand-in, and has it configured when aConfigure.
	 */
	BeldaTraSdk register(boolean aConfigure) {
		init(APP_ID);
		waitFor(() -> mResults.contains(BeldaTraCommon.ResultCode.Success));
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		if (aConfigure) {
			sdk.getConfiguration();
			waitFor(() -> alarms(BeldaTraConsts.ALARM_TYPE_STOP_TIME_SLOTS).size() == 2);
		}
		return sdk;
	}

	/**
	 * Registers and configures the app, and has it get the stand-in's ad, delivered and stored.
	 */
	BeldaTraSdk registerWithTheStandInsAd() {
		BeldaTraSdk sdk = register(true);
		sdk.getContent(null, null);
		waitFor(() -> count(BeldaTraStore.Notifications.getContentUri(APP_ID), "type=2") == 1);
		return sdk;
	}

	void removeTheStandInsAd() throws Exception {
		Files.delete(mServerFolder.resolve("ads/ad1"));
		Files.delete(mServerFolder.resolve("ads/ad1.html"));
	}

	void waitFor(BooleanSupplier aCondition) {
		// Counted in sleeps, since Robolectric's clock stands still.
		for (int wait = 0; !aCondition.getAsBoolean(); wait++) {
			assertTrue("timed out", wait < 750);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	List<String> requests(String aAction) {
		return mServerOutput.stream().filter(line -> line.startsWith(aAction + " ")).collect(Collectors.toList());
	}

	int count(Uri aUri, String aSelection) {
		Cursor cursor = BeldaTraSdk.getInstance().getBeldaTraDB().query(aUri, null, aSelection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	List<ScheduledAlarm> alarms(String aKey) {
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowIntent(alarm).hasExtra(aKey)) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	static Intent shadowIntent(ScheduledAlarm aAlarm) {
		return shadowOf(aAlarm.operation).getSavedIntent();
	}

	/**
	 * Fires the alarm as AlarmManager would, and lets the receiver run.
	 */
	void fire(ScheduledAlarm aAlarm) throws PendingIntent.CanceledException {
		aAlarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void sendBroadcast(Intent aIntent) {
		mApp.sendBroadcast(aIntent.setClass(mApp, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void copy(Path aFrom, Path aTo) throws Exception {
		for (File file : aFrom.toFile().listFiles()) {
			if (file.isDirectory()) {
				Files.createDirectories(aTo.resolve(file.getName()));
				copy(file.toPath(), aTo.resolve(file.getName()));
			} else {
				Files.copy(file.toPath(), aTo.resolve(file.getName()));
			}
		}
	}
}

package com.elvilio.sexyspaceinvaders;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.beldatra.sdk.SdkTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): the launcher activity under Robolectric, the host, with the BeldaTra
 * stand-in of stubs/ already running. It plays a few taps and writes a PNG of the screen.
 */
@RunWith(SdkTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The host device's id, which the SDK needs to register.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ab3c0ffee12d9a7");
		SpaceInvadersActivity activity = Robolectric.buildActivity(SpaceInvadersActivity.class).setup().get();
		// This waits at most 750 rounds of 20 ms (15 s) for the activity's first log line, idling
		// the main looper each round so posted work runs.
		for (int wait = 0; ShadowLog.getLogsForTag(SpaceInvadersActivity.TAG).isEmpty() && wait < 750; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SpaceInvadersActivity.TAG)) {
			System.out.println(item.msg);
		}

		GameView game = activity.findViewById(R.id.game);
		// The idle time after each tap lets the game run its frames before the next tap.
		tap(game, game.ship.x + 20, 60, 3000);
		tap(game, 40, 60, 400);
		tap(game, game.ship.x + 30, 40, 600);
		System.out.println("Hits: " + game.hits + ", shells flying: " + game.shells.size());

		// This needs the view laid out by setup(), because createBitmap throws for a width or
		// height of 0.
		Bitmap screen = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(screen));
		// The path is relative to the working folder and is made absolute so the printed path can
		// be opened.
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	private static void tap(GameView aGame, int aX, int aY, long aThenMillis) {
		long now = SystemClock.uptimeMillis();
		aGame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, aX, aY, 0));
		// idleFor moves Robolectric's clock forward and runs what is due, with no real wait. Only
		// ACTION_DOWN is sent, never ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aThenMillis));
	}
}

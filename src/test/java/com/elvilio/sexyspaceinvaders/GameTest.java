package com.elvilio.sexyspaceinvaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.beldatra.sdk.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class GameTest {

	@Test
	public void theActivityStartsWithTheGameView() {
		SpaceInvadersActivity activity = Robolectric.buildActivity(SpaceInvadersActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.game) instanceof GameView);
	}

	@Test
	public void aShellAboveTheShipHitsItEvenWhereAMoveJumpsPastItsRow() {
		GameView game = game();
		// A ship one pixel high at y=202: a shell from y=50 moves 4 pixels a frame, from 198 to 202 and
		// then past it, so only the sweep from the last y finds it.
		game.ship = new GridObject(100, 201, 1, new String[] { "#####" });
		tap(game, 102, 51);
		frames(game, 100);
		assertEquals(1, game.hits);
		assertTrue(game.shells.isEmpty());
	}

	@Test
	public void aShellBesideTheShipLeavesTheScreenWithNoHit() {
		GameView game = game();
		tap(game, game.ship.x - 5, 50);
		// At 4 pixels a frame, 200 frames move a shell 800 pixels, more than the 480-pixel height.
		frames(game, 200);
		assertEquals(0, game.hits);
		assertTrue(game.shells.isEmpty());
	}

	private static GameView game() {
		GameView game = new GameView(RuntimeEnvironment.getApplication(), null);
		// Without a layout the view is 0 by 0. This gives it a 320 by 480 screen.
		game.layout(0, 0, 320, 480);
		return game;
	}

	private static void tap(GameView aGame, int aX, int aY) {
		long now = SystemClock.uptimeMillis();
		aGame.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, aX, aY, 0));
		// The assertion fails if the tap does not add exactly one shell, so each game takes only
		// one tap through this helper.
		assertEquals(1, aGame.shells.size());
	}

	private static void frames(GameView aGame, int aCount) {
		for (int i = 0; i < aCount; i++) {
			aGame.step();
		}
	}
}

/*
 * Drives Square1's touch handler, key handling, Finish0 and score loading directly on a Game
 * opened without a surface, so no game thread runs and nothing consumes the commands. Each check
 * sets the screen state the handler reads (init, flug_button, pause, hold), clears key_init, sends
 * the gesture, and reads back the command string the handler left in key_init. Score checks go
 * through SharedPreferences files named high_scorea to high_scorec, each holding its value as a
 * string under text.
 */
package jp.quarotec.kngw.square1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** What the activity and the touch handlers do on their own, with no game thread running. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts from a freshly created
	 * activity.
	 */
	private final Game game = Game.open();
	private final Square1_View view = game.view;

	/**
	 * Returns "" when the touch maps to no command, since key_init is cleared first; the
	 * flug_button values used below are 0 on the title, 1 in play, 2 while paused and 3 on the
	 * score and mode screens.
	 */
	private String tapOn(String screen, int buttons, float x, float y) {
		view.init = screen;
		view.flug_button = buttons;
		view.key_init = "";
		game.tap(x, y);
		return view.key_init;
	}

	@Test
	public void touchesMapToCommandsOnEachScreen() {
		assertEquals("ghost_change", tapOn("title", 0, 20, 790));
		assertEquals("volume_change", tapOn("title", 0, 377, 790));
		assertEquals("start", tapOn("title", 0, 140, 316));
		assertEquals("show_high_score", tapOn("title", 0, 140, 426));
		assertEquals("intro", tapOn("title", 0, 140, 536));
		assertEquals("web", tapOn("title", 0, 140, 646));

		assertEquals("rotate_single", tapOn("main", 1, 150, 400));
		assertEquals("pause", tapOn("main", 1, 20, 790));
		assertEquals("hold", tapOn("main", 1, 198, 790));
		// A hold value of 2 makes the hold button give no command.
		view.hold = 2;
		assertEquals("hold refused until the piece is placed", "", tapOn("main", 1, 198, 790));

		// With pause 1 and flug_button 2, the PAUSE and HOLD positions give saikai and goto_title
		// instead of pause and hold.
		view.pause = 1;
		assertEquals("saikai", tapOn("main", 2, 20, 790));
		assertEquals("goto_title", tapOn("main", 2, 198, 790));

		assertEquals("goto_title", tapOn("show_high_score", 3, 20, 790));
		assertEquals("end", tapOn("show_high_score", 3, 377, 790));
		assertEquals("normal_mode_high_score_reset", tapOn("show_high_score", 3, 140, 230));
		assertEquals("event_mode_high_score_reset", tapOn("show_high_score", 3, 140, 450));
		assertEquals("time_trial_high_score_reset", tapOn("show_high_score", 3, 140, 670));
		assertEquals("normal_mode_start0", tapOn("start0", 3, 60, 50));
		assertEquals("event_mode_start0", tapOn("start0", 3, 60, 230));
		assertEquals("time_trial_start0", tapOn("start0", 3, 60, 515));
	}

	/**
	 * Drags from design (150, 300) in the play area with the game in play; dx and dy are screen
	 * pixels, not design units.
	 */
	private String swipe(float dx, float dy, long millis) {
		view.init = "main";
		view.flug_button = 1;
		view.key_init = "";
		game.swipe(150, 300, dx, dy, millis);
		return view.key_init;
	}

	@Test
	public void swipesMoveAndOnlyFastFlingsHardDrop() {
		// Slow drags of 40 pixels over 200 ms (0.2 px/ms) move one way; 200 pixels over 40 ms (5
		// px/ms) is fast enough to hard-drop.
		assertEquals("left", swipe(-40, 0, 200));
		assertEquals("right", swipe(40, 0, 200));
		assertEquals("down", swipe(0, 40, 200));
		assertEquals("hard_drop", swipe(0, 200, 40));
		assertEquals("no command below the play area", "", tapOn("main", 1, 150, 840));
	}

	/** 914dp at density 3: a screen 2742 pixels high. */
	@Test
	@Config(qualifiers = "w411dp-h914dp-xxhdpi")
	public void aFastFlingHardDropsOnAScreenTallerThan1920Pixels() {
		// 600 pixels in 40 ms is 15 px/ms; the check is that the taller screen still reads this as
		// a hard drop rather than a move.
		assertEquals("hard_drop", swipe(0, 600, 40));
	}

	@Test
	public void backMenuAndSearchAreSwallowedOtherKeysPassOn() {
		List<Integer> reached = new ArrayList<>();
		// Records each key that gets past the activity; returning false lets the event go on.
		view.setOnKeyListener((v, code, event) -> {
			reached.add(code);
			return false;
		});
		// Key events go to the focused view, so the listener only hears them once the view has
		// focus.
		view.requestFocus();
		for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH}) {
			// true from dispatchKeyEvent with nothing recorded means the activity consumed these
			// three key-downs itself.
			assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		}
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// Only the key-downs are swallowed: BACK's key-up still reaches the view, as does any
		// other key-down.
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK), reached);
		assertFalse(game.activity.isFinishing());
	}

	@Test
	public void leavingPausesAGameClearsKeysElsewhereAndEndsInOtherStates() {
		// In play, Finish0 queues pause and stops the music, which startSound_bgm started because
		// volume is 100.
		view.init = "main";
		view.volume = 100;
		view.bgm_player = MediaPlayer.create(game.activity, R.raw.bgm_tate1);
		view.startSound_bgm();
		game.activity.Finish0();
		assertEquals("pause", view.key_init);
		assertFalse(view.bgm_player.isPlaying());

		// Already paused, Finish0 clears any queued command instead.
		view.pause = 1;
		game.activity.Finish0();
		assertEquals("", view.key_init);

		// On the title it only clears key_init; the process lives on.
		view.pause = 0;
		view.init = "title";
		view.key_init = "start";
		game.activity.Finish0();
		assertEquals("", view.key_init);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// On the web screen Finish0 saves the scores and kills the process; high_score[3] goes to
		// high_scorec as "9".
		view.init = "web";
		view.high_score[3] = 9;
		game.activity.Finish0();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("9", game.saved("high_scorec"));
	}

	@Test
	public void missingScoresStartAtZeroAndSavedOnesAreReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		// Scores a and c are saved and b is removed before a new Game loads them.
		context.getSharedPreferences("high_scorea", Context.MODE_PRIVATE).edit().putString("text", "5").commit();
		context.getSharedPreferences("high_scoreb", Context.MODE_PRIVATE).edit().remove("text").commit();
		context.getSharedPreferences("high_scorec", Context.MODE_PRIVATE).edit().putString("text", "7").commit();
		Game again = Game.open();
		assertEquals(5, again.view.high_score[1]);
		assertEquals(0, again.view.high_score[2]);
		assertEquals(7, again.view.high_score[3]);
		assertEquals("5", again.saved("high_scorea"));
		// The missing score is read as 0 and written back as "0", so after loading all three files
		// hold a value.
		assertEquals("0", again.saved("high_scoreb"));
		assertEquals("7", again.saved("high_scorec"));
	}
}

/*
 * End-to-end checks that run the real game thread on a started Game and drive it only through
 * taps, swipes and the Game helpers, waiting on the view's fields between steps. Each test plays
 * one job from the title: settings, mode select, a normal game to game over, hold, the landing
 * guide, pause, events, time trial, score reset, the how-to screen, the web link and leaving the
 * app. Board set-ups happen inside Game.paused(), so the game thread is waiting while the test
 * writes to the board. The @After method ends the game thread before the next test builds a new
 * activity.
 */
package jp.quarotec.kngw.square1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.Process;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** One test a job, each through the running game as a player drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private Game game;

	@After
	public void endThread() {
		// Null when start() failed before assigning it, so there is no thread to end.
		if (game != null) {
			game.end();
		}
	}

	private Square1_View start() {
		game = Game.start();
		return game.view;
	}

	@Test
	public void startShowsTitleWithAdAndInitialisedScores() {
		Square1_View view = start();
		assertSame("title", view.init);
		// The ad slot is a LinearLayout whose first child is an AdView.
		assertTrue(game.activity.findViewById(R.id.AdView) instanceof android.widget.LinearLayout);
		assertTrue(((android.view.ViewGroup) game.activity.findViewById(R.id.AdView)).getChildAt(0) instanceof AdView);
		assertSame(view, ((android.view.ViewGroup) game.activity.findViewById(R.id.linearLayout)).getChildAt(0));
		// Starting with no saved scores writes "0" to all three files.
		assertEquals("0", game.saved("high_scorea"));
		assertEquals("0", game.saved("high_scoreb"));
		assertEquals("0", game.saved("high_scorec"));
	}

	@Test
	public void titleTogglesGhostAndSound() {
		Square1_View view = start();
		// button1 on the title is GHOST; one press turns guide off.
		game.button(view.button1_x, view.button1_y);
		game.waitFor(() -> view.guide == 0 && view.key_init == "");
		game.soundOn();
		game.startMode(view.button_normal_mode_start_y);
		// After SOUND the music plays once a game starts.
		assertTrue(view.bgm_player.isPlaying());
		game.dropAndWait();
		// Placing a piece plays put_tate1 through the SoundPool.
		assertTrue(shadowOf(view.mSoundPool).wasResourcePlayed(R.raw.put_tate1));
		assertEquals("no landing guide while GHOST is off", 0, view.y_sub);
	}

	@Test
	public void modeSelectGoesBackToTitleAndStartsEachMode() {
		Square1_View view = start();
		game.button(view.button_title_start_x, view.button_title_start_y);
		game.waitFor(() -> view.init == "start0" && view.flug_button == 3);
		game.button(view.button1_x, view.button1_y);
		game.title();
		game.startMode(view.button_event_mode_start_y);
		assertEquals(2, view.game_mode);
	}

	@Test
	public void normalGameMovesRotatesDropsAndEndsWithHighScore() {
		Square1_View view = start();
		game.startMode(view.button_normal_mode_start_y);
		assertEquals(1, view.game_mode);
		int x = view.xx;
		// A slow 40-pixel drag left lowers xx, and one right raises it again.
		game.swipe(150, 300, -40, 0, 100);
		game.waitFor(() -> view.xx < x && view.key_init == "");
		int left = view.xx;
		game.swipe(150, 300, 40, 0, 100);
		game.waitFor(() -> view.xx > left);
		// Sets a vertical bar over column 6 with row 20 full except column 6; the tap in the play
		// area then turns it, and a2 reads 2.
		game.paused(() -> {
			game.bar(6, 1);
			game.fillRow(20, 6);
		});
		game.tap(150, 300);
		game.waitFor(() -> view.a2 == 2);
		game.waitFor(() -> view.key_init == "");
		// The bar is set upright again above the gap, so the drop fills it and clears row 20: one
		// line, 100 points.
		game.paused(() -> game.bar(6, 1));
		game.dropAndWait();
		assertEquals(1, view.line);
		assertEquals(100, view.score);
		// Hard drops pile pieces until the game leaves main.
		while (view.init == "main") {
			game.dropAndWait();
		}
		game.gameOver();
		// flug_game_over is 1 for a normal end; a cleared time trial gives 2.
		assertEquals(1, view.flug_game_over);
		// The 100 from the line clear is the new best in high_scorea.
		assertEquals("100", game.saved("high_scorea"));
		game.button(view.button1_x, view.button1_y);
		game.waitFor(() -> view.init == "title");
	}

	@Test
	public void holdKeepsAPieceAndSwapsItBack() {
		Square1_View view = start();
		game.startMode(view.button_normal_mode_start_y);
		int first = view.a1, next = view.block_next;
		game.button(view.button3_x, view.button3_y);
		// HOLD keeps the falling piece in hold_a1 and brings in the next; hold then reads 2.
		game.waitFor(() -> view.hold == 2);
		game.playing();
		assertEquals(first, view.hold_a1);
		assertEquals(next, view.a1);
		game.button(view.button3_x, view.button3_y);
		// Read with no wait, since with hold 2 the touch handler queues nothing.
		assertEquals("hold is refused until the piece is placed", "", view.key_init);
		game.dropAndWait();
		int second = view.a1;
		// After a placement HOLD works again and swaps: the held piece falls and the current one
		// is kept, with hold reading 5.
		game.button(view.button3_x, view.button3_y);
		game.waitFor(() -> view.hold == 5);
		game.playing();
		assertEquals(first, view.a1);
		assertEquals(second, view.hold_a1);
	}

	@Test
	public void ghostShowsWhereThePieceLands() {
		Square1_View view = start();
		game.startMode(view.button_normal_mode_start_y);
		// A one-element array, since the lambda cannot assign a local; it keeps the last y_sub
		// read.
		int[] landing = {0};
		// Waits until the guide row is below the piece's row.
		game.waitFor(() -> (landing[0] = view.y_sub) > view.yy);
		game.dropAndWait();
		int top = 1;
		// The first row from the top with a settled cell.
		while (game.settled(top) == 0) {
			top++;
		}
		assertEquals("the piece settles where the guide showed", landing[0], top);
	}

	@Test
	public void pauseResumesAfterALongPauseAndLeavesToTitle() {
		Square1_View view = start();
		game.startMode(view.button_normal_mode_start_y);
		game.paused(() -> {
			game.bar(6, 1);
			game.fillRow(20, 6);
			// The test thread sleeps 2 s while the game is paused.
			Game.pause(2000);
		});
		int row = view.yy;
		// After resume the piece keeps falling: the long pause has not stopped it.
		game.waitFor(() -> view.yy > row);
		game.dropAndWait();
		game.button(view.button1_x, view.button1_y);
		game.waitFor(() -> view.pause == 1 && view.key_init == "");
		// While paused, button3 gives goto_title; the 100 from the cleared row is saved on the
		// way.
		game.button(view.button3_x, view.button3_y);
		game.waitFor(() -> view.init == "title");
		assertEquals("100", game.saved("high_scorea"));
	}

	@Test
	public void eventModeStartsAnEventAfterItsCountOfPieces() {
		Square1_View view = start();
		game.startMode(view.button_event_mode_start_y);
		// event_count one short of event_kaisuu, so the next placement fires the event.
		game.paused(() -> view.event_count = view.event_kaisuu - 1);
		game.drop();
		// The count starts again from 0 when the event fires.
		game.waitFor(() -> view.event_count == 0);
		game.waitFor(() -> view.flug_eve == 1 || view.flug_eve == 2);
		assertTrue(view.event_kaisuu >= 10 && view.event_kaisuu <= 35);
	}

	@Test
	public void timeTrialEndsClearedWithTimeAndBonus() {
		Square1_View view = start();
		game.startMode(view.button_time_trial_start_y);
		assertEquals(3, view.game_mode);
		int grey = 0;
		// Time trial starts with rows 11 to 20 each holding five settled grey (colour 8) cells: 50
		// in all.
		for (int j = 11; j <= 20; j++) {
			int inRow = 0;
			for (int i = 1; i <= 10; i++) {
				if (view.color_x_y[i][j] == 8 && view.b[i][j] == 2) {
					inRow++;
				}
			}
			assertEquals("grey cells in distinct columns of row " + j, 5, inRow);
			grey += inRow;
		}
		assertEquals(50, grey);
		game.paused(() -> {
			// Only five grey cells are left, all in row 20, which the bar completes; clearing them
			// ends the trial.
			game.clearBoard();
			game.fillRow(20, 6);
			for (int i = 1; i <= 5; i++) {
				view.color_x_y[i][20] = 8;
			}
			game.bar(6, 1);
		});
		game.drop();
		game.gameOver();
		assertEquals(2, view.flug_game_over);
		// 100 for the line plus 1000 per unit of keika_jikan under 1000; with keika_jikan 30 that
		// is 970,100.
		assertEquals(100 + (1000 - view.keika_jikan) * 1000, view.score);
		assertEquals(Integer.toString(view.score), game.saved("high_scorec"));
	}

	@Test
	public void highScoreScreenResetsOneScore() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		String[] names = {"high_scorea", "high_scoreb", "high_scorec"};
		// All three scores start at 300 so a reset shows in exactly one file.
		for (String name : names) {
			context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("text", "300").commit();
		}
		Square1_View view = start();
		game.button(view.button_title_show_hi_score_x, view.button_title_show_hi_score_y);
		game.waitFor(() -> view.init == "show_high_score" && view.flug_button == 3);
		game.button(view.button_event_mode_high_score_reset_x, view.button_event_mode_high_score_reset_y);
		// Resetting the event score zeroes high_score[2] and high_scoreb and leaves the other two.
		game.waitFor(() -> view.high_score[2] == 0 && view.key_init == "");
		assertEquals("300", game.saved("high_scorea"));
		assertEquals("0", game.saved("high_scoreb"));
		assertEquals("300", game.saved("high_scorec"));
		game.button(view.button1_x, view.button1_y);
		game.waitFor(() -> view.init == "title");
	}

	@Test
	public void howToPlayGoesBackToTitle() {
		Square1_View view = start();
		game.button(view.button_title_intro_x, view.button_title_intro_y);
		game.waitFor(() -> view.init == "intro" && view.flug_button == 3);
		game.button(view.button1_x, view.button1_y);
		game.waitFor(() -> view.init == "title");
	}

	@Test
	public void webOpensTheSiteInTheBrowser() {
		Square1_View view = start();
		game.button(view.button_title_web_x, view.button_title_web_y);
		game.waitFor(() -> view.init == "web");
		// The web screen starts WebAccess; peek waits for it without taking it, and get then takes
		// it.
		game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
		Intent web = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(WebAccess.class.getName(), web.getComponent().getClassName());
		// Building WebAccess with that intent runs its onCreate, which starts the browser intent
		// and finishes.
		WebAccess access = Robolectric.buildActivity(WebAccess.class, web).setup().get();
		Intent browser = shadowOf(access).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(access.getString(R.string.site_url)), browser.getData());
		assertTrue(access.isFinishing());
	}

	@Test
	public void endAndDialogOkSaveScoresAndEndTheApp() {
		Square1_View view = start();
		view.high_score[1] = 70;
		// button3 on the title is END: it saves the scores and kills the process at once, with no
		// dialog.
		game.button(view.button3_x, view.button3_y);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("70", game.saved("high_scorea"));

		// Clears the kill record so the dialog path is checked on its own.
		ShadowProcess.clearKilledProcesses();
		view.high_score[1] = 80;
		game.activity.Dialog_Ready();
		// OK on the latest AlertDialog; idling the main looper runs any work still queued by the
		// click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("80", game.saved("high_scorea"));
	}

	@Test
	public void leavingWhilePlayingPausesGameAndMusic() {
		Square1_View view = start();
		game.soundOn();
		game.startMode(view.button_normal_mode_start_y);
		// Pausing and stopping the activity pauses the game and stops the music without killing
		// the process.
		game.controller.pause().stop();
		game.waitFor(() -> view.pause == 1);
		assertFalse(view.bgm_player.isPlaying());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		int row = view.yy;
		// A second later the piece has not moved, and the buttons are the paused set (2).
		Game.pause(1000);
		assertEquals(row, view.yy);
		assertEquals(2, view.flug_button);
		// BACK is still swallowed while paused.
		assertTrue(game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.activity.isFinishing());
	}
}

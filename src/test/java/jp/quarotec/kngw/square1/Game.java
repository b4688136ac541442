/*
 * Plays the device's part around Square1 in tests: it builds the activity with Robolectric, swaps
 * the view's surface holder for a bitmap-backed Display, and turns design coordinates into touch
 * events the view dispatches. open() stops there; start() also calls surfaceCreated, which starts
 * the game thread, and waits for the title. The wait helpers poll the view's fields (init,
 * sub_init, key_init, pause, flug_button) from the test thread while the game thread changes them,
 * and end() must run after each started game so that thread does not outlive the test.
 */
package jp.quarotec.kngw.square1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a device gives it: Square1 started by Robolectric, a display surface whose
 * lockCanvas() draws on a bitmap and waits for the next 1/60 s frame, the media decoder's part, and
 * the player's touches at the buttons' design coordinates.
 */
final class Game {
	/**
	 * 16,666,666 ns after integer division: one frame at 60 Hz.
	 */
	private static final long FRAME_NANOS = 1_000_000_000L / 60;

	/**
	 * The view's surface: a bitmap of the surface's size, posted at most once a display frame.
	 * As on a device, lockCanvas() holds the surface until unlockCanvasAndPost(), so only one
	 * thread draws at a time.
	 */
	static final class Display extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap;
		private final Canvas canvas;
		private final ReentrantLock surfaceLock = new ReentrantLock();
		/**
		 * The System.nanoTime() value before which the next lockCanvas() sleeps; 0 at first, so
		 * the first frame is not delayed.
		 */
		private long nextFrame;

		Display(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas() {
			// Taken before the wait, so a second drawing thread blocks here until the first one
			// posts.
			surfaceLock.lock();
			// Paced by real time: Robolectric's SystemClock stands still while its looper is paused.
			long wait = nextFrame - System.nanoTime();
			if (wait > 0) {
				try {
					// Thread.sleep takes milliseconds plus leftover nanoseconds: a wait of
					// 16,666,666 ns becomes sleep(16, 666666).
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the calling thread can still see it; the
					// frame then goes ahead early.
					Thread.currentThread().interrupt();
				}
			}
			// Scheduling from the later of now and the due time keeps a late caller from banking
			// frames: a lock arriving 100 ms late gets its next frame 16.7 ms after now, not
			// several at once.
			nextFrame = Math.max(System.nanoTime(), nextFrame) + FRAME_NANOS;
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas posted) {
			// ReentrantLock.unlock() throws IllegalMonitorStateException unless the calling thread
			// holds the lock, so the post must come from the thread that locked.
			surfaceLock.unlock();
		}
	}

	final ActivityController<Square1> controller;
	final Square1 activity;
	final Square1_View view;
	final Display display;
	/**
	 * Down time of the latest gesture; each gesture adds 1000 ms, so its down follows the previous
	 * gesture's up whenever millis is under a second.
	 */
	private long eventTime = SystemClock.uptimeMillis();

	private Game() {
		// The device's decoder knows each sound's length; Robolectric's MediaPlayer must be told.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(Square1.class).setup();
		activity = controller.get();
		view = (Square1_View) Square1.layout2.getChildAt(0);
		display = new Display((int) view.disp_width, (int) view.disp_height);
		// From here on the view locks and posts on the Display rather than on a real surface.
		view.holder = display;
	}

	/** Starts the app without a surface: no game thread runs. */
	static Game open() {
		return new Game();
	}

	/** Starts the app, creates its surface and waits until the title takes taps. */
	static Game start() {
		Game game = new Game();
		// Robolectric never creates the surface, so the callback is called by hand; it is what
		// starts the game thread.
		game.view.surfaceCreated(game.display);
		game.title();
		return game;
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupted test thread fails the test rather than carrying on with a short wait.
			throw new AssertionError(e);
		}
	}

	/** Waits up to 20 s for the condition, failing the test if it never holds. */
	void waitFor(BooleanSupplier condition) {
		// Polls every 5 ms; the failure message shows the view's state so a stuck screen can be
		// told apart.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: init=" + view.init + " sub_init=" + view.sub_init
						+ " key_init=" + view.key_init);
			}
			pause(5);
		}
	}

	private void send(long at, int action, float x, float y) {
		// obtain(downTime, eventTime, action, x, y, metaState): all events of one gesture share
		// eventTime as their down time.
		MotionEvent e = MotionEvent.obtain(eventTime, at, action, x, y, 0);
		view.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched, so the view has to copy anything it
		// keeps.
		e.recycle();
	}

	/** A tap at design coordinates (480×854 grid). */
	void tap(float designX, float designY) {
		eventTime += 1000;
		// Design to screen: x is scaled by dx, y by dy and shifted by dp; with dy 2 and dp 100 a
		// design y of 790 lands at 1680.
		float x = designX * view.dx, y = designY * view.dy + view.dp;
		send(eventTime, MotionEvent.ACTION_DOWN, x, y);
		// Up 50 ms later at the same spot, so the handler sees a tap rather than a drag.
		send(eventTime + 50, MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on a button whose top-left corner is at design (x, y). */
	void button(int x, int y) {
		// 20 design units in from the corner lands inside the button.
		tap(x + 20, y + 20);
	}

	/** A drag from design (x, y) by (dx, dy) screen pixels over the given milliseconds. */
	void swipe(float designX, float designY, float dx, float dy, long millis) {
		eventTime += 1000;
		float x = designX * view.dx, y = designY * view.dy + view.dp;
		send(eventTime, MotionEvent.ACTION_DOWN, x, y);
		// Four moves at quarter steps: 200 pixels over 40 ms gives points 50, 100, 150 and 200
		// pixels down at 10, 20, 30 and 40 ms, then the up at the end point.
		for (int i = 1; i <= 4; i++) {
			send(eventTime + millis * i / 4, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
		}
		send(eventTime + millis, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Waits until a piece is falling and the game takes input. */
	void playing() {
		waitFor(() -> view.init == "main" && falling());
	}

	/** A piece is on the board (cells of value 1) and the frame loop takes input. */
	private boolean falling() {
		// A queued command or a pause means the frame loop still has input to handle.
		if (view.sub_init != "move" || view.key_init != "" || view.pause != 0) {
			return false;
		}
		for (int i = 1; i <= 10; i++) {
			for (int j = 1; j <= 20; j++) {
				// Counts only value 1; settled cells hold 2, the value settled() counts.
				if (view.b[i][j] == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until the title takes taps: main_exe clears key_init 500 ms after the title shows. */
	void title() {
		waitFor(() -> view.init == "title");
		// 700 ms leaves 200 ms over the 500 ms before key_init is cleared.
		pause(700);
	}

	/** START on the title, then the mode button at design y (x 40), then waits for the first piece. */
	void startMode(int modeY) {
		button(view.button_title_start_x, view.button_title_start_y);
		waitFor(() -> view.init == "start0" && view.flug_button == 3);
		button(40, modeY);
		playing();
	}

	/** Waits for the game-over screen, drawn after the high score is saved and the end sound. */
	void gameOver() {
		waitFor(() -> view.init == "game_over" && view.flug_button == 3);
		pause(700);
	}

	/** PAUSE; while the game thread waits in Pause(), runs the set-up; then RESUME. */
	void paused(Runnable setUp) {
		// The piece must be falling first, since PAUSE is read from the play buttons (flug_button
		// 1).
		playing();
		button(view.button1_x, view.button1_y);
		// pause 1 with key_init cleared shows the game thread has taken the command and waits, so
		// setUp can change the board without racing it.
		waitFor(() -> view.pause == 1 && view.key_init == "");
		setUp.run();
		// The same button position gives saikai while paused, which resumes.
		button(view.button1_x, view.button1_y);
		playing();
	}

	/** A fast downward fling in the play area: a hard drop. */
	void drop() {
		swipe(150, 300, 0, 200, 40);
	}

	/** Hard-drops the falling piece and waits for the next one. */
	void dropAndWait() {
		// event_count changes with each placed piece, so a change shows the drop has landed.
		int placed = view.event_count;
		drop();
		waitFor(() -> view.event_count != placed || view.init != "main");
		// Then the next piece, unless the drop ended the game and left main.
		waitFor(() -> view.init != "main" || falling());
	}

	/** Makes the falling piece a vertical bar in the given column, top cell at the given row. */
	void bar(int column, int row) {
		view.a1 = 1;
		view.a2 = 1;
		view.y0 = 0;
		view.color = 1;
		// For bar(6, 1) this gives xx 4 and yy 1.
		view.xx = column - 2;
		view.yy = row;
	}

	void clearBoard() {
		for (int i = 1; i <= 10; i++) {
			for (int j = 1; j <= 20; j++) {
				view.b[i][j] = 0;
				// Only rows 1..20 and columns 1..10; index 0 of each array is left as it is.
				view.color_x_y[i][j] = 0;
			}
		}
	}

	/** Settles blocks of colour 2 across the row, leaving the given column empty. */
	void fillRow(int row, int gap) {
		for (int i = 1; i <= 10; i++) {
			if (i != gap) {
				view.b[i][row] = 2;
				view.color_x_y[i][row] = 2;
			}
		}
	}

	/** The number of settled cells in a board row. */
	int settled(int row) {
		int n = 0;
		for (int i = 1; i <= 10; i++) {
			if (view.b[i][row] == 2) {
				n++;
			}
		}
		return n;
	}

	/** SOUND on the title, waiting until the title takes taps again. */
	void soundOn() {
		button(view.button2_x, view.button2_y);
		waitFor(() -> view.volume == 100 && view.key_init == "");
	}

	String saved(String name) {
		// Each score has its own preferences file with the value as a string under text; null when
		// never written.
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getString("text", null);
	}

	/** Ends the game thread: the activity is destroyed (End2 clears th), then the loops are left. */
	void end() {
		// Taken first, because the loop below sets th to null.
		Thread thread = view.th;
		if (!controller.get().isDestroyed()) {
			// Skipped when a test has already destroyed the activity.
			controller.pause().stop().destroy();
		}
		// Up to 100 joins of 100 ms, about 10 s in all; each round sets the fields again before
		// joining.
		for (int i = 0; i < 100 && thread != null && thread.isAlive(); i++) {
			view.th = null;
			view.init = "none";
			view.sub_init = "none";
			view.pause = 0;
			view.key_init = "goto_title";
			try {
				thread.join(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A thread still alive after that fails the test rather than running on into the next one.
		if (thread != null && thread.isAlive()) {
			throw new AssertionError("the game thread did not end: init=" + view.init);
		}
	}
}

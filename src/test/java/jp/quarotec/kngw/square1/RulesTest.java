/*
 * Checks the game rules on a running game: each test starts a mode, rewrites the board and the
 * view's counters inside Game.paused(), drops a piece and reads the result back from the view.
 * Random draws are fixed by putting a subclass of Random in view.rand, so bag order and event
 * choices can be steered. The @After method ends each test's game thread.
 */
package jp.quarotec.kngw.square1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;

/** The rules the jobs rest on: scoring, the bag, rotation, events, input mapping and saving. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** The design y of the NORMAL and EVENT buttons on the mode select. */
	private static final int NORMAL = 30, EVENT = 210;

	private Game game;

	@After
	public void endThread() {
		if (game != null) {
			game.end();
		}
	}

	private Square1_View start(int modeY) {
		game = Game.start();
		game.startMode(modeY);
		return game.view;
	}

	@Test
	public void lineClearsScoreByCountAndRowAndRaiseLevelAndSpeed() {
		Square1_View view = start(NORMAL);
		// Points by lines cleared, scaled by (45 - speed + 1): at speed 45 one line gives 100, at
		// speed -1 four lines give 47 × 800 = 37,600.
		int[] points = {0, 100, 300, 500, 800};
		for (int lines = 1; lines <= 4; lines++) {
			int n = lines;
			game.paused(() -> {
				game.clearBoard();
				for (int row = 21 - n; row <= 20; row++) {
					game.fillRow(row, 6);
				}
				game.bar(6, 1);
				// level_counter 8 plus 3 lines reaches level 2 at speed 40; level 19 with counter
				// 9 plus 4 lines reaches level 20, counter 3, speed 10.
				if (n == 3) {
					view.level_counter = 8;
				} else if (n == 4) {
					view.level = 19;
					view.level_counter = 9;
					view.speed = -1;
				}
			});
			// Read before the drop, since the clear can change speed.
			int speed = view.speed, line = view.line;
			game.dropAndWait();
			assertEquals(lines + " lines", (45 - speed + 1) * points[lines], view.d_score);
			assertEquals(line + lines, view.line);
			if (n == 3) {
				assertEquals(2, view.level);
				assertEquals(40, view.speed);
			}
		}
		assertEquals(20, view.level);
		assertEquals(3, view.level_counter);
		assertEquals(10, view.speed);
	}

	/** A Random whose calls from the given one return the given values; the others are random. */
	private static Random drawing(int call, int... values) {
		// Seed 7 keeps the other draws the same on every run.
		return new Random(7) {
			int calls;

			@Override
			public int nextInt() {
				// Calls count from 1: drawing(2, 0) leaves the first call to Random and makes the
				// second return 0.
				int at = ++calls - call;
				return at >= 0 && at < values.length ? values[at] : super.nextInt();
			}
		};
	}

	@Test
	public void bagIsAPermutationAndNoPieceFollowsItself() {
		Square1_View view = start(NORMAL);
		int[] pieces = new int[15];
		for (int p = 0; p < pieces.length; p++) {
			pieces[p] = view.a1;
			game.paused(() -> {
				game.clearBoard();
				if (view.count_rand == 8) {
					// The bag is used up: the new bag's first draw is the piece that falls next.
					view.rand = drawing(1, (view.block_next - 1) * 2);
				}
			});
			game.dropAndWait();
		}
		// Over 15 pieces no two in a row are equal, and pieces 1..7 and 8..14 are each the whole
		// set 1 to 7.
		for (int p = 1; p < pieces.length; p++) {
			assertNotEquals("piece " + p + " of " + Arrays.toString(pieces), pieces[p - 1], pieces[p]);
		}
		for (int from : new int[] {1, 8}) {
			int[] bag = Arrays.copyOfRange(pieces, from, from + 7);
			Arrays.sort(bag);
			assertArrayEquals(Arrays.toString(pieces), new int[] {1, 2, 3, 4, 5, 6, 7}, bag);
		}
	}

	@Test
	public void rotationKicksOffBothWallsAndIsRefusedWhenBlocked() {
		Square1_View view = start(NORMAL);
		// A bar at column 1 or 10 turns by moving to xx 1 or 7.
		game.paused(() -> game.bar(1, 5));
		game.tap(200, 400);
		game.waitFor(() -> view.a2 == 2);
		assertEquals("kicked right of the left wall", 1, view.xx);

		game.paused(() -> game.bar(10, 5));
		game.tap(200, 400);
		game.waitFor(() -> view.a2 == 2);
		assertEquals("kicked left of the right wall", 7, view.xx);

		game.paused(() -> {
			game.bar(5, 5);
			// A settled cell at column 3, row 7 is in the turned bar's way, so the turn is refused
			// and xx stays 5 - 2 = 3.
			view.b[3][7] = 2;
			view.color_x_y[3][7] = 2;
		});
		game.tap(200, 400);
		game.playing();
		assertEquals("refused", 1, view.a2);
		assertEquals(3, view.xx);
	}

	/** Column 1 settled from the given row down, a vertical bar over column 6, and the event due. */
	private void eventDue(Square1_View view, int top, int... draws) {
		game.paused(() -> {
			game.clearBoard();
			for (int row = top; row <= 20; row++) {
				// Colour 3 fills column 1 from row top down to row 20.
				view.b[1][row] = 2;
				view.color_x_y[1][row] = 3;
			}
			game.bar(6, 1);
			view.event_count = view.event_kaisuu - 1;
			// The second draw after the drop picks the event: odd raises the floor, even lowers it.
			// Lowering it then draws the count of rows and the rows.
			view.rand = drawing(2, draws);
		});
		game.dropAndWait();
	}

	@Test
	public void eventsAddRowsWithOneGapOrRemoveARow() {
		Square1_View view = start(EVENT);
		// Draw 0 adds one or two rows, each with one gap, and column 1's stack rises by that many:
		// with 2 added it starts at row 8 and row 7 is empty.
		eventDue(view, 10, 0);
		assertEquals(1, view.flug_eve);
		int added = view.event_rand;
		assertTrue(added == 1 || added == 2);
		for (int row = 21 - added; row <= 20; row++) {
			assertEquals("one gap in added row " + row, 9, game.settled(row));
		}
		assertEquals(2, view.b[1][10 - added]);
		assertEquals(0, view.b[1][9 - added]);

		// Draw 2 removes a row; the cells left are column 1's 10 plus 3 or 4 of the bar.
		eventDue(view, 10, 2);
		assertEquals(2, view.flug_eve);
		assertEquals(-10, view.q);
		// One row of the stack (rows 10..20) is gone: column 1 now starts at row 11, and the bar
		// in column 6 kept 3 or 4 cells.
		int total = 0;
		for (int row = 1; row <= 20; row++) {
			total += game.settled(row);
			assertEquals("column 1, row " + row, row >= 11 ? 2 : 0, view.b[1][row]);
		}
		assertTrue("cells left: " + total, total == 13 || total == 14);

		// A stack up to row 5 loses two rows; the draws pick the adjacent rows 19 and 20. The
		// next clear then takes only the full row 19 and keeps row 20, which has a gap.
		eventDue(view, 5, 0, 0, 28, 30);
		// The stack from row 5 loses rows 19 and 20, so column 1 now starts at row 7.
		assertEquals(2, view.event_rand);
		assertEquals(19, view.q);
		assertEquals(0, view.b[1][6]);
		assertEquals(2, view.b[1][7]);
		// Row 19 is full but for column 6 and row 20 but for column 10; the bar lands on row 20's
		// column-6 cell and fills row 19's gap.
		game.paused(() -> {
			game.clearBoard();
			game.fillRow(19, 6);
			game.fillRow(20, 10);
			game.bar(6, 1);
		});
		game.dropAndWait();
		assertEquals("row 20 kept", 9, game.settled(20));
		// After row 19 is cleared the bar's cell above it drops in, leaving one settled cell
		// there.
		assertEquals(1, game.settled(19));
	}
}

/*
 * Uses Game.start() to reach the title, then compresses the Display's bitmap, which the game
 * thread has drawn into, and ends the thread.
 */
package jp.quarotec.kngw.square1;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: runs the app on Robolectric with a display surface, waits for the title
 * screen and writes it to target/title.png. Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void showsTitle() throws Exception {
		Game game = Game.start();
		assertSame("title", game.view.init);
		File png = new File("target/title.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 is ignored; NATIVE graphics mode makes the
			// canvas draw real pixels into the bitmap.
			game.display.bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title screen written to " + png);
		game.end();
	}
}

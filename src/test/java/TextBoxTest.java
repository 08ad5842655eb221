import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** The text boxes made at load, given text on entering a stage with column 5 = 1 (slot in 9, string 121). */
@RunWith(Midp.Runner.class)
public class TextBoxTest {
    /** Starts the game on bitmap fonts: every char a 6x10 black block (sprite 0). */
    static Main start(Fixture f, int stage, int slot, String text) throws Exception {
        // Column 5 = 1 makes the stage a text box; column 9 picks its slot.
        f.tables[0][stage][5] = 1;
        f.tables[0][stage][9] = slot;
        f.tables[0][stage][10] = 1;
        f.strings[121] = text;
        ByteArrayOutputStream fonts = new ByteArrayOutputStream(), sprites = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(fonts);
        out.write(new byte[] {0, 0, 0, 2});
        for (int i = 0; i < 2; i++) {
            // Only the first two bytes are set; the rest stay zero.
            byte[] font = new byte[679];
            font[0] = 1; // bitmap, glyph 0 of sprite 0 for every char
            font[1] = 6;
            out.writeShort(font.length);
            out.write(font);
        }
        out = new DataOutputStream(sprites);
        out.write(new byte[] {0, 0, 0, 0, 0, 0, 1, 1, 0, 6, 0, 10});
        for (int i = 0; i < 60; i++) {
            out.writeShort(0xF000);
        }
        out.write(new byte[] {0, 1, 0, 0, 0, 7, 0, 0, 0, 0, 6, 10, 0, 1, 0, 0});
        // Fed four times, since texts over 32 bytes are read again when shown.
        byte[] strings = f.stringBytes(); // texts over 32 bytes are read from it again when used
        Midp.feed("", f.tableBytes(), fonts.toByteArray(), strings, strings, strings, strings);
        Midp.feed("outfits", sprites.toByteArray());
        final Main main = new Main();
        Midp.app(main).startApp();
        Fixture.await(() -> main.getString(0) != null, 5000);
        StageController.applyTransition(1);
        return main;
    }

    static String lines(String line, int n) {
        // n copies of the line, each ended by '|'.
        return new String(new char[n]).replace("\0", line + "|");
    }

    static void frames(Main main, GameBase box, int n, boolean untilReady) throws Exception {
        // With untilReady set, stops early once the box is ready.
        for (int i = 0; i < n && !(untilReady && box.isReady()); i++) {
            main.updateScreen();
            Thread.sleep(3);
        }
    }

    @Test(timeout = 30000)
    public void turnBoxRevealsWithTheClockAndFirePages() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 45, 0, 0);
        Main main = start(f, 45, 2, lines("abcdefghijklmnopqrs", 13)); // 20 chars a line, 11 lines a page
        // Stopping the game thread makes every frame counted here one call to updateScreen.
        main.stopThread(); // the test runs the frames
        Thread.sleep(150);
        GameBase box = main.currentDrawable();
        box.reset();
        assertEquals(13, box.lineCount);
        frames(main, box, 3, false);
        // Three frames at 2 chars each.
        assertEquals(6, box.shownChars); // 2 chars a frame
        main.canvas.keyPressed(-5); // FIRE held: 10
        frames(main, box, 1, false);
        // The 6 shown plus 10 in one frame with FIRE held.
        assertEquals(16, box.shownChars);
        frames(main, box, 400, true);
        assertTrue(box.isReady() && box.hasNext() && !box.isDone());
        frames(main, box, 3, false); // the first ready frame drops the held FIRE
        assertEquals(0, box.firstLine);
        main.canvas.keyPressed(-5);
        frames(main, box, 1, false);
        assertEquals(11, box.firstLine); // nextPage
        assertFalse(box.isReady());
        frames(main, box, 400, true);
        assertTrue(box.isDone());
        main.canvas.keyPressed(-5);
        frames(main, box, 2, false);
        // On the last page FIRE does not move on to a further page.
        assertEquals(11, box.firstLine);
    }

    @Test(timeout = 30000)
    public void textBoxPagesWithKeysAndFireLeavesOnTheLastPage() throws Exception {
        // in stage 5 FIRE runs action 46: transition 6 while a page follows, then 14
        Fixture f = new Fixture().route(0, 44, 1, 5, 0, 0).route(1, 5, 6, 7, 0, 0).route(2, 5, 14, 9, 0, 0)
                .route(3, 7, 1, 5, 0, 0);
        final Main main = start(f, 5, 1, lines("x", 30)); // 27 lines a page
        final GameBase box = main.currentDrawable();
        main.canvas.keyPressed(-2); // down
        Fixture.await(() -> box.firstLine == 27 && box.isDone(), 2000);
        main.canvas.keyPressed(-1); // up
        Fixture.await(() -> box.firstLine == 0, 2000);
        main.canvas.keyPressed(-5);
        assertEquals(7, StageController.getState());
        StageController.applyTransition(1); // back: page 1 again
        // Re-entering the stage shows the text from its first page again.
        assertEquals(0, box.firstLine);
        main.canvas.keyPressed(-2);
        Fixture.await(() -> box.firstLine == 27, 2000);
        main.canvas.keyPressed(-5);
        assertEquals(9, StageController.getState());
    }

    @Test(timeout = 30000)
    public void labelBoxCentresItsText() throws Exception {
        start(new Fixture().route(0, 44, 1, 108, 0, 0), 108, 0, "Hi");
        Thread.sleep(500);
        int[] px = new int[320 * 90];
        Midp.screen().getRGB(px, 0, 320, 16, 268, 320, 90); // in the slot-0 box (16,262 320x102)
        int min = 320, max = -1;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == 0) {
                min = Math.min(min, i % 320);
                max = Math.max(max, i % 320);
            }
        }
        // The midpoint of the dark columns must be 160, the box centre, within 1.
        assertEquals("text at " + min + ".." + max, 160, (min + max + 1) / 2, 1);
    }
}

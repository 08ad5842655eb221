import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import midptest.Midp;

/**
 * Test-built data for the resources the game loads under hidden names: the tables, the fonts and
 * the string table, all read through getResourceAsStream("").
 * The stage tables (0-3) start as zeros and the game-data tables (4-10) as ones; a test sets the
 * cells its job needs.
 */
final class Fixture {
    /** Rows and columns of tables 0..10, as the game indexes them. */
    static final int[][] SIZES = {{125, 11}, {64, 1}, {16, 5}, {64, 5}, {7, 5}, {12, 8}, {6, 1}, {10, 2}, {7, 2}, {6, 8}, {5, 3}};

    final int[][][] tables = new int[SIZES.length][][];
    final String[] strings = new String[482];

    Fixture() {
        for (int t = 0; t < SIZES.length; t++) {
            tables[t] = new int[SIZES[t][0]][SIZES[t][1]];
            for (int[] row : tables[t]) {
                java.util.Arrays.fill(row, t < 4 ? 0 : 1); // game data: 1 keeps every random range valid
            }
        }
        for (int row = 0; row < 125; row++) {
            tables[0][row][4] = -1; // no key-8 handler
        }
        for (int id = 0; id < strings.length; id++) {
            strings[id] = "s" + id;
        }
    }

    /** Table 3 row: in stage, transition runs the next action and goes to target, if the guard passes. */
    Fixture route(int row, int stage, int transition, int target, int next, int guard) {
        tables[3][row] = new int[] {stage, transition, target, next, guard};
        return this;
    }

    /** Feeds tables, fonts and strings in the order the game opens them. */
    void feed() throws IOException {
        // The game opens its resources under the empty name in this order.
        Midp.feed("", tableBytes(), fontBytes(), stringBytes());
    }

    /** Feeds the data, constructs and starts Main as the host does, and waits until the loader has read the texts. */
    Main start() throws Exception {
        feed();
        final Main main = new Main();
        Midp.app(main).startApp();
        // A non-null string 0 means the loader has read the string table.
        await(() -> main.getString(0) != null, 5000);
        return main;
    }

    static void await(java.util.concurrent.Callable<Boolean> cond, int ms) throws Exception {
        // This polls every 20 ms, ms / 20 times, so 1000 ms gives 50 polls. The final check fails
        // with "timed out".
        for (int i = 0; i < ms / 20 && !cond.call(); i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue("timed out", cond.call());
    }

    byte[] tableBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[3]);
        out.writeByte(tables.length);
        for (int[][] table : tables) {
            // All rows of a table have the width from SIZES, so row 0 gives the column count.
            int columns = table[0].length;
            out.writeByte(columns);
            for (int c = 0; c < columns; c++) {
                // Each column is 4 bytes wide, matching the writeInt per cell below.
                out.writeByte(4);
            }
            out.writeShort(table.length);
            for (int[] row : table) {
                for (int value : row) {
                    out.writeInt(value);
                }
            }
        }
        return bytes.toByteArray();
    }

    static byte[] fontBytes() {
        // two fonts of type 0: system fonts with style flags 0
        return new byte[] {0, 0, 0, 2, 0, 2, 0, 0, 0, 2, 0, 0};
    }

    byte[] stringBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[3]);
        out.writeShort(strings.length);
        for (int id = 0; id < strings.length; id++) {
            out.writeShort(id);
            // The entry length counts writeUTF's 2-byte length prefix. "s12" takes 2 + 3 = 5
            // bytes.
            out.writeShort(2 + strings[id].length());
            out.writeUTF(strings[id]);
        }
        return bytes.toByteArray();
    }

    /** Applies a transition under the game's lock, as the frame thread and the workers do. */
    static void go(Main main, int transition) {
        // This holds the same lock on main as the frame thread, so a transition never runs in the
        // middle of a frame.
        synchronized (main) {
            StageController.applyTransition(transition);
        }
    }

    /** Presses and releases a key on the game's canvas, as the host does. */
    static void press(Main main, int key) {
        main.canvas.keyPressed(key);
        main.canvas.keyReleased(key);
    }

    /** RGB of a pixel of the last painted frame, -1 before the first paint. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        if (Midp.screen() == null) return -1;
        Midp.screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so pixels compare with plain RGB like 0xCCCCCC.
        return rgb[0] & 0xFFFFFF;
    }
}

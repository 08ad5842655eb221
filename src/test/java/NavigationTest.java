import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** Stage navigation: StageController driven by Main's key handling, guards, branches, timeout, redraw. */
@RunWith(Midp.Runner.class)
public class NavigationTest {
    /** Tables where every transition goes to the unused slot 3, and any key (39) leaves the splash for stage 117. */
    static Fixture menu() {
        Fixture f = new Fixture();
        // Every transition row starts pointing at slot 3, so only the rows set later in each test
        // change where a transition is offered.
        for (int[] row : f.tables[1]) row[0] = 3;
        return f.route(0, 44, 39, 117, 0, 0);
    }

    /**
     * Soft keys and directions are negative key codes; digit keys are pressed as chars, such as
     * '5'.
     */
    static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5;

    @Test(timeout = 30000)
    public void keysMoveBetweenStages() throws Exception {
        Fixture f = menu();
        f.tables[1][0][0] = 0; // stages 117 and 47 offer 0 on the left soft key,
        f.tables[1][1][0] = 1; // 1 on the right one,
        f.tables[1][20][0] = 2; // 117 offers 20 and 21 in the list
        f.tables[1][21][0] = 2;
        f.tables[0][4][4] = 16; // stage 4: key 8 runs transition 16
        f.tables[0][33][5] = 1; // stage 33: a text box; key 8 falls back to action 44 (transition 14)
        f.route(1, 117, 20, 4, 0, -1).route(2, 117, 21, 47, 0, -1).route(3, 117, 1, 48, 0, 0) // list: sound on
                .route(4, 117, 0, 49, 0, 0).route(5, 47, 1, 117, 0, 0).route(6, 4, 16, 33, 0, 0)
                .route(7, 33, 14, 117, 0, 0).route(8, 48, 39, 117, 0, 0).route(9, 49, 39, 117, 0, 0)
                .route(10, 117, 39, -2, 0, 0);
        Main main = f.start();
        Fixture.press(main, '5');
        assertEquals(117, StageController.getState());
        // Transitions 20 and 21 both sit in slot 2, so 117's list has two entries.
        assertEquals(2, StageController.getQueueSize());
        Fixture.press(main, DOWN);
        Fixture.press(main, FIRE); // second list entry
        assertEquals(47, StageController.getState());
        Fixture.press(main, RIGHT);
        assertEquals(117, StageController.getState());
        Fixture.press(main, UP);
        Fixture.press(main, FIRE); // first list entry
        assertEquals(4, StageController.getState());
        Fixture.press(main, FIRE); // column 4 handler
        assertEquals(33, StageController.getState());
        Fixture.press(main, FIRE); // per-stage fallback
        assertEquals(117, StageController.getState());
        Fixture.press(main, RIGHT);
        assertEquals(48, StageController.getState());
        Fixture.press(main, '5');
        Fixture.press(main, LEFT);
        assertEquals(49, StageController.getState());
        Fixture.press(main, '5');
        Fixture.press(main, DOWN); // second entry kept for the next visit
        // Turns sound off, so the -1 guard on 20 and 21 fails and 117's list comes back empty.
        main.toggleSound();
        Fixture.press(main, RIGHT);
        Fixture.press(main, '5'); // back in 117, whose list is empty now
        assertEquals(0, StageController.getQueueSize());
        Fixture.press(main, '5'); // -2 runs the selected entry: none is offered
        assertEquals(117, StageController.getState());
    }

    /** Guards (table 3 column 4) keep a transition out of its slot and block a direct one; branches chain through table 2. */
    @Test(timeout = 30000)
    public void guardsAndBranches() throws Exception {
        Fixture f = menu();
        f.tables[1][0][0] = 0;
        f.tables[1][1][0] = 1;
        f.route(1, 117, 0, 4, 0, 1) // condition 1 (sound off) is false: not offered
                .route(2, 117, 39, 4, 0, 1) // nor run on a key
                .route(3, 117, 1, 125, 0, -1) // its negation passes
                .route(4, 47, 39, 4, 0, -1);
        f.tables[2][0] = new int[] {1, 48, 126, 0, 3}; // false: toggle sound (now off), then branch 126
        f.tables[2][1] = new int[] {1, 47, 48, 0, 0}; // true now: stage 47
        Main main = f.start();
        Fixture.press(main, '5');
        assertEquals(117, StageController.getState());
        // Transition 1 sits in slot 0, but its guard fails, so the left soft key has no label.
        assertNull(StageController.getLabel(0));
        Fixture.press(main, LEFT);
        Fixture.press(main, '5');
        assertEquals(117, StageController.getState());
        // Transition 3 targets 125, not a stage: the chain through table 2 ends in 47 with sound
        // left off.
        Fixture.press(main, RIGHT);
        assertEquals(47, StageController.getState());
        assertTrue(main.isSoundOff());
        Fixture.press(main, '5'); // -1 is false now
        assertEquals(47, StageController.getState());
    }

    /** Column 2 is the stage's timeout: transition 38 runs once it has passed; 0 means none. */
    @Test(timeout = 30000)
    public void timeoutRunsTransition38() throws Exception {
        Fixture f = menu().route(1, 117, 38, 47, 0, 0).route(2, 47, 38, 48, 0, 0).route(3, 47, 39, 117, 0, 0)
                .route(4, 117, 39, 49, 0, 0).route(5, 49, 38, 48, 0, 1).route(6, 49, 39, 50, 0, 0).route(7, 50, 38, -3, 0, 0);
        // 400 ms; the check after the await asserts the stage did not change sooner than this.
        f.tables[0][117][2] = 400;
        // 1 ms, so stage 50 times out on the first check after entry.
        f.tables[0][50][2] = 1;
        f.tables[0][50][0] = 3; // phase action: toggle sound
        f.tables[0][50][5] = 1; // 50 draws a text box
        Main main = f.start();
        // Taken before the key press, so the measured gap can only overstate the wait.
        long entered = System.currentTimeMillis();
        Fixture.press(main, '5');
        assertEquals(117, StageController.getState());
        Fixture.await(() -> StageController.getState() == 47, 3000);
        assertTrue(System.currentTimeMillis() - entered >= 400);
        // Stage 47 has no timeout, so its own transition 38 to 48 never runs.
        Thread.sleep(600);
        assertEquals(47, StageController.getState());
        Fixture.press(main, '5');
        Fixture.press(main, '5'); // through 117 to 49 at once; 49's 38 waits for sound off
        main.toggleSound();
        Thread.sleep(600); // past 117's deadline: 49 has none
        assertEquals(49, StageController.getState());
        Fixture.press(main, '5'); // 50 times out at once, to no stage, and then runs its phase action
        Fixture.await(() -> !main.isSoundOff(), 3000);
        assertEquals(50, StageController.getState());
    }

    /** A stage change forces a repaint, drawn by the stage's own method (stage 4: a 0x112222 panel). */
    @Test(timeout = 30000)
    public void stageChangeRepaintsTheNewStage() throws Exception {
        // Replaces menu's route 0, so a key on the splash leads to stage 4 instead of 117.
        Fixture f = menu().route(0, 44, 39, 4, 0, 0);
        Main main = f.start();
        // Waits for the splash first, so the later colour change proves a redraw after the stage
        // change.
        Fixture.await(() -> Fixture.pixel(100, 200) == 0xFFFFFF, 3000); // the splash
        Fixture.press(main, '5');
        Fixture.await(() -> Fixture.pixel(100, 200) == 0x112222, 3000);
    }

    /** Stage 85 loads /Shooting and 36 a picture, each moving on with transition 60; stage 15 draws it as its banner before its 0x112222 box. */
    @Test(timeout = 30000)
    public void loadedStageMovesOnAndDrawsItsBanner() throws Exception {
        Fixture f = menu().route(0, 44, 39, 85, 0, 0).route(1, 85, 60, 36, 0, 0).route(2, 36, 60, 15, 0, 0);
        f.tables[0][85][6] = f.tables[0][36][6] = 64; // enter: the loader
        f.route(3, 15, 39, -3, 63, 0); // action 63 lets the picture go
        Main main = f.start();
        Fixture.press(main, '5');
        Fixture.await(() -> Fixture.pixel(100, 300) == 0x112222, 3000);
        // Leaving 15 runs action 63 before the frame below is painted.
        Fixture.go(main, 39);
        Image frame = Image.createImage(352, 416);
        paint(main, frame); // no banner, the box still drawn
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, 100, 300, 1, 1);
        assertEquals(0x112222, rgb[0] & 0xFFFFFF);
    }

    /** A full redraw, then an ordinary frame, into the given picture. */
    static void paint(Main main, Image frame) {
        // Both paints hold main's lock, so the stage cannot change between them.
        synchronized (main) {
            StageController.markDirty(true);
            main.paint(frame.getGraphics(), 352, 416);
            // A second, ordinary frame after the full redraw must not wipe the box that is
            // checked.
            StageController.markDirty(false);
            main.paint(frame.getGraphics(), 352, 416);
        }
    }

    /** 85 loads /Shooting and 66 /Rapbattle, and the stage each moves on to with 60 paints with that pack: the shooting scene (3), the live battle (68). */
    @Test(timeout = 30000)
    public void loadedPackStaysForTheStageAfterIt() throws Exception {
        Fixture f = menu().route(0, 44, 39, 85, 0, 0).route(1, 85, 60, 3, 0, 0).route(2, 3, 39, 66, 0, 0)
                .route(3, 66, 60, 68, 0, 0);
        f.tables[0][85][6] = f.tables[0][66][6] = 64; // enter: the loader
        f.tables[0][3][5] = 1; // the shooting scene draws a text box
        f.tables[0][68][6] = 53; // enter: resetBattle deals the codes
        f.tables[0][68][7] = 75; // each frame: tickBattle
        Main main = f.start();
        Image frame = Image.createImage(352, 416);
        Fixture.go(main, 39);
        Fixture.await(() -> StageController.getState() == 3, 3000);
        paint(main, frame);
        Fixture.go(main, 39);
        Fixture.await(() -> StageController.getState() == 68, 3000);
        int[] rgb = new int[1];
        // tickBattle moves the cursor one frame at a time, so this repaints until the card shows.
        Fixture.await(() -> { // the first card, in its colour, once the cursor has passed it
            paint(main, frame);
            frame.getRGB(rgb, 0, 1, 65, 300, 1, 1);
            return (rgb[0] & 0xFFFFFF) == 0x00BB77;
        }, 10000);
    }
}

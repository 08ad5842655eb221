import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** The battle's outcomes (actions 54, 55, 59, 60, 65, 66), the stake screen (stage 53) and the rap battle (action 75). */
@RunWith(Midp.Runner.class)
public class BattleTest {
    @Test(timeout = 30000)
    public void outcomesMovePopularityEnergyMoneyAndRelations() throws Exception {
        // In stage 44, transition 1 runs action 8 (newGame) and goes to target 0.
        Fixture f = new Fixture().route(0, 44, 1, 0, 8, 0);
        int[] actions = {54, 55, 59, 60, 65, 66}; // win, lose, small, large, base, reset
        for (int i = 0; i < actions.length; i++) {
            // Transitions 2 to 7 each run one outcome action, in the order of actions.
            f.route(1 + i, 44, 2 + i, 0, actions[i], 0);
        }
        Main main = f.start();
        StageController.applyTransition(1); // new game: popularity 30, energy 0, money 25000
        main.clubRivals[1] = 3; // the rival at the club of location 2 (table 5 param 1)
        main.currentLocation = 2;
        main.challenger = 4;
        // The relations are read after newGame randomises them, so the asserts below check changes
        // and not fixed values.
        int r3 = main.getRelation(0, 3), r4 = main.getRelation(0, 4);
        StageController.applyTransition(2); // win
        // From the new-game values of 30, 0 and 25000, a win gives +55 popularity, +200 energy and
        // +2000 money.
        assertArrayEquals(new int[] {85, 200, 27000, r3 - 200},
                new int[] {main.popularity[0], main.energy, main.money, main.getRelation(0, 3)});
        StageController.applyTransition(3); // lose
        assertArrayEquals(new int[] {65, 300}, new int[] {main.popularity[0], main.energy});
        StageController.applyTransition(4); // small award: the rival warms, flag 0
        assertEquals(73, main.popularity[0]);
        assertEquals(r3, main.getRelation(0, 3));
        assertTrue(main.isFirstFlagSet());
        StageController.applyTransition(5); // large award: the rival turns hostile and leaves the club
        assertEquals(98, main.popularity[0]);
        assertEquals(r3 - 600, main.getRelation(0, 3));
        assertTrue(main.isFlagSet(3));
        assertEquals(-1, main.clubRivals[1]);
        StageController.applyTransition(6); // base award goes to the chosen artist
        assertEquals(106, main.popularity[0]);
        assertEquals(r4 + 200, main.getRelation(0, 4));
        StageController.applyTransition(7);
        assertEquals(131, main.popularity[0]);
        // The large award set this club's rival to -1, so it is put back for the next win.
        main.clubRivals[1] = 3;
        main.resetEventsNow(); // the event log holds 15
        main.popularity[0] = 900; // near the top a gain counts a quarter; energy stops at 1000
        main.energy = 950;
        StageController.applyTransition(2);
        // Near the top the win's +55 is quartered: 900 + 55 / 4 = 913. Energy 950 + 200 stops at
        // 1000.
        assertEquals(913, main.popularity[0]);
        assertEquals(1000, main.energy);
    }

    @Test(timeout = 30000)
    public void stakeStepsBy100Between250AndEnergyAndIsSpent() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 0, 8, 0).route(1, 44, 2, 53, 42, 0).route(2, 53, 3, 0, 47, 0);
        f.tables[0][53][7] = 48; // the stake screen's update action: adjustStake
        final Main main = f.start();
        StageController.applyTransition(1);
        main.energy = 650;
        StageController.applyTransition(2); // resetStake: 300
        assertEquals(300, main.energyStake);
        // Key -4 is right and -3 is left.
        int[] keys = {-4, -4, -4, -4, -3, -3, -3, -3, -3}; // right, left
        // The third right press lands on the energy, 650, and the fourth stays there. Left steps
        // down by 100 and stops at 250.
        int[] stakes = {400, 500, 650, 650, 550, 450, 350, 250, 250};
        for (int i = 0; i < keys.length; i++) {
            main.canvas.keyPressed(keys[i]);
            final int expected = stakes[i];
            // The wait also covers held keys 2 and 5 clearing, so each press is seen as its own
            // step.
            Fixture.await(() -> main.energyStake == expected && !main.isKeyHeld(2) && !main.isKeyHeld(5), 1000);
        }
        main.canvas.keyPressed(-4);
        // One right press from the floor of 250 gives 350.
        Fixture.await(() -> main.energyStake == 350, 1000);
        StageController.applyTransition(3); // recordSong spends the stake
        // 650 - 350 = 300.
        assertEquals(300, main.energy);
    }

    /** Actions 56 and 57 hold and go on with the round's clock that action 68 starts; a second hold keeps the first. */
    @Test(timeout = 30000)
    public void roundClockHoldsWhilePaused() throws Exception {
        Main main = new Fixture().route(0, 44, 1, 0, 68, 0).route(1, 44, 2, 0, 56, 0).route(2, 44, 3, 0, 57, 0).start();
        // The 300 ms before the round would show in getRoundTime if the clock did not start at
        // action 68.
        Thread.sleep(300);
        Fixture.go(main, 2); // before the round: nothing to hold
        Fixture.go(main, 1);
        assertTrue(main.getRoundTime() < 200);
        Fixture.go(main, 2);
        Thread.sleep(300);
        Fixture.go(main, 2);
        // Both holds together cover 600 ms, which must not count, or the round time would pass
        // 200.
        Thread.sleep(300);
        Fixture.go(main, 3);
        assertTrue(main.getRoundTime() < 200);
    }

    /**
     * Reflection reaches Main's private battle fields.
     */
    static java.lang.reflect.Field declared(String name) throws Exception {
        java.lang.reflect.Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object field(Main main, String name) throws Exception {
        return declared(name).get(main);
    }

    static int get(Main main, String name) throws Exception {
        return (Integer) field(main, name);
    }

    static void set(Main main, String name, int value) throws Exception {
        declared(name).setInt(main, value);
    }

    static int[] kinds(Main main, int crowd) throws Exception {
        return java.util.Arrays.copyOf((int[]) field(main, "tokenKind"), crowd);
    }

    /** Runs frames as the frame thread does; in phase 4 presses each card's code plus offset as the cursor centres on it. */
    static void play(Main main, int offset, java.util.concurrent.Callable<Boolean> until) throws Exception {
        while (StageController.getState() == 68 && !until.call()) {
            // Cards sit 57 px apart from x 57. A card counts as centred when the cursor is 4 to 20
            // px into its slot. For example, cursorX 118 is card 1 at 4 px.
            int t = get(main, "cursorX"), card = t / 57 - 1;
            if (get(main, "phase") == 4 && card >= 0 && card < 5 && t % 57 >= 4 && t % 57 <= 20
                    && ((int[]) field(main, "cardScores"))[card] == 0) {
                // Offset 0 presses each card's own digit, and offset 1 presses a wrong one, (code
                // + 1) % 10.
                Fixture.press(main, '0' + (((int[]) field(main, "codes"))[card] + offset) % 10);
            }
            main.updateScreen();
        }
    }

    @Test(timeout = 30000)
    public void rapBattleIsWonByEachCodeOnTheBeatAndLostByWrongDigits() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 66, 0, 0).route(1, 68, 53, 67, 0, 0).route(2, 68, 52, 63, 0, 0)
                .route(3, 67, 1, 66, 0, 0).route(4, 66, 60, 68, 0, 0);
        f.tables[0][66][6] = 64; // enter: the loader reads /Rapbattle
        f.tables[0][68][6] = 53; // enter: resetBattle deals the codes
        f.tables[0][68][7] = 75; // each frame: tickBattle
        final Main main = f.start();
        // With the frame thread stopped, only play advances frames, so hits and misses follow the
        // presses exactly.
        main.stopThread(); // this test runs the frames
        Thread.sleep(100);
        Fixture.go(main, 1);
        Fixture.await(() -> StageController.getState() == 68, 3000);
        play(main, 0, () -> get(main, "misses") + get(main, "hits") == 5);
        assertArrayEquals(new int[] {5, 0, 35}, new int[] {get(main, "hits"), get(main, "misses"), get(main, "battleScore")});
        int crowd = get(main, "tokenCount"); // event 7: the 5 cards hit, plus up to 4, all cheering
        assertTrue(crowd >= 5 && crowd <= 9);
        assertArrayEquals(new int[crowd], kinds(main, crowd));
        Thread.sleep(1100); // each shows for 500 ms from its start, at most 500 ms after the event
        main.updateScreen();
        NavigationTest.paint(main, javax.microedition.lcdui.Image.createImage(352, 416));
        assertArrayEquals(new int[crowd], java.util.Arrays.copyOf((int[]) field(main, "tokenTime"), crowd)); // gone
        play(main, 0, () -> false);
        assertEquals(67, StageController.getState()); // transition 53: won

        Fixture.go(main, 1);
        Fixture.await(() -> StageController.getState() == 68, 3000);
        // 352 is the screen width, so this waits until the cursor has run past the last card.
        play(main, 1, () -> get(main, "phase") == 4 && get(main, "cursorX") == 352);
        assertArrayEquals(new int[] {-2, -2, -2, -2, -2}, (int[]) field(main, "cardScores"));
        assertTrue(((int[]) field(main, "cardY"))[0] >= 72); // fallen out of the row
        play(main, 1, () -> get(main, "misses") == 5);
        crowd = get(main, "tokenCount"); // event 7 with no card hit: up to 4, all booing
        assertTrue(crowd <= 4);
        int[] boos = new int[crowd];
        java.util.Arrays.fill(boos, 1);
        assertArrayEquals(boos, kinds(main, crowd));
        play(main, 1, () -> false);
        assertEquals(63, StageController.getState()); // transition 52: lost

        java.lang.reflect.Method verdict = Main.class.getDeclaredMethod("prepareTokens", int.class);
        verdict.setAccessible(true);
        for (int i = 0; i < 20; i++) { // event 12 after a crowd of 9 (won) or of 1 (lost): no room left to grow or shrink
            set(main, "tokenCount", 9);
            set(main, "battleScore", 46);
            verdict.invoke(main, 12);
            assertTrue(get(main, "tokenCount") >= 9);
            set(main, "tokenCount", 1);
            set(main, "battleScore", 45);
            verdict.invoke(main, 12);
            assertTrue(get(main, "tokenCount") <= 1);
        }
    }
}

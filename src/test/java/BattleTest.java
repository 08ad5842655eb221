import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** The battle's outcomes (actions 54, 55, 59, 60, 65, 66) and the stake screen (stage 53). */
@RunWith(Midp.Runner.class)
public class BattleTest {
    @Test(timeout = 30000)
    public void outcomesMovePopularityEnergyMoneyAndRelations() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 0, 8, 0);
        int[] actions = {54, 55, 59, 60, 65, 66}; // win, lose, small, large, base, reset
        for (int i = 0; i < actions.length; i++) {
            f.route(1 + i, 44, 2 + i, 0, actions[i], 0);
        }
        Main main = f.start();
        StageController.applyTransition(1); // new game: popularity 30, energy 0, money 25000
        main.costs[1] = 3; // the rival at the club of location 2 (table 5 param 1)
        main.currentIndex2 = 2;
        main.weight = 4;
        int r3 = main.getRelation(0, 3), r4 = main.getRelation(0, 4);
        StageController.applyTransition(2); // win
        assertArrayEquals(new int[] {85, 200, 27000, r3 - 200},
                new int[] {main.values[0], main.energy, main.missCount, main.getRelation(0, 3)});
        StageController.applyTransition(3); // lose
        assertArrayEquals(new int[] {65, 300}, new int[] {main.values[0], main.energy});
        StageController.applyTransition(4); // small award: the rival warms, flag 0
        assertEquals(73, main.values[0]);
        assertEquals(r3, main.getRelation(0, 3));
        assertTrue(main.isFirstFlagSet());
        StageController.applyTransition(5); // large award: the rival turns hostile and leaves the club
        assertEquals(98, main.values[0]);
        assertEquals(r3 - 600, main.getRelation(0, 3));
        assertTrue(main.isFlagSet(3));
        assertEquals(-1, main.costs[1]);
        StageController.applyTransition(6); // base award goes to the chosen artist
        assertEquals(106, main.values[0]);
        assertEquals(r4 + 200, main.getRelation(0, 4));
        StageController.applyTransition(7);
        assertEquals(131, main.values[0]);
        main.costs[1] = 3;
        main.resetEventsNow(); // the event log holds 15
        main.values[0] = 900; // near the top a gain counts a quarter; energy stops at 1000
        main.energy = 950;
        StageController.applyTransition(2);
        assertEquals(913, main.values[0]);
        assertEquals(1000, main.energy);
    }

    @Test(timeout = 30000)
    public void stakeStepsBy100Between250AndEnergyAndIsSpent() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 0, 8, 0).route(1, 44, 2, 53, 42, 0).route(2, 53, 3, 0, 47, 0);
        f.tables[0][53][7] = 48; // the stake screen's update action: adjustMoney
        final Main main = f.start();
        StageController.applyTransition(1);
        main.energy = 650;
        StageController.applyTransition(2); // resetStake: 300
        assertEquals(300, main.lastIndex2);
        int[] keys = {-4, -4, -4, -4, -3, -3, -3, -3, -3}; // right, left
        int[] stakes = {400, 500, 650, 650, 550, 450, 350, 250, 250};
        for (int i = 0; i < keys.length; i++) {
            main.canvas.keyPressed(keys[i]);
            final int expected = stakes[i];
            Fixture.await(() -> main.lastIndex2 == expected && !main.isKeyHeld(2) && !main.isKeyHeld(5), 1000);
        }
        main.canvas.keyPressed(-4);
        Fixture.await(() -> main.lastIndex2 == 350, 1000);
        StageController.applyTransition(3); // settleRound spends the stake
        assertEquals(300, main.energy);
    }
}

/*
 * Drives Main through Fixture stage tables to check map movement, rival placement, the equipment
 * shop, club shows and the recording wizard with its chart. Each test fills only the table cells
 * it needs and starts the game. It then sends key codes through the canvas or fires transitions
 * with Fixture.go, and reads Main's fields. Key presses and some reads hold the Main instance's
 * monitor. Money checks count from the 25000 that a new game (action 8) starts with.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** The map, the equipment shop, clubs and recording a song onto the chart, driven through the stage tables. */
@RunWith(Midp.Runner.class)
public class PlacesTest {
    /** Key codes: -1 up, -2 down, -3 left, -4 right. */
    static void key(Main m, int code, int times) {
        // Each press and release is one step under the Main monitor; with times 0 nothing is sent,
        // which step uses when only a transition is wanted.
        for (int i = 0; i < times; i++) synchronized (m) { m.canvas.keyPressed(code); m.canvas.keyReleased(code); }
    }

    /**
     * The stage is asserted right after Fixture.go, so the transition must change stage within
     * that call.
     */
    static void step(Main m, int code, int times, int transition, int stage) {
        key(m, code, times);
        Fixture.go(m, transition);
        assertEquals(stage, StageController.getState());
    }

    /**
     * Polls for up to 3000 ms, for stages reached on a later frame rather than inside a
     * transition.
     */
    static void awaitState(Main m, int stage) throws Exception {
        Fixture.await(() -> { synchronized (m) { return StageController.getState() == stage; } }, 3000);
    }

    @Test(timeout = 30000)
    public void mapMovesByTableFiveAndOpensPendingScreens() throws Exception {
        // Transition 1 runs action 8 and enters the map, stage 21; stages 22 and 23 are the
        // screens opened for news and offer, and transition 1 leads back from 22 to the map.
        Fixture f = new Fixture().route(0, 44, 1, 21, 8, 0).route(1, 21, 55, 22, 0, 0).route(2, 21, 56, 23, 0, 0)
                .route(3, 22, 1, 21, 0, 0);
        f.tables[0][21][7] = 24; // the map's update action: handleMapInput
        f.tables[0][21][5] = f.tables[0][23][5] = 1; // both draw a text box
        int[][] loc = f.tables[5]; // type, param, then the neighbour up, right, down, left
        loc[0] = new int[] {0, 0, 1, 2, 3, 4, 0, 0};
        // Rows 1 to 4 send every direction to location 0, so the moves below go out and back: up
        // to 1, down to 0, right to 2, down to 0, down to 3, up to 0, left to 4.
        for (int r = 1; r < 5; r++) java.util.Arrays.fill(loc[r], 2, 6, 0);
        loc[4][5] = 4; // a wall
        int[][] kinds = {{2, 2}, {2, 1}, {3, 1}, {3, 0}}; // 5: club 2, locked by table 10; 7: pass 1, locked by table 9
        for (int r = 0; r < 4; r++) System.arraycopy(kinds[r], 0, loc[5 + r], 0, 2);
        // These zeros keep club 2 and pass 1 locked, so locations 5 and 7 read closed at the end
        // while 6 and 8 stay open.
        f.tables[10][2][0] = 0;
        f.tables[9][1][0] = 0;
        Main m = f.start();
        Fixture.go(m, 1);
        // Each pair is a key code and the location expected after it; the move is awaited, not
        // asserted, since the map's update action makes it on a later frame.
        int[][] moves = {{-1, 1}, {-2, 0}, {-4, 2}, {-2, 0}, {-2, 3}, {-1, 0}, {-3, 4}};
        for (int[] mv : moves) {
            key(m, mv[0], 1);
            Fixture.await(() -> { synchronized (m) { return m.currentLocation == mv[1]; } }, 3000);
        }
        int arrived;
        // The wall press and both pending flags are set in one monitor hold, so the next frame
        // sees all three together.
        synchronized (m) {
            arrived = m.locationEnteredAt;
            key(m, -3, 1); // into a wall: no arrival
            m.pendingNews = true;
            m.pendingOffer = true;
        }
        awaitState(m, 22); // news first, one screen per frame
        // Only one screen opened on that frame; the wall press changed neither the location nor
        // its arrival time.
        assertTrue(m.pendingOffer);
        assertEquals(4, m.currentLocation);
        assertEquals(arrived, m.locationEnteredAt);
        // Leaving the news screen lets a later frame open the offer screen and clear its flag.
        Fixture.go(m, 1);
        awaitState(m, 23);
        assertFalse(m.pendingOffer);
        boolean[] open = {true, true, true, true, true, false, true, false, true};
        for (int i = 0; i < open.length; i++) assertEquals("location " + i, open[i], m.isLocationOpen(i));
    }

    @Test(timeout = 30000)
    public void rivalsTakePreferredSlotsOnceAndFlaggedStayOut() throws Exception {
        Fixture f = new Fixture();
        // Preferred slots for rivals 1 to 6; rivals 1 and 2 both want slot 4, and flagged rival 3
        // wants slot 2.
        int[] preferred = {0, 4, 4, 2, 1, 1, 3};
        for (int i = 1; i < 7; i++) f.tables[4][i][4] = preferred[i];
        Main m = f.start();
        m.setFlag(3);
        int first = 0;
        // Placement varies between calls, so it is sampled 200 times; every run must fill slot 0
        // and place no rival twice.
        for (int run = 0; run < 200; run++) {
            m.placeRivals();
            boolean[] seen = new boolean[7];
            assertNotEquals(-1, m.clubRivals[0]);
            for (int s = 0; s < 5; s++) {
                int r = m.clubRivals[s];
                if (r == -1) continue;
                assertFalse("twice: " + r, seen[r]);
                seen[r] = true;
                assertTrue("flagged rival in slot " + s, r != 3 || s == 0);
            }
            if (m.clubRivals[4] == 1) first++;
        }
        // Rival 1 must win slot 4 in more than 110 of 200 runs, although rival 2 prefers it too.
        assertTrue("rival 1 in its slot " + first + "/200", first > 110);
    }

    @Test(timeout = 30000)
    public void shopSellsAffordableItemsAndUpgradesReplaceEachOther() throws Exception {
        // In shop stage 30, transition 5 runs action 26, which the assertions show buying the
        // selected item.
        Fixture f = new Fixture().route(0, 44, 1, 30, 8, 0).route(1, 30, 5, 0, 26, 12);
        f.tables[0][30][5] = 2; // scroll list
        int[][] items = f.tables[7]; // bonus, price
        items[1] = new int[] {30, 1000};
        items[2] = new int[] {0, 999999};
        items[7] = new int[] {50, 2000};
        items[8] = new int[] {80, 3000};
        items[9] = new int[] {100, 4000};
        Main m = f.start();
        // The selection starts at item 0; one down reaches item 1, bought once for 1000 (25000 to
        // 24000) with bonus 30.
        Fixture.go(m, 1);
        key(m, -2, 1);
        Fixture.go(m, 5);
        Fixture.go(m, 5); // owned: not again
        assertEquals(24000, m.money);
        assertTrue(m.equipmentOwned[1]);
        assertEquals(30, m.equipmentBonus);
        key(m, -2, 1);
        Fixture.go(m, 5); // too dear
        // Six more downs reach item 8, bought for 3000: bonus 30 + 80 = 110, as asserted after the
        // refused item 7.
        key(m, -2, 6);
        Fixture.go(m, 5);
        key(m, -1, 1);
        Fixture.go(m, 5); // 7 is below the upgrade owned
        assertFalse(m.equipmentOwned[7]);
        assertEquals(110, m.equipmentBonus);
        // Two downs from 7 reach item 9: its 100 replaces 8's 80, giving 130, and money ends at
        // 17000.
        key(m, -2, 2);
        Fixture.go(m, 5); // 9 replaces 8's bonus
        assertEquals(130, m.equipmentBonus);
        assertEquals(25000 - 1000 - 3000 - 4000, m.money);
        // Three weeks pass, matching the three paid purchases; the three refused attempts add
        // none.
        assertEquals(3, m.elapsedWeeks);
        assertEquals(200, m.getEnergy());
        // One down from item 9 wraps to item 0, so the list holds ten items.
        key(m, -2, 1);
        assertEquals(0, m.selectedEquipment); // ten items, wrapping
    }

    /**
     * Location 0 is a club with param 1; transitions 3, 4 and 5 run actions 32, 33 and 35 from
     * stage 44 without a stage change.
     */
    static Main club(Fixture f) throws Exception {
        f.route(0, 44, 2, 0, 8, 0).route(1, 44, 3, 0, 32, 10).route(2, 44, 4, 0, 33, 20).route(3, 44, 5, 0, 35, 0);
        f.tables[5][0] = new int[] {2, 1, 0, 0, 0, 0, 0, 0};
        f.tables[10][1] = new int[] {1, 100, 35};
        Main m = f.start();
        Fixture.go(m, 2);
        return m;
    }

    @Test(timeout = 30000)
    public void performingAtAClubNeedsTheFeeAndLogsEvents() throws Exception {
        Main m = club(new Fixture());
        Fixture.go(m, 4); // below the requirement and unpaid
        assertEquals(30, m.popularity[0]);
        Fixture.go(m, 3);
        // Popularity 30 is 70 short of the club's 100, so the fee is 200 + 70 * 10 = 900.
        assertEquals(25000 - 900, m.money); // 200 + 10 per point short
        assertFalse(m.isPopularEnough());
        // With the fee paid, the show raises popularity from 30 to 37 and takes one week.
        Fixture.go(m, 4);
        assertEquals(37, m.popularity[0]);
        Fixture.go(m, 4); // the fee covers one show
        assertEquals(1, m.elapsedWeeks);
        assertTrue(m.isPopularEnough());
        // The second log row's -900 matches the fee paid.
        assertArrayEquals(new int[] {1, 0, 4}, java.util.Arrays.copyOf(m.eventLog[0], 3));
        assertArrayEquals(new int[] {-900, 1, 7}, java.util.Arrays.copyOf(m.eventLog[1], 3));
        assertEquals(3, m.eventCount());
        // Action 35 lowers popularity from 37 to 34, and -3 lands in the fee row's fourth column.
        Fixture.go(m, 5);
        assertEquals(34, m.popularity[0]);
        assertEquals(-3, m.eventLog[1][3]);
    }

    @Test(timeout = 30000)
    public void clubRules() throws Exception {
        Main m = club(new Fixture());
        m.popularity[0] = 150; // outgrown: performs unpaid, gains nothing
        Fixture.go(m, 4);
        assertEquals(1, m.elapsedWeeks);
        assertEquals(150, m.popularity[0]);
        Fixture.go(m, 3); // flat fee, one point
        assertEquals(25000 - 200, m.money);
        assertEquals(151, m.popularity[0]);
        m.popularity[0] = 100;
        m.equipmentBonus = 500; // equipment raises the target by half
        Fixture.go(m, 4);
        assertEquals(105, m.popularity[0]);
    }

    static Main studio(Fixture f) throws Exception {
        // On stages 47, 49 and 51, transition 3 runs a check action (37, 38, 39) that goes on with
        // transition 50 or picks an error stage with 51, 62 or 65. Stage 53 ends with transition
        // 3, action 47, into 56.
        f.route(0, 44, 2, 0, 8, 0).route(1, 44, 4, 0, 41, 0).route(2, 44, 1, 47, 42, 0)
                .route(3, 47, 3, 0, 37, 0).route(4, 47, 50, 49, 0, 0).route(5, 47, 51, 48, 0, 0)
                .route(6, 49, 3, 0, 38, 0).route(7, 49, 50, 51, 43, 0).route(8, 49, 51, 50, 0, 0)
                .route(9, 51, 3, 0, 39, 0).route(10, 51, 50, 53, 0, 0).route(11, 51, 51, 52, 0, 0)
                .route(12, 51, 62, 54, 0, 0).route(13, 51, 65, 55, 0, 0).route(14, 53, 3, 56, 47, 0);
        // Column 5 = 2 gives the three choice stages scroll lists moved with up and down.
        for (int s : new int[] {47, 49, 51}) f.tables[0][s][5] = 2;
        f.tables[0][53][7] = 48; // the stake screen's update: adjustStake
        f.tables[5][0][1] = 2; // studio quality
        f.tables[9][2][1] = 900;
        f.tables[8][0] = new int[] {1, 600};
        f.tables[8][1] = new int[] {0, 600};
        f.tables[8][2] = new int[] {1, 100000};
        f.tables[6][1][0] = 0;
        Main m = f.start();
        Fixture.go(m, 2);
        // Set after the new game; the 400 stake below is taken from these 800.
        m.energy = 800;
        return m;
    }

    @Test(timeout = 30000)
    public void recordedSongReplacesTheLowestChartEntry() throws Exception {
        Main m = studio(new Fixture());
        Fixture.go(m, 4); // signRecordDeal: a release, not a demo
        Fixture.go(m, 1);
        // The slot at the lowest chart rank is noted first, so the new song can be found there.
        int low = m.slotIndex(Main.capacity - 1);
        // Default choices pass through 49 and 51 to stake screen 53.
        for (int stage : new int[] {49, 51, 53}) step(m, 0, 0, 3, stage);
        // adjustStake runs on a frame, so the 400 stake is awaited.
        key(m, -4, 1);
        Fixture.await(() -> { synchronized (m) { return m.energyStake == 400; } }, 3000);
        Fixture.go(m, 3);
        assertEquals(56, StageController.getState());
        assertEquals(25000 - 1500, m.money);
        assertEquals(400, m.getEnergy());
        assertSame(m.input, m.songTitle[low]);
        assertEquals(0, m.songArtist[low]);
        assertEquals(400, m.songEnergy[low]);
        assertTrue(m.isLastSongCharted());
        // After updateChart some artist-0 song has sales, and sales never rise from one rank to
        // the next.
        synchronized (m) { m.updateChart(); }
        boolean charted = false;
        for (int r = 0; r < Main.capacity; r++) {
            int s = m.slotIndex(r);
            charted |= m.songArtist[s] == 0 && m.songSales[s] > 0;
            if (r > 0) assertTrue("order at " + r, m.songSales[m.slotIndex(r - 1)] >= m.songSales[s]);
        }
        assertTrue(charted);
    }

    @Test(timeout = 30000)
    public void wizardChoicesAndDemoAndLosingRelease() throws Exception {
        // Routes 20 to 25 return from each screen to the stage it came from; transition 4 from 56
        // reruns action 41.
        Fixture f = new Fixture().route(20, 48, 1, 47, 0, 0).route(21, 50, 1, 49, 0, 0).route(22, 52, 1, 51, 0, 0)
                .route(23, 55, 1, 51, 0, 0).route(24, 54, 1, 51, 0, 0).route(25, 56, 1, 53, 0, 0).route(26, 56, 4, 0, 41, 0);
        Main m = studio(f);
        Fixture.go(m, 1);
        // Two downs select contact 2, whose contactMet is false, so the check leads to stage 48.
        step(m, -2, 2, 3, 48); // contact 2, not yet met
        step(m, 0, 0, 1, 47);
        m.contactMet[2] = true;
        step(m, 0, 0, 3, 49);
        step(m, -2, 1, 3, 50); // locked trend
        step(m, 0, 0, 1, 49);
        step(m, -1, 1, 3, 51);
        step(m, -2, 1, 3, 52); // stage 1 not collected
        step(m, 0, 0, 1, 51);
        step(m, -2, 1, 3, 55); // stage 2 too dear: a loan while not broke
        step(m, 0, 0, 1, 51);
        // With money below zero the too-dear stage gives screen 54 instead of the loan offer 55.
        m.money = -1;
        step(m, 0, 0, 3, 54);
        step(m, 0, 0, 1, 51);
        m.money = 25000;
        step(m, -1, 2, 3, 53);
        int relation = m.getRelation(0, 2);
        Fixture.go(m, 3); // demo: a third of the price, popularity, no chart entry
        // The demo costs a third of 1500 and lowers the relation by 600, floored at -1000.
        assertEquals(25000 - 500, m.money);
        assertEquals(1, m.demoCount);
        assertTrue(m.popularity[0] >= 63);
        assertEquals(Math.max(-1000, relation - 600), m.getRelation(0, 2));
        assertFalse(m.isLastSongCharted());
        // No slot holds artist 0, and every slot gets sales no release can pass.
        for (int s = 0; s < Main.capacity; s++) {
            assertNotEquals(0, m.songArtist[s]);
            m.songSales[s] = 1000000000; // a chart nobody beats
        }
        Fixture.go(m, 4);
        Fixture.go(m, 1);
        Fixture.go(m, 3);
        // The release costs the full 1500 yet, against that chart, takes no slot.
        assertEquals(25000 - 500 - 1500, m.money);
        assertFalse(m.isLastSongCharted());
        for (int s = 0; s < Main.capacity; s++) assertNotEquals(0, m.songArtist[s]);
    }
}

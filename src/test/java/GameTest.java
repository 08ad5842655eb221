import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** The career model: new game, the month's turn and its event report, relations, and their rules. */
@RunWith(Midp.Runner.class)
public class GameTest {
    static Object field(Main m, String name) throws Exception {
        java.lang.reflect.Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m);
    }

    /**
     * Row n of the log is copied to [row * n, row * n + n), so with 3 events the amounts sit at
     * 3..5.
     */
    static int[] events(Main m) { // the event log: kinds, then amounts, then targets
        int n = m.eventCount();
        int[] all = new int[3 * n];
        for (int row = 0; row < 3; row++) {
            System.arraycopy(m.eventLog[row], 0, all, row * n, n);
        }
        return all;
    }

    @Test(timeout = 30000)
    public void newGameResetsTheCareer() throws Exception {
        // action 8 is newGame; action 7 loads the game, and with none saved restore("") starts a new one
        Fixture f = new Fixture().route(0, 44, 41, 47, 8, 0).route(1, 47, 41, 48, 7, 0);
        f.tables[0][48][5] = 1; // 48 draws a text box
        for (int i = 1; i < 7; i++) {
            // Rival i gets popularity 100 * i, so newGame ranks rival 6 first and rival 1 last.
            f.tables[4][i] = new int[] {100 * i, 5, 1, 1, 1}; // popularity 100*i +-5
        }
        f.tables[6][2][0] = f.tables[8][3][0] = f.tables[9][1][0] = f.tables[10][4][0] = 0; // locked
        Main m = f.start();
        // This state differs from a new game, so each assert below shows newGame clearing it.
        m.input = "Bob";
        m.elapsedWeeks = 50;
        m.money = m.energy = m.equipmentBonus = m.currentLocation = m.songArtist[0] = 2;
        m.equipmentOwned[1] = true;
        m.setFlag(3);
        m.increaseRelation(0, 1, 3000, false, false);
        m.logEvent(1, 5, 0);
        m.gameInProgress = false;
        Fixture.go(m, 41);
        assertEquals(47, StageController.getState());
        assertEquals("Bob", m.playerName);
        assertArrayEquals(new int[] {0, 25000, 0, 0, 0, 30}, new int[] {m.elapsedWeeks, m.money, m.energy, m.equipmentBonus, m.currentLocation, m.popularity[0]});
        assertFalse(m.equipmentOwned[1] || m.isFlagSet(3) || m.hasEvents() || !m.gameInProgress);
        for (int r = 0; r < 7; r++) { // rivals above the player, best first
            int artist = 6 - r;
            assertEquals(artist, m.getRankedArtist(r));
            assertTrue(artist == 0 || Math.abs(m.popularity[artist] - 100 * artist) <= 5);
        }
        boolean[] trends = (boolean[]) field(m, "trendUnlocked");
        assertTrue(trends[1] && !trends[2] && m.stageUnlocked[2] && !m.stageUnlocked[3]);
        assertTrue(m.passUnlocked[0] && !m.passUnlocked[1] && m.isClubUnlocked(3) && !m.isClubUnlocked(4));
        for (int i = 0; i < 7; i++) { // chart songs by rivals 6..1; relations in -400..399
            assertTrue(i == 6 || m.songArtist[i] == 6 - i);
            for (int j = i + 1; j < 7; j++) {
                // |x + 0.5| < 400 holds just for -400 <= x <= 399: -400 gives 399.5, and 400 gives
                // 400.5.
                assertTrue(Math.abs(m.getRelation(i, j) + 0.5) < 400);
            }
        }
        m.input = "Ann";
        m.elapsedWeeks = 9;
        m.gameInProgress = false;
        Fixture.go(m, 41);
        // This second new game comes through loading, so it completes on another thread and is
        // awaited.
        Fixture.await(() -> m.gameInProgress, 5000);
        assertEquals("Ann", m.playerName);
        assertEquals(0, m.elapsedWeeks);
    }

    @Test(timeout = 30000)
    public void monthsTurnUpdatesTheWorldAndReportsItsEvents() throws Exception {
        Fixture f = new Fixture().route(0, 44, 41, 125, 11, 0) // the turn: passWeek, report if hasEvents
                .route(1, 39, 42, 0, 17, 0)   // skip (requestSkip)
                .route(2, 39, 60, 48, 9, 3);  // report over: clear the events, if isGameInProgress
        f.tables[2][0] = new int[] {9, 39, 47, 0, 0};
        f.tables[0][39][6] = 14; // enter: updateAll
        f.tables[0][39][7] = 18; // each frame: updateEvents
        f.tables[0][48][5] = 1; // 48 draws a text box
        Main m = f.start();
        synchronized (m) {
            m.newGame();
            // Week 3 is the first month's last, so the turn crosses into week 4, month 1.
            m.elapsedWeeks = 3; // last week of the first month
            Arrays.fill(m.clubRivals, 9);
        }
        int[] trends = m.trendLevel.clone();
        Fixture.go(m, 41);
        assertEquals(39, StageController.getState());
        assertArrayEquals(new int[] {4, 1, 100, 29}, new int[] {m.elapsedWeeks, m.getMonth(), m.energy, m.popularity[0]});
        assertTrue(m.isNewMonth());
        // The kinds are 0, 6 and 4 with amounts 1, 100 and -1 (popularity 30 to 29), and all
        // targets are 0.
        assertArrayEquals(new int[] {0, 6, 4, 1, 100, -1, 0, 0, 0}, events(m)); // date (1 week), energy, popularity
        assertEquals("s96 s81", m.getEventName(0) + " " + m.getEventName(2));
        assertFalse(Arrays.equals(trends, m.trendLevel)); // trends move, ranked best first
        for (int r = 0; r < 6; r++) {
            assertTrue(r == 5 || m.trendLevel[m.getRankedTrend(r)] >= m.trendLevel[m.getRankedTrend(r + 1)]);
            assertTrue(m.popularity[m.getRankedArtist(r)] >= m.popularity[m.getRankedArtist(r + 1)]);
            assertTrue(m.clubRivals[r % 5] >= -1 && m.clubRivals[r % 5] <= 6); // rivals placed
            assertEquals(m.computeSongSales(r), m.songSales[r]); // the chart rescored and ranked
            assertTrue(r == 0 || m.songSales[m.slotIndex(r - 1)] >= m.songSales[m.slotIndex(r)]);
        }
        assertTrue(m.clubRivals[0] >= 1);
        // the report box plays the events; one skip per event, the last one ends the report
        Fixture.await(() -> m.eventPlaybackStarted, 5000);
        assertEquals(39, StageController.getState());
        synchronized (m) {
            StageController.markDirty(true);
            StageController.render(Image.createImage(352, 416).getGraphics());
        }
        int presses = 0;
        // The cap of 5 presses ends the loop even if the report never leaves stage 39.
        while (StageController.getState() == 39 && presses++ < 5) {
            Fixture.go(m, 42);
            // Each skip is consumed before the next, so the count is one press per event.
            Fixture.await(() -> !m.skipRequested, 5000);
        }
        assertEquals(48, StageController.getState());
        assertTrue(presses <= 3);
        assertFalse(m.hasEvents());
    }

    @Test(timeout = 30000)
    public void relationsAreClampedSharedAndDriveTheRivalPrompt() throws Exception {
        // condition 5 (rollRivalEncounter) picks the rival to face: 47 on a pick, else 48; action 65 rewards it
        Fixture f = new Fixture().route(0, 44, 41, 125, 0, 0).route(1, 47, 41, 125, 0, 0)
                .route(2, 48, 41, 125, 0, 0).route(3, 47, 42, 49, 65, 0);
        f.tables[2][0] = new int[] {5, 47, 48, 0, 0};
        f.tables[0][48][5] = 1; // 48 draws a text box
        Main m = f.start();
        // 950 + 100 stops at 1000. Both orders of 1 and 3 share one cell.
        m.increaseRelation(1, 3, 950, false, false); // one cell for both orders, kept in -1000..1000
        m.increaseRelation(3, 1, 100, false, false);
        assertEquals(1000, m.getRelation(1, 3));
        m.decreaseRelation(1, 3, 3000, false, false);
        m.increaseRelation(2, 2, 500, false, false);
        // A self relation and index -1 read 0.
        assertArrayEquals(new int[] {-1000, 0, 0}, new int[] {m.getRelation(1, 3), m.getRelation(2, 2), m.getRelation(-1, 3)});
        for (int amount : new int[] {50, 40, 760, 300}) { // logged on a new sign or level: 50, 850, 1000 (+150)
            m.increaseRelation(0, 4, amount, false, true);
        }
        assertArrayEquals(new int[] {2, 2, 2, 50, 760, 150, 4, 4, 4}, events(m));
        m.increaseRelation(2, 5, 1000, false, false); // spill-over: a friend of 5 loses all, an enemy (-700) gains half
        m.decreaseRelation(3, 5, 700, false, false);
        m.decreaseRelation(0, 5, 100, true, false);
        // Player and 5 drop by 100. Artist 2, a friend of 5 at 1000, gets the whole -100. Artist
        // 3, an enemy at -700, gets half the opposite, +50.
        assertArrayEquals(new int[] {-100, -100, 50}, new int[] {m.getRelation(0, 5), m.getRelation(0, 2), m.getRelation(0, 3)});
        m.setFlag(2); // the prompt: 2 is out (flagged), 4 not angry enough (-700), 5 picked (-1000)
        m.decreaseRelation(0, 2, 2000, false, false);
        m.decreaseRelation(0, 4, 1700, false, false);
        m.decreaseRelation(0, 5, 2000, false, false);
        m.resetEvents();
        int picks = 0;
        // The pick is random, so up to 300 tries are allowed to collect 8 picks.
        for (int i = 0; i < 300 && picks < 8; i++) {
            Fixture.go(m, 41);
            if (StageController.getState() == 47) {
                picks++;
                assertEquals(5, m.challenger);
            }
        }
        assertEquals(8, picks);
        Fixture.go(m, 42); // beating the rival: popularity +8, relation +200, logged
        assertEquals(49, StageController.getState());
        // -1000 + 200 = -800.
        assertEquals(-800, m.getRelation(5, 0));
        assertArrayEquals(new int[] {4, 2, 8, 200, 0, 5}, events(m));
    }

    @Test(timeout = 30000)
    public void popularityAndSalesRules() throws Exception {
        Fixture f = new Fixture();
        f.tables[9][1][2] = 100; // style fit of quality 1, style 0
        f.tables[9][2][3] = 50;  // quality 2, style 1
        Main m = f.start();
        // popularity stays in 0..1000, the player's gains are quartered from 875, a clamped push logs nothing
        System.arraycopy(new int[] {900, 100, 200, 300, 400, 500, 600}, 0, m.popularity, 0, 7);
        for (int delta : new int[] {40, 3, 500, 5}) { // 910, 911, 1000, 1000
            m.changePopularity(0, delta, true);
        }
        m.changePopularity(1, -500, false);
        m.changePopularity(2, 40, false);
        assertArrayEquals(new int[] {1000, 0, 240}, Arrays.copyOf(m.popularity, 3));
        // The logged changes are 10, 1 and 1000 - 911 = 89. The clamped +5 logs nothing.
        assertArrayEquals(new int[] {4, 4, 4, 10, 1, 89, 0, 0, 0}, events(m));
        assertEquals(0, m.getRankedArtist(0)); // ranked by popularity, best first
        assertEquals(1, m.getRankedArtist(6));
        assertEquals(3, m.getRankedArtist(4));
        // sales at 100% popularity, trend, skill and style fit: month 0 45%, month n (9-n)*10%, none after 9
        m.elapsedWeeks = 40;
        m.trendLevel[0] = 1000;
        assertEquals(385875, m.computeSales(1000, 1, 0, 0, 1000, 0, 40));
        assertEquals(686000, m.computeSales(1000, 1, 0, 0, 1000, 0, 36));
        // Release week 36 is month 1 at 80% and week 20 is month 5 at 40%, so 686000 * 40 / 80 =
        // 343000.
        assertEquals(343000, m.computeSales(1000, 1, 0, 0, 1000, 500, 20)); // a good relation adds nothing
        assertEquals(1123400, m.computeSales(1000, 1, 0, 0, 1000, -1000, 36)); // a bad one 90% of the bonus
        // Week 4 is month 9, worth (9 - 9) * 10% = 0.
        assertEquals(0, m.computeSales(1000, 1, 0, 0, 1000, 0, 4));
        assertEquals(0, m.computeSales(1000, 1, 0, 0, 1000, 0, 0));
        m.trendLevel[1] = 700; // popularity 40%, trend 70%, skill 20%, style fit 50%
        assertEquals(113608, m.computeSales(400, 2, 1, 1, 200, 0, 36));
        // 90 * 30000000 is past int range, so this checks percentOf at a size where multiplying
        // first would overflow.
        assertEquals(27000000, Main.percentOf(90, 30000000));
    }
}

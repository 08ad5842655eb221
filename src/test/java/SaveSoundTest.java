import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** Save and continue (actions 6 and 7: records "" and "gamedata"), and sound on/off with the music. */
@RunWith(Midp.Runner.class)
public class SaveSoundTest {
    /**
     * Field names read by reflection; each must match a field declared in Main.
     */
    static final String[] MODEL = ("playerName elapsedWeeks popularity money energy equipmentOwned equipmentBonus"
            + " clubRivals currentLocation trendUnlocked stageUnlocked passUnlocked clubUnlocked"
            + " contactMet songTitle songArtist songPartner songTrend songStage songEnergy songStudio"
            + " songReleaseWeek relationGrid trendLevel flags demoCount").split(" ");

    /** The model as text; with change set, first sets every number to 1 (2 where it is 1), flips every flag and
     * extends every text: done twice, every value differs and stays a valid index. */
    static String model(Main main, boolean change) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String name : MODEL) {
            Field f = Main.class.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(main);
            if (change && v instanceof Integer) f.setInt(main, (Integer) v == 1 ? 2 : 1);
            else if (change && v instanceof String) f.set(main, v + "x");
            else if (change) for (Object row : v instanceof int[][] ? (Object[]) v : new Object[] {v}) {
                for (int i = 0; i < Array.getLength(row); i++) {
                    Object x = Array.get(row, i);
                    Array.set(row, i, x instanceof Integer ? (Integer) x == 1 ? 2 : 1
                            : x instanceof Boolean ? !(Boolean) x : x + "x");
                }
            }
            // Wrapped in an array so deepToString prints array contents rather than identities.
            b.append(name).append(Arrays.deepToString(new Object[] {f.get(main)}));
        }
        return b.toString();
    }

    static byte[] record(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Record IDs in a RecordStore start at 1.
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test(timeout = 30000)
    public void savedGameContinuesEqual() throws Exception {
        Fixture f = new Fixture().route(0, 44, 1, 0, 8, 0).route(1, 44, 2, 0, 6, 0).route(2, 44, 3, 0, 7, 0);
        final Main main = f.start();
        assertFalse(main.hasSave());
        StageController.applyTransition(1); // new game
        // The snapshot is taken after one change, so continue must restore these values, not a new
        // game's.
        final String saved = model(main, true);
        main.toggleSound(); // off
        StageController.applyTransition(2); // save (worker 0)
        Fixture.await(() -> record("gamedata") != null, 5000);
        assertArrayEquals(new byte[] {0, 1}, record("gamedata")); // sound off, a save exists
        assertTrue(main.hasSave());
        // A second change makes every value differ from the snapshot before continuing.
        model(main, true);
        main.toggleSound();
        StageController.applyTransition(3); // continue (worker 4)
        Fixture.await(() -> model(main, false).equals(saved), 5000);
        main.loadGameData(); // as the loader does at the next start
        assertTrue(main.isSoundOff());
    }

    @Test(timeout = 30000)
    public void missingOrBrokenRecordsFallBackToDefaults() throws Exception {
        final Main main = new Fixture().route(0, 44, 1, 0, 7, 0).start();
        main.toggleSound();
        main.loadGameData(); // no "gamedata": sound on, no save
        assertFalse(main.isSoundOff() || main.hasSave());
        for (byte[] data : new byte[][] {null, {0, 3, 'A'}}) { // no "" record, then a cut one
            if (data != null) RecordStore.openRecordStore("", true).addRecord(data, 0, data.length);
            main.money = 1;
            StageController.applyTransition(1);
            // Both a missing and a truncated record end in a new game, seen by the reset money.
            Fixture.await(() -> main.money == 25000, 3000); // a new game
        }
    }

    @Test(timeout = 30000)
    public void musicEffectsFollowTheSoundSwitch() throws Exception {
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 12,
                0, (byte) 0x90, 60, 64, (byte) 0x8F, (byte) 0xFF, 0x7F, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0};
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(audio);
        out.write(new byte[] {0, 0, 0, 8, 0, 0, 0, 0, 0, 1, 0, 1, -1}); // track 5: played once, own data
        out.writeShort(midi.length);
        out.write(midi);
        out.write(new byte[] {1, 1, 1, -1}); // track 6: looping music, own data
        out.writeShort(midi.length);
        out.write(midi);
        out.write(new byte[] {1, 1, 1, 6}); // track 7: track 6's
        Midp.feed("audio", audio.toByteArray(), audio.toByteArray());
        // action 3 toggles sound: off (guard: on) into 45, whose effect 1 plays track 7; on (guard: off)
        Fixture f = new Fixture().route(0, 44, 1, 45, 3, -1).route(1, 45, 2, 0, 3, 1).route(2, 44, 3, 46, 0, 0)
                .route(3, 46, 1, 44, 0, 0);
        f.tables[0][45][1] = 1;
        f.tables[0][46][1] = 3; // stage 46's effect plays track 5; it draws a text box
        f.tables[0][46][5] = 1;
        final Main main = f.start();
        Field endTask = Main.class.getDeclaredField("endTask");
        endTask.setAccessible(true);
        StageController.applyTransition(3);
        Fixture.await(() -> main.getCurrentTrack() == 5 && endTask.get(main) != null, 3000);
        // Waits so that the end task has had its chance to run once.
        Thread.sleep(200);
        Object ended = endTask.get(main);
        Thread.sleep(200);
        assertSame(ended, endTask.get(main)); // its end task has run and starts it no more
        StageController.applyTransition(1); // back to 44
        Field timer = Main.class.getDeclaredField("timer"); // MicroEmulator's MIDI players last 0 ms: no
        timer.setAccessible(true); // restarts at the end, a started player stays started
        ((java.util.Timer) timer.get(main)).cancel();
        final Player player = (Player) main.getTrackObject(6);
        // Track 7 reuses track 6's player rather than its own.
        assertSame(player, main.getTrackObject(7));
        // Set while sound is on; the level must survive turning sound off and on.
        main.soundLevel = 3;
        StageController.applyTransition(1);
        assertTrue(main.isSoundOff());
        Fixture.await(() -> main.getCurrentTrack() == 7, 3000);
        // The track is selected while sound is off, but its player is not started.
        assertNotEquals(Player.STARTED, player.getState()); // chosen, but silent
        StageController.applyTransition(2); // on again: the looping track starts, at the kept level
        assertEquals(3, main.soundLevel);
        Fixture.await(() -> player.getState() == Player.STARTED, 3000);
    }
}

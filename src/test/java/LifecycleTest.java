import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

/** Pause and resume, cheat codes, the backlight call and saving on exit, through Main's lifecycle and keys. */
@RunWith(Midp.Runner.class)
public class LifecycleTest {
    static void type(Main main, String keys) {
        for (char c : keys.toCharArray()) Fixture.press(main, c);
    }

    @Test(timeout = 30000)
    public void pauseShowsOverlayUntilLeftSoftKey() throws Exception {
        Main main = new Fixture().route(0, 44, 39, 117, 0, 0).route(1, 117, 39, 47, 0, 0).start();
        Midp.app(main).pauseApp();
        Fixture.await(() -> Fixture.pixel(100, 280) == 0xCCCCCC, 3000); // the overlay's rule line
        type(main, "5");
        // Resuming from the host does not lift the pause.
        Midp.app(main).startApp(); // the host's resume leaves the game paused
        // While paused, key 5 moves nothing, so the state stays 44.
        type(main, "5");
        assertEquals(44, StageController.getState());
        // -6 is the left soft key, which ends the pause.
        Fixture.press(main, -6);
        Fixture.await(() -> Fixture.pixel(100, 280) == 0xFFFFFF, 3000); // splash again
        type(main, "5");
        assertEquals(117, StageController.getState());
        // Hiding the canvas pauses again, so key 5 is ignored until the next -6.
        main.canvas.hideNotify();
        type(main, "5");
        assertEquals(117, StageController.getState());
        Fixture.press(main, -6);
        type(main, "5");
        assertEquals(47, StageController.getState());
    }

    /** *digits# gives the digits as hex nibbles to applyCode: 0x1236 adds 100000 money. */
    @Test(timeout = 30000)
    public void cheatCodeAddsMoney() throws Exception {
        Main main = new Fixture().start();
        int money = main.money;
        // "1236#" has no star, "*1237#" is a wrong code, and "*1236" has no closing # yet.
        type(main, "1236#*1237#*1236"); // no star, wrong code, unfinished
        assertEquals(money, main.money);
        type(main, "#");
        assertEquals(money + 100000, main.money);
        // A second # without a new star adds nothing.
        type(main, "#");
        assertEquals(money + 100000, main.money);
    }

    /** paint calls setLights(0, 100) once no key went down for 5 s, then at most every 5 s. */
    @Test(timeout = 30000)
    public void backlightAfterFiveQuietSeconds() throws Exception {
        java.lang.reflect.Field calls = Class.forName("com.nokia.mid.ui.DeviceControl").getDeclaredField("lightsCalls");
        calls.setAccessible(true); // the stand-in counts the calls; the device call has no other effect here
        Main main = new Fixture().start();
        Fixture.await(() -> StageController.getTime() >= 3000, 5000);
        // The press at 3 s restarts the quiet time, so at 6.5 s only 3.5 s have passed and no call
        // is due.
        Fixture.press(main, '5');
        Fixture.await(() -> StageController.getTime() >= 6500, 5000);
        assertEquals(0, calls.getInt(null));
        Fixture.await(() -> calls.getInt(null) == 1, 3000);
        // Within a second of the first call, the 5 s spacing allows no second one.
        Thread.sleep(1000);
        assertEquals(1, calls.getInt(null));
    }

    @Test(timeout = 30000)
    public void exitSavesSettings() throws Exception {
        Main main = new Fixture().route(0, 44, 39, 117, 0, 0).start();
        type(main, "5");
        Midp.app(main).destroyApp(true);
        RecordStore rs = RecordStore.openRecordStore("gamedata", false);
        assertArrayEquals(new byte[] {1, 0}, rs.getRecord(1)); // sound on, no saved game
    }

    @Test(timeout = 30000)
    public void exitFromSplashSavesNothing() throws Exception {
        Main main = new Fixture().start();
        Midp.app(main).destroyApp(true);
        // listRecordStores gives null when no store exists, which counts as 0 here.
        assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
    }
}

/*
 * Checks that a new Main starts in stage 44 and that, after startApp loads the fed data,
 * transition 40 leads to stage 47 with string 7 read as "s7".
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import midptest.Midp;

@RunWith(Midp.Runner.class)
public class StartTest {
    @Test(timeout = 30000)
    public void loaderEndsWithTransition40() throws Exception {
        Fixture f = new Fixture().route(0, 44, 40, 47, 0, 0);
        f.feed();
        Main main = new Main();
        assertEquals(44, StageController.getState());
        Midp.app(main).startApp();
        Fixture.await(() -> StageController.getState() == 47, 20000);
        assertEquals("s7", main.getString(7));
    }
}

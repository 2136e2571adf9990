/*
 * From a new game's living room, key 0 opens screen 4. SELECT returns to screen 3, and so does
 * RIGHT_SOFT after key 0 opens it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 9: key 0 opens the stats screen, select or the right soft key returns
public class StatsTest {
    @Test
    public void statsOpenAndReturn() throws Exception {
        GameCanvas c = start();
        newGame('2');
        press('0');
        waitFor("the stats screen", () -> c.screenId == 4);
        assertEquals(46, c.focusIndex);
        press(SELECT);
        waitFor("the room", () -> c.screenId == 3);
        press('0');
        waitFor("the stats screen", () -> c.screenId == 4);
        press(RIGHT_SOFT);
        waitFor("the room", () -> c.screenId == 3);
        // Both ways back lead to the living room, type 0.
        assertEquals(0, c.stage.type);
    }
}

/*
 * Calls the canvas's rule methods directly while the stats screen is up, where the game's own
 * clock moves neither presses nor stats. It covers stat bounds, the refusal of a repeated press,
 * the corridor's daily hour and the duration text. All tests share one game, so each sets the
 * values it reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, called on a game that stands on the stats screen
public class GameRulesTest {
    private static GameCanvas c;

    @BeforeClass
    public static void playing() throws Exception {
        c = start();
        newGame('2');
        // The game's own clock does not move presses or stats on this screen
        press('0');
        waitFor("the stats screen", () -> c.screenId == 4);
    }

    @Test
    public void statsStayWithinBounds() {
        // Large steps show the bounds: stat 0 stops at 0, stat 1 at 10, and money at 0.
        c.adjustStats((short) -20, (short) 20, (short) 3, (short) -500, false);
        assertEquals(0, c.getStat((byte) 0));
        assertEquals(10, c.getStat((byte) 1));
        assertEquals(8, c.getStat((byte) 2));
        assertEquals(0, c.getStat((byte) 3));
        c.adjustStats((short) 0, (short) 0, (short) 0, (short) 1000, false);
        assertEquals("money has no ceiling", 1000, c.getStat((byte) 3));
    }

    @Test
    public void aPressIsRefusedForThreeMinutes() {
        // A press is logged per pair of room type and slot, so only slot 2 of type 0 counts as
        // pressed.
        c.recordPress((short) 0, (short) 2);
        assertTrue(c.wasPressed((short) 0, (short) 2));
        assertFalse(c.wasPressed((short) 0, (short) 3));
        c.recordPress((short) 0, (short) 3);
        c.expirePress();
        assertTrue("still recent", c.wasPressed((short) 0, (short) 2));
        // Only the press on slot 2 is aged past 180000 ms. expirePress drops it even though the
        // later press on slot 3 is still recent.
        c.pressLog[0][2] -= 180001L;
        c.expirePress();
        assertFalse("expired while a later press is recent", c.wasPressed((short) 0, (short) 2));
        assertTrue(c.wasPressed((short) 0, (short) 3));
    }

    @Test
    public void theCorridorGivesAnHourADay() {
        // Type 12 with slot -1 asks whether the corridor's hour is used up today. Here 3600001 ms
        // of rest fall in a day that started 1 s ago.
        c.restAccum = 3600001L;
        c.dayStart = System.currentTimeMillis() - 1000L;
        assertTrue(c.wasPressed((short) 12, (short) -1));
        // A dayStart more than 86400000 ms back begins a new day, which also resets restAccum to
        // 0.
        c.dayStart -= 86400000L;
        assertFalse("a new day", c.wasPressed((short) 12, (short) -1));
        assertEquals(0, c.restAccum);
    }

    @Test
    public void durationsSayHoursAndMinutesInSingularAndPlural() {
        // Durations are cut down to whole minutes: 59999 ms gives 0 minutes, and 7260000 ms gives
        // 2 hours and 1 minute.
        assertEquals("1 minute", c.formatDuration(60000L));
        assertEquals("0 minutes", c.formatDuration(59999L));
        assertEquals("1 hour", c.formatDuration(3600000L));
        assertEquals("2 hours and 1 minute", c.formatDuration(7260000L));
        assertEquals("1 hour and 5 minutes", c.formatDuration(3900000L));
    }
}

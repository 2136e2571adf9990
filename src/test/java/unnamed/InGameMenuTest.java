/*
 * Drives the running game with Phone's key presses and polls GameCanvas fields, screenId for the
 * screen and subState for the menu, to test the in-game menu that the left soft key opens.
 * Continue returns to the room, Options opens and closes, and the new-game question is answered
 * first No and then Yes. Yes removes the save and goes through name entry and the intro to a new
 * game. In that game stat 0 is back at 5 after being set to 9.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 10: the in-game menu continues, asks before a new game, and starts one
public class InGameMenuTest {
    @Test
    public void continueConfirmAndNewGame() throws Exception {
        GameCanvas c = start();
        newGame('2');
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> c.screenId == 2 && c.subState == 0);
        press(SELECT);
        waitFor("continue or new game", () -> c.subState == 2);
        press(SELECT);
        waitFor("the room", () -> c.screenId == 3);

        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> c.screenId == 2 && c.subState == 0);
        press(DOWN, SELECT);
        waitFor("Options", () -> c.subState == 1);
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> c.subState == 0);
        press(UP, SELECT);
        waitFor("continue or new game", () -> c.subState == 2);
        press(DOWN, SELECT);
        waitFor("the question", () -> c.subState == 3);
        // SELECT on the question's first entry answers No and returns to subState 0, while the
        // second entry, picked further down with DOWN, goes on to name entry.
        press(SELECT);
        waitFor("No to return", () -> c.subState == 0);

        // A save is written first so the later Yes can be shown to remove it. Stat 0 is set to 9
        // so the new game's 5 proves a reset.
        MenuData.saveGame(c);
        c.setStat((byte) 0, (short) 9);
        press(SELECT, DOWN, SELECT);
        waitFor("the question", () -> c.subState == 3);
        press(DOWN, SELECT);
        waitFor("name entry", () -> c.screenId == 7);
        assertFalse(MenuData.hasSave());

        // Key 3 pressed once types d, as the player name asserted below shows.
        press('3');
        press(SELECT);
        waitFor("the intro", () -> c.screenId == 9);
        press(SELECT);
        waitFor("a new game", () -> c.screenId == 3 && "d".equals(c.playerName));
        assertEquals(5, c.getStat((byte) 0));
        // busy is false while playing in the room and true once the in-game menu is open.
        assertFalse(c.busy);
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> c.screenId == 2);
        assertTrue(c.busy);
    }
}

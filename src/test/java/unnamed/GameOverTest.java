/*
 * Runs a game through one hourly money cost and ends it by setting a stat to 0. It then checks the
 * stored record, the records screen, Play again and quitting without a save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 11: play time costs money hourly; a stat at 0 ends the game and stores a record
public class GameOverTest {
    @Test
    public void hourlyCostThenGameOverStoresARecord() throws Exception {
        GameCanvas c = start();
        newGame('2');
        // Putting the hourly tick just over an hour back makes one hour's cost due, taking money
        // from 100 to 50.
        c.lastHourlyTick -= 3600001L;
        waitFor("an hour's cost", () -> c.getStat((byte) 3) == 50);

        // A stat at 0 ends the game only at the 5-minute check, which the next lines force by
        // moving lastSaveTime 300001 ms back.
        c.setStat((byte) 2, (short) 0);
        pause(300);
        assertEquals("no end before the 5-minute check", 3, c.screenId);
        c.lastSaveTime -= 300001L;
        waitFor("the game-over menu", () -> c.screenId == 2 && c.subState == 4);
        // Game over deletes the save and stores one record under the player's name.
        assertFalse(MenuData.hasSave());
        Object[][] records = MenuData.getScores();
        assertEquals(1, records.length);
        assertEquals("a", records[0][0]);

        press(DOWN, SELECT);
        waitFor("the main menu", () -> c.subState == 0);
        press(DOWN, SELECT);
        waitFor("Options", () -> c.subState == 1);
        press(SELECT);
        waitFor("the records screen", () -> c.screenId == 8);
        press(SELECT);
        waitFor("the game-over menu", () -> c.screenId == 2 && c.subState == 4);
        press(SELECT);
        waitFor("Play again", () -> c.screenId == 7);

        // From the new game screen (7), the left soft key goes back to the game-over menu.
        press(LEFT_SOFT);
        waitFor("the game-over menu", () -> c.screenId == 2 && c.subState == 4);
        // Down and select return to the main menu, and up and select there end the MIDlet, as the
        // next wait shows.
        press(DOWN, SELECT, UP, SELECT);
        waitFor("the MIDlet to end", () -> c.mapView == null);
        assertFalse("a finished game is not saved", MenuData.hasSave());
    }
}

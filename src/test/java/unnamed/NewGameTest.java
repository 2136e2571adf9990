/*
 * Tests name entry on screen 7 by multi-tap. An empty name and a name already in the records are
 * both refused without leaving the screen. Key 0 and LEFT delete a letter, and the left soft key
 * cancels to the main menu. An accepted name leads through the intro, screen 9, to the living room
 * with the starting stats.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 3: name entry by multi-tap, refused names, the intro and the first room
public class NewGameTest {
    @Test
    public void nameEntryLeadsThroughTheIntroToTheLivingRoom() throws Exception {
        GameCanvas c = start();
        // A record named ann is stored first so that typing ann can be shown to be refused.
        MenuData.saveRecord("ann", 60000L);

        press(SELECT);
        waitFor("name entry", () -> c.screenId == 7);
        press(SELECT);
        // The wait takes focusIndex 70 as the sign of a refused name, and screenId stays at 7.
        waitFor("the empty name refused", () -> c.focusIndex == 70);
        assertEquals(7, c.screenId);

        press('2', '2');
        waitFor("2 2 to type b", () -> "b".equals(GameCanvas.menuText.toString()));
        // 900 ms is past the 0.8 s multi-tap window, so the next press of 2 starts a new letter
        // instead of cycling b.
        pause(900);
        press('2');
        waitFor("a new letter after 0.8 s", () -> "ba".equals(GameCanvas.menuText.toString()));
        press('0');
        waitFor("0 to delete", () -> "b".equals(GameCanvas.menuText.toString()));
        press(LEFT);
        waitFor("left to delete", () -> GameCanvas.menuText.length() == 0);
        press(LEFT_SOFT);
        waitFor("the main menu", () -> c.screenId == 2);

        press(SELECT);
        waitFor("name entry", () -> c.screenId == 7);
        press('2');
        pause(900);
        press('6', '6');
        pause(900);
        press('6', '6');
        waitFor("ann typed", () -> "ann".equals(GameCanvas.menuText.toString()));
        press(SELECT);
        // A refused name also clears the typed text.
        waitFor("a name in the records refused", () -> c.focusIndex == 70 && GameCanvas.menuText.length() == 0);
        assertEquals(7, c.screenId);

        // 2 2 gives b, and after the pause 6 6 6 gives o, making bo, a name not in the records.
        press('2', '2');
        pause(900);
        press('6', '6', '6');
        press(SELECT);
        waitFor("the intro", () -> c.screenId == 9);
        press(SELECT);
        waitFor("the living room", () -> c.screenId == 3 && c.stage != null);
        // Stage type 0 is the living room. Stats 0 to 2 start at 5 and stat 3 at 100.
        assertEquals(0, c.stage.type);
        assertEquals("bo", c.playerName);
        assertEquals(5, c.getStat((byte) 0));
        assertEquals(5, c.getStat((byte) 1));
        assertEquals(5, c.getStat((byte) 2));
        assertEquals(100, c.getStat((byte) 3));
    }
}

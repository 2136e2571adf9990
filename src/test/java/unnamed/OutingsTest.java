/*
 * From a new game's living room, three slots each lead through a menu or straight to result screen
 * 12 and then back. The three are the kitchen at slot 5, the bath at slot 1 and the way out at
 * slot 4. Each result sets pendingStage within a range and changes stat 0 and others. RIGHT_SOFT
 * leaves a result and returns to the slot, or to the menu, it came from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 6: cooking, the bath and going out lead to result screens and back
public class OutingsTest {
    @Test
    public void cookingBathAndGoingOut() throws Exception {
        GameCanvas c = start();
        newGame('2');
        // Five RIGHT presses move from slot 0 to slot 5, the kitchen.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        waitFor("the kitchen slot", () -> c.stage.focusIndex == 5);
        press(SELECT);
        waitFor("the cooking menu", () -> c.screenId == 2 && c.subState == 6);
        // UP from the first dish wraps to index 4, which shows there are five dishes. The DOWN
        // below wraps back to dish 0.
        press(UP);
        waitFor("five dishes", () -> c.subIndex == 4);
        press(DOWN, SELECT);
        waitFor("the dish's result", () -> c.screenId == 12);
        // The result may be either 94 or 95, so the test allows both.
        assertTrue(c.pendingStage >= 94 && c.pendingStage <= 95);
        // Dish 0 takes the starting 5, 5, 5 to 4, 8 and 6.
        assertEquals(4, c.getStat((byte) 0));
        assertEquals(8, c.getStat((byte) 1));
        assertEquals(6, c.getStat((byte) 2));
        press(RIGHT_SOFT);
        waitFor("the living room", () -> c.screenId == 3 && c.stage != null && c.stage.focusIndex == 5);

        press(LEFT, LEFT, LEFT, LEFT);
        waitFor("the bath slot", () -> c.stage.focusIndex == 1);
        press(SELECT);
        waitFor("the bath's result", () -> c.screenId == 12);
        assertTrue(c.pendingStage >= 106 && c.pendingStage <= 109);
        // The bath raises stat 0 from 4 to 6.
        assertEquals(6, c.getStat((byte) 0));
        press(RIGHT_SOFT);
        waitFor("the living room", () -> c.screenId == 3 && c.stage != null && c.stage.focusIndex == 1);

        press(RIGHT, RIGHT, RIGHT);
        waitFor("the way out", () -> c.stage.focusIndex == 4);
        press(SELECT);
        waitFor("the where-to-go menu", () -> c.screenId == 2 && c.subState == 7);
        // Two DOWN presses pick place index 2, which stays selected when the result returns to the
        // menu.
        press(DOWN, DOWN, SELECT);
        waitFor("the outing's result", () -> c.screenId == 12);
        assertTrue(c.pendingStage >= 172 && c.pendingStage <= 174);
        // The outing raises stat 0 from 6 to 8.
        assertEquals(8, c.getStat((byte) 0));
        press(RIGHT_SOFT);
        // The outing's result goes back to the where-to-go menu, not the room, so a second
        // RIGHT_SOFT is needed to reach the living room.
        waitFor("the where-to-go menu", () -> c.screenId == 2 && c.subState == 7 && c.subIndex == 2);
        press(RIGHT_SOFT);
        waitFor("the living room", () -> c.screenId == 3 && c.stage != null && c.stage.focusIndex == 4);
    }
}

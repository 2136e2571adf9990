/*
 * Starts a new game and steps through the living room's six slots, 0 to 5. At each slot it checks
 * the caption and, at the end, the view scrolled as far as the background allows. It then follows
 * the ways from room to room and back with RIGHT_SOFT, checking which slot each room opens on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 4: moving between a room's slots, the view following, and the ways between rooms
public class RoomsTest {
    @Test
    public void slotsCaptionsViewAndWaysBetweenRooms() throws Exception {
        GameCanvas c = start();
        newGame('2');
        assertEquals(0, c.stage.focusIndex);

        for (int slot = 1; slot <= 5; slot++) {
            final short next = (short) slot;
            press(RIGHT);
            // Each slot's value at index 3 is the caption that the canvas puts in focusIndex.
            waitFor("slot " + slot + " and its caption",
                    () -> c.stage.focusIndex == next && c.focusIndex == c.stage.getSlot(next)[3]);
        }
        // The view stops at backgroundWidth minus screenWidth, the furthest the background can
        // scroll.
        waitFor("the view to reach the last slot", () -> c.viewX == c.backgroundWidth - c.screenWidth);
        press(RIGHT);
        pause(200);
        assertEquals("no slot past the last", 5, c.stage.focusIndex);

        press(LEFT, LEFT, LEFT, LEFT, LEFT);
        waitFor("the view back at the start", () -> c.stage.focusIndex == 0 && c.viewX == 0);

        // Slot 0 leads to the bedroom, type 6, which opens on slot 1, and that slot leads to the
        // wardrobe, type 7.
        press(SELECT);
        waitFor("the bedroom", () -> c.stage != null && c.stage.type == 6);
        assertEquals(1, c.stage.focusIndex);
        press(SELECT);
        waitFor("the wardrobe", () -> c.stage != null && c.stage.type == 7);
        press(RIGHT_SOFT);
        waitFor("back in the bedroom", () -> c.stage != null && c.stage.type == 6);
        assertEquals(1, c.stage.focusIndex);
        // Going back a room restores the slot that led out of it, here slot 0.
        press(RIGHT_SOFT);
        waitFor("back in the living room", () -> c.stage != null && c.stage.type == 0);
        assertEquals(0, c.stage.focusIndex);
    }
}

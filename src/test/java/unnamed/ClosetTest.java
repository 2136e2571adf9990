/*
 * Walks from the where-to-go menu into the closet and tries to buy the first item, first without
 * enough money and then with enough. It then follows the item to the wardrobe in the bedroom and
 * wears it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 7: clothes bought in the closet leave it and hang in the wardrobe
public class ClosetTest {
    @Test
    public void buyingClothesNeedsTheirPriceAndMovesThemToTheWardrobe() throws Exception {
        GameCanvas c = start();
        newGame('2');
        toWhereToGo();
        press(DOWN, SELECT);
        waitFor("the closet", () -> c.screenId == 3 && c.stage != null && c.stage.type == 11);

        press(SELECT);
        waitFor("not enough money", () -> c.texts.getString(62).equals(c.messages[0]));
        assertFalse(c.isHeld((short) 0));

        // 3000 is enough. The check after buying leaves 500, so the shirt costs 2500.
        c.setStat((byte) 3, (short) 3000);
        press(SELECT);
        waitFor("the shirt bought", () -> c.isHeld((short) 0));
        assertEquals(500, c.getStat((byte) 3));
        // For the sold item, index 5 of its slot and index 2 of its hotspot drop to 0, and focus
        // moves on to slot 1.
        assertEquals(0, c.stage.getSlot((short) 0)[5]);
        assertEquals(0, c.stage.getHotspot((short) 0)[2]);
        assertEquals(1, c.stage.focusIndex);

        press(RIGHT_SOFT);
        waitFor("the where-to-go menu", () -> c.screenId == 2 && c.subState == 7);
        press(RIGHT_SOFT);
        waitFor("the living room", () -> c.screenId == 3 && c.stage != null && c.stage.type == 0);
        // Four presses left and select lead from the living room to the bedroom (type 6). Select
        // there opens the wardrobe (type 7).
        press(LEFT, LEFT, LEFT, LEFT, SELECT);
        waitFor("the bedroom", () -> c.stage != null && c.stage.type == 6);
        press(SELECT);
        waitFor("the wardrobe", () -> c.stage != null && c.stage.type == 7);
        // In the wardrobe the bought shirt's slot now has 1 at index 5, while slot 1 still has 0.
        assertEquals(1, c.stage.getSlot((short) 0)[5]);
        assertEquals(0, c.stage.getSlot((short) 1)[5]);

        press(SELECT);
        // Selecting the shirt starts item 0 and shows caption 175.
        waitFor("wearing the shirt", () -> c.stage.activeItem == 0 && c.focusIndex == 175);
    }
}

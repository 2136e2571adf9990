/*
 * Walks the main menu and Options with key presses and waits on GameCanvas fields. subIndex is the
 * selected entry, subState the menu shown and screenId the screen. Each information screen is
 * opened and closed, and the selection must land back on the entry that opened it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 2: menus move and wrap, and open the information screens
public class MenuTest {
    @Test
    public void menusWrapAndOpenTheInformationScreens() throws Exception {
        GameCanvas c = start();
        // The selection starts on Play at index 0, so UP wraps to index 2, Exit.
        press(UP);
        waitFor("the selection to wrap to Exit", () -> c.subIndex == 2);
        press(DOWN);
        waitFor("the selection to wrap to Play", () -> c.subIndex == 0);

        press(DOWN, SELECT);
        waitFor("Options", () -> c.subState == 1);
        // Records is Options' first entry. With no records saved, SELECT leaves screenId at 2
        // instead of opening a screen.
        press(SELECT);
        pause(300);
        assertEquals("Records without records stays in the menu", 2, c.screenId);

        press(DOWN, SELECT);
        waitFor("Help", () -> c.screenId == 5);
        short top = c.layoutY;
        // The key is held with keyPressed and released only after the pause, because Phone.press
        // releases at once. layoutY falls as the text scrolls down.
        c.keyPressed(DOWN);
        pause(500);
        c.keyReleased(DOWN);
        short scrolled = c.layoutY;
        assertTrue("down scrolls the help text", scrolled < top);
        c.keyPressed(UP);
        pause(200);
        c.keyReleased(UP);
        assertTrue("up scrolls it back", c.layoutY > scrolled);
        press(SELECT);
        waitFor("Options again, on Help", () -> c.screenId == 2 && c.subState == 1 && c.subIndex == 1);

        press(DOWN, SELECT);
        waitFor("About", () -> c.screenId == 6);
        press(LEFT_SOFT);
        waitFor("Options again, on About", () -> c.screenId == 2 && c.subIndex == 2);

        press(DOWN, SELECT);
        waitFor("More", () -> c.screenId == 10);
        press(SELECT);
        waitFor("Options again, on More", () -> c.screenId == 2 && c.subIndex == 3);

        press(LEFT_SOFT);
        waitFor("the main menu", () -> c.subState == 0);
    }
}

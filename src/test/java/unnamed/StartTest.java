/*
 * Launches the MIDlet without waiting for the menu. It checks that screenId 1, the splash, comes
 * before 2, the main menu, and that the menu opens on entry 0 of menu 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 1: the MIDlet starts with the splash, and the main menu follows
public class StartTest {
    @Test
    public void splashThenMainMenu() throws Exception {
        long started = System.currentTimeMillis();
        GameCanvas c = launch("memory");
        waitFor("the splash", () -> c.screenId == 1);
        waitFor("the main menu", () -> c.screenId == 2);

        // At least 1.9 s passes from launch to the main menu, so the splash stays up that long.
        assertTrue(System.currentTimeMillis() - started >= 1900L);
        assertEquals(0, c.subState);
        assertEquals(0, c.subIndex);
    }
}

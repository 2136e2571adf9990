/*
 * Hides the canvas behind another screen to set paused, then checks that while paused, UP and DOWN
 * move only the legend's listIndex and the room ignores RIGHT and SELECT. RIGHT_SOFT then resumes
 * play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

// Job 13: the game pauses when the phone hides it, and the right soft key resumes
public class PauseTest {
    @Test
    public void hiddenGamePausesAndResumes() throws Exception {
        GameCanvas c = start();
        newGame('2');
        Display display = Display.getDisplay(c.midlet);
        // Making another Displayable current hides the canvas, which the game takes as a pause.
        // The canvas is then shown again, still paused.
        display.setCurrent(new Form("Call"));
        waitFor("the pause", () -> c.paused);
        display.setCurrent(c);

        // UP reaches 3 and two DOWN presses give 1, so the legend wraps over four entries.
        press(UP);
        waitFor("the legend to wrap", () -> c.listIndex == 3);
        press(DOWN, DOWN);
        waitFor("the legend to move", () -> c.listIndex == 1);
        press(RIGHT, SELECT);
        pause(200);
        assertEquals("no play while paused", 0, c.stage.focusIndex);
        assertEquals(-1, c.stage.activeItem);

        press(RIGHT_SOFT);
        waitFor("the game to resume", () -> !c.paused);
        // Resuming leaves menuVisible set, yet RIGHT moves the room's slot again.
        assertTrue(c.menuVisible);
        press(RIGHT);
        waitFor("play again", () -> c.stage.focusIndex == 1);
    }
}

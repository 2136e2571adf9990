package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Job 12: Exit during a game saves it; Continue at the next start resumes it
public class ContinueTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void exitSavesAndContinueResumes() throws Exception {
        // The record store lives in files under this home, so that it outlasts the first run
        System.setProperty("user.home", home.getRoot().getPath());
        GameCanvas c = start("file");
        newGame('2');
        press(SELECT);
        waitFor("the bedroom", () -> c.stage != null && c.stage.type == 6);
        c.setStat((byte) 0, (short) 7);
        c.markHeld((short) 1);
        // Two hours back, so the saved play time is at least 7200000 ms.
        c.startTime -= 7200000L;
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> c.screenId == 2);
        press(UP, SELECT);
        waitFor("the MIDlet to end", () -> c.stage == null && c.mapView == null);

        // A new start of the phone: the game's singletons are created anew
        for (Class<?> part : new Class<?>[] { GameCanvas.class, DressingScreen.class, GameKeyHandler.class,
                Animator.class }) {
            Field instance = part.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GameCanvas next = start("file");
        press(SELECT);
        waitFor("continue or new game", () -> next.subState == 2);
        press(SELECT);
        waitFor("the saved room", () -> next.screenId == 3 && next.stage != null);
        assertEquals(6, next.stage.type);
        assertEquals("a", next.playerName);
        assertEquals(7, next.getStat((byte) 0));
        // Moving startTime does not move lastHourlyTick, so no hourly cost was taken and money
        // stays at 100.
        assertEquals(100, next.getStat((byte) 3));
        assertTrue(next.isHeld((short) 1));
        // Play time goes on from the saved amount, not from zero.
        assertTrue(System.currentTimeMillis() - next.startTime >= 7200000L);
    }
}

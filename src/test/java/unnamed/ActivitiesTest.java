/*
 * Plays a phone call in the living room and checks its captions and the stat changes it applies
 * and shows one by one. It then checks that the phone is refused right after the call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

// Job 5: an activity's animation, captions and floating stat changes, and the 3-minute rule
public class ActivitiesTest {
    @Test
    public void phoneCallShowsCaptionsAndStatChangesAndIsNotRepeatedAtOnce() throws Exception {
        GameCanvas c = start();
        newGame('2');
        press(RIGHT, RIGHT);
        waitFor("the phone", () -> c.stage.focusIndex == 2);

        press(SELECT);
        waitFor("the call", () -> c.stage.activeItem == 0);
        // During the call, focusIndex holds a caption text id between 116 and 126, which changes
        // as the call goes on.
        assertTrue(c.focusIndex >= 116 && c.focusIndex <= 126);
        short caption = c.focusIndex;
        waitFor("the next caption", () -> c.focusIndex != caption);
        assertEquals(4, c.getStat((byte) 0));
        assertEquals(8, c.getStat((byte) 2));

        waitFor("the first stat change shown", () -> c.messageDirty && "Affection -1".equals(c.messages[0]));
        // Key 5 drops the message on show so the next queued one appears at once.
        press('5');
        waitFor("key 5 to skip to the next", () -> "Health -1".equals(c.messages[0]));
        waitFor("the next one to follow by itself", () -> "Energy +3".equals(c.messages[0]));

        press(RIGHT_SOFT);
        waitFor("the call to end", () -> c.stage.activeItem == -1);
        // Selecting the phone again right after the call is refused with text 61.
        press(SELECT);
        waitFor("the call refused", () -> c.texts.getString(61).equals(c.messages[0]));
        assertEquals(-1, c.stage.activeItem);
    }
}

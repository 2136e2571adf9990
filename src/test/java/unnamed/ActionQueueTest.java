/*
 * Checks the fixed-capacity stack used for screens: -1 when empty, pushes past capacity dropped,
 * and remove cutting the stack back to the lowest matching entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The screen stack
public class ActionQueueTest {
    @Test
    public void emptyGivesMinusOneAndFullIgnoresPushes() {
        ActionQueue queue = new ActionQueue((short) 2);
        assertEquals(-1, queue.peek());
        assertEquals(-1, queue.pop());
        queue.push((short) 1);
        queue.push((short) 3);
        // Capacity is 2, so this third push is ignored and 3 stays on top.
        queue.push((short) 4);
        assertEquals(3, queue.pop());
        assertEquals(1, queue.peek());
        assertEquals(1, queue.pop());
        assertEquals(-1, queue.pop());
    }

    @Test
    public void removeGoesBackToTheLowestEntryOfAScreen() {
        ActionQueue queue = new ActionQueue((short) 10);
        short[] screens = { 2, 3, 2, 7, 9 };
        for (short screen : screens) {
            queue.push(screen);
        }
        // 5 is not in the stack, so no entry matches and the count stays 5.
        queue.remove((short) 5);
        assertEquals("a screen not in the stack changes nothing", 9, queue.peek());
        // The first 2 from the bottom is at index 0, so the count becomes 1 and only that entry is
        // left.
        queue.remove((short) 2);
        assertEquals(2, queue.pop());
        assertEquals(-1, queue.pop());
    }
}

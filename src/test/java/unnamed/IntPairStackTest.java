package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The key queue: pairs come out in the order they went in, one slot always stays free
public class IntPairStackTest {
    @Test
    public void pairsComeOutInOrderUntilEmpty() {
        IntPairStack stack = new IntPairStack((short) 5);
        assertNull(stack.pop());
        stack.push(1, 10);
        stack.push(2, 20);
        assertArrayEquals(new int[] { 1, 10 }, stack.pop());
        assertArrayEquals(new int[] { 2, 20 }, stack.pop());
        assertNull(stack.pop());
    }

    @Test
    public void fullStackRefusesAtEveryPosition() {
        IntPairStack stack = new IntPairStack((short) 5);
        for (int start = 0; start < 5; start++) {
            for (int i = 0; i < 4; i++) {
                assertTrue(stack.push(start, i));
            }
            assertFalse("full in round " + start, stack.push(start, 4));
            for (int i = 0; i < 4; i++) {
                assertArrayEquals(new int[] { start, i }, stack.pop());
            }
            // Four places on: each round starts at another place of the ring
            assertNull(stack.pop());
        }
    }

    @Test
    public void clearEmptiesIt() {
        IntPairStack stack = new IntPairStack((short) 5);
        stack.push(1, 1);
        stack.clear();
        assertNull(stack.pop());
    }
}

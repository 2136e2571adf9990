package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The key queue: pairs come out in the order they went in, as many as its capacity
public class IntPairStackTest {
    @Test
    public void pairsComeOutInOrderUntilEmpty() {
        IntPairStack stack = new IntPairStack((short) 5);
        // An empty queue gives null.
        assertNull(stack.pop());
        stack.push(1, 10);
        stack.push(2, 20);
        int[] first = stack.pop();
        assertArrayEquals(new int[] { 1, 10 }, first);
        assertArrayEquals(new int[] { 2, 20 }, stack.pop());
        assertNull(stack.pop());
        for (int i = 0; i < 5; i++) {
            stack.push(9, i);
        }
        // Later pushes do not change a pair already popped.
        assertArrayEquals("a popped pair keeps its values", new int[] { 1, 10 }, first);
    }

    @Test
    public void fullStackRefusesAtEveryPosition() {
        IntPairStack stack = new IntPairStack((short) 5);
        // In each round the sixth push is refused while the five pushed stay in order.
        for (int start = 0; start < 6; start++) {
            for (int i = 0; i < 5; i++) {
                assertTrue(stack.push(start, i));
            }
            assertFalse("full in round " + start, stack.push(start, 5));
            for (int i = 0; i < 5; i++) {
                assertArrayEquals(new int[] { start, i }, stack.pop());
            }
            // Five places on in a ring of six: each round starts at another place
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

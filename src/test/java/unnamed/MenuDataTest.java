/*
 * Checks MenuData's records in the in-memory record store that Phone.start sets up. getScores is
 * null when nothing is saved, and it orders the rows by their second value, largest first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// The records in the phone's record store
public class MenuDataTest {
    @Test
    public void recordsAreLongestFirstAndTwoAtMost() throws Exception {
        Phone.start();
        assertNull(MenuData.getScores());
        MenuData.saveRecord("a", 5L);
        MenuData.saveRecord("b", 50L);
        Object[][] records = MenuData.getScores();
        assertEquals("b", records[0][0]);
        assertEquals("a", records[1][0]);
        assertEquals(5L, records[1][1]);

        // With 50, 5, 1 and 30 saved, only the two largest stay, b then e.
        MenuData.saveRecord("d", 1L);
        MenuData.saveRecord("e", 30L);
        records = MenuData.getScores();
        assertEquals(2, records.length);
        assertEquals("b", records[0][0]);
        assertEquals("e", records[1][0]);
    }
}

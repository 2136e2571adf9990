package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// The records in the phone's record store
public class MenuDataTest {
    @Test
    public void recordsAreLongestFirstAndThreeAtMost() throws Exception {
        Phone.start();
        assertNull(MenuData.getScores());
        MenuData.saveRecord("a", 5L);
        MenuData.saveRecord("b", 50L);
        MenuData.saveRecord("c", 20L);
        Object[][] records = MenuData.getScores();
        assertEquals("b", records[0][0]);
        assertEquals("c", records[1][0]);
        assertEquals("a", records[2][0]);
        assertEquals(5L, records[2][1]);

        MenuData.saveRecord("d", 10L);
        MenuData.saveRecord("e", 30L);
        records = MenuData.getScores();
        assertEquals(3, records.length);
        assertEquals("b", records[0][0]);
        assertEquals("e", records[1][0]);
        assertEquals("c", records[2][0]);
    }
}

/*
 * Tests StringTableLoader.load, which takes either a text stream or a stream of comma-separated
 * byte lists, a buffer size and a row count. Rows are then read back with getString. A row that is
 * empty, too long, past the end of the stream or outside the table reads as null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

// The text table: a row a line, empty lines, rows too long and missing rows are null
public class StringTableLoaderTest {
    /**
     * Encodes the text as UTF-8 so load reads the bytes given.
     */
    private static ByteArrayInputStream stream(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    public void textRows() throws Exception {
        StringTableLoader table = new StringTableLoader();
        // The \r\n ends a row like \n, and the empty line between them makes row 1 null.
        assertTrue(table.load(stream("Play\r\n\nExit"), null, 100, 4));
        assertEquals("Play", table.getString(0));
        assertNull(table.getString(1));
        assertEquals("Exit", table.getString(2));
        // Row 3 lies inside the four-row table, but the stream has already ended.
        assertNull("past the end of the stream", table.getString(3));
        assertNull("past the table", table.getString(4));
        assertNull(table.getString(-1));

        StringTableLoader narrow = new StringTableLoader();
        // With a buffer of 4, the six-character Longer does not fit and becomes null.
        assertTrue(narrow.load(stream("Play\nLonger\nExit"), null, 4, 3));
        assertNull("a row longer than the buffer", narrow.getString(1));
        assertEquals("the next row keeps its index", "Exit", narrow.getString(2));
    }

    @Test
    public void byteListRowsAreUtf8() throws Exception {
        StringTableLoader table = new StringTableLoader();
        // Each byte list is read as decimal values, with 72,105 giving Hi. Negative values are
        // signed bytes, so two of them can form one UTF-8 character, as the third row's expected
        // value shows.
        assertTrue(table.load(null, stream("72,105\n\n-61,-79,97"), 100, 3));
        assertEquals("Hi", table.getString(0));
        assertNull(table.getString(1));
        assertEquals("\u00f1a", table.getString(2));
    }
}

/*
 * Checks that LineReader ends lines at "\r\n", "\r" or "\n" even when a pair spans a refill, gives
 * "" for a blank line, returns a last unterminated line and then null, and throws IOException once
 * closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class LineReaderTest
{
    @Test
    public void readsLinesEndedEveryWay() throws IOException {
        // a buffer of three: the '\n' of the first "\r\n" comes with the next refill
        final LineReader in = new LineReader(new StringReader("ab\r\ncd\re\n\nf"), 3);
        assertEquals("ab", in.readLine());
        assertEquals("cd", in.readLine());
        assertEquals("e", in.readLine());
        assertEquals("", in.readLine());
        assertEquals("f", in.readLine());
        assertNull(in.readLine());
        in.close();
        try {
            in.readLine();
            fail("read after close");
        }
        catch (IOException expected) {}
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncoderTest
{
    private static String encode(final String text, final boolean flashLimit) {
        final Encoder encoder = new Encoder(text.getBytes(), flashLimit);
        encoder.encode();
        return new String(encoder.data);
    }
    
    @Test
    public void shiftsThroughTheAlphabetThenAddsTheCheckDigit() {
        // '0' + 7 is '7', 'A' + 2 is 'C'; the check digit is (7 + 12) mod 10
        assertEquals("7C9", encode("0A", true));
        // the shifts cycle after eight bytes; a byte not in the alphabet keeps its place in the cycle
        assertEquals("7266162875", encode("000000000", true));
        assertEquals("-2G8", encode("-0A", true));
        // without the extra slot the check digit takes the last byte's place
        assertEquals("7C9", encode("0A?", false));
    }
}

/*
 * Checks the TextFormat number parsers on char and byte arrays, where the range is given by the
 * indexes of the first and last characters, both inclusive.
 */
package ilog.views.maps.internalutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextFormatTest {

    private static double parse(String s) {
        // Parses the whole string, because the end index is length - 1.
        return TextFormat.DoubleValue(s.toCharArray(), 0, s.length() - 1);
    }

    @Test
    public void parsesDecimalsWithSignsAndExponents() {
        assertEquals(-1250.0, parse("-12.5e2"), 0);
        assertEquals(0.0125, parse("1.25E-2"), 1e-15);
        // Indexes 0 to 4 of the quoted text include both quotes, so the byte parser skips them.
        assertEquals(3.5, TextFormat.DoubleValue("\"3.5\"".getBytes(), 0, 4), 0);
        assertEquals(-42, TextFormat.IntValue("-42".toCharArray(), 0, 2));
    }

    @Test
    public void keepsTheMagnitudeOfLongIntegerParts() {
        String s = "12345678901234567890";
        // Twenty digits exceed the range of long; the delta of 1e4 allows for rounding at this
        // magnitude.
        assertEquals(1.2345678901234567e19, parse(s), 1e4);
        assertEquals(1.2345678901234567e19, TextFormat.DoubleValue(s.getBytes(), 0, s.length() - 1), 1e4);
    }

    @Test
    public void rejectsNonDigitsAndEmptyNumbers() {
        for (String s : new String[] {"12a", "-."}) {
            try {
                parse(s);
                fail(s);
            } catch (NumberFormatException expected) {
            }
        }
        // For a lone sign and point, the byte parser returns 0, whereas the char parser throws.
        assertEquals(0, TextFormat.DoubleValue("-.".getBytes(), 0, 1), 0);
    }
}

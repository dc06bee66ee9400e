/*
 * Checks Base32.decode against known values. Padding, lower case, hyphens and spaces are ignored,
 * empty input gives an empty array, and a character outside the alphabet, such as the digit 1,
 * throws DecodeException.
 */
package base32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Base32Test {
    @Test
    public void decodesRfc4648VectorsIgnoringCasePaddingAndSeparators() throws Exception {
        assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base32.decode("MZXW6YTBOI======"));
        // With the separators dropped, eight characters remain: 8 × 5 = 40 bits, which is five
        // bytes.
        assertArrayEquals("fooba".getBytes(StandardCharsets.US_ASCII), Base32.decode("mzxw-6y tb"));
        assertArrayEquals(new byte[0], Base32.decode(""));
    }

    @Test
    public void rejectsCharactersOutsideTheAlphabet() {
        assertThrows(Base32.DecodeException.class, () -> Base32.decode("MZ1W"));
    }
}

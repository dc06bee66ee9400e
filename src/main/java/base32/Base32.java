/*
 * Decodes Base32 text into bytes through the shared INSTANCE, whose constructor derives the bit
 * width, the mask and a character-to-value map from the 32-letter alphabet. decode normalises the
 * input first, then shifts each character's value into an int buffer and writes a byte whenever at
 * least 8 bits are pending.
 */
package base32;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base32 implementation in Java
 *
 */
public final class Base32 {
    public char[] alphabet;
    public int mask;
    public int bitsPerChar;
    public HashMap<Character, Integer> charIndex;
    public static final Base32 INSTANCE = new Base32();

    @SuppressWarnings("serial")
    public static final class DecodeException extends Exception {
        public DecodeException(String msg) {
            super(msg);
        }
    }

    public Base32() {
        char[] alphabetArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
        this.alphabet = alphabetArray;

        this.mask = alphabetArray.length - 1;
        // 32 is 2^5, so numberOfTrailingZeros gives 5 bits per character, and mask becomes 31.
        this.bitsPerChar = Integer.numberOfTrailingZeros(alphabetArray.length);

        this.charIndex = new HashMap<Character, Integer>();
        for (int i = 0; i < this.alphabet.length; ++i) {
            this.charIndex.put(this.alphabet[i], i);
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public static byte[] decode(String base32Str) throws DecodeException {
        Base32 base32 = Base32.INSTANCE;
        // Input is case-insensitive, and hyphens, spaces and trailing '=' padding are removed
        // before the length is counted, so padding never adds bytes.
        String str = base32Str.trim().replaceAll("-", "").replaceAll(" ", "")
            .replaceFirst("[=]*$", "").toUpperCase(Locale.US);

        // Decide the length of bytes of the data
        int byteLength = str.length() * base32.bitsPerChar / 8;
        // Leftover bits are dropped: a 5-character input gives 25 bits, so 25 / 8 = 3 bytes, and
        // its last bit is never written.
        byte[] bytes = str.length() == 0 ? new byte[0] : new byte[byteLength];

        int buffer = 0;
        int next = 0;
        int bitsLeft = 0;

        for (char c : str.toCharArray()) {
            if (!base32.charIndex.containsKey(c)) {
                throw new DecodeException("Illegal character: " + c);
            }
            buffer <<= base32.bitsPerChar;
            buffer |= base32.charIndex.get(c) & base32.mask;
            bitsLeft += base32.bitsPerChar;

            if (bitsLeft >= 8) {
                // Only the low bitsLeft bits of buffer matter. Older bits shifted past bit 31 are
                // simply lost, and the cast keeps the 8 bits just above the remainder.
                bytes[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return bytes;
    }
}

/*
 * Renders a one-dimensional barcode as a BitMatrix. A subclass turns the contents into a boolean
 * module array through encodeBits, and d scales that array to whole-pixel bars centred in a
 * fixed-size image. getDigitCount adds extra width to the layout, and appendPattern and
 * checkDigits are helpers for encoders.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.regex.Pattern;

import z5.e_2;

public abstract class OneDimensionalWriter implements e_2 {
    public static final Pattern DIGITS = Pattern.compile("[0-9]+");

    public abstract boolean[] encodeBits(String contents);

    /**
     * Example: 95 modules and 10 digits give fullWidth 105, width 400, multiple 400/105 = 3 and
     * left margin (400 - 285) / 2 = 57; the height is always 300.
     */
    @Override
    public BitMatrix d(String contents, BarcodeFormat format) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        int digitCount = getDigitCount();
        boolean[] code = encodeBits(contents);
        int length = code.length;
        int fullWidth = length + digitCount;
        int outputWidth = Math.max(400, fullWidth);
        int outputHeight = Math.max(1, 300);
        int multiple = outputWidth / fullWidth;
        int left = (outputWidth - (length * multiple)) / 2;
        BitMatrix matrix = new BitMatrix(outputWidth, outputHeight);
        int index = 0;
        while (index < length) {
            if (code[index]) {
                matrix.setRegion(left, 0, multiple, outputHeight);
            }
            index++;
            left += multiple;
        }
        return matrix;
    }

    /**
     * Writes one run per pattern entry, alternating colour from the given one, and returns the
     * total; {2,1} at pos 0 with true writes true,true,false and returns 3.
     */
    public static int appendPattern(boolean[] target, int pos, int[] pattern, boolean color) {
        int numAdded = 0;
        for (int len : pattern) {
            int j = 0;
            while (j < len) {
                target[pos] = color;
                j++;
                pos++;
            }
            numAdded += len;
            color = !color;
        }
        return numAdded;
    }

    public int getDigitCount() {
        return 10;
    }

    public static void checkDigits(String contents) {
        if (!DIGITS.matcher(contents).matches()) {
            throw new IllegalArgumentException("Input should only contain digits 0-9");
        }
    }
}

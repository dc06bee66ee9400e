/*
 * Encodes UPC-A by prefixing a 0 and passing the result to an EAN-13 writer; any other format
 * throws IllegalArgumentException.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import z5.e_2;

public final class UpcAWriter implements e_2 {
    public final Ean13Writer ean13Writer = new Ean13Writer();

    @Override
    public final BitMatrix d(String contents, BarcodeFormat format) throws WriterException {
        if (format == BarcodeFormat.UPC_A) {
            // A 12-digit UPC-A input becomes 13 digits, the length EAN-13 takes.
            return this.ean13Writer.d("0".concat(String.valueOf(contents)), BarcodeFormat.EAN_13);
        }
        throw new IllegalArgumentException("Can only encode UPC-A, but got ".concat(String.valueOf(format)));
    }
}

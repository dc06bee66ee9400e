package barcode;

import b6.b_2;

import z5.a_2;
import z5.e_2;
import z5.f_2;

public final class UpcAWriter implements e_2 {
    public final Ean13Writer ean13Writer = new Ean13Writer();

    @Override
    public final b_2 d(String contents, a_2 format) throws f_2 {
        if (format == a_2.UPC_A) {
            // UPC-A is encoded as EAN-13 with a leading 0. Any other format throws.
            return this.ean13Writer.d("0".concat(String.valueOf(contents)), a_2.EAN_13);
        }
        throw new IllegalArgumentException("Can only encode UPC-A, but got ".concat(String.valueOf(format)));
    }
}

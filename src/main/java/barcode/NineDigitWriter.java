/*
 * Fixes the digit count at 9 for the parent's width calculation.
 */
package barcode;

public abstract class NineDigitWriter extends OneDimensionalWriter {
    @Override
    public final int getDigitCount() {
        return 9;
    }
}

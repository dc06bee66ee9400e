/*
 * Expands a compressed code of 7 or 8 characters into an 11-character long form, or 12 when an
 * eighth character is present, choosing where zeros go from the seventh character.
 */
package barcode;

public final class UpcEExpander extends UpcEanReader {
    public static final int[][] PARITY_TABLE = {new int[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, new int[]{7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};

    public static String expandUpcE(String upce) {
        char[] digits = new char[6];
        // Needs at least 7 characters or getChars throws StringIndexOutOfBoundsException;
        // characters 1 to 6 are copied.
        upce.getChars(1, 7, digits, 0);
        StringBuilder sb = new StringBuilder(12);
        sb.append(upce.charAt(0));
        char c = digits[5];
        // Example for the default branch: "01234565" gives digits 123456 and c '6', so 0 + 12345 +
        // 0000 + 6, then the trailing 5, giving "012345000065".
        switch (c) {
            case '0':
            case '1':
            case '2':
                sb.append(digits, 0, 2);
                sb.append(c);
                sb.append("0000");
                sb.append(digits, 2, 3);
                break;
            case '3':
                sb.append(digits, 0, 3);
                sb.append("00000");
                sb.append(digits, 3, 2);
                break;
            case '4':
                sb.append(digits, 0, 4);
                sb.append("00000");
                sb.append(digits[4]);
                break;
            default:
                sb.append(digits, 0, 5);
                sb.append("0000");
                sb.append(c);
                break;
        }
        if (upce.length() >= 8) {
            sb.append(upce.charAt(7));
        }
        return sb.toString();
    }
}

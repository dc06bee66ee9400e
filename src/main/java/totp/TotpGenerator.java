/*
 * Builds time-based one-time codes from the query of an otpauth URI. The secret is Base32-decoded;
 * digits defaults to 6, period to 30 seconds and the algorithm to SHA1, prefixed with Hmac.
 * generate takes the counter for the current time and chains two TotpCode windows, the current one
 * and the next, each with millisecond bounds. codeAt computes the HMAC of the 8-byte counter and
 * truncates it to the requested number of digits.
 */
package totp;

import android.net.Uri;

import base32.Base32;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Genera los códigos TOTP (RFC 6238) de una URI otpauth://totp/...?secret=BASE32 con sus parámetros
 * opcionales digits, period y algorithm.
 */
public final class TotpGenerator {

    /** Ventanas que genera cada llamada a generate(): la actual y la siguiente. */
    private static final int WINDOWS = 2;

    public final byte[] secret;
    public final int digits;
    public final int period;
    public final String algorithm;

    public TotpGenerator(Uri uri) throws Base32.DecodeException {
        this.secret = Base32.decode(uri.getQueryParameter("secret"));
        String digits = uri.getQueryParameter("digits");
        // A non-numeric digits or period value throws NumberFormatException here.
        this.digits = digits == null ? 6 : Integer.parseInt(digits);
        String period = uri.getQueryParameter("period");
        this.period = period == null ? 30 : Integer.parseInt(period);
        String algorithm = uri.getQueryParameter("algorithm");
        // Example: algorithm=sha256 gives HmacSHA256; no algorithm parameter gives HmacSHA1.
        this.algorithm = "Hmac" + (algorithm == null ? "SHA1" : algorithm.toUpperCase(Locale.US));
    }

    public TotpCode generate() {
        long periodMillis = this.period * 1000L;
        // Example: period 30 and a clock of 95,000 ms give periodMillis 30,000 and counter 3, so
        // the windows are [90,000, 120,000) and [120,000, 150,000).
        long counter = System.currentTimeMillis() / periodMillis;
        TotpCode first = null;
        TotpCode previous = null;
        for (int i = 0; i < WINDOWS; i++) {
            long c = counter + i;
            // Each window ends exactly where the next one starts, so TotpCode.at finds no gap
            // between them.
            TotpCode code = new TotpCode(codeAt(c), c * periodMillis, (c + 1) * periodMillis);
            if (previous == null) {
                first = code;
            } else {
                previous.next = code;
            }
            previous = code;
        }
        return first;
    }

    /**
     * El código del contador dado (instante en segundos dividido por el periodo).
     */
    public String codeAt(long counter) {
        try {
            Mac mac = Mac.getInstance(this.algorithm);
            mac.init(new SecretKeySpec(this.secret, this.algorithm));
            // ByteBuffer writes big-endian, so the counter is hashed as 8 big-endian bytes.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last byte pick an offset from 0 to 15; with SHA1's 20-byte
            // hash, offset+3 is at most 18.
            int offset = hash[hash.length - 1] & 0x0f;
            // Masking the first byte with 0x7f clears the sign bit, so binary is a non-negative
            // 31-bit value.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // mod is 10^digits. For 6 digits, binary 1,234,567,890 gives "567890", and binary
            // 12,345 is zero-padded to "012345".
            int mod = 1;
            for (int i = 0; i < this.digits; i++) {
                mod *= 10;
            }
            return String.format(Locale.US, "%0" + this.digits + "d", binary % mod);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

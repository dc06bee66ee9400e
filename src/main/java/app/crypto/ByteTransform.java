/*
 * Contract that maps an int and a byte array to a byte array.
 */
package app.crypto;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;

@Immutable
public interface ByteTransform {
    byte[] transform(int n, byte[] data) throws GeneralSecurityException;
}

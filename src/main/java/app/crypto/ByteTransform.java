package app.crypto;

import javax.annotation.concurrent.Immutable;

import java.security.GeneralSecurityException;

/**
 * Marked immutable, so implementations must carry no mutable state.
 */
@Immutable
public interface ByteTransform {
    byte[] transform(int n, byte[] data) throws GeneralSecurityException;
}

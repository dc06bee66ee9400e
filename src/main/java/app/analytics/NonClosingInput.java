/*
 * DataInputStream whose close does nothing, leaving the wrapped stream open for its owner to
 * close.
 */
package app.analytics;

import java.io.DataInputStream;
import java.io.InputStream;

public final class NonClosingInput extends DataInputStream {
  public NonClosingInput(InputStream in) {
    super(in);
  }

  @Override
  public final void close() {
    // No-op
  }
}

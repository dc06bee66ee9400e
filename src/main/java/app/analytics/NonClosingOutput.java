/*
 * DataOutputStream whose close is a no-op, so the underlying stream stays open after the wrapper
 * is used.
 */
package app.analytics;

import java.io.DataOutputStream;
import java.io.OutputStream;

public final class NonClosingOutput extends DataOutputStream {
  public NonClosingOutput(OutputStream out) {
    super(out);
  }

  @Override
  public final void close() {
    // No-op
  }
}

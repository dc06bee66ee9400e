/*
 * Stored form of the install id: payload, IV, an encryption flag and a version, plus its binary
 * format. The serializer writes the flag, then the IV length and bytes, then the data length and
 * bytes, then the int version, and read parses them in that same order. Null arrays are written as
 * length 0 and read back as null, so the empty IV of a plain record also comes back as null.
 */
package app.analytics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Storage version of install ID
public final class InstallRecord {
  public final byte[] iv;
  public final byte[] data;
  public final boolean encrypted;
  public final int version;

  public InstallRecord(byte[] data, byte[] iv, boolean encrypted, int version) {
    this.iv = iv;
    this.data = data;
    this.encrypted = encrypted;
    this.version = version;
  }

  public static final class Serializer implements StreamSerializer {

    @Override
    public final void write(OutputStream output, Object data) throws IOException {
      InstallRecord installRecord = (InstallRecord) data;
      if (installRecord != null) {
        // The wrapper's close does nothing, so the caller's stream stays open after writing.
        NonClosingOutput dataOut = new NonClosingOutput(output);
        // Field order here must match read exactly, or every later field is misparsed.
        dataOut.writeBoolean(installRecord.encrypted);
        if (installRecord.iv == null) {
          dataOut.writeInt(0);
        } else {
          dataOut.writeInt(installRecord.iv.length);
          dataOut.write(installRecord.iv);
        }
        if (installRecord.data == null) {
          dataOut.writeInt(0);
        } else {
          dataOut.writeInt(installRecord.data.length);
          dataOut.write(installRecord.data);
        }
        dataOut.writeInt(installRecord.version);
        dataOut.flush();
      }
    }

    @Override
    public final Object read(InputStream input) throws IOException {
      DataInputStream dataIn = new NonClosingInput(input);
      boolean encrypted = dataIn.readBoolean();
      int ivLength = dataIn.readInt();
      byte[] iv = null;
      // A length of 0 or less leaves the array null, so an empty array does not come back as
      // empty.
      if (ivLength > 0) {
        iv = new byte[ivLength];
        dataIn.read(iv, 0, ivLength);
      }
      int dataLength = dataIn.readInt();
      byte[] data = null;
      if (dataLength > 0) {
        data = new byte[dataLength];
        dataIn.read(data, 0, dataLength);
      }
      int version = dataIn.readInt();
      return new InstallRecord(data, iv, encrypted, version);
    }
  }
}

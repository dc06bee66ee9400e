package http.headers;

import java.io.IOException;

import okhttp3.Headers;

import okio.BufferedSource;

/**
 * Reads one block of header lines into Headers, sharing one length budget across every line of the
 * block.
 */
public final class HeaderReader {
    public final BufferedSource source;
    public long headerLimit;

    public HeaderReader(BufferedSource source) {
        this.source = source;
        this.headerLimit = 262144L;
    }

    public final Headers readHeaders() throws IOException {

        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = source.readUtf8LineStrict(headerLimit);
            // headerLimit starts at 262144 and drops by each line's length. For example, after
            // lines of 100 and 40 characters, 262004 remain.
            headerLimit -= line.length();
            // An empty line ends the block. This check also guarantees that charAt(0) below has a
            // character.
            if (line.length() == 0) {
                break;
            }
            int index = line.indexOf(':', 1);
            if (index != -1) {
                String name = line.substring(0, index);
                String value = line.substring(index + 1);
                builder.addLenient$okhttp(name, value);
            } else if (line.charAt(0) == ':') {
                // A leading colon with no name: store the rest under an empty name
                line = line.substring(1);
                builder.addLenient$okhttp("", line);
            } else {
                builder.addLenient$okhttp("", line);
            }
        }

        return builder.build();
    }
}

package http.headers;

import j8.g_2;

import java.io.IOException;

import k7.d_2;

import q7.k_2;

import w7.o_2;

/**
 * Reads one block of header lines into an o_2, sharing one length budget across every line of the
 * block.
 */
public final class HeaderReader {
    public final g_2 source;
    public long headerLimit;

    public HeaderReader(g_2 source) {
        this.source = source;
        this.headerLimit = 262144L;
    }

    public final o_2 readHeaders() throws IOException {

        o_2.a_2 builder = new o_2.a_2();
        while (true) {
            String line = source.r(headerLimit);
            // headerLimit starts at 262144 and drops by each line's length. For example, after
            // lines of 100 and 40 characters, 262004 remain.
            headerLimit -= line.length();
            // An empty line ends the block. This check also guarantees that charAt(0) below has a
            // character.
            if (line.length() == 0) {
                break;
            }
            int index = k_2.W(line, ':', 1, false, 4);
            if (index != -1) {
                String name = line.substring(0, index);
                d_2.d(name, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                String value = line.substring(index + 1);
                d_2.d(value, "(this as java.lang.String).substring(startIndex)");
                builder.a(name, value);
            } else if (line.charAt(0) == ':') {
                // A leading colon with no name: store the rest under an empty name
                line = line.substring(1);
                d_2.d(line, "(this as java.lang.String).substring(startIndex)");
                builder.a("", line);
            } else {
                builder.a("", line);
            }
        }

        return builder.b();
    }
}

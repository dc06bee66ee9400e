/*
 * Reads and writes raw byte arrays as stream payloads. It also encodes characters taken from a
 * cursor: it prefixes a length and writes each character shifted by an amount that depends on how
 * much has been written. Static helpers write messages at warning level or above to the log in
 * fixed-size chunks.
 */
package app.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bits.BitUtils;
import codec.EncodeCursor;
import codec.Encodable;

public final class BytesSerializer implements StreamSerializer, Encodable {

	@Override
	public Object read(InputStream in) throws IOException {
		// Loops until read returns -1, so an empty stream yields an empty array and a zero-length
		// read just continues.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int len = in.read(buffer);
			if (len >= 0) {
				out.write(buffer, 0, len);
			} else {
				return out.toByteArray();
			}
		}
	}

	@Override
	public void encode(EncodeCursor cursor) {
		StringBuilder host = new StringBuilder();
		// placeholder for the length field, filled in below
		host.append('\0');
		while (cursor.hasNext()) {
			char ch = cursor.current();
			host.append(ch);
			// The position moves one step per character before the next five bits are checked; any
			// result other than 5 clears status and ends the run.
			if (BitUtils.readBits(
						cursor.data, ++cursor.position, 5) != 5) {
				cursor.status = Constants.FALSE;
				break;
			}
		}
		// The placeholder char at index 0 is not counted.
		int hostLen = host.length() - 1;
		int lengthField = hostLen + 1 + cursor.getEncodedLength();
		cursor.advance(lengthField);
		boolean extra = cursor.buffer.size - lengthField > 0;
		// The length prefix is filled in only when more input remains; otherwise the placeholder
		// stays as char 0.
		if (cursor.hasNext() || extra) {
			// Lengths up to 249 fit in the placeholder itself. From 250 to 1555 two chars are
			// used, e.g. 300 gives first 300/250 + 249 = 250 and second 300 % 250 = 50. Longer
			// runs throw.
			if (hostLen <= Constants.HOST_PADDING_CHAR) {
				host.setCharAt(0, (char) hostLen);
			} else if (hostLen <= Constants.DOTTED_HOST_LEN) {
				char first = (char) ((hostLen / (Constants.HOST_PADDING_CHAR
												+ Constants.DOTTED_OFFSET))
									 + Constants.HOST_PADDING_CHAR);
				host.setCharAt(0, first);
				char second = (char) (hostLen % (Constants.HOST_PADDING_CHAR
												 + Constants.DOTTED_OFFSET));
				host.insert(1, second);
			} else {
				throw new IllegalStateException(
						Constants.EXCEPTION_HEADER
						+ String.valueOf(hostLen));
			}
		}
		int start = host.length();
		for (int i = 0; i < start; ++i) {
			char raw = host.charAt(i);
			// depends on the number of codewords written so far
			int cursorLen = cursor.getEncodedLength() + 1;
			// Example: with cursorLen 1, proxy = 1 + (149 % 255) = 150; a raw char of 120 gives
			// sum 270, which is over 255, so 270 - 256 = 14 is written.
			int proxy = 1 + (cursorLen * Constants.SHIFTING_FACTOR % Constants.STOP_BYTE);
			int sum = raw + proxy;
			if (sum > Constants.STOP_BYTE) {
				sum -= (Constants.STOP_BYTE + Constants.ONE);
			}
			cursor.write((char) (sum));
		}
	}

	/**
	 * Drops messages below Log.WARN and splits the rest into pieces of at most 4000 chars; e.g.
	 * 9000 chars are sent as 0-4000, 4000-8000 and 8000-9000. It stops early if println reports
	 * nothing written.
	 */
	public static void log(int level, String message) {
		if (Log.WARN <= level) {
			int length;
			// A null or empty message gives length 0, so nothing is logged.
			if (TextUtils.isEmpty(message)) {
				length = 0;
			} else {
				length = message.length();
			}
			int end;
			for (int i = 0; i < length; i = end) {
				if (Constants.MAX_LOG_LINE_LENGTH > length - i) {
					end = length;
				} else {
					end = i + Constants.MAX_LOG_LINE_LENGTH;
				}
				if (Log.println(level, Constants.LOG_TAG, message.substring(i, end)) <= 0) {
					return;
				}
			}
		}
	}

	public static void logWithStackTrace(int level, String message, Throwable throwable) {
		log(level, message + "\n" + Log.getStackTraceString(throwable));
	}

	public static void logWarning(String message) {
		log(Log.WARN, message);
	}

	@Override
	public void write(OutputStream out, Object data) throws IOException {
		byte[] byteData = (byte[]) data;
		// A null payload writes nothing.
		if (byteData != null) {
			out.write(byteData, 0, byteData.length);
		}
	}

	static class Constants {
		static final String LOG_TAG = "FlurryAgent";
		static final int MAX_LOG_LINE_LENGTH = 4000;
		static final int DOTTED_OFFSET = 1;
		static final int DOTTED_HOST_LEN = 1555;
		static final int HOST_PADDING_CHAR = 249;
		static final int STOP_BYTE = 255;
		static final int SHIFTING_FACTOR = 149;
		static final int ONE = 1;
		static final int FALSE = 0;
		static final String EXCEPTION_HEADER = "Message length not in valid ranges: ";
	}
}

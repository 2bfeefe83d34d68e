/*
 * Escapes text on its way to a wrapped Writer. Ampersand and angle brackets become entity
 * references. Control characters other than tab, line feed and carriage return, and characters the
 * encoder rejects, become hexadecimal character references. A surrogate pair is tested and written
 * as one code point, and a high surrogate that ends one write call is held until the next call or
 * close.
 */
package com.zallador.escapers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * The text escaper of {@link ExtendedEscapingWriterFactory}: besides
 * <code>&amp;</code>, <code>&lt;</code> and <code>&gt;</code> it writes as
 * character references the control characters (but tab, line feed and carriage
 * return) and every character that the output encoding cannot encode.
 */
public class ExtendedEscapingWriterWrapper extends Writer {

	private final Writer out;

	private final CharsetEncoder encoder;

	/**
	 * A high surrogate left over from the previous call; zero means none, since zero is never a
	 * surrogate.
	 */
	private char pendingHigh;

	public ExtendedEscapingWriterWrapper(Writer out, String encoding) {
		this.out = out;
		this.encoder = encoder(encoding);
	}

	public ExtendedEscapingWriterWrapper(OutputStream out, String encoding) throws UnsupportedEncodingException {
		this(new OutputStreamWriter(out, encoding == null ? "UTF-8" : encoding), encoding);
	}

	private static CharsetEncoder encoder(String encoding) {
		try {
			// An unknown or malformed encoding name throws a runtime exception here, so the
			// encoder falls back to UTF-8.
			return Charset.forName(encoding == null ? "UTF-8" : encoding).newEncoder();
		} catch (RuntimeException e) {
			return Charset.forName("UTF-8").newEncoder();
		}
	}

	@Override
	public void write(char[] chars, int offset, int length) throws IOException {
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			char c = chars[i];
			if (pendingHigh != 0) {
				char high = pendingHigh;
				pendingHigh = 0;
				if (Character.isLowSurrogate(c)) {
					writePair(new String(new char[] { high, c }));
					continue;
				}
				// The held high surrogate has no low partner, so it goes out alone as a reference
				// and c is then handled as usual.
				writeReference(high);
			}
			if (c == '&') {
				out.write("&amp;");
			} else if (c == '<') {
				out.write("&lt;");
			} else if (c == '>') {
				out.write("&gt;");
			} else if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(chars[i + 1])) {
				writePair(new String(chars, i, 2));
				i++;
			} else if (Character.isHighSurrogate(c) && i + 1 == end) {
				pendingHigh = c;
			} else if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || !encoder.canEncode(c)) {
				writeReference(c);
			} else {
				out.write(c);
			}
		}
	}

	/** Writes the surrogate pair as it is where the encoding can, else as one character reference. */
	private void writePair(String pair) throws IOException {
		if (encoder.canEncode(pair)) {
			out.write(pair);
		} else {
			writeReference(pair.codePointAt(0));
		}
	}

	private void writeReference(int codePoint) throws IOException {
		// For example, U+00E9 under US-ASCII becomes "&#xe9;", and U+1F600 becomes "&#x1f600;".
		out.write("&#x" + Integer.toHexString(codePoint) + ";");
	}

	@Override
	public void write(String text, int offset, int length) throws IOException {
		write(text.toCharArray(), offset, length);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		// A high surrogate still held at close is written as a reference so that it is not lost.
		if (pendingHigh != 0) {
			writeReference(pendingHigh);
			pendingHigh = 0;
		}
		out.close();
	}
}

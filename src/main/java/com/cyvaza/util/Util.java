/*
 * Turns an InputStream into a byte array.
 */
package com.cyvaza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
	/** Reads a stream to its end and closes it. */
	public static byte[] readDataFromIS(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			// Copies up to 4096 bytes at a time until read returns -1. The finally block closes
			// the stream even when a read throws.
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}
}

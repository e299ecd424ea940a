/*
 * Offers a buffered byte copy from an input stream to an output stream, plus the platform's file
 * and line separators, both captured once when the class loads.
 */
package org.priteria.io.stream.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StreamUtils {
	public static final char FILE_SEPARATOR = File.separatorChar;
	public static final String LINE_SEPARATOR;

	static  {
		// The line separator is whatever println writes, which follows the line.separator setting
		// at load time.
		StringWriter buf = new StringWriter(4);
		PrintWriter out = new PrintWriter(buf);
		out.println();
		LINE_SEPARATOR = buf.toString();
	}


	/**
	 * Returns -1 when more than Integer.MAX_VALUE bytes were copied, though the copy itself still
	 * ran to the end.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}
	/**
	 * Reads in 4096-byte chunks until read returns -1, writing only the n bytes each read filled;
	 * neither stream is flushed or closed.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}

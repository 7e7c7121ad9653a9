/*
 * Builds a multipart/form-data request body in memory. Each add call appends one boundary-framed
 * part to a byte buffer, and writeTo copies the buffer followed by the closing boundary. Take the
 * header from getContentType, and add every part before calling writeTo.
 */
package com.evvizo.newtiku.until;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data body. The boundary is fixed per instance, so the content type and the
 * written body agree.
 */
public class MultipartBody {

	private static final String LINE_END = "\r\n";
	/**
	 * The boundary is built from the millisecond clock and stays the same for the life of this
	 * instance.
	 */
	private final String boundary = "----newtiku" + System.currentTimeMillis();
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	/**
	 * A header value such as the body's content type.
	 */
	public static class Header {
		private final String value;

		Header(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public Header getContentType() {
		return new Header("multipart/form-data; boundary=" + boundary);
	}

	public void addStringPart(String name, String value) throws IOException {
		// A part is a boundary line, its headers, an empty line, then the value and CRLF. The name
		// and value are written unescaped.
		writeText("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
				+ value + LINE_END);
	}

	public void addFilePart(String name, File file) throws IOException {
		writeText("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
		// The whole file is copied into the buffer, so its full size is held in memory until the
		// body is dropped.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				parts.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// This CRLF ends the file's bytes before the next boundary or the closing one.
		writeText(LINE_END);
	}

	public void writeTo(OutputStream out) throws IOException {
		parts.writeTo(out);
		// The closing delimiter carries two trailing dashes. The buffer is not cleared, so calling
		// this again writes the same body.
		out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
	}

	private void writeText(String text) throws IOException {
		parts.write(text.getBytes("UTF-8"));
	}
}

package com.evvizo.newtiku.until;

import com.evvizo.newtiku.constant.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a response body into a file of the log folder.
 */
public class LogWriter {

	private Writer writer;

	public void open() throws IOException {
		File file = new File(FileCacheDirs.getLogDir(Constant.Global_Context), "response_" + System.currentTimeMillis() + ".txt");
		writer = new FileWriter(file);
	}

	public void write(String text) throws IOException {
		writer.write(text);
		writer.close();
	}
}

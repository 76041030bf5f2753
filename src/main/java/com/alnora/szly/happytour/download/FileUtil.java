/*
 * Small file helpers: make folders, test whether a path exists, and write text to a file.
 */
package com.alnora.szly.happytour.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static void createFolders(String path) {
		new File(path).mkdirs();
	}

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	/** Writes the text into the file, making its folder first. */
	public static void createFile(String path, String text) throws IOException {
		File file = new File(path);
		// Creates the missing parent folders; an existing file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The text is written as UTF-8 bytes whatever the platform default is.
			out.write(text.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}
}

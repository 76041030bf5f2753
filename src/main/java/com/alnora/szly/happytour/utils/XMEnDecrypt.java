package com.alnora.szly.happytour.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Tour data files are stored with every byte XOR-ed with one key; the transform is its own
 * inverse, so decoding a plain file gives its encoded form.
 */
public class XMEnDecrypt {
	private static final int KEY = 0x5A;

	/** The decoded content of the file, or null when it can't be read. */
	public static InputStream XMDecrypt(String path) {
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (data[i] ^ KEY);
			}
			return new ByteArrayInputStream(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

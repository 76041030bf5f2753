package com.alnora.szly.happytour.utils;

import android.os.Handler;
import android.os.Message;

import com.alnora.szly.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil_data_custom {

	/**
	 * Extracts the entries of an asset zip that lie under dirFilter ("" for all) into saveDir,
	 * keeping their names. After each entry the handler gets a message whose what is the percent,
	 * from startPct up to endPct, and whose obj is the pattern formatted with it.
	 */
	public static void unZipFiles2(String saveDir, String assetName, String dirFilter,
			Handler handler, String pattern, int startPct, int endPct) throws IOException {
		int total = 0;
		ZipInputStream zin = new ZipInputStream(MyApp.getInstance().getAssets().open(assetName));
		for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
			if (entry.getName().startsWith(dirFilter)) {
				total++;
			}
		}
		zin.close();

		int done = 0;
		zin = new ZipInputStream(MyApp.getInstance().getAssets().open(assetName));
		try {
			for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
				if (!entry.getName().startsWith(dirFilter)) {
					continue;
				}
				extract(zin, entry, saveDir);
				done++;
				int pct = startPct + (endPct - startPct) * done / total;
				Message message = handler.obtainMessage(pct, String.format(pattern, pct));
				handler.sendMessage(message);
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * Extracts a zip file into saveDir and returns the names of the files it wrote; a file that
	 * is no zip throws.
	 */
	public static List<String> unZipFile(String zipFile, String saveDir) throws IOException {
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				InputStream in = zip.getInputStream(entry);
				try {
					if (extract(in, entry, saveDir)) {
						names.add(entry.getName());
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
		return names;
	}

	/** Writes the current entry under saveDir; entries that would land outside it are skipped. */
	private static boolean extract(InputStream in, ZipEntry entry, String saveDir) throws IOException {
		File base = new File(saveDir).getCanonicalFile();
		File target = new File(base, entry.getName()).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			return false;
		}
		if (entry.isDirectory()) {
			target.mkdirs();
			return false;
		}
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) > 0;) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
		}
		return true;
	}
}

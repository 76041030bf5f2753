package com.alnora.szly.service;

import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.ZipUtil_data_custom;

import java.io.File;

/** Extracts the zips lying in the main resource folder into it. */
public class ResourceUnzipRunnable implements Runnable {
	@Override
	public void run() {
		File[] files = new File(DefinitionAdv.getMainResourcefolder()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
				try {
					ZipUtil_data_custom.unZipFile(file.getPath(), DefinitionAdv.getMainResourcefolder());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

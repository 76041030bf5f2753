package com.alnora.szly.happytour.utils;

import com.alnora.szly.MyApp;

import java.io.File;
import java.io.IOException;

public class AssetsUtil {
	public static final String MAIN_RESOURCE_ASSET = "mainresourse";

	/**
	 * Makes the main resource folder and one folder for each asset folder under it, so that
	 * SplashActivity.CopyAssets, which makes none, can write the files. As there, an asset name
	 * without a dot is a folder; a listing that gives nested paths ("icons/a.png") gets their
	 * folders too.
	 */
	public static void checkAssetFileCopy() {
		makeFolders(MAIN_RESOURCE_ASSET, new File(DefinitionAdv.getMainResourcefolder()));
	}

	private static void makeFolders(String assetDir, File dir) {
		dir.mkdirs();
		try {
			for (String name : MyApp.getInstance().getAssets().list(assetDir)) {
				if (!name.contains(".")) {
					makeFolders(assetDir + "/" + name, new File(dir, name));
				} else {
					new File(dir, name).getParentFile().mkdirs();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

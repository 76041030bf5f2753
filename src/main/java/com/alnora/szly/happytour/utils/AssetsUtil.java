package com.alnora.szly.happytour.utils;

import com.alnora.szly.MyApp;

import java.io.File;
import java.io.IOException;

public class AssetsUtil {
	public static final String MAIN_RESOURCE_ASSET = "mainresourse";

	/**
	 * Makes the main resource folder and one folder for each asset folder under it, so that
	 * SplashActivity.CopyAssets, which makes none, can write the files. As there, an asset name
	 * without a dot is a folder.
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
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

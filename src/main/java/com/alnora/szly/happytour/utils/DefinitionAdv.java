/*
 * Gathers every storage path, embedded asset name and server URL of the app in one class. All
 * paths derive from SUMMERPALACE_PATH, which is read from the external storage directory once,
 * when the class loads. The folder getters build their strings on each call; getAudioDownUrl also
 * reads the main scene id and type from GlobalParam. The mutable static fields hold values that
 * other code sets at run time.
 */
package com.alnora.szly.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alnora.szly.service.GlobalParam;

import java.io.File;
import java.io.InputStream;

/**
 * Every storage path, embedded asset name and server URL of the app. All paths lie under the
 * app's folder on external storage; folder paths end in a separator unless noted.
 */
public class DefinitionAdv {
	/**
	 * Read once at class load; a storage directory that changes later is not picked up.
	 */
	public static final String SUMMERPALACE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/szly/";
	public static final String AUDIOTOUR_PATH = SUMMERPALACE_PATH + "audiotour/";
	public static final String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
	public static final String SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "map/";
	public static final String SUMMERPALACE_IMAGE_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";
	public static final String INSTALLED_FILE = SUMMERPALACE_PATH + "installed.txt";
	/** Download folder of the voice packs; no trailing separator. */
	public static final String DownFileName = SUMMERPALACE_PATH + "down";
	public static final String DownApkFileName = DownFileName + "/SpeechService.apk";

	public static final String DATA_EMBED_PACK = "data.zip";
	public static final String DATA_EMBED_PACK_AUDIO = "audio.zip";
	public static final String SUMMERPALACE_AUTHOR_FOLDER = "author";
	public static final String SUMMERPALACE_AUTHOR_PIC = SUMMERPALACE_AUTHOR_FOLDER + "/author.png";
	public static final String SUMMERPALACE_AUTHOR_ICO = "SUMMERPALACE_AUTHOR_ICO";
	public static final String TOUR_SERVER_URL = "http://www.tourdata.example/tour/";

	/**
	 * Mutable; PackageInfos reads its file from here, so a change must happen before the first
	 * read or save.
	 */
	public static String filesDirPath = SUMMERPALACE_PATH;
	public static String sAuthorName = "";
	public static String sScenicName = "";
	public static int screenWidth, screenHeight;

	public static void setScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** City folder, without a trailing separator. */
	public static String getCityPath(int cityId) {
		// No trailing separator, so MyApp.getCityInfo can take the parent folder to reach every
		// city folder.
		return AUDIOTOUR_PATH + "data/city/" + cityId;
	}

	public static String getScenePath(int sceneId) {
		return AUDIOTOUR_PATH + "data/scene/" + sceneId + "/";
	}

	public static String getFootfolder() {
		return SUMMERPALACE_PATH + "foot/";
	}

	public static String getMainResourcefolder() {
		return SUMMERPALACE_PATH + "mainresource/";
	}

	public static String getSceneMapTextIconPath() {
		return SUMMERPALACE_PATH + "label/";
	}

	public static String getMarkerIconPath() {
		return SUMMERPALACE_PATH + "marker/";
	}

	public static String getTempXFSavePath() {
		// The temporary download paths lie in the same down folder as the finished files.
		return DownFileName + "/SpeechService.tmp";
	}

	public static String getTempMenAudioSavePath() {
		return DownFileName + "/voice.tmp";
	}

	public static String getMenAudioSavePath() {
		return DownFileName + "/voice.zip";
	}

	/** The true-voice pack of the main scene. */
	public static String getAudioDownUrl() {
		// With scene id 7 and type 2, for example, the URL ends in down?id=7&type=2&datatype=1.
		return String.format(TOUR_SERVER_URL + "down?id=%1$d&type=%2$d&datatype=1",
				GlobalParam.getInstance().getAppMainSceneId(),
				GlobalParam.getInstance().getAppMainSceneType());
	}

	public static Bitmap makeAuthorPic(Context context) {
		try {
			InputStream in = context.getAssets().open(SUMMERPALACE_AUTHOR_PIC);
			// decodeStream gives null for data it cannot decode, so callers must handle null
			// either way.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			// A missing asset or a read error also gives null.
			return null;
		}
	}
}

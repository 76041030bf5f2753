/*
 * Holds the app-wide state: the instance set in onCreate, the loaded cities and sub-scenes, the
 * speech and location helpers, and the main tour. getMainTourData first searches what is already
 * loaded through getTourData and only then reads from disk with DataLoad. The static helpers reach
 * the system through instance, so they work only after onCreate has run.
 */
package com.alnora.szly;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alnora.szly.data.CityObject;
import com.alnora.szly.data.DataLoad;
import com.alnora.szly.data.ITourData;
import com.alnora.szly.data.SceneObject;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.service.GenLocation;
import com.alnora.szly.service.GlobalParam;
import com.alnora.szly.service.TtsService;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
	/**
	 * Set in onCreate; null before that, so getInstance and checkNetworkStatus must not be used
	 * earlier.
	 */
	private static MyApp instance;
	/** Offset added to every scene position DataLoad reads. */
	public static double moveLat = 0, moveLng = 0;

	/**
	 * getCityInfo returns early while this list holds anything, so a city added here first stops
	 * the folder scan.
	 */
	public List<CityObject> cityList = new ArrayList<CityObject>();
	private final List<SceneObject> sceneObjects = new ArrayList<SceneObject>();
	private final TtsService ttsService = new TtsService();
	private final GenLocation genLocation = new GenLocation();
	private ITourData mainTourData;
	private boolean mainActivityBannerShow = true;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SpeechUtility.createUtility(this, "appid=" + getPackageName());
	}

	/** 0 without a connection, 1 on a mobile network, 2 on Wi-Fi. */
	public static int checkNetworkStatus() {
		// Goes through the static instance, which is why this works without a Context argument.
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that exists but is not connected, both count as no connection.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public boolean getNetworkStatus() {
		return checkNetworkStatus() != 0;
	}

	public TtsService getTtsServcie() {
		return ttsService;
	}

	public void setMainActivityBannerShow(boolean show) {
		mainActivityBannerShow = show;
	}

	/** Loads the installed cities into cityList, once. */
	public void getCityInfo() {
		// A non-empty list means the scan has already been done.
		if (!cityList.isEmpty()) {
			return;
		}
		// getCityPath has no trailing separator, so its parent is the folder that holds every city
		// folder.
		File[] folders = new File(DefinitionAdv.getCityPath(0)).getParentFile().listFiles();
		if (folders == null) {
			return;
		}
		for (File folder : folders) {
			// Only folders named by digits alone are read as city ids; files and other names are
			// skipped.
			if (folder.isDirectory() && folder.getName().matches("\\d+")) {
				DataLoad.loadCityObject(Integer.parseInt(folder.getName()));
			}
		}
	}

	/** Starts location updates into GenLocation. */
	public void startBaiduLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			// One request per enabled provider, at least 1000 ms apart with no minimum distance;
			// the main looper delivers the callbacks, so the caller's thread needs no looper.
			lm.requestLocationUpdates(provider, 1000, 0, genLocation, Looper.getMainLooper());
		}
	}

	/** The main city or scene that GlobalParam names, loaded once and then kept. */
	public synchronized ITourData getMainTourData() {
		// A null result leaves the field null, so the next call searches and loads again.
		if (mainTourData == null) {
			int type = GlobalParam.getInstance().getAppMainSceneType();
			int id = GlobalParam.getInstance().getAppMainSceneId();
			mainTourData = getTourData(type, id);
			if (mainTourData == null) {
				// Reached only when the tour is not in memory; any type other than the city type
				// is loaded as a scene.
				mainTourData = type == ITourData.Tour_City_Type ? DataLoad.loadCityObject(id)
						: DataLoad.loadSceneObject(id);
			}
		}
		return mainTourData;
	}

	public void addSubSceneObject(SceneObject sceneObject) {
		sceneObjects.add(sceneObject);
	}

	public SceneObject getSceneObject(int id) {
		for (SceneObject sceneObject : sceneObjects) {
			if (sceneObject.getId() == id) {
				return sceneObject;
			}
		}
		return null;
	}

	/** The loaded city or scene of that id, else null. */
	public ITourData getTourData(int type, int id) {
		// A type that is neither the city nor the scene type gives null.
		if (type == ITourData.Tour_City_Type) {
			for (CityObject city : cityList) {
				if (city.getCity_id() == id) {
					return city;
				}
			}
		} else if (type == ITourData.Tour_Scene_Type) {
			return getSceneObject(id);
		}
		return null;
	}
}

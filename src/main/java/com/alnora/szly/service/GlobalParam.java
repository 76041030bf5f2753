package com.alnora.szly.service;

import android.content.res.Resources;

import com.alnora.szly.MyApp;
import com.alnora.szly.R;

/** The app's settings, read from resource values, and the last location fix. */
public class GlobalParam {
	private static GlobalParam instance;
	private double lastLat;
	private double lastLng;

	public static synchronized GlobalParam getInstance() {
		if (instance == null) {
			instance = new GlobalParam();
		}
		return instance;
	}

	private static Resources res() {
		return MyApp.getInstance().getResources();
	}

	/** Whether the app offers the true-voice pack. */
	public static boolean isLiveVoice() {
		return res().getBoolean(R.bool.live_voice);
	}

	/** The edition code; 0 offers the offline synthesis component. */
	public static int getAppVersionCode() {
		return res().getInteger(R.integer.edition_code);
	}

	public static int getCurrentAppType() {
		return res().getInteger(R.integer.app_type);
	}

	public int getAppMainSceneId() {
		return res().getInteger(R.integer.main_scene_id);
	}

	/** ITourData.Tour_City_Type or Tour_Scene_Type. */
	public int getAppMainSceneType() {
		return res().getInteger(R.integer.main_scene_type);
	}

	public double getLastLat() {
		return lastLat;
	}

	public double getLastLng() {
		return lastLng;
	}

	public void setLastLocation(double lat, double lng) {
		lastLat = lat;
		lastLng = lng;
	}
}

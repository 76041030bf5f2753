/*
 * Stand-in for the speech SDK's SpeechUtility, which can't be had here: only the members the app
 * calls. Whether the speech component is installed is asked of the PackageManager, and its
 * download URL points at the tour server (the stand-in in stubs/tourserver during runs and tests).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
	public static final String COMPONENT_PACKAGE = "com.iflytek.speechcloud";
	private static SpeechUtility utility;
	private final Context context;

	private SpeechUtility(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(context);
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo(COMPONENT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getComponentUrl() {
		return "http://www.tourdata.example/tour/component.apk";
	}
}

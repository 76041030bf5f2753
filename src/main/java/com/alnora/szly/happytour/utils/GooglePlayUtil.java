package com.alnora.szly.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtil {
	public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	/** Whether Google Play installed this app. */
	public static boolean isGoogle(Activity activity) {
		return GOOGLE_PLAY_PACKAGE.equals(activity.getPackageManager()
				.getInstallerPackageName(activity.getPackageName()));
	}

	/** Opens the store page of the package. */
	public static void OpenGoogleApp(Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setPackage(GOOGLE_PLAY_PACKAGE);
		activity.startActivity(intent);
	}
}

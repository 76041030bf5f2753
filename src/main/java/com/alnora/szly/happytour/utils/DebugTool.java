/*
 * Measures and logs elapsed time from the last StartTime call, for timing code paths.
 */
package com.alnora.szly.happytour.utils;

import android.util.Log;

public class DebugTool {
	/**
	 * Set when the class loads, so a getElapseTime call before any StartTime measures from then.
	 */
	private static long startTime = System.currentTimeMillis();

	public static void StartTime() {
		startTime = System.currentTimeMillis();
	}

	public static long getElapseTime(String tag) {
		long elapse = System.currentTimeMillis() - startTime;
		Log.v("DebugTool", tag + " elapse " + elapse + " ms");
		return elapse;
	}
}

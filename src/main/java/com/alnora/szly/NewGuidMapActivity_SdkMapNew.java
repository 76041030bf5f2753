package com.alnora.szly;

/**
 * Stand-in for the guide map screen, which runs on a map SDK that is not rebuilt here: it keeps
 * the state that the splash resets.
 */
public class NewGuidMapActivity_SdkMapNew {
	public static boolean runGuideGPSCheckStatus = false;
	private static boolean enterGuideUI = false;

	public static void setEnterGuideUI(boolean enter) {
		enterGuideUI = enter;
	}
}

package com.alnora.szly.service;

import com.alnora.szly.ApkXFInstaller;
import com.alnora.szly.MyApp;
import com.alnora.szly.PreferencesUtils;

/** The voice service's play mode: ApkXFInstaller's XFOFFLINE, TRUEVOICE or XFONLINE. */
public class TtsService {
	private int playMode = ApkXFInstaller.XFONLINE;

	/** Takes the mode from the PlayModeKey preference; online synthesis when none is set. */
	public void changePlayMode() {
		playMode = PreferencesUtils.getInt(MyApp.getInstance(), ApkXFInstaller.PlayModeKey,
				ApkXFInstaller.XFONLINE);
	}

	/** Back to online synthesis at app start. */
	public void appRestartConfig() {
		playMode = ApkXFInstaller.XFONLINE;
	}

	public int getPlayMode() {
		return playMode;
	}
}

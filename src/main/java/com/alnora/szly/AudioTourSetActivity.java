package com.alnora.szly;

/** The tour settings: the auto-play range slider and the voice-pack state. */
public class AudioTourSetActivity extends BaseActivity {
	public static boolean CHOSSEDOWN = false;
	public static boolean hasDownTm = false;
	/** The auto-play range slider has iTickCount ticks of iTickValue metres. */
	public static int iTickCount = 10;
	public static int iTickValue = 25;
}

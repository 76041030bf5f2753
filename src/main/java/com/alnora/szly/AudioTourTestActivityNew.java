package com.alnora.szly;

import android.os.Bundle;

/** The tour screen; on its first start it offers the voice mode choice. */
public class AudioTourTestActivityNew extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MyApp.getInstance().getMainTourData().getTourName());
		if (!PreferencesUtils.getBoolean(this, "FirstDownMenu", false)) {
			new ApkXFInstaller(this).initDownDialog();
		}
	}
}

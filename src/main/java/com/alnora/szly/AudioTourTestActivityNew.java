package com.alnora.szly;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alnora.szly.downloadPack.DownloadActivity;

/**
 * The tour screen: the main tour's name is its action-bar title, its menu opens the download
 * screen, and on its first start it offers the voice mode choice.
 */
public class AudioTourTestActivityNew extends AppCompatActivity {
	private MenuItem menu_download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MyApp.getInstance().getMainTourData().getTourName());
		if (!PreferencesUtils.getBoolean(this, "FirstDownMenu", false)) {
			new ApkXFInstaller(this).initDownDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu_download = menu.add(R.string.download_title);
		menu_download.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == menu_download) {
			startActivity(new Intent(this, DownloadActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

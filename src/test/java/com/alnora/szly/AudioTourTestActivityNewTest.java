/*
 * Checks in Robolectric that the tour screen, built on storage installed as version 1.0, shows the
 * main tour's name and that clicking the view showing the download title starts DownloadActivity
 * while the tour screen stays open; find locates views in the window's tree by the text they show.
 */
package com.alnora.szly;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.szly.downloadPack.DownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTourTestActivityNewTest {
	@Test
	public void showsTheTourNameAndItsMenuItemOpensTheDownloadScreen() throws Exception {
		TestSupport.wipeStorage();
		TestSupport.install("1.0");
		PreferencesUtils.putBoolean(MyApp.getInstance(), "FirstDownMenu", true);
		AudioTourTestActivityNew tour = Robolectric.buildActivity(AudioTourTestActivityNew.class).setup().get();
		View decor = tour.getWindow().getDecorView();
		assertTrue(find(decor, "北京").isShown());

		// The started intent is taken off the queue with getNextStartedActivity and compared by
		// class name.
		find(decor, tour.getString(R.string.download_title)).performClick();
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(tour.isFinishing());
	}

	/** The view that shows the text, or null. */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Searches depth first and returns the first match in child order; the loop condition
		// stops at once for a view that is not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

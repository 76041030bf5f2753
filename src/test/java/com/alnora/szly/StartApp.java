/*
 * Steps simulated time one second at a time and, after each, builds whatever activity the app
 * asked for, so the front activity follows the app's own navigation. Output is the front
 * activity's class, title and visible non-empty texts, plus those of a dialog still showing.
 */
package com.alnora.szly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import tourserver.TourServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, not a test: Robolectric hosts the app. It starts the tour-server stand-in on
 * a copy of its data, launches SplashActivity as the launcher does, starts each activity the app
 * asks for, lets simulated time run and prints the activity in front with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		File data = Files.createTempDirectory("tourserver").toFile();
		// Copies these four entries into a fresh temporary folder so the server works on the copy.
		for (String name : new String[] { "packs.txt", "packs", "voice", "component.apk" }) {
			copy(new File("stubs/tourserver/data", name), new File(data, name));
		}
		TourServer server = TourServer.start(data);
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity front = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			// The run length comes from the system property seconds, 15 when unset; each second is
			// ten 100 ms looper steps, each with a 20 ms real sleep so background threads and
			// timers progress.
			for (int second = 0; second < Integer.getInteger("seconds", 15); second++) {
				for (int step = 0; step < 10; step++) {
					ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
					Thread.sleep(20);
				}
				// One started intent is taken per simulated second; further ones stay queued for
				// later seconds, and earlier activities are not destroyed.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					front = Robolectric.buildActivity(type, next).setup().get();
				}
			}
			System.out.println("In front: " + front.getClass().getSimpleName() + " \"" + front.getTitle() + "\"");
			print(front.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so its children are skipped with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void copy(File from, File to) throws Exception {
		// Copies a directory tree recursively; a missing source makes Files.copy throw before the
		// server starts.
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copy(child, new File(to, child.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}

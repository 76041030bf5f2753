/*
 * Drives SplashActivity under Robolectric through first launch, later launches and version
 * changes, checking what it extracts into storage, when it opens AudioTourTestActivityNew and what
 * it uploads. Each test starts a TourServer on an empty temporary folder, wipes storage, clears
 * the first-fix flag and reports a connected mobile network; tests then change storage, network or
 * location before calling launch. Simulated time moves through TestSupport.run and runUntil, and
 * every launched controller is kept so tearDown can destroy it once the server has stopped.
 */
package com.alnora.szly;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alnora.szly.happytour.map.utils.PackageInfos;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.service.GenLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tourserver.TourServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private TourServer server;
	/**
	 * Static because the static launch helper fills it; tearDown empties it after each test so no
	 * controller carries over.
	 */
	private static final List<ActivityController<SplashActivity>> launched = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = TourServer.start(Files.createTempDirectory("tourserver").toFile());
		TestSupport.wipeStorage();
		// Cleared so the splash sees no location fix until a test sets the flag or simulates one.
		GenLocation.isFirstLocation = false;
		TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
	}

	@After
	public void tearDown() {
		server.stop();
		launched.forEach(ActivityController::destroy); // stops their timers, which would tick on
		launched.clear();
	}

	static SplashActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
		// Recorded before setup, so the controller is still destroyed in tearDown even if setup
		// throws.
		launched.add(controller);
		return controller.setup().get();
	}

	static boolean tourStarted(SplashActivity splash) {
		// peek leaves the intent queued, so repeated polls from runUntil keep seeing it once the
		// tour has been started.
		Intent next = shadowOf(splash).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(AudioTourTestActivityNew.class.getName());
	}

	static String text(SplashActivity splash, int id) {
		return ((TextView) splash.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchInstallsTheDataAndOpensTheTourOnTheFirstFix() throws Exception {
		SplashActivity splash = launch();
		assertEquals("颐和园\n语音导游", text(splash, R.id.sp_text));
		assertTrue(text(splash, R.id.aut_name).length() > 0);
		assertFalse(text(splash, R.id.aut_name).contains("#"));
		// The author icon must already be in the shared image loader's memory cache when setup
		// returns.
		assertNotNull(com.alnora.szly.image.ImageDownLoader.getShareImageDownLoader()
				.getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO));
		View entry = splash.findViewById(R.id.splash_entry);
		assertEquals(View.VISIBLE, entry.getVisibility());

		entry.performClick();
		// The prompt text marks the end of extraction; 20 s of simulated time leaves room for the
		// unzip on its background thread.
		assertTrue(TestSupport.runUntil(() -> text(splash, R.id.sp_text).equals(
				splash.getString(R.string.txt_where_you_are)), 20000));
		assertTrue(new File(DefinitionAdv.INSTALLED_FILE).exists());
		assertTrue(new File(DefinitionAdv.getScenePath(102) + "index.xml").exists());
		// The extraction dialog must be closed with its bar left at 100.
		assertFalse(splash.dlgs.isShowing());
		assertEquals(100, splash.downloadDialogRes.getProgress());
		assertEquals("北京", MyApp.getInstance().getMainTourData().getTourName());

		// One second without a fix must not start the tour; the simulated GPS fix then must do so
		// within six seconds, and the splash finishes itself.
		TestSupport.run(1000);
		assertFalse("waits for the first fix", tourStarted(splash));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.99);
		fix.setLongitude(116.27);
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		assertTrue(TestSupport.runUntil(() -> tourStarted(splash), 6000));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchSkipsTheButtonAndFallsBackAfterTenSecondsWithoutAFix() throws Exception {
		TestSupport.install("1.0");
		// Deleted so that a second extraction would show by recreating it.
		File removed = new File(DefinitionAdv.getScenePath(103) + "index.xml");
		removed.delete();
		SplashActivity splash = launch();
		assertNotEquals(View.VISIBLE, splash.findViewById(R.id.splash_entry).getVisibility());
		assertTrue(TestSupport.runUntil(() -> text(splash, R.id.sp_text).equals(
				splash.getString(R.string.txt_where_you_are)), 8000));
		assertFalse("not extracted again", removed.exists());
		// Eight seconds after the prompt there is still no tour; the ten-second fallback is
		// expected within four more seconds, when the timer is cleared.
		TestSupport.run(8000);
		assertFalse(tourStarted(splash));
		assertTrue(TestSupport.runUntil(() -> splash.timer == null, 4000)); // the fallback starts it
		GenLocation.isFirstLocation = true; // a fix arrives with a timer tick still queued
		// Posting TIME by hand after the timer is gone reproduces the late tick; the tour must
		// count as started within one more second.
		splash.handlerfortime.sendEmptyMessage(SplashActivity.TIME);
		assertTrue(TestSupport.runUntil(() -> tourStarted(splash), 1000));
	}

	@Test
	public void aFailedExtractionWritesNoInstallMarker() throws Exception {
		// A plain file where extraction needs the data folder makes the unzip fail; the splash
		// must still reach the prompt yet write no install marker.
		TestSupport.write(new File(DefinitionAdv.AUDIOTOUR_PATH + "data"), "in the way");
		SplashActivity splash = launch();
		splash.findViewById(R.id.splash_entry).performClick();
		assertTrue(TestSupport.runUntil(() -> text(splash, R.id.sp_text).equals(
				splash.getString(R.string.txt_where_you_are)), 20000));
		assertFalse(new File(DefinitionAdv.INSTALLED_FILE).exists());
	}

	@Test
	public void aFinishedSplashsFallbackDoesNothingAndANewLaunchKeepsItsOwn() throws Exception {
		TestSupport.install("1.0");
		// With no network an installed app opens the tour directly, within five seconds.
		TestSupport.setNetwork(0, false);
		SplashActivity first = launch();
		assertTrue(TestSupport.runUntil(() -> tourStarted(first), 5000));
		// Takes the first splash's start intent off the queue so it cannot be mistaken for one
		// from the second splash.
		shadowOf(first).getNextStartedActivity();
		TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		SplashActivity second = launch(); // no fix: it waits for its own fallback
		TestSupport.run(9000); // the first splash's fallback comes due meanwhile
		// Nothing in those 9 s may start the tour for the second splash; its own fallback must
		// then do so within the next 6 s.
		assertFalse(tourStarted(second));
		assertTrue(TestSupport.runUntil(() -> tourStarted(second), 6000));
	}

	@Test
	public void changedVersionExtractsAgainAndWithoutNetworkOpensTheTourAtOnce() throws Exception {
		// A stored version of 0.9 differs from 1.0, so the data is extracted again, restoring the
		// deleted index.xml, and the stored version becomes 1.0.
		TestSupport.install("0.9");
		File removed = new File(DefinitionAdv.getScenePath(103) + "index.xml");
		removed.delete();
		TestSupport.setNetwork(0, false);
		SplashActivity splash = launch();
		assertTrue(TestSupport.runUntil(() -> tourStarted(splash), 10000));
		assertTrue(removed.exists());
		assertEquals("1.0", PackageInfos.getShareAdObject().pkgVersion);
	}

	@Test
	public void resumeCopiesTheMainResourcesAndSetsTheRangeDefault() throws Exception {
		launch();
		// Resume copies the main resources in the background; since getInt falls back to 0 here,
		// reading 125 proves a stored default.
		File copied = new File(DefinitionAdv.getMainResourcefolder(), "icons/marker.png");
		assertTrue(TestSupport.runUntil(copied::exists, 3000));
		assertTrue(new File(DefinitionAdv.getMainResourcefolder(), "readme.txt").exists());
		assertTrue(new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").isDirectory());
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
		assertEquals(125, sp.getInt("range_play", 0));
	}

	@Test
	public void resumeKeepsPresentFilesAndASetRangeAndResourceZipsAreExtracted() throws Exception {
		// A present readme.txt, a zip in the resource folder and a stored range of 50 check that
		// resume keeps files, unpacks zips found there and leaves a set range alone.
		File mine = TestSupport.write(new File(DefinitionAdv.getMainResourcefolder(), "readme.txt"), "mine");
		TestSupport.zip(new File(DefinitionAdv.getMainResourcefolder(), "extra.zip"), "extra/a.txt", "a");
		MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).edit().putInt("range_play", 50).commit();
		launch();
		assertTrue(TestSupport.runUntil(
				new File(DefinitionAdv.getMainResourcefolder(), "icons/marker.png")::exists, 3000));
		assertTrue(TestSupport.runUntil(
				new File(DefinitionAdv.getMainResourcefolder(), "extra/a.txt")::exists, 3000));
		assertEquals("mine", TestSupport.read(mine));
		assertEquals(50, MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt("range_play", 0));
	}

	@Test
	public void laterLaunchOnAMobileNetworkUploadsImagesAndOnsiteNotes() throws Exception {
		TestSupport.install("1.0");
		TestSupport.write(new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "photo.jpg"), "jpeg");
		// Only note.txt from com.szly.user's onsite folder goes up with the photo; otherinfo.txt,
		// the .amr file and another user's folder are skipped, so exactly two files arrive.
		String spot = DefinitionAdv.AUDIOTOUR_PATH + "com.szly.user/yhy_onsite/101/";
		TestSupport.write(new File(spot, "note.txt"), "好看");
		TestSupport.write(new File(spot, "otherinfo.txt"), "skip");
		TestSupport.write(new File(spot, "voice.amr"), "skip");
		TestSupport.write(new File(DefinitionAdv.AUDIOTOUR_PATH + "other/yhy_onsite/101/x.txt"), "skip");
		launch();
		File uploads = server.getUploadDir();
		assertTrue(TestSupport.runUntil(() -> uploads.list() != null && uploads.list().length == 2, 4000));
		assertEquals("jpeg", TestSupport.read(new File(uploads, "photo.jpg")));
		assertEquals("好看", TestSupport.read(new File(uploads, "note.txt")));
	}

	@Test
	public void aStalledUploadStillLetsTheTourOpen() throws Exception {
		TestSupport.install("1.0");
		TestSupport.write(new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "photo.jpg"), "jpeg");
		// A bound socket that never accepts leaves every request sent through that proxy port
		// unanswered; the tour must still open within 60 s.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			SplashActivity splash = launch();
			assertTrue(TestSupport.runUntil(() -> tourStarted(splash), 60000));
		}
	}

	@Test
	public void noUploadOnWifiOrWithoutImages() throws Exception {
		TestSupport.install("1.0");
		TestSupport.write(new File(DefinitionAdv.AUDIOTOUR_PATH + "com.szly.user/yhy_onsite/101/note.txt"), "n");
		launch();
		// The first launch has a note but no image, the second an image on Wi-Fi; neither may
		// upload, so the upload folder is never created, list returns null and the photo stays.
		TestSupport.run(3000);
		File photo = TestSupport.write(new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "p.jpg"), "j");
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, true);
		launch();
		TestSupport.run(3000);
		assertNull(server.getUploadDir().list());
		assertTrue(photo.exists());
	}
}

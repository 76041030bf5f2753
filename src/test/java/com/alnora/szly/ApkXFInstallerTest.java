package com.alnora.szly;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tourserver.TourServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.alnora.szly.ApkXFInstaller.*;
import static com.alnora.szly.TestSupport.*;
import static com.alnora.szly.happytour.utils.DefinitionAdv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkXFInstallerTest {
	private static final int[] MODE_TEXT = { 0, R.string.settext_xfaway, R.string.settext_tureman, R.string.settext_xf };
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final File voice = new File(AUDIOTOUR_PATH + "voice/1/1.mp3");
	private File data;
	private TourServer server;

	@Before
	public void setUp() throws Exception {
		wipeStorage();
		new File(AUDIOTOUR_PATH).mkdirs(); // as the splash leaves it
		CALL_DOWN_SUCESS = IS_SET_TITLE = INSTALLE_SET_APK = PAUSE = false;
		BoolAlreadyDown = true;
		iCurrentChoice = 0;
		cachedThreadPool = Executors.newSingleThreadExecutor();
		data = tmp.newFolder();
		zip(new File(data, "voice/1.zip"), "readme.txt", "pack", "voice/1/1.mp3", "mp3-1");
		write(new File(data, "component.apk"), "apk-bytes");
		server = TourServer.start(data);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartOffersModesColouredByComponentStateUntilOneIsChosen() {
		Dialog d = start();
		for (int id : new int[] { R.id.rb_xflocal, R.id.rb_xfdown, R.id.tv_xfdown, R.id.rb_tmdown, R.id.tv_tmdown }) {
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		}
		assertTrue(((RadioButton) d.findViewById(R.id.rb_xflocal)).isChecked());
		assertEquals("(未安装)ffff0000", coloured(d));
		assertFalse(BoolAlreadyDown);

		installComponent();
		d = start();
		assertTrue(((RadioButton) d.findViewById(R.id.rb_xfdown)).isChecked());
		assertEquals("(已安装)ff00ff00", coloured(d));
		assertTrue(BoolAlreadyDown);
		pick(d, R.id.rb_xfdown);
		assertSetOk(XFOFFLINE);

		ShadowDialog.reset();
		Robolectric.buildActivity(AudioTourTestActivityNew.class).setup();
		assertNull(latest());
	}

	@Test
	public void continueFollowsTheNetworkAndSetsTheChosenMode() {
		// network (-1 none), component installed, choice, mode set (0: failinternet toast)
		int[][] rows = { { -1, 0, R.id.rb_xflocal, XFONLINE }, { -1, 0, R.id.rb_xfdown, 0 }, { -1, 1, R.id.rb_xfdown, XFOFFLINE },
				{ -1, 0, R.id.rb_tmdown, 0 }, { TYPE_MOBILE, 0, R.id.rb_xflocal, XFONLINE }, { TYPE_MOBILE, 1, R.id.rb_xfdown, XFOFFLINE },
				{ TYPE_WIFI, 0, R.id.rb_xflocal, XFONLINE }, { TYPE_WIFI, 1, R.id.rb_xfdown, XFOFFLINE } };
		for (int[] row : rows) {
			setNetwork(row[0], row[0] >= 0);
			if (row[1] == 1) {
				installComponent();
			} else {
				shadowOf(app.getPackageManager()).removePackage("com.iflytek.speechcloud");
			}
			ShadowToast.reset();
			int before = mode();
			Dialog d = start();
			pick(d, row[2]);
			if (row[3] == 0) {
				assertEquals(app.getString(R.string.failinternet), ShadowToast.getTextOfLatestToast());
				assertSame(d, latest());
				assertEquals(before, mode());
			} else {
				assertSetOk(row[3]);
			}
		}
	}

	@Test
	public void trueVoiceOnWifiWarnsThenDownloadsAndUnzipsThePack() throws Exception {
		setNetwork(TYPE_WIFI, true);
		pick(start(), R.id.rb_tmdown);
		assertEquals(app.getString(R.string.dialogwarn_message), text(latest(), android.R.id.message));
		click(latest(), BUTTON_NEGATIVE);
		pick(latest(), R.id.rb_tmdown);
		((AlertDialog) latest()).getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // only the click: the download's messages wait
		Dialog load = latest();
		assertEquals(app.getString(R.string.downtitletm), text(load, R.id.alertTitle));

		cachedThreadPool.submit(() -> { }).get(10, TimeUnit.SECONDS);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 50 && load.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown.add(text(load, R.id.tv_progress));
		}
		assertTrue(shown.toString(), shown.containsAll(List.of("0%", "100%", app.getString(R.string.unzip))));
		assertFalse(new File(getTempMenAudioSavePath()).exists());
		assertTrue(new File(getMenAudioSavePath()).exists());
		assertEquals("mp3-1", read(voice));
		assertEquals("pack", read(new File(AUDIOTOUR_PATH + "readme.txt")));
		assertSetOk(TRUEVOICE);
	}

	@Test
	public void aDamagedPackToastsUnzipFailedAMissingOrDeadServerFailInternet() throws Exception {
		write(new File(data, "voice/1.zip"), "no zip");
		setNetwork(TYPE_MOBILE, true);
		pick(start(), R.id.rb_tmdown);
		Dialog unzip = latest();
		assertTrue(runUntil(() -> !unzip.isShowing(), 20000));
		assertEquals(app.getString(R.string.unzip_failed), ShadowToast.getTextOfLatestToast());

		delete(new File(data, "voice"));
		for (int round = 0; round < 2; round++) {
			ShadowToast.reset();
			pick(start(), R.id.rb_tmdown);
			Dialog load = latest();
			assertTrue(runUntil(() -> !load.isShowing(), 20000));
			assertEquals(app.getString(R.string.failinternet), ShadowToast.getTextOfLatestToast());
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
		}
	}

	@Test
	public void cancelDuringADownloadDropsTheFileAndReopensTheChoice() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		File temp = new File(getTempMenAudioSavePath());
		try (ServerSocket stall = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(stall.getLocalPort()));
			new Thread(() -> {
				try (Socket s = stall.accept()) {
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
					out.write(new byte[2048]);
					out.flush();
					release.await(10, TimeUnit.SECONDS);
					out.write(new byte[2048]);
				} catch (Exception ignored) {
				}
			}).start();
			setNetwork(TYPE_MOBILE, true);
			pick(start(), R.id.rb_tmdown);
			assertTrue(runUntil(() -> temp.length() == 2048, 20000));
			click(latest(), BUTTON_POSITIVE);
			release.countDown();
			assertTrue(runUntil(() -> !temp.exists(), 20000));
		}
		Dialog choice = latest();
		assertTrue(choice.isShowing());
		assertFalse(new File(getMenAudioSavePath()).exists());
		pick(choice, R.id.rb_xflocal);
		assertSetOk(XFONLINE);
	}

	@Test
	public void aCancelTappedAfterTheDataArrivedDoesNotBreakTheNextDownload() throws Exception {
		setNetwork(TYPE_MOBILE, true);
		Dialog choice = start();
		((RadioButton) choice.findViewById(R.id.rb_tmdown)).setChecked(true);
		((AlertDialog) choice).getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // only the click: the download's messages wait
		Dialog load = latest();
		cachedThreadPool.submit(() -> { }).get(10, TimeUnit.SECONDS);
		for (int i = 0; i < 50 && !text(load, R.id.tv_progress).equals(app.getString(R.string.unzip)); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the download's messages run; the pack unzips
		}
		click(load, BUTTON_POSITIVE); // handled after the unzip's last message
		Dialog reopened = latest();

		String big = new java.util.Random(1).ints(8000, 'a', 'z' + 1)
				.collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
		zip(new File(data, "voice/1.zip"), "voice/1/1.mp3", big);
		pick(reopened, R.id.rb_tmdown);
		assertTrue(runUntil(() -> voice.length() == big.length(), 20000));
		assertSetOk(TRUEVOICE);
	}

	@Test
	public void missingComponentOpensTheStoreOrIsDownloadedAndInstalled() throws Exception {
		for (int network : new int[] { TYPE_WIFI, TYPE_MOBILE }) {
			setNetwork(network, true);
			app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
			pick(start(), R.id.rb_xfdown);
			assertEquals("market://details?id=com.iflytek.speechcloud", shadowOf(app).getNextStartedActivity().getDataString());

			app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
			delete(new File(DownFileName));
			pick(start(), R.id.rb_xfdown);
			Intent[] it = new Intent[1];
			assertTrue(runUntil(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
			assertEquals(Intent.ACTION_VIEW, it[0].getAction());
			assertEquals("application/vnd.android.package-archive", it[0].getType());
			assertEquals(Uri.fromFile(new File(DownApkFileName)), it[0].getData());
			assertEquals("apk-bytes", read(new File(DownApkFileName)));
			assertFalse(new File(getTempXFSavePath()).exists());
		}
	}

	@Test
	public void warn2ShowsItsTextsCancelReopensTheChoiceOkDownloads() throws Exception {
		PreferencesUtils.putBoolean(app, "FirstDownMenu", true);
		ApkXFInstaller x = new ApkXFInstaller(Robolectric.buildActivity(AudioTourTestActivityNew.class).setup().get());
		iCurrentChoice = TRUEVOICE;
		x.dialogWarn2();
		Dialog warn = latest();
		int[][] texts = { { R.id.tv_title, R.string.dialogwarn_title }, { R.id.tv_cutact_share, R.string.dialogwarn_cancle },
				{ R.id.tv_cutact_delete, R.string.dialogwarn_ok }, { R.id.tv_cutact_dialog_title, R.string.dialogwarn_message } };
		for (int[] t : texts) {
			assertEquals(app.getString(t[1]), text(warn, t[0]));
		}
		warn.findViewById(R.id.tv_cutact_share).performClick();
		assertFalse(warn.isShowing());
		assertTrue(latest().findViewById(R.id.rdgroup).isShown());

		x.dialogWarn2();
		latest().findViewById(R.id.tv_cutact_delete).performClick();
		assertTrue(runUntil(() -> mode() == TRUEVOICE, 20000));
		assertEquals("mp3-1", read(voice));
		assertSetOk(TRUEVOICE);
	}

	@Test
	public void apkChecksAndSizeTexts() throws Exception {
		File apk = new File(DownApkFileName);
		assertFalse(fileIsExists());
		assertNull(getUninstallAPKInfo(app, apk.getPath()));
		assertFalse(fullApk(app));
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		apk.getParentFile().mkdirs();
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
		assertTrue(fileIsExists());
		assertEquals("1.0", getUninstallAPKInfo(app, apk.getPath()));
		assertTrue(fullApk(app));
		write(apk, "not an apk");
		assertTrue(fileIsExists());
		assertFalse(fullApk(app));

		assertEquals("0M", getAppSize(0).toString());
		assertEquals("512B", getAppSize(512).toString());
		assertEquals("1.5K", getAppSize(1536).toString());
		assertEquals("2M", getAppSize(2 * MB_2_BYTE).toString());
	}

	/** A first start of the tour screen; its choice dialog. */
	private Dialog start() {
		PreferencesUtils.putBoolean(app, "FirstDownMenu", false);
		Robolectric.buildActivity(AudioTourTestActivityNew.class).setup();
		return latest();
	}

	private int mode() {
		return PreferencesUtils.getInt(app, PlayModeKey, 0);
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private void installComponent() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.iflytek.speechcloud";
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private static void pick(Dialog d, int radio) {
		((RadioButton) d.findViewById(radio)).setChecked(true);
		click(d, BUTTON_POSITIVE);
	}

	private static void click(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The red/green part of the offline option and its colour. */
	private static String coloured(Dialog d) {
		Spanned s = (Spanned) ((TextView) d.findViewById(R.id.rb_xfdown)).getText();
		ForegroundColorSpan c = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		return s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)) + Integer.toHexString(c.getForegroundColor());
	}

	private void assertSetOk(int mode) {
		Dialog d = latest();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.dialogset_message) + app.getString(MODE_TEXT[mode]) + "\r\n"
				+ app.getString(R.string.dialogset_message_more), text(d, android.R.id.message));
		assertEquals(mode, mode());
		assertEquals(mode, MyApp.getInstance().getTtsServcie().getPlayMode());
	}
}

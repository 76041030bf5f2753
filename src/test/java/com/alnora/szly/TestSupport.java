package com.alnora.szly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alnora.szly.happytour.download.FileUtil;
import com.alnora.szly.happytour.map.utils.PackageInfos;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.ZipUtil_data_custom;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: clean storage, the network state, time, and files. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Storage as a first launch of the given version leaves it. */
	public static void install(String version) throws Exception {
		ZipUtil_data_custom.unZipFiles2(DefinitionAdv.AUDIOTOUR_PATH, DefinitionAdv.DATA_EMBED_PACK, "data",
				new Handler(Looper.getMainLooper()), "%d", 0, 100);
		FileUtil.createFile(DefinitionAdv.INSTALLED_FILE, "installation done");
		PackageInfos info = new PackageInfos();
		info.pkgVersion = version;
		PackageInfos.SetShareADObject(info);
		PackageInfos.SaveShareADObject();
	}

	/** Empties the app's storage folder. */
	public static void wipeStorage() {
		delete(new File(DefinitionAdv.SUMMERPALACE_PATH));
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 0: no network, else ConnectivityManager.TYPE_MOBILE or TYPE_WIFI. */
	public static void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Lets the main looper run until the condition holds or ms of simulated time have passed,
	 * giving background threads and timers real time meanwhile.
	 */
	public static boolean runUntil(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return condition.getAsBoolean();
	}

	public static void run(long ms) {
		runUntil(() -> false, ms);
	}

	public static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes a zip of name, content, name, content, ... */
	public static File zip(File file, String... entries) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}
}

/*
 * Exercises DownloadActivity's pack list, queue and delete flows against a TourServer reached
 * through a local relay that slows replies, so downloads last long enough to be watched, tapped
 * and stopped midway. setUp writes a fresh pack list of a main pack 1 with sub packs 101 and 102
 * plus their zips, starts the server and points http.proxyPort at the relay. Helpers lay out the
 * RecyclerView to read a row's state as running, done or idle, and await polls for up to 60 s of
 * simulated time.
 */
package com.alnora.szly.downloadPack;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.szly.R;
import com.alnora.szly.TestSupport;
import com.alnora.szly.happytour.utils.DefinitionAdv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tourserver.TourServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private TourServer server;
	private ServerSocket relay;
	private DownloadActivity a;
	private RecyclerView rv;

	@Before
	public void setUp() throws Exception {
		TestSupport.wipeStorage();
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, true);
		data = tmp.newFolder("data");
		// The three lines give packs 1, 101 and 102 with their names, shown in that order as rows
		// 0, 1 and 2.
		TestSupport.write(new File(data, "packs.txt"), "1|0|北京|0\n101|2|颐和园|1\n102|2|故宫|1\n");
		TestSupport.zip(new File(data, "packs/1.zip"), "audio/1/a.mp3", "bj", "audio/1/intro.txt", "北京");
		TestSupport.zip(new File(data, "packs/101.zip"), "audio/101/a.mp3", "yhy", "audio/101/b.mp3", "yhy");
		// 102: 1.6 MB that does not compress, in 1000 files so that unzipping takes a while
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(new File(data, "packs/102.zip").toPath()))) {
			// 1000 entries of 1536 bytes are 1,536,000 bytes of content; with the per-entry zip
			// headers the archive comes to the 1.6M that the running size pattern expects.
			for (int i = 0; i < 1000; i++) {
				z.putNextEntry(new ZipEntry("audio/102/" + i + ".mp3"));
				z.write(random(1536));
			}
		}
		server = TourServer.start(data);
		startSlowRelay(server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		relay.close();
		server.stop();
	}

	/** Puts a relay between the app and the server that hands the replies on at ~400 KB/s. */
	private void startSlowRelay(int port) throws Exception {
		// Port 0 picks a free loopback port; each accepted connection gets its own link to the
		// server and two pump threads.
		relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
		daemon(() -> {
			while (true) {
				Socket c = relay.accept(), s = new Socket(InetAddress.getLoopbackAddress(), port);
				daemon(() -> pipe(c.getInputStream(), s.getOutputStream(), s, 0));
				// Replies pause 20 ms after each read of at most 8192 bytes, capping them near
				// 8192 / 0.02 s ≈ 400 KB/s; requests pass without a pause.
				daemon(() -> pipe(s.getInputStream(), c.getOutputStream(), c, 20));
			}
		});
	}

	interface Job {
		void run() throws Exception;
	}

	/**
	 * Exceptions are swallowed so closing the relay in tearDown ends the accept loop quietly, and
	 * daemon threads do not keep the JVM alive.
	 */
	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ignored) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void pipe(InputStream in, OutputStream out, Socket to, long pause) throws Exception {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0; Thread.sleep(pause)) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closing the other socket when this direction ends passes the end of stream on; a
			// failed read or write ends it the same way.
			to.close();
		}
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		// A fixed seed gives the same bytes on every call, and random bytes do not compress.
		new Random(7).nextBytes(b);
		return b;
	}

	/** Opens the activity as the app does and waits for the list request to end. */
	private DownloadActivity open() {
		a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		rv = a.findViewById(R.id.rv_main);
		// The list request shows a ProgressDialog, and its closing marks the end of the request,
		// whether it worked or not.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		assertTrue(TestSupport.runUntil(() -> !wait.isShowing(), 10000));
		return a;
	}

	private View row(int pos) {
		// Without a measure and layout the RecyclerView binds no holders and the lookup returns
		// null; 2000 px of height fits every row here.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 2000);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	private String text(int pos, int id) {
		return ((TextView) row(pos).findViewById(id)).getText().toString();
	}

	private void tap(int pos) {
		row(pos).findViewById(R.id.btn_cancel).performClick();
	}

	private boolean running(int pos) {
		ProgressBar bar = row(pos).findViewById(R.id.progressBar);
		// A queued row's indeterminate bar does not count as running; a running row needs real
		// progress and its button offering cancel.
		return bar.getVisibility() == View.VISIBLE && !bar.isIndeterminate() && bar.getProgress() > 0
				&& text(pos, R.id.btn_cancel).equals(a.getString(R.string.cancel));
	}

	private boolean done(int pos) {
		return text(pos, R.id.tv_status).equals(a.getString(R.string.DOWNLOAD_COMPLETE_TITLE));
	}

	private boolean idle(int pos) {
		return row(pos).findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& text(pos, R.id.btn_cancel).equals(a.getString(R.string.menu_download));
	}

	private static void await(BooleanSupplier condition) {
		assertTrue(TestSupport.runUntil(condition, 60000));
	}

	/** A stopped download drops its part file at once; one left to run would keep it a while. */
	private static void assertStopped() {
		assertTrue(TestSupport.runUntil(() -> !audio("tmp/102.zip").exists(), 300));
		assertFalse(history().containsKey(102));
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted before the caller checks its effect.
		ShadowLooper.idleMainLooper();
	}

	private static Map<Integer, List<String>> history() {
		return DownloadActivity.getDownloadHistoryFile().getFileMap();
	}

	private static File audio(String name) {
		return new File(DefinitionAdv.AUDIOTOUR_PATH + "audio/" + name);
	}

	private void deleteAllFromMenu() {
		Toolbar toolbar = a.findViewById(R.id.toolbar);
		a.onOptionsItemSelected(toolbar.getMenu().getItem(0));
		confirm();
	}

	@Test
	public void listShowsTheMainPackAndItsSubPacksUnderSectionTitles() {
		open();
		assertEquals(3, rv.getAdapter().getItemCount());
		String[] names = {"北京", "颐和园", "故宫"};
		// Only row 0 shows the city section title, and only row 1, the first sub pack, shows the
		// spot section title.
		int[] city = {View.VISIBLE, View.GONE, View.GONE}, spot = {View.GONE, View.VISIBLE, View.GONE};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(i, R.id.tv_data_name));
			assertEquals(city[i], row(i).findViewById(R.id.ll_title_city).getVisibility());
			assertEquals(spot[i], row(i).findViewById(R.id.ll_title_spot).getVisibility());
			assertTrue(idle(i));
		}
		DecimalFormat f = new DecimalFormat("#.#");
		// Sizes show at most one decimal, in K (bytes / 1024) for the small pack and in M (bytes /
		// 1048576) for pack 102.
		assertEquals(f.format(new File(data, "packs/1.zip").length() / 1024f) + "K", text(0, R.id.tv_size));
		assertEquals(f.format(new File(data, "packs/102.zip").length() / 1048576f) + "M", text(2, R.id.tv_size));
	}

	@Test
	public void listErrorsAreToldInAToast() throws Exception {
		// A list naming only a main pack 2 yields the no-data toast and an empty list.
		TestSupport.write(new File(data, "packs.txt"), "2|0|上海|0\n");
		open();
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rv.getAdapter().getItemCount());

		// With the server stopped and the relay closed, the proxy settings point at a port with
		// nothing listening, so the list request ends in the network toast.
		server.stop();
		relay.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
		open();
		assertEquals("Network Problem !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARowDownloadsUnpacksAndRecordsThePack() {
		open();
		// every state row 102 is bound in; the unzip state lasts only until the history is saved
		List<String> sizes = new ArrayList<>();
		DownloadActivity.DownloadAdapter adapter = (DownloadActivity.DownloadAdapter) rv.getAdapter();
		DownloadActivity.DownloadAdapter.ViewHolder h = adapter.createViewHolder(rv, 0);
		// The observer runs on every item-range change notice, so the list gets row 102's size
		// text at each update rather than only at polling times.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeChanged(int start, int count) {
				adapter.bindViewHolder(h, 2);
				sizes.add(h.tv_size.getText().toString());
			}
		});
		tap(2);
		await(() -> running(2));
		// While running, the size reads as the amount so far over the total, such as 0.4M/1.6M.
		assertTrue(text(2, R.id.tv_size).matches("[\\d.]+[KM]/1.6M"));
		await(() -> done(2));
		assertTrue(sizes.contains("正在解压"));
		assertEquals(View.GONE, row(2).findViewById(R.id.btn_cancel).getVisibility());
		// The history keeps all 1000 entry names of pack 102, and both the zip and its part file
		// are gone once it is unpacked.
		assertEquals(1000, history().get(102).size());
		assertTrue(history().get(102).contains("audio/102/999.mp3"));
		assertEquals(1536, audio("102/999.mp3").length());
		assertFalse(audio("102.zip").exists());
		assertFalse(audio("tmp/102.zip").exists());
	}

	@Test
	public void aSecondTapQueuesAndTappingTheRunningOneStopsItAndGoesOn() {
		open();
		tap(2);
		await(() -> running(2));
		// A tap while another pack runs queues the row: waiting label, wait text and an
		// indeterminate bar.
		tap(1);
		assertEquals(a.getString(R.string.download_waiting), text(1, R.id.btn_cancel));
		assertEquals(a.getString(R.string.download_wait_text), text(1, R.id.tv_status));
		assertTrue(((ProgressBar) row(1).findViewById(R.id.progressBar)).isIndeterminate());

		tap(2);
		assertStopped();
		// Stopping 102 lets the queued 101 run, and 102 goes back to idle rather than to the
		// queue.
		await(() -> done(1) && idle(2));
		assertEquals(Arrays.asList("audio/101/a.mp3", "audio/101/b.mp3"), history().get(101));
		assertFalse(history().containsKey(102));
	}

	@Test
	public void startAllStopAllAndDeleteAll() {
		open();
		a.findViewById(R.id.ll_start_all).performClick();
		// Packs 1 and 101 are small and finish while the slow 102 still runs.
		await(() -> done(0) && done(1) && running(2));
		deleteAllFromMenu();
		// Delete all is refused with a toast while anything runs, and downloaded files stay.
		assertEquals("正在下载中，请先全部停止", ShadowToast.getTextOfLatestToast());
		assertTrue(audio("1/a.mp3").exists());

		a.findViewById(R.id.ll_stop_all).performClick();
		assertStopped();
		await(() -> idle(2));
		deleteAllFromMenu();
		assertTrue(history().isEmpty());
		assertFalse(audio("1/a.mp3").exists());
		assertFalse(audio("101/b.mp3").exists());
		for (int i = 0; i < 3; i++) {
			assertTrue(idle(i));
		}
	}

	@Test
	public void longPressDeletesOnlyADownloadedPack() {
		open();
		Dialog before = ShadowDialog.getLatestDialog();
		row(1).findViewById(R.id.rl_main).performLongClick();
		// A long press on a row not yet downloaded opens no dialog, so the latest dialog is still
		// the list's progress dialog.
		assertSame(before, ShadowDialog.getLatestDialog());

		tap(1);
		await(() -> done(1));
		assertTrue(audio("101/a.mp3").exists());
		row(1).findViewById(R.id.rl_main).performLongClick();
		confirm();
		assertFalse(audio("101/a.mp3").exists());
		assertFalse(history().containsKey(101));
		assertTrue(idle(1));
	}

	@Test
	public void backAsksWhileDownloadingAndFinishesWhenIdle() {
		open();
		tap(2);
		await(() -> running(2));
		// Back during a download asks first; confirming finishes the activity and stops the
		// download.
		a.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
		assertStopped();

		// open replaces a with a new activity, which with nothing running finishes on back at
		// once.
		open().onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedDownloadsAreToldAndTheQueueGoesOn() throws Exception {
		// Pack 101 becomes 1,572,864 random bytes: it downloads, taking about 4 s at the relay's
		// rate, but cannot be unzipped.
		Files.write(new File(data, "packs/101.zip").toPath(), random(1536 * 1024));
		open();
		// Without a network a tap only shows the network-error toast, and the row stays idle.
		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, false);
		tap(2);
		assertEquals(a.getString(R.string.download_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(idle(2));

		TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, true);
		tap(1);
		await(() -> running(1));
		tap(2);
		// The failed unzip of 101 is toasted with its name and the queue goes on to 102; 101
		// returns to idle with no history and no zip left.
		await(() -> ShadowToast.showedToast("颐和园没有解压成功") && done(2));
		assertTrue(idle(1));
		assertFalse(history().containsKey(101));
		assertFalse(audio("101.zip").exists());

		// A pack missing on the server fails the download itself: the failure toast names it and
		// no unzip toast follows.
		new File(data, "packs/1.zip").delete();
		tap(0);
		await(() -> ShadowToast.showedToast("北京" + a.getString(R.string.download_failed)));
		assertFalse(ShadowToast.showedToast("北京没有解压成功"));
		assertTrue(idle(0));
	}
}

/*
 * Runs one pack download as an AsyncTask: it streams the URL into a temporary file, moves the file
 * into the target folder, unzips it into AUDIOTOUR_PATH and records the extracted files under the
 * pack id in the download history. Progress and the outcome go to the listener on the UI thread.
 * stopDownload sets a flag that the copy loop checks before each chunk; once the copy has
 * finished, the unzip runs to the end.
 */
package com.alnora.szly.happytour.download;

import android.os.AsyncTask;

import com.alnora.szly.downloadPack.DownloadActivity;
import com.alnora.szly.downloadPack.DownloadHistoryObject;
import com.alnora.szly.downloadPack.DownloadSceneObject;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.ZipUtil_data_custom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads one pack into DownloadActivity.AUDIO_FOLDER_PATH_TMP, moves it into the folder,
 * unzips it into DefinitionAdv.AUDIOTOUR_PATH and records the extracted files under the scene id
 * in the download history. The listener hears of it on the UI thread.
 */
public class FileDownloader extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Results of doInBackground; onPostExecute maps FAILED and UNZIP_FAILED to onDownloadFailed,
	 * with the flag set only for UNZIP_FAILED.
	 */
	private static final int DONE = 0, STOPPED = 1, FAILED = 2, UNZIP_FAILED = 3;

	private final DownloadSceneObject downloadSceneObject;
	private final String fileName;
	private final String folder;
	private final String url;
	private OnMultiDownloadInfoListener listener;
	/**
	 * volatile because stopDownload runs on another thread than the copy loop that reads it.
	 */
	private volatile boolean stopped = false;

	public FileDownloader(DownloadSceneObject downloadSceneObject, String fileName, String folder, String url) {
		this.downloadSceneObject = downloadSceneObject;
		this.fileName = fileName;
		this.folder = folder;
		this.url = url;
	}

	public void setOnMultiDownloadInfoListener(OnMultiDownloadInfoListener listener) {
		this.listener = listener;
	}

	public void stopDownload() {
		stopped = true;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		File tmpFile = new File(DownloadActivity.AUDIO_FOLDER_PATH_TMP + fileName);
		// Creates the temporary folder in case it does not exist yet, since FileOutputStream makes
		// no folders.
		tmpFile.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() >= 400) {
					return FAILED;
				}
				// -1 when the server sends no length, which makes every percent below -1.
				long total = conn.getContentLength();
				// Signals that the transfer has started before the first byte arrives.
				publishProgress(-1);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmpFile);
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					for (int len; (len = in.read(buf)) > 0;) {
						if (stopped) {
							return STOPPED;
						}
						out.write(buf, 0, len);
						done += len;
						// A long product cannot overflow for real sizes: 512000 of 2048000 bytes
						// gives 25.
						int percent = total > 0 ? (int) (done * 100 / total) : -1;
						// Publishes only on change, so the listener hears at most one update per
						// percent.
						if (percent != lastPercent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return stopped ? STOPPED : FAILED;
		} finally {
			// Deletes the partial file only for a stop; this runs after the return value has been
			// chosen.
			if (stopped) {
				tmpFile.delete();
			}
		}

		File zipFile = new File(folder + fileName);
		// Removes any earlier file of that name so renameTo can take its place.
		zipFile.delete();
		tmpFile.renameTo(zipFile);
		// 101 tells the listener that the unzip has begun.
		publishProgress(101);
		try {
			List<String> files = ZipUtil_data_custom.unZipFile(zipFile.getPath(), DefinitionAdv.AUDIOTOUR_PATH);
			DownloadHistoryObject history = DownloadActivity.getDownloadHistoryFile();
			// put replaces any list recorded earlier for the same pack id.
			history.getFileMap().put(downloadSceneObject.getId(), files);
			DownloadActivity.saveDownloadHistoryFile(history);
			return DONE;
		} catch (Exception e) {
			e.printStackTrace();
			return UNZIP_FAILED;
		} finally {
			// The zip is deleted whether the unzip succeeded or not; only the extracted files
			// remain.
			zipFile.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Once stopped, late updates are dropped so the listener sees no progress after a stop.
		if (listener != null && !stopped) {
			listener.onDownloading(downloadSceneObject, values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener == null) {
			return;
		}
		// The path of the zip, which doInBackground has already deleted by the time this runs.
		String file = folder + fileName;
		if (result == DONE) {
			listener.onDownloadComplete(downloadSceneObject, file);
		} else if (result == STOPPED) {
			listener.onDownloadForceStop(downloadSceneObject, file);
		} else {
			listener.onDownloadFailed(downloadSceneObject, file, result == UNZIP_FAILED);
		}
	}
}

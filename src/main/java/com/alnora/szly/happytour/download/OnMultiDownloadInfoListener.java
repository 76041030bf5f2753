/*
 * Receives the events of a FileDownloader on the UI thread: progress, then one of complete,
 * stopped or failed.
 */
package com.alnora.szly.happytour.download;

import com.alnora.szly.downloadPack.DownloadSceneObject;

public interface OnMultiDownloadInfoListener {
	void onDownloadComplete(DownloadSceneObject downloadSceneObject, String file);

	/** percent is -1 while the size is unknown and 101 while unzipping. */
	void onDownloading(DownloadSceneObject downloadSceneObject, int percent);

	void onDownloadForceStop(DownloadSceneObject downloadSceneObject, String file);

	/**
	 * isUnzipFailed is true when the download worked but extracting the pack failed.
	 */
	void onDownloadFailed(DownloadSceneObject downloadSceneObject, String file, boolean isUnzipFailed);
}

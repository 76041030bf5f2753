/*
 * Fetches a URL in the background while a wait dialog shows, then returns the body or an error to
 * a callback. The dialog is shown on the UI thread before the request and dismissed before the
 * callback runs. Any failure, including a response other than 200, arrives as error 0 with a null
 * body.
 */
package com.alnora.szly.downloadPack;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs the url behind the wait dialog and hands the outcome on, on the UI thread. */
public class GetDataAsyncTask extends AsyncTask<Void, Void, IOStatus> {
	public interface OnProgressFinish {
		void onProgressFinish(IOStatus ioStatus);
	}

	private final String url;
	private final OnProgressFinish onProgressFinish;
	private final ProgressDialog progressDialog;

	public GetDataAsyncTask(String url, OnProgressFinish onProgressFinish, ProgressDialog progressDialog) {
		this.url = url;
		this.onProgressFinish = onProgressFinish;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog is up before the request
		// starts.
		progressDialog.show();
	}

	@Override
	protected IOStatus doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Only 200 counts; redirects and other 2xx codes count as failures too.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return new IOStatus(0, null);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int len; (len = in.read(buf)) > 0;) {
					body.write(buf, 0, len);
				}
				in.close();
				// The body is decoded as UTF-8 whatever charset the response declares.
				return new IOStatus(1, body.toString("utf-8"));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new IOStatus(0, null);
		}
	}

	@Override
	protected void onPostExecute(IOStatus ioStatus) {
		// Dismissed before the callback, so the callback may open its own dialog.
		progressDialog.dismiss();
		onProgressFinish.onProgressFinish(ioStatus);
	}
}

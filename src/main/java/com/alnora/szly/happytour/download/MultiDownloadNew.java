package com.alnora.szly.happytour.download;

/** A download thread that SplashActivity can stop. */
public class MultiDownloadNew extends Thread {
	public void stopRun() {
		interrupt();
	}
}

package com.alnora.szly.downloadPack;

/** The outcome of a request: error 1 with the body on success, 0 otherwise. */
public class IOStatus {
	private final int error;
	private final String raw;

	public IOStatus(int error, String raw) {
		this.error = error;
		this.raw = raw;
	}

	public int getError() {
		return error;
	}

	public String getRaw() {
		return raw;
	}
}

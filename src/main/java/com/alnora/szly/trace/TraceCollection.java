package com.alnora.szly.trace;

/** The collection of the user's trace on the tour. */
public class TraceCollection {
	private static TraceCollection instance;

	public static synchronized TraceCollection getInstance() {
		if (instance == null) {
			instance = new TraceCollection();
		}
		return instance;
	}
}

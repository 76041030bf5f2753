package com.alnora.szly.downloadPack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The downloaded packs: scene id to the files extracted, relative to AUDIOTOUR_PATH. */
public class DownloadHistoryObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<Integer, List<String>> fileMap = new HashMap<Integer, List<String>>();

	public Map<Integer, List<String>> getFileMap() {
		return fileMap;
	}
}

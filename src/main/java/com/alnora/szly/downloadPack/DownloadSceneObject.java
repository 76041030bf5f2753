/*
 * Describes one pack that the tour server offers: its id, name, type and the sizes of its audio
 * and its data. FileDownloader records the extracted files under this id.
 */
package com.alnora.szly.downloadPack;

/** A pack that the tour server offers. */
public class DownloadSceneObject {
	private int id;
	private String name;
	private int type;
	private long audiosize;
	private long datasize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getAudiosize() {
		return audiosize;
	}

	public void setAudiosize(long audiosize) {
		this.audiosize = audiosize;
	}

	public void setDatasize(long datasize) {
		this.datasize = datasize;
	}
}

package com.alnora.szly.ForJson;

/** How many spots of one type a city or scene holds; sorts by that number, most first. */
public class SpotTypeClass implements Comparable<SpotTypeClass> {
	private static SpotTypeClass instance;
	private int spotNumber;
	private int spotType;

	public static synchronized SpotTypeClass getInstance() {
		if (instance == null) {
			instance = new SpotTypeClass();
		}
		return instance;
	}

	public int getSpotNumber() {
		return spotNumber;
	}

	public void setSpotNumber(int spotNumber) {
		this.spotNumber = spotNumber;
	}

	public int getSpotType() {
		return spotType;
	}

	public void setSpotType(int spotType) {
		this.spotType = spotType;
	}

	@Override
	public int compareTo(SpotTypeClass another) {
		return another.spotNumber - spotNumber;
	}
}

/*
 * Holds what cities and scenes share: the bounding box, centre, radius, images, spot types and the
 * sub-scene list. The ITourData methods that a subclass does not override answer with fixed
 * defaults: 0, -1 for no parent, "" or null. initSpotData orders the sub-scenes in place by score,
 * best first.
 */
package com.alnora.szly.data;

import com.alnora.szly.ForJson.SpotTypeClass;
import com.alnora.szly.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What cities and scenes share as DataLoad reads them: the area, the sub-scenes, the spot types;
 * as CityTipObject says, 0, "" or null for what they don't have.
 */
public abstract class TourAreaObject implements ITourData {
	private double minLat;
	private double maxLat;
	private double minLng;
	private double maxLng;
	private double latitude;
	private double longitude;
	/**
	 * Kept as an int, so setTourRadius drops any fraction.
	 */
	private int radius;
	private List<String> images = new ArrayList<String>();
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Public and mutable; SceneObject.AddSubScene appends to it, and initSpotData reorders it in
	 * place.
	 */
	public List<SceneObject> sceneList = new ArrayList<SceneObject>();

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public void setMinLng(double minLng) {
		this.minLng = minLng;
	}

	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}

	/** Orders the sub-scenes for display, best score first. */
	public void initSpotData() {
		// Collections.sort is stable, so scenes of equal score keep the order they were added in.
		Collections.sort(sceneList, new Comparator<SceneObject>() {
			@Override
			public int compare(SceneObject a, SceneObject b) {
				// Arguments reversed for descending order: scores 80 and 95 put the 95 scene
				// first.
				return Double.compare(b.getTourScore(), a.getTourScore());
			}
		});
	}

	@Override
	public double getTourLat() {
		return latitude;
	}

	@Override
	public double getTourLng() {
		return longitude;
	}

	@Override
	public double getTourRadius() {
		return radius;
	}

	@Override
	public void setTourRadius(double radius) {
		// The cast truncates toward zero: 12.9 becomes 12.
		this.radius = (int) radius;
	}

	@Override
	public int getMinZoom() {
		return 0;
	}

	@Override
	public int getLabelZoom() {
		return 0;
	}

	@Override
	public double getTourScore() {
		return 0;
	}

	@Override
	public int getTourType() {
		return 0;
	}

	@Override
	public int getParentId() {
		// -1 means no parent; SceneObject overrides this with its stored parent.
		return -1;
	}

	@Override
	public int getParentType() {
		return -1;
	}

	@Override
	public String getIconPath() {
		return null;
	}

	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public String getThumbPath() {
		return "";
	}

	@Override
	public String getThumbName() {
		return "";
	}

	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	@Override
	public String getTtsBrief() {
		return null;
	}

	@Override
	public int getToSelfDistance() {
		return 0;
	}

	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		return null;
	}
}

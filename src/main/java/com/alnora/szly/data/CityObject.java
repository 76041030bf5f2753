package com.alnora.szly.data;

import com.alnora.szly.ForJson.SpotTypeClass;
import com.alnora.szly.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A city as DataLoad reads it from its index.xml, with the scenes it holds. */
public class CityObject implements ITourData {
	private String city_name = "";
	private String city_name_en = "";
	private String province_name = "";
	private String province_name_en = "";
	private String best_travel_note = "";
	private String version = "";
	private String city_sketch = "";
	private String city_traffic = "";
	private String local_holiday = "";
	private String local_life = "";
	private String thumb = "";
	private int audio;
	private int city_id = -1;
	private int city_densitys;
	private double minLat;
	private double maxLat;
	private double minLng;
	private double maxLng;
	private double latitude;
	private double longitude;
	private int radius;
	private List<String> images = new ArrayList<String>();
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	public List<SceneObject> sceneList = new ArrayList<SceneObject>();

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_name_en() {
		return city_name_en;
	}

	public void setCity_name_en(String city_name_en) {
		this.city_name_en = city_name_en;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getProvince_name_en() {
		return province_name_en;
	}

	public void setProvince_name_en(String province_name_en) {
		this.province_name_en = province_name_en;
	}

	public String getBest_travel_note() {
		return best_travel_note;
	}

	public void setBest_travel_note(String best_travel_note) {
		this.best_travel_note = best_travel_note;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCity_sketch() {
		return city_sketch;
	}

	public void setCity_sketch(String city_sketch) {
		this.city_sketch = city_sketch;
	}

	public String getCity_traffic() {
		return city_traffic;
	}

	public void setCity_traffic(String city_traffic) {
		this.city_traffic = city_traffic;
	}

	public String getLocal_holiday() {
		return local_holiday;
	}

	public void setLocal_holiday(String local_holiday) {
		this.local_holiday = local_holiday;
	}

	public String getLocal_life() {
		return local_life;
	}

	public void setLocal_life(String local_life) {
		this.local_life = local_life;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setAudio(int audio) {
		this.audio = audio;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setCity_densitys(int city_densitys) {
		this.city_densitys = city_densitys;
	}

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
		Collections.sort(sceneList, new Comparator<SceneObject>() {
			@Override
			public int compare(SceneObject a, SceneObject b) {
				return Double.compare(b.getTourScore(), a.getTourScore());
			}
		});
	}

	@Override
	public int getId() {
		return city_id;
	}

	@Override
	public int getTourId() {
		return city_id + ITourData.Tour_City_Base_Number;
	}

	@Override
	public String getTourName() {
		return city_name;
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
		this.radius = (int) radius;
	}

	@Override
	public int getMinZoom() {
		return 0;
	}

	/** The zoom from which the detail shows: the density that index.xml gives. */
	@Override
	public int getMaxZoom() {
		return city_densitys;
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
	public int getTourDataType() {
		return ITourData.Tour_City_Type;
	}

	@Override
	public int getParentId() {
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

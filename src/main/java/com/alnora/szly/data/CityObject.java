/*
 * Holds one city's fields as setters fill them and answers the ITourData questions from them. Its
 * id serves as the plain id and, offset by the city base number, as the tour id. The other
 * ITourData answers come from TourAreaObject.
 */
package com.alnora.szly.data;

/** A city as DataLoad reads it from its index.xml, with the scenes it holds. */
public class CityObject extends TourAreaObject {
	/**
	 * Every string starts as "", so the getters return null only when a setter has stored null.
	 */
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
	/**
	 * -1 marks a city whose id has not been set; MyApp.getTourData matches against this value.
	 */
	private int city_id = -1;
	private int city_densitys;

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

	@Override
	public int getId() {
		// The plain id, the one that MyApp.getTourData compares with the requested id.
		return city_id;
	}

	@Override
	public int getTourId() {
		// Offsetting by the city base number gives a tour id for cities; city 12, for example,
		// gives 12 plus Tour_City_Base_Number.
		return city_id + ITourData.Tour_City_Base_Number;
	}

	@Override
	public String getTourName() {
		return city_name;
	}

	/** The zoom from which the detail shows: the density that index.xml gives. */
	@Override
	public int getMaxZoom() {
		return city_densitys;
	}

	@Override
	public int getTourDataType() {
		// Lets callers tell a city from a scene without a type check; MyApp.getTourData uses the
		// same constant.
		return ITourData.Tour_City_Type;
	}
}

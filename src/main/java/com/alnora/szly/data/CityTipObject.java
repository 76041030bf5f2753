/*
 * Holds the id, name and coordinates of a city for a spoken welcome prompt and serves them through
 * the tour-data interface, while most other interface getters return fixed zero, empty or null
 * values. The brief is built from the name on first request unless one was stored earlier through
 * setTtsBried, so the name must be set before getTtsBrief is first called.
 */
package com.alnora.szly.data;

import com.alnora.szly.service.GeoCoordinate;

public class CityTipObject implements ITourData{
	private int id = -1;
    /**
     * Only stored and returned by the play-status accessors; isPlay ignores it and always returns
     * false.
     */
    private int playStatus = Already_Play;
    private String name = "";
    public static final int Wait_Play = 100;
    public static final int Already_Play = 101;
    // 城市tip属性
    private String strTtsBrief = "";
    
    /**
     * Both coordinates keep 999 until their setters run, and getTourLat and getTourLng return
     * these fields directly.
     */
    private double latitude = 999;
    private double longitude = 999;    

	@Override
	public int getParentType() {
		return parentSceneType;
	}

	@Override
	public int getParentId() {
		return parentSceneId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		return null;
	}

	@Override
	public String getLabelPath() {
		return "";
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
	public boolean isPlay() {
		return false;
	}
	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}
	@Override
	public int getTourId() {		
		return id;
	}

	@Override
	public String getTourName() {		
		return name;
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
	public String getThumbPath() {
		return "";
	}

	@Override
	public String getThumbName() {
		return "";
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
		return 0;
	}

	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	@Override
	public String getTtsBrief() {
		// The built text is stored back, so a later setName leaves the brief unchanged; storing ""
		// through setTtsBried makes the next call rebuild it from the current name.
		if(strTtsBrief.equals("")){
			strTtsBrief = "欢迎使用"+this.getTourName()+"导游系统，您目前不在"+this.getTourName()+"，自动导游会在您到达后开启";
		}
		return strTtsBrief;
	}

	@Override
	public int getMinZoom() {		
		return 0;
	}

	@Override
	public int getMaxZoom() {		
		return 0;
	}

	@Override
	public int getLabelZoom() {
		return 0;
	}

	@Override
	public int getToSelfDistance() {
		return 0;
	}

	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double radius) {
	}

	public void setTtsBried(String strTtsBried) {
		this.strTtsBrief = strTtsBried;
	}
	@Override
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
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * No setter for these exists in this class, so getParentId and getParentType always return -1.
	 */
	private int parentSceneId = -1;
	private int parentSceneType = -1;
	
}

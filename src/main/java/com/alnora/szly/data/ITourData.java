/*
 * Defines what each tour item on the map exposes: identity and parent link, position and radius,
 * zoom range, icon, label and thumbnail paths, audio and spoken brief. The Type constants name
 * parent kinds, and the Base numbers are added to raw ids to form tour ids, as ExploreObject adds
 * Tour_Explore_Base_Number to its target id.
 */
package com.alnora.szly.data;

import com.alnora.szly.service.GeoCoordinate;

public interface ITourData {
	// 景点及子节点分类
	final public static int Tour_City_Type = 0;
	final public static int Tour_Scene_Type = 2;
	final public static int Tour_Spot_Type = 3;
	final public static int Tour_Group_Type = 999;
	// 类型定义基数
	final public static int Tour_City_Base_Number = 10000;
	final public static int Tour_Scene_Base_Number = 100000;
	final public static int Tour_Spot_Base_Number = 200000;
	final public static int Tour_NewSpot_Base_Number = 2000;
	final public static int Tour_MarkerGroup_Base_Number = 500000;
	final public static int Tour_Explore_Base_Number = 600000;
	final public static String Tour_Create_Spot_Market_Icon = "Tour_Create_Spot_Market_Icon";
	final public static String Tour_Create_Spot_Market_Icon_ID = "Tour_Create_Spot_Market_Icon_ID";

	public int getId();

	public String getIconPath();

	public String getSelectIconPath();

	/**
	 * Returns one of the Type constants; DataLoad sets Tour_City_Type on scenes a city adopts and
	 * treats -1 as no parent yet.
	 */
	public int getParentType();

	public int getParentId();

	public int getTourId();

	public String getTourName();

	public double getTourLat();

	public double getTourLng();

	public String getThumbPath();

	public String getThumbName();

	public double getTourScore();

	public int getTourType();

	public int getTourDataType();

	public boolean isAudio();

	public boolean isPlay();

	public String getAudioPath();

	public String getTtsBrief();

	public int getMinZoom();

	public int getMaxZoom();

	public int getLabelZoom();

	public int getToSelfDistance();

	public double getTourRadius();

	public void setTourRadius(double radius);

	public String getLabelPath();

	public GeoCoordinate getGeoCoordinate();
}

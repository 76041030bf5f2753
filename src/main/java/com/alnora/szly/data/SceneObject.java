/*
 * Holds one scene's fields as setters fill them, its routes and its link to a parent scene.
 * AddSubScene makes another scene a child of this one by writing this scene's id and the scene
 * type into the child, so setScene_id has to run before any sub-scene is added. The score and type
 * that setters store are what getTourScore and getTourType report, and TourAreaObject.initSpotData
 * sorts sub-scenes by that score.
 */
package com.alnora.szly.data;

import java.util.ArrayList;
import java.util.List;

/** A scene as DataLoad reads it from its index.xml, with its sub-scenes and routes. */
public class SceneObject extends TourAreaObject {
	/**
	 * -1 until setScene_id runs; a sub-scene added before then gets -1 as its parent id.
	 */
	private int scene_id = -1;
	/**
	 * Stays -1 with parentType until AddSubScene or the setters link this scene to a parent.
	 */
	private int parentId = -1;
	private int parentType = -1;
	private String scene_name = "";
	private String version = "";
	private String search_key = "";
	private String scene_thumb = "";
	private String city_tts = "";
	private String scene_tts = "";
	private String scene_note = "";
	private String scene_traffic = "";
	private String scene_tips = "";
	private String scene_ticket = "";
	private int spotNum;
	private int scene_densitys;
	private int is_hot;
	private int scene_level;
	private int scene_type;
	/**
	 * Stored as an int and widened by getTourScore, so a score has no fraction.
	 */
	private int scene_scroe;
	private int city_audio;
	private int scene_audio;
	private int is_play;
	/**
	 * Returned as the live list, so callers add routes to it directly.
	 */
	private List<Route> routeList = new ArrayList<Route>();

	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}

	public void setScene_thumb(String scene_thumb) {
		this.scene_thumb = scene_thumb;
	}

	public void setCity_tts(String city_tts) {
		this.city_tts = city_tts;
	}

	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts;
	}

	public void setScene_note(String scene_note) {
		this.scene_note = scene_note;
	}

	public void setScene_traffic(String scene_traffic) {
		this.scene_traffic = scene_traffic;
	}

	public void setScene_tips(String scene_tips) {
		this.scene_tips = scene_tips;
	}

	public void setScene_ticket(String scene_ticket) {
		this.scene_ticket = scene_ticket;
	}

	public void setSpotNum(int spotNum) {
		this.spotNum = spotNum;
	}

	public void setScene_densitys(int scene_densitys) {
		this.scene_densitys = scene_densitys;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public void setScene_level(int scene_level) {
		this.scene_level = scene_level;
	}

	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}

	public void setScene_scroe(int scene_scroe) {
		this.scene_scroe = scene_scroe;
	}

	public void setCity_audio(int city_audio) {
		this.city_audio = city_audio;
	}

	public void setScene_audio(int scene_audio) {
		this.scene_audio = scene_audio;
	}

	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public List<Route> getRouteList() {
		return routeList;
	}

	/** Links a loaded sub-scene to this scene; null, for a sub-scene not loaded yet, is skipped. */
	public void AddSubScene(SceneObject subScene) {
		// contains compares by identity, since no equals is defined here, so the same object is
		// added once but a second object with the same id is added again.
		if (subScene != null && !sceneList.contains(subScene)) {
			// Uses the id this scene holds at the time of the call; if setScene_id runs later,
			// children already added keep the old value.
			subScene.setParentId(scene_id);
			subScene.setParentType(ITourData.Tour_Scene_Type);
			sceneList.add(subScene);
		}
	}

	@Override
	public int getId() {
		return scene_id;
	}

	@Override
	public int getTourId() {
		// Offsets by the scene base number, the way CityObject offsets by the city base number.
		return scene_id + ITourData.Tour_Scene_Base_Number;
	}

	@Override
	public String getTourName() {
		return scene_name;
	}

	/** The zoom from which the detail shows: the density that index.xml gives. */
	@Override
	public int getMaxZoom() {
		return scene_densitys;
	}

	@Override
	public int getTourDataType() {
		return ITourData.Tour_Scene_Type;
	}

	@Override
	public double getTourScore() {
		// The value that initSpotData in the parent sorts on, highest first.
		return scene_scroe;
	}

	@Override
	public int getTourType() {
		return scene_type;
	}

	@Override
	public int getParentId() {
		// -1 when this scene is no scene's sub-scene.
		return parentId;
	}

	@Override
	public int getParentType() {
		return parentType;
	}
}

/*
 * Represents a map marker that groups explore spots around a target tour item, identified by a
 * target type and id. Position and min zoom are taken from the target through MyApp.getTourData on
 * each call, falling back to 0 when the target is not found, while the geo coordinate is computed
 * once and then cached. The label image is rendered on a background thread when absent, and the
 * marker icon depends on the number of grouped spots.
 */
package com.alnora.szly.data;

import com.alnora.szly.MyApp;
import com.alnora.szly.R;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.image.ImageTools;
import com.alnora.szly.runnable.CreateMarkerLableRunnable;
import com.alnora.szly.service.GenLocation;
import com.alnora.szly.service.GeoCoordinate;
import com.alnora.szly.service.GlobalParam;
import com.alnora.szly.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExploreObject implements ITourData {
	private int target_id = -1;
	private int object_type_id = -1;
	private String name = null;
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private int parentSceneId = -1;
	private int parentSceneType = -1;

	public int getTarget_id() {
		return target_id;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	@Override
	public String getLabelPath() {
		// While the label file is missing, every call starts another thread to render it and
		// returns "", so callers get the path only once the file exists.
		String path = DefinitionAdv.getSceneMapTextIconPath() + getTourId();
		if (!new File(path).exists()) {
			new Thread(new CreateMarkerLableRunnable(getTourId(), getName(),
					path, false)).start();
			path="";
		}

		return path;
	}

	@Override
	public int getTourId() {
		// Example: target id 25 gives tour id 600025.
		return this.target_id + ITourData.Tour_Explore_Base_Number;
	}

	@Override
	public String getTourName() {
		return getName();
	}

	@Override
	public double getTourLat() {
		double tourLat = 0;
		// Looked up on every call rather than cached, so the position follows the target; 0 is
		// returned when no target is found.
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null){
			tourLat = td.getTourLat();
		}
		
		return tourLat;
	}

	@Override
	public double getTourLng() {
		double tourLng = 0;
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null){
			tourLng = td.getTourLng();
		}
		
		return tourLng;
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
		return null;
	}

	@Override
	public int getMinZoom() {
		int minZoom = 0;
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null){
			// The marker's zoom range starts at the target's max zoom and ends at the fixed 22
			// below; it is 0 when the target is missing.
			minZoom = td.getMaxZoom();
		}		
		return minZoom;
	}

	@Override
	public int getMaxZoom() {
		return 22;
	}

	@Override
	public int getLabelZoom() {
		return 0;
	}

	@Override
	public int getToSelfDistance() {
		int distance = -1;
		// Stays -1 until a first location fix; afterwards the distance from the last fix is
		// truncated to int.
		if (GenLocation.isFirstLocation) {//已进行了定位
			double lat1 = GlobalParam.getInstance()
					.getLastLat();
			double lng1 = GlobalParam.getInstance()
					.getLastLng();

			distance = (int) LocalLocationService.getDistance(lat1, lng1,
					getTourLat(), getTourLng());
		}
		return distance;
	}

	@Override
	public double getTourRadius() {		
		return -1;
	}

	@Override
	public void setTourRadius(double radius) {	
	}

	public List<SpotPlace> getExploreSpotList() {
		return exploreSpotList;
	}

	public void setExploreSpotList(List<SpotPlace> exploreSpotList) {
		// The list is copied, not kept; passing this object's own list clears it before copying,
		// leaving it empty.
		this.exploreSpotList.clear();
		this.exploreSpotList.addAll(exploreSpotList);
	}

	
	
	public String getMarkerIconPath() {
		return ImageTools
				.markerExploreGroupImageProcess(exploreSpotList.size());
	}

	public String getName() {
		if(name==null){
			// A null name is replaced once by the localized resource string and then cached.
			name =  MyApp.getInstance().getResources().getString(R.string.txt_wanted);
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getParentType() {
		return parentSceneType;
	}

	@Override
	public int getParentId() {
		return parentSceneId;
	}

	private GeoCoordinate mGeoCoordinate = null;

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Built on first call and cached, so a coordinate computed while the target was missing
		// stays at 0,0; the tag links the coordinate back to this object.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(),
					getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	
	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}
	
	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public int getId() {
		// Every explore object returns 0 here; getTourId carries its identity.
		return 0;
	}

	@Override
	public boolean isPlay() {		
		return false;
	}
	
	public int getObject_type_id() {
		return object_type_id;
	}

	public void setObject_type_id(int object_type_id) {
		this.object_type_id = object_type_id;
	}
}

/*
 * Reads encrypted index.xml files for cities and scenes into CityObject and SceneObject models and
 * registers them in the application-wide lists held by MyApp. loadCityObject resolves each listed
 * scene id from MyApp first and falls back to loadSceneObject, then adopts only scenes that have
 * no parent yet. loadSceneObject registers the scene with MyApp before resolving its child ids, so
 * children must already be registered to be linked; it then appends routes from route.txt and
 * broadcasts the scene name. The static helpers read tag text and spot-type counts and turn text
 * markers into line breaks.
 */
package com.alnora.szly.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.szly.ForJson.SpotTypeClass;
import com.alnora.szly.MyApp;
import com.alnora.szly.happytour.utils.DebugTool;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.FileHandler;
import com.alnora.szly.happytour.utils.XMEnDecrypt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DataLoad {
	public static final String DataLoadName = "DataLoadName";
	/**
	 * Initialized when the class is first used, so MyApp.getInstance() must already return the
	 * application then; listeners must register for this exact package-prefixed action to receive
	 * the scene-name broadcast.
	 */
	public static final String DataLoadAction = MyApp.getInstance()
			.getPackageName() + "DataLoadAction";

	/**
	 * 加载城市文件
	 * 
	 * @param city_id
	 * @return
	 */
	public static CityObject loadCityObject(int city_id) {
		CityObject mCityObject = new CityObject();
		String path = DefinitionAdv.getCityPath(city_id);
		System.out.println("开始加载城市：" + path);
		// The city folder path gets a slash before index.xml, while scene paths below are joined
		// without one.
		String cfgPath = path + "/index.xml";
		File xmlFile = new File(cfgPath);
		if (xmlFile.exists()) {
			// Both stay zero, so the additions below leave the city bounds and centre exactly as
			// parsed; scenes add MyApp's offsets instead.
			double moveLat = 0, moveLng = 0;

			InputStream isr = XMEnDecrypt.XMDecrypt(cfgPath);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				// Any failure from decryption through parsing lands in the catch below, leaving
				// mCityObject with only the fields set before it.
				doc = builder.parse(isr);

				mCityObject.setCity_name(getXmlTag(doc, "name"));
				mCityObject.setCity_name_en(getXmlTag(doc, "name_en"));
				mCityObject.setProvince_name(getXmlTag(doc, "province_name"));
				mCityObject
						.setProvince_name_en(getXmlTag(doc, "province_name_en"));
				// Free-text fields pass through stringFilter so their markers become line breaks;
				// names and version are kept raw.
				mCityObject.setBest_travel_note(stringFilter(getXmlTag(doc,
						"best_travel_note")));
				mCityObject.setVersion(getXmlTag(doc, "version")); 
				
				Log.e("test","name " + mCityObject.getCity_name());
				Log.e("test","name_en " + mCityObject.getCity_name_en());
				Log.e("test","province_name " + mCityObject.getProvince_name());
				Log.e("test","province_name_en " + mCityObject.getProvince_name_en());
				Log.e("test","best_travel_note " + mCityObject.getBest_travel_note());
				Log.e("test","version " + mCityObject.getVersion());

				mCityObject.setCity_sketch(stringFilter(getXmlTag(doc,
						"city_sketch")));// 城市简述
				mCityObject.setCity_traffic(stringFilter(getXmlTag(doc,
						"city_traffic")));// 交通信息
				mCityObject.setLocal_holiday(stringFilter(getXmlTag(doc,
						"local_holiday")));// 节假日信息
				mCityObject.setLocal_life(stringFilter(getXmlTag(doc,
						"local_life")));// 本地生活
				
				Log.e("test","city_sketch " + mCityObject.getCity_sketch());
				Log.e("test","city_traffic " + mCityObject.getCity_traffic());
				Log.e("test","local_holiday " + mCityObject.getLocal_holiday());
				Log.e("test","local_life " + mCityObject.getLocal_life());
				
				// A missing tag yields "", which Integer.valueOf and Double.valueOf reject; the
				// exception skips every later field and initSpotData, and the city is not listed.
				mCityObject.setAudio(Integer
						.valueOf(getXmlTag(doc, "audio")));
				mCityObject.setThumb(getXmlTag(doc, "thumb"));// 缩略图路径

				String europeLongitude = getXmlTag(doc, "longitude");
				String europeLatitude = getXmlTag(doc, "latitude");
				String radius = getXmlTag(doc, "radius");

				String minLat = getXmlTag(doc, "minLat");
				String maxLat = getXmlTag(doc, "maxLat");
				String minLng = getXmlTag(doc, "minLng");
				String maxLng = getXmlTag(doc, "maxLng");

				// The folder value is the city id that adopted scenes receive as their parent id
				// below.
				mCityObject.setCity_id(Integer
						.valueOf(getXmlTag(doc, "folder")));// 城市ID
				mCityObject.setCity_densitys(Integer.valueOf(getXmlTag(doc,
						"city_density")));// 城市详细密度

				// 城市经纬度不做偏移
				mCityObject.setMinLat(Double.valueOf(minLat) + moveLat);
				mCityObject.setMaxLat(Double.valueOf(maxLat) + moveLat);
				mCityObject.setMinLng(Double.valueOf(minLng) + moveLng);
				mCityObject.setMaxLng(Double.valueOf(maxLng) + moveLng);
				mCityObject.setLatitude(Double.valueOf(europeLatitude)
						+ moveLat);
				mCityObject.setLongitude(Double.valueOf(europeLongitude)
						+ moveLng);
				mCityObject.setRadius(Integer.valueOf(radius));
				mCityObject.setImages(getXmlTagList(doc, "image"));// 城市图片
				List<String> idList = getXmlTagList(doc, "id");

				mCityObject.setSpotTypeList(readSpotTypeClass(doc, "t"));

				for (int s = 0; s < idList.size(); s++) {
					int id = Integer.valueOf(idList.get(s));

					// 先从已有的列表中查找，不需要重复加载，提高效率。如不存在，则加载，适应没有选择该城市情况下加载。
					SceneObject so = MyApp.getInstance().getSceneObject(id);
					if (so == null) {
						so = loadSceneObject(id);
					}
					// A scene counts as free when either parent field is still -1; one already
					// claimed by another city, with both set, is left out of this city's
					// sceneList. Example: a scene loaded earlier with parent 5 and type 0 stays
					// with city 5.
					if (so != null
							&& (so.getParentId() == -1 || so.getParentType() == -1)) {
						so.setParentId(mCityObject.getCity_id());
						so.setParentType(ITourData.Tour_City_Type);
						mCityObject.sceneList.add(so);
					}
				}
				
				// Spot data is initialized only after every adoptable scene is in sceneList, and
				// the city is listed only after that succeeds.
				mCityObject.initSpotData();
				MyApp.getInstance().cityList.add(mCityObject);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Only a city whose index.xml was read whole is listed; otherwise one with default fields is
		// returned.
		return mCityObject;
	}

	/**
	 * 加载景点文件
	 * 
	 * @param scene_id
	 * @return
	 */
	public static SceneObject loadSceneObject(int scene_id) {
		SceneObject mSceneObject = new SceneObject();
		mSceneObject.setScene_id(scene_id);
		String path = DefinitionAdv.getScenePath(scene_id);
		path = path + "index.xml";
		File xmlFile = new File(path);
		// Unlike cities, a missing scene index gives null, so callers must check before use, as
		// loadCityObject does.
		if (!xmlFile.exists()) {
			return null;
		}
		// 加载并解析景点的经纬度、密度等
		double moveLat = MyApp.moveLat, moveLng = MyApp.moveLng;
		InputStream isr = XMEnDecrypt.XMDecrypt(path);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);

			mSceneObject.setScene_name(getXmlTag(doc, "name"));
			mSceneObject.setVersion(getXmlTag(doc, "version")); 
			mSceneObject.setSearch_key(getXmlTag(doc, "key"));
			mSceneObject.setScene_thumb(getXmlTag(doc, "thumb")); // 缩略图信息
			mSceneObject.setCity_tts(stringFilter(getXmlTag(doc, "tts")));
			mSceneObject.setScene_tts(stringFilter(getXmlTag(doc, "scene_tts")));
			mSceneObject
					.setScene_note(stringFilter(getXmlTag(doc, "note")));// 景点简述
			mSceneObject.setScene_traffic(stringFilter(getXmlTag(doc,
					"traffic")));// 交通信息
			mSceneObject.setScene_tips(stringFilter(getXmlTag(doc, "tips")));// 提示信息
			mSceneObject.setScene_ticket(stringFilter(getXmlTag(doc,
					"new_ticket")));// 购票信息

			String longitude = getXmlTag(doc, "longitude");
			String latitude = getXmlTag(doc, "latitude");
			String radius = getXmlTag(doc, "radius");

			String level = getXmlTag(doc, "level");
			String type = getXmlTag(doc, "type");
			// The tag is looked up under the name scroe exactly.
			String scroe = getXmlTag(doc, "scroe");

			String audio = getXmlTag(doc, "audio");
			String scene_audio = getXmlTag(doc, "scene_audio");
			String is_play = getXmlTag(doc, "is_play");

			String minLat = getXmlTag(doc, "minLat");
			String maxLat = getXmlTag(doc, "maxLat");
			String minLng = getXmlTag(doc, "minLng");
			String maxLng = getXmlTag(doc, "maxLng");
			String density = getXmlTag(doc, "density");
			String is_hot = getXmlTag(doc, "is_hot");

			// All integer and double parsing below runs before the scene is registered, so a bad
			// numeric tag leaves MyApp untouched.
			mSceneObject.setSpotNum(Integer.valueOf(getXmlTag(doc,
					"spotNum")));
			mSceneObject.setScene_densitys(Integer.valueOf(density));// 详细密度
			mSceneObject.setIs_hot(Integer.valueOf(is_hot));// 是否热门

			mSceneObject.setMinLat(Double.valueOf(minLat) + moveLat);
			mSceneObject.setMaxLat(Double.valueOf(maxLat) + moveLat);
			mSceneObject.setMinLng(Double.valueOf(minLng) + moveLng);
			mSceneObject.setMaxLng(Double.valueOf(maxLng) + moveLng);
			mSceneObject.setLatitude(Double.valueOf(latitude) + moveLat);
			mSceneObject.setLongitude(Double.valueOf(longitude) + moveLng);
			mSceneObject.setRadius(Integer.valueOf(radius));
			mSceneObject.setScene_level(Integer.valueOf(level));
			mSceneObject.setScene_type(Integer.valueOf(type));
			mSceneObject.setScene_scroe(Integer.valueOf(scroe));
			mSceneObject.setCity_audio(Integer.valueOf(audio));
			mSceneObject.setScene_audio(Integer.valueOf(scene_audio));
			mSceneObject.setIs_play(Integer.valueOf(is_play));
			mSceneObject.setImages(getXmlTagList(doc, "image"));
			List<String> idList = getXmlTagList(doc, "id");

			mSceneObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
			// 先将子景点对象加入列表后，再进行关联初始化
			MyApp.getInstance().addSubSceneObject(mSceneObject);

			for (int s = 0; s < idList.size(); s++) {
				DebugTool.getElapseTime(s + " " + idList.get(s));
				// 只从已加载的列表中获取子景点，不在此处加载，避免循环调用
				int id = Integer.valueOf(idList.get(s));
				// tmpSo is null when that child is not yet registered, and it is passed to
				// AddSubScene as is; children must therefore be loaded before their parent to be
				// linked.
				SceneObject tmpSo = MyApp.getInstance().getSceneObject(id);

				mSceneObject.AddSubScene(tmpSo);
			}

			mSceneObject.initSpotData();
		} catch (Exception e) {
			e.printStackTrace();
			// A scene that failed to parse is not returned, broadcast or adopted.
			return null;
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 加载景点路线文件
		path = DefinitionAdv.getScenePath(scene_id) + "route.txt";
		// Routes are attached only after parsing succeeded; a null result from the parser adds
		// none.
		if (new File(path).exists()) {
			List<Route> list = FileHandler.parseRoutesInfoNew(path);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// Each route takes the scene id and uses the scene's max zoom as its own min
					// zoom, so a route's range begins where the scene's ends.
					list.get(i).setId(scene_id);
					list.get(i).setMinZoom(mSceneObject.getMaxZoom());
				}
				mSceneObject.getRouteList().addAll(list);
			}
		}

		// Listeners receive the scene name.
		Intent mIntent = new Intent(DataLoadAction);
		mIntent.putExtra(DataLoadName, mSceneObject.getScene_name());
		MyApp.getInstance().sendBroadcast(mIntent);

		return mSceneObject;
	}

	/**
	 * 字符串过滤
	 * 
	 * @param data
	 * @return
	 */
	public static String stringFilter(String data) {
		// Both markers become CRLF, then the text is trimmed and one CRLF appended. Example: "
		// a#*#b*=*c " gives "a\r\nb\r\nc\r\n"; an empty input gives "\r\n". A null input throws
		// NullPointerException.
		String strTmp = data.replace("#*#", "\r\n");
		strTmp = strTmp.replace("*=*", "\r\n");
		return strTmp.trim() + "\r\n";
	}

	public static List<String> getXmlTagList(Document doc, String tag) {
		// Collects the text of every matching element in document order; an empty one gives "".
		List<String> list = new ArrayList<String>();

		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int index = 0; index < nodeList.getLength(); index++) {
				String strValue = nodeList.item(index).getTextContent();
				list.add(strValue);
			}
		}

		return list;
	}

	public static List<SpotTypeClass> readSpotTypeClass(Document doc,
			String tag) {
		List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();

		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			for (int index = 0; index < nodeList.getLength(); index++) {
				SpotTypeClass mSpotTypeClass = new SpotTypeClass();
				// Each t element carries a spot count as its text and a type in its id attribute,
				// so <t id="3">12</t> gives count 12 and type 3. An element without text or
				// attribute, or with a non-number, throws inside this try and is skipped without
				// affecting the rest.
				try {
					mSpotTypeClass.setSpotNumber(Integer.valueOf(nodeList
							.item(index).getFirstChild().getNodeValue()));
					mSpotTypeClass
							.setSpotType(Integer.valueOf(nodeList.item(index)
									.getAttributes().getNamedItem("id")
									.getNodeValue()));
					list.add(mSpotTypeClass);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 进行数量排序
		Collections.sort(list);
		// 将分类为“其他”放在最后显示
		for (int i = 0; i < list.size(); i++) {
			// Only the first entry of type 107 moves; the loop stops right after, since removing
			// shifts later indexes. Example: sorted types [107, 3, 5] become [3, 5, 107].
			if (list.get(i).getSpotType() == 107) {
				SpotTypeClass mSpotTypeClass = list.get(i);
				list.remove(i);
				list.add(mSpotTypeClass);
				break;
			}
		}

		return list;
	}

	public static String getXmlTag(Document doc, String tag) {
		// Returns "" when the document is null or the tag is absent or empty; only the first match
		// is read.
		String info = "";
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			if (nodeList.getLength() > 0) {
				info = nodeList.item(0).getTextContent();
			}
		}
		return info;
	}
}

/*
 * Checks DataLoad and the tour objects it builds against the data that TestSupport.install
 * extracts: cities and scenes with their links, routes and coordinates, rejection of missing or
 * malformed scenes, one-time loading in MyApp, and the position, distance and image paths of
 * marker objects. Each test starts from freshly installed storage with no location fix and a
 * receiver that records, in order, the name carried by each DataLoadAction broadcast;
 * TestSupport.run lets queued broadcasts reach it before loaded is read. tearDown resets the
 * static MyApp.moveLat.
 */
package com.alnora.szly.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alnora.szly.MyApp;
import com.alnora.szly.TestSupport;
import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.XMEnDecrypt;
import com.alnora.szly.service.GenLocation;
import com.alnora.szly.service.GeoCoordinate;
import com.alnora.szly.service.GlobalParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {
	private final List<String> loaded = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.wipeStorage();
		TestSupport.install("1.0");
		GenLocation.isFirstLocation = false;
		MyApp.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loaded.add(intent.getStringExtra(DataLoad.DataLoadName));
			}
		}, new IntentFilter(DataLoad.DataLoadAction));
	}

	@After
	public void tearDown() {
		MyApp.moveLat = 0;
	}

	@Test
	public void loadsACityWithItsScenesLinksAndRoutes() {
		// moveLat shifts loaded latitudes: scene 101 lies at 39.9999 without it, so 0.5 gives the
		// 40.4999 checked below.
		MyApp.moveLat = 0.5;
		CityObject city = DataLoad.loadCityObject(1);
		TestSupport.run(100);
		assertEquals("北京", city.getCity_name());
		assertEquals("北京是中国的首都，有三千多年建城史。\r\n古迹众多，皇家园林与宫殿闻名于世。\r\n", city.getCity_sketch());
		assertSame(city, MyApp.getInstance().getTourData(ITourData.Tour_City_Type, 1));
		// The broadcast order shows scene 102 loaded before its parent 101, then 103; a child
		// loaded first is linked into its parent's sceneList.
		assertEquals(Arrays.asList("佛香阁", "颐和园", "故宫"), loaded);

		SceneObject summer = MyApp.getInstance().getSceneObject(101);
		SceneObject tower = MyApp.getInstance().getSceneObject(102);
		assertTrue(city.sceneList.contains(summer));
		assertTrue(city.sceneList.contains(MyApp.getInstance().getSceneObject(103)));
		assertEquals(1, summer.getParentId());
		assertEquals(ITourData.Tour_City_Type, summer.getParentType());
		assertEquals(Arrays.asList(tower), summer.sceneList);
		assertEquals(101, tower.getParentId());
		assertEquals(ITourData.Tour_Scene_Type, tower.getParentType());
		assertEquals(40.4999, summer.getTourLat(), 1e-9);
		assertEquals(116.2755, summer.getTourLng(), 1e-9);
		// The tour id is 100000 plus the scene id here; the explore marker for the same scene
		// below gets 600101.
		assertEquals(100101, summer.getTourId());
		assertEquals(16, summer.getMaxZoom());

		assertEquals(2, summer.getRouteList().size());
		Route route = summer.getRouteList().get(0);
		assertEquals("东宫门至佛香阁", route.getName());
		assertEquals(3, route.getPoints().size());
		assertEquals(101, route.getId());
		assertEquals(16, route.getMinZoom());
	}

	@Test
	public void missingOrBadScenesAndCitiesAreNotTakenInAndEmptyTagsReadEmpty() throws Exception {
		// An id with no data returns null, sends no broadcast and registers nothing.
		assertNull(DataLoad.loadSceneObject(999));
		TestSupport.run(100);
		assertTrue(loaded.isEmpty());
		assertNull(MyApp.getInstance().getTourData(ITourData.Tour_Spot_Type, 101));

		String palace = DefinitionAdv.getScenePath(103) + "index.xml";
		// An empty density makes scene 103 fail, so city 1 keeps only 102 and 101 and no broadcast
		// names 103; city 2, absent from the data, is not added to cityList.
		edit(palace, "<density>16</density>", "<density></density>");
		CityObject city = DataLoad.loadCityObject(1);
		DataLoad.loadCityObject(2);
		TestSupport.run(100);
		assertEquals(Arrays.asList("佛香阁", "颐和园"), loaded);
		assertEquals(2, city.sceneList.size()); // 102 and 101, not 103
		assertEquals(Arrays.asList(city), MyApp.getInstance().cityList);

		edit(palace, "<density></density>", "<density>16</density>");
		// With density restored, a self-closing tips tag still loads, and the density 16 shows up
		// as the max zoom.
		edit(palace, "<tips>周一闭馆，需提前实名预约。</tips>", "<tips/>");
		assertEquals(16, DataLoad.loadSceneObject(103).getMaxZoom());
	}

	/** Replaces text in an encoded index.xml; decoding the plain file encodes it again. */
	private static void edit(String path, String from, String to) throws Exception {
		String text = new String(XMEnDecrypt.XMDecrypt(path).readAllBytes(), StandardCharsets.UTF_8);
		TestSupport.write(new File(path), text.replace(from, to));
		Files.write(Paths.get(path), XMEnDecrypt.XMDecrypt(path).readAllBytes());
	}

	@Test
	public void aChildLoadedAfterItsParentIsNotLinked() {
		SceneObject summer = DataLoad.loadSceneObject(101);
		DataLoad.loadSceneObject(102);
		// Scene 102 loaded after 101 is not attached to it, while 101's two routes load
		// regardless.
		assertTrue(summer.sceneList.isEmpty());
		assertEquals(2, summer.getRouteList().size());
	}

	@Test
	public void mainTourDataAndCityInfoLoadOnce() {
		MyApp app = MyApp.getInstance();
		app.getCityInfo();
		app.getCityInfo();
		// A second getCityInfo adds no duplicate, and getMainTourData returns that same city
		// object on every call.
		assertEquals(1, app.cityList.size());
		ITourData main = app.getMainTourData();
		assertSame(main, app.getMainTourData());
		assertSame(app.cityList.get(0), main);
		assertEquals(1, app.cityList.size());
	}

	@Test
	public void markerObjectsTakeTheirTargetsPositionDistanceAndImages() throws Exception {
		DataLoad.loadSceneObject(101);
		ExploreObject explore = new ExploreObject();
		explore.setObject_type_id(ITourData.Tour_Scene_Type);
		explore.setTarget_id(999);
		// A target with no loaded scene gives zero coordinates and zoom instead of failing.
		assertEquals(0, explore.getTourLat(), 0);
		assertEquals(0, explore.getMinZoom());

		explore.setTarget_id(101);
		explore.setName("颐和园");
		explore.setExploreSpotList(Arrays.asList(new SpotPlace(), new SpotPlace(), new SpotPlace()));
		assertEquals(600101, explore.getTourId());
		assertEquals(39.9999, explore.getTourLat(), 1e-9);
		assertEquals(116.2755, explore.getTourLng(), 1e-9);
		assertEquals(16, explore.getMinZoom());

		// -1 while no fix is flagged; after it, 0.01 degrees of longitude at about 40 degrees
		// north is 0.01 × 111320 × cos 40° ≈ 853 m, checked within 2 m.
		assertEquals(-1, explore.getToSelfDistance());
		GlobalParam.getInstance().setLastLocation(39.9999, 116.2755 + 0.01);
		GenLocation.isFirstLocation = true;
		assertEquals(853, explore.getToSelfDistance(), 2);

		String label = DefinitionAdv.getSceneMapTextIconPath() + 600101;
		// The label image is made in the background: the path reads empty until its file exists
		// with content, then names it.
		assertEquals("", explore.getLabelPath());
		assertTrue(TestSupport.runUntil(() -> new File(label).length() > 0, 2000));
		assertEquals(label, explore.getLabelPath());

		String icon = explore.getIconPath();
		// Three spot places give an icon file named explore_3.png, which must exist with content.
		assertTrue(icon.endsWith("explore_3.png"));
		assertTrue(new File(icon).length() > 0);

		GeoCoordinate coordinate = explore.getGeoCoordinate();
		assertSame(explore, coordinate.getTag());
		// The marker's coordinate is shifted about 0.0013 degrees in latitude and 0.0061 in
		// longitude from the scene's position, while a point in Paris comes back unchanged.
		assertEquals(40.0012, coordinate.getLatitude(), 2e-4);
		assertEquals(116.2816, coordinate.getLongitude(), 2e-4);
		GeoCoordinate paris = GeoCoordinate.autoConvertCoord(48.8566, 2.3522);
		assertEquals(48.8566, paris.getLatitude(), 0);
		assertEquals(2.3522, paris.getLongitude(), 0);

		CityTipObject tip = new CityTipObject();
		tip.setName("北京");
		assertEquals("欢迎使用北京导游系统，您目前不在北京，自动导游会在您到达后开启", tip.getTtsBrief());
	}
}

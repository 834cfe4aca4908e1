/*
 * Robolectric tests that drive the parking screens with Start's helpers. setUp grants the
 * manifest's permissions, giveFix feeds GPS fixes through the shadowed LocationManager, and
 * startScreen runs each screen to resumed with a "countryCode" extra. What a screen stores is read
 * back through a fresh Parking on the same application, so a park done by one screen, or by
 * findCar, is what UnPark2 later finds. A fix given before a screen starts is already there when
 * it starts; one given after reaches its running listeners, which is why findCar starts UnPark2
 * before the fix.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.mapquest.android.maps.GeoPoint;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Parking the car (Park2, Park), finding it again (UnPark2, RadarView) and the street view. */
@RunWith(RobolectricTestRunner.class)
public class ParkTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Start.grantPermissions();
	}

	/**
	 * The country code picks the units shown: US and GB give feet and miles, the others metres, as
	 * imperialUnitsForUsAndGb checks.
	 */
	private Activity start(Class<?> screen, String countryCode) throws Exception {
		return Start.startScreen(new Intent(app, screen).putExtra("countryCode", countryCode));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void parkWithNoteAndFix() throws Exception {
		// The fix comes before the screen, so Park2 has a position when OK is pressed; 25.5
		// degrees is stored as 25500000 micro-degrees.
		Start.giveFix("25.5,121.25");
		Activity park = start(Park2.class, "TW");
		((EditText) park.findViewById(R.id.txtEdit)).setText("B2 area C slot 15");
		click(park, R.id.btn_ok);

		assertTrue(park.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(park).getResultCode());
		// The result extra ends in a space, while the stored note does not.
		assertEquals("B2 area C slot 15 ", shadowOf(park).getResultIntent().getStringExtra("inputTXT"));
		Parking parking = new Parking(app);
		assertTrue(parking.isParked());
		assertEquals(25500000, parking.getLocation().getLatitudeE6());
		assertEquals(121250000, parking.getLocation().getLongitudeE6());
		assertEquals("B2 area C slot 15", parking.getFloorAreaSlot());
		assertEquals("TW", parking.getParkCountryCode());
	}

	@Test
	public void parkRefusedWithoutFixAndNoteButTakesANoteAlone() throws Exception {
		// No fix is given in this test, so Park has no position; with an empty note, OK only shows
		// the toast and leaves nothing parked.
		Activity park = start(Park.class, "");
		click(park, R.id.btn_ok);
		assertFalse(park.isFinishing());
		assertEquals(app.getString(R.string.unpark_no_position_str),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(new Parking(app).isParked());

		((EditText) park.findViewById(R.id.txtEdit)).setText("level 3");
		click(park, R.id.btn_ok);
		assertTrue(park.isFinishing());
		Parking parking = new Parking(app);
		assertTrue(parking.isParked());
		// A note alone still parks, with -1 as the latitude in place of a position.
		assertEquals(-1, parking.getLocation().getLatitudeE6());
		assertEquals("level 3", parking.getFloorAreaSlot());
	}

	private Activity findCar(String countryCode, String fix) throws Exception {
		// The car is parked at 25.5,121.25 before UnPark2 starts, and the fix is given after so it
		// reaches the running screen's listener.
		new Parking(app).park(new GeoPoint(25500000, 121250000), "B2 area C slot 15", "TW");
		Activity unpark = start(UnPark2.class, countryCode);
		Start.giveFix(fix);
		return unpark;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void findCarShowsDistanceAndUnparksOnOk() throws Exception {
		// 0.0009 degrees of latitude is about 100 m, shown as "100m" both as the next distance and
		// as the total.
		Activity unpark = findCar("", "25.5009,121.25"); // 100 m north of the car
		assertEquals("100m", text(unpark, R.id.nextDistant));
		assertEquals("100m", text(unpark, R.id.distance));
		assertEquals("B2 area C slot 15", text(unpark, R.id.txtEdit));
		assertTrue(text(unpark, R.id.lat).endsWith("25.5"));

		// OK clears the parking, so a new Parking reads it as not parked.
		click(unpark, R.id.btn_ok);
		assertTrue(unpark.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(unpark).getResultCode());
		assertFalse(new Parking(app).isParked());
	}

	@Test
	public void imperialUnitsForUsAndGb() throws Exception {
		// The same 100 m as above, shown in feet for US.
		Activity us = findCar("US", "25.5009,121.25");
		assertEquals("327ft", text(us, R.id.nextDistant));
		assertEquals("327ft", text(us, R.id.distance));
		// 0.01 degrees is about 1.1 km, and 1.1 / 1.609 ≈ 0.69, shown to one decimal as "0.7mi".
		Activity gb = findCar("GB", "25.51,121.25"); // 1.1 km
		assertEquals("0.7mi", text(gb, R.id.nextDistant));
		assertEquals("0.7mi", text(gb, R.id.distance));
	}

	@Test
	public void streetViewOpensAtCallersPointAndHeading() throws Exception {
		// Both sensors are added before Park2 starts, so that it can register for them.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(magnet);
		Start.giveFix("25.5,121.25");
		Activity park = start(Park2.class, "TW");
		// lying flat, facing east: one reading moves the smoothed heading 5% of 90 degrees
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accel).setValues(new float[] {0, 0, 9.81f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnet).setValues(new float[] {-30, 0, -40}).build());
		// the map turns with the compass, so the heading is up
		assertEquals(94.5, ((Park2) park).googleMap.getCameraPosition().bearing, 0.01);
		click(park, R.id.streeView_button);

		// The street view screen is started by hand from the intent Park2 sent; its page must
		// carry the fix and the map's bearing.
		Intent sv = shadowOf(park).getNextStartedActivity();
		Activity view = Start.startScreen(sv);
		String html = shadowOf((WebView) view.findViewById(R.id.wv_place_details))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("var myloc = {lat: 25.5, lng: 121.25};"));
		// The heading in the page equals the map bearing asserted above.
		assertTrue(html, html.contains("heading: 94.5,"));
	}

	@Test
	public void streetViewWithoutAPositionStaysOnTheScreen() throws Exception {
		// Screens and their street view buttons are paired by index; with no fix given, none of
		// them starts another activity.
		Class<?>[] screens = {Park.class, Park2.class, UnPark.class, UnPark2.class};
		int[] buttons = {R.id.streeView_button, R.id.streeView_button, R.id.uPstreeView_button, R.id.uPstreeView_button};
		for (int i = 0; i < screens.length; i++) {
			Activity screen = start(screens[i], "TW");
			click(screen, buttons[i]);
			assertNull(screens[i].getSimpleName(), shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void mapButtonWaitsForTheMap() throws Exception {
		// Built without startScreen, so the main looper has not run and the maps are not ready;
		// the first clicks press the button while googleMap is still null.
		Park2 park = Robolectric.buildActivity(Park2.class, new Intent(app, Park2.class)).create().start().resume().get();
		UnPark2 unpark = Robolectric.buildActivity(UnPark2.class, new Intent(app, UnPark2.class)).create().start().resume().get();
		assertNull(park.googleMap);
		assertNull(unpark.googleMap);
		click(park, R.id.map_button);
		click(unpark, R.id.map_button);
		// Running the posted work delivers the maps, and only the second clicks take effect.
		ShadowLooper.idleMainLooper();
		click(park, R.id.map_button);
		click(unpark, R.id.map_button);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, park.googleMap.getMapType());
		assertEquals(View.INVISIBLE, unpark.fragment.getView().getVisibility()); // map hidden
	}

	@Test
	public void mapTurnsSoTheWayAheadIsUp() throws Exception {
		Start.giveFix("25.5,121.25");
		Park2 park = (Park2) start(Park2.class, "TW");
		click(park, R.id.park_direction); // GPS direction
		Start.giveFix("25.5,121.25");
		// The looper clock moves a second between the two fixes, and giveFix stamps each fix with
		// that clock's elapsed time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Moving from 121.25 to 121.251 is a course due east, 90 degrees, which the map takes as
		// its bearing.
		Start.giveFix("25.5,121.251"); // 100 m east
		assertEquals(90, park.googleMap.getCameraPosition().bearing, 0.5);

		// The user is 1 km west of the car and then moves 0.001 degrees east toward it, so the
		// bearing is 90 again.
		UnPark2 unpark = (UnPark2) findCar("", "25.5,121.24"); // 1 km west of the car
		click(unpark, R.id.unpark_direction);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Start.giveFix("25.5,121.241");
		assertEquals(90, unpark.googleMap.getCameraPosition().bearing, 0.5);
	}

	@Test
	public void radarBearingAndDistance() throws Exception {
		// RadarView is built on its own and fed Locations directly, without a screen around it.
		RadarView radar = new RadarView(app);
		TextView distance = new TextView(app);
		radar.setDistanceView(distance);
		// setTarget takes latitude, then longitude, in micro-degrees.
		radar.setTarget(0, 1000000); // one degree east along the equator
		// A new Location is at 0,0, on the equator at the prime meridian.
		Location here = new Location("gps");
		radar.onLocationChanged(here);
		assertEquals(90, radar.mBearing, 0.01);
		// One degree of longitude on the equator is about 111319.5 m, shown as "111.3km"; in
		// miles, 111319.5 / 1609.344 ≈ 69.17, shown as "69.2mi".
		assertEquals(111319.5, radar.mDistance, 1);
		assertEquals("111.3km", distance.getText().toString());
		// Switching units rewrites the distance text at once, without a new location.
		radar.setUseMetric(false);
		assertEquals("69.2mi", distance.getText().toString());

		radar.setTarget(-1000000, -1000000); // south-west
		radar.onLocationChanged(here);
		// The target is one degree south and one degree west, which gives about 225 degrees,
		// checked within 0.2.
		assertEquals(225, radar.mBearing, 0.2);
	}
}

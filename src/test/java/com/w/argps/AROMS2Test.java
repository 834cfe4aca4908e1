/*
 * Runs the AROMS2 navigation activity under Robolectric against a directions server started for
 * each test. Location fixes approach one right turn and then the end point from the south.
 * navIntent builds the starting extras, fixBeforeTurn moves the main looper's clock a second and
 * gives a fix a set distance before the turn, and navigate waits for the route before a test goes
 * on. The tests check the instruction and distance texts, the sound clips and spoken prompts by
 * band and unit, the map position, the closing dialogs' results, and how a failed route is
 * reported.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mapquest.directions.DirectionsServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.app.AppARGPS;
import org.oscim.core.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** AR navigation (AROMS2) through the directions service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AROMS2Test {
	// End point 25.036,121.568: the stand-in's route runs north along 121.5654 to the turn at
	// 25.036 (a right turn: north, then east) and then 263 m east.
	private static final double TURN_LAT = 25.036;
	// metres in a degree of latitude there
	private static final double M_PER_DEG = 110771;
	private DirectionsServer server;

	@Before
	public void setUp() throws Exception {
		Start.grantPermissions();
		server = Start.startDirections(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The end point extras are microdegree strings: 25036000 and 121568000 are 25.036 and 121.568.
	 * Any voice language starting with "en", such as "en_US", sends cmdLan "en"; others pass
	 * through, so "ch" stays "ch".
	 */
	private static Intent navIntent(String voiceCmdLan, String countryCode) {
		// the extras VoiceRecognition sends
		return new Intent(RuntimeEnvironment.getApplication(), AROMS2.class)
				.putExtra("target_name", "Taipei 101").putExtra("navMode", "DRIVING")
				.putExtra("cmdLan", voiceCmdLan.startsWith("en") ? "en" : voiceCmdLan)
				.putExtra("voiceCmdLan", voiceCmdLan).putExtra("leftDrive", "True")
				.putExtra("screenMode", "V").putExtra("locLan", "en_US")
				.putExtra("countryCode", countryCode)
				.putExtra("endPointLat", "25036000").putExtra("endPointLong", "121568000");
	}

	/** A fix m metres south of the turn, a second after the last one. */
	private static void fixBeforeTurn(int m) {
		// The clock moves before the fix, so work scheduled within that second after the previous
		// fix has already run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Latitude drops by m / M_PER_DEG degrees: 700 gives 25.036 - 0.0063193 = 25.0296807, on
		// the route's north-running longitude.
		Start.giveFix((TURN_LAT - m / M_PER_DEG) + ",121.5654");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 s, and returns quietly on timeout,
		// leaving the failure to the next assertion. Idling the main looper each round delivers
		// the answer DrivingDirectionsImpl posts from its thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private static ActivityController<AROMS2> navigate(Intent intent, int startMetres) throws Exception {
		// The fix is given before the activity is built, so it is already there when AROMS2
		// starts.
		fixBeforeTurn(startMetres);
		ActivityController<AROMS2> controller = Robolectric.buildActivity(AROMS2.class, intent).setup();
		TextView instruction = controller.get().findViewById(R.id.aroms2_instruction);
		// A non-empty instruction means the route arrived; a toast means it failed, which
		// failedAnswerSaysNoRoute relies on.
		waitFor(() -> instruction.getText().length() > 0 || ShadowToast.getLatestToast() != null);
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> spoken() {
		// Only the newest TextToSpeech instance is read, so each activity built in turn is checked
		// by its own speech.
		ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		return tts.getSpokenTextList();
	}

	@Test
	public void navigatesFromFixToEndPointAndAsksToPark() throws Exception {
		// Starting 700 m before the turn, the first instruction is the turn itself.
		AROMS2 activity = navigate(navIntent("ch", "TW"), 700).get();
		assertSame(activity, AppARGPS.activity);
		assertEquals("Turn right onto Parallel Road.", text(activity, R.id.aroms2_instruction));
		assertEquals("700m", text(activity, R.id.aroms2_distance));
		// Clip playback is checked on the SoundPool reached by reflection through the activity's
		// sound field and its mShortPlayer.
		ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity, "sound"), "mShortPlayer"));
		// At 700 m the turn clip has not played yet.
		assertTrue(pool.getResourcePlaybacks(R.raw.zh_right).isEmpty());

		// nearing the turn: the distance clip, then the turn's clip
		fixBeforeTurn(335);
		// The clip at or below 335 m, the 330 m one, plays first; the turn clip follows after two
		// more seconds of clock.
		assertTrue(pool.wasResourcePlayed(R.raw.zh330m));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(pool.wasResourcePlayed(R.raw.zh_right));
		MapPosition pos = new MapPosition();
		AppARGPS.map.viewport().getMapPosition(pos);
		// The map is centred on the fix: 25.036 - 335/110771 = 25.0329757, about 25032976
		// microdegrees, with 2 allowed for rounding.
		assertEquals((TURN_LAT - 335 / M_PER_DEG) * 1E6, pos.getGeoPoint().latitudeE6, 2);

		// past the turn: on to the end point
		fixBeforeTurn(5);
		// 5 m before the turn, the instruction has already moved to the last step.
		assertEquals("Arrive at your destination.", text(activity, R.id.aroms2_instruction));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// At the end point's latitude and 0.0001 degrees of longitude short of it, roughly 10 m,
		// the arrival clip plays and a dialog opens.
		Start.giveFix("25.036,121.5679");
		assertTrue(pool.wasResourcePlayed(R.raw.zh_arrive));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("park_ok", shadowOf(activity).getResultIntent().getStringExtra("parkTXT"));
	}

	@Test
	public void startedByTabsArgpsShowsThePositionWithoutRoute() throws Exception {
		// The fix is in place before Tabs_argps starts AROMS2 with no extras, so there is no end
		// point and no route.
		Start.giveFix("25.033,121.5654");
		Activity tabs = Robolectric.buildActivity(Tabs_argps.class).setup().get();
		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertNull(started.getExtras());
		ActivityController<AROMS2> controller = Robolectric.buildActivity(AROMS2.class, started).setup();
		AROMS2 activity = controller.get();
		assertEquals("", text(activity, R.id.aroms2_instruction));
		// the map is at the fix, and its centre is kept for the next run
		controller.pause().stop();
		SharedPreferences kept = activity.getSharedPreferences("MapActivity", Context.MODE_PRIVATE);
		assertEquals(25033000, kept.getInt("latitude", 0));
		controller.start().resume();
		activity.findViewById(R.id.btn_end).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void speechFreqGivesOnceTwiceOrEveryBand() throws Exception {
		String[] freqs = { "1", "2", "R" };
		// Prompts expected per setting: "1" once, "2" twice, and "R" at each of the four bands
		// crossed.
		int[] prompts = { 1, 2, 4 };
		for (int i = 0; i < freqs.length; i++) {
			// speechDist 400 puts the first prompt in the 400 m band.
			RuntimeEnvironment.getApplication().getSharedPreferences("preSet", 0).edit()
					.putInt("speechDist", 400).putString("speechFreq", freqs[i]).commit();
			ActivityController<AROMS2> controller = navigate(navIntent("en", "DE"), 700);
			// bands 400, 200, 100, 50
			for (int m : new int[] { 390, 290, 190, 90, 45 })
				fixBeforeTurn(m);
			// 390 crosses 400, 290 crosses no new band, 190 crosses 200, 90 crosses 100 and 45
			// crosses 50: four bands from five fixes.
			List<String> said = spoken();
			assertEquals(freqs[i], prompts[i], said.size());
			assertEquals("390 meters Turn right onto Parallel Road.", said.get(0));
			// Each setting is checked in a fresh activity built by navigate, so counts do not
			// carry over.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void speaksMilesAndFeetInUsAndGb() throws Exception {
		for (String country : new String[] { "US", "GB" }) {
			ActivityController<AROMS2> controller = navigate(navIntent("en", country), 700);
			fixBeforeTurn(390);
			fixBeforeTurn(90);
			// In US and GB units, 390 m is spoken as 0.2 mile (390 / 1609.344 = 0.24) and 90 m as
			// 295 feet (90 / 0.3048 = 295.3); the screen shows feet too.
			assertEquals("0.2 mile Turn right onto Parallel Road.", spoken().get(0));
			assertEquals("295 feet Turn right onto Parallel Road.", spoken().get(1));
			assertEquals("295ft", text(controller.get(), R.id.aroms2_distance));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void distanceClipIsTheOneAtOrBelowAndTurnTypesHaveTheirClips() {
		// distanceClip picks the clip at or below the distance: 399 gives 380, 59 gives 50, and 3,
		// under the lowest step, still gives 5.
		assertEquals(R.raw.zh400m, AROMS2.distanceClip(400));
		assertEquals(R.raw.zh380m, AROMS2.distanceClip(399));
		assertEquals(R.raw.zh50m, AROMS2.distanceClip(59));
		assertEquals(R.raw.zh5m, AROMS2.distanceClip(3));
		// turnClip maps the turnType numbers DrivingDirectionsImpl stores on placemarks: -1 gives
		// the arrival clip and 0 the continue-forward one.
		assertEquals(R.raw.zh_right, AROMS2.turnClip(2));
		assertEquals(R.raw.zh_left, AROMS2.turnClip(6));
		assertEquals(R.raw.zh_slight_left, AROMS2.turnClip(7));
		assertEquals(R.raw.zh_u_turn, AROMS2.turnClip(9));
		assertEquals(R.raw.zh_exit_right, AROMS2.turnClip(14));
		assertEquals(R.raw.zh_keep_left, AROMS2.turnClip(17));
		assertEquals(R.raw.zh_arrive_s, AROMS2.turnClip(-1));
		assertEquals(R.raw.zh_con_fwd, AROMS2.turnClip(0));
	}

	@Test
	public void failedAnswerSaysNoRoute() throws Exception {
		// a service that answers with a non-zero statuscode
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			// HTTP 200 with statuscode 602: the request succeeds, but parseRoute turns it into
			// null.
			byte[] body = "{\"info\":{\"statuscode\":602,\"messages\":[\"Unable to calculate route.\"]}}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		String url = "http://" + failing.getAddress().getAddress().getHostAddress() + ":"
				+ failing.getAddress().getPort() + "/directions/v2/route";
		// and one that can't be reached
		DirectionsServer gone = new DirectionsServer(0);
		// Stopped before use, so a request to its url fails and getRoute returns null.
		gone.stop();
		for (String directionsUrl : new String[] { url, gone.url() }) {
			// Cleared each round, so the toast checked is this round's.
			ShadowToast.reset();
			// directionsUrl overrides the built-in address that driveTo would otherwise use.
			RuntimeEnvironment.getApplication().getSharedPreferences("preSet", 0).edit()
					.putString("directionsUrl", directionsUrl).commit();
			// The activity is torn down before checking, so the next round starts its own.
			AROMS2 activity = navigate(navIntent("en", "TW"), 700).pause().stop().destroy().get();
			assertEquals("No route to the destination was found",
					((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
			assertEquals("", text(activity, R.id.aroms2_instruction));
		}
		// stop(0) ends the server without waiting for open exchanges.
		failing.stop(0);
	}
}

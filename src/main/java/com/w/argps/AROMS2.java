/*
 * Runs one AR navigation session from the intent extras and the preSet preferences. onCreate
 * builds the views and starts GPS updates, and the surface callbacks open the camera. Every fix
 * passes through onFix, which recentres the map, requests the route once, and then calls guide.
 * guide steps through the route's placemarks in order using placemarkNo, nextSpeechDist and
 * speechCnt, which are always reset together. It updates the text views and calls announce, which
 * plays recorded clips or uses text to speech. After arrival, or when the end button is pressed,
 * askPark finishes the activity with a result for its caller.
 */
package com.w.argps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mapquest.android.maps.GeoPoint;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import com.w.driving.Placemark;
import com.w.driving.Route;

import org.oscim.android.MapView;
import org.oscim.app.AppARGPS;
import org.oscim.app.MapActivity;
import org.oscim.core.MapPosition;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * AR navigation: camera and map (screenMode V side by side, F camera, FM map) with the next
 * instruction and its distance, spoken as the position nears it. Without an end point it only
 * shows the camera and the map at the current position.
 */
public class AROMS2 extends MapActivity implements SurfaceHolder.Callback,
		TextToSpeech.OnInitListener, DrivingDirections.IDirectionsListener {
	// a placemark counts as passed within this many metres of it
	private static final int PASS_DIST = 30;
	// no prompt is given for a band below this many metres
	private static final int MIN_SPEECH_DIST = 50;
	// the zh distance clips, largest first
	private static final int[] CLIP_DIST = { 400, 380, 350, 330, 300, 280, 250, 230, 200, 180,
			150, 130, 100, 80, 60, 50, 40, 30, 20, 10, 5 };
	/**
	 * Parallel to CLIP_DIST: entry i is the clip for CLIP_DIST[i], so both arrays must keep the
	 * same length and order, since distanceClip reads them by the same index.
	 */
	private static final int[] CLIP_RES = { R.raw.zh400m, R.raw.zh380m, R.raw.zh350m,
			R.raw.zh330m, R.raw.zh300m, R.raw.zh280m, R.raw.zh250m, R.raw.zh230m, R.raw.zh200m,
			R.raw.zh180m, R.raw.zh150m, R.raw.zh130m, R.raw.zh100m, R.raw.zh80m, R.raw.zh60m,
			R.raw.zh50m, R.raw.zh40m, R.raw.zh30m, R.raw.zh20m, R.raw.zh10m, R.raw.zh5m };

	/**
	 * Defaults used when there are no extras or a key is absent; countryCode switches to imperial
	 * units only for US and GB, and locLan sets both the text to speech locale and the language
	 * asked for in the route instructions.
	 */
	private String target_name = "", navMode = "DRIVING", voiceCmdLan = "en", screenMode = "V",
			locLan = "", countryCode = "";
	/**
	 * Both points are in integer microdegrees; curPoint stays null until the first fix, and guide
	 * only runs once it is set.
	 */
	private GeoPoint endPoint, curPoint;
	private DrivingDirections.Mode mode;
	/**
	 * directionsAsked limits the route request to one per activity, on the first fix, even when
	 * that request fails; arrived stops all guidance once the last placemark is reached.
	 */
	private boolean directionsAsked = false, arrived = false;
	private Route route;
	/**
	 * Guidance state for the current placemark: its index in the route, the distance band that
	 * triggers the next prompt, and the prompts already given for it.
	 */
	private int placemarkNo, nextSpeechDist, speechCnt;

	/**
	 * speechDist is the first prompt band in metres, 400 by default; speechFreq caps prompts per
	 * placemark through speechTimes.
	 */
	private int speechDist;
	private String speechFreq, staticSpeech, routeType;
	private boolean avoidHighway, avoidToll;

	private TextView targetText, instructionText, distanceText;
	private MapView mapView;
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private LocationManager mLocationManager01;
	private TextToSpeech mTts;
	/**
	 * At most one of these exists, only for ch or jp with staticSpeech Y; a non-null player is
	 * what makes announce and arrive play clips instead of text to speech.
	 */
	private SoundPoolPlayer sound;
	private SoundPoolPlayerJP soundJP;
	/**
	 * Runs the delayed second clip on the main thread; its pending callbacks are cleared in
	 * onDestroy.
	 */
	private final Handler handler = new Handler();
	/**
	 * Formats whole numbers with no decimal part, used for feet.
	 */
	private final DecimalFormat mFormatter = new DecimalFormat("###");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so this has to come before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.aroms2);

		// Tabs_argps sends no extras: then there is no end point and no route.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			target_name = extras.getString("target_name", "");
			navMode = extras.getString("navMode", navMode);
			voiceCmdLan = extras.getString("voiceCmdLan", voiceCmdLan);
			screenMode = extras.getString("screenMode", screenMode);
			locLan = extras.getString("locLan", locLan);
			countryCode = extras.getString("countryCode", countryCode);
			// The end point comes as two strings of integer microdegrees and is set only when both
			// are present; a value that is not an integer makes parseInt throw.
			String lat = extras.getString("endPointLat"), lon = extras.getString("endPointLong");
			if (lat != null && lon != null)
				endPoint = new GeoPoint(Integer.parseInt(lat), Integer.parseInt(lon));
		}
		// Any navMode other than WALKING, an unknown one included, gets driving directions.
		mode = navMode.equals("WALKING") ? DrivingDirections.Mode.WALKING
				: DrivingDirections.Mode.DRIVING;

		// The same preSet file that Parking uses for the parked car.
		SharedPreferences SPS = getSharedPreferences("preSet", 0);
		speechDist = SPS.getInt("speechDist", 400);
		speechFreq = SPS.getString("speechFreq", "R");
		staticSpeech = SPS.getString("staticSpeech", "Y");
		routeType = SPS.getString("routeType", "F");
		avoidHighway = SPS.getString("avoidHighway", "N").equals("Y");
		avoidToll = SPS.getString("avoidToll", "N").equals("Y");

		// recorded clips for ch and jp with staticSpeech "Y", text to speech otherwise
		if (staticSpeech.equals("Y") && voiceCmdLan.equals("ch"))
			sound = new SoundPoolPlayer(this);
		else if (staticSpeech.equals("Y") && voiceCmdLan.equals("jp"))
			soundJP = new SoundPoolPlayerJP(this);
		// Created in every case; onInit sets its language once the engine is ready, and onDestroy
		// always shuts it down.
		mTts = new TextToSpeech(this, this);

		targetText = (TextView) findViewById(R.id.aroms2_target);
		instructionText = (TextView) findViewById(R.id.aroms2_instruction);
		distanceText = (TextView) findViewById(R.id.aroms2_distance);
		targetText.setText(target_name);

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		// The camera is opened in the surface callbacks below, because the surface does not exist
		// yet at this point.
		mSurfaceView.getHolder().addCallback(this);
		mapView = (MapView) findViewById(R.id.mapView);
		registerMapView(mapView);
		// Publishes this activity, the map view and the map in AppARGPS's static fields.
		AppARGPS.activity = this;
		AppARGPS.view = mapView;
		AppARGPS.map = mMap;
		// F hides the map and FM hides the camera; any other screenMode, V by default, shows both
		// side by side.
		if (screenMode.equals("F"))
			mapView.setVisibility(View.GONE);
		else if (screenMode.equals("FM"))
			mSurfaceView.setVisibility(View.GONE);

		((Button) findViewById(R.id.btn_end)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				askPark();
			}
		});

		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix, or else the network one, centres the map and can start the route
		// request before the first live update arrives.
		Location location = mLocationManager01.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			onFix(location);
		// GPS updates come at most every 300 ms with no minimum movement; the listener is removed
		// in onDestroy.
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300, 0,
				mLocationListener01);
	}

	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void onFix(Location location) {
		// Stored in integer microdegrees to match the end point and the placemarks; the cast
		// truncates toward zero.
		curPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		// the map follows the position, keeping its scale
		MapPosition pos = new MapPosition();
		mMap.viewport().getMapPosition(pos);
		pos.setPosition(location.getLatitude(), location.getLongitude());
		mMap.setMapPosition(pos);

		// driveTo needs a start point, so the request waits for the first fix; the answer comes
		// back through onDirectionsAvailable or onDirectionsNotAvailable.
		if (endPoint != null && !directionsAsked) {
			directionsAsked = true;
			DrivingDirectionsFactory.createDrivingDirections().driveTo(this, curPoint, endPoint,
					mode, routeType, avoidHighway, avoidToll, locLan, this);
		}
		// Guidance runs on every fix once a route exists, and stops for good after arrive.
		if (route != null && !arrived)
			guide();
	}

	@Override
	public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {
		// A new route restarts guidance at its first placemark with a fresh prompt band; if a fix
		// is already known, guidance starts now rather than at the next fix.
		this.route = route;
		placemarkNo = 0;
		nextSpeechDist = speechDist;
		speechCnt = 0;
		if (curPoint != null)
			guide();
	}

	@Override
	public void onDirectionsNotAvailable() {
		// Only a toast is shown; directionsAsked stays true, so no new request is made and the
		// screen stays a plain camera and map view.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.customtoast, null);
		TextView text = (TextView) layout.findViewById(R.id.toasttext);
		Toast toast = new Toast(getApplicationContext());
		text.setText(getString(R.string.aroms2_no_route_str));
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shows the next placemark's instruction and distance, moving on once it is passed, and
	 * announces it when the distance falls to speechDist, then at each halved band while
	 * speechFreq allows.
	 */
	private void guide() {
		// Relies on a route with at least one placemark and a non-null curPoint, which both
		// callers check before calling.
		List<Placemark> placemarks = route.getPlacemarks();
		Placemark placemark = placemarks.get(placemarkNo);
		int dist = distanceTo(placemark.getLocation());
		// Skips every placemark already within PASS_DIST in one call, each with fresh prompt
		// state, so a fix that jumps past several steps shows the first one still ahead; passing
		// the last placemark ends guidance.
		while (dist <= PASS_DIST) {
			if (placemarkNo == placemarks.size() - 1) {
				arrive();
				return;
			}
			placemarkNo++;
			nextSpeechDist = speechDist;
			speechCnt = 0;
			placemark = placemarks.get(placemarkNo);
			dist = distanceTo(placemark.getLocation());
		}
		instructionText.setText(placemark.getInstructions());
		distanceText.setText(distanceStr(dist));

		// A prompt is due when the distance has fallen into the current band, the band is still at
		// least MIN_SPEECH_DIST, and speechFreq allows another prompt for this placemark.
		if (dist <= nextSpeechDist && nextSpeechDist >= MIN_SPEECH_DIST
				&& speechCnt < speechTimes(speechFreq)) {
			announce(dist, placemark.getTurnType(), placemark.getInstructions());
			speechCnt++;
			// Halves the band until it is below the distance. With speechDist 400, a prompt at 390
			// m moves the band to 200, and later prompts come at 200, 100 and 50 m; the band then
			// becomes 25, under MIN_SPEECH_DIST, so the prompts stop. A first prompt at 90 m moves
			// the band from 400 straight to 50. The > 0 test ends the loop if the band reaches 0.
			while (nextSpeechDist >= dist && nextSpeechDist > 0)
				nextSpeechDist /= 2;
		}
	}

	private void announce(int dist, int turnType, String instructions) {
		if (sound != null || soundJP != null) {
			playClip(distanceClip(dist));
			final int turnClip = turnClip(turnType);
			// the manoeuvre clip follows once the distance clip has been said
			handler.postDelayed(new Runnable() {
				public void run() {
					playClip(turnClip);
				}
			}, 1500);
		} else {
			// QUEUE_FLUSH drops any prompt still being spoken, so the newest prompt replaces it;
			// the spoken distance is followed by the placemark's own instruction text.
			mTts.speak(distanceSpeech(dist) + " " + instructions,
					TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	private void arrive() {
		// Set first so that later fixes no longer call guide, even while the park dialog is open.
		arrived = true;
		instructionText.setText(getString(R.string.aroms2_arrive_str));
		distanceText.setText("");
		if (sound != null || soundJP != null)
			playClip(R.raw.zh_arrive);
		else
			mTts.speak(getString(R.string.aroms2_arrive_str), TextToSpeech.QUEUE_FLUSH, null);
		// The same dialog as the end button, so either answer finishes the activity.
		askPark();
	}

	/** Asks whether to park here: yes returns RESULT_OK with parkTXT "park_ok". */
	private void askPark() {
		// Both buttons set a result before finish, so the caller always receives one when the
		// dialog is answered.
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_argps)
				.setMessage(getString(R.string.aroms2_park_prompt_str))
				.setPositiveButton(getString(R.string.voice_dialog_exit_ok_str),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent();
								intent.putExtra("parkTXT", "park_ok");
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						})
				.setNegativeButton(getString(R.string.voice_dialog_exit_cancel_str),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						}).show();
	}

	/**
	 * With neither player present, nothing is played.
	 */
	private void playClip(int clip) {
		if (sound != null)
			sound.playShortResource(clip);
		else if (soundJP != null)
			soundJP.playShortResource(clip);
	}

	private int distanceTo(GeoPoint point) {
		float[] results = new float[1];
		// Converts both microdegree points back to degrees; results[0] is the distance in metres,
		// rounded to the nearest whole metre.
		Location.distanceBetween(curPoint.getLatitudeE6() / 1E6, curPoint.getLongitudeE6() / 1E6,
				point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, results);
		return Math.round(results[0]);
	}

	/** How many prompts speechFreq allows for one placemark: "1" once, "2" twice, "R" every band. */
	static int speechTimes(String speechFreq) {
		if (speechFreq.equals("1"))
			return 1;
		if (speechFreq.equals("2"))
			return 2;
		// Any other value, R included, means no limit, so prompts then stop only when the band
		// falls below MIN_SPEECH_DIST.
		return Integer.MAX_VALUE;
	}

	/** The zh distance clip at or below dist (the 5 m clip below 5 m). */
	static int distanceClip(int dist) {
		// CLIP_DIST runs largest first, so the first entry not above dist is the nearest clip
		// below it: 390 m gives the 380 m clip, 1000 m the 400 m clip, and 3 m falls through to
		// the 5 m clip.
		for (int i = 0; i < CLIP_DIST.length; i++)
			if (CLIP_DIST[i] <= dist)
				return CLIP_RES[i];
		return R.raw.zh5m;
	}

	/** The zh manoeuvre clip for a MapQuest turn type; -1 is the destination. */
	static int turnClip(int turnType) {
		// 4, 8 and 9 share the u-turn clip and 10 and 11 the merge clip; every type not listed, 0
		// included, gets zh_con_fwd.
		switch (turnType) {
		case -1:
			return R.raw.zh_arrive_s;
		case 1:
			return R.raw.zh_slight_right;
		case 2:
			return R.raw.zh_right;
		case 3:
			return R.raw.zh_sharp_right;
		case 4:
		case 8:
		case 9:
			return R.raw.zh_u_turn;
		case 5:
			return R.raw.zh_sharp_left;
		case 6:
			return R.raw.zh_left;
		case 7:
			return R.raw.zh_slight_left;
		case 10:
		case 11:
			return R.raw.zh_merge;
		case 12:
			return R.raw.zh_ramp_right;
		case 13:
			return R.raw.zh_ramp_left;
		case 14:
			return R.raw.zh_exit_right;
		case 15:
			return R.raw.zh_exit_left;
		case 16:
			return R.raw.zh_keep_right;
		case 17:
			return R.raw.zh_keep_left;
		default:
			return R.raw.zh_con_fwd;
		}
	}

	/** The spoken distance: miles and feet for US and GB, metres elsewhere. */
	private String distanceSpeech(int dist) {
		// 1000 m gives 1000 / 1609.344 = 0.62, spoken as 0.6 mile; 100 m gives 100 / 0.3048 =
		// 328.08, formatted as 328 feet.
		if (countryCode.equals("US") || countryCode.equals("GB")) {
			// 160.9344 m is a tenth of a mile: above it miles with one decimal, below it feet
			if (dist > 160.9344)
				return String.format("%.1f", dist / 1609.344) + " mile";
			return mFormatter.format(dist / 0.3048) + " feet";
		}
		// Outside US and GB the number stays in whole metres, followed by the metre word of the
		// command language, English for any other language.
		if (voiceCmdLan.equals("ch"))
			return dist + " 公尺";
		if (voiceCmdLan.equals("jp"))
			return dist + " メートル";
		return dist + " meters";
	}

	/** The shown distance: mi and ft for US and GB, km and m elsewhere. */
	private String distanceStr(int dist) {
		if (countryCode.equals("US") || countryCode.equals("GB")) {
			if (dist > 160.9344)
				return String.format("%.1f", dist / 1609.344) + "mi";
			return mFormatter.format(dist / 0.3048) + "ft";
		}
		// 1500 m shows as 1.5km and 999 m as 999m; the imperial branch uses the same threshold as
		// distanceSpeech.
		if (dist >= 1000)
			return String.format("%.1f", dist / 1000.0) + "km";
		return dist + "m";
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// the instructions come in locLan's language ("zh_TW"), so they are spoken in it
			String[] lan = locLan.split("_");
			Locale locale = lan.length == 2 ? new Locale(lan[0], lan[1]) : Locale.US;
			int result = mTts.isLanguageAvailable(locale);
			if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE)
				mTts.setLanguage(locale);
			else
				mTts.setLanguage(Locale.US);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or attaching the camera fails, the camera is released and left null, so
			// the other surface callbacks skip it.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview starts once the surface has a size; with no camera the surface stays empty.
		if (mCamera != null)
			mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onDestroy() {
		// Updates are removed first so no fix reaches guide during teardown, and pending delayed
		// clips are dropped before the players are released so none plays afterwards.
		mLocationManager01.removeUpdates(mLocationListener01);
		handler.removeCallbacksAndMessages(null);
		mTts.stop();
		mTts.shutdown();
		if (sound != null)
			sound.release();
		if (soundJP != null)
			soundJP.release();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}

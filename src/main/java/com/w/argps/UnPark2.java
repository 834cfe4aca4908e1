/*
 * Runs a full-screen landscape screen that guides the user back to a saved parking point. A camera
 * preview fills the background, a Google map and a radar view show the target, and three overlay
 * views draw a compass dial, a pointer arrow and a projected direction polygon. GPS fixes arrive
 * in mLocationListener01, which turns each fix into curPoint, the distance and bearing to the park
 * point, and the travel bearing and speed, then updates the map zoom, map centre and distance
 * text. Accelerometer and magnetometer readings in sensorEventListener become a smoothed heading
 * in mValues[0], and each new heading redraws the overlays and, in compass mode, turns the map.
 * The views read these shared fields directly, so the pointer arrow and direction polygon stay
 * idle until firstFix is cleared by a fix that arrives after onMapReady has stored the map.
 */
package com.w.argps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapquest.android.maps.GeoPoint;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback to drive the camera preview lifecycle and OnMapReadyCallback
 * to receive the map asynchronously. All work runs on callbacks (lifecycle, location, sensor,
 * click, draw), which communicate only through the fields below.
 */
public class UnPark2 extends FragmentActivity implements SurfaceHolder.Callback, OnMapReadyCallback {

	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;

	/**
	 * Minimum time between the GPS updates sent to the radar view in onResume, which also asks for
	 * a minimum distance of 1 metre.
	 */
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000;
	private static final float NS2S = 1e-09F;
	/**
	 * Key of the unit flag in the preferences file named by RADAR. The default is true, except for
	 * country codes US and GB, where it is false; a stored value wins in every case.
	 */
	private static final String PREF_METRIC = "metric";
	private static final int MENU_STANDARD = 2;
	private static final int MENU_METRIC = 3;
	private static final String RADAR = "radar";
	private RadarView mRadar;
	private SharedPreferences mPrefs;
	private Context context;

	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private Camera mCamera;
	private Camera mCamera2;
	private Camera.Parameters p;

	private AngleLowpassFilter alfM;

	private Button okButton;
	private Button cancelButton;
	private EditText editText;

	private TextView latText, lonText;
	private TextView speedUnit;
	private TextView unparkNoGPS;
	private TextView nextDistantText;
	private String nextDistantStr;
	private String nextInfoStr;
	private TextView unpark_direction_prompt;

	private RotatingLinearLayout rMapView;
	private ImageView glogo;

	private LocationManager mLocationManager;
	private Location shiftLoc;

	private String strLocationProvider;
	/**
	 * Speed in km/h, taken from Location.getSpeed() in metres per second times 3.6, so 10 m/s
	 * gives 36.
	 */
	private double driveSpeed = 0f;
	private double currentAcceleration;
	private double maxAcceleration = 0.0;
	private Location mLocation01;
	private LocationManager mLocationManager01;
	/**
	 * Shared output buffer for every Location.distanceBetween call: [0] is the distance in metres
	 * and [1] the initial bearing in degrees from -180 to 180. Each call overwrites it, so each
	 * caller reads it right after its own call.
	 */
	private float[] results = new float[3];
	/**
	 * Distance in metres and bearing in degrees from 0 to 360 from curPoint to the park point.
	 * Without a saved parking they are set to 0 and driveBearing on every fix.
	 */
	private double nextDistance, nextBearing;
	/**
	 * "US" and "GB" switch distance text to miles and feet and speed text to mph; any other value,
	 * including the empty string, keeps metric output.
	 */
	private String countryCode = "";
	/**
	 * The "#" patterns print whole numbers without grouping separators, so 328.08 is shown as 328.
	 */
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	/**
	 * curPoint stays null until a last known location or a fix is available, which is why street
	 * view, the camera bearing and onMapReady check it.
	 */
	private GeoPoint curPoint, shiftPoint;
	private LatLng curPointGM;
	/**
	 * Anchors for the two movement thresholds: the map is recentred once the user is 10 m from
	 * checkPoint, and driveBearing is recomputed once the user is 3 m from checkPoint2.
	 */
	private GeoPoint checkPoint, checkPoint2;
	private double passDistance, passDistance2;
	/**
	 * Last zoom level sent to the map. It starts at 20, is applied in onMapReady and lets the
	 * listener skip moveCamera when the computed level has not changed.
	 */
	private int old_intZoomLevel = 20;
	/**
	 * Cleared by the first fix after the map is ready. Until then DrawDriveDirection leaves its
	 * arrow unrotated and DrawRoadPathFix draws nothing beyond its translation.
	 */
	private boolean firstFix = true;
	private boolean samePointFlag;
	private String speedStr;
	/**
	 * Overlay scale equal to screen height in pixels divided by 320, set in onCreate; a
	 * 720-pixel-high landscape screen gives 2.25.
	 */
	private float pd2Pix;
	private float pd2PixOverlay;
	/**
	 * Travel direction in degrees from 0 to 360, taken from the bearing of the last 3 m of
	 * movement, or from the bearing to the car or the compass heading on the first fix.
	 */
	private float driveBearing;
	private float timestamp;
	private boolean errDisChkFlag = true;
	/**
	 * Map button cycle: 1 satellite, 2 normal, 3 map hidden so only the camera preview and
	 * overlays show. It starts at 2, so the first tap hides the map.
	 */
	private int mapMode = 2;
	private int mapModeMax = 3;
	/**
	 * Flash button cycle: 1 torch off, 2 torch on.
	 */
	private int flashMode = 1;
	private int flashModeMax = 2;
	/**
	 * Source of the rotation: 1 uses the compass heading in mValues[0], 2 uses the GPS
	 * driveBearing. The direction button changes it only while the map is shown.
	 */
	private int directionMode = 1;
	private int directionModeMax = 2;
	/**
	 * Scratch geometry for DrawRoadPathFix, rewritten on every draw: NR1D is the fixed origin (0,
	 * 5) and NR2D the park point's position in metres relative to the heading; X_EXTEND and
	 * Y_EXTEND hold the tip offsets of the polygon.
	 */
	private long X_EXTEND = 200L;
	private long Y_EXTEND;
	private long NR1D_X = 0L;
	private long NR1D_Y = 0L;
	private long NR2D_X = 0L;
	private long NR2D_Y = 0L;
	long absNR2D_X = 0L, absNR2D_Y = 0L;
	boolean light_off = false;

	private float[] angle = new float[3];
	private float[] values = new float[3];
	/**
	 * Only index 0 is used: the smoothed compass heading plus 90 degrees, written by
	 * sensorEventListener and read by the overlays, the street view button and the map bearing.
	 */
	private float[] mValues = new float[3];
	private int angSkipCNT = 0;

	private int curApiVersion;
	/**
	 * Arrow colours and the redraw counter survive between draws so that, near the car, the arrow
	 * can blink every 15 redraws.
	 */
	private int dirColor;
	private int dirColor_2;
	private int light_sleep_cnt;

	private ImageButton unpark_direction;
	private ImageButton flashlight_button;

	private DrawRoadPathFix mViewRoadFix;
	private DrawDriveDirection mViewDrive;
	private DrawOnTop mView;
	private SensorManager mSensorManager;

	SupportMapFragment fragment;
	GoogleMap googleMap;
	/**
	 * parkM supplies the saved park point, its country code and floor or slot text, and clears the
	 * parking when OK is pressed. parkNull marks that no park point is saved.
	 */
	private Parking parkM;
	private GeoPoint parkPoint;
	private boolean parkNull = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so the window setup stays ahead of
		// the layout.
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//--[[ display not sleep
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//--]] display not sleep
		setContentView(R.layout.unpark2);
		mRadar = (RadarView) findViewById(R.id.radar);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.pd2PixOverlay = getResources().getDisplayMetrics().density;
		// heightPixels is read while the activity is locked to landscape, so pd2Pix scales every
		// overlay drawing to the short side of the screen.
		this.pd2Pix = dm.heightPixels / 320.0f;

		// googleMap is always null at this point, so the map is always requested here and arrives
		// later through onMapReady.
		if (googleMap == null) {
			fragment = (SupportMapFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.MapViewCur);
			fragment.getMapAsync(this);
		}

		parkM = new Parking(this);
		alfM = new AngleLowpassFilter();

		//--[[ countryCode
		Bundle b = this.getIntent().getExtras();
		// With no extras, countryCode stays the empty string and metric units are used.
		if (b != null) {
			countryCode = b.getString("countryCode");
			//--[[ countryCode is empty, then reload from the saved parking
			if (countryCode.equals("")) {
				// An empty code from the intent falls back to the code stored with the parking.
				countryCode = parkM.getParkCountryCode();
			}
			//--]] countryCode is empty, then reload from the saved parking
		}
		//--]] countryCode

		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		this.editText = (EditText) this.findViewById(R.id.txtEdit);
		this.latText = (TextView) this.findViewById(R.id.lat);
		this.lonText = (TextView) this.findViewById(R.id.lon);
		this.speedUnit = (TextView) this.findViewById(R.id.speedUnit);
		this.unparkNoGPS = (TextView) findViewById(R.id.unparkNoGPS);
		this.nextDistantText = (TextView) this.findViewById(R.id.nextDistant);
		this.unpark_direction_prompt = (TextView) findViewById(R.id.unpark_direction_prompt);

		rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);
		this.glogo = (ImageView) findViewById(R.id.glogo);

		// The floor and slot text is shown read-only; it is filled from parkM below.
		this.editText.setEnabled(false);

		parkPoint = parkM.getLocation();
		// A stored point whose E6 latitude and longitude are both -1 (each -0.000001 degrees) is
		// treated as no saved parking.
		if (parkPoint.getLatitudeE6() / 1e6 == -0.000001
				&& parkPoint.getLongitudeE6() / 1e6 == -0.000001) {
			parkNull = true;
		}

		if (!parkNull) {
			this.latText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lat_str) + ":\n"
					+ String.valueOf((parkPoint.getLatitudeE6() / 1e6)));
			this.lonText.setText(
					getString(R.string.pos_lon_str) + ":\n" + String.valueOf((parkPoint.getLongitudeE6() / 1e6)));
			// The radar view gets the target in E6 integer degrees, and the distance view it
			// writes to.
			mRadar.setTarget(parkPoint.getLatitudeE6(), parkPoint.getLongitudeE6());
			mRadar.setDistanceView((TextView) findViewById(R.id.distance));
		}

		this.editText.setText(parkM.getFloorAreaSlot());
		unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));

		curApiVersion = Build.VERSION.SDK_INT;

		mPrefs = getSharedPreferences(RADAR, 0);
		// Example: countryCode "US" with no stored value gives false (imperial); any stored value
		// overrides the country default in both branches.
		boolean metric = mPrefs.getBoolean(PREF_METRIC, true);
		if (countryCode.equals("US") || countryCode.equals("GB")) {
			metric = mPrefs.getBoolean(PREF_METRIC, false);
		}
		mRadar.setUseMetric(metric);

		// The application context outlives this activity.
		context = this.getApplicationContext();

		//================================== Direction ================

		//-- Overlay direction path
		mViewRoadFix = new DrawRoadPathFix(this);
		// Overlays are stacked in the order added: the direction polygon first, then the compass
		// dial, and the red arrow last, on top.
		this.addContentView(mViewRoadFix, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mView = new DrawOnTop(this);
		this.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mViewDrive = new DrawDriveDirection(this);
		this.addContentView(mViewDrive, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		//-- current location
		mLocationManager01 = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		// Fills mLocation01 with the best provider's last known location, so curPoint may be set
		// before any fix arrives.
		getLocationProvider();
		curPoint = null;
		if (mLocation01 != null) {
			curPoint = getGeoByLocation(mLocation01);
		}

		//=========================== Surface camera =======================
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		// Camera open, start and release follow the surface through surfaceCreated, surfaceChanged
		// and surfaceDestroyed.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//=========================== Surface camera =======================

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		//=========================== Keep GPS alive
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300L, 0f,
				mLocationListener01);
		//=========================== Keep GPS alive

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		ImageButton image_button = (ImageButton) this.findViewById(R.id.map_button);
		image_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The map arrives asynchronously in onMapReady.
				if (googleMap == null) {
					return;
				}

				// Starting from 2, taps go 3 (map hidden), 1 (satellite), 2 (normal) and repeat.
				mapMode++;
				if (mapMode > mapModeMax) {
					mapMode = 1;
				}

				switch (mapMode) {
					case 1:
						image_button.setImageResource(R.drawable.ic_tab_map);
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						fragment.getView().setVisibility(View.VISIBLE);
						break;

					case 2:
						image_button.setImageResource(R.drawable.ic_bot_ar);
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						fragment.getView().setVisibility(View.VISIBLE);
						break;

					case 3:
						fragment.getView().setVisibility(View.INVISIBLE);
						image_button.setImageResource(R.drawable.ic_tab_earth2);
						// Hiding the map also forces compass mode, because the direction button is
						// ignored while mapMode is 3.
						unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
						unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
						directionMode = 1;
						break;
				}

			}
		});

		//--[[ streetView
		final ImageButton uPstreeView_button = (ImageButton) findViewById(R.id.uPstreeView_button);
		uPstreeView_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// curPoint is null until a last-known location or a fix is available, and then
				// there is no place to open the street view at. The street view heading is the
				// smoothed compass value.
				if (curPoint == null) {
					return;
				}
				// Builds the street view URI from curPoint in decimal degrees and uses the
				// smoothed compass value mValues[0] as the heading field of cbp.
				String uri = "google.streetview:cbll=" + curPoint.getLatitudeE6() / 1e6 + "," + curPoint.getLongitudeE6() / 1e6 + "&cbp=1,"
						+ mValues[0] + ",,0,1.0";
				Intent intent = new Intent();
				intent.setClass(UnPark2.this, StreeViewDisp.class);
				intent.putExtra("street_view_uri", uri);
				startActivity(intent);
			}
		});
		//--]] streetView

		//--[[ flashlight_button
		flashlight_button = (ImageButton) this.findViewById(R.id.flashlight);
		flashlight_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// mCamera is null while no surface exists or when opening the camera failed, so
				// the button does nothing then.
				if (mCamera == null) {
					return;
				}
				flashMode++;
				if (flashMode > flashModeMax) {
					flashMode = 1;
				}

				p = mCamera.getParameters();
				// A camera without flash returns null here; the torch is then left untouched, and
				// surfaceChanged has already hidden the button.
				if (p.getSupportedFlashModes() != null) {
					switch (flashMode) {
						case 1:
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
							p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(p);
							break;

						case 2:
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
							p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(p);
							break;
					}
				}
			}
		});
		//--]] flashlight_button

		//--[[ unpark_direction
		unpark_direction = (ImageButton) this.findViewById(R.id.unpark_direction);
		unpark_direction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// In map-hidden mode the direction source stays on the compass.
				if (mapMode != 3) {
					directionMode++;
					if (directionMode > directionModeMax) {
						directionMode = 1;
					}
					switch (directionMode) {
						case 1:
							unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
							unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
							break;

						case 2:
							unpark_direction_prompt.setText(getString(R.string.unpark_gps_str));
							unpark_direction.setImageResource(R.drawable.ic_bot_directiongps);
							break;
					}
				}

			}
		});
		//--]] unpark_direction

		//--[[ The OK button - unpark and close
		this.okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The result is set to RESULT_OK with an empty intent before finish, then
				// parkM.unPark() runs on the saved parking.
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				parkM.unPark();
				finish();
			}
		});
		//--]] The OK button

		//--[[ The cancel button
		this.cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED, and the
				// parking is left as it is.
				finish();
			}
		});
		//--]] The cancel button

	}

	/**
	 * Storing googleMap here enables the listener's map updates and the compass-driven bearing.
	 * With a saved parking the camera centres on it with a car marker; otherwise it centres on
	 * curPoint when known. The zoom is then set to old_intZoomLevel, 20 at this point.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		this.googleMap = googleMap;
		this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		this.googleMap.setMyLocationEnabled(true);
		UiSettings uiSettings = this.googleMap.getUiSettings();
		uiSettings.setMapToolbarEnabled(true);

		if (!parkNull) {
			curPointGM = new LatLng(parkPoint.getLatitude(), parkPoint.getLongitude());
			this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(curPointGM);
			markerOption.snippet("");
			markerOption.title("");
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bot_find_cars));

			this.googleMap.addMarker(markerOption);
		}else if (curPoint != null) {
			curPointGM = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());
			this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
		}

		this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(old_intZoomLevel));

	}

	/**
	 * Update the camera bearing and center it on the current point, if known.
	 * When camera bearing changes, the map is rotated relative to "true up".
	 * When the map is rotated, the u/v map coordinate axes also rotate relative
	 * to the screen, so the map label texts or marker icons appear to "rotate"
	 * on the screen
	 */
	private void updateCameraBearding(float bearing) {
		// Used only after googleMap is set. The builder copies zoom and tilt from the current
		// position and replaces only bearing and target; without curPoint the current target is
		// kept, so only the map turns.
		final CameraPosition camPos = googleMap.getCameraPosition();
		LatLng target = curPoint == null ? camPos.target
				: new LatLng(curPoint.getLatitude(), curPoint.getLongitude());
		CameraPosition ccp = new CameraPosition.Builder(camPos).bearing(bearing).target(target).build();

		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(ccp));
	}

	/**
	 * Picks the best enabled provider for fine accuracy with bearing and speed and reads its last
	 * known location. Any exception, such as having no enabled provider, is printed and leaves
	 * mLocation01 unchanged.
	 */
	public void getLocationProvider() {
		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			this.strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
			mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Converts degrees to E6 integers by truncating toward zero: 12.3456789 becomes 12345678.
	 * Returns null for a null location or on failure.
	 */
	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return gp;
	}

	/**
	 * Geocodes a place name to its first match, retrying up to 20 more times (21 lookups in all)
	 * while the result list is empty. Returns null when every lookup is empty or a lookup throws.
	 */
	private GeoPoint getGeoPointByAddress(String name) {
		GeoPoint gp = null;
		try {
			Geocoder gecoder = new Geocoder(this, Locale.getDefault());
			List<Address> lstAddress = gecoder.getFromLocationName(name, 1);

			for (int i = 0; lstAddress.size() == 0 && i < 20; i++) {
				lstAddress = gecoder.getFromLocationName(name, 1);
			}

			if (!lstAddress.isEmpty()) {
				Address adsLocation = lstAddress.get(0);
				gp = new GeoPoint((int) (adsLocation.getLatitude() * 1E6), (int) (adsLocation.getLongitude() * 1E6));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return gp;
	}

	/**
	 * Reverse-geocodes the point and returns every line of the first address, each followed by
	 * "\n". Returns the empty string for a null point, no match or any failure.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String addressLines = "";

		try {
			if (gp != null) {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;
				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++) {
						sb.append(adsLocation.getAddressLine(i)).append("\n");
					}
				}
				addressLines = sb.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return addressLines;
	}

	// <--[ Surface Camera Function
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera, and the preview is bound to the
			// surface whose creation triggered this call.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(this.holder);
		} catch (Exception exception) {
			// A camera held by another app throws, and a device without a back camera returns
			// null; the screen then runs without a preview.
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (holder.getSurface() == null || mCamera == null) {
			// Surface or camera does not exist
			return;
		}

		// Stop the preview
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// Will be reached if surface has been destroyed
		}

		// Hide the flashlight button when the camera has no flash
		this.p = mCamera.getParameters();
		// The flash check is made here, where the camera is known to be open, so the flashlight
		// button is hidden on cameras without flash.
		if (p.getSupportedFlashModes() == null) {
			flashlight_button.setVisibility(SurfaceView.INVISIBLE);
			flashlight_button.invalidate();
		}

		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Call startPreview() to start updating the preview surface. 
		// Preview must be started before you can take a picture.
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
		}
		mCamera = null;
	}

	/**
	 * Sets JPEG pictures of 1024 by 768 and restarts the preview; any failure is only printed.
	 */
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters params = mCamera.getParameters();
				params.setPictureFormat(PixelFormat.JPEG);
				params.setPictureSize(1024, 768);
				mCamera.setParameters(params);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the preview if a camera is open; exceptions are printed.
	 */
	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Surface Camera Function ]-->

	private final float[] mRotationM = new float[9];
	private final float[] mRotationV = new float[3];
	private float[] mAccelV = new float[3];
	private float[] mMagnetV = new float[3];

	/**
	 * Both flags must be true before a heading is computed; onResume resets them so the heading
	 * waits for fresh readings from both sensors.
	 */
	private boolean mLastAccelerometerSet;
	private boolean mLastMagnetometerSet;
	/**
	 * Smoothed azimuth in degrees, kept between -180 and 180.
	 */
	private float mCurRotation;

	@Override
	protected void onResume() {
		super.onResume();
		Sensor mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor mGyroscopSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Events from every registered sensor reach the same listener, but only accelerometer and
		// magnetometer events get past its type switch.
		mSensorManager.registerListener(sensorEventListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, mGyroscopSensor, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_UI);
		// The radar view gets its own orientation events at game rate and GPS updates at least
		// 1000 ms and 1 m apart, and its sweep runs only between onResume and onPause.
		mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);
		mLastAccelerometerSet = false;
		mLastMagnetometerSet = false;
		mRadar.startSweep();
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);
	}

	@Override
	protected void onPause() {
		// Mirrors onResume; mLocationListener01 stays registered until onDestroy.
		mSensorManager.unregisterListener(sensorEventListener);
		mSensorManager.unregisterListener(mRadar);
		mLocationManager.removeUpdates(mRadar);
		mRadar.stopSweep();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the GPS updates requested in onCreate and lets the screen sleep again.
		mLocationManager01.removeUpdates(mLocationListener01);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	private void setUseMetric(boolean useMetric) {
		// Stores the flag synchronously with commit and passes it to the radar view.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(PREF_METRIC, useMetric);
		editor.commit();
		mRadar.setUseMetric(useMetric);
	}

	/**
	 * Every fix sets curPoint; the rest waits for the map. With a saved parking it computes
	 * distance and bearing to the car, zoom, recentring, travel bearing and distance text; without
	 * one it does the same with distance fixed at 0.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			mLocation01 = location;
			if (mLocation01 != null) {
				// curPoint is updated even before the map is ready, so the street view button can
				// use it.
				curPoint = getGeoByLocation(mLocation01);
				//**** wait google map to draw then start the GPS ****
				if (googleMap == null) {
					return;
				}

				curPointGM = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());

				if (!parkNull) {

					if (firstFix) {
						// Both anchors start at the first fix, so the 10 m and 3 m thresholds
						// count from here.
						checkPoint = curPoint;
						checkPoint2 = curPoint;

						Location.distanceBetween(curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6,
								parkPoint.getLatitudeE6() / 1e6, parkPoint.getLongitudeE6() / 1e6, results);
						// No movement is known yet, so the first travel bearing is the bearing to
						// the car; -90 from distanceBetween becomes (270 + 360) % 360 = 270.
						driveBearing = (results[1] + 360) % 360;

						if (directionMode == 2) {
							updateCameraBearding(driveBearing);
						}
						// Hides the no-GPS prompt once a fix has been handled.
						unparkNoGPS.setVisibility(View.INVISIBLE);
						firstFix = false;
					}

					driveSpeed = location.getSpeed() * 3.6;

					//-- find next direction for car
					// Check if the next point the same to current point
					samePointFlag = false;
					// Identical E6 coordinates mean the user stands on the park point, so distance
					// is 0 and the travel bearing is kept instead of a bearing between identical
					// points.
					if ((curPoint.getLatitudeE6() == parkPoint.getLatitudeE6()) && (curPoint.getLongitudeE6() == parkPoint.getLongitudeE6())) {
						samePointFlag = true;
					}

					if (samePointFlag) {
						// Use current bearing as next bearing
						nextDistance = 0f;
						nextBearing = driveBearing;
					} else {
						Location.distanceBetween(curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6,
								parkPoint.getLatitudeE6() / 1e6, parkPoint.getLongitudeE6() / 1e6, results);
						nextDistance = results[0];
						nextBearing = (results[1] + 360) % 360;
					}

					// Example: 100 m gives 18 - ln(100 * 3.3 / 1.8 / 226.27) = 18 - ln(0.81) =
					// 18.21, so 18; 5000 m gives about 14.3, raised to 16. At 0 m the log is
					// negative infinity, the cast gives Integer.MAX_VALUE and the clamp makes it
					// 20.
					int intZoomLevel = (int) (18 - Math.log(nextDistance * 3.3 / 1.8 / Math.sqrt(640 * 80)));
					if (intZoomLevel < 16)
						intZoomLevel = 16;
					else if (intZoomLevel >= 20)
						intZoomLevel = 20;
					// moveCamera is called only when the clamped level changes.
					if (intZoomLevel != old_intZoomLevel) {
						googleMap.moveCamera(CameraUpdateFactory.zoomTo(intZoomLevel));
						old_intZoomLevel = intZoomLevel;
					}

					Location.distanceBetween(checkPoint.getLatitudeE6() / 1e6, checkPoint.getLongitudeE6() / 1e6,
							curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6, results);
					passDistance = results[0];
					// Example: after moving 12 m from checkPoint the map recentres and checkPoint
					// moves here; a 4 m jitter leaves the map still.
					if (passDistance >= 10) {
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
						checkPoint = curPoint;
					}

					Location.distanceBetween(checkPoint2.getLatitudeE6() / 1e6, checkPoint2.getLongitudeE6() / 1e6,
							curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6, results);
					passDistance2 = results[0];
					// The travel bearing comes from the last 3 m or more of movement, so smaller
					// GPS noise does not turn the map or arrows.
					if (passDistance2 >= 3) {
						driveBearing = (results[1] + 360) % 360;
						//--[[ update map location and direction by change distance in meter
						if (directionMode == 2) {
							updateCameraBearding(driveBearing);
						}
						//--]] update map location and direction by change distance in meter
						checkPoint2 = curPoint;
					}

					if (countryCode.equals("US") || countryCode.equals("GB")) {

						//<--[ English Unit
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						// Example: 200 m is over 160.9344 m, so 200 / 1609.344 = 0.124 gives
						// "0.1mi"; 100 m gives 100 / 0.3048 = 328.08, shown as "328ft".
						if (nextDistance > 160.9344 /* 0.1mi */) {
							nextDistantStr = String.format("%.1f", nextDistance / 1609.3440 /* 1mi */) + "mi";
						} else {
							nextDistantStr = mFormatter.format(nextDistance / 0.3048 /* 1ft */) + "ft";
						}
						nextDistantText.setText(nextDistantStr);
					} else {

						//<--[ Metric Unit
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						// Example: 1500 m gives "1.5km"; 999 m gives "999m".
						if (nextDistance > 1000) {
							nextDistantStr = String.format("%.1f", nextDistance / 1000.0) + "km";
						} else {
							nextDistantStr = mFormatter.format(nextDistance) + "m";
						}
						nextDistantText.setText(nextDistantStr);
					}
				} else {
					//-- no parking
					if (firstFix) {
						checkPoint = curPoint;
						checkPoint2 = curPoint;

						if (mValues != null) {
							// Without a target, the first travel bearing is the current compass
							// value.
							driveBearing = mValues[0];
						}

						if (directionMode == 2) {
							updateCameraBearding(driveBearing);
						}

						unparkNoGPS.setVisibility(View.INVISIBLE);
						firstFix = false;
					}

					driveSpeed = location.getSpeed() * 3.6;

					// With no target the distance stays 0, so the text always shows "0m" or "0ft"
					// and the direction polygon is not drawn.
					nextDistance = 0f;
					nextBearing = driveBearing;

					Location.distanceBetween(checkPoint.getLatitudeE6() / 1e6, checkPoint.getLongitudeE6() / 1e6,
							curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6, results);
					passDistance = results[0];

					if (passDistance >= 10) {
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
						checkPoint = curPoint;
					}

					Location.distanceBetween(checkPoint2.getLatitudeE6() / 1e6, checkPoint2.getLongitudeE6() / 1e6,
							curPoint.getLatitudeE6() / 1e6, curPoint.getLongitudeE6() / 1e6, results);
					passDistance2 = results[0];

					if (passDistance2 >= 3) {
						driveBearing = (results[1] + 360) % 360;
						//--[[ update map location and direction by change distance in meter
						if (directionMode == 2) {
							updateCameraBearding(driveBearing);
						}
						//--]] update map location and direction by change distance in meter
						checkPoint2 = curPoint;
					}

					if (countryCode.equals("US") || countryCode.equals("GB")) {

						//<--[ English Unit
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						if (nextDistance > 160.9344 /* 0.1mi */) {
							nextDistantStr = String.format("%.1f", nextDistance / 1609.3440 /* 1mi */) + "mi";
						} else {
							nextDistantStr = mFormatter.format(nextDistance / 0.3048 /* 1ft */) + "ft";
						}
						nextDistantText.setText(nextDistantStr);
					} else {

						//<--[ Metric Unit
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						if (nextDistance > 1000) {
							nextDistantStr = String.format("%.1f", nextDistance / 1000.0) + "km";
						} else {
							nextDistantStr = mFormatter.format(nextDistance) + "m";
						}
						nextDistantText.setText(nextDistantStr);
					}
				}

			}

		}

		public void onProviderDisabled(String provider) {
			// curPoint keeps its last value, so the map, street view and camera bearing still use
			// the last position.
			mLocation01 = null;
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * Fuses accelerometer and magnetometer readings into the smoothed heading, then redraws the
	 * overlays and, in compass mode, turns the map.
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		float[] mGravity;
		float[] mGeomagnetic;
		float[] mGyroscop;
		float[] deltaAngle = new float[3];

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// The results of these two calls are overwritten by getRotationMatrix and
			// getOrientation below before anything reads them.
			SensorManager.getRotationMatrixFromVector(mRotationM, event.values);
			SensorManager.getOrientation(mRotationM, mRotationV);

			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					System.arraycopy(event.values, 0, mAccelV, 0, event.values.length);
					mLastAccelerometerSet = true;
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					System.arraycopy(event.values, 0, mMagnetV, 0, event.values.length);
					mLastMagnetometerSet = true;
					break;
				default:
					return;
			}

			// The heading needs both vectors, so nothing is computed until each sensor has
			// reported at least once since onResume.
			if (mLastAccelerometerSet && mLastMagnetometerSet) {
				SensorManager.getRotationMatrix(mRotationM, null, mAccelV, mMagnetV);
				SensorManager.getOrientation(mRotationM, mRotationV);

				//-- delta calculation
				float deltaValue = (float) Math.toDegrees(mRotationV[0]) - mCurRotation;
				// Keep the value within bounds.
				if (deltaValue > 180f) {
					deltaValue -= 360f;
				} else if (deltaValue < -180f) {
					deltaValue += 360f;
				}

				//-- filtered to smooth movement
				// ALPHA can be varied here to provide more or less filtering
				deltaValue = (float) (deltaValue * 0.05);

				// Example: 179.5 plus a step of 1 gives 180.5, wrapped to -179.5.
				mCurRotation = mCurRotation + deltaValue;
				//-- keep in bounds
				if (mCurRotation > 180f) {
					mCurRotation -= 360f;
				}
				else if (mCurRotation < -180f) {
					mCurRotation += 360f;
				}

				// The stored value is the smoothed azimuth plus 90, so it ranges from -90 to 270.
				mValues[0] = mCurRotation + 90;

				// Each heading update redraws all three overlays; these redraws also advance the
				// blink counter in DrawRoadPathFix.
				if (mViewRoadFix != null) {
					mViewRoadFix.invalidate();
				}

				if (mView != null) {
					mView.invalidate();
				}
				if (mViewDrive != null) {
					mViewDrive.invalidate();
				}

				if (directionMode == 1 && googleMap != null) {
					// The map camera follows the compass only in compass mode and only after
					// onMapReady has set googleMap. The camera bearing is the heading itself, so
					// the heading points up.
					updateCameraBearding(mValues[0]);
				}
			}

		}
	};

	// Drawing Function
	class DrawDriveDirection extends View {
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private boolean mAnimate;
		private long mNextTime;

		public DrawDriveDirection(Context context) {
			super(context);
			// Arrow tip at (0, -13), tails at (-5, 15) and (5, 15), notch at (0, 13), all scaled
			// by pd2Pix. The notch is the rotation pivot and the centre of the compass dial.
			mPath.moveTo(0, -13 * pd2Pix);
			mPath.lineTo(-5 * pd2Pix, 15 * pd2Pix);
			mPath.lineTo(0, 13 * pd2Pix);
			mPath.lineTo(5 * pd2Pix, 15 * pd2Pix);
			mPath.close();
		}

		@Override
		protected void onDraw(Canvas canvas) {

			Paint paint = mPaint;
			paint.setAntiAlias(true);
			paint.setColor(0xFFFF0000);
			paint.setStyle(Paint.Style.FILL);
			// The same translation as DrawOnTop places both arrows in one dial.
			canvas.translate(33 * pd2Pix, 90 * pd2Pix);

			// Before the first fix the arrow points straight up. With a saved parking it turns by
			// the absolute bearing to the car; otherwise it follows the heading in compass mode or
			// driveBearing in GPS mode.
			if (!firstFix) {
				if (!parkNull) {
					if (nextBearing >= 0 && nextBearing <= 360) {
						canvas.rotate((float) nextBearing, 0, 13 * pd2Pix);
					}
				} else {
					if (mValues != null) {
						if (directionMode == 1)
							canvas.rotate(mValues[0], 0, 13 * pd2Pix);
						else
							canvas.rotate(driveBearing, 0, 13 * pd2Pix);
					}
				}

			}

			canvas.drawPath(mPath, mPaint);
		}

		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Draws a filled arrow-shaped polygon from near the bottom of the overlay toward the park
	 * point's projected position, plus the speed, and the distance beside the arrow when the map
	 * is hidden. Paints and paths are rebuilt on every draw.
	 */
	class DrawRoadPathFix extends View {
		private long posX;
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private Paint paintNR1;
		private Paint paintNR1_f;
		private Paint paintNR2;
		private Paint paintNR2_f;
		private Paint paintNR3;
		private Paint paintNR3_f;
		private Paint textPaint;
		private Paint textPaintSpeed;
		private Paint paintDirPath;
		private Paint paintDirPath2;
		private Paint paintDirPath3;

		private Path mPath2 = new Path();
		private Path mPath3 = new Path();
		private Path dirPath = new Path();
		private Path dirPath2 = new Path();
		private Path dirPath3 = new Path();
		private Path mPath2_2 = new Path();
		private Path mPath3_2 = new Path();

		/**
		 * Sixty rows, indexed by metres ahead divided by 10. Column 0 times ROAD_VIEW_WIDTH / 5120
		 * gives a half width in pixels; column 1 times ROAD_RECT_WIDTH / 1920 gives a vertical
		 * offset. Row 0 gives the base of the polygon.
		 */
		private double path_w_h_t[][] =
				{
						{776, 343}, {424, 470}, {271, 518}, {204, 539}, {150, 556}, {131, 562}
						, {118, 566}, {105, 570}, {100, 572}, {95, 574}, {90, 576}
						, {85, 578}, {80, 580}, {75, 582}, {70, 584}, {65, 586}
						, {60, 588}, {56, 590}, {53, 592}, {51, 594}, {50, 596}
						, {49, 598}, {48, 600}, {47, 602}, {46, 604}, {45, 605.5}
						, {44, 607}, {43, 608.5}, {42, 610}, {41, 611.5}, {40, 613}
						, {39, 614.5}, {38, 616}, {37, 617.5}, {36, 619}, {35, 620.5}
						, {34, 622}, {33, 623.5}, {32, 625}, {31, 626.5}, {30, 628}
						, {29, 629}, {28, 630}, {27, 631}, {26, 632}, {25, 633}
						, {24, 634}, {23, 635}, {22, 636}, {21, 637}, {20, 638}
						, {19, 639}, {18, 640}, {17, 641}, {16, 642}, {15, 643}
						, {14, 644}, {13, 645}, {12, 646}, {11, 647}
				};

		public DrawRoadPathFix(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			Paint paint = mPaint;

			// Fresh paths on each draw keep earlier frames' segments from accumulating.
			mPath = new Path();
			mPath2 = new Path();
			mPath3 = new Path();
			dirPath = new Path();
			dirPath2 = new Path();
			dirPath3 = new Path();
			mPath2_2 = new Path();
			mPath3_2 = new Path();

			int STROKE_WIDTH = (int) (5 * pd2Pix);

			paintNR1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1.setStrokeWidth(5 * pd2Pix);
			paintNR1.setStyle(Paint.Style.STROKE);
			paintNR1_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1_f.setStrokeWidth(5 * pd2Pix);
			paintNR1_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintNR3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3.setStrokeWidth(STROKE_WIDTH);
			paintNR3.setStyle(Paint.Style.STROKE);
			paintNR3_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3_f.setStrokeWidth(STROKE_WIDTH);
			paintNR3_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintDirPath = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath.setStrokeWidth(1 * pd2Pix);
			paintDirPath.setStyle(Paint.Style.STROKE);
			paintDirPath.setColor(0xAAFFFFFF);

			paintDirPath2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath2.setStrokeWidth(1 * pd2Pix);
			paintDirPath2.setStyle(Paint.Style.STROKE);
			paintDirPath2.setColor(0xFFFF0000);

			paintDirPath3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath3.setStrokeWidth(1 * pd2Pix);
			paintDirPath3.setStyle(Paint.Style.STROKE);
			paintDirPath3.setColor(0xFF00FF00);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(0xFFFF0000);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextSize(20 * pd2Pix);

			textPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaintSpeed.setColor(0xFFFF4200);
			textPaintSpeed.setFakeBoldText(true);
			textPaintSpeed.setSubpixelText(true);
			textPaintSpeed.setTextSize(72 * pd2Pix);
			// The speed text gets a drop shadow only while the map is shown.
			if (mapMode != 3) {
				textPaintSpeed.setShadowLayer(10 * pd2Pix, 5 * pd2Pix, 5 * pd2Pix, 0xFF000000);
			}

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			paintNR2_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2_f.setStrokeWidth(STROKE_WIDTH);
			paintNR2_f.setStyle(Paint.Style.FILL_AND_STROKE);
			paintNR2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2.setStrokeWidth(STROKE_WIDTH);
			paintNR2.setStyle(Paint.Style.STROKE);

			int ROAD_VIEW_WIDTH = (int) (380 * pd2Pix);
			// smallest half width of the direction arrow
			long min_NR2_X = Math.round(0.005859375 * ROAD_VIEW_WIDTH);

			//============================ colors ==================
			paintNR1.setColor(0xFFFF9900);
			paintNR1_f.setColor(0x88FF9900);

			paintNR1.setShadowLayer(5 * pd2Pix, 2 * pd2Pix, 2 * pd2Pix, 0xFF00BFFF);
			paintNR1_f.setShadowLayer(5 * pd2Pix, 2 * pd2Pix, 2 * pd2Pix, 0xFF00BFFF);

			paintNR2.setColor(0x88FF9900);
			paintNR2_f.setColor(0x8887CEFA);

			paintNR2.setShadowLayer(5 * pd2Pix, 2 * pd2Pix, 2 * pd2Pix, 0xFF00BFFF);
			paintNR2_f.setShadowLayer(5 * pd2Pix, 2 * pd2Pix, 2 * pd2Pix, 0xFF00BFFF);

			paint.setColor(0x00FF9900);

			paintNR3.setColor(0x88FF9900);
			paintNR3_f.setColor(0x88FF9900);
			// With the map shown, these colours have alpha 0x00, so the polygon is invisible and
			// only the speed text appears.
			if (mapMode != 3) {
				paintNR1.setColor(0x00FF9900);
				paintNR1_f.setColor(0x00FF9900);

				paintNR2.setColor(0x00FF9900);
				paintNR2_f.setColor(0x0087CEFA);

				paint.setColor(0x00FF9900);

				paintNR3.setColor(0x00FF9900);
				paintNR3_f.setColor(0x00FF9900);
			} // end change color

			int ROAD_RECT_WIDTH = (int) (320 * pd2Pix);
			int ROAD_VIEW_WIDTH_HALF = ROAD_VIEW_WIDTH / 2;
			// Example with pd2Pix 2: ROAD_RECT_WIDTH is 640, so the two parts are 256 and 384.
			int ROAD_RECT_WIDTH_HALF = ROAD_RECT_WIDTH * 2 / 5;
			int ROAD_RECT_WIDTH_HALF_PLUS = ROAD_RECT_WIDTH * 3 / 5;

			// The origin moves to the horizontal centre; the downward shift grows with pd2Pix, so
			// 2.25 gives (2.25 - 1.5) * 34 = 25.5 pixels and 3 or more gives 34 * pd2Pix.
			if (pd2Pix <= 1.5) {
				canvas.translate(ROAD_VIEW_WIDTH_HALF, 0);
			}
			else if (pd2Pix >= 3) {
				canvas.translate(ROAD_VIEW_WIDTH_HALF, 34 * pd2Pix);
			}
			else {
				canvas.translate(ROAD_VIEW_WIDTH_HALF, (float) ((pd2Pix - 1.5) * 34));
			}

			canvas.drawPath(mPath, paint);

			// Nothing beyond the translation is drawn before the first fix.
			if (mValues != null && !firstFix) {
				posX = 100L;
				float degree_next = mValues[0];
				float cos_next = (float) Math.cos(mValues[0]);

				ROAD_RECT_WIDTH_HALF = ROAD_RECT_WIDTH * 2 / 5;
				Y_EXTEND = (long) (ROAD_RECT_WIDTH_HALF * 0.2);

				X_EXTEND = ROAD_VIEW_WIDTH_HALF;

				float scale = pd2Pix;
				if (!firstFix && nextBearing >= 0 && nextBearing <= 360) {
					// direction to the car relative to the current heading
					double nav_degree = (nextBearing + 360 - mValues[0]) % 360;
					// Base vertical offset from row 0: 343 / 1920 * 640 = 114.33 with pd2Pix 2.
					double DIRECTION_CHANGE_MY = path_w_h_t[0][1] / 1920.0 * ROAD_RECT_WIDTH;
					NR1D_X = 0;
					NR1D_Y = 5;

					double pixTmp;
					long direction_width;
					long end_width;
					// Half width of the polygon base: 776 / 2 / 2560 * 760 = 115 with pd2Pix 2,
					// never below min_NR2_X.
					long road_start_width = Math.round(path_w_h_t[0][0] / 2.0 / 2560.0 * ROAD_VIEW_WIDTH);
					if (road_start_width < min_NR2_X) {
						road_start_width = min_NR2_X;
					}

					if (nextDistance > 0) {
						// All four branches give X = d * sin(nav) and Y = 5 + d * cos(nav),
						// rounded. Example: d = 100 and nav = 20 give X = 34 and Y = 5 + 94 = 99.
						if (nav_degree >= 0 && nav_degree <= 90) {
							NR2D_X = NR1D_X + Math.round(nextDistance * Math.sin(Math.toRadians(nav_degree)));
							NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.cos(Math.toRadians(nav_degree)));
						} else if (nav_degree > 270 && nav_degree <= 360) {
							NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(nav_degree - 270)));
							NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.sin(Math.toRadians(nav_degree - 270)));
						} else if (nav_degree > 90 && nav_degree <= 180) {
							NR2D_X = NR1D_X + Math.round(nextDistance * Math.cos(Math.toRadians(nav_degree - 90)));
							NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(nav_degree - 90)));
						} else if (nav_degree > 180 && nav_degree <= 270) {
							NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(270 - nav_degree)));
							NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(270 - nav_degree)));
						}

						absNR2D_Y = Math.abs(NR2D_Y);
						absNR2D_X = Math.abs(NR2D_X);
						int row;
						// Example: Y = 99 gives row 9. From 600 m ahead, including exactly 600,
						// the last row, 59, is used.
						if (absNR2D_Y >= 0 && absNR2D_Y < 600) {
							row = (int) (absNR2D_Y / 10);
						} else {
							row = 59;
						}

						// Beyond 600 m the offset keeps growing by one table unit per 10 m using
						// long division: 800 m gives 647 + 20 = 667, so 222.33 pixels with pd2Pix
						// 2. Row 9 at 99 m gives 574 / 1920 * 640 = 191.
						if (absNR2D_Y > 600) {
							pixTmp = (path_w_h_t[59][1] + (absNR2D_Y - 600) * 1 / 10) / 1920.0 * ROAD_RECT_WIDTH;
						} else {
							pixTmp = path_w_h_t[row][1] / 1920.0 * ROAD_RECT_WIDTH;
						}

						// Example with pd2Pix 2, row 9 and X = 34: 14.10 * 34 / 3.5 = 137 pixels
						// of sideways offset, with end_width 14. The sign is restored from NR2D_X
						// and NR2D_Y.
						long end_x = Math.round(path_w_h_t[row][0] / 2.0 / 2560.0 * ROAD_VIEW_WIDTH * absNR2D_X / 3.5);
						end_width = Math.round(path_w_h_t[row][0] / 2.0 / 2560.0 * ROAD_VIEW_WIDTH);
						end_width = (end_width >= min_NR2_X) ? end_width : min_NR2_X;
						direction_width = (NR2D_X >= 0) ? Math.round(end_x) : -Math.round(end_x);
						pixTmp = (NR2D_Y >= 0) ? Math.round(pixTmp) : -Math.round(pixTmp);
					} else {
						// With no distance the widths are 0; the polygon is skipped below for this
						// case, so they are never used as divisors.
						pixTmp = DIRECTION_CHANGE_MY;
						direction_width = 0;
						end_width = 0;
					}

					double pixNoEXTEND = Math.round(DIRECTION_CHANGE_MY);
					double pixTmp_l = Math.round(pixTmp);

					// Extra length beyond the base offset: 191 - 114 = 77 in the running example.
					long END_EXTEND = (long) Math.abs(pixTmp_l - pixNoEXTEND);
					long end_left_x;
					long end_left_y;
					long end_right_x;
					long end_right_y;
					if (nextDistance > 0) {
						// In each quadrant Y_EXTEND tilts the tip along the bearing and the two
						// end points sit end_width to either side of direction_width. Example at
						// 20 degrees: Y_EXTEND = round(77 * sin 70) = 72, left (124, 265), right
						// (150, 261); end_width / 2 is long division, 14 / 2 = 7.
						if (nav_degree >= 0 && nav_degree <= 90) {
							Y_EXTEND = Math.round(END_EXTEND * Math.sin(Math.toRadians(90 - nav_degree)));
							end_left_x = Math.round(direction_width - Math.cos(Math.toRadians(nav_degree)) * end_width);
							end_left_y = Math.round(Y_EXTEND + pixTmp_l + Math.sin(Math.toRadians(nav_degree)) * (end_width / 2));
							end_right_x = Math.round(direction_width + end_width * Math.cos(Math.toRadians(nav_degree)));
							end_right_y = Math.round(Y_EXTEND + pixTmp_l - (end_width / 2) * Math.sin(Math.toRadians(nav_degree)));
						} else if (nav_degree > 270 && nav_degree <= 360) {
							Y_EXTEND = Math.round(END_EXTEND * Math.sin(Math.toRadians(nav_degree - 270)));
							end_left_x = direction_width - Math.round(Math.sin(Math.toRadians(nav_degree - 270)) * end_width);
							end_left_y = Math.round(Y_EXTEND + pixTmp_l - Math.cos(Math.toRadians(nav_degree - 270)) * (end_width / 2));
							end_right_x = direction_width + Math.round(end_width * Math.sin(Math.toRadians(nav_degree - 270)));
							end_right_y = Math.round(Y_EXTEND + pixTmp_l + Math.cos(Math.toRadians(nav_degree - 270)) * (end_width / 2));
						} else if (nav_degree > 90 && nav_degree <= 180) {
							Y_EXTEND = -Math.round(END_EXTEND * Math.sin(Math.toRadians(nav_degree - 90)));
							end_left_x = Math.round(direction_width + Math.sin(Math.toRadians(nav_degree - 90)) * end_width);
							end_left_y = (long) (Y_EXTEND + pixTmp_l) + Math.round(Math.cos(Math.toRadians(nav_degree - 90)) * (end_width / 2));
							end_right_x = Math.round(direction_width - end_width * Math.sin(Math.toRadians(nav_degree - 90)));
							end_right_y = (long) (pixTmp_l + Y_EXTEND) - Math.round((end_width / 2) * Math.cos(Math.toRadians(nav_degree - 90)));
						} else if (nav_degree > 180 && nav_degree <= 270) {
							Y_EXTEND = -Math.round(END_EXTEND * Math.sin(Math.toRadians(270 - nav_degree)));
							end_left_x = direction_width + Math.round(Math.cos(Math.toRadians(nav_degree - 180)) * end_width);
							end_left_y = (long) (pixTmp_l + Y_EXTEND) - Math.round(Math.sin(Math.toRadians(nav_degree - 180)) * (end_width / 2));
							end_right_x = direction_width - Math.round(end_width * Math.cos(Math.toRadians(nav_degree - 180)));
							end_right_y = (long) (pixTmp_l + Y_EXTEND) + Math.round((end_width / 2) * Math.sin(Math.toRadians(nav_degree - 180)));
						} else {
							end_right_x = 0;
							end_right_y = 0;
							end_left_y = 0;
							end_left_x = 0;
						}
						// The polygon tip is drawn at the sideways offset of the projected point.
						X_EXTEND = direction_width;
					} else {
						// With no distance the tip offsets fall back to a small upward extension
						// and no sideways shift.
						Y_EXTEND = (long) (10 * pd2Pix);
						X_EXTEND = 0;
						end_right_x = 0;
						end_right_y = 0;
						end_left_y = 0;
						end_left_x = 0;
					}

					// Beyond 120 m the colour is steady: invisible green with the map shown,
					// translucent orange with it hidden.
					if (nextDistance > 120) {
						if (mapMode != 3) {
							dirColor_2 = 0x0000FF00;
							dirColor = 0x0000FF00;
						} else {
							dirColor = 0x88FF6600;
							dirColor_2 = 0x88FF6600;
						}
					} else {
						// blink the arrow when close to the car
						light_sleep_cnt++;
						if (light_sleep_cnt >= 15) {
							if (light_off) {
								dirColor = 0x88FF6600;
								dirColor_2 = 0x88FF6600;
								light_off = false;
							} else {
								dirColor = 0x88FF0000;
								dirColor_2 = 0x88FF0000;
								light_off = true;
							}
							light_sleep_cnt = 0;
						}
						else {
							if (dirColor == 0x0000FF00) {
								dirColor_2 = 0x8800FF00;
								dirColor = 0x8800FF00;
							}
							else if (dirColor == 0x00FF6600) {
								dirColor = 0x88FF6600;
								dirColor_2 = 0x88FF6600;
							}
						}
					}

					//------》 From Center rect
					paintNR2_f.setStyle(Paint.Style.FILL);

					// With the map shown the polygon and its frame stay invisible whatever the
					// blink state.
					if (mapMode != 3) {
						paintNR2.setColor(0x00FF9900);
						paintNR2_f.setColor(0x0087CEFA);
					} else {
						paintNR2_f.setColor(dirColor);
						paintNR2.setColor(dirColor_2);
					}

					if (nextDistance != 0 && nextDistance > 0) {
						// Canvas y grows downward, so offsets are subtracted from ROAD_RECT_WIDTH.
						// Example: base y = 640 - 114 = 526, end y = 640 - 191 = 449, and the tip
						// is at 449 - 72 = 377.
						double road_end_y = ROAD_RECT_WIDTH - pixTmp_l;
						double road_base_y = ROAD_RECT_WIDTH - pixNoEXTEND;
						// Tip, right corner, notch and left corner. The corners are scaled by
						// road_start_width / end_width, then divided by 3 across and by 2 down;
						// the x terms use long arithmetic, so each division truncates. Example:
						// right corner x = 13 * 115 / 14 / 3 = 35.
						mPath2.moveTo((float) X_EXTEND, (float) (road_end_y - Y_EXTEND));
						if (nav_degree >= 0 && nav_degree < 180) {
							mPath2.lineTo(
									(float) (0 + (end_right_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) ((ROAD_RECT_WIDTH - end_right_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2 + road_base_y));
							// The notch lies one seventh of the way from the base toward the tip:
							// x = 137 / 7 = 19 and y = 526 - 149 / 7 = 504.7 in the example.
							mPath2.lineTo((float) (X_EXTEND / 7),
									(float) (road_base_y - (road_base_y - (road_end_y - Y_EXTEND)) / 7.0));
							mPath2.lineTo((float) (0 + (end_left_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) (road_base_y + (ROAD_RECT_WIDTH - end_left_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2));
						} else if (nav_degree >= 180 && nav_degree <= 360) {
							mPath2.lineTo(
									(float) (0 + (end_right_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) ((ROAD_RECT_WIDTH - end_right_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2 + road_base_y));
							mPath2.lineTo((float) (X_EXTEND / 7),
									(float) (road_base_y - (road_base_y - (road_end_y - Y_EXTEND)) / 7.0));
							mPath2.lineTo((float) (0 + (end_left_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) (road_base_y + (ROAD_RECT_WIDTH - end_left_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2));
						} else if (nav_degree > 340 || nav_degree < 20) {
							mPath2.lineTo((float) (road_start_width / 3), (float) road_base_y);
							mPath2.lineTo((float) (-road_start_width / 3), (float) road_base_y);
						} else {
							mPath2.lineTo((float) (-road_start_width / 3), (float) road_base_y);
							mPath2.lineTo((float) (road_start_width / 3), (float) road_base_y);
						}
						mPath2.close();
						canvas.drawPath(mPath2, paintNR2_f);

						// ROAD FRAME
						mPath2_2.moveTo((float) X_EXTEND, (float) (road_end_y - Y_EXTEND));
						if (nav_degree >= 0 && nav_degree < 180) {
							mPath2_2.lineTo(
									(float) (0 + (end_right_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) ((ROAD_RECT_WIDTH - end_right_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2 + road_base_y));
							mPath2_2.lineTo((float) (X_EXTEND / 7),
									(float) (road_base_y - (road_base_y - (road_end_y - Y_EXTEND)) / 7.0));
							mPath2_2.lineTo((float) (0 + (end_left_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) (road_base_y + (ROAD_RECT_WIDTH - end_left_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2));
						} else if (nav_degree >= 180 && nav_degree <= 360) {
							mPath2_2.lineTo(
									(float) (0 + (end_right_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) ((ROAD_RECT_WIDTH - end_right_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2 + road_base_y));
							mPath2_2.lineTo((float) (X_EXTEND / 7),
									(float) (road_base_y - (road_base_y - (road_end_y - Y_EXTEND)) / 7.0));
							mPath2_2.lineTo((float) (0 + (end_left_x - X_EXTEND) * road_start_width / end_width / 3),
									(float) (road_base_y + (ROAD_RECT_WIDTH - end_left_y - (road_end_y - Y_EXTEND)) * road_start_width / end_width / 2));
						} else if (nav_degree > 340 || nav_degree < 20) {
							mPath2_2.lineTo((float) (road_start_width / 3), (float) road_base_y);
							mPath2_2.lineTo((float) 0, (float) (road_base_y - 10));
							mPath2_2.lineTo((float) (-road_start_width / 3), (float) road_base_y);
						} else {
							mPath2_2.lineTo((float) (-road_start_width / 3), (float) road_base_y);
							mPath2_2.lineTo((float) 0, (float) (road_base_y - 10));
							mPath2_2.lineTo((float) (road_start_width / 3), (float) road_base_y);
						}
						mPath2_2.close();
						canvas.drawPath(mPath2_2, paintNR2);
					}

					// Metric shows km/h directly; US and GB show mph, so 100 km/h becomes 100 /
					// 1.609344 = 62.
					if (!countryCode.equals("US") && !countryCode.equals("GB")) {
						//-- speed
						canvas.drawText(speedFormatter.format(driveSpeed),
								-(ROAD_VIEW_WIDTH_HALF - 2f * pd2Pix), ROAD_RECT_WIDTH - 85f * pd2Pix, textPaintSpeed);
					} else {
						canvas.drawText(speedFormatter.format(driveSpeed / 1.609344),
								-(ROAD_VIEW_WIDTH_HALF - 2f * pd2Pix), ROAD_RECT_WIDTH - 85f * pd2Pix, textPaintSpeed);
					}

					//-- distance text beside the arrow
					if (mapMode == 3) {
						if (nav_degree >= 50 && nav_degree <= 130) {
							if (!countryCode.equals("US") && !countryCode.equals("GB")) {
								canvas.drawText(mFormatter.format(nextDistance),
										-(direction_width / 2 + 60f * pd2Pix), (float) (ROAD_RECT_WIDTH - pixTmp_l - Y_EXTEND + 2f * pd2Pix), textPaint);
							} else {
								canvas.drawText(mFormatter.format(nextDistance / 0.3048),
										-(direction_width / 2 + 60f * pd2Pix), (float) (ROAD_RECT_WIDTH - pixTmp_l - Y_EXTEND + 2f * pd2Pix), textPaint);
							}
						} else {
							if (!countryCode.equals("US") && !countryCode.equals("GB")) {
								canvas.drawText(mFormatter.format(nextDistance),
										(direction_width / 2 + 20f * pd2Pix), (float) (ROAD_RECT_WIDTH - pixTmp_l - Y_EXTEND + 2f * pd2Pix), textPaint);
							} else {
								canvas.drawText(mFormatter.format(nextDistance / 0.3048),
										(direction_width / 2 + 20f * pd2Pix), (float) (ROAD_RECT_WIDTH - pixTmp_l - Y_EXTEND + 2f * pd2Pix), textPaint);
							}
						}
					}
				}

			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}

	}

	/**
	 * Draws the compass dial: a green arrow turned by the heading or the travel bearing, a shaded
	 * glass circle around its pivot, and upright direction labels.
	 */
	class DrawOnTop extends View {

		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private boolean mAnimate;
		private long mNextTime;
		private Paint circlePaint;
		private Paint textPaint;
		private Paint textPaint2;
		private Paint textPaint3;
		int[] glassGradientColors;
		float[] glassGradientPositions;
		int[] borderGradientColors;
		float[] borderGradientPositions;

		public DrawOnTop(Context context) {
			super(context);
			mPath.moveTo(0, -13 * pd2Pix);
			mPath.lineTo(-5 * pd2Pix, 15 * pd2Pix);
			mPath.lineTo(0, 13 * pd2Pix);
			mPath.lineTo(5 * pd2Pix, 15 * pd2Pix);
			mPath.close();
		}

		@Override
		protected void onDraw(Canvas canvas) {

			Paint paint = mPaint;
			paint.setAntiAlias(true);
			paint.setColor(0xFF00FF00);
			paint.setStyle(Paint.Style.FILL);
			canvas.translate(33 * pd2Pix, 90 * pd2Pix);

			// Compass mode turns the arrow by mValues[0]; GPS mode turns it by driveBearing.
			final float rotation = mValues != null ? (directionMode == 1 ? mValues[0] : driveBearing)
					: 0;
			canvas.rotate(rotation, 0, 13 * pd2Pix);

			canvas.drawPath(mPath, mPaint);

			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(0xFFFF0000);
			circlePaint.setStyle(Paint.Style.STROKE);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(0xFFFF0000);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextSize(12 * pd2Pix);

			textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint2.setColor(0xFFFFA500);
			textPaint2.setFakeBoldText(true);
			textPaint2.setSubpixelText(true);
			textPaint2.setTextSize(20 * pd2Pix);

			textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint3.setColor(0xFF00FF00);
			textPaint3.setFakeBoldText(true);
			textPaint3.setSubpixelText(true);
			textPaint3.setTextSize(12 * pd2Pix);

			// Example with pd2Pix 2: centre (0, 26), radius 60 and border 10 give a glass oval
			// from (-50, -24) to (50, 76).
			final Point center = new Point(0, (int) (13 * pd2Pix));
			final int radius = (int) (30 * pd2Pix);
			final int border = (int) (5 * pd2Pix);
			final RectF glass = new RectF(center.x - radius + border, center.y - radius + border,
					center.x + radius - border, center.y + radius - border);

			// Radial gradient for the glass
			glassGradientColors = new int[5];
			glassGradientPositions = new float[5];
			if (mapMode == 3) {
				glassGradientColors[4] = Color.argb(165, 245, 0, 0);
				glassGradientColors[3] = Color.argb(200, 245, 0, 0);
				glassGradientColors[2] = Color.argb(150, 245, 0, 0);
				glassGradientColors[1] = Color.argb(100, 245, 0, 0);
				glassGradientColors[0] = Color.argb(100, 245, 0, 0);
			} else {
				glassGradientColors[4] = Color.argb(165, 245, 245, 245);
				glassGradientColors[3] = Color.argb(200, 245, 245, 245);
				glassGradientColors[2] = Color.argb(150, 245, 245, 245);
				glassGradientColors[1] = Color.argb(100, 245, 245, 245);
				glassGradientColors[0] = Color.argb(100, 245, 245, 245);
			}
			glassGradientPositions[4] = 1;
			glassGradientPositions[3] = 0.94f;
			glassGradientPositions[2] = 0.90f;
			glassGradientPositions[1] = 0.80f;
			glassGradientPositions[0] = 0f;

			final Shader s = new RadialGradient(center.x, center.y, 25 * pd2Pix, glassGradientColors,
					glassGradientPositions, Shader.TileMode.CLAMP);
			Paint glassBackground = new Paint();
			glassBackground.setShader(s);
			canvas.drawOval(glass, glassBackground);

			circlePaint.setStrokeWidth(2 * pd2Pix);
			canvas.drawOval(glass, circlePaint);

			// Undoing the arrow's rotation keeps the labels upright; the labels must be drawn
			// after this line.
			canvas.rotate(-rotation, 0, 13 * pd2Pix);
			// Labels sit above the dial, to its right and below it; the two bottom labels share
			// one baseline.
			canvas.drawText(getString(R.string.argps_north_str), -5 * pd2Pix, (center.y - radius), textPaint);
			canvas.drawText(getString(R.string.unpark_east_str), (radius - 5 * pd2Pix), center.y, textPaint);
			canvas.drawText(getString(R.string.unpark_navdir_str), -25 * pd2Pix, (center.y + radius + 10 * pd2Pix),
					textPaint);
			canvas.drawText(getString(R.string.unpark_mydir_str), 0, (center.y + radius + 10 * pd2Pix), textPaint3);
		}

		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}

}

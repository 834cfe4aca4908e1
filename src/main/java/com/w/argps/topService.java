/*
 * Runs as an Android Service that floats its own views over other apps through WindowManager:
 * speed, distance to a saved destination, a clock, a small camera preview and a record button. It
 * records video from the back camera into an ARGPS folder in 120-second segments and keeps about
 * 15 files. onCreate builds the views, reads the "preSet" preferences, asks for GPS fixes every
 * 500 ms and starts a one-second timer. Each fix in mLocationListener01 updates the speed and
 * distance, and when the country code is TW and camAlarm is "Y" it calls camLocCheck. camLocCheck
 * queries a SQLite camera table and warns through text-to-speech or sound clips. The camera is
 * opened in surfaceCreated and released in surfaceDestroyed, and onDestroy removes the views and
 * stops speech, GPS and the timer.
 */
package com.w.argps;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * SurfaceHolder.Callback lets the overlay SurfaceView open and close the camera as its surface
 * comes and goes. OnInitListener lets onInit choose the speech language once the engine is ready.
 */
public class topService  extends Service implements
// Callback for video frame
		SurfaceHolder.Callback, TextToSpeech.OnInitListener {
	/**
	 * Created in onCreate, given its language in onInit, and stopped and shut down in onDestroy.
	 */
	private TextToSpeech mTts;
	/**
	 * ISO country code that picks the units ("US" and "GB" get miles) and turns on camera alarms
	 * ("TW"). It is loaded from the "camCountryCode" preference, then filled by the geocoder, then
	 * by ntCountryCode while it is still blank.
	 */
	private String countryCode = "";
	private String ntCountryCode = "";
	/**
	 * Set to 0, 7 and then 9. Once the first fix has set it to 9, the second geocoder attempt
	 * inside onLocationChanged no longer runs.
	 */
	private int countryCodeChkCnt = 0;
	private static final String TAG = "TextToSpeechDemo";
	private String strLocationProvider = "";
	private Location mLocation01;
	private GeoPoint startPoint;
	private GeoPoint curPoint;
	/**
	 * Speed in km/h, taken from the GPS speed in m/s times 3.6.
	 */
	private double driveSpeed = 0;
	private boolean navStart = false;
	/**
	 * GPS bearing in degrees. camLocCheck compares it with the bearing to each camera and with the
	 * camera's stored directions.
	 */
	private float driveBearing;
	/**
	 * Destination in microdegrees, read from preferences. When nothing was saved it is (0, 0).
	 */
	private GeoPoint endPoint;
	private double nextDistance;
	private String driveInfo;
	/**
	 * The two preferences below (recAuto, camAlarm) hold "Y" when on. recQua is "H" for the high
	 * camcorder profile, and any other value means the low one.
	 */
	private String recAutoStr = " ";
	private String camAlarmStr = " ";
	private String recQua = " ";

	// Video record
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private SurfaceHolder holder;
	private SurfaceView mSurfaceView;
	private String path;

	/**
	 * Shared by the record button, videoStatusChange, the max-duration callback, the auto-record
	 * timer and surfaceDestroyed, so that each of them knows whether mMediaRecorder has been
	 * started.
	 */
	private boolean isRecording = false;
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;

	/**
	 * Output buffer reused by every Location.distanceBetween call: [0] holds metres and [1] the
	 * initial bearing in degrees. Each caller reads it right after filling it.
	 */
	private float[] results = { 0, 0, 0 };
	/**
	 * "#######" rounds to a whole number, so 349.6 prints as "350". It is used for metres and
	 * feet.
	 */
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat kmFormatter = new DecimalFormat("######.#");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat timeFormatter = new DecimalFormat("00");
	private String driveInfo2;
	/**
	 * With rCnt, this holds the display at zeros for the first location fixes.
	 */
	private boolean firstFlag = true;
	private int rCnt = 0;
	private String timeInfoStr = "";
	private String mCamId;
	/**
	 * Saved paths of finished segments, indexed by videoRecCnt and allocated with 1000 slots in
	 * onCreate.
	 */
	private String videoRec[];
	private int videoRecCnt = 0;
	/**
	 * Recording cap. Once the ARGPS folder holds this many files, the oldest ones are deleted.
	 */
	private int maxVideoRecCnt = 15;
	private ImageView videoButton;
	private Context context;
	private SensorManager mSensorManager;
	private double maxAcceleration = 0;
	private double currentAcceleration;
	private SoundPoolPlayerRec sound;
	private boolean firstPlay = true;

	/**
	 * Segment length of 120 s. When MediaRecorder reaches it, the onInfo callback rolls over to a
	 * new file.
	 */
	private final int maxDurationInMs = 120000;

	private LocationManager mLocationManager01;

	private TextView speedText;
	private TextView speedUnitText;
	private WindowManager windowManager;
	/**
	 * Window type for every overlay, chosen by API level in onCreate.
	 */
	private int LAYOUT_FLAG;
	/**
	 * Scale factor for text and overlay sizes. It starts as the display density and is replaced by
	 * heightPixels / 320 on tall screens.
	 */
	private float pd2Pix;
	private float pd2PixOrg;
	private Handler handler = new Handler();
	private TextView timeInfo;
	private boolean cam_alarming_flag = false;
	private CamLocDatabaseHelper camDatabase = null;
	private Cursor camCursor = null;
	private SQLiteDatabase camDB = null;
	private TextView cam1;
	private ImageView imgCam;
	private ImageView imgCam_s;
	private TextView distanceInfo;
	private String passedCamLocStr = "";

	/**
	 * The vNNN flags below are per-band latches: each distance band speaks at most once for a
	 * camera. All of them are cleared when a different camera is matched.
	 */
	private int camAlarmCnt = 0;
	private double foundLatOld = 0;
	private double foundLonOld = 0;
	private double latMin;
	private double latMax;
	private double lonMin;
	private double lonMax;
	private boolean v2000_flag = false;
	private boolean v1000_flag = false;
	private boolean v800_flag = false;
	private boolean v700_flag = false;
	private boolean v600_flag = false;
	private boolean v500_flag = false;
	private boolean v400_flag = false;
	private boolean v350_flag = false;
	private boolean v300_flag = false;
	private boolean v250_flag = false;
	private boolean v200_flag = false;
	private boolean v150_flag = false;
	private boolean v100_flag = false;
	private boolean v50_flag = false;
	private boolean v20_flag = false;
	/**
	 * True until the first announcement for the current camera. A camera with new coordinates sets
	 * it again.
	 */
	private boolean camFirstAlarm = true;
	private NumberFormat speechFormatter = new DecimalFormat("######");
	private double camDis;
	double camDis1 = 0;
	double camDis2 = 0;
	private double camBearing;
	private String cam_loc_name = "";
	private String cam_loc_no = "";
	/**
	 * Counts camLocCheck calls. The distance-band voice ladder runs only when the counter is 0,
	 * that is on one call in every max_sleep_cycle.
	 */
	private int sleep_cycle = 0;
	private int max_sleep_cycle = 10;
	/**
	 * Speech mode set by onInit: "US", "CHINA", "CHINA_S" (recorded clips with a US voice) or
	 * "JAPAN".
	 */
	private String mTts_lan_str = "US";
	private int apiVersion;
	private boolean sizeFound;
	private double foundLon;
	private double foundLat;
	private String old_path;
	private GeoPoint camLocPoint;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// TYPE_APPLICATION_OVERLAY is required for overlays from Android O (API 26). Older
		// releases use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
		}
		videoButton = new ImageView(this);
		videoButton.setImageResource(R.drawable.ic_bot_icon_video);

		speedText = new TextView(this);
		speedUnitText = new TextView(this);
		speedUnitText.setTypeface(speedUnitText.getTypeface(), Typeface.BOLD_ITALIC);
		distanceInfo = new TextView(this);
		distanceInfo.setTypeface(distanceInfo.getTypeface(), Typeface.BOLD_ITALIC);
		pd2PixOrg = this.getResources().getDisplayMetrics().density;
		pd2Pix = pd2PixOrg;

		timeInfo = new TextView(this);
		timeInfo.setTypeface(timeInfo.getTypeface(), Typeface.BOLD_ITALIC);
		cam1 = new TextView(this);

		imgCam = new ImageView(this);
		imgCam.setImageResource(R.drawable.scamred);
		imgCam_s = new ImageView(this);
		imgCam_s.setImageResource(R.drawable.cam_s50_s);

		// Speech setup is asynchronous. onInit later sets mTts_lan_str, and until then it keeps
		// its "US" default.
		mTts = new TextToSpeech(this, // Context
				this // OnInitListener
		);

		sound = new SoundPoolPlayerRec(this);
		// Check the screen resolution and set the text size
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// On screens at least 480 dp tall, sizes scale with height. Example: 1920 px at density 3
		// is 640 dp, so pd2Pix = 1920 / 320 = 6 and the speed text is 60 × 6 = 360. Shorter
		// screens get fixed sizes.
		if (metrics.heightPixels / pd2PixOrg >= 480) {
			pd2Pix = metrics.heightPixels / 320.0f;
			speedText.setTextSize(60 * pd2Pix);
			speedUnitText.setTextSize(14 * pd2Pix);
			distanceInfo.setTextSize(16 * pd2Pix);
			timeInfo.setTextSize(14 * pd2Pix);
			cam1.setTextSize(16 * pd2Pix);
		} else {
			speedText.setTextSize(90);
			speedUnitText.setTextSize(24);
			distanceInfo.setTextSize(26);
			timeInfo.setTextSize(24);
			cam1.setTextSize(26);
		}
		speedText.setTextColor(Color.RED);
		speedText.setShadowLayer(5 * pd2Pix, 3 * pd2Pix, 3 * pd2Pix,
				Color.BLACK);
		speedUnitText.setTextColor(Color.RED);
		speedUnitText.setShadowLayer(5 * pd2Pix, 3 * pd2Pix, 3 * pd2Pix,
				Color.BLACK);
		distanceInfo.setTextColor(Color.WHITE);
		distanceInfo.setShadowLayer(5 * pd2Pix, 3 * pd2Pix, 3 * pd2Pix,
				Color.BLACK);
		// Transparent grey background
		distanceInfo.setBackgroundColor(0xaaaaaaaa);

		// Hide the distance on API 19 and above
		if (Build.VERSION.SDK_INT >= 19) {
			distanceInfo.setVisibility(View.INVISIBLE);
		} 

		cam1.setTextColor(Color.RED);
		cam1.setShadowLayer(5 * pd2Pix, 3 * pd2Pix, 3 * pd2Pix, Color.BLACK);
		timeInfo.setTextColor(Color.WHITE);
		timeInfo.setShadowLayer(5 * pd2Pix, 3 * pd2Pix, 3 * pd2Pix, Color.BLACK);

		SPS = this.getSharedPreferences("preSet", Context.MODE_PRIVATE);
		SPSEditor = SPS.edit();

		// An empty stored quality falls back to "H", so prepareVideoRecorder2 uses the high
		// profile.
		recQua = SPS.getString("recQua", "");
		if (recQua.length() < 1) {
			recQua = "H";
		}

		recAutoStr = SPS.getString("recAuto", " ");
		camAlarmStr = SPS.getString("camAlarm", " ");
		// The destination is stored as integer microdegree strings. Integer.valueOf throws
		// NumberFormatException on any other text.
		endPoint = 
				new GeoPoint(
								Integer.valueOf(SPS.getString("endPointLat", "0"))
										.intValue(),
								Integer.valueOf(SPS.getString("endPointLong",
										"0")).intValue());
		countryCode = SPS.getString("camCountryCode", "");

		// Country code from the telephone network, used when the location
		// lookup gives none
		ntCountryCode = ((TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkCountryIso().toUpperCase();
		countryCodeChkCnt = 0;

		mLocationManager01 = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Fills mLocation01 with the provider's last known fix, which may be null. In that case no
		// country lookup is done here.
		getLocationProvider();
		if (mLocation01 != null) {
			startPoint = getGeoByLocation(mLocation01);
			// Reverse geocoding is tried twice while the code is blank. countryCodeChkCnt is left
			// at 7 before any fix arrives.
			if (countryCode.equals("")) {
				countryCode = getAddressbyGeoPoint(startPoint);
				if (countryCode.equals("") && (countryCodeChkCnt <= 6)) {
					countryCode = getAddressbyGeoPoint(startPoint);

				}
			}
			countryCodeChkCnt = 7;
		}

		// The units chosen here are only the initial labels. onLocationChanged sets them again on
		// every fix.
		if ((countryCode.equals("US")) || (countryCode.equals("GB"))) {
			distanceInfo.setText("0000.0" + getString(R.string.argps_mi_str));
			speedUnitText.setText("mi/h ");
		} else {
			distanceInfo.setText("0000.0" + getString(R.string.argps_km_str));
			speedUnitText.setText("km/h ");
			if ((countryCode.equals("TW"))) {
				cam1.setText("0000m");
			}
		}
		speedText.setText("000");
		// Set the column 
		LayoutParams parameters = new LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		parameters.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		parameters.x = 0;
		// The button sits at the bottom-right, 108 scaled units above the edge, with a fixed 40 ×
		// 30 size.
		parameters.y = (int) (108 * pd2Pix);
		parameters.height = (int) (30 * pd2Pix);
		parameters.width = (int) (40 * pd2Pix);
		windowManager.addView(videoButton, parameters);

		// Set the column of speed 
		LayoutParams parameters1 = new LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		parameters1.gravity = Gravity.BOTTOM | Gravity.LEFT;
		parameters1.x = 0;
		parameters1.y = (int) (80 * pd2Pix);
		windowManager.addView(speedText, parameters1);
		parameters1.gravity = Gravity.BOTTOM | Gravity.LEFT;
		parameters1.x = 0;
		parameters1.y = (int) (60 * pd2Pix);
		windowManager.addView(speedUnitText, parameters1);

		// Set the column of Distance remainer 
		parameters1.gravity = Gravity.BOTTOM | Gravity.LEFT;
		// Unlike its neighbours, the distance label is placed with raw pixel offsets that are not
		// scaled by pd2Pix.
		parameters1.x = 80;
		parameters1.y = 50;
		windowManager.addView(distanceInfo, parameters1);
		// The camera views exist only when countryCode is TW at this point. onDestroy removes them
		// when they were added.
		if (countryCode.equals("TW")) {
			parameters1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			parameters1.x = (int) (60 * pd2Pix);
			parameters1.y = (int) (35 * pd2Pix);
			windowManager.addView(cam1, parameters1);
			cam1.setVisibility(View.INVISIBLE);
			parameters1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			parameters1.x = (int) (60 * pd2Pix);
			parameters1.y = (int) (70 * pd2Pix);
			windowManager.addView(imgCam, parameters1);
			imgCam.setVisibility(View.INVISIBLE);
			parameters1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			parameters1.x = (int) (110 * pd2Pix);
			parameters1.y = (int) (70 * pd2Pix);
			windowManager.addView(imgCam_s, parameters1);
			imgCam_s.setVisibility(View.INVISIBLE);
		}
		// Registering this class as the holder's callback makes surfaceCreated open the camera
		// once the preview window exists. PUSH_BUFFERS is the surface type the old Camera preview
		// API expects on early releases.
		mSurfaceView = new SurfaceView(this);
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Set the column of Camera 
		parameters1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// The fixed preview size set here stays on parameters1.
		parameters1.height = (int) (50 * pd2Pix);
		parameters1.width = (int) (68 * pd2Pix);
		parameters1.x = (int) (1 * pd2Pix);
		parameters1.y = (int) (140 * pd2Pix);
		windowManager.addView(mSurfaceView, parameters1);

		// A fresh params object lets the clock wrap its content, because parameters1 now carries
		// the preview's fixed size.
		LayoutParams parameters2 = new LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		parameters2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		parameters2.x = (int) (5 * pd2Pix);
		parameters2.y = (int) (140 * pd2Pix);
		windowManager.addView(timeInfo, parameters2);

		// Track the total video recording number
		videoRec = new String[1000];

		isRecording = false;
		// Toggles recording. This handler and videoStatusChange follow the same steps.
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					// stop recording and release camera
					mMediaRecorder.stop(); // stop the recording
					videoButton.setImageResource(R.drawable.ic_bot_icon_video);
					// releaseMediaRecorder resets and releases the recorder and locks the camera,
					// so the service has the camera back before the next prepare.
					releaseMediaRecorder();
					// take camera access back from MediaRecorder
					mCamera.lock();
					// The anonymous client's instance initializer connects to the media scanner as
					// soon as it is built. When the connection comes up it scans the finished file
					// at path, and it disconnects when the scan completes.
					MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
						private MediaScannerConnection msc = null;
						{
							msc = new MediaScannerConnection(
									getApplicationContext(), this);
							msc.connect();
						}

						public void onMediaScannerConnected() {
							msc.scanFile(path, null);
						}

						public void onScanCompleted(String path, Uri uri) {
							msc.disconnect();
						}
					};
					
					int sdk_version = Build.VERSION.SDK_INT;
					// At the file cap, older segments have been deleted, so a wider rescan is
					// requested as well: the DCIM directory on API 19 and above, and a
					// media-mounted broadcast for the storage root below that.
					if (videoRecCnt >= maxVideoRecCnt) {
						if (sdk_version >= 19) {
							MediaScannerConnection.scanFile(
											getApplicationContext(),
											new String[] { Environment
													.getExternalStoragePublicDirectory(
															Environment.DIRECTORY_DCIM)
													.getPath() },
											null, null);
						}  else 
						{
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://" + externalpath
													)));
						}
					}
					isRecording = false;
				} else {
					// initialize video camera
					if (prepareVideoRecorder2()) {
						// Camera is available and unlocked, MediaRecorder is
						// prepared,
						// now you can start recording
						videoButton
								.setImageResource(R.drawable.ic_bot_icon_recording);
						mMediaRecorder.start();

						// After starting, the ARGPS folder is listed and sorted oldest first by
						// lastModified to enforce the cap.
						File base = new File(externalpath);
						File dir = new File(base, "ARGPS");
						File[] files = dir.listFiles();

						int length = files.length;
						if ((files.length > 1)) {
							Arrays.sort(files, new Comparator<File>() {
								public int compare(File f1, File f2) {
									return Long.valueOf(f1.lastModified())
											.compareTo(f2.lastModified());
								}
							});
						}
						videoRecCnt = files.length;

						// Deletes the count − 15 + 1 oldest files. Example: 17 files gives i =
						// 0..2, so 3 are deleted and 14 remain.
						if (videoRecCnt >= maxVideoRecCnt) {
							for (int i = 0; i <= videoRecCnt - maxVideoRecCnt; i++) {
								File file = new File(files[i].getAbsolutePath());
								file.delete();
							}
						}
						isRecording = true;
					} else {
						// prepare didn't work, release the camera
						releaseMediaRecorder();
					}
				}
			}
		});

		// Drag the speed text 
		speedText.setOnTouchListener(new View.OnTouchListener() {
			// While dragging, the speed text is placed 60 scaled units up and left of the finger.
			// Its gravity switches to TOP|LEFT so the raw screen coordinates map directly to x/y,
			// and the unit label follows 100 units below. Returning true consumes every touch.
			public boolean onTouch(View v, MotionEvent event) {
				int x = 0;
				int y = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					LayoutParams parameters1 = new LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
					parameters1.gravity = Gravity.TOP | Gravity.LEFT;
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					parameters1.x = (int) (x - 60 * pd2Pix);
					parameters1.y = (int) (y - 60 * pd2Pix);

					windowManager.updateViewLayout(speedText, parameters1);
					parameters1.y = (int) (parameters1.y + 100 * pd2Pix);
					windowManager.updateViewLayout(speedUnitText, parameters1);
					break;
				}
				return true;
			}
		});
		// Drag the camera preview 
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			// Dragging the preview moves the clock and the record button with it at fixed offsets,
			// so the three stay grouped. The preview keeps its 68 × 50 size.
			public boolean onTouch(View v, MotionEvent event) {
				int x = 0;
				int y = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					LayoutParams parameters1 = new LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
					parameters1.gravity = Gravity.TOP | Gravity.LEFT;
					parameters1.height = (int) (50 * pd2Pix);
					parameters1.width = (int) (68 * pd2Pix);

					x = (int) event.getRawX();
					y = (int) event.getRawY();
					parameters1.x = (int) (x - 30 * pd2Pix);
					parameters1.y = (int) (y - 30 * pd2Pix);
					windowManager.updateViewLayout(mSurfaceView, parameters1);

					LayoutParams parameters2 = new LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
					parameters2.gravity = Gravity.TOP | Gravity.LEFT;
					parameters2.x = (int) (x - 35 * pd2Pix);
					parameters2.y = (int) (y - 10 * pd2Pix);
					windowManager.updateViewLayout(timeInfo, parameters2);
					
					parameters2.x = (int) (x - 2 * pd2Pix);
					parameters2.y = (int) (y + 22 * pd2Pix);
					parameters2.height = (int) (30 * pd2Pix);
					parameters2.width = (int) (40 * pd2Pix);

					windowManager
							.updateViewLayout(videoButton, parameters2);

					break;
				}
				return true;
			}
		});

		// Must run before any recording, because createFilePath and the cleanup code build the
		// ARGPS folder under externalpath.
		getExternalMounts();

		// sensor definition
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Fixes are delivered every 500 ms with no minimum distance. They arrive on the thread
		// that registered here, which is the one that also updates the views.
		mLocationManager01.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 
				500, // 500 ms
				0, // 0 m
				mLocationListener01);
		
		// updateTimer measures the auto-record delay from startTime and first runs one second from
		// now.
		startTime = System.currentTimeMillis();
		handler.postDelayed(updateTimer, 1000);
		// camDB stays open for the life of the service and is closed in onDestroy. camLocCheck
		// queries it on each qualifying fix.
		camDatabase = new CamLocDatabaseHelper(this);
		camDB = camDatabase.getReadableDatabase();

	}

	private Long startTime;
	/**
	 * Runs once a second. It shows the wall-clock time as HH:mm and then reposts itself until
	 * onDestroy removes it.
	 */
	private Runnable updateTimer = new Runnable() {
		public void run() {
			Long spentTime = System.currentTimeMillis() - startTime;

			Long Hours = spentTime / 1000L / 3600L;
			Long Minutes = (spentTime / 1000L % 3600L) / 60L;
			Long Seconds = (spentTime / 1000L % 60L);

			String pattern = " HH:mm";

			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date date = new Date();
			timeInfoStr = sdf.format(date);

			timeInfo.setText(timeInfoStr);

			handler.postDelayed(this, 1000);
			
			// Auto-record starts once: only when recAuto is "Y", at least 3 s after onCreate, and
			// nothing is recording yet. firstPlay then stays false for the life of the service.
			if ((recAutoStr.equals("Y")) && (spentTime >= 3000) && (firstPlay)
					&& (!isRecording)) {
				firstPlay = false;
				videoStatusChange();
			}	

		}

	};

	private String externalpath = new String();
	/**
	 * Sets externalpath to the primary external storage root. If that throws, externalpath keeps
	 * its empty-string initial value.
	 */
	public void getExternalMounts() {
		Runtime.getRuntime();
		try {
			externalpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when Camera.open fails, for example when another app holds
	 * the camera.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private String name;

	/**
	 * Builds ARGPS/yyyyMMdd_HHmmss.mp4 under externalpath and creates the folder if needed.
	 * Example: a segment started at 14:03:07 ends in _140307.mp4. Names have one-second
	 * resolution.
	 */
	private String createFilePath() {
		File base = new File(externalpath);
		File mediaStorageDir = new File(base, "ARGPS");

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		name = timeStamp + ".mp4";

		return new File(mediaStorageDir, name).getAbsolutePath();
	}

	/**
	 * Does nothing if no recorder exists. Otherwise the recorder is reset, released and nulled,
	 * and the camera is locked back to this process.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			// clear recorder configuration
			mMediaRecorder.reset();
			// release the recorder object
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Lock camera for later use
			mCamera.lock();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// release the camera for other applications
			mCamera.release();
			mCamera = null;
		}
	}
	/**
	 * Returns false without touching anything when surfaceCreated failed to open a camera.
	 * Otherwise it unlocks the camera for MediaRecorder and configures it in the order the
	 * MediaRecorder state machine needs: camera, sources, profile, output file and duration, then
	 * prepare.
	 */
	@SuppressLint("NewApi")
	private boolean prepareVideoRecorder2() {
		if (mCamera == null) return false;
		mCamera.unlock();

		mMediaRecorder = new MediaRecorder();
		// When the 120 s limit is hit, this callback stops and releases the recorder and scans the
		// finished file. At the cap it deletes the oldest file, then prepares and starts a new
		// segment, which chains recordings without a gap in the isRecording state.
		mMediaRecorder.setOnInfoListener(new OnInfoListener() {
			
			public void onInfo(MediaRecorder m, int what, int extra) {
				// Maximum duration reached
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					mMediaRecorder.stop();
					releaseMediaRecorder();

					// The finished path is copied to old_path because prepareVideoRecorder2 below
					// overwrites path with the next file name before the scanner connects and
					// reads it.
					old_path = path;
					MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
						private MediaScannerConnection msc = null;
						{
							msc = new MediaScannerConnection(
									getApplicationContext(), this);
							msc.connect();
						}

						public void onMediaScannerConnected() {
							msc.scanFile(old_path, null);
						}

						public void onScanCompleted(String path, Uri uri) {
							msc.disconnect();

						}
					};
									
					videoRec[videoRecCnt] = new String(old_path);
					if (videoRecCnt >= maxVideoRecCnt) {
						File base = new File(externalpath);
						File dir = new File(base, "ARGPS");
						
						File[] files = dir.listFiles();

						// Sorted oldest first by lastModified, so files[0] is the oldest segment.
						Arrays.sort(files, new Comparator<File>() {
								
									public int compare(File f1, File f2) {
										return Long.valueOf(f1.lastModified())
												.compareTo(f2.lastModified());
									}
								});
						// Delete first file
						File file = new File(files[0].getAbsolutePath());
						file.delete();
					}
						
					isRecording = false;

					if (prepareVideoRecorder2()) {
						// Camera is available and unlocked, MediaRecorder is
						// prepared,
						// now you can start recording
						mMediaRecorder.start();
						videoRecCnt++;
						isRecording = true;
					} else {
						// If the next segment cannot be prepared, recording ends: the recorder is
						// released and the icon returns to idle.
						releaseMediaRecorder();
						videoButton.setImageResource(R.drawable.ic_bot_icon_video);
					}

				}
			}
					
		});
				
				
				Method[] methods = mMediaRecorder.getClass().getMethods();
				
				mMediaRecorder.setCamera(mCamera);

		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

		// Any recQua other than "H" selects the low-quality camcorder profile.
		if (recQua.equals("H")) {
			mMediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH));
		} else {
			mMediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_LOW));
		}

		path = createFilePath();
		mMediaRecorder.setOutputFile(path);

		// Reaching this limit fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED in the onInfo
		// listener above.
		mMediaRecorder.setMaxDuration(maxDurationInMs);

		// On a prepare failure the caller calls releaseMediaRecorder, which also relocks the
		// camera unlocked above.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// There is nothing to attach a preview to until the surface exists, nor without a camera.
		if (holder.getSurface() == null || mCamera == null) {
			return;
		}

		try {
			// Stopping a preview that never started may throw, so the error is ignored.
			mCamera.stopPreview();
		} catch (Exception e) {
		}

		Camera.Parameters parameters = mCamera.getParameters();

		// The frame rate is picked once. Start from the highest supported rate and, if it is not
		// 30, take 30 when the list has it. Example: {15, 30, 60} gives 30, and {15, 24} gives 24.
		if (!framRatesCheck) {
			preferFRP = 0;
			List<Integer> camFPS = parameters.getSupportedPreviewFrameRates();
			maxSuppFRP = Collections.max(camFPS);
			preferFRP = maxSuppFRP;
			
			 if (maxSuppFRP != 30) { for (int i = 0; i < camFPS.size(); i++) {
			 switch (camFPS.get(i)) {
			 
			 case 30: preferFRP = 30; break; case 25: if ( preferFRP < 25 ) {
			 	preferFRP = 25; } break; case 20: if ( preferFRP < 20 ) {
			 preferFRP = 20; } break; 
			 } if( preferFRP == 30 ) { break;
			 }

			 } }else { preferFRP = 30; }
			 
			framRatesCheck = true;
		}

		// The size is picked once. The list is sorted widest first and the widest is taken. Unless
		// that is 1920, the first width in 640/720/800/1280/1920 is used instead, and the scan
		// stops at the first width below 720. Example: {2560, 1280, 640} gives 1280, and {1600,
		// 352} keeps 1600.
		if (!videoSizeCheck) {
			List<Size> camSize = parameters.getSupportedPreviewSizes();

			Collections.sort(camSize, new Comparator<Size>() {
				public int compare(Size a, Size b) {
					return new Integer(b.width).compareTo(a.width);
				}
			});

			preferWidth = camSize.get(0).width;
			preferHeight = camSize.get(0).height;
			if (preferWidth != 1920) {
			sizeFound = false;
				for (Camera.Size realSize : camSize) {
					switch (realSize.width) {
					case 640: 
					case 720:
					case 800:
					case 1280:
					case 1920:
						preferWidth = realSize.width;
						preferHeight = realSize.height;
						sizeFound = true;
					} if( sizeFound ){ 
							break;
					} else if( realSize.width < 720 ) {
							break;
					}
				}
			
			}

			videoSizeCheck = true;
		}

		int sdk_version = Build.VERSION.SDK_INT;

		try {
			// The preview is attached to the current holder before it starts. An IOException is
			// only logged, and startPreview still runs.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	/**
	 * Any running recording is stopped and scanned first, so the recorder is done with the camera
	 * before the preview stops and the camera is released.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if (isRecording) {
			// stop recording and release camera
			mMediaRecorder.stop();
			releaseMediaRecorder();

			MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;
				{
					msc = new MediaScannerConnection(getApplicationContext(),
							this);
					msc.connect();
				}

				public void onMediaScannerConnected() {
					msc.scanFile(path, null);
				}

				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
			};

			int sdk_version = Build.VERSION.SDK_INT;

			if (videoRecCnt >= maxVideoRecCnt) {
				if (sdk_version >= 19) { // Android 4.4
					MediaScannerConnection.scanFile(
							getApplicationContext(),
							new String[] { 
									Environment
											.getExternalStoragePublicDirectory(
													Environment.DIRECTORY_DCIM)
											.getPath() }, null, null);
				} else {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri
									.parse("file://" + externalpath
											)));
				}
			}

			isRecording = false;

		}
		stopCamera();
		if (mCamera != null) mCamera.release();
		mCamera = null;
	}

	/**
	 * Camera.open() with no argument opens the first back-facing camera. On failure the camera is
	 * released and nulled, so prepareVideoRecorder2 returns false and surfaceChanged returns
	 * early.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open(); 
			mCamera.setPreviewDisplay(this.holder);

		} catch (Exception e) {
			if (mCamera != null) mCamera.release();
			mCamera = null;
		}

	}

	/**
	 * Requests JPEG stills at 1024 × 768 and starts the preview. Exceptions are only printed.
	 */
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters p = mCamera.getParameters();

				p.setPictureFormat(ImageFormat.JPEG);
				p.setPictureSize(1024, 768);
				mCamera.setParameters(p);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Converts degrees to integer microdegrees, dropping the fraction when cast. Example: latitude
	 * 25.0330 becomes 25033000. A null location gives null.
	 */
	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		double geoLat = 0;
		double geoLng = 0;
		try {
			if (location != null) {
				
				geoLat = location.getLatitude() * 1E6;
				geoLng = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLat, (int) geoLng);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * Returns the country code of the first address. It returns "" when gp is null, there is no
	 * result or no country code in it, or the lookup throws.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String code = "";

		if (gp != null) {
			try {
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				// GeoPoint holds microdegrees, so dividing by 1E6 restores degrees for the
				// Geocoder, which is asked for one result.
				double geoLat = ((double) gp.getLatitudeE6()) / 1E6;
				double geoLng = ((double) gp.getLongitudeE6()) / 1E6;

				List<Address> lstAddress = geocoder.getFromLocation(geoLat,
						geoLng, 1);
				if (lstAddress.size() > 0) {
					Address address = lstAddress.get(0);

					code = address.getCountryCode();
					if (code == null) {
						code = "";
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return code;
	}

	/**
	 * Asks for a fine-accuracy, low-power provider with bearing and speed, from enabled providers
	 * only. Any exception, such as a lookup with no matching provider, is printed and leaves
	 * mLocation01 unchanged.
	 */
	public void getLocationProvider() {
		try {
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(true);
			c.setSpeedRequired(true);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_LOW);
			strLocationProvider = mLocationManager01.getBestProvider(
					c, true);
			mLocation01 = mLocationManager01
					.getLastKnownLocation(strLocationProvider);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggles recording the same way the button handler does. It is also the entry point used by
	 * the auto-record timer.
	 */
	public void videoStatusChange() {

		if (isRecording) {
			// stop recording and release camera
			mMediaRecorder.stop(); // stop the recording
			videoButton.setImageResource(R.drawable.ic_bot_icon_video);
			releaseMediaRecorder();
			// take camera access back from MediaRecorder
			mCamera.lock();
			MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;
				{
					msc = new MediaScannerConnection(getApplicationContext(),
							this);
					msc.connect();
				}

				public void onMediaScannerConnected() {
					msc.scanFile(path, null);
				}

				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
			};
			
					int sdk_version = Build.VERSION.SDK_INT;
					if (videoRecCnt >= maxVideoRecCnt) {
							if (sdk_version >= 19) { // Android 4.4
						MediaScannerConnection.scanFile(
										getApplicationContext(),
										new String[] { 
														Environment
															.getExternalStoragePublicDirectory(
																Environment.DIRECTORY_DCIM)
															.getPath() }, null, null);
							} else {
							sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://" + externalpath
															)));
							}
					}
					isRecording = false;
		} else {
			// initialize video camera
			if (prepareVideoRecorder2()) {
				// Camera is available and unlocked, MediaRecorder is prepared,
				// now you can start recording
				videoButton.setImageResource(R.drawable.ic_bot_icon_recording);
				mMediaRecorder.start();

				File base = new File(externalpath);
				File dir = new File(base, "ARGPS");
				File[] files = dir.listFiles();

				int length = files.length;
				if ((files.length > 1)) {
					Arrays.sort(files, new Comparator<File>() {
						public int compare(File f1, File f2) {
							return Long.valueOf(f1.lastModified()).compareTo(
									f2.lastModified());
						}
					});
				}

				videoRecCnt = files.length;

				if (videoRecCnt >= maxVideoRecCnt) {
					for (int i = 0; i <= videoRecCnt - maxVideoRecCnt; i++) {
						File file = new File(files[i].getAbsolutePath());
						file.delete();
					}
				}

				isRecording = true;
			} else {
				// prepare didn't work, release the camera
				releaseMediaRecorder();
			}
		}
	}

	public void camLocCheck() {
		// A ±0.009° box around the current fix, about 1 km in latitude since one degree is about
		// 111 km, limits the query to nearby rows. Rows are ordered by the sum of latitude and
		// longitude differences, so the loop tries nearer cameras first.
		latMin = startPoint.getLatitudeE6() / 1000000.0 - 0.009;
		latMax = startPoint.getLatitudeE6() / 1000000.0 + 0.009;
		lonMin = startPoint.getLongitudeE6() / 1000000.0 - 0.009;
		lonMax = startPoint.getLongitudeE6() / 1000000.0 + 0.009;
		Double iLat = startPoint.getLatitudeE6() / 1e6;
		Double iLon = startPoint.getLongitudeE6() / 1e6;
		camCursor = camDB
				.rawQuery(
						" select loc_no,name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type,(abs(lat-"
								+ iLat
								+ ")+abs(lon-"
								+ iLon
								+ ")) as dis from CamLocZ indexed by index_latlon where lat between "
								+ latMin + " and " + latMax + " and lon between "
								+ lonMin + " and " + lonMax
								+ " order by  (abs(lat-" + iLat + ")+ abs(lon-"
								+ iLon + ")) asc ", null); 
		// These are reset on every call, so camDis1 stays 0 unless a row qualifies below.
		cam_alarming_flag = false;
		camDis1 = 0;
		camDis2 = 0;
		cam_loc_name = "";
		cam_loc_no = "";

		String speedLimitStr = "?km/h";
		try {
			int dir_value1 = 0;
			int dir_value2 = 0;

			if (camCursor.moveToFirst()) {
				for (int i = 0; i < camCursor.getCount(); i++) {
					cam_loc_no = camCursor.getString(camCursor
							.getColumnIndex("loc_no"));
					cam_loc_name = camCursor.getString(camCursor
							.getColumnIndex("name"));
					foundLat = camCursor.getDouble(camCursor
							.getColumnIndex("lat"));
					foundLon = camCursor.getDouble(camCursor
							.getColumnIndex("lon"));
					speedLimitStr = camCursor.getString(camCursor
							.getColumnIndex("speed_limit"));
					String limitType = camCursor.getString(camCursor
							.getColumnIndex("limit_type"));

					dir_value1 = camCursor.getInt(camCursor
							.getColumnIndex("dir_value1"));
					dir_value2 = camCursor.getInt(camCursor
							.getColumnIndex("dir_value2"));

					double curLat = (double) startPoint.getLatitudeE6() / 1000000;
					double curLng = (double) startPoint.getLongitudeE6() / 1000000;

					// Gives the true distance in metres and the initial bearing to the camera. The
					// bearing lies in −180..180, so (b + 360) % 360 maps it to 0..360; for example
					// −90 becomes 270.
					Location.distanceBetween(curLat, curLng, foundLat, foundLon,
							results);

					camDis = results[0];

					camBearing = (results[1] + 360) % 360;
					boolean dirCompCheck = true;

					double bearingChk = driveBearing - camBearing;

					double bearingChk1 = Math.abs(driveBearing - dir_value1);

					// The driving direction must match one of the camera's
					// directions; a second direction above 360 means none
					double bearingChk2 = 0;
					// A camera direction matches when the bearing difference is at most 30 or at
					// least 330, to allow wrap-around. Example: driving 10° against dir_value1 350
					// gives 340, a match. Driving 90° against 180 fails, so dir_value2 is tried:
					// 100 matches and 999 does not.
					if (bearingChk1 > 30 && bearingChk1 < 330) {
						if (dir_value2 > 360) {

							dirCompCheck = false;

						} else {
							bearingChk2 = Math.abs(driveBearing - dir_value2);
							if (bearingChk2 > 30 && bearingChk2 < 330) {
								dirCompCheck = false;
							} else {
								dirCompCheck = true;
							}
						}
					} else {
						dirCompCheck = true;
					}

					// The camera must be ahead and in range. The bearing difference must be within
					// ±45° at 200 m or more, or within ±75° when closer. The range is 350 m below
					// 70 km/h or 700 m at or above. Example: 60 km/h, 300 m, 30° off passes.
					if ((((Math.abs(bearingChk) <= 45) || (Math
							.abs(bearingChk) >= 315))
							&& (camDis >= 200)
							|| (((Math.abs(bearingChk) <= 75) || (Math
									.abs(bearingChk) >= 285))
									&& (camDis < 200)))
							&& (((driveSpeed < 70) && (camDis <= 350)) || ((driveSpeed >= 70) && (camDis <= 700)))
							&& (dirCompCheck)) {

						cam_alarming_flag = true;

						camDis1 = camDis;

						// A new position means a different camera, so all band latches are cleared
						// and the first announcement is re-armed.
						if ((foundLat != foundLatOld)
								|| (foundLon != foundLonOld)) {
							v700_flag = false;
							v600_flag = false;
							v500_flag = false;
							v400_flag = false;
							v350_flag = false;
							v300_flag = false;
							v250_flag = false;
							v200_flag = false;
							v150_flag = false;
							v100_flag = false;
							v50_flag = false;
							v20_flag = false;
							camFirstAlarm = true;

						}
						foundLatOld = foundLat;
						foundLonOld = foundLon;

						// Only the first qualifying row, the nearest by the degree sum, is used.
						break;
					}

					camCursor.moveToNext();
				}
			}
		} catch (Exception e) {
		}
		camCursor.close();
		
		// Voice alarms are only given once every max_sleep_cycle checks
		if (sleep_cycle >= max_sleep_cycle) {
			sleep_cycle = 0;
		}

		// A positive camDis1 means a camera qualified, so its distance and icons are shown. A
		// camera at exactly 0 m is treated as none.
		if (camDis1 > 0) {
			cam1.setText(mFormatter.format(camDis1) + "m");
			cam1.setVisibility(View.VISIBLE);
			imgCam.setVisibility(View.VISIBLE);
			imgCam_s.setVisibility(View.VISIBLE);
			// Speed-limit strings from the table are mapped to icons. Any other value hides the
			// limit icon.
			if (speedLimitStr.equals("50km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s50_s);
			} else if (speedLimitStr.equals("60km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s60_s);
			} else if (speedLimitStr.equals("70km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s70_s);
			} else if (speedLimitStr.equals("80km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s80_s);
			} else if (speedLimitStr.equals("90km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s90_s);
			} else if (speedLimitStr.equals("100km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s100_s);
			} else if (speedLimitStr.equals("110km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s110_s);
			} else if (speedLimitStr.equals("40km/h")) {
				imgCam_s.setImageResource(R.drawable.cam_s40_s);
			} else {
				imgCam_s.setVisibility(View.INVISIBLE);
			}

			// Bands run from 720 m down to 0 with gaps at 620–680, 520–580 and 420–480. Because
			// camFirstAlarm goes false after any band speaks, each camera gets at most one band
			// announcement. Example: in CHINA_S mode, first seen at 650 m, nothing plays until a
			// speaking cycle at 610 m plays the 600 m clip.
			if (sleep_cycle == 0) {
				if ((camDis1 < 720) && (camDis1 >= 680)
						&& (camFirstAlarm)) {
					if (!v700_flag) {
						v700_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh700m, 1450);
						} else {

							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 620) && (camDis1 >= 580)
						&& (camFirstAlarm)) {
					if (!v600_flag) {
						v600_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh600m, 1450);
						} else {

							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 520) && (camDis1 >= 480)
						&& (camFirstAlarm)) {
					if (!v500_flag) {
						v500_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh500m, 1450);
						} else {

							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 420) && (camDis1 >= 400)
						&& (camFirstAlarm)) {
					if (!v400_flag) {
						v400_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh400m, 1450);
						} else {

							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 400) && (camDis1 >= 350)
						&& (camFirstAlarm)) {
					if (!v350_flag) {
						v350_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh350m, 1900);
						} else {

							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 350) && (camDis1 >= 300)
						&& (camFirstAlarm)) {
					if (!v300_flag) {
						v300_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh300m, 1350);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;
					}
				} else if ((camDis1 < 300) && (camDis1 >= 250)
						&& (camFirstAlarm)) {
					if (!v250_flag) {
						v250_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh250m, 2050);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 250) && (camDis1 >= 200)
						&& (camFirstAlarm)) {
					if (!v200_flag) {
						v200_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh200m, 1550);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 200) && (camDis1 >= 150)
						&& (camFirstAlarm)) {
					if (!v150_flag) {
						v150_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh150m, 1900);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}
				} else if ((camDis1 < 150) && (camDis1 >= 100)
						&& (camFirstAlarm)) {
					if (!v100_flag) {
						v100_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh100m, 1350);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}

				} else if ((camDis1 < 100) && (camDis1 >= 50)
						&& (camFirstAlarm)) {
					if (!v50_flag) {
						v50_flag = true;

						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh50m, 1300);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}

				} else if ((camDis1 < 50) && (camDis1 >= 0) && (camFirstAlarm)) {
					if (!v20_flag) {
						v20_flag = true;
						if (mTts_lan_str.equals("CHINA_S")) {

							playingThreadSPL(R.raw.zh20m, 1300);
						} else {
							playingVoice();
						}
						camFirstAlarm = false;

					}

				}
			}
			// Outside CHINA_S mode, a camera not yet announced is spoken at once, even off-cycle
			// or inside a band gap.
			if ((camFirstAlarm) && (!mTts_lan_str.equals("CHINA_S"))) {
				playingVoice();
				camFirstAlarm = false;
			}

		} else {
			// Clearing the saved coordinates means the same camera, found again later, counts as
			// new and re-arms its alarms.
			cam1.setVisibility(View.INVISIBLE);
			imgCam.setVisibility(View.INVISIBLE);
			imgCam_s.setVisibility(View.INVISIBLE);
			foundLatOld = 0;
			foundLonOld = 0;

		}
		// Wraps back to 0 at the top of the next call once it reaches max_sleep_cycle. Example:
		// with 10, calls 0..9 speak only on 0.
		sleep_cycle++;
	}


	/**
	 * CHINA mode speaks the whole metres followed by one of two fixed phrases, chosen by whether
	 * loc_no contains "D". US mode speaks miles or feet for US, GB and MM, and metres elsewhere.
	 * JAPAN and CHINA_S modes speak nothing here.
	 */
	public void playingVoice() {
		if (mTts_lan_str.equals("CHINA")) {
			if (cam_loc_no.indexOf("D") != -1) {
				sayHello(speechFormatter.format(camDis1)
						+ " \u516c\u5c3a \u9055\u898f\u53d6\u7de0");
			} else {

				sayHello(speechFormatter.format(camDis1)
						+ " \u516c\u5c3a \u6e2c\u901f\u7167\u50cf");
			}
		} else if (mTts_lan_str.equals("US")) {
			if ((countryCode.equals("US")) || (countryCode.equals("GB"))
					|| (countryCode.equals("MM"))) {
				// Above a tenth of a mile (160.9344 m) miles are spoken, otherwise feet. Example:
				// 804.672 m gives "0.5 mile", and 100 m gives 100 / 0.3048 = 328.08, spoken as
				// "328 feet".
				if (camDis1 > 1609.344 / 10) {

					sayHello(
							String.format("%.1f", camDis1 / 1609.344)
									+ " mile speed camera ");
				} else {
					sayHello(
							mFormatter.format(camDis1 / 0.3048)
									+ " feet speed camera ");
				}
			} else {
				sayHello(speechFormatter.format(camDis1)
						+ " METER SPEED CAMERA ");

			}

		}
	}

	/**
	 * Plays the distance clip, waits millTime ms, then plays the camera clip: the "D" variant when
	 * loc_no contains "D". It runs on its own thread so the sleep does not hold up location
	 * handling.
	 */
	public void playingThreadSPL(final int sID, final long millTime) {

		Thread splayThread = new Thread() {

			public void run() {

				sound.playShortResource(sID);
				try {
					sleep(millTime);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (cam_loc_no.indexOf("D") != -1) {
					sound.playShortResource(R.raw.dspeedcam);
				} else {
					sound.playShortResource(R.raw.speedcam);
				}

			}
		};

		splayThread.start();
	}

	private static final Random RANDOM = new Random();

	private static final String[] HELLOS = {

			" 1 2 3 4 5 6 7 8 9 10 SPEECH TEST" };

	/**
	 * The app's own about_us_tab_str text shows which resource locale is active. English selects
	 * the US voice. The branch that tests Locale.CHINA falls back to the US voice in CHINA_S mode,
	 * so alerts use recorded clips. The Locale.JAPAN branch falls back to US. Any other text
	 * selects US.
	 */
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {

			if (getString(R.string.about_us_tab_str).equals("About Us")) {
				mTts.setLanguage(Locale.US);
				mTts_lan_str = "US";
			} else if ( (getString(R.string.about_us_tab_str).equals("\u95dc\u65bc\u6211\u5011") ) ||
					( getString(R.string.about_us_tab_str).equals("\u5173\u4e8e\u6211\u4eec")) ){
				int result = mTts.isLanguageAvailable(Locale.CHINA);
				if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
						&& result != TextToSpeech.LANG_AVAILABLE) {

					mTts.setLanguage(Locale.US);
					mTts_lan_str = "CHINA_S";
				} else {
					mTts.setLanguage(Locale.CHINA);
					mTts_lan_str = "CHINA";
				}

			} else if (getString(R.string.about_us_tab_str).equals("\u304a\u554f\u3044\u5408\u308f\u305b")) {
			
				int result = mTts.isLanguageAvailable(Locale.JAPAN );
				if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
						&& result != TextToSpeech.LANG_AVAILABLE) {

					mTts.setLanguage(Locale.US);
					mTts_lan_str = "US";
				} else {
					mTts.setLanguage(Locale.JAPAN);
					mTts_lan_str = "JAPAN";
				}
				
			} else {
				mTts.setLanguage(Locale.US);
				mTts_lan_str = "US";
			}

		} else {
			// Initialization failed.
			Log.e(TAG, "Could not initialize TextToSpeech.");
		}
	}

	/**
	 * QUEUE_FLUSH drops anything still queued or speaking, so a new alert replaces the previous
	 * one.
	 */
	private void sayHello(String tts_str) {
		int length = HELLOS.length;
		String hello = HELLOS[RANDOM.nextInt(length)];

		mTts.speak(
				tts_str,
				TextToSpeech.QUEUE_FLUSH, // Drop all pending entries in the
											// playback queue.
				null);
	}

	/**
	 * Filled once by surfaceChanged and guarded by the two check flags.
	 */
	private int preferFRP = 0;
	private int maxSuppFRP = 0;
	private boolean videoSizeCheck = false;
	private boolean framRatesCheck = false;
	private int preferWidth = 0;
	private int preferHeight = 0;

	/**
	 * Removes every overlay added in onCreate, stops speech, GPS and the timer, and closes camDB.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (videoButton != null)
			windowManager.removeView(videoButton);
		if (speedText != null)
			windowManager.removeView(speedText);
		if (speedUnitText != null)
			windowManager.removeView(speedUnitText);
		if (mSurfaceView != null)
			windowManager.removeView(mSurfaceView);
		if (distanceInfo != null)
			windowManager.removeView(distanceInfo);
		// cam1 has a parent only when onCreate added the camera views in its TW branch, so the
		// three are removed together only in that case.
		if (cam1.getParent() != null) {
			if (cam1 != null)
				windowManager.removeView(cam1);
			if (imgCam != null)
				windowManager.removeView(imgCam);
			if (imgCam_s != null)
				windowManager.removeView(imgCam_s);

		}
		if (timeInfo != null)
			windowManager.removeView(timeInfo);
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}

		// Remove GPS
		mLocationManager01.removeUpdates(mLocationListener01);
		// Without this, updateTimer would keep reposting itself every second.
		handler.removeCallbacks(updateTimer);
		camDB.close();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Null means clients cannot bind; the service only runs when started.
		return null;
	}

	public final LocationListener mLocationListener01 = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			// Each fix updates the speed display and the distance to endPoint and may run
			// camLocCheck. camLocCheck reads startPoint, driveBearing and driveSpeed as set here.
			mLocation01 = location;

			if (mLocation01 != null) {
				driveBearing = mLocation01.getBearing();
				// m/s to km/h. Example: 20 m/s becomes 72 km/h.
				driveSpeed = location.getSpeed() * 3.6;
				if (driveSpeed > 1) {
					navStart = true;
				}
				startPoint = getGeoByLocation(mLocation01);

				curPoint = getGeoByLocation(mLocation01);
				// Look up the country code while it is still blank
				if (countryCode.equals("")) {
					countryCode = getAddressbyGeoPoint(startPoint);
					if (countryCode.equals("") && (countryCodeChkCnt <= 8)) {
						countryCode = getAddressbyGeoPoint(startPoint);
					}
				}
				countryCodeChkCnt = 9;

				// When geocoding still gives nothing, the network's country ISO code is used, so
				// units are resolved from the first fix on.
				if (countryCode.equals("")) {
					countryCode = ntCountryCode;
				}

				if ((countryCode.equals("US")) || (countryCode.equals("GB"))) {
					// Example: 72 km/h / 1.609344 = 44.74, which formats as "45".
					driveInfo2 = speedFormatter.format(driveSpeed / 1.609344);
					speedUnitText.setText("mi/h ");
				} else {
					driveInfo2 = speedFormatter.format(driveSpeed);
					speedUnitText.setText("km/h ");
				}

				double curLat = (double) curPoint.getLatitudeE6() / 1000000;
				double curLng = (double) curPoint.getLongitudeE6() / 1000000;
				double endLat = (double) endPoint.getLatitudeE6() / 1000000;
				double endLng = (double) endPoint.getLongitudeE6() / 1000000;

				Location.distanceBetween(curLat, curLng, endLat, endLng,
						results);
				nextDistance = results[0];

				// US and GB show miles to one decimal above a tenth of a mile, otherwise feet.
				// Other countries show km to one decimal above 1000 m, otherwise metres. Example:
				// 2500 m shows " 2.5" plus the km label.
				if ((countryCode.equals("US")) || (countryCode.equals("GB"))) {
					if (nextDistance > (1609.344 / 10)) {
						driveInfo = " " + String
								.format("%.1f", (nextDistance / 1609.344))
								+ getString(R.string.argps_mi_str);
					} else {
						driveInfo = " "
								+ mFormatter.format(nextDistance / 0.3048)
								+ getString(R.string.argps_ft_str);
					}
				} else {
					if (nextDistance > 1000) {
						driveInfo = " "
								+ String.format("%.1f", (nextDistance / 1000))
								+ getString(R.string.argps_km_str);
					} else {
						driveInfo = " "
								+ mFormatter.format(nextDistance)
								+ getString(R.string.argps_m_str);
					}
				}

				// Show zeros for the first 10 location fixes
				if (firstFlag) {
					rCnt += 1;
					if (rCnt <= 10) {
						speedText.setText("000");
						if ((countryCode.equals("US"))
								|| (countryCode.equals("GB"))) {
							distanceInfo.setText("0000.0mi ");
						} else {
							distanceInfo.setText("0000.0km ");
						}
					} else {
						firstFlag = false;
						rCnt = 0;
					}

				} else {
					distanceInfo.setText(driveInfo);
					speedText.setText(driveInfo2);

					// Cameras are checked only while moving at 1 km/h or more, in TW, with the
					// camAlarm preference on.
					if (driveSpeed >= 1) {

						if (countryCode.equals("TW") && camAlarmStr.equals("Y")) {
							camLocCheck();
						}
					}
				}
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			// A disabled provider clears the last fix. The next fix sets it again.
			mLocation01 = null;
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

}

/*
 * Runs a full-screen landscape camera screen that records video in segments of up to two minutes
 * into an ARGPS folder on external storage, deleting the oldest files once 15 or more are there.
 * GPS fixes give speed, heading and country. When the country code is TW and the camAlarm
 * preference is "Y", a bounding-box query on a local SQLite table finds the nearest camera
 * location that lies ahead of the driver, and it is announced by speech or by sound clips. Two
 * overlay views read the activity's shared fields: a compass draws from mValues or driveBearing,
 * and a marker view draws from camDis1, camBearing and driveBearing. onCreate wires everything up,
 * and surfaceCreated then surfaceChanged open and configure the camera. A one-second timer starts
 * the first recording after 3 seconds, and location updates drive camLocCheck, which redraws the
 * marker.
 */
package com.w.argps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.graphics.Rect;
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
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Also serves as the callback for the preview surface and for text-to-speech start-up, so camera
 * lifetime follows the surface and the speech language is chosen in onInit.
 */
public class videoRec extends Activity implements SurfaceHolder.Callback ,TextToSpeech.OnInitListener{

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String TAG = "TextToSpeechDemo";
	private static String[] PERMISSIONS_STORAGE = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private Context context;
	private ImageButton videoButton;

	private Camera mCamera;
	private String mCamId;
	private MediaRecorder mMediaRecorder;
	/**
	 * Set to true only after MediaRecorder.start succeeds and back to false after stop.
	 * videoStatusChange, surfaceDestroyed, the auto-start timer and the delete dialog all branch
	 * on it.
	 */
	private boolean isRecording;
	/**
	 * Read from preferences in onCreate, with "H" when empty. prepareVideoRecorder2 uses the
	 * high-quality camcorder profile only for exactly "H" and the low profile for any other value.
	 */
	private String recQua;
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private DrawOnTop mView; 
	private DrawMarkTarget mViewMarkTarget;
	/**
	 * pd2Pix is the display density and scales the compass. pd2PixDM is the screen height in
	 * pixels divided by 320 and scales the marker view; for example, a 1080-pixel-tall screen
	 * gives 3.375.
	 */
	private float pd2Pix;
	private float pd2PixDM;
	private int screenX;
	
	private ImageView imgCam;
	private ImageView imgCam_s;	
	private TextView cam1;
	private TextView cam2;
	private TextView sd_space;
	private TextView mem_space;

	private LocationManager mLocationManager01;
	private Location mLocation01;
	private GeoPoint startPoint;
	/**
	 * GPS bearing in degrees, written by the location listener and read by camLocCheck and both
	 * overlay views.
	 */
	private float driveBearing;
	/**
	 * Speed in km/h, converted from the m/s that Location reports.
	 */
	private double driveSpeed=0.0;
	private String recAutoStr=" ";
	private String countryCode="";
	private String ntCountryCode="";
	private int countryCodeChkCnt=0;
	/**
	 * Cleared by the timer the first time it auto-starts recording, so the automatic start happens
	 * once per activity instance.
	 */
	private boolean firstPlay=true;

	/**
	 * Number of recordings kept in the ARGPS folder. When a recording starts or a segment rolls
	 * over at or above this count, the files with the oldest last-modified times are deleted.
	 */
	private int maxVideoRecCnt=15;
	/**
	 * Reset to the folder's file count each time recording starts from the button or timer, and
	 * raised by one on every automatic segment restart.
	 */
	private int videoRecCnt=0;
	private Long startTime;
	private String name;
	private String path;
	private String old_path;
	private String[] videoRecPaths;
	private Handler handler=new Handler();
	/**
	 * The two check flags are set by surfaceChanged the first time it runs. The prepare methods
	 * fall back to 30 fps and 1920x1080 while they are still false.
	 */
	private boolean framRatesCheck=false;
	private boolean videoSizeCheck=false;	
	private boolean sizeFound=false;
	private int preferFRP=0;
	private int maxSuppFRP=0;
	private int preferWidth=0;
	private int preferHeight=0;

	/**
	 * Each segment stops at 120000 ms, which is two minutes. The info listener in the prepare
	 * methods then starts a new file.
	 */
	private final int maxDurationInMs = 120000;
	private SoundPoolPlayerRec sound;
	
	private SharedPreferences SPS; 
	private SharedPreferences.Editor SPSEditor;	
	private CamLocDatabaseHelper camDatabase=null;
	private Cursor camCursor=null;
	private SQLiteDatabase camDB=null;
	/**
	 * Camera alarms run only when this preference equals "Y".
	 */
	private String camAlarmStr=" ";
	
	private TextToSpeech mTts;
	LayoutInflater controlInflater = null;
	/**
	 * Holds "US", "CHINA", "CHINA_S" or "JAPAN" after onInit. "CHINA_S" makes camLocCheck play
	 * recorded clips instead of speaking.
	 */
	private String mTts_lan_str = "US";
	
	private TextView locInfo;
	private TextView locInfo_2;
	private TextView locInfo_3;
	private TextView timeInfo;
	private String strLocationProvider="";
	private String driveInfo2;
	private String timeInfoStr="";
	private NumberFormat timeFormatter = new DecimalFormat("00");	
	private TextView spentTimeInfo;

	private ImageButton volume_button;

    private TextView mBatInfo;
    private ImageButton mToolBarBattery;


	private double nextDistance;

	private boolean navStart=false;
	long Y_EXTEND_T;
	private int apiVersion;

	SurfaceHolder mSurfaceHolder;
	
    private double currentAcceleration;	
	private double maxAcceleration=0.0;
	
	private AudioManager audio;	

	private int audioVolume;
	private int maxVolume;
	private double nextBearing;
	private int volumeLevel;
 
	/**
	 * Brightness step cycled by the brightness button: 1, 2 and 3 map to 1.0, 0.5 and 0.3 of full
	 * brightness.
	 */
	private int light_mode=1;
	private static final float GESTURE_THRESHOLD_DP = 16.0f;
	private NumberFormat speedFormatter = new DecimalFormat("####");	

	boolean light_off=false;

	private AlertDialog.Builder alb_SimpleDialog2;
	private static final int DIALOG2 = 2;

	private String target_name;
	
	private String passedCamLocStr="";
	private int camAlarmCnt=0;


	/**
	 * Search box bounds in degrees, rebuilt by camLocCheck around the current position on every
	 * call.
	 */
	private double latMin;
	private double latMax;
	private double lonMin;
	private double lonMax;
	private double foundLat;
	private double foundLon;
	/**
	 * Output of Location.distanceBetween: [0] is the distance in metres and [1] is the initial
	 * bearing in degrees, from -180 to 180.
	 */
	private float[] results = new float[3];
	/**
	 * Coordinates of the last camera that passed the test. A different match resets the
	 * announcement flags, and losing the match zeroes them.
	 */
	private double foundLatOld = 0;
	private double foundLonOld = 0;

    private NumberFormat mFormatter = new DecimalFormat("#######");


	private int startSpeed = 8;
	private int passSpeed = 15;
	private GeoPoint camLocPoint;
	private double camDis;
	private double camBearing;
	/**
	 * Each flag marks a distance band already announced for the current camera; camLocCheck clears
	 * them when the matched camera changes.
	 */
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
	 * True until the current camera has been announced once. Every band branch requires it and
	 * clears it, so each camera is announced at most once.
	 */
	private boolean camFirstAlarm=true;
    private NumberFormat speechFormatter = new DecimalFormat("######");
    /**
     * Distance in metres to the selected camera, or 0 when none qualified on the last check. The
     * marker view draws only while it is above 0.
     */
    double camDis1=0;
	double camDis2=0;
	private String cam_loc_name="";
	private String cam_loc_no="";
	private boolean cam_alarming_flag=false;
	/**
	 * Counts camLocCheck calls and wraps at max_sleep_cycle, so band announcements are tried only
	 * on every tenth call.
	 */
	private int sleep_cycle=0;
	private int max_sleep_cycle=10;

	private String externalpath= new String() ;

	/**
	 * TD_X and TD_Y are the camera's offset in metres, positive to the right of and ahead of the
	 * driver, computed by DrawMarkTarget.
	 */
	long NR1D_X=0;
	long NR1D_Y=0;
	long TD_X=0;
	long TD_Y=0;
	long absTD_X=0;
	long absTD_Y=0;
    double deltaAng;

	/**
	 * Set to path_w_h_r16 in onCreate. Row i holds a reference width and height for a target about
	 * i*10 metres ahead.
	 */
	private double[][] path_w_h_t;
	// width/height of the guide path for every 10 m of distance ahead
	private double[][] path_w_h_r16 = {{776.0, 343.0}, {424.0, 470.0}, {271.0, 518.0}, {204.0, 539.0}, {150.0, 556.0},
			{131.0, 562.0}, {118.0, 566.0}, {105.0, 570.0}, {100.0, 572.0}, {95.0, 574.0}, {90.0, 576.0}, {85.0, 578.0},
			{80.0, 580.0}, {75.0, 582.0}, {70.0, 584.0}, {65.0, 586.0}, {60.0, 588.0}, {56.0, 590.0}, {53.0, 592.0},
			{51.0, 594.0}, {50.0, 596.0}, {49.0, 598.0}, {48.0, 600.0}, {47.0, 602.0}, {46.0, 604.0}, {45.0, 605.5},
			{44.0, 607.0}, {43.0, 608.5}, {42.0, 610.0}, {41.0, 611.5}, {40.0, 613.0}, {39.0, 614.5}, {38.0, 616.0},
			{37.0, 617.5}, {36.0, 619.0}, {35.0, 620.5}, {34.0, 622.0}, {33.0, 623.5}, {32.0, 625.0}, {31.0, 626.5},
			{30.0, 628.0}, {29.0, 629.0}, {28.0, 630.0}, {27.0, 631.0}, {26.0, 632.0}, {25.0, 633.0}, {24.0, 634.0},
			{23.0, 635.0}, {22.0, 636.0}, {21.0, 637.0}, {20.0, 638.0}, {19.0, 639.0}, {18.0, 640.0}, {17.0, 641.0},
			{16.0, 642.0}, {15.0, 643.0}, {14.0, 644.0}, {13.0, 645.0}, {12.0, 646.0}, {11.0, 647.0}};

	private SensorManager mSensorManager;
	/**
	 * Azimuth, pitch and roll in degrees, replaced as a whole array on every successful sensor
	 * pair.
	 */
	private float[] mValues;
	/**
	 * Combines the latest accelerometer and magnetometer readings into a device orientation and
	 * redraws the compass.
	 */
	private final SensorEventListener sensorEventListener =
			new SensorEventListener() {
				float[] mGravity;
				float[] mGeomagnetic;
				@Override
				public void onSensorChanged(SensorEvent event) {
					double azimuth;
					double pitch;
					double roll;

					// Keeps the most recent reading of each sensor; no orientation is computed
					// until both have arrived at least once.
					if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) mGravity = event.values;

					if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) mGeomagnetic = event.values;

					if (mGravity != null && mGeomagnetic != null) {
						float R[] = new float[16];
						float I[] = new float[16];
						float outR[] = new float[16];
						float values[] = new float[3];

						// getRotationMatrix returns false when it cannot build a matrix from the
						// pair, and then mValues keeps its previous value.
						boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
								mGeomagnetic);
						if (success) {
							float orientation[] = new float[3];

							// The axes are remapped before angles are read, so the azimuth comes
							// from the remapped matrix rather than the raw one.
							SensorManager.remapCoordinateSystem(R,SensorManager.AXIS_Z,
									SensorManager.AXIS_MINUS_X, outR);
							SensorManager.getOrientation(outR, orientation);
							// Converts radians to degrees and folds the result into 0 to 360; for
							// example, -90 becomes 270.
							azimuth = orientation[0] / 3.1415926 * 180.0;
							azimuth = (azimuth+360)%360;
							pitch = orientation[1] / 3.1415926 * 180.0;
							roll = orientation[2] / 3.1415926 * 180.0;

							values[0] = (float) azimuth;
							values[1] = (float) pitch;
							values[2] = (float) roll;
							mValues = values;
							if (mView != null) {
								mView.invalidate();
							}}
					}
				}
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};



    /**
     * Returns null instead of throwing when Camera.open fails.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c;
    }
	
    /**
     * Every setup step sits inside one try whose catch is empty, so a failure part-way through
     * silently skips the rest of the setup.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) { 
    	try {
			super.onCreate(savedInstanceState);

			// requestWindowFeature has to be called before setContentView, or the window feature
			// request throws.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Starts at full brightness, which matches light_mode 1.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			getWindow().setAttributes(lp);



			pd2Pix = getResources().getDisplayMetrics().density;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenX = dm.widthPixels;
			pd2PixDM = dm.heightPixels / 320F;


			path_w_h_t = path_w_h_r16;

			setContentView(R.layout.videorec);
			videoButton = (ImageButton) findViewById(R.id.video_button);
			mView = new DrawOnTop(this);
			imgCam = (ImageView) findViewById(R.id.img_cam);
			imgCam_s = (ImageView) findViewById(R.id.img_cam_s);
			cam1 = (TextView) findViewById(R.id.cam1);
			cam2 = (TextView) findViewById(R.id.cam2);
			mem_space = (TextView) findViewById(R.id.mem_space);
			sd_space = (TextView) findViewById(R.id.sd_space);
			mBatInfo= (TextView) findViewById(R.id.batInfo);
			mToolBarBattery= (ImageButton) findViewById(R.id.toolBarBattery);
			// The compass is added first and the camera marker second, so the marker draws above
			// it; both sit over the preview surface from the layout.
			this.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mViewMarkTarget = new DrawMarkTarget(this);
			this.addContentView(mViewMarkTarget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
			// as soon as it is registered.
			registerReceiver(this.batteryInfoReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			

			// The engine starts asynchronously; the language is chosen later in onInit.
			mTts = new TextToSpeech(this, this);
			sound=new SoundPoolPlayerRec(this);

	    	SPS=getSharedPreferences("preSet",0);
	    	SPSEditor=SPS.edit();
			recQua=SPS.getString("recQua","");
			if (recQua.length()<1){recQua="H";}
			recAutoStr=SPS.getString("recAuto"," ");
			camAlarmStr=SPS.getString("camAlarm"," ");
			// The network country code is a fallback used when reverse geocoding finds no country.
			ntCountryCode=((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();	
			countryCodeChkCnt=0;
			mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Fills mLocation01 from the last known fix of the best provider; it stays null if
			// there is none.
			getLocationProvider();

			if (mLocation01 !=null){	
				startPoint=getGeoByLocation(mLocation01);	
				// Tries the geocoder up to twice with the last known position. The counter is then
				// set to 7 whether or not a code was found.
				if (countryCode.equals("")){
					countryCode=getAddressbyGeoPoint(startPoint);
					if (countryCode.equals("")){
						if (countryCodeChkCnt<=6){
							countryCode=getAddressbyGeoPoint(startPoint);
						}
	    			}
		    	}   		    	
				countryCodeChkCnt=7;
			}

			// Holds up to 1000 segment paths, indexed by videoRecCnt.
			videoRecPaths = new String[1000];
	    	final ImageButton reroute_button=(ImageButton) findViewById(R.id.reroute_button);     
	    	// Each tap moves to the next brightness step, wrapping from 3 back to 1, and swaps the
	    	// icon to match.
	    	reroute_button.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 	    		
	    		light_mode=light_mode+1;	    		
		    	if (light_mode>3){light_mode=1;}
		 	    WindowManager.LayoutParams lp = getWindow().getAttributes();    		
	    	    switch (light_mode) {
		        case 1:
		    	    lp.screenBrightness = 1.0f;
		            reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_high_dark);
		            break;
		        case 2:
	    	    	lp.screenBrightness = 0.5f;
		            reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_auto_dark);
		    	    break;
		        case 3:
		        	lp.screenBrightness = 0.3f;	
		        	reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_low_dark);
		        }
		    getWindow().setAttributes(lp);	    		
}   });

			audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			volume_button=(ImageButton)findViewById(R.id.volume_button);
			audioVolume=audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume=audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Maps the current music volume to a level: a ratio of 0.75 or more gives 3, 0.45 or
			// more gives 2, above 0.05 gives 1, and anything else gives 0. For example, 10 of 15
			// is 0.667, which gives level 2.
			double volumeRatio=(double)audioVolume/(double)maxVolume;
			
			if (volumeRatio>=0.75){
				volumeLevel=3;
			}else{
				if (volumeRatio>=0.45){
					volumeLevel=2;	
				}else{
					if(volumeRatio>0.05){
						volumeLevel=1;
					}else{
						volumeLevel=0;
					}
				}
			}
			
	        switch (volumeLevel) {
	        case 0:
	    	    volume_button.setImageResource(R.drawable.ic_bot_volume_muted);               
	            break;
	        case 1:
	    		volume_button.setImageResource(R.drawable.ic_bot_volume_low);
	            break;
	        case 2:
	           	volume_button.setImageResource(R.drawable.ic_bot_volume_medium);
	    	    break;
	        case 3:
	    	    volume_button.setImageResource(R.drawable.ic_bot_volume_high);                
	        	break;
	        	
	        }
	        
			// 0:MUTE  1:LOW  2:MED  3:MAX
	    	volume_button.setOnClickListener(new View.OnClickListener() { 
		    	// Cycles 0, 1, 2, 3 and back to 0, setting the music stream to 0, 35%, 60% or 100%
		    	// of its maximum. With a maximum of 15 the steps are 0, 5, 9 and 15, and the new
		    	// level number is spoken.
		    	public void onClick(View v) { 	    	
		    		volumeLevel=volumeLevel+1;		    		
			    	if (volumeLevel>=4){volumeLevel=0;} 
		 	    	switch (volumeLevel) {
		 	    	case 0:
		    			volume_button.setImageResource(R.drawable.ic_bot_volume_muted);
		    			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		 	    		break;
		 	    	case 1:
		    	    	volume_button.setImageResource(R.drawable.ic_bot_volume_low);
		    	    	audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.35), 0);
		    	    	sayHello("1");
			    	    break;
		 	    	case 2:
		    			volume_button.setImageResource(R.drawable.ic_bot_volume_medium);
		    			audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.6), 0);
		    	    	sayHello("2");
			    	    break;
		 	    	case 3:
		    			volume_button.setImageResource(R.drawable.ic_bot_volume_high);
		    			audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		    	    	sayHello("3");
			            break;
		        }	
	    	}   });
		    	

			ImageButton clear_button=(ImageButton) findViewById(R.id.clear_button);   
	    	clear_button.setOnClickListener(new View.OnClickListener() { 
		    	public void onClick(View v) { 	
		    		// Shows the delete-all confirmation built by BuildDialog2 through
		    		// onCreateDialog.
		    		showDialog(DIALOG2);  
		    }});

	    	isRecording = false;
	    	videoButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					videoStatusChange();	
				}			
	    		
	    	});
	    	
	    	mSurfaceView=(SurfaceView)findViewById(R.id.mSurfaceView);
	    	holder = mSurfaceView.getHolder();
	    	holder.addCallback(this);
	    	// Push buffers are needed for a camera preview on older platform versions; newer ones
	    	// ignore the setting.
	    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			camDatabase=new CamLocDatabaseHelper(this);
	        // The readable database stays open for camLocCheck queries until onDestroy closes it.
	        camDB=camDatabase.getReadableDatabase();

			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        locInfo_2= (TextView) findViewById(R.id.locInfo2);
	        locInfo_3= (TextView) findViewById(R.id.locInfo3);
	  		timeInfo= (TextView) findViewById(R.id.timeInfo);
	  		spentTimeInfo= (TextView) findViewById(R.id.spentTimeInfo);

	    	// Must run before any recording or free-space query, because both use externalpath.
	    	getExternalMounts();

			startTime = System.currentTimeMillis();
			// The timer refreshes the clock, elapsed time and free space every second, and
			// auto-starts recording.
			handler.postDelayed(updateTimer, 1000);
	        if (countryCode.equals("US")||countryCode.equals("GB")||ntCountryCode.equals("US")||ntCountryCode.equals("GB")){
				locInfo_3.setText("   mi/h ");
	        }
			// Requests GPS fixes every 500 ms with no minimum distance, so even small moves update
			// the speed and heading.
			mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER,500,0,mLocationListener01);			  

    	}catch (Exception e){;}          	
	
    }


    //Start the camera preview 
    @Override
    public void surfaceCreated(SurfaceHolder holder) { 
        // Opens the default camera and attaches it to the holder. On failure the camera is
        // released and set to null, so surfaceChanged returns early.
        try { 
            mCamera = Camera.open(); 
            mCamera.setPreviewDisplay(this.holder);
        } catch (Exception exception) { 
            if (mCamera != null) mCamera.release(); 
            mCamera = null; 
        } 
    } 

    // Picks the preferred frame rate and video size once, then restarts the preview.
    @Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // Nothing can be set up without both a surface and an open camera.
        if (holder.getSurface() == null || mCamera == null) return;
        try {
            // The preview may not be running yet, so an exception from stopping it is ignored.
            mCamera.stopPreview();
        }
        catch (Exception e) {}

        Camera.Parameters parameters = mCamera.getParameters();   
        List<Integer> supportedPreviewFrameRates;        
    	// Net effect: 30 fps when the camera lists it, otherwise the highest listed rate. For
    	// example, [15, 30, 60] gives 30 and [15, 24] gives 24, because 20 and 25 never beat the
    	// maximum.
    	if (!framRatesCheck){
    		preferFRP=0;     			
        	supportedPreviewFrameRates = parameters.getSupportedPreviewFrameRates();
        	maxSuppFRP=Collections.max(supportedPreviewFrameRates);
        	preferFRP=maxSuppFRP;
        	if (preferFRP!=30){
		        for (int i = 0; i < supportedPreviewFrameRates.size(); i++) {
		            switch (supportedPreviewFrameRates.get(i)){
		            case 20:
		            	if (preferFRP<20){preferFRP=20;}
		            	break;
		            case 25:
		            	if (preferFRP<25){preferFRP=25;}
		            	break;
		            case 30:
		            	preferFRP=30;
		            	break;
		            }

		            if (preferFRP==30){
		            	break;
		            }
		        }
        	}else{
        		preferFRP=30;
        	}
        	// Stays set for the life of the activity, so later surface changes reuse the chosen
        	// rate.
        	framRatesCheck=true;        		
    	}

    	if (!videoSizeCheck){
    		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();  	
    		// Sorts the sizes by width, widest first.
    		Collections.sort(previewSizes, new Comparator<Camera.Size>() {
		        @Override
		        public int compare(Camera.Size sMain, Camera.Size sRef) {
		            return new Integer(sRef.width).compareTo(new Integer(sMain.width));
		        }
	    		});
    		
	        // Uses the widest size unless it is 1920. Otherwise the first size in descending order
	        // whose width is 640, 720, 800, 1280 or 1920 wins, and the search stops at an unlisted
	        // width under 720. For example, [1600, 1280, 640] gives 1280, while [1600, 704, 640]
	        // keeps 1600.
	        preferWidth=previewSizes.get(0).width;
	        preferHeight=previewSizes.get(0).height;
	        if (preferWidth!=1920){
		        sizeFound=false;
		        for (Camera.Size size : previewSizes) {
		        	switch (size.width){
		            case 640:
		            	sizeFound=true;
		            	break;
		            case 720:
		            case 800:
		            	sizeFound=true;
		            	break;
		            case 1280:
		            	sizeFound=true;
		            	break;
		            case 1920:
		            	sizeFound=true;
		            	break;
		            }	 
		        	if (sizeFound){
		        		preferWidth=size.width;
		        		preferHeight=size.height;        		
		        	}
		            if (!sizeFound){
		            	if (size.width<720){
		            		break;
		            	}
		            }else{
		            	break;
		            }	 
		        	 
		        }   		
	        }
		    videoSizeCheck=true;
    	}
    			     
        int SystemVersion = Build.VERSION.SDK_INT;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The preview is restarted after every surface change, because it was stopped at the top
        // of this method.
        mCamera.startPreview(); 

    }





	/**
	 * Formats the time since startTime as hh:mm:ss; for example, 3725000 ms is 3725 s, which shows
	 * as 01:02:05.
	 */
	private Runnable updateTimer=new Runnable(){
		  public void run() {
		    long timeInMilliseconds = System.currentTimeMillis() - startTime;
		    long timeInSeconds = timeInMilliseconds / 1000;
		    long Hours = timeInSeconds / 3600;
		    long Minutes = (timeInSeconds % 3600)/60;
		    long Seconds = (timeInSeconds % 3600) % 60;

		    spentTimeInfo.setText("  "+ timeFormatter.format(Hours) + ":" +
	                timeFormatter.format(Minutes) + ":" +
	                timeFormatter.format(Seconds)+"  ");			    
			String DateStr = new SimpleDateFormat(" HH:mm").format(new Date());		
			timeInfoStr=DateStr;
			timeInfo.setText(timeInfoStr);	
 			sd_space.setText(SDFreeMemory()+" ");	
 			// Reschedules itself every second until onDestroy removes the callback.
 			handler.postDelayed(this, 1000);

			// start recording automatically after 3 seconds
			if (timeInMilliseconds>=3000&&firstPlay&&!isRecording) {
				// The flag is cleared before toggling, so a failed start is not retried by the
				// timer.
				firstPlay=false;
				videoStatusChange();
			}
		  }
		    		 
    };


	/**
	 * Creates externalpath/ARGPS if it is missing and names the file by local time to the second.
	 * Two starts within the same second therefore get the same path, and the name is also kept in
	 * the name field.
	 */
	private String createFilePath(){

		File videoPath = new File(externalpath);
		File videoPath3 = new File(videoPath, "ARGPS");
			if (!videoPath3.exists()) {videoPath3.mkdir();}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
    	String   date    =    sDateFormat.format(new    java.util.Date());    
    	name=date+".mp4";		
		return new File(videoPath3, name).getAbsolutePath();			
	}	
    
    /**
     * Does nothing when there is no recorder. Otherwise it resets and releases the recorder and
     * then locks the camera again for the activity's own preview.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
        	mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }
    
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }     	
    
    /**
     * Unlocks the camera so MediaRecorder can take it. The setters then follow MediaRecorder's
     * required order: sources, then output format, then output file, size, rate and encoders, with
     * prepare last.
     */
    private boolean prepareVideoRecorder(){
    	mCamera.unlock();
        mMediaRecorder = new MediaRecorder();

        // When a segment reaches maxDurationInMs, this stops and releases the recorder, queues the
        // finished file for media scanning, deletes the oldest file if the count is at the limit,
        // and starts a new segment.
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
		        mMediaRecorder.stop();
		        releaseMediaRecorder();
		        old_path=path;
				// Creating the client is enough: its initializer connects, the connect callback
				// scans old_path, and the completion callback disconnects.
				MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection msc = null;
					{
						msc = new MediaScannerConnection(getApplicationContext(), this);
						msc.connect();
					}
					public void onMediaScannerConnected() {
						msc.scanFile(old_path, null);
					}
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
					}
				};
				videoRecPaths[videoRecCnt] = new String(old_path);
				// Sorts by last-modified time, oldest first, and deletes one file. With the limit
				// at 15, the oldest recording goes each time a segment ends at a count of 15 or
				// more.
				if(videoRecCnt>=maxVideoRecCnt){

					File videoPath = new File(externalpath);
					File videoPath3 = new File(videoPath, "ARGPS");
					File[] files = videoPath3.listFiles();
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File f1, File f2) {
							return Long.valueOf(f1.lastModified()).compareTo(
									f2.lastModified());
						}
					});
					File sauceFile = new File(files[0].getAbsolutePath());
					sauceFile.delete();
				}
		    	isRecording = false;
		    	// The new segment gets its own listener from the recursive prepare call, so the
		    	// rollover repeats every two minutes.
		    	if (prepareVideoRecorder()){
		            mMediaRecorder.start();
		            videoRecCnt=videoRecCnt+1;
		            isRecording = true;     				
	        	}
			} 
		}});

        // The public method list is used below to call recorder settings by name; each matching
        // name is invoked once per method entry.
        Method[] methods = mMediaRecorder.getClass().getMethods();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        path=createFilePath();
        mMediaRecorder.setOutputFile(path);
        mMediaRecorder.setMaxDuration(maxDurationInMs);
        
        // Uses the rate chosen in surfaceChanged, or falls back to 30 fps and records that as
        // preferFRP.
        if (framRatesCheck){
        	mMediaRecorder.setVideoFrameRate(preferFRP);
        }else{
        	mMediaRecorder.setVideoFrameRate(30);
        	preferFRP=30;
        }

        // Falls back to 1920x1080 when surfaceChanged has not yet picked a preview size.
        if (videoSizeCheck){
            mMediaRecorder.setVideoSize(preferWidth, preferHeight); 
        }else{
            mMediaRecorder.setVideoSize(1920, 1080); 
        }     
            
        // Errors from each reflective call are printed and the loop goes on. The values set are
        // 12200 bps audio, 3000000 bps video, an 8000 Hz sample rate and preferFRP.
        for (Method m : methods) {
		       try {
		    	   if (m.getName().equals("setAudioChannels")) {
		    		   m.invoke(mMediaRecorder,String.format("audio-param-number-of-channels=%d", 1));		    		               
		           }else if(m.getName().equals("setAudioEncodingBitRate")){
				        m.invoke(mMediaRecorder, 12200);  
		           }else if(m.getName().equals("setVideoEncodingBitRate")){
				        	m.invoke(mMediaRecorder, 3000000);
		           }else if(m.getName().equals("setAudioSamplingRate")){
				        	m.invoke(mMediaRecorder, 8000);
		           }else if(m.getName().equals("setVideoFrameRate")){
				        	m.invoke(mMediaRecorder, preferFRP);		           
		           }
		        } catch (IllegalArgumentException e) {
		    	    e.printStackTrace();
		    	} catch (IllegalAccessException e) {
		    	    e.printStackTrace();
		    	} catch (InvocationTargetException e) {
		    	    e.printStackTrace();
		    	}

        }
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        
        // On a prepare failure this returns false, and the caller releases the recorder.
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

    
    
    /**
     * Same flow as prepareVideoRecorder, but a CamcorderProfile sets the format, encoders, size
     * and rate in one call. It returns false before unlocking when there is no camera.
     */
    private boolean prepareVideoRecorder2(){
    	if (mCamera == null) return false;
    	mCamera.unlock();
        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
		        mMediaRecorder.stop();
		        releaseMediaRecorder();
		        old_path=path;
				MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection msc = null;
					{
						msc = new MediaScannerConnection(getApplicationContext(), this);
						msc.connect();
					}
					public void onMediaScannerConnected() {
						msc.scanFile(old_path, null);
					}
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
					}
				};
				videoRecPaths[videoRecCnt] = new String(old_path);
				if(videoRecCnt>=maxVideoRecCnt){

					File videoPath = new File(externalpath);
					File videoPath3 = new File(videoPath, "ARGPS");
					File[] files = videoPath3.listFiles();
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File f1, File f2) {
							return Long.valueOf(f1.lastModified()).compareTo(
									f2.lastModified());
						}
					});
					File sauceFile = new File(files[0].getAbsolutePath());
					sauceFile.delete();
				}
		    	isRecording = false;
		    	// If the next segment cannot be prepared, the recorder is released and the button
		    	// goes back to the idle icon.
		    	if (prepareVideoRecorder2()){
		            mMediaRecorder.start();
		            videoRecCnt=videoRecCnt+1;
		            isRecording = true;     				
	        	}else{
		            releaseMediaRecorder();
		            videoButton.setImageResource(R.drawable.ic_bot_icon_video);
	        	}
			} 
		}});

        mMediaRecorder.getClass().getMethods();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        
        
        if (recQua.equals ("H")){
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        }else{
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        }  
        
        path=createFilePath();
        mMediaRecorder.setOutputFile(path);
        mMediaRecorder.setMaxDuration(maxDurationInMs);

        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        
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
           
    /**
     * If recording, stops it, releases the recorder and scans the last file. When the rotation
     * limit has been reached, it also asks for a scan of the external storage root: through
     * scanFile from API 19, or a MEDIA_MOUNTED broadcast before that.
     */
    @Override 
    public void surfaceDestroyed(SurfaceHolder holder) { 

        if(isRecording) { 
        	mMediaRecorder.stop(); 
        	releaseMediaRecorder();
			MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;
				{
					msc = new MediaScannerConnection(getApplicationContext(), this);
					msc.connect();
				}
				public void onMediaScannerConnected() {
					msc.scanFile(path, null);
				}
				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
			};
			int SystemVersion = Build.VERSION.SDK_INT;
			if (videoRecCnt >= maxVideoRecCnt) {
				if (SystemVersion >= 19) {
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() },
							null,
							null);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + externalpath)));
				}
			}
	    	isRecording = false;
    	} 
    	// The camera is released so another app can open it while the surface is gone;
    	// surfaceCreated opens it again.
    	stopCamera(); 
        if (mCamera != null) mCamera.release();       
        mCamera = null; 
    } 
    
    /**
     * Sets JPEG output at 1024x768 and starts the preview; any error is printed and the camera is
     * left as it was.
     */
    private void initCamera() { 
        if (mCamera != null) { 
            try {
                Camera.Parameters parameters = mCamera.getParameters(); 
                parameters.setPictureFormat(PixelFormat.JPEG); 
                parameters.setPictureSize(1024, 768);
                mCamera.setParameters(parameters); 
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
 	 * Converts degrees to integer micro-degrees; for example, 25.0339 becomes 25033900. It returns
 	 * null for a null location.
 	 */
 	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
 	}
 	
	/**
	 * Reverse-geocodes the point and returns the first result's country code. It returns "" for a
	 * null point, no result, a null code or any exception.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp){ 
        List<Address> myList = null; 
        String countryCode="";
        try { 
        	if (gp != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                double geoLatitude = gp.getLatitudeE6() / 1E6;
                double geoLongitude = gp.getLongitudeE6() / 1E6;
        	myList = gc.getFromLocation(geoLatitude, geoLongitude, 1); 
        	if (myList.size()>0){
	        	Address address = myList.get(0); 
	        	countryCode=address.getCountryCode();
	        	if (countryCode==null){countryCode="";}
        	}
        	}
        } catch (Exception e) { 
		e.printStackTrace();
        } 
        return countryCode; 
    }
	
	
	/**
	 * Great-circle distance in km by the spherical law of cosines with R = 6371; for example,
	 * points one degree of latitude apart on one meridian give about 111.2 km.
	 */
	public double GetDistance(double lat1,double lng1,double lat2,double lng2) { 
		double R = 6371;
		return R * 
		Math.acos(
		Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) 
		+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2) - Math.toRadians(lng1)));
	} 

    public static String floatForm (double d) {
        // Rounds to at most two decimals, for example 1.456 to "1.46", using the default locale's
        // decimal separator.
        return new DecimalFormat("#.##").format(d);
    }

	/**
	 * Uses binary units: 1536 gives "1.5 Kb" and 3221225472 gives "3 Gb".
	 */
	public static String bytesToHuman (long size) {

		long KB = 1024;
		long MB = KB * 1024;
		long GB = MB * 1024;

		if (size < KB) return floatForm(size) + " byte";
		if (size >= KB && size < MB) return floatForm((double)size / KB) + " Kb";
		if (size >= MB && size < GB) return floatForm((double)size / MB) + " Mb";
		if (size >= GB) return floatForm((double)size / GB) + " Gb";
		return "??";

	}

	public void getExternalMounts() {
		final Runtime runtime = Runtime.getRuntime();
		try {
			// Only the primary external storage root is used; an exception leaves externalpath as
			// it was.
			externalpath=Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public String SDFreeMemory(){
		StatFs mStatFs = new StatFs(externalpath);
		// The multiplication is done in doubles, so large cards cannot overflow as the product of
		// two ints could.
		double sdAvailSize = (double)mStatFs.getAvailableBlocks()*(double)mStatFs.getBlockSize();
		return bytesToHuman((long) sdAvailSize);
	}
	
	/**
	 * Speaks camDis1 in the TTS language. CHINA picks one of two fixed phrases by whether
	 * cam_loc_no contains "D". US speaks metres, or for countries US, GB and MM miles above
	 * 160.9344 m and feet below. For example, 100 m is "328 feet". JAPAN and CHINA_S say nothing
	 * here.
	 */
	public void playingVoice(){												
		if (mTts_lan_str.equals("CHINA")){
			if (cam_loc_no.indexOf("D")!=-1){
				sayHello(speechFormatter.format(camDis1) + " \u516c\u5c3a \u9055\u898f\u53d6\u7de0"); 
			}else{
				sayHello(speechFormatter.format(camDis1) + " \u516c\u5c3a \u6e2c\u901f\u7167\u50cf"); 
			}
    	}else{
    		if (mTts_lan_str.equals("US")){
    			if (countryCode.equals("US")||countryCode.equals("GB")||countryCode.equals("MM")){
    			 if (camDis1>160.9344){
    				 sayHello(String.format("%.1f", camDis1/1609.344) + " mile speed camera ");    				 
     			 }else{
     				sayHello(mFormatter.format(camDis1/0.3048) + " feet speed camera "); 
     			 }
    			}else{
         			sayHello(speechFormatter.format(camDis1) + " METER SPEED CAMERA ");
    			 }
    		}
    	}        	

	}

	/**
	 * Toggles recording. Stopping ends the file, resets the button and queues a scan. Starting
	 * prepares a recorder, starts it, then trims the ARGPS folder to the newest files.
	 */
	public void videoStatusChange(){

		if (isRecording) {
			mMediaRecorder.stop();
			videoButton.setImageResource(R.drawable.ic_bot_icon_video);
			releaseMediaRecorder();
			mCamera.lock();
			MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;

				{
					msc = new MediaScannerConnection(getApplicationContext(), this);
					msc.connect();
				}

				public void onMediaScannerConnected() {
					msc.scanFile(path, null);
				}

				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
			};
			// After rotation deletes have happened, requests a scan of the whole storage root by
			// the method the API level allows.
			int SystemVersion = Build.VERSION.SDK_INT;
			if (videoRecCnt >= maxVideoRecCnt) {
				if (SystemVersion >= 19) {
					MediaScannerConnection.scanFile(getApplicationContext(),
							new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
							null,
							null);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + externalpath)));
				}
			}
			isRecording = false;
		} else {
			// CamcorderProfile needs API 8, so older systems use the manual settings in
			// prepareVideoRecorder.
			if (Build.VERSION.SDK_INT >= 8) {
				if (!prepareVideoRecorder2()) {
					releaseMediaRecorder();
				} else {
					videoButton.setImageResource(R.drawable.ic_bot_icon_recording);
					mMediaRecorder.start();
					File videoPath = new File(externalpath);
					File videoPath4 = new File(videoPath, "ARGPS");
					// The listing already includes the file just started, so the count covers it.
					File[] files = videoPath4.listFiles();
					int filesCnt = files.length;
					// Sorts by last-modified time, oldest first, so the loop below deletes from
					// the front.
					if (files.length >= 2) {
						Arrays.sort(files, new Comparator<File>() {
							@Override
							public int compare(File f1, File f2) {
								return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
							}
						});
					}

					// keep only the newest recordings
					videoRecCnt = filesCnt;
					// Deletes filesCnt - maxVideoRecCnt + 1 of the oldest files; for example, 17
					// files with a limit of 15 removes 3.
					if (filesCnt >= maxVideoRecCnt) {
						for (int i = 0; i <= filesCnt - maxVideoRecCnt; i++) {
							File sauceFile = new File(files[i].getAbsolutePath());
							sauceFile.delete();
						}
					}
					isRecording = true;
				}
			} else {
				if (!prepareVideoRecorder()) {
					releaseMediaRecorder();
				} else {
					videoButton.setImageResource(R.drawable.ic_bot_icon_recording);
					mMediaRecorder.start();
					File videoPath = new File(externalpath);
					File videoPath4 = new File(videoPath, "ARGPS");
					File[] files = videoPath4.listFiles();
					int filesCnt = files.length;
					if (files.length >= 2) {
						Arrays.sort(files, new Comparator<File>() {
							@Override
							public int compare(File f1, File f2) {
								return Long.valueOf(f1.lastModified()).compareTo(
										f2.lastModified());
							}
						});
					}
					videoRecCnt = filesCnt;
					if (filesCnt >= maxVideoRecCnt) {
						for (int i = 0; i <= filesCnt - maxVideoRecCnt; i++) {
							File sauceFile = new File(files[i].getAbsolutePath());
							sauceFile.delete();
						}
					}
					isRecording = true;
				}
			}
		}

	}

	/**
	 * Finds the nearest listed camera ahead of the driver within range. It sets camDis1 and the
	 * display, announces the camera once per new match, and redraws the marker.
	 */
	public void camLocCheck(){

		// The box is about 1 km each way in latitude, since 0.009 degrees times 111.2 km per
		// degree is 1.0 km.
		latMin=startPoint.getLatitudeE6()/1E6-0.009000;
		latMax=startPoint.getLatitudeE6()/1E6+0.009000;
		lonMin=startPoint.getLongitudeE6()/1E6-0.009000;
		lonMax=startPoint.getLongitudeE6()/1E6+0.009000;
	    Double dri_lat=startPoint.getLatitudeE6()/1E6;
		Double dri_lon=startPoint.getLongitudeE6()/1E6;

		// Rows are ordered by the sum of latitude and longitude differences in degrees, so nearer
		// cameras are tested first. INDEXED BY makes SQLite use index_latlon and fail if that
		// index is missing.
		String s=" select loc_no,name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type,(abs(lat-"+dri_lat+")+abs(lon-"+dri_lon+")) as dis" +
				" from CamLocZ indexed by index_latlon where lat between "+latMin+" and "+latMax+" and lon between "+lonMin+" and "+lonMax+
		" order by  (abs(lat-"+dri_lat+")+ abs(lon-"+dri_lon+")) asc ";	
		camCursor=camDB.rawQuery(s,null);
		String speedLimitStr="?km/h";
		// Results are reset first, so a query with no passing row leaves camDis1 at 0 and hides
		// the camera display.
		cam_alarming_flag=false;
		camDis1=0;
		camDis2=0;
		cam_loc_name="";
		cam_loc_no="";
		String speed_str_s="";
		
		try{
			if (camCursor.moveToFirst()){		
				for (int j=0;j<camCursor.getCount();j++) {						
					cam_loc_no=camCursor.getString(camCursor.getColumnIndex("loc_no"));
					cam_loc_name=camCursor.getString(camCursor.getColumnIndex("name"));
					foundLat=camCursor.getDouble(camCursor.getColumnIndex("lat"));
					foundLon=camCursor.getDouble(camCursor.getColumnIndex("lon"));
					speedLimitStr=camCursor.getString(camCursor.getColumnIndex("speed_limit"));
					speed_str_s=camCursor.getString(camCursor.getColumnIndex("limit_type"));
					int dirResult1=camCursor.getInt(camCursor.getColumnIndex("dir_value1"));
					int dirResult2=camCursor.getInt(camCursor.getColumnIndex("dir_value2"));
					Location.distanceBetween(startPoint.getLatitudeE6()/1E6,startPoint.getLongitudeE6()/1E6,foundLat,foundLon, results);
					camDis=results[0];
					// Maps the bearing from the -180 to 180 range into 0 to 360.
					camBearing=(results[1]+360)%360;
					// Angle between the travel direction and the direction to the camera; a value
					// near 0 or near 360 means the camera is ahead.
					deltaAng=Math.abs(driveBearing-camBearing);
					// the camera counts if the driving direction is within 30 degrees of one of its directions
                    boolean dir_flag;
                    // A camera direction matches when it is within 30 degrees of the heading,
                    // counting the wrap at 360. For example, heading 355 with direction 10 differs
                    // by 345, which is 330 or more and so matches. A dir_value2 above 360 means
                    // the camera has no second direction.
                    if(Math.abs(driveBearing-dirResult1)>30&&Math.abs(driveBearing-dirResult1)<330){
                        if (dirResult2>360){
                            dir_flag=false;
                        }else{
                            dir_flag=!(Math.abs(driveBearing-dirResult2)>30&&Math.abs(driveBearing-dirResult2)<330);
                        }
                    }else{
                        dir_flag=true;
                    }

					// Beyond 200 m the camera must be within 45 degrees of straight ahead, and
					// closer in within 75. The range is 350 m below 70 km/h and 700 m at or above
					// it. For example, at 90 km/h a camera 500 m away at 20 degrees qualifies, but
					// at 50 km/h it does not.
					if (dir_flag&&(((deltaAng<=45||deltaAng>=315)&&camDis>=200)||((deltaAng<=75||deltaAng>=285)&&camDis<200)) &&(driveSpeed<70&&camDis<=350||driveSpeed>=70&&camDis<=700)){
						cam_alarming_flag=true;
						camDis1=camDis;
						// A different camera makes every band announceable again and re-arms the
						// one-time alarm.
						if(foundLat!=foundLatOld||foundLon!=foundLonOld){
							v700_flag=false;
							v600_flag=false;
							v500_flag=false;
							v400_flag=false;
							v350_flag=false;
							v300_flag=false;
							v250_flag=false;
							v200_flag=false;
							v150_flag=false;
							v100_flag=false;
							v50_flag=false;
							v20_flag=false;
							camFirstAlarm=true;
						}
						foundLatOld=foundLat;
						foundLonOld=foundLon;
						// The first passing row wins, and any later rows are not examined.
						break;
					}else{
						// The cursor only moves here, at the end of a row that did not qualify, so
						// each row is tested once.
						camCursor.moveToNext();
					}												
				}
			}					 
		}catch(Exception e){}
		camCursor.close();
		 
	   
	    // Wraps the call counter so the band check below runs on every tenth call.
	    if (sleep_cycle>=max_sleep_cycle){sleep_cycle=0;}

		if (camDis1>0){
				cam1.setText(mFormatter.format(camDis1)+"m"+" "+cam_loc_name);
				cam1.setVisibility(View.VISIBLE);
				imgCam.setVisibility(View.VISIBLE);
				imgCam_s.setVisibility(View.VISIBLE);
				// Shows the icon for the listed speed limits and hides it for any other text.
				if (speedLimitStr.equals("50km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s50_s);
				}else if (speedLimitStr.equals("60km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s60_s);
				} else if (speedLimitStr.equals("70km/h")) {
					imgCam_s.setImageResource(R.drawable.cam_s70_s);
				}else if (speedLimitStr.equals("80km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s80_s);
				}else if (speedLimitStr.equals("90km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s90_s);
				}else if (speedLimitStr.equals("100km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s100_s);
				}else if (speedLimitStr.equals("110km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s110_s);
				}else if (speedLimitStr.equals("40km/h")){
					imgCam_s.setImageResource(R.drawable.cam_s40_s);
				}else{
					imgCam_s.setVisibility(View.INVISIBLE);
				}

					// Only one branch can fire per camera, because each one clears camFirstAlarm.
					// For CHINA_S, a first sighting at 600 m on a tenth call plays the 600 m clip
					// and then, 1450 ms later, the camera clip. Distances in the gaps, such as 450
					// m or above 720 m, play nothing here.
					if (sleep_cycle==0){
						if (camDis1<720&&camDis1>=680&&camFirstAlarm){
							if (!v700_flag){
								v700_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh700m,1450);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}else if (camDis1<620&&camDis1>=580&&camFirstAlarm){
							if (!v600_flag){
								v600_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh600m,1450);
								}else{
									playingVoice();
								}
	     	    				camFirstAlarm=false;
							}
						}else if (camDis1<520&&camDis1>=480&&camFirstAlarm){
							if (!v500_flag){
								v500_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh500m,1450);
								}else{
									playingVoice();
								}
	     	    				camFirstAlarm=false;
							}
						}else if (camDis1<420&&camDis1>=400&&camFirstAlarm){
							if (!v400_flag){
								v400_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh400m,1450);
								}else{
									playingVoice();
								}
	     	    				camFirstAlarm=false;
							}
						}else if (camDis1<400&&camDis1>=350&&camFirstAlarm){
							if (!v350_flag){
								v350_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh350m,1900);
								}else{
									playingVoice();
								}
	     	    				camFirstAlarm=false;
							}
						}else if (camDis1<350&&camDis1>=300&&camFirstAlarm){
							if (!v300_flag){
								v300_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh300m,1350);
								}else{
									playingVoice();
								}
	     	    				camFirstAlarm=false;
							}
						}else if (camDis1<300&&camDis1>=250&&camFirstAlarm){
							if (!v250_flag){
								v250_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh250m,2050);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}	
						}else if (camDis1<250&&camDis1>=200&&camFirstAlarm){
							if (!v200_flag){
								v200_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh200m,1550);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}else if (camDis1<200&&camDis1>=150&&camFirstAlarm){
							if (!v150_flag){
								v150_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh150m,1900);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}else if (camDis1<150&&camDis1>=100&&camFirstAlarm){
							if (!v100_flag){
								v100_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh100m,1350);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}else if (camDis1<100&&camDis1>=50&&camFirstAlarm){
							if (!v50_flag){
								v50_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh50m,1300);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}else if (camDis1<50&&camDis1>=0&&camFirstAlarm){
							if (!v20_flag){
								v20_flag=true;
								if (mTts_lan_str.equals("CHINA_S")){
									playingThreadSPL(R.raw.zh20m,1300);
								}else{
									playingVoice();
								}
								camFirstAlarm=false;
							}
						}
					}
					// Outside CHINA_S a new camera is always announced on its first detection,
					// even between tenth calls or in a band gap.
					if (camFirstAlarm){
						if (!mTts_lan_str.equals("CHINA_S")){
							playingVoice();
							camFirstAlarm=false;
						}
					}

			}else{
				cam1.setVisibility(View.INVISIBLE);
				imgCam.setVisibility(View.INVISIBLE);
				imgCam_s.setVisibility(View.INVISIBLE);
				// Forgetting the old coordinates means the same camera found again later counts as
				// new and is announced again.
				foundLatOld=0;
				foundLonOld=0;
			}		
	       
	        sleep_cycle=sleep_cycle+1;

		if (mViewMarkTarget != null) {
			mViewMarkTarget.invalidate();
		} 		
	}

	/**
	 * Plays the distance clip, waits intervalInMs on a background thread, then plays the regular
	 * or "D" camera clip according to cam_loc_no at that moment.
	 */
	public void playingThreadSPL(final int sID,final long intervalInMs){  
		   new Thread(){  
		    public void run() {
			   	sound.playShortResource(sID);
			    try {
				    sleep(intervalInMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    if(cam_loc_no.indexOf("D")!=-1){
			    	sound.playShortResource(R.raw.dspeedcam);
			    }else{
			    	sound.playShortResource(R.raw.speedcam);
			    }
		    }  
		   }.start();  
		  }  

	/**
	 * Picks the best enabled provider for fine accuracy with bearing and speed, then reads its
	 * last fix. Any exception, for example when no provider is enabled, is printed and leaves
	 * mLocation01 unchanged.
	 */
	public void getLocationProvider(){
		try{
			Criteria criteria = new Criteria();		        
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW); 
			strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
			mLocation01=mLocationManager01.getLastKnownLocation(strLocationProvider);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	 
	
	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) { 
			mLocation01=location;

			if (mLocation01!=null){
				driveBearing = mLocation01.getBearing();
				// Converts m/s to km/h; for example, 25 m/s is 90 km/h.
				driveSpeed = location.getSpeed()*3.6;
				// Once set, this is never cleared, and the compass switches from sensor azimuth to
				// GPS bearing for the rest of the activity.
				if (driveSpeed>1){navStart=true;}
				startPoint=getGeoByLocation(mLocation01);
				
		        if (countryCode.equals("")){
					countryCode=getAddressbyGeoPoint(startPoint);
					if (countryCode.equals("")&&countryCodeChkCnt<=8){
						countryCode=getAddressbyGeoPoint(startPoint);
					}
		    	}   		    	
				countryCodeChkCnt=9;
				// Falls back to the network country when geocoding gives nothing, so later fixes
				// retry the geocoder only while countryCode stays empty.
				if (countryCode.equals("")){countryCode=ntCountryCode;} 
		        // US and GB show miles per hour; for example, 90 km/h becomes 55.9, displayed as
		        // "56".
		        if (countryCode.equals("US")||countryCode.equals("GB")){
					driveInfo2=speedFormatter.format(driveSpeed / 1.609344);
					locInfo_3.setText("   mi/h ");
				}else{
					driveInfo2=speedFormatter.format(driveSpeed);
					locInfo_3.setText("   km/h ");
				}
				locInfo_2.setText(driveInfo2);

				// Camera checks run only while moving at 1 km/h or more, in country TW, with the
				// alarm preference on.
				if (driveSpeed>=1){
					if (countryCode.equals("TW")){
						if (camAlarmStr.equals("Y")){camLocCheck();}
					}
				}

			}
		}
		public void onProviderDisabled(String provider) { 
			mLocation01=null;
		} 
		public void onProviderEnabled(String provider) { 
		} 
		public void onStatusChanged(String provider,int status,Bundle extras) { 
		}		
	};
	
	

		
	/**
	 * Shows the battery percentage and picks an icon in steps of 100, 80, 60, 40, 20, 10 and 0,
	 * with the charging variants while charging. For example, 65% while charging shows the 60
	 * charging icon.
	 */
	private BroadcastReceiver batteryInfoReceiver=new BroadcastReceiver(){
	
	        @Override
	        public void onReceive(Context arg0, Intent intent) {
	                // Both extras default to 0 when missing.
	                int level = intent.getIntExtra("level", 0);
	                int status = intent.getIntExtra("status", 0);
				mBatInfo.setText("       "+Integer.toString(level)+"%  ");
					if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
	            	if (level>=100){		            		
	            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100c);
	            	}else{
	            		if (level>=80&&level<100){mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80c);}else if (level>=60&&level<80){
							mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60c);
							}else if (level>=40&&level<60){
								mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40c);
								}else if (level>=20&&level<40){
									mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20c);
									}else if (level>=10&&level<20){
										mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10c);
										}else if (level>=0&&level<10){
											mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0c);	
											}
	            	}		            			            		
	            }else{
	            	if (level>=100){mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100);}else 
	            		if (level>=80&&level<100){mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80);}else if (level>=60&&level<80){
							mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60);
							}else if (level>=40&&level<60){
			            				mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40);
			            				}else if (level>=20&&level<40){
												mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20);
												}else if (level>=10&&level<20){
													mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10);
													}else if (level>=0&&level<10){
														mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0);
														}	    		            	
	            }	            		
	        }
	
	};	 


	/**
	 * Chooses the speech language by comparing a localized resource string with fixed texts. Each
	 * Chinese or Japanese branch falls back to a US voice when that locale is unavailable, and for
	 * Chinese the fallback is marked CHINA_S. The single | between the two comparisons gives the
	 * same result as ||.
	 */
	@Override
	  public void onInit(int status) { 
		if (status == TextToSpeech.SUCCESS) { 
			if (getString(R.string.about_us_tab_str).equals("About Us")){
				mTts.setLanguage(Locale.US); 
				mTts_lan_str="US";
			}else if (getString(R.string.about_us_tab_str).equals("\u95dc\u65bc\u6211\u5011")||getString(R.string.about_us_tab_str).equals("\u5173\u4e8e\u6211\u4eec")){
				int checkCTSResult=mTts.isLanguageAvailable(Locale.CHINA);
				if(checkCTSResult == TextToSpeech.LANG_COUNTRY_AVAILABLE|checkCTSResult == TextToSpeech.LANG_AVAILABLE){
		            mTts.setLanguage(Locale.CHINA);
					mTts_lan_str="CHINA";    	
		        }else{
			          // Language data is missing or the language is not supported.
		        	mTts.setLanguage(Locale.US);
					mTts_lan_str="CHINA_S";    	
		         }				
			}else if (getString(R.string.about_us_tab_str).equals("\u304a\u554f\u3044\u5408\u308f\u305b")){
				int checkCTSResult=mTts.isLanguageAvailable(Locale.JAPAN);
				if(checkCTSResult == TextToSpeech.LANG_COUNTRY_AVAILABLE|checkCTSResult == TextToSpeech.LANG_AVAILABLE){
		            mTts.setLanguage(Locale.JAPAN);
					mTts_lan_str="JAPAN";    	
		        }else{
			          // Language data is missing or the language is not supported.
		        	mTts.setLanguage(Locale.US);
					mTts_lan_str="US";    	
		         }				
			} else{
				mTts.setLanguage(Locale.US); 
				mTts_lan_str="US";
			 }
	    }
	    else {
	      // Initialization failed.
	      Log.e(TAG, "Could not initialize TextToSpeech.");
	    }
	  }	 

	/**
	 * QUEUE_FLUSH drops anything still queued, so a new announcement cuts off the previous one.
	 */
	private void sayHello(String speakStr) {
	    String hello = HELLOS[RANDOM.nextInt(HELLOS.length)];    	
	    mTts.speak(speakStr, TextToSpeech.QUEUE_FLUSH, null);    		    	
	  }	  
	  
	private static final Random RANDOM = new Random();
	private static final String[] HELLOS = 
	{
	   " 1 2 3 4 5 6 7 8 9 10 SPEECH TEST" 
	};	  
	
	@Override
	public void onDestroy() {
		// Releases the speech engine, GPS listener, timer, battery receiver and database that
		// onCreate set up.
		if (mTts!=null){
			mTts.stop();
			mTts.shutdown();
		}			
		mLocationManager01.removeUpdates(mLocationListener01);
		handler.removeCallbacks(updateTimer);
		unregisterReceiver(batteryInfoReceiver);
		camDB.close();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}


    /**
     * Both sensors are registered at game rate while the activity is in the foreground; onPause
     * removes the listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, magnetic, SensorManager.SENSOR_DELAY_GAME);
    }
	
	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(sensorEventListener);
		super.onPause();
	}
	

	/**
	 * Confirms deletion of every .mp4 in ARGPS. While recording, the file at path is kept; its
	 * name is rebuilt the same way createFilePath builds it, so the two strings compare equal.
	 * Afterwards videoRecCnt is reset to 0.
	 */
	private Dialog BuildDialog2(Context context) {
		alb_SimpleDialog2 = new AlertDialog.Builder(context);
		alb_SimpleDialog2.setCancelable(true);
		alb_SimpleDialog2.setMessage(getString(R.string.rec_del_all_file_str));
		alb_SimpleDialog2.setPositiveButton(getString(R.string.rec_ok_str), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File videoPath = new File(externalpath);
				File videoPath4 = new File(videoPath, "ARGPS");
				ArrayList<File> fileList = new ArrayList<File>();
				// delete all recordings except the one currently being written
				for (File f : videoPath4.listFiles()) {
					if (!f.isDirectory()&& f.getName().endsWith(".mp4")) {
						if (!isRecording){
							f.delete();
						}else{
							String tempPathS=videoPath4+File.separator+f.getName();
							if (!path.equals(tempPathS))
							{f.delete();}								
						}
					}
				}
				videoRecCnt=0;
			}
		});
	
	alb_SimpleDialog2.setNegativeButton(getString(R.string.rec_cancel_str),new DialogInterface.OnClickListener()
	{
	   public void onClick(DialogInterface dialog, int which){
	   }
	});
		
	return alb_SimpleDialog2.create();
	
	}
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
    
    Dialog dialog = null;  
    
    switch (id) {  
      
    case DIALOG2: 
    	dialog = BuildDialog2(this);  
    break;
    
    default:  
    	dialog = null;  
    break;
    }  
    return dialog;    
    }


	/**
	 * Draws a red line from the bottom centre to the camera's position projected onto the screen,
	 * and a square at its end. It reads camDis1, camBearing and driveBearing from the activity.
	 */
	class DrawMarkTarget extends View {
		private boolean mAnimate;
		private Paint paintTarget;
		private Path mPathTarget = new Path();

		public DrawMarkTarget(Context context) {
			super(context);
		}
		// Draws a line from the bottom centre to the detected camera and a box around its position.
		@Override
		protected void onDraw(Canvas canvas) {
			mPathTarget = new Path();

			paintTarget = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintTarget.setStrokeWidth(5);
			paintTarget.setStyle(Paint.Style.STROKE);
			paintTarget.setColor(0x88FF0000);

			// Works in 320-tall units and widens screens wider than 532 units. For example, 2400
			// px at 3.375 gives 711.1 units, which becomes 800 after widening and then 2700 px.
			float screen_width=screenX/pd2PixDM;
			if(screen_width>532){
				screen_width=(screen_width-532)/2+screen_width;
			}

			int width = (int)((int)screen_width*pd2PixDM);
			// smallest half width of the target box
			long temp_arrow_dot=Math.round(width*0.005859375);
			int viewHeight=(int)(pd2PixDM*320);
			int halfWidth=width/2;
			int twoFifthHeight=viewHeight*2/5;
			int threeFifthHeight=viewHeight*3/5;

				// Moves the origin to the horizontal centre. Only for scales between 1.5 and 3
				// does it also shift down by (scale - 1.5) * 34 px; for example, 2.25 gives 25.5
				// px.
				if (pd2PixDM<=1.5){canvas.translate(halfWidth, 0);}else{
					if (pd2PixDM>=3){canvas.translate(halfWidth, 0);}else{
						canvas.translate(halfWidth, (float) ((pd2PixDM-1.5)*34));
					}
				}

			// Camera direction relative to the heading, clockwise from 0 to 360; for example,
			// camera 30 with heading 350 gives 40.
			double relBearing=(camBearing+360-driveBearing)%360;
			long markX;
			double markY;
					if(camDis1>0){
					NR1D_X=0;
					NR1D_Y=0;
					// All four branches amount to X = d*sin(rel) and Y = d*cos(rel); for example,
					// rel 40 with d 300 gives X 193 and Y 230.
					if(relBearing>=0&&relBearing<=90){
						TD_X=NR1D_X+Math.round(camDis1*Math.sin(Math.toRadians(relBearing)));
						TD_Y=NR1D_Y+Math.round(camDis1*Math.cos(Math.toRadians(relBearing)));
					}else if(relBearing>270&&relBearing<=360){
						TD_X=NR1D_X-Math.round(camDis1*Math.cos(Math.toRadians(relBearing-270)));
						TD_Y=NR1D_Y+Math.round(camDis1*Math.sin(Math.toRadians(relBearing-270)));
					}else if(relBearing>90&&relBearing<=180){
						TD_X=NR1D_X+Math.round(camDis1*Math.cos(Math.toRadians(relBearing-90)));
						TD_Y=NR1D_Y-Math.round(camDis1*Math.sin(Math.toRadians(relBearing-90)));						
					}else if(relBearing>180&&relBearing<=270){
	           			TD_X=NR1D_X-Math.round(camDis1*Math.cos(Math.toRadians(270-relBearing)));
						TD_Y=NR1D_Y-Math.round(camDis1*Math.sin(Math.toRadians(270-relBearing)));						
					}
					absTD_Y=Math.abs(TD_Y);
					absTD_X=Math.abs(TD_X);
					long top_path_w_h;
					long bottom_path_w_h;
					long full_arrow=1;
					int temp_absTD_Y;
					double full_path_high;

					// Picks the table row for the distance ahead in 10 m steps, capped at row 59;
					// 230 m uses row 23, which is {47, 602}.
					if (absTD_Y>=0&&absTD_Y<600){
						temp_absTD_Y=(int) absTD_Y/10;
					}else{
						temp_absTD_Y=59;
					}

					if (absTD_Y>600){
						// Beyond 600 m the height grows by one unit per 10 m past row 59; for
						// example, 800 m uses 647 + 20.
						full_path_high=(path_w_h_t[59][1]+(absTD_Y-600)*full_arrow/10)/1920*viewHeight;
						if (absTD_Y>2000){
							// Beyond 2000 m the width shrinks by one unit per 200 m, but not below
							// 1.5.
							double top_wid=path_w_h_t[59][0]-(absTD_Y-2000)*full_arrow/200;
							if (top_wid<1.5){top_wid=1.5;}
							top_path_w_h=Math.round(top_wid/2/2560*width*absTD_X/3.5);
						}else{
							top_path_w_h=Math.round(path_w_h_t[temp_absTD_Y][0]/2/2560*width*absTD_X/3.5);
						}
					}else{
						// Scales the table height from a 1920 reference to the view; for example,
						// 602 with a 1080 px view gives 339 px.
						full_path_high=path_w_h_t[temp_absTD_Y][1]/1920*viewHeight;
						top_path_w_h=Math.round(path_w_h_t[temp_absTD_Y][0]/2/2560*width*absTD_X/3.5);
					}
					// Half the row width scaled from a 2560 reference to the screen. This is the
					// box half-size when it beats the minimum; for example, 47 at 2700 px gives
					// 25.
					bottom_path_w_h=Math.round(path_w_h_t[temp_absTD_Y][0]/2/2560*width);
					if (bottom_path_w_h>=temp_arrow_dot){temp_arrow_dot=bottom_path_w_h;}
					// Signs follow the offset, so cameras to the left or behind get negative
					// coordinates.
					if(TD_X>=0){markX=Math.round(top_path_w_h);}else{markX=-Math.round(top_path_w_h);}
					if(TD_Y>=0){markY=Math.round(full_path_high);}else{markY=-Math.round(full_path_high);}

					}else{
						markX=0;
						temp_arrow_dot=0;
						markY=0;
					}

			if(camDis1>0){
				// Starts at the bottom centre, raised 36 scale units. close() returns the line to
				// its start, so the stroke runs out and back.
				mPathTarget.moveTo(0, viewHeight-pd2PixDM*34-pd2PixDM*2);
				double baseY=viewHeight-markY;
				mPathTarget.lineTo(markX, (float)(baseY-pd2PixDM*2));
				mPathTarget.close();
				canvas.drawPath(mPathTarget, paintTarget);

				// The square is 2*temp_arrow_dot wide and tall, centred on markX, and sits just
				// above the line's end.
				float boxRight=markX+temp_arrow_dot;
				mPathTarget.moveTo(boxRight, (float)(baseY-pd2PixDM*2));
				mPathTarget.lineTo(boxRight, (float)(baseY-pd2PixDM*2-2*temp_arrow_dot));
				float boxLeft=markX-temp_arrow_dot;
				mPathTarget.lineTo(boxLeft, (float)(baseY-pd2PixDM*2-2*temp_arrow_dot));
				mPathTarget.lineTo(boxLeft, (float)(baseY-pd2PixDM*2));
				mPathTarget.close();
				canvas.drawPath(mPathTarget, paintTarget);
			}
		}
		/**
		 * Fills the whole marker view with opaque black.
		 */
		void clear(Canvas canvas) {
			Paint paint = new Paint();
			paint.setARGB(255, 0, 0, 0);
			canvas.drawRect(new Rect(0, 0, mViewMarkTarget.getWidth(), mViewMarkTarget.getHeight()), paint);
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
	 * Draws a green heading arrow inside a glass ring, with a red north label, near the top-left
	 * corner of the screen.
	 */
	class DrawOnTop extends View {
		private boolean mAnimate;
		private long mNextTime;
		private Paint textPaint;
		private Paint circlePaint;
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		int[] glassGradientColors;
		float[] glassGradientPositions; 
		int[] borderGradientColors;
		float[] borderGradientPositions; 
		public DrawOnTop(Context context) {
			super(context);
			// Arrow shape whose notch sits at 13 dp below the origin, which is the pivot used for
			// rotation in onDraw.
			mPath.moveTo(0, -13 * pd2Pix);
			mPath.lineTo(-5 * pd2Pix, 15 * pd2Pix);
			mPath.lineTo(0, 13 * pd2Pix);
			mPath.lineTo(5 * pd2Pix, 15 * pd2Pix);
			mPath.close();
		}
		// Compass: arrow, glass circle and a north label.
		@Override
		protected void onDraw(Canvas canvas) {
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.GREEN);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.translate(33 * pd2Pix, 35 * pd2Pix);
			float rotateAngle = 0;
			// With no sensor reading yet the arrow is unrotated. After the first GPS speed above 1
			// km/h it follows driveBearing, and before that the sensor azimuth.
			if (mValues != null) {
				if (navStart) {
					canvas.rotate(driveBearing, 0, 13 * pd2Pix);
					rotateAngle = -driveBearing;
				}else{
					canvas.rotate(mValues[0], 0, 13 * pd2Pix);
					rotateAngle = -mValues[0];
				}
			}
			canvas.drawPath(mPath, mPaint);
			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(Color.RED);

			circlePaint.setStyle(Paint.Style.STROKE);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextSize(pd2Pix * 10);
			int Y_EXTEND = (int) (pd2Pix * 13);
			Point mScreenCenter = new Point(0, Y_EXTEND);
			int radius = (int) (30 * pd2Pix);
				int textStroke = (int) (pd2Pix * 5);

			// Insetting the 30 dp radius by 5 dp gives a 25 dp ring, the same radius as the
			// gradient below.
			RectF mRect = new RectF(mScreenCenter.x - radius + textStroke, mScreenCenter.y	- radius + textStroke, mScreenCenter.x + radius - textStroke, mScreenCenter.y + radius - textStroke);

			glassGradientColors=new int[]{Color.argb(0, 245, 245, 245),Color.argb(0, 245, 245, 245),Color.argb(50, 245, 245, 245),Color.argb(100, 245, 245, 245),Color.argb(65, 245, 245, 245)};
			// Transparent up to 80% of the radius, with a light rim that peaks at 94%.
			glassGradientPositions=new float[]{0f, 0.80f, 0.9f, 0.94f, 1.0f};
			RadialGradient radialGradient = new RadialGradient(mScreenCenter.x, mScreenCenter.y,25*pd2Pix, glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(radialGradient);
			canvas.drawOval(mRect, paint);

			// Then draw the actual oval.
			circlePaint.setStrokeWidth(2 * pd2Pix);
			canvas.drawOval(mRect, circlePaint);
			// Rotating back by the same angle about the same pivot undoes the arrow's turn, so the
			// label is drawn upright.
			canvas.rotate(rotateAngle, 0, 13 * pd2Pix);	       	            
	
			// Places the label at 13 - 30 = -17 dp, just above the ring.
			canvas.drawText(getString(R.string.rec_north_str), -5 * pd2Pix, mScreenCenter.y - radius, textPaint);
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

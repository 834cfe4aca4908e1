/*
 * Shows a full-screen landscape camera preview, records it as consecutive MP4 segments of up to
 * two minutes in an ARGPS folder, and overlays speed, clock, elapsed time, battery, free space, a
 * compass and a speed-camera mark. onCreate builds the views and starts GPS updates and a
 * one-second timer; the surface callbacks open the camera and start the preview; the timer starts
 * recording once after three seconds. Each finished segment is media-scanned, may lead to deletion
 * of the oldest file, and is followed by a new one. GPS fixes feed camLocCheck, whose distance and
 * bearing fields drive voice warnings and the DrawMarkTarget overlay.
 */
package com.w.argps;

import android.Manifest;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class videoRecHUD extends Activity implements SurfaceHolder.Callback, TextToSpeech.OnInitListener
{
	private SurfaceView mSurfaceView;
	
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	private SurfaceHolder holder;
	SurfaceHolder mSurfaceHolder;
	private Camera mCamera;	
    /**
     * Absolute path of the segment being written, assigned by createFilePath inside both prepare
     * methods; the stop paths scan it and the delete-all dialog compares against it to keep the
     * live file.
     */
    private String path;
    private MediaRecorder mMediaRecorder;
    /**
     * True only between a successful MediaRecorder.start and the next stop; every stop path checks
     * it first, since stop on a recorder that was never started throws IllegalStateException.
     */
    private boolean isRecording;	    
    private ImageButton start_button;
    /**
     * Current position in microdegrees, null until a fix is known; camLocCheck dereferences it,
     * and the two camera-location buttons check it before use.
     */
    private GeoPoint  startPoint = null; 
    
    
    //audio
    private AudioManager audio;
    /**
     * Music-stream volume and its maximum, read once in onCreate to choose the starting
     * volumeLevel; the volume button later sets levels as fractions of maxVolume.
     */
    private int audioVolume;
    private int maxVolume;
    
    //alertdialog
	private final static int DIALOG2 = 2;
	private final static int DIALOG3 = 3;
	//sensorManager
    private SensorManager mSensorManager;
	public final LocationListener mLocationListener01  = new mLocationListener01();
	private LocationManager mLocationManager01;
	private TextView locInfo;    
	private TextView timeInfo;
	private TextView locInfo_2;    
	private TextView locInfo_3;    
	private TextView spentTimeInfo;	
	private DrawOnTop mView;
	private DrawMarkTarget mViewMarkTarget; 
    /**
     * Latest device orientation in degrees as azimuth, pitch and roll, written by
     * sensorEventListener and read by DrawOnTop only while navStart is false; null until both
     * sensors have reported.
     */
    private float[] mValues;
    private TextView mBatInfo;
    private ImageButton mToolBarBattery;
    LayoutInflater controlInflater = null;
    private TextToSpeech mTts;
    private static final String TAG = "TextToSpeechDemo";
    private static final String[] HELLOS = {" 1 2 3 4 5 6 7 8 9 10 SPEECH TEST"};
    /**
     * One of US, CHINA, CHINA_S or JAPAN, set by onInit; it selects how camLocCheck and
     * playingVoice announce a camera, and CHINA_S means recorded clips instead of speech. Warnings
     * raised before onInit runs take the US branch.
     */
    private String mTts_lan_str = new String("US");
    private static final Random RANDOM = new Random();
    private String strLocationProvider = new String("");
    private String timeInfoStr = new String("");   
    /**
     * Brightness step 1, 2 or 3 for 1.0, 0.5 and 0.3, advanced by the brightness button; it starts
     * at 1 to match the full brightness set in onCreate.
     */
    private int light_mode = 1;
    private NumberFormat speedFormatter = new DecimalFormat("####");
    private NumberFormat timeFormatter = new DecimalFormat("00");
    private double driveSpeed = 0.0;
    boolean light_off = false;
    private Location mLocation01 = null;
    /**
     * Search box for camLocCheck: the current latitude and longitude plus or minus 0.009 degrees,
     * about 1 km of latitude each way.
     */
    private double latMin;
    private double latMax;
    private double lonMin;
    private double lonMax;
    private TextView cam1;
    private TextView cam2;
    private TextView mem_space;
    private TextView sd_space;
    private String driveInfo2;
    private ImageView imgCam;
    private ImageView imgCam_s;
    /**
     * videoRecCnt counts recorded segments and indexes videoRec; once it reaches maxVideoRecCnt
     * the rollover deletes the oldest file in the folder and the stop paths rescan the whole
     * storage root.
     */
    private int videoRecCnt=0;
    private int maxVideoRecCnt = 15; 
    private ImageButton volume_button; 
    private String old_path;
    private double currentAcceleration;
    private double maxAcceleration = 0.0;
    private Handler handler = new Handler();
    private SoundPoolPlayerRec sound;
    /**
     * Set once speed exceeds 1 km/h and not cleared anywhere in this class; from then on DrawOnTop
     * turns the arrow by the GPS bearing instead of the magnetometer azimuth.
     */
    private boolean navStart = false;
    /**
     * Frame rate chosen once by surfaceChanged from the supported preview rates; only
     * prepareVideoRecorder uses it, and it falls back to 30 when the check has not run.
     */
    private boolean framRatesCheck = false;
    private int preferFRP = 0;
    private int maxSuppFRP = 0;
    /**
     * Video size chosen once by surfaceChanged from the supported preview sizes and used by
     * prepareVideoRecorder; 1920 by 1080 applies when the check has not run.
     */
    private boolean videoSizeCheck = false;
    private boolean sizeFound = false;
    private int preferWidth = 0;
    private int preferHeight = 0;
    /**
     * countryCode decides speed units, the TW-only camera check and mile or feet speech; it comes
     * from the Taiwan box, the geocoder, or finally ntCountryCode, the upper-cased network
     * operator ISO code.
     */
    private String countryCode = "";
    private String ntCountryCode = "";
    private int countryCodeChkCnt = 0;
    private boolean firstPlay = true;       
    /**
     * Settings from the preSet preferences: recQua H selects high CamcorderProfile quality and
     * anything else low; camAlarmStr must be Y for camera checks to run.
     */
    private String recAutoStr = " " ;
    private String recQua = " " ;
    private String camAlarmStr = " " ;
    /**
     * Helper and database handle opened in onCreate; camLocCheck queries the CamLocZ table through
     * camDB, dialog 3 deletes from it, and onDestroy closes it.
     */
    private CamLocDatabaseHelper camDatabase = null; 
    private Cursor camCursor = null;	 
    private SQLiteDatabase camDB = null;
    private String passedCamLocStr = "";  
    private int camAlarmCnt=0;     
	/**
	 * Output of Location.distanceBetween in camLocCheck: index 0 is the distance in metres, index
	 * 1 the initial bearing from the car to the camera in degrees, index 2 the final bearing.
	 */
	private float[] results = new float[3];
	/**
	 * True only while the last camLocCheck found a camera that passed its filters; dialog 3
	 * deletes nothing unless it is set.
	 */
	private boolean cam_alarming_flag = false;	
	private String mCamId;
	/**
	 * Coordinates and direction name of the matched camera; 999 means none was found, since no
	 * real latitude reaches it, and dialog 3 tests for that value.
	 */
	private double foundLat = 999.0;
	private double foundLon = 999.0;
	private String foundDir = "";
	/**
	 * Coordinates of the camera matched last; a match at different coordinates resets the band
	 * flags so the new camera is announced, and a scan with no match sets them back to 0.0.
	 */
	private double foundLatOld = 0.0;
	private double foundLonOld = 0.0;
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private int startSpeed = 8;
	private int passSpeed = 15;
	// distance announcement flags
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
     * Allows one announcement per camera: every band and the fallback in camLocCheck require it
     * and clear it after speaking, and only a newly matched camera sets it again.
     */
    private boolean camFirstAlarm = true;    
    private NumberFormat speechFormatter = new DecimalFormat("######");
    /**
     * camDis1 is the distance in metres to the matched camera, 0 when none; it drives the cam1
     * label, the warnings and the target mark.
     */
    double camDis1=0.0;
    double camDis2=0.0;
    private String cam_loc_name = "";
    private String cam_loc_no = "";
    /**
     * Counts camLocCheck calls from 0 to 9; the distance bands are tested only on calls where it
     * is 0, so on every tenth call.
     */
    private int sleep_cycle=0;
    private int max_sleep_cycle=10;    
    /**
     * Root of primary external storage, set by getExternalMounts; the ARGPS folder, file deletion
     * and the free-space readout all build on it. It is empty until set.
     */
    private String externalpath = new String();
	/**
	 * Camera offset from the car in metres, computed in DrawMarkTarget: TD_X to the right of the
	 * heading, TD_Y ahead, measured from the origin NR1D_X, NR1D_Y, which is always 0.
	 */
	long NR1D_X=0, NR1D_Y=0, TD_X=0, TD_Y=0, absTD_X=0, absTD_Y=0;    
    /**
     * Table read by DrawMarkTarget; onCreate points it at path_w_h_r16.
     */
    private double [][] path_w_h_t;  
    /**
     * Sixty rows, one per 10 m of forward distance (row = metres / 10, rows 0 to 59). Column 0
     * over 5120, times the view width, is a width factor used for the mark's half width and,
     * scaled by the sideways offset, for its horizontal position; column 1 over 1920, times the
     * view height, is its height above the bottom edge. Widths shrink and heights grow down the
     * table.
     */
    private double [][] path_w_h_r16 = {
    		 {776,343},
    		 {424,470},{271,518},{204,539},{150,556},{131,562},{118,566},{105,570},{100,572},{95,574},{90,576},
    		 {85,578},{80,580},{75,582},{70,584},{65,586},{60,588},{56,590},{53,592},{51,594},{50,596},{49,598},{48,600},
    		 {47,602},{46,604},{45,605.5},{44,607},{43,608.5},{42,610},{41,611.5},{40,613},{39,614.5},{38,616},{37,617.5},{36,619},
    		 {35,620.5},{34,622},{33,623.5},{32,625},{31,626.5},{30,628},{29,629},{28,630},{27,631},{26,632},{25,633},{24,634},
    		 {23,635},{22,636},{21,637},{20,638},{19,639},{18,640},{17,641},{16,642},{15,643},{14,644},{13,645},{12,646},{11,647}
     };
	
    /**
     * Registered for the sticky ACTION_BATTERY_CHANGED broadcast, so it runs once at registration
     * with the current state and again on each change. The level extra is shown as-is with a
     * percent sign and mapped to seven icon bands, 0-9, 10-19, 20-39, 40-59, 60-79, 80-99 and 100
     * or more, using the c variants while charging: level 85 while charging gives bat80c. A
     * negative level leaves the icon unchanged.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            int level = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            mBatInfo.setText( "       " +(Integer.toString(level))+"%" + "  ");
            if ( status == BatteryManager.BATTERY_STATUS_CHARGING)
			{
            	if (level >= 100)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100c);
            	} 
            	else if(level >= 80 && level < 100)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80c);			
            	}
            	else if(level >= 60 && level < 80)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60c);
            	}
            	else if(level >= 40 && level < 60)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40c);
            	}
            	else if(level >= 20 && level < 40)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20c);
            	}
            	else if(level >= 10 && level < 20)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10c);
            	}
            	else if(level >= 0 && level < 10)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0c);
            	}            	
			}
            else
            {
            	if (level >= 100)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100);
            	} 
            	else if(level >= 80 && level < 100)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80);
            	
            	}
            	else if(level >= 60 && level < 80)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60);
            	}
            	else if(level >= 40 && level < 60)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40);
            	}
            	else if(level >= 20 && level < 40)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20);
            	}
            	else if(level >= 10 && level < 20)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10);
            	}
            	else if(level >= 0 && level < 10)
            	{
            		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0);
               	}            	

            }         
        }
    };
    private final static float GESTURE_THRESHOLD_DP = 16.0f;    
    private Long startTime;
    private String name;
    private String target_name;
    long Y_EXTEND_T;
    double deltaAng;
	private String [] videoRec ;
	 
	/**
	 * 120000 ms, so each segment ends after two minutes and the info listener starts the next one.
	 */
	private final int maxDurationInMs = 1000*120;
	
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;	    
	private GeoPoint camLocPoint;
	private double camBearing, camDis;
	private float driveBearing;
    private double nextBearing;
    private double nextDistance;
    private int volumeLevel;
    private float pd2Pix;
    private float pd2PixDM;    
    private int screenX;
    private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Everything below runs inside one try; any exception returns silently and leaves later
		// steps undone, such as the button listeners, the timer or GPS updates.
		try{	    		
			super.onCreate(savedInstanceState);    			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 		    			
			// requestWindowFeature has to run before setContentView below; the framework throws if
			// it comes later, which would end onCreate through the catch.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 			    			
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	    			
			// full brightness at start
	    	WindowManager.LayoutParams layoutparams = getWindow().getAttributes();    	
	    	layoutparams.screenBrightness = 1.0f;//0 - 1;
	    	getWindow().setAttributes(layoutparams);		              
	    	// pd2Pix converts dp to pixels for the compass; pd2PixDM scales from a 320-pixel-high
	    	// layout to this screen, for example 1080 / 320 = 3.375 on a 1920 x 1080 landscape
	    	// display.
	    	pd2Pix = this.getResources().getDisplayMetrics().density;    	
			DisplayMetrics dm = new DisplayMetrics();      
			getWindowManager().getDefaultDisplay().getMetrics(dm);      
			screenX = dm.widthPixels;
			pd2PixDM = dm.heightPixels/(float)(320);
			path_w_h_t = path_w_h_r16;  
			setContentView(R.layout.videorec_hud);
			start_button = (ImageButton)findViewById(R.id.video_button);    	
			// The two overlay views are added with addContentView after the layout, so they are
			// stacked after the inflated controls in the content view.
			mView=new DrawOnTop(this);			
			imgCam = (ImageView) findViewById(R.id.img_cam);
			imgCam_s = (ImageView) findViewById(R.id.img_cam_s);
			cam1 = (TextView) findViewById(R.id.cam1);
			cam2 = (TextView) findViewById(R.id.cam2);    		
			mem_space = (TextView) findViewById(R.id.mem_space);
			sd_space = (TextView) findViewById(R.id.sd_space);
			mBatInfo = (TextView) findViewById(R.id.batInfo);
			mToolBarBattery = (ImageButton)findViewById(R.id.toolBarBattery);
			
			addContentView(mView, new android.view.ViewGroup.LayoutParams(
				    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			mViewMarkTarget = new DrawMarkTarget(this);
			addContentView(mViewMarkTarget, new android.view.ViewGroup.LayoutParams(
				    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));					
	        registerReceiver(batteryInfoReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED));
	        mTts = new TextToSpeech(this, this);
	        sound = new SoundPoolPlayerRec(this);		    	        
	        // A missing recQua defaults to H, while missing recAuto or camAlarm read as a single
	        // space, which does not enable camera checks.
	        SPS = getSharedPreferences("preSet", 0);                
            SPSEditor=SPS.edit();                                            		    		
    		recQua = SPS.getString("recQua","");
    		if(recQua.length()<1) recQua="H";
    		recAutoStr = SPS.getString("recAuto"," ");
    		camAlarmStr = SPS.getString("camAlarm"," ");
    		// The network operator's country code is the last fallback for countryCode when the
    		// geocoder gives nothing.
    		TelephonyManager TManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);	
    		ntCountryCode    = TManager.getNetworkCountryIso();//ISO country code of the network operator
    		ntCountryCode   = ntCountryCode.toUpperCase();
    		countryCodeChkCnt = 0;
	        mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	
	        // Seeds mLocation01 with the best provider's last known fix, which may be null; the
	        // box test and geocoding below run only when it is not.
	        getLocationProvider();
            if (mLocation01 != null)
            {
	            startPoint = getGeoByLocation(mLocation01);
	            double latitude;
	            // latitude is reassigned inside the condition below so each comparison tests the
	            // right value: latitude against 21.871695 and 25.383735, then longitude against
	            // 119.981689 and 122.003174. A start point at 25.03, 121.56 satisfies all four and
	            // sets TW without a geocoder call.
	            latitude = (double) startPoint.getLatitudeE6()/1e6;
		        // bounding box of Taiwan
		        if(latitude>=21.871695 &&
		        		(latitude =(double) startPoint.getLatitudeE6()/1e6)<=25.383735 &&
		        		(latitude =(double) startPoint.getLongitudeE6()/1e6)>=119.981689 &&
		        		(latitude =(double) startPoint.getLongitudeE6()/1e6)<=122.003174
		        		)
	        	{
	        		countryCode = "TW";       		
	        	}
	        	// Outside the box the geocoder's country code is tried, with one more try if it
	        	// comes back empty; countryCodeChkCnt is 0 at this point, so the retry condition
	        	// holds.
	        	if(countryCode.equals(""))
	        	{
	        		countryCode = getAddressbyGeoPoint(startPoint);
	        		if(countryCode.equals("")&& countryCodeChkCnt<=6)
	        		{
	        			countryCode = getAddressbyGeoPoint(startPoint);
	        		}        	        		
	        	}  
	        	countryCodeChkCnt = 7;
            }
            // Holds the path of each finished segment at index videoRecCnt.
            videoRec = new String[1000];		    
            ImageButton reroute_button = (ImageButton) findViewById(R.id.reroute_button);
			reroute_button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View arg0)
			{
					
				// Cycles 1, 2, 3, 1 and applies brightness 1.0, 0.5 or 0.3 to this window only,
				// with a matching icon.
				light_mode++;
				if(light_mode > 3) light_mode = 1;
				WindowManager.LayoutParams layoutpar = getWindow().getAttributes();
				switch (light_mode)
				{
				case 1:
					layoutpar.screenBrightness = 1.0f;//0 - 1;
					reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_high_dark);					
					break;
				case 2:
					layoutpar.screenBrightness = 0.5f;//0 - 1;
					reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_auto_dark);					
					break;
				case 3:
					layoutpar.screenBrightness = 0.3f;//0 - 1;
					reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_low_dark);					
					break;
				}			
					getWindow().setAttributes(layoutpar);
					
				}
			});
			    	    
			audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            volume_button = (ImageButton) findViewById(R.id.volume_button);
		    audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		    maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);            
		    // Chooses the starting icon level from the current share of the maximum: 0.75 or more
		    // is 3, 0.45 or more is 2, above 0.05 is 1, otherwise muted. With 11 of 15 the ratio
		    // is 0.733, giving level 2.
		    double volRatio = (double) audioVolume/(double) maxVolume;
		    if(volRatio >= 0.75)
		    {
		    	volumeLevel = 3;
		    }
		    else if(volRatio >= 0.45)
		    {
		    	volumeLevel = 2;
		    }
		    else if(volRatio > 0.05)
		    {
		    	volumeLevel = 1;
		    }
		    else
		    {
		    	volumeLevel = 0;
		    }
			switch (volumeLevel)
			{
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
			volume_button.setOnClickListener(new View.OnClickListener() {					
					@Override					
					public void onClick(View arg0) {
					
					// Cycles 0 to 3 and sets the music stream to 0, 35 %, 60 % or 100 % of
					// maxVolume, truncated to int (5, 9 and 15 for a maximum of 15), then speaks
					// the level number so the new loudness can be heard.
					volumeLevel++;
					if(volumeLevel >=4) volumeLevel=0;												
					switch (volumeLevel)
					{
						case 0:
						    volume_button.setImageResource(R.drawable.ic_bot_volume_muted);
						    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);						    
						    break;				
						case 1:
							volume_button.setImageResource(R.drawable.ic_bot_volume_low);
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.35), 0);
						    sayHello("1");
							break;				
						case 2:
							volume_button.setImageResource(R.drawable.ic_bot_volume_medium);
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.60), 0);	
						    sayHello("2");							
							break;				
						case 3:
							volume_button.setImageResource(R.drawable.ic_bot_volume_high);
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);	
						    sayHello("3");
							break;				
					}
				}
			});    		    			    	    			
			ImageButton clear_button = (ImageButton) findViewById(R.id.clear_button);
	    	clear_button.setOnClickListener(new View.OnClickListener() {					
	    		@Override					
	    		public void onClick(View arg0) {
		    		showDialog(DIALOG2); 				    	
			}
			});
	    	
	    	ImageButton scal_plus = (ImageButton) findViewById(R.id.scal_plus);
	    	scal_plus.setOnClickListener(new View.OnClickListener() {					
                @Override
                public void onClick(View arg0) {
                  
                	// A new camera location needs startPoint, so without a fix a toast is shown
                	// and the handler returns.
                	if(startPoint == null)
                	{
                		TextView mSysView01 = (TextView) getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
                		Context context01 = getApplicationContext();
                		Toast sysToast01 = new Toast(context01);
                		mSysView01.setText("\u7121\u76ee\u524d\u4f4d\u7f6e\u5ea7\u6a19!");        		        		        		       				
                		sysToast01.setView(mSysView01);
                		sysToast01.setDuration(Toast.LENGTH_SHORT);
                		sysToast01.setGravity(Gravity.CENTER, 0, 0);
                		sysToast01.show();	    
                		return;    		
                	}
                	// An active recording is finished the same way as in videoStatusChange before
                	// CamLocInput is opened; the current position goes along as microdegree
                	// strings with fun=add.
                	if(isRecording){
                		mMediaRecorder.stop();  // stop the recording
                		start_button.setImageResource(R.drawable.ic_bot_icon_video);    		
                		releaseMediaRecorder(); // release the MediaRecorder object
                		mCamera.lock();         // take camera access back from MediaRecorder
                		// add the finished file to the media store
                		MediaScannerConnection.MediaScannerConnectionClient client = 
                		new MediaScannerConnection.MediaScannerConnectionClient() {
                		private MediaScannerConnection msc =null;
                		{
                			msc = new MediaScannerConnection(getApplicationContext(),this);
                			msc.connect();
                		}
                		public void onMediaScannerConnected() {
                			msc.scanFile(path, null);
                		}
                		public void onScanCompleted(String path, Uri uri) {
                			msc.disconnect();

                		}
                		};                        	
                		// At maxVideoRecCnt or more the whole storage is rescanned as well: before
                		// API 19 through an ACTION_MEDIA_MOUNTED broadcast on externalpath, from
                		// 19 on through MediaScannerConnection.scanFile on the storage root.
                		int version = android.os.Build.VERSION.SDK_INT;

                		if(videoRecCnt>=maxVideoRecCnt) {
                    		if (version < 19)
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  externalpath))); 
                        	else
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);    		   		    		             
                		}

                		isRecording = false;                     		
                	}

    	    		Intent intent = new Intent();
    	    		intent.setClass(videoRecHUD.this, CamLocInput.class); 
        			intent.putExtra("fun", "add");        			
        			intent.putExtra("camPointLat", Integer.toString(startPoint.getLatitudeE6()));
        			intent.putExtra("camPointLon", Integer.toString(startPoint.getLongitudeE6()));
        			videoRecHUD.this.startActivity(intent);		        			    	    		    
                }
          }); 

	    	ImageButton scal_minus = (ImageButton) findViewById(R.id.scal_minus);
	    	scal_minus.setOnClickListener(new View.OnClickListener() {					
                @Override
                public void onClick(View arg0) {
                  
                	showDialog(DIALOG3); 
                }                                      
          }); 
	    	
	    	ImageButton cam_white = (ImageButton) findViewById(R.id.cam_white);
	    	cam_white.setOnClickListener(new View.OnClickListener() {					
                @Override
                public void onClick(View arg0) {

                	// Unlike the add button, this one returns without a message when there is no
                	// position yet; otherwise an active recording is finished before CamLocMain
                	// opens.
                	if(startPoint == null) return;
                	if(isRecording){
                		mMediaRecorder.stop();  // stop the recording
                		start_button.setImageResource(R.drawable.ic_bot_icon_video);    		
                		releaseMediaRecorder(); // release the MediaRecorder object
                		mCamera.lock();         // take camera access back from MediaRecorder
                		// add the finished file to the media store
                		MediaScannerConnection.MediaScannerConnectionClient client = 
                		new MediaScannerConnection.MediaScannerConnectionClient() {
                		private MediaScannerConnection msc =null;
                		{
                			msc = new MediaScannerConnection(getApplicationContext(),this);
                			msc.connect();
                		}
                		public void onMediaScannerConnected() {
                			msc.scanFile(path, null);
                		}
                		public void onScanCompleted(String path, Uri uri) {
                			msc.disconnect();

                		}
                		};                        	
                		int version = android.os.Build.VERSION.SDK_INT;

                		if(videoRecCnt>=maxVideoRecCnt) {
                    		if (version < 19)
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  externalpath))); 
                        	else
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);    		   		    		             
                		}

                		isRecording = false;                     		
                	}
                	Intent intent = new Intent();
              	    intent.setClass(videoRecHUD.this, CamLocMain.class);                	    
              	    videoRecHUD.this.startActivity(intent);	                	    
                }
          }); 
	    	
	    	// Cleared before the start button is wired, so its first press goes to the start
	    	// branch of videoStatusChange.
	    	isRecording = false; 
            start_button.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						videoStatusChange();
					}
			});		    				    	
            mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
    		holder = mSurfaceView.getHolder();
            holder.addCallback(this);
    	    // Push buffers are what camera preview needed on older platform versions; newer
    	    // versions set the type themselves and ignore this call.
    	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	    
            camDatabase = new CamLocDatabaseHelper(this);        
            // camLocCheck reads through this handle and dialog 3 deletes through it; onDestroy
            // closes it.
            camDB = camDatabase.getReadableDatabase();    
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);        
    		locInfo_2 = (TextView) findViewById(R.id.locInfo2);
    		locInfo_3 = (TextView) findViewById(R.id.locInfo3);
    		timeInfo = (TextView) findViewById(R.id.timeInfo);
    		spentTimeInfo = (TextView) findViewById(R.id.spentTimeInfo);	    				    		
    		// Must run before the timer below, whose first tick reads externalpath for the
    		// free-space readout, and before any recording builds a file path.
    		getExternalMounts();      	    		    			
    		startTime = System.currentTimeMillis();
    		// First tick after one second; updateTimer reposts itself every second until onDestroy
    		// removes it.
    		handler.postDelayed(updateTimer, 1000);
            // Updates come from the GPS provider alone, at most every 500 ms with no minimum
            // distance, and are delivered on this thread's looper because the request is made from
            // onCreate.
            mLocationManager01.requestLocationUpdates( 
                    LocationManager.GPS_PROVIDER, 500, 0, mLocationListener01); 	               	                
    		}
			catch(Exception e)
			{
			return;
			} 
	}
    /**
     * Returns null instead of throwing when Camera.open fails; the surface callbacks call
     * Camera.open directly.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }
    
    /**
     * Creates the ARGPS folder with a single mkdir, so it relies on externalpath existing, and
     * names the file by local date and time to the second with an .mp4 suffix. Two calls in the
     * same second give the same name. The name is also kept in the name field.
     */
    private String createFilePath() {
        File mediaStorageDir = new File(externalpath);
        File dir = new File(mediaStorageDir,"ARGPS");
        
        if ( !dir.exists() ) {
            dir.mkdir();
        }

    	name =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".mp4";    	    	            
        File file = new File(dir,name);
        return file.getAbsolutePath();

    }   
    /**
     * Tears down in the order MediaRecorder needs, reset then release, then hands the camera back
     * to this process with lock; it expects mCamera to be non-null whenever a recorder exists.
     * With no recorder it does nothing, so a second call has no effect.
     */
    private void releaseMediaRecorder() {	    	
	    	    if (mMediaRecorder != null) {
	    	        mMediaRecorder.reset();   // clear recorder configuration
	    	        mMediaRecorder.release(); // release the recorder object
	    	        mMediaRecorder = null;
	    	        mCamera.lock();	    	           // lock camera for later use
	    	    }	    	    
	}    
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera=null;
        }
    }    
	/**
	 * Manual recorder setup, used by videoStatusChange only below API 8. MediaRecorder is a state
	 * machine: the camera is unlocked and set, sources come before the output format, and the
	 * format before file, size, frame rate and encoders, otherwise the setters throw
	 * IllegalStateException. A failing prepare returns false with mMediaRecorder still set and the
	 * camera unlocked, which videoStatusChange undoes with releaseMediaRecorder.
	 */
	private boolean prepareVideoRecorder(){
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        // Rollover on MAX_DURATION_REACHED: the finished file is stopped, released, scanned and
        // stored in videoRec, the oldest file may be deleted, and a new segment is prepared and
        // started with videoRecCnt incremented. If that prepare fails, isRecording stays false.
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() 
        {
	    	@Override
			public void onInfo(MediaRecorder arg0, int what, int arg2) 
	    	{
	    		
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)// max duration reached: start the next file
				{
    	    		mMediaRecorder.stop();  // stop the recording
    	    		releaseMediaRecorder(); // release the MediaRecorder object  							 
    	    			// old_path keeps the finished file's name because prepareVideoRecorder
    	    			// below assigns path a new name, and onMediaScannerConnected runs later.
    	    			old_path = path;
		    		MediaScannerConnection.MediaScannerConnectionClient client = 
		    					new MediaScannerConnection.MediaScannerConnectionClient() {
		    				private MediaScannerConnection msc =null;
		    				{
		    					msc = new MediaScannerConnection(getApplicationContext(),this);
		    					msc.connect();
		    				}
		    				public void onMediaScannerConnected() {
		    					msc.scanFile(old_path, null);
		    				}
		    				public void onScanCompleted(String path, Uri uri) {
		    					msc.disconnect();

		    				}
		    				};  
		    				
		    				videoRec[videoRecCnt]= new String(old_path);
		    				
		    				// delete the oldest file
		    				if(videoRecCnt>=maxVideoRecCnt){

		                        // From maxVideoRecCnt on, every entry in ARGPS is sorted by
		                        // lastModified ascending and index 0, the oldest entry of any kind
		                        // in the folder, is deleted; one file goes per rollover.
		                        File videoDir = new File(externalpath);
		                        File folder = new File(videoDir,"ARGPS");
		                        File[] listOfFiles;
		                        File videoSortDir;
		                        
		                            listOfFiles = folder.listFiles();
		                            
		                            Arrays.sort(listOfFiles, new Comparator<File>(){    
		                            	
		                            	public int compare(File f1, File f2)    
		                            	{    
		                            	return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());    
		                            	} });   
		                            
		                        	videoSortDir = new File(listOfFiles[0].getAbsolutePath());
		                            videoSortDir.delete();	
		                            
		    	        	}

		    				    	isRecording = false;
					    	    	if ( prepareVideoRecorder()) 
					    	    	{
					    	    		mMediaRecorder.start();
					    	    		videoRecCnt++;
					    	    		isRecording = true;
					    	            
					    	        } 
	    	    		}

    		}
        });   
     
        // All public methods of the recorder, matched by name in the loop below.
        Method[] methods = mMediaRecorder.getClass().getMethods();      
        //  Step 1: Unlock and set camera to MediaRecorder
        mMediaRecorder.setCamera(mCamera);

        //  Step 2: Set sources
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // DEFAULT output format; it has to be set after the sources and before the output file and
        // encoders.
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);        
        //  Step 4: Set output file
        path = createFilePath();
        mMediaRecorder.setOutputFile(path);
        mMediaRecorder.setMaxDuration(maxDurationInMs);

        
        // Uses the rate chosen in surfaceChanged, or 30 if the preview has not been set up yet,
        // and stores 30 so the reflective setVideoFrameRate call below uses the same value.
        if ( framRatesCheck ) {
 	       mMediaRecorder.setVideoFrameRate(preferFRP); 
        }        
        else
        {
            mMediaRecorder.setVideoFrameRate(30);
        	preferFRP = 30;
        }

        // Uses the size chosen in surfaceChanged, or 1920 x 1080 by default.
        if ( videoSizeCheck ) {
       	mMediaRecorder.setVideoSize(preferWidth, preferHeight);
        }
        else
        {
            mMediaRecorder.setVideoSize(1920, 1080);
        }        	        

		     // Each matching public method is called reflectively: audio bit rate 12200, video bit
		     // rate 3,000,000, audio sampling rate 8000 Hz and frame rate preferFRP again.
		     // Argument or invocation errors are printed and the loop goes on.
		     for (final Method method : methods) {
		    	 	
		    	 try {
					if (method.getName().equals("setAudioChannels")) {
					        method.invoke(mMediaRecorder,String.format("audio-param-number-of-channels=%d", 1));
					}
			    	if (method.getName().equals("setAudioEncodingBitRate")) 
		    		{
		    			method.invoke(mMediaRecorder, 12200);
		    		}
		    		if (method.getName().equals("setVideoEncodingBitRate"))
		    		{
		    			method.invoke(mMediaRecorder, 3000000);
		    		}
					if (method.getName().equals("setAudioSamplingRate")) 
					{
							method.invoke(mMediaRecorder, 8000);
					}						
					if (method.getName().equals("setVideoFrameRate")) 
					{
							method.invoke(mMediaRecorder, preferFRP);
					}						
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}    
        
        // Encoders go after the output format: H.264 video with AMR narrow-band audio, which works
        // at the 8000 Hz sampling rate set above.
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
         
        // Recording goes to the same surface the camera preview uses.
        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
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
	}//prepareVideoRecorder   
	    
  /**
   * Profile-based setup used from API 8 on. It returns false before touching the camera when
   * mCamera is null, for example after surfaceCreated failed to open it. setProfile fills in
   * output format, encoders, size, frame rate and bit rates from CamcorderProfile, so it follows
   * the sources and precedes the output file.
   */
  private boolean prepareVideoRecorder2(){
	    
      if (mCamera == null) return false;
      mCamera.unlock();               
      mMediaRecorder = new MediaRecorder();
    
      // Same rollover as in prepareVideoRecorder, except that a failed prepare releases the
      // recorder and puts the start icon back.
      mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() 
      {
  	    	@Override
			public void onInfo(MediaRecorder arg0, int what, int arg2) 
  	    	{
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)// max duration reached: start the next file
				{

	    	    		mMediaRecorder.stop();  // stop the recording	    	    		
	    	    		releaseMediaRecorder(); // release the MediaRecorder object  							 
	    	    			old_path = path;
		    	    		MediaScannerConnection.MediaScannerConnectionClient client = 
		    	    					new MediaScannerConnection.MediaScannerConnectionClient() {
		    	    				private MediaScannerConnection msc =null;
		    	    				{
		    	    					msc = new MediaScannerConnection(getApplicationContext(),this);
		    	    					msc.connect();
		    	    				}
		    	    				public void onMediaScannerConnected() {
		    	    					msc.scanFile(old_path, null);
		    	    				}
		    	    				public void onScanCompleted(String path, Uri uri) {
		    	    					msc.disconnect();

		    	    				}
		    	    				};  
		    	    				
		    	    				videoRec[videoRecCnt]= new String(old_path);		    	    				
		    	    				// delete the oldest file
		    	    				if(videoRecCnt>=maxVideoRecCnt){

		    	                        File videoDir = new File(externalpath);
		    	                        File folder = new File(videoDir,"ARGPS");
		    	                        File[] listOfFiles;
		    	                        File videoSortDir;
		    	                        
		    	                            listOfFiles = folder.listFiles();
		    	                            
		    	                            Arrays.sort(listOfFiles, new Comparator<File>(){    
		    	                            	
		    	                            	public int compare(File f1, File f2)    
		    	                            	{    
		    	                            	return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());    
		    	                            	} });   		    	                            	
		    	                        	videoSortDir = new File(listOfFiles[0].getAbsolutePath());
		    	                            videoSortDir.delete();	    
		    	        	}

		    				    	isRecording = false;
					    	    	if ( prepareVideoRecorder2()) 
					    	    	{
					    	    		mMediaRecorder.start();
					    	    		videoRecCnt++;
					    	    		isRecording = true;
					    	            
					    	        } 
					    	    	else
					    	    	{
					    	    		releaseMediaRecorder();
					    	    		start_button.setImageResource(R.drawable.ic_bot_icon_video);
					    	    	}

    	    		}

      		}
      	});   
     
      mMediaRecorder.getClass().getMethods();      
      //  Step 1: Unlock and set camera to MediaRecorder
      mMediaRecorder.setCamera(mCamera);
      //  Step 2: Set sources
      mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
      
      // recQua H gives QUALITY_HIGH, any other value QUALITY_LOW.
      mMediaRecorder.setProfile(recQua.equals("H")?CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH):CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
      
      path = createFilePath();
      mMediaRecorder.setOutputFile(path);

      // Same two-minute limit, so the listener above fires once per segment.
      mMediaRecorder.setMaxDuration(maxDurationInMs);

      mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

      // Step 6: Prepare configured MediaRecorder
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
public void surfaceCreated(SurfaceHolder holder) {
    	
        try {
        	// Camera.open takes the first back-facing camera. If it throws (the camera is held by
        	// another app) or setPreviewDisplay throws, the camera is released and mCamera is left
        	// null.
        	mCamera = Camera.open();
            mCamera.setPreviewDisplay(this.holder);
        } catch (Exception exception) {
            if (mCamera != null) mCamera.release();
            mCamera = null;
        }
    }
	    //Ensure that preview is re set after resuming the app    	   
    @Override
    public void surfaceChanged(SurfaceHolder holder, int mFormat, int w, int h) 
    {
    	 // Without a surface or a camera there is nothing to preview, so the preview is left stopped.
    	 if (holder.getSurface() == null || mCamera == null){
    	  // preview surface does not exist
    	  return;
    	 }
    	 // stop preview before making changes
    	 try {
    		 mCamera.stopPreview();                        
    	 } catch (Exception e){
    	  // ignore: tried to stop a non-existent preview
    	 }

		// Frame rate and size are computed only on the first surface change; later changes reuse
		// them. They are not applied to the preview, only to prepareVideoRecorder.
		Camera.Parameters parameters = mCamera.getParameters();
		if( ! framRatesCheck )
		{    			
			// preferFRP starts at the highest supported rate and the scan moves it to 30 when 30
			// is listed. Since the start is the maximum, the 20 and 25 cases leave it unchanged,
			// so the result is 30 if listed and the maximum otherwise. Trace: rates {15, 24, 30,
			// 60} give 30; {15, 20, 24} give 24.
			preferFRP = 0;
			List frame_rates = parameters.getSupportedPreviewFrameRates();
			
			maxSuppFRP = (Integer)Collections.max( frame_rates );					 
			preferFRP = maxSuppFRP;
			
			if ( preferFRP != 30 ) {
				
				for ( int i = 0; i < frame_rates.size(); i++ ) {					 
					switch ( (Integer)frame_rates.get( i ) ) {						
					case 20:
						if ( preferFRP < 20 ) {
							preferFRP = 20;
						}
						break;
					case 25:
						if ( preferFRP < 25 ) {
							preferFRP = 25;
						} 
						break;
					case 30:
						preferFRP = 30;
						break;
					}			 
					if ( preferFRP == 30 ) break;
				}
			}			 
			framRatesCheck = true;    			
		}	       	        
	    if( ! videoSizeCheck )    			
	    {	    		    	    				        		    		    	         	    
				// Sorted by width, widest first. A widest size of 1920 is kept as is; otherwise
				// the first listed size with width 640, 720, 800, 1280 or 1920 wins, and the scan
				// stops at the first width below 720 after testing it. Trace: widths 1600, 1280,
				// 960, 640 give 1280; widths 1024, 960, 704, 640 stop at 704 and keep 1024.
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				
				// largest width first
				Collections.sort(sizes, new Comparator<Camera.Size>() {    
	                public int compare(Camera.Size ods1, Camera.Size ods2)    
	                {    
	                	return new Integer(ods2.width).compareTo(ods1.width);    
	                } });  
	                
				preferWidth = sizes.get(0).width;
				preferHeight = sizes.get(0).height;
				if( preferWidth != 1920 )
				{
					
		    		sizeFound = false;   	    		    		    		        	                
		    		for(Camera.Size size : sizes) 
		    		{    
		                if ( size.width == 640 || size.width == 720 ||  size.width == 800 || size.width == 1280 || size.width == 1920 ) 
		                {    
		                	preferWidth = size.width;
		        			preferHeight = size.height;
		        			sizeFound = true;  		                	
		                }  	   		                
		                if( sizeFound || size.width < 720) break;
		            } 
				}	    			    			    		    		
				videoSizeCheck = true;
	    }			    
		int version = android.os.Build.VERSION.SDK_INT;
	   try {
	    	// The holder passed in is set as the preview display again; a failing
	    	// setPreviewDisplay is only printed before the preview starts.
	    	mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	mCamera.startPreview();
    }
    	    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	  	    	
    	// A recording in progress is finished as in videoStatusChange, then the preview stops and
    	// the camera is released, so the next surfaceCreated opens it again.
    	if(isRecording){
    		mMediaRecorder.stop();
    		releaseMediaRecorder();
    		MediaScannerConnection.MediaScannerConnectionClient client = 
    		new MediaScannerConnection.MediaScannerConnectionClient() {
    		private MediaScannerConnection msc =null;
    		{
    			msc = new MediaScannerConnection(getApplicationContext(),this);
    			msc.connect();
    		}
    		public void onMediaScannerConnected() {
    			msc.scanFile(path, null);
    		}
    		public void onScanCompleted(String path, Uri uri) {
    			msc.disconnect();

    		}
    		};  	

    		int version = android.os.Build.VERSION.SDK_INT;

    		if(videoRecCnt>=maxVideoRecCnt) {
        		if (version < 19)
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  externalpath))); 
            	else
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);    		   		    		             
    		}

    		isRecording = false;            		
    	}    	  
    	stopCamera();    	
    	if (mCamera != null) mCamera.release();
    	mCamera = null;      
    }
    /**
     * Sets JPEG still format at 1024 x 768 and starts the preview; any failure, for example a size
     * rejected by setParameters, is printed.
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
     * Stops the preview if there is a camera, printing any failure so surfaceDestroyed still goes
     * on to release it.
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

/**
 * Converts degrees to microdegrees by multiplying by 1e6 and truncating toward zero: 25.0339641
 * becomes 25033964. A null location gives null.
 */
private GeoPoint getGeoByLocation(Location location) 
{		
    GeoPoint gp = null;
    try {
        if (location != null) 
        {
        	double geoLatitude = location.getLatitude()*1e6;
        	double geoLongitude = location.getLongitude()*1e6;
            gp = new GeoPoint((int) geoLatitude,(int) geoLongitude);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return gp;
}    
/**
 * Asks the geocoder for one address at the point and returns its ISO country code; a null point,
 * no result, a null code or any exception, such as an I/O failure, all give an empty string, which
 * callers treat as unknown.
 */
public String getAddressbyGeoPoint(GeoPoint gp)
{
	String returnAddress  = "";
    try {
        if ((gp != null)) 
        {
            Geocoder gc = new Geocoder(this, Locale.getDefault());
            double geoLatitude = gp.getLatitudeE6() / 1E6;
            double geoLongitude = gp.getLongitudeE6() / 1E6;

            List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
             if(lstAddress.size()>0) 
             {
            	returnAddress = lstAddress.get(0).getCountryCode();
            	if(returnAddress == null) returnAddress = "";
             }
       }
    } catch (Exception e) {
        e.printStackTrace();
    }
       return returnAddress;
}

/**
 * Great-circle distance in km by the spherical law of cosines with a 6371 km radius; 0.01 degrees
 * of latitude along one meridian gives about 1.112 km.
 */
public double GetDistance(double lat1, double lng1, double lat2, double lng2)
{
    double radLat1 = lat1 * 0.017453292519943295;//(PI / 180d);
    double radLat2 = lat2 * 0.017453292519943295;//(PI / 180d);
    double s = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos((lng2 * 0.017453292519943295)-(lng1 * 0.017453292519943295)));

    s = s * 6371;
    return s;// km
}       
/**
 * Formats with at most two decimals and no trailing zeros: 1.5 stays 1.5 and 3.0 becomes 3.
 */
public static String floatForm (double d)
{
	   DecimalFormat df1 = new DecimalFormat("#.##"); 	
       return  df1.format(d);   
	
}
/**
 * Binary units: 3221225472 bytes is exactly 3 Gb and 1536 is 1.5 Kb; anything below 1024,
 * including negative values, is shown in bytes.
 */
public static String bytesToHuman (long size)
{
    long Kb = 1  * 1024;
    long Mb = Kb * 1024;
    long Gb = Mb * 1024;

    if (size <  Kb)                 return floatForm((double)size) + " byte";
    if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
    if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
	if (size >= Gb)                 return floatForm((double)size / Gb) + " Gb";    	

	return "??";

}
/**
 * Stores the primary external storage root; on an exception externalpath keeps its earlier value.
 */
public void getExternalMounts()
{
    Runtime runtime = Runtime.getRuntime();
    try
    {
 	    externalpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    catch(Exception e)
    {
	    	e.printStackTrace();
	}	        	    
}    
/**
 * Free bytes are available blocks times block size, multiplied as doubles so the product does not
 * overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, shown as 3.81 Gb.
 */
public String SDFreeMemory() {
    StatFs stat = new StatFs(externalpath);
    double availableBlocks = (double) stat.getAvailableBlocks();
    double blockSize = (double) stat.getBlockSize();
	long SDFREE = (long)(availableBlocks * blockSize);
	return bytesToHuman(SDFREE);    
}
/**
 * In US, GB and MM, distances over 160.9344 m (0.1 mile) are spoken in miles with one decimal,
 * otherwise in feet. For example, 804.672 m is "0.5 mile" and 100 m is "328 feet". Other countries
 * use metres. Both settings speak the camera distance camDis1. Other language settings
 * speak nothing here.
 */
public void playingVoice(){
		// Under CHINA the distance is spoken in whole metres with one of two fixed phrases, picked
		// by whether cam_loc_no contains D; playingThreadSPL uses the same test to pick its clip.
		if (mTts_lan_str.equals("CHINA")){
			
			if(cam_loc_no.indexOf("D")!=-1) sayHello(speechFormatter.format(camDis1)+ " \u516c\u5c3a \u9055\u898f\u53d6\u7de0");
			else sayHello(speechFormatter.format(camDis1)+ " \u516c\u5c3a \u6e2c\u901f\u7167\u50cf");
		
		}
		else if (mTts_lan_str.equals("US")){ 
			
			if(countryCode.equals("US")|| countryCode.equals("GB")|| countryCode.equals("MM")  			
					)
			{		
				
					if ( camDis1 > 160.9344 )
						sayHello( String.format("%.1f", ( camDis1 / 1609.344 )) + " mile speed camera ");          
					else
						sayHello( mFormatter.format(camDis1/0.3048) + " feet speed camera " );
			}			
			else
			sayHello( speechFormatter.format(camDis1)+ " METER SPEED CAMERA ");
		}  
 	
    }
/**
 * Toggles recording. Stopping finishes the file like the other stop paths. Starting picks
 * prepareVideoRecorder2 from API 8 on, starts the recorder, then sorts the ARGPS folder oldest
 * first and, at maxVideoRecCnt or more entries, deletes the oldest so that maxVideoRecCnt - 1
 * remain. Trace: 17 entries delete indices 0 to 2, leaving 14. videoRecCnt is set to the count
 * before deletion.
 */
public void videoStatusChange() {
	if(isRecording){
		mMediaRecorder.stop();  // stop the recording
		start_button.setImageResource(R.drawable.ic_bot_icon_video);
		releaseMediaRecorder(); // release the MediaRecorder object
		mCamera.lock();         // take camera access back from MediaRecorder
		// add the finished file to the media store
		MediaScannerConnection.MediaScannerConnectionClient client = 
		new MediaScannerConnection.MediaScannerConnectionClient() {
		private MediaScannerConnection msc =null;
		{
			msc = new MediaScannerConnection(getApplicationContext(),this);
			msc.connect();
		}
		public void onMediaScannerConnected() {
			msc.scanFile(path, null);
		}
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();

		}
		};                        	
		int version = android.os.Build.VERSION.SDK_INT;

		if(videoRecCnt>=maxVideoRecCnt) {
    		if (version < 19)
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  externalpath))); 
        	else
                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);    		   		    		             
		}

		isRecording = false;                     		
	}  //if(isRecording)
    else {                    	   	
    	if ( android.os.Build.VERSION.SDK_INT >= 8 ? prepareVideoRecorder2() : prepareVideoRecorder()) {
            start_button.setImageResource(R.drawable.ic_bot_icon_recording);
            mMediaRecorder.start();
    		File mediaStorageDir = new File(externalpath);
            File dir = new File(mediaStorageDir,"ARGPS");
            File[] dirFileArr = dir.listFiles();
            int filesCnt = 0;
            // listFiles gives null when the folder is missing or cannot be read, and then counting
            // and pruning are skipped.
            if(dirFileArr != null)
            {
                 filesCnt = dirFileArr.length;
                 if(filesCnt>=2){
                	 // oldest first
                    Arrays.sort(dirFileArr, new Comparator<File>(){
        		           public int compare(File f1, File f2){
        		        		long diff = f1.lastModified()-f2.lastModified();
        		        		if(diff>0)
        		          	 		return 1;
        		        	    else if(diff==0)    		           		
        		        	 		return 0;
        		        	    else    		           		
        		        	 		return -1;
        		            }
        		    	});
                 }//if(filesCnt>=2)
                 videoRecCnt = dirFileArr.length;
                 if(videoRecCnt>=maxVideoRecCnt){
                	 // keep only the newest files
                	 for (int i=0;i<=videoRecCnt-maxVideoRecCnt;i++)  
                	 {             		  
                		 File videoSortDir = new File(dirFileArr[i].getAbsolutePath());
                		 videoSortDir.delete();
                	 }//for  
                 }//if(videoRecCnt>=maxVideoRecCnt)    		             	                       	 
            }//if(dirFileArr != null)
        	isRecording = true;	    	     		    	                	    	    
    	 } else {
    		 // A failed prepare leaves a recorder and an unlocked camera behind; releasing them
    		 // gives the camera back so a later press can start again, and the start icon stays
    		 // unchanged.
    		 releaseMediaRecorder(); 
    	 }                	 
    	                      	
    }      	
}//videoStatusChange()
/**
 * Finds the nearest camera ahead. It needs startPoint set, which the location listener does before
 * calling. Candidates come from the box query ordered nearest first; each gets a true distance and
 * bearing, and the first to pass the filters becomes the match. Then the label, limit icon and
 * voice warning are updated and the mark view is redrawn.
 */
public void camLocCheck(){
		    			    		
			latMin = (double)startPoint.getLatitudeE6()/1e6-0.009; 
			latMax = (double)startPoint.getLatitudeE6()/1e6+0.009;	
	 	    lonMin = (double)startPoint.getLongitudeE6()/1e6-0.009; 
	 	    lonMax = (double)startPoint.getLongitudeE6()/1e6+0.009;					    			    		
			double latDLD=(double)startPoint.getLatitudeE6()/1e6;
	 	    double lonDLD=(double)startPoint.getLongitudeE6()/1e6;
			   
			// Coordinates are concatenated into the SQL as doubles. INDEXED BY makes SQLite use
			// index_latlon and fail the statement if that index does not exist. Ordering by the
			// sum of absolute degree differences puts roughly nearest cameras first.
			String camSel = " select loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type," +
					"(abs(lat-"+latDLD+")+abs(lon-"+lonDLD+")) as dis"+
					" from CamLocZ indexed by index_latlon" +
					" where lat between "+latMin+" and "+ latMax+
					" and lon between "+lonMin+" and "+lonMax+
					" order by  "+"(abs(lat-"+latDLD+")+ abs(lon-"+lonDLD+")) asc ";
	    	camCursor = camDB.rawQuery(camSel, null);
	    			    			    		
	    	// Results are reset before the search so a scan without a match leaves camDis1 at 0
	    	// and the sentinels at 999.
	    	cam_alarming_flag=false;
	    	camDis1=0.0;
	    	camDis2=0.0;
	    	cam_loc_name = "";
	    	cam_loc_no = "";    			    				    	
	    	String limitStr = "?km/h";
	    	foundLat = 999.0;
	    	foundLon = 999.0;
	    	foundDir = "";
			
			try{
			    if (camCursor.moveToFirst()){
			    	while (!camCursor.isAfterLast()){
			    		cam_loc_no=camCursor.getString(camCursor.getColumnIndex("loc_no"));
			    		cam_loc_name=camCursor.getString(camCursor.getColumnIndex("name"));
				    	foundLat = camCursor.getDouble(camCursor.getColumnIndex("lat"));
				    	foundLon = camCursor.getDouble(camCursor.getColumnIndex("lon"));
				    	foundDir = camCursor.getString(camCursor.getColumnIndex("dir_name"));
				    	limitStr = camCursor.getString(camCursor.getColumnIndex("speed_limit"));
			    		camCursor.getString(camCursor.getColumnIndex("limit_type"));
			    		int dir_value1=camCursor.getInt(camCursor.getColumnIndex("dir_value1"));
			    		int dir_value2=camCursor.getInt(camCursor.getColumnIndex("dir_value2"));    		
				    	int CamLatTmp = startPoint.getLatitudeE6();
				    	int CamLonTmp = startPoint.getLongitudeE6();
			    	    double CamLatTmpLD = CamLatTmp/1e6;
			    	    double CamLonTmpLD = CamLonTmp/1e6;			    	    			    	    
			    	    // distanceBetween gives the bearing in -180 to 180 degrees, hence the
			    	    // shift into 0 to 360 below.
			    	    Location.distanceBetween(CamLatTmpLD, CamLonTmpLD, foundLat, foundLon, results);
  			    	    camDis = results[0];
			    	    camBearing=(results[1]+360) % (360);// initial bearing to the camera, 0..360
			    		// Absolute difference between heading and bearing to the camera, 0 to 360;
			    		// values near 360 mean the camera is almost straight ahead across north,
			    		// which the 315 and 285 limits below accept.
			    		deltaAng = Math.abs(driveBearing - camBearing);
			    		// the camera faces neither of its recorded directions
	    		    	boolean dirFlag = false;
	    		    	// dirFlag rejects a camera when the heading is more than 30 degrees from
	    		    	// its first recorded direction and from its second; a dir_value2 above 360
	    		    	// means there is no second direction. The 330 limits let headings across
	    		    	// north match, for example 355 against 10.
	    		    	if((Math.abs(driveBearing - (float)dir_value1) >30 && Math.abs(driveBearing - (float)dir_value1) <330) 
	    		    			&& (dir_value2>360 || (Math.abs(driveBearing - (float)dir_value2) > 30 && Math.abs(driveBearing - (float)dir_value2) < 330)))
	    		    		dirFlag = true;    		    			    		    
	    		    	// A candidate is skipped unless it is within 45 degrees of the heading at
	    		    	// 200 m or more, or 75 degrees when nearer, and within 350 m below 70 km/h
	    		    	// or 700 m at 70 km/h and above. Trace: heading 10, camera bearing 355,
	    		    	// 300 m away at 50 km/h, recorded direction 0: deltaAng 345 passes,
	    		    	// distance passes, dirFlag is false, so it is the match.
	    		    	if(!(((deltaAng <= 45 ||deltaAng >= 315) && camDis >=200) || ((deltaAng <= 75 ||deltaAng >= 285) && camDis <200))
	    		    			|| ((driveSpeed<70 && camDis>350)||(driveSpeed>=70 && camDis>700)) || dirFlag  )
			    	    {
			    	    	camCursor.moveToNext();
				    	}else{    	    		   					    	    		
							cam_alarming_flag = true;
							camDis1=camDis;   
				    				
							// A camera at new coordinates resets the per-band flags and
							// camFirstAlarm so it is announced.
							if ((foundLat!=foundLatOld || foundLon!=foundLonOld) )
							{
								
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
			    	    	break;
						}


			    	}//while
			    	}						

				}catch(Exception e){    						
					}	//catch		
			camCursor.close();
			if(sleep_cycle>=max_sleep_cycle) sleep_cycle = 0;	
		     // camDis1 above 0 means a match: distance in whole metres plus name, and a
		     // speed-limit icon when speed_limit is exactly one of the listed strings such as
		     // 60km/h; other values hide the icon.
		     if(camDis1>0) {
				cam1.setText(mFormatter.format(camDis1)+"m "+cam_loc_name);										    					
				cam1.setVisibility(View.VISIBLE);
				imgCam.setVisibility(View.VISIBLE);
				imgCam_s.setVisibility(View.VISIBLE);
				if (limitStr.equals("50km/h"))imgCam_s.setImageResource(R.drawable.cam_s50_s);
				else if (limitStr.equals("60km/h"))imgCam_s.setImageResource(R.drawable.cam_s60_s);
				else if (limitStr.equals("70km/h"))imgCam_s.setImageResource(R.drawable.cam_s70_s);
				else if (limitStr.equals("80km/h"))imgCam_s.setImageResource(R.drawable.cam_s80_s);
				else if (limitStr.equals("90km/h"))imgCam_s.setImageResource(R.drawable.cam_s90_s);
				else if (limitStr.equals("100km/h"))imgCam_s.setImageResource(R.drawable.cam_s100_s);
				else if (limitStr.equals("110km/h"))imgCam_s.setImageResource(R.drawable.cam_s110_s);
				else if (limitStr.equals("40km/h"))imgCam_s.setImageResource(R.drawable.cam_s40_s);
				else imgCam_s.setVisibility(View.INVISIBLE);
				// Bands are tested only when sleep_cycle is 0. They are 680-720, 580-620, 480-520,
				// 400-420, 350-400, 300-350, 250-300, 200-250, 150-200, 100-150, 50-100 and 0-50
				// m, each including its lower bound only; distances in the gaps between the upper
				// bands announce nothing from this chain. CHINA_S plays a clip pair with a wait in
				// milliseconds, other settings call playingVoice.
				if (sleep_cycle==0)
				if(camDis1 < 720 && camDis1 >= 680   				 	    	    
			    		        	&& camFirstAlarm
			    		        ) 
				{
					if ( !v700_flag){								    						
					    v700_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh700m,1450);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
				}
				else if(camDis1 < 620 && camDis1 >= 580    				 	    	    
    		        	&& camFirstAlarm  ) 
				{
					if ( !v600_flag){								    						
					    v600_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh600m,1450);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
				}
				else if(camDis1 < 520 && camDis1 >= 480   				 	    	    
	    		        	&& camFirstAlarm
	    		        ) 
				{
					if ( !v500_flag){								    						
					    v500_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh500m,1450);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
				}
				else if(camDis1 < 420 && camDis1 >= 400   				 	    	    
	    		        	&& camFirstAlarm
	    		        ) 
				{
					if ( !v400_flag){								    						
					    v400_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh400m,1450);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
		         }				
				else if(camDis1 < 400 && camDis1 >= 350   				 	    	    
				 	    	    && camFirstAlarm
				 	    	   )				 
				{
					if ( !v350_flag){								    						
					    v350_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh350m,1900);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
		         }else if(camDis1 < 350 && camDis1 >= 300   				 	    	    
	    		        	&& camFirstAlarm
	    		        ) 
				{
					if ( !v300_flag){								    						
					    v300_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh300m,1350);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
		         }else if(camDis1 < 300 && camDis1 >= 250   				 	    	    
		        	&& camFirstAlarm
		        ) 
				{
					if ( !v250_flag){								    						
					    v250_flag = true;	
					    if (mTts_lan_str.equals("CHINA_S")){					         		 
					    	playingThreadSPL(R.raw.zh250m,2050);
						}
						else playingVoice();							
					    camFirstAlarm = false;
					}
		         }
			
				else if(camDis1 < 250 && camDis1 >= 200					 				 	    	    
					        	&& camFirstAlarm
					        ) 
					{
						if ( !v200_flag){								    						
						    v200_flag = true;	
						    if (mTts_lan_str.equals("CHINA_S")){					         		 
						    	playingThreadSPL(R.raw.zh200m,1550);
							}
							else playingVoice();							
						    camFirstAlarm = false;
						}
			         }else if(camDis1 < 200 && camDis1 >= 150   				 	    	    
				        	&& camFirstAlarm
				        ) 
					{
						if ( !v150_flag){								    						
						    v150_flag = true;	
						    if (mTts_lan_str.equals("CHINA_S")){					         		 
						    	playingThreadSPL(R.raw.zh150m,1900);
							}
							else playingVoice();
						    camFirstAlarm = false;
						}
			         }else if(camDis1 < 150 && camDis1 >= 100   				 	    	    
				        	&& camFirstAlarm
				        ) 
					{
						if ( !v100_flag){								    						
						    v100_flag = true;	
						    if (mTts_lan_str.equals("CHINA_S")){					         		 
						    	playingThreadSPL(R.raw.zh100m,1350);
							}
							else playingVoice();
						    camFirstAlarm = false;
						}
			         }else if(camDis1 < 100 && camDis1 >= 50   				 	    	    
				        	&& camFirstAlarm
				        ) 
					{
						
						if ( !v50_flag){								    						
						    v50_flag = true;
						    if (mTts_lan_str.equals("CHINA_S")){					         		 
						    	playingThreadSPL(R.raw.zh50m,1300);
							}
							else playingVoice();
						    camFirstAlarm = false;
						}
			         }else if(camDis1 < 50 && camDis1 >= 0
				        		&& camFirstAlarm
				        		
				           ) 
					{
						
						if ( !v20_flag){												    						
							v20_flag = true;
						    if (mTts_lan_str.equals("CHINA_S")){					         		 
						    	playingThreadSPL(R.raw.zh20m,1300);
							}
							else playingVoice();
						    camFirstAlarm = false;
						}
				    }
				// Unless clips are in use, a match not yet announced goes to playingVoice at once,
				// whether it lies outside the bands or the call is one of the nine skipped ones;
				// CHINA_S waits for a band on a tenth call.
				if (camFirstAlarm && !(mTts_lan_str.equals("CHINA_S")) ) 
				{   									
				    playingVoice();							    				
				    camFirstAlarm = false;
				}
			}
			else
			{
				// No match: the label and icons are hidden and the last camera's coordinates
				// forgotten, so meeting it again counts as new and is announced again.
				cam1.setVisibility(View.INVISIBLE);
				imgCam.setVisibility(View.INVISIBLE);
				imgCam_s.setVisibility(View.INVISIBLE);
				foundLatOld = 0.0;
		    	foundLonOld = 0.0;
			}   
			// Counts every call, with or without a match.
			sleep_cycle++;
			if (mViewMarkTarget != null)
			{
				mViewMarkTarget.invalidate();
			}					  	
}	    	  
/**
 * Plays the distance clip sID on a new thread, waits m_interval ms, then plays the speed-camera
 * clip, the D variant when cam_loc_no contains D. The field is read after the wait, so it reflects
 * the match at that moment, not at the call.
 */
public void playingThreadSPL(final int sID, final long m_interval) 
{ 
	new Thread() 
		{ 
		public void run() 
		{ 	           
			sound.playShortResource(sID);
			            
				try
		 	 	{
		 	 		Thread.sleep(m_interval);
		 	 	}
		 	 	catch (InterruptedException e)
		 	 	{
		 	 		e.printStackTrace(); 	 				
		
		 	 	}		               

	            if(cam_loc_no.indexOf("D")!=-1) sound.playShortResource(R.raw.dspeedcam);
	            else sound.playShortResource(R.raw.speedcam);
          
		}//run	      
 }.start();
}
/**
 * Every second: shows the time since startTime as hh:mm:ss, for example 3725000 ms as 01:02:05,
 * the clock as HH:mm and the free space, then reposts itself.
 */
private final Runnable updateTimer = new Runnable()
{
    public void run() 
    {
	        long time = System.currentTimeMillis() - startTime;
	        long hh,mm,ss;
	        
	        long seconds =time / 1000;
	        hh=seconds/3600;
	        mm=(seconds%3600)/60;
	        ss=seconds%60;
	        
	        spentTimeInfo.setText("  " + timeFormatter.format(hh) + ":" + timeFormatter.format(mm) + ":" + timeFormatter.format(ss) + "  ");

            SimpleDateFormat timeFormat = new SimpleDateFormat(" HH:mm");
            String tString = timeFormat.format(new Date());
	        timeInfoStr = tString;
	        timeInfo.setText(timeInfoStr);
	        sd_space.setText(SDFreeMemory()+ " ");
	        
			handler.postDelayed(this, 1000);
			// start recording once, three seconds after launch
            if (time >= 1000*3 && firstPlay && !isRecording)
            {
           		 // firstPlay is cleared before the call, so a failed start is not retried. If the
           		 // user starts recording earlier, firstPlay stays set, and the first tick after
           		 // they stop starts recording again once.
           		 firstPlay = false;
           		 videoStatusChange();		           	 	        	 	 	             		            
            }
	}
};

/**
 * Picks the best enabled provider for fine accuracy with bearing and speed at low power and reads
 * its last known fix into mLocation01; any exception is printed and leaves the field as it was.
 */
public void getLocationProvider() 
{
	try
	{		
	    Criteria cri=new Criteria();
	    cri.setAccuracy(Criteria.ACCURACY_FINE);
	    cri.setAltitudeRequired(false);
	    cri.setBearingRequired(true);
	    cri.setSpeedRequired(true);
	    cri.setCostAllowed(true);
	    cri.setPowerRequirement(Criteria.POWER_LOW);
	    strLocationProvider=mLocationManager01.getBestProvider(cri, true);
	    mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider); 				    	    
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}
class mLocationListener01   implements LocationListener
{ 
	@Override    
	public void onLocationChanged(Location _Location) 
    { 
		/* Update the location */
		mLocation01 = _Location;
        // Bearing comes from the fix; speed is converted from m/s to km/h, so 13.9 m/s shows as 50
        // km/h.
        if (mLocation01 != null) {        	                 
        	 driveBearing = mLocation01.getBearing();
             driveSpeed = 3.6 * mLocation01.getSpeed();
             if(driveSpeed >1) navStart = true;
             startPoint = getGeoByLocation(mLocation01);
             // While countryCode is empty each fix asks the geocoder, with one retry, and then
             // copies in the network code; once countryCode is non-empty the geocoder is not
             // called again.
             if(countryCode.equals("") )
             {
             	countryCode = getAddressbyGeoPoint(startPoint);
             	if(countryCode.equals("")&& countryCodeChkCnt <=8)
             	{
             		countryCode = getAddressbyGeoPoint(startPoint);
             	}        	        		
             }
             countryCodeChkCnt = 9;
             if(countryCode.equals(""))countryCode = ntCountryCode;

			// US and GB show mph: 80 km/h / 1.609344 = 49.7, shown as 50. Other codes, MM
			// included, show km/h.
			if(countryCode.equals("US") || countryCode.equals("GB"))
			{
				driveInfo2 = speedFormatter.format(driveSpeed/1.609344);
			
				locInfo_3.setText("   mi/h ");
			}             
			else
			{
				driveInfo2 = speedFormatter.format(driveSpeed);
				locInfo_3.setText("   km/h ");
			} 
			
		
			locInfo_2.setText( driveInfo2);          
	        

            // Camera checks run only for TW with camAlarm set to Y, after startPoint has been
            // refreshed above.
            if (driveSpeed >= 0 && countryCode.equals("TW") && (camAlarmStr.equals("Y"))) {
	    		camLocCheck();
        	}
		}
    } 
   		    	
	@Override    
	public void onProviderDisabled(String provider) 
    {
		// Only the cached fix is dropped; startPoint, speed and bearing keep their last values.
		mLocation01 = null;
    } 
 
	@Override    
	public void onProviderEnabled(String provider) 
    { 
		 
    }    
 
	@Override    
	public void onStatusChanged(String provider, int status, Bundle extras) 
    { 
    } 
} 	
/**
 * Chooses the speech language by which text the string about_us_tab_str resolves to: About Us
 * selects US; the next two strings lead to CHINA when Locale.CHINA is available and CHINA_S
 * otherwise; the next one to JAPAN when Locale.JAPAN is available and US otherwise; anything else
 * gives US. On failure mTts_lan_str keeps US.
 */
@Override
public void onInit(int status) 
{
    // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
    if (status == TextToSpeech.SUCCESS) 
    {
    	 String curLanName = getString(R.string.about_us_tab_str);

         if(curLanName.equals("About Us"))
         {
         	mTts.setLanguage(Locale.US);
         	mTts_lan_str = "US";
         }
         else if(curLanName.equals("\u95dc\u65bc\u6211\u5011") || curLanName.equals("\u5173\u4e8e\u6211\u4eec"))
         {
			int result = mTts.isLanguageAvailable(Locale.CHINA);
			if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) 
			{	                	
	        	mTts.setLanguage(Locale.US);
	        	mTts_lan_str = "CHINA_S";// no Chinese voice: play recorded clips instead
			} 
			else 
			{
				mTts.setLanguage(Locale.CHINA);
	        	mTts_lan_str = "CHINA";
			}

         }
         else if(curLanName.equals("\u304a\u554f\u3044\u5408\u308f\u305b"))
         {
			int result = mTts.isLanguageAvailable(Locale.JAPAN);
			if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) 
			{	                	
	        	mTts.setLanguage(Locale.US);
	        	mTts_lan_str = "US";
			} 
			else 
			{
				mTts.setLanguage(Locale.JAPAN);
	        	mTts_lan_str = "JAPAN";
			}

         }
         else
         {
        	mTts.setLanguage(Locale.US);
         	mTts_lan_str = "US";         		
         }
    } 
    else 
    {            // Initialization failed.
        Log.e(TAG, "Could not initialize TextToSpeech.");
    }
}
/**
 * QUEUE_FLUSH drops anything still queued, so a new warning cuts off the one being spoken.
 */
private void sayHello(String speakStr) 
{         
    String unusedHello = HELLOS[RANDOM.nextInt(HELLOS.length)];
    mTts.speak(speakStr,
        TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
        null);
}
/**
 * Stops speech, GPS updates, the timer and the battery receiver, then closes the database; the
 * camera and recorder are handled in surfaceDestroyed instead.
 */
@Override
public void onDestroy()
{
	if (mTts != null){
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
@Override
protected void onResume() {
     super.onResume();
	 
     // getRotationMatrix needs both sensors; registering here and unregistering in onPause limits
     // orientation updates to while the activity is in front.
     Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
     Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
     mSensorManager.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
     mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
}
@Override
protected void onPause() {
     mSensorManager.unregisterListener(sensorEventListener);
     super.onPause();
}
private final SensorEventListener sensorEventListener = new SensorEventListener()
{
     float[] mGravity;
     float[] mGeomagnetic;

     public void onSensorChanged(SensorEvent event) 
     {
    	 	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
    	 	{
    	 		// The listener keeps the latest reading of each sensor and computes orientation
    	 		// only after both have arrived.
    	 		mGravity = event.values;
    	 	}
    	 	if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
    	 	{
    	 		mGeomagnetic = event.values;
    	 	}
    	 	if (mGravity != null && mGeomagnetic != null) 
    	 	{   
    	 		float R[] = new float[16];
    	 		float Rl[] = new float[16];
    	 		float I[] = new float[16];

    	 		float orientation[] = new float[3];
    	 		float tOri[] = new float[3];
    	 		// getRotationMatrix returns false for unusable readings, and then nothing changes.
    	 		boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);   
    	 		if( success)
    	 		{   
    	 			// The matrix is remapped with AXIS_Z and AXIS_MINUS_X before orientation is
    	 			// read; azimuth is turned into degrees in 0 to 360, so -90 becomes 270, while
    	 			// pitch and roll stay signed.
    	 			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, Rl);
    	 			SensorManager.getOrientation(Rl, orientation);
    	 			tOri[0] = (float) (((orientation[0]/ 3.1415926 * 180.0) + 360) % 360); 
    	 			tOri[1] = (float) (orientation[1]/ 3.1415926 * 180.0);
    	 			tOri[2] = (float) (orientation[2]/ 3.1415926 * 180.0);
    	 			mValues = tOri;
    	 			if (mView != null) 
    	 			{
    	 			    mView.invalidate();
    	 			}
    	 		}
    	 	}
     }
     public void onAccuracyChanged(Sensor sensor, int accuracy)
     {
     }
}; 
/**
 * showDialog caches the dialog returned here, so each builder runs once and later calls reuse the
 * same dialog.
 */
@Override
protected Dialog onCreateDialog(int id) 
{

    switch (id)
    {
    case DIALOG2:
    	return BuildDialog2(videoRecHUD.this);    
    case DIALOG3:
    	return BuildDialog3(videoRecHUD.this); 
    default:
    	break;	
    }
    return null;
}
private AlertDialog.Builder alb_SimpleDialog2;
private AlertDialog.Builder alb_SimpleDialog3;

/**
 * On confirm, deletes every .mp4 file directly in ARGPS; while recording, the file at path is
 * kept. Subfolders and other files stay, and videoRecCnt restarts at 0. A missing folder returns
 * without changes.
 */
private Dialog BuildDialog2(Context context)
{
	alb_SimpleDialog2 = new AlertDialog.Builder(context);
	alb_SimpleDialog2.setCancelable(true);
	alb_SimpleDialog2.setMessage(this.getString(R.string.rec_del_all_file_str) );
	alb_SimpleDialog2.setPositiveButton(this.getString(R.string.rec_ok_str), new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				File videoDir = new File(externalpath);
	            File folder = new File(videoDir,"ARGPS");
	            List<File> results = new ArrayList<File>();

	            File[] files = folder.listFiles();
	            if (files == null)  return;
	            String fileIndex="";
	            for (File file : files){
	                if (!file.isDirectory()){
	                	if(file.getName().endsWith(".mp4"))
	                	{
	                		if (!isRecording) 
	                		file.delete();   
	                		else
	                		{
	                			// keep the file being recorded
		                		fileIndex = folder + File.separator + file.getName();
		                		// fileIndex is built the same way createFilePath builds path, from
		                		// externalpath, ARGPS and the name, so a string comparison finds
		                		// the live file.
		                		if (!path.equals(fileIndex))
			                		file.delete();
	                		}                 		
	                	}//if(file.getName().endsWith(".mp4"))
	                }
	            }//for (File file : files)
	            videoRecCnt = 0;
			}
 		}
	);
	alb_SimpleDialog2.setNegativeButton(this.getString(R.string.rec_cancel_str), new DialogInterface.OnClickListener()
	{			
    	public void onClick( DialogInterface dialog, int which ) {
			//Cancel
		    	
    	}
	});
	return alb_SimpleDialog2.create();
}
/**
 * On confirm, deletes the currently matched camera from CamLocZ by exact latitude, longitude and
 * direction name, and shows a toast either way; the delete happens only when camLocCheck has a
 * match with real coordinates and a direction.
 */
private Dialog BuildDialog3(Context context)
{
	alb_SimpleDialog3 = new AlertDialog.Builder(context);
	alb_SimpleDialog3.setCancelable(true);
	alb_SimpleDialog3.setMessage( "\u522a\u9664\u76ee\u524d\u53d6\u7de0\u4f4d\u7f6e?" );
	alb_SimpleDialog3.setPositiveButton(this.getString(R.string.rec_ok_str), new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				if(cam_alarming_flag && (foundLat!=999.0) && (foundLon!=999.0) && (foundDir.length()>0) )
		        	{    
		        		// setTransactionSuccessful before endTransaction commits the delete;
		        		// without it endTransaction would roll it back.
		        		camDB.beginTransaction();   
			        	// dir_name is bound as a parameter, while the coordinates are written into
			        	// the SQL as doubles.
			        	String sql2 = " delete from CamLocZ where lat="+foundLat+" and lon ="+ foundLon +" and dir_name=? ";
		        	    camDB.execSQL(sql2, new Object[] { foundDir });    
		        	    camDB.setTransactionSuccessful();
		        	    camDB.endTransaction();  			        	                	    
		        	    TextView mSysView01 = (TextView) getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
	                	Context context01 = getApplicationContext();
	                	Toast sysToast01 = new Toast(context01);
	                	mSysView01.setText("OK!");        		        		        		       				
	                	sysToast01.setView(mSysView01);
	                	sysToast01.setDuration(Toast.LENGTH_SHORT);
	                	sysToast01.setGravity(Gravity.CENTER, 0, 0);
	                	sysToast01.show();	                			   		        	                			       
		        	}
		        	else 
		        	{
			        	TextView mSysView02 = (TextView) getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
                	    Context context02 = getApplicationContext();
                	    Toast sysToast02 = new Toast(context02);
                	    mSysView02.setText("\u975e\u9055\u898f\u7167\u76f8\u4f4d\u7f6e!");        		        		        		       				
                	    sysToast02.setView(mSysView02);
                	    sysToast02.setDuration(Toast.LENGTH_SHORT);
                	    sysToast02.setGravity(Gravity.CENTER, 0, 0);
                	    sysToast02.show();	                			   		        	                			    		        	    
		        	}
			}
 		}
	);
	alb_SimpleDialog3.setNegativeButton(this.getString(R.string.rec_cancel_str), new DialogInterface.OnClickListener()
	{			
    	public void onClick( DialogInterface dialog, int which ) {
			//Cancel
		    	
    	}
	});
	return alb_SimpleDialog3.create();
}
//===============================================
	class DrawOnTop extends View 
	{
			
		private long mNextTime;
		private boolean mAnimate;
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private Paint circlePaint;  
	    private Paint textPaint; 
	    
	    int[] glassGradientColors;
	    float[] glassGradientPositions;
	    int[] borderGradientColors;
	    float[] borderGradientPositions;
		/**
		 * Compass overlay. The constructor builds the arrow once in dp: tip 13 dp above the
		 * origin, tail corners 15 dp below at 5 dp each side, and a notch 13 dp below, the centre
		 * the canvas rotates around.
		 */
		public DrawOnTop(Context context) 
		{
			super(context);
			// arrow shape
			mPath.moveTo(0, -13*pd2Pix);
			mPath.lineTo(-5*pd2Pix, 15*pd2Pix);
			mPath.lineTo(0, 13*pd2Pix);
			mPath.lineTo(5*pd2Pix, 15*pd2Pix);
			mPath.close();
		}
		
		/**
		 * Each frame moves the origin to (33 dp, 35 dp), turns the arrow by the GPS bearing after
		 * navStart or by the magnetometer azimuth before, draws it, a glass gradient and a red
		 * ring 25 dp in radius around the pivot, then writes the north label above the ring. With
		 * mValues null nothing is turned.
		 */
		@Override 
		protected void onDraw(Canvas canvas) 
		{
				   
		    Paint paint = mPaint;
		    paint.setAntiAlias(true);
		    paint.setColor(Color.GREEN);
		    paint.setStyle(Paint.Style.FILL);
		    float rotateAngle = 0.0f;// angle to turn the north label back
			canvas.translate(33*pd2Pix, 35*pd2Pix);
		    if(mValues != null)		    		    	    				       
		    {
		    	if(navStart)
		    	{
		    		// The arrow rotates by the heading. rotateAngle undoes that rotation before the north
		    		// label is drawn.
		    		canvas.rotate(driveBearing, 0, 13*pd2Pix ) ;		    		
		    		rotateAngle = -driveBearing;
		    	}
		    	else
		    	{
		    		canvas.rotate(mValues[0] , 0, 13*pd2Pix ) ;
		    		rotateAngle = -mValues[0];
		    	}
		    }//mValues
		    canvas.drawPath(mPath, mPaint);  

				circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		        circlePaint.setColor(Color.RED);
		        circlePaint.setStyle(Paint.Style.STROKE);  			         
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		        textPaint.setColor(Color.RED);
		        textPaint.setFakeBoldText(true);  			         
		        textPaint.setSubpixelText(true);  			         
		        textPaint.setTextSize(10*pd2Pix);
				    
		        int cir_r = 30;		        
		        Point center = new Point(0,(int)(13*pd2Pix));
		        
		        RectF oval = new RectF(
                       	center.x -(int)(cir_r*pd2Pix) +(int)(5*pd2Pix), 
                        center.y -(int)(cir_r*pd2Pix) +(int)(5*pd2Pix),
                        center.x +(int)(cir_r*pd2Pix) -(int)(5*pd2Pix), 
                        center.y +(int)(cir_r*pd2Pix) -(int)(5*pd2Pix)
                         );
		        
		        
		        // The gradient is transparent out to 80 % of its 25 dp radius, then reaches alpha
		        // 50, 100 and 65 at 90 %, 94 % and 100 %, giving a light rim inside the ring.
		        glassGradientColors  = new int[5];
		        glassGradientPositions = new float[5];
		        
		        glassGradientColors[4] = Color.argb(65, 245, 245, 245);
		        glassGradientColors[3] = Color.argb(100, 245, 245, 245);
		        glassGradientColors[2] = Color.argb(50, 245, 245, 245);
		        glassGradientColors[1] = Color.argb(0, 245, 245, 245);
		        glassGradientColors[0] = Color.argb(0, 245, 245, 245);
		        
		        glassGradientPositions[4] = 1.0f;
		        glassGradientPositions[3] =  0.94f; 
		        glassGradientPositions[2] =  0.90f;
		        glassGradientPositions[1] =  0.80f;
		        glassGradientPositions[0] =  0.0f;
		        
		        RadialGradient gradient = new RadialGradient(
		        		  center.x,
		        		  center.y,
		        		  25*pd2Pix,
		        		  glassGradientColors,
		        		  glassGradientPositions,
		                  Shader.TileMode.CLAMP
		                );		        
		        
		        Paint glassPaint = new Paint();
		        glassPaint.setShader(gradient);
		        canvas.drawOval(oval, glassPaint);
		      
		        
		        circlePaint.setStrokeWidth(2*pd2Pix);
		        canvas.drawOval(oval, circlePaint);		        
		        
		        canvas.rotate(rotateAngle,0, 13*pd2Pix ) ;
		        canvas . drawText (videoRecHUD.this.getString(R.string.rec_north_str), -5*pd2Pix  , (center.y - (int)(cir_r*pd2Pix)) , textPaint);
		        
		}//onDraw(Canvas canvas)    	
		
		
		@Override
		protected void onAttachedToWindow() 
		{
			mAnimate = true;
	    	super.onAttachedToWindow();
		}
		@Override
	    protected void onDetachedFromWindow() 
		{
	    	mAnimate = false;
	    	super.onDetachedFromWindow();
	    }
	} // class	    
    /**
     * Draws a translucent red line from the bottom centre toward the matched camera and a square
     * around its position, using camDis1, camBearing and driveBearing from camLocCheck; with
     * camDis1 at 0 nothing is drawn.
     */
    class DrawMarkTarget extends View {
		
    	private boolean mAnimate;
    	private Paint paintTarget;
   		private Path mPathTarget = new Path();
   		
   		public DrawMarkTarget(Context context) {
   		        super(context);
   		}
   		
   		@Override
   		protected void onDraw(Canvas canvas){     
        			mPathTarget  = new Path();	
        		    paintTarget = new Paint(Paint.ANTI_ALIAS_FLAG);
        		    paintTarget.setStrokeWidth(5f);    	          
        		    paintTarget.setStyle(Paint.Style.STROKE);
        		    paintTarget.setColor(0x88ff0000);	        		    	       	
        		    
    				// Effective width in reference units: screen width over pd2PixDM, widened by
    				// half the excess beyond 532, then scaled back to pixels. Trace at 1920 x
    				// 1080: 1920 / 3.375 = 568.9, plus 18.4 gives 587.3, truncated to 587, times
    				// 3.375 gives 1981.
    				float f_max_min_x = screenX / pd2PixDM;
    				if( f_max_min_x > 532.0f) 
    					f_max_min_x = f_max_min_x + ((f_max_min_x-532.0f)/2);
    				int d_max_min_x = (int)((int) f_max_min_x * pd2PixDM);    				
    				// half width of the mark, at least 1/170.67 of the view width
    				long border_width = Math.round(0.005859375 * d_max_min_x);
    				// message_height_t is about the screen height, since pd2PixDM is height / 320:
    				// 1080 on that display. The origin moves to half the width, 990 there, and
    				// down by (pd2PixDM - 1.5) x 34 only for scales between 1.5 and 3, for example
    				// 25.5 px at 2.25.
    				int message_height_t = (int)(pd2PixDM * 320.0f);
    				int half_x = d_max_min_x / 2;
    				if (pd2PixDM <= 1.5)
    					canvas.translate(half_x, 0.0f);
    				else if (pd2PixDM >= 3.0f)
    					canvas.translate(half_x, 0.0f);
    				else
    					canvas.translate(half_x, (float)((pd2PixDM - 1.5) * 34.0));

    				// bearing of the camera relative to the driving direction
    				double deltaBearingR = (camBearing + 360 - driveBearing) % 360;
    				long border_x;
    				double border_y;
        			    // The camera's relative bearing is split by quadrant, but every branch
        			    // gives TD_X = camDis1 * sin(bearing) and TD_Y = camDis1 * cos(bearing),
        			    // rounded, with right and ahead positive. Trace: 200 m at 30 degrees gives
        			    // TD_X 100 and TD_Y 173.
        			    if (camDis1 > 0){
        			    NR1D_X = 0;
        			    NR1D_Y = 0;
						if(deltaBearingR >= 0.0 && deltaBearingR <=90){
							TD_X = NR1D_X + Math.round(camDis1 * Math.sin(Math.toRadians(deltaBearingR)) );
							TD_Y = NR1D_Y + Math.round(camDis1 * Math.cos(Math.toRadians(deltaBearingR)) );
						}
						else if( deltaBearingR > 270 && deltaBearingR <=360 ){
				   		    	TD_X = NR1D_X - Math.round(camDis1 * Math.cos(Math.toRadians(deltaBearingR - 270)) );
				   		    	TD_Y = NR1D_Y + Math.round(camDis1 * Math.sin(Math.toRadians(deltaBearingR - 270)) );
						}
						else if( deltaBearingR > 90 && deltaBearingR <=180 ){
		    					TD_X = NR1D_X + Math.round(camDis1 * Math.cos(Math.toRadians(deltaBearingR - 90)) );
		    					TD_Y = NR1D_Y - Math.round(camDis1 * Math.sin(Math.toRadians(deltaBearingR - 90)) );
						}
						else if( deltaBearingR > 180 && deltaBearingR <=270 ){
		    					TD_X = NR1D_X - Math.round(camDis1 * Math.cos(Math.toRadians(270 - deltaBearingR)) );
		    					TD_Y = NR1D_Y - Math.round(camDis1 * Math.sin(Math.toRadians(270 - deltaBearingR)) );
						}//else if
						
					absTD_Y = Math.abs(TD_Y);
					absTD_X = Math.abs(TD_X);							
		                    int path_no;
		                    // The forward distance picks the table row in 10 m steps, 173 m giving
		                    // row 17, and 600 m or more uses the last row, 59.
		                    if (absTD_Y >= 0 && absTD_Y < 600)  
							{								
								path_no = (int) absTD_Y/10;
							}
		                    else
		                    {
		                    	path_no = 59;
		                    }
		                    double h_f_20;
		                    long border_width_t;
		                    // Beyond 600 m the height keeps growing by one unit per 10 m past row
		                    // 59, and beyond 2000 m the width shrinks by one unit per 200 m, down
		                    // to 1.5.
		                    if (absTD_Y > 600)  
							{								
						        h_f_20 = (path_w_h_t[path_no][1] + (double)((absTD_Y - 600) * 1L / 10L)) / 1920.0  * message_height_t ;
								if (absTD_Y > 2000)
								{								
								    double w_f_20 = path_w_h_t[path_no][0] - (double)((absTD_Y - 2000) * 1L / 200L);
								    if(w_f_20 < 1.5)	w_f_20 = 1.5;// keep the far end visible
								    w_f_20 = w_f_20 / 2.0 / 2560.0;
								    border_width_t  = Math.round(w_f_20 * d_max_min_x * absTD_X / 3.5);
								}
								else	               			
								{           					           				     						    
								    double w_f = path_w_h_t[path_no][0] / 2.0 / 2560.0 ;
								    border_width_t  = Math.round(w_f * d_max_min_x * absTD_X / 3.5);
								}   																		
							}
		                    else
		                    {
		                        // Trace for row 17, {56, 590}, with height 1080 and width 1981:
		                        // height 590 / 1920 x 1080 = 331.9 px; width factor 56 / 5120 =
		                        // 0.0109, so the horizontal offset is 0.0109 x 1981 x 100 / 3.5 =
		                        // 619 px.
		                        h_f_20 = path_w_h_t[path_no][1] / 1920.0 * message_height_t ;
							    double w_f = path_w_h_t[path_no][0] / 2.0 / 2560.0 ;
							    border_width_t = Math.round(w_f * d_max_min_x  * absTD_X / 3.5);
		                    }
		                    {
							    // The square's half width is the row's width factor times the view
							    // width, kept only if it reaches the minimum in border_width:
							    // 0.0109 x 1981 rounds to 22, above the minimum 12.
							    double w_f = path_w_h_t[path_no][0] / 2.0 / 2560.0  ;
							    long border_width_near = Math.round(w_f * d_max_min_x);
							    if (border_width_near >= border_width)	border_width = border_width_near;
		                    }		                    
							// Signs follow TD_X and TD_Y so the mark lands left or right of centre
							// and above or below the base line.
							border_x = TD_X >= 0 ? border_width_t : -border_width_t;
							border_y = TD_Y >= 0 ? Math.round(h_f_20) : -Math.round(h_f_20);
						}
						else
						{
							border_x = 0;
							border_width = 0;
							border_y = 0.0;
						}

						// The line starts pd2PixDM x 36 above the bottom and ends border_y plus 2
						// pd2PixDM above it. In the trace it runs from (0, 958.5) to (619,
						// 741.25), and the square spans x 597 to 641 and 44 px upward. The path is
						// not reset between the two drawPath calls, so the second one draws the
						// line again with the square.
						if (camDis1 > 0)
						{
							// line from the bottom centre to the camera
							mPathTarget.moveTo(0.0f, message_height_t - pd2PixDM * 34.0f - pd2PixDM * 2.0f);
							double baseY = message_height_t - border_y;
							double lift = pd2PixDM * 2.0f;
							mPathTarget.lineTo(border_x, (float)(baseY - lift));
							mPathTarget.close();
							canvas.drawPath(mPathTarget, paintTarget);
							// square around the camera position
							float rightX = border_x + border_width;
							double markHeight = 2L * border_width;
							mPathTarget.moveTo(rightX, (float)(baseY - lift));
							mPathTarget.lineTo(rightX, (float)(baseY - lift - markHeight));
							float leftX = border_x - border_width;
							mPathTarget.lineTo(leftX, (float)(baseY - lift - markHeight));
							mPathTarget.lineTo(leftX, (float)(baseY - lift));
							mPathTarget.close();
							canvas.drawPath(mPathTarget, paintTarget);
						}
        	}//ondraw(canvas canvas)

   		/**
   		 * Fills the whole mark view with opaque black.
   		 */
   		void clear(Canvas canvas)
   		{
   			Paint paint = new Paint();
   			paint.setARGB(255, 0, 0, 0);
   			canvas.drawRect(new Rect(0, 0, mViewMarkTarget.getWidth(), mViewMarkTarget.getHeight()), paint);
   		}

		@Override
		protected void onAttachedToWindow() 
		{
			mAnimate = true;
	    	super.onAttachedToWindow();
		}
		@Override
	    protected void onDetachedFromWindow() 
		{
	    	mAnimate = false;
	    	super.onDetachedFromWindow();
	    }
   		}
}

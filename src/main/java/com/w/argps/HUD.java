/*
 * Shows a full-screen landscape head-up display with the GPS speed, a clock, the battery level and
 * a compass arrow drawn over the inflated layout. The sensor listener turns accelerometer and
 * magnetometer readings into degrees in mValues and redraws DrawOnTop. DrawOnTop points the arrow
 * at that azimuth, or at the GPS bearing once a fix has reported more than 1 km/h. The location
 * listener shows the speed in mi/h or km/h, chosen by a country code from the Geocoder or, failing
 * that, from the network operator. onCreate must run first, because the listeners use views and
 * fields it sets. onResume and onPause register and release the sensors, and onDestroy releases
 * speech, GPS updates, the clock timer and the battery receiver.
 */
package com.w.argps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements OnInitListener because the TextToSpeech built in onCreate is given this activity as
 * its listener, so onInit here chooses the voice once the engine is ready.
 */
public class HUD extends Activity implements TextToSpeech.OnInitListener  {
	private static final String TAG = "TextToSpeechDemo";
	private static final float GESTURE_THRESHOLD_DP = 16.0f;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	private static final Random RANDOM = new Random();
	private static final String[] HELLOS = {" 1 2 3 4 5 6 7 8 9 10 SPEECH TEST"};
	private AlertDialog.Builder alb_SimpleDialog2;
	private AlertDialog.Builder alb_SimpleDialog3;
	LayoutInflater controlInflater = null;
    private static final int DIALOG2 = 2 ,DIALOG3 = 3;
	private AudioManager audio;
	/**
	 * Both values are in STREAM_MUSIC steps and are read once in onCreate. The volume button sets
	 * levels as fractions of maxVolume.
	 */
	private int audioVolume, maxVolume;
	private ImageButton volume_button;
	private TextToSpeech mTts;
	private String mTts_lan_str = "US";
	private LocationManager mLocationManager01 ;
    private String strLocationProvider = "";
    private Location mLocation01;
	private ImageButton videoButton;
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor; 
	private TextView locInfo,locInfo_2,locInfo_3;
	private double latMax,latMin,lonMax,lonMin;
	private double nextDistance,nextBearing;
	private TextView mem_space;
	private TextView sd_space;
	private TextView timeInfo;
	private TextView spentTimeInfo;
	private String timeInfoStr = "";
	/**
	 * Brightness preset cycled by the reroute button: 1 is full, 2 is half and 3 is 0.3 of full
	 * brightness.
	 */
	private int light_mode = 1;
    /**
     * Prints whole numbers with no grouping, so a speed of 57.6 is shown as "58".
     */
    private NumberFormat speedFormatter = new DecimalFormat("####");
    private NumberFormat timeFormatter = new DecimalFormat("00");
    /**
     * Speed in km/h, set by onLocationChanged from the fix's metres per second.
     */
    private double driveSpeed = 0;
	boolean light_off = false;
	private ImageButton mToolBarBattery;
    private Handler handler = new Handler();
    /**
     * Set once a fix reports more than 1 km/h and not cleared here. From then on, onDraw turns the
     * arrow by the GPS bearing instead of the compass azimuth.
     */
    private boolean navStart = false;
    private boolean framRatesCheck = false;
    private int preferFRP = 0,maxSuppFRP = 0;
    private boolean videoSizeCheck = false,sizeFound = false; 
    private int preferWidth = 0,preferHeight = 0;
    /**
     * countryCode comes from reverse geocoding a fix. ntCountryCode is the network ISO code,
     * upper-cased so it can be compared with "US" and "GB".
     */
    private String countryCode = "",ntCountryCode = "";
    /**
     * onCreate sets this to 7 and onLocationChanged sets it to 9. So the second geocoder attempt
     * in onLocationChanged, which needs a value of at most 8, runs only on the first fix that
     * still has no country code.
     */
    private int countryCodeChkCnt = 0;
    private boolean firstPlay = true;
    private String recAutoStr = " ";
    private float[] results = new float[3];
    private NumberFormat mFormatter = new DecimalFormat("#######");
    
    private Camera mCamera;
    private String mCamId;
    private Context context;
    private Long startTime;
    private String target_name;
    long Y_EXTEND_T;
    long NR1D_X = 0, NR1D_Y = 0;
    long TD_X = 0, TD_Y = 0;
    long absTD_X = 0, absTD_Y = 0;
    /**
     * Keeps the latest array from each sensor. Orientation is computed only after both have
     * reported at least once, because a rotation matrix needs gravity and the geomagnetic field
     * together.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        float[] mGravity;
        float[] mGeomagnetic;
    	

    	public void onSensorChanged(SensorEvent event) {
        			
            	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            		mGravity = event.values;
            	}
            	if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            		mGeomagnetic = event.values;
            	}
            	
            	if (mGravity != null && mGeomagnetic != null) {	
            		// Sixteen-element arrays make 4x4 matrices, a size that getRotationMatrix and
            		// remapCoordinateSystem both accept.
            		float R[] = new float[16];
            		float I[] = new float[16];
            		float outR[] = new float[16];
            		float values[] = new float[3];
            		  
            		// When this returns false, nothing is published and mValues keeps its previous
            		// reading.
            		boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            		if (success) {
            			float[] orientation = new float[3]; 
            			// Remaps the axes so that getOrientation measures azimuth for the device's
            			// minus-X axis, to suit the landscape orientation fixed in onCreate.
            			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
            			// getOrientation gives radians in -π..π. Adding 360 and taking the
            			// remainder maps a west reading of -90 degrees to 270.
            			SensorManager.getOrientation(outR, orientation);
            			// azimuth (0..360), pitch and roll in degrees
            			values[0] = (float) ((orientation[0] / 3.1415926 * 180.0 + 360 ) % 360); 
            			values[1] = (float) (orientation[1] / 3.1415926 * 180.0);
            			values[2] = (float) (orientation[2] / 3.1415926 * 180.0); 
            			
            			// The outer field is read by DrawOnTop.onDraw. invalidate only schedules
            			// the redraw that picks up the new reading.
            			mValues = values;
            			if (mView != null) {
            				mView.invalidate();
            			} 
            		}  
            	}  
        }

        
    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	}
    };
    private String name, path, old_path, recQua;
    /**
     * pd2Pix is the display density, used to turn dp offsets into pixels: at density 2.0, an
     * offset of 13 dp becomes 26 px.
     */
    private float pd2Pix,pd2PixDM;
    private int screenX;
    double deltaAng;
    private SurfaceHolder holder;
    private int apiVersion;
    private SurfaceView mSurfaceView;
    private GeoPoint startPoint;
    private float driveBearing;
    private String driveInfo2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A throwing step skips every later setup step, since the catch below is empty. The order
		// of these steps therefore decides what is left unset.
		try
		{   
			super.onCreate(savedInstanceState);  
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // requestWindowFeature must run before setContentView, which follows below.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        WindowManager.LayoutParams lp = getWindow().getAttributes();   
	        // Starts at full brightness, matching light_mode 1.
	        lp.screenBrightness = 1.0f;   
	        getWindow().setAttributes(lp);
	        pd2Pix = this.getResources().getDisplayMetrics().density;
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        screenX = dm.widthPixels;
	        pd2PixDM = dm.heightPixels/320.0f;
	        setContentView(R.layout.hud);
			
			fullScreenView = (RelativeLayout)findViewById(R.id.fullScreenView);
	        // The drawn view is built after setContentView and added on top with addContentView,
	        // so it overlays the layout.
	        mView = new DrawOnTop(this);
			mBatInfo = (TextView) findViewById(R.id.batInfo);
			mToolBarBattery = (ImageButton) findViewById(R.id.toolBarBattery);
	        addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        
	        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires at once with the
	        // current level. mBatInfo and mToolBarBattery are looked up above for that reason.
	        registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        
	        // Engine start-up is asynchronous: onInit sets the language later.
	        mTts = new TextToSpeech(this, this);
	        
		 	// Preferences file "preSet" opened in mode 0, which is private to the app.
		 	SPS = getSharedPreferences("preSet", 0);
		 	SPSEditor = SPS.edit();
		 		
		 	recQua = SPS.getString("recQua", "");
	 		// An unset or empty quality falls back to "H".
	 		if(recQua.length() < 1)
	 			recQua = "H";
	 		recAutoStr = SPS.getString("recAuto", " ");
	 		
	 		TelephonyManager teleMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	 		ntCountryCode = teleMgr.getNetworkCountryIso().toUpperCase();
	 		countryCodeChkCnt = 0;
		    mLocationManager01 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	        // getLocationProvider may fill mLocation01 from the best enabled provider's last fix.
	        // The network provider's last fix is the fallback.
	        getLocationProvider();
	        if(mLocation01 == null)
	        {
				mLocation01 =mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }
			if(mLocation01 != null)
			{
				startPoint = getGeoByLocation(mLocation01);
				// On a fresh start countryCode is "", so the lookup runs. Because
				// countryCodeChkCnt is 0 here, a second attempt always follows when the first one
				// returns "".
				if(countryCode.equals(""))
				{
					countryCode = getAddressbyGeoPoint(startPoint);
					if(countryCode.equals(""))
						if(countryCodeChkCnt <= 6)
							countryCode = getAddressbyGeoPoint(startPoint);
				}
				countryCodeChkCnt = 7;
			}
			

	        ImageButton btn_hud = (ImageButton) this.findViewById(R.id.btn_hud);
	        btn_hud.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// hud_flag starts true to match the mirrored state set later in onCreate. Each
					// click flips both views between 180 and 0 degrees about the X axis, so the
					// layout and the compass stay in step.
					if(hud_flag == false)
					{	
						fullScreenView.setRotationX(180);
						mView.setRotationX(180);
						hud_flag = true;

					}
					else
					{	
						fullScreenView.setRotationX(0);
						mView.setRotationX(0);
						hud_flag = false;

					}
		        }});
	        
	        final ImageButton reroute_button = (ImageButton) findViewById(R.id.reroute_button);
	        reroute_button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) 
				{ 
					// Cycles 1, 2, 3, 1: a click while in mode 3 gives 4, which resets to 1 and
					// full brightness.
					light_mode++;
					if(light_mode > 3)
						light_mode = 1;

				   WindowManager.LayoutParams lp = getWindow().getAttributes();
					switch(light_mode)
				   {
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
				   		break;
				   			   		  
				   }

				   // The brightness takes effect only once the changed attributes are set back on
				   // the window.
				   getWindow().setAttributes(lp);
					
					
		        }});
	        
	        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volume_button = (ImageButton) findViewById(R.id.volume_button);
			double ratio,volume,maxVolume1;
			audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = (double)audioVolume;
			maxVolume1 = (double)maxVolume;
			// Maps the current volume to an icon level. For example, 7 of 15 steps gives a ratio
			// of 0.467, which is level 2, medium.
			ratio = volume/maxVolume1;
			if(ratio >= 0.75)
				volumeLevel = 3;
			else if(ratio >= 0.45)
				volumeLevel = 2;
			else if(ratio > 0.05)
				volumeLevel = 1;
			else
				volumeLevel = 0;
			switch(volumeLevel)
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
			
	        // Each click moves the level 0, 1, 2, 3, 0 and sets the stream volume. For example,
	        // with 15 steps level 1 gives (int)5.25 = 5 and level 2 gives 9. The spoken digit
	        // plays at the new volume.
	        final OnClickListener presetVolumeBTN = new OnClickListener()
	        {
	        	double tempVolume;
				@Override
				public void onClick(View arg0) 
				{
					volumeLevel++;
					if(volumeLevel >= 4)
						volumeLevel = 0;
					
					switch(volumeLevel)
					{
						case 0:
							volume_button.setImageResource(R.drawable.ic_bot_volume_muted);
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							break;
						case 1:
							volume_button.setImageResource(R.drawable.ic_bot_volume_low);
							tempVolume = 0.35 * maxVolume;
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) tempVolume, 0);
							sayHello("1");
							break;
						case 2:
							volume_button.setImageResource(R.drawable.ic_bot_volume_medium);
							tempVolume = 0.6 * maxVolume;
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) tempVolume, 0);
							sayHello("2");
							break;
						case 3:
							volume_button.setImageResource(R.drawable.ic_bot_volume_high);
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
							sayHello("3");
							break;	
					
					}//switch(volumeLevel)
				}};					
			
	        volume_button.setOnClickListener(presetVolumeBTN);	
	        
	        // Only obtained here: the sensor listeners are registered in onResume, which runs
	        // after onCreate.
	        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			locInfo_2 = (TextView) findViewById(R.id.locInfo2);
			locInfo_3 = (TextView) findViewById(R.id.locInfo3);
	        timeInfo = (TextView) findViewById(R.id.timeInfo);
	        // Starts mirrored, consistent with hud_flag being true.
	        fullScreenView.setRotationX(180);
			mView.setRotationX(180);
			// Sets the initial unit label from whatever country code is known. onLocationChanged
			// sets the label again on every fix.
			if(countryCode.equals("US") || countryCode.equals("GB") || ntCountryCode.equals("US") || ntCountryCode.equals("GB") )
				locInfo_3.setText("   mi/h ");
	        
	        // The first tick comes after one second, so the clock text stays empty until then.
	        handler.postDelayed(updateTimer, 1000);
	        
		 	// Asks for GPS fixes at least 500 ms apart with no minimum distance, so a stationary
		 	// device still gets updates.
		 	mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, mLocationListener01);

		}
		catch(Exception e)
		{


		}
 
	}	
	
    public final LocationListener mLocationListener01 = new LocationListener()
    {
    	public void onLocationChanged(Location location)
		{
			mLocation01 = location;
			if(mLocation01 != null)
			{	
				driveBearing = mLocation01.getBearing(); 
				// Converts m/s to km/h: 10 m/s gives 36 km/h.
				driveSpeed = 3.6*location.getSpeed();
				if(driveSpeed > 1)
					navStart = true;
				startPoint = getGeoByLocation(mLocation01);
				if(countryCode.equals(""))
				{
					countryCode = getAddressbyGeoPoint(startPoint);
					if(countryCode.equals(""))
						if(countryCodeChkCnt <= 8)
							countryCode = getAddressbyGeoPoint(startPoint);
				}
				countryCodeChkCnt = 9;
				// When geocoding finds nothing, the network operator's country decides the units.
				if(countryCode.equals(""))
					countryCode = ntCountryCode;
				
				
				if(countryCode.equals("US") || countryCode.equals("GB"))
				{
					// Converts km/h to mi/h: 36 km/h gives 22.37, which is shown as "22".
					double mph = driveSpeed / 1.609344;
					driveInfo2 = speedFormatter.format(mph);
					locInfo_3.setText("   mi/h ");
				}
				else
				{	
					driveInfo2 = speedFormatter.format(driveSpeed);	
		    		locInfo_3.setText("   km/h ");
				}		

				locInfo_2.setText(driveInfo2);
				
				
			}

		}

        public void onProviderDisabled(String provider)
        {
        	// Clears the stored fix. The next onLocationChanged sets it again.
        	mLocation01 = null;
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {  
        }			
		
	};


    private double currentAcceleration;
    private double maxAcceleration = 0;
    private int startSpeed = 8;
    private int passSpeed = 15;
    private NumberFormat speechFormatter = new DecimalFormat("######");
    private int sleep_cycle = 0;
    private int max_sleep_cycle = 10;
    private String externalpath = new String();
    private boolean hud_flag = true;
	private RelativeLayout fullScreenView;
	private int volumeLevel;
	private SensorManager mSensorManager;  
	private float[] mValues;
	private DrawOnTop mView;
	private TextView mBatInfo;
    
	/**
	 * Builds a GeoPoint in integer microdegrees, so a latitude of 25.5 becomes 25500000. It
	 * returns null for a null location or when construction throws.
	 */
	private GeoPoint getGeoByLocation(Location location) {        
    	GeoPoint gp = null;      
    	double geoLatitude = 0,geoLongitude = 0;
    	try {            
    		if (location != null) {               
    			geoLatitude = location.getLatitude()*1E6;               
    			geoLongitude = location.getLongitude()*1E6;               
    			gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);            
    		}       
    	} catch (Exception e) {            
    		e.printStackTrace();        }        
    		return gp;    
    	}  

    /**
     * Returns the country code of the first geocoder match. It returns "" for a null point, no
     * match, a match without a country code (at sea), or an exception. The lookup blocks the
     * calling thread.
     */
    public String getAddressbyGeoPoint(GeoPoint gp) {   
    	String nowAddress = "";
        try {      
        	if (gp != null) {     
        		Geocoder gc = new Geocoder(this, Locale.getDefault()); 
        		// Divides by 1E6 to turn the microdegrees back into degrees for the Geocoder.
        		double geoLatitude = gp.getLatitudeE6()/1E6;   
        		double  geoLongitude = gp.getLongitudeE6()/1E6;            
           
        		List<Address> lstAddress = gc.getFromLocation(geoLatitude,                     
        				geoLongitude, 1);     
        		if (lstAddress.size() > 0) {    
        			Address adsLocation = lstAddress.get(0); 
        			nowAddress = adsLocation.getCountryCode();
        			if(nowAddress == null)
        				nowAddress = "";
        		} 
        	}      
		 } 
     catch (Exception ex) {     
    	 ex.printStackTrace();
		 } 	
     
     return nowAddress;  
     }  
     	
	// great-circle distance in km (spherical law of cosines)
	public double GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
	     double radLat1 = lat1*Math.PI / 180.0;    
	     double radLat2 = lat2*Math.PI / 180.0;    
	     double s = Math.acos(Math.sin(radLat1)*Math.sin(radLat2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.cos(lng2*Math.PI / 180.0 - lng1*Math.PI / 180.0));    
	     // 6371 is the mean Earth radius in km. Two points one degree of latitude apart on the
	     // same meridian come out about 111.19 km apart.
	     s = s *6371.0;
	     return(s);
	}
	
	
	/**
	 * Formats to at most two decimals and drops trailing zeros, so 1.5 gives "1.5" and 3.0 gives
	 * "3".
	 */
	public static String floatForm (double d){    
			 return new DecimalFormat("#.##").format(d);    
			 }     
	
	/**
	 * Uses powers of 1024: 1536 gives "1.5 Kb" and 500 gives "500 byte". Any size below 1024,
	 * negative ones included, takes the byte branch.
	 */
	public static String bytesToHuman (long size)    {      
		 long Kb = 1  * 1024;      
		 long Mb = Kb * 1024;      
		 long Gb = Mb * 1024;        
		 if (size <  Kb) return floatForm(        size    ) + " byte";      
		 if (size >= Kb && size < Mb) return floatForm((double) size / Kb) + " Kb";      
		 if (size >= Mb && size < Gb) return floatForm((double) size / Mb) + " Mb";      
		 if (size >= Gb           ) return floatForm((double) size / Gb) + " Gb";       
		 return "??";   }    
	 
	  
    /**
     * Picks the best enabled provider for a fine, low-power fix with bearing and speed, and stores
     * it with that provider's last known location. Exceptions are printed, not thrown.
     */
    public void getLocationProvider()
    {

        try
        {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
            mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
        }
        catch(Exception e1)
        {
                        	e1.printStackTrace();
        }
    }
 
	@Override
    public void onInit(int status) 	
	{
        // Chooses the voice by comparing a localized string resource, so it follows the app's
        // resource locale rather than the TTS engine's. The Chinese and Japanese voices are used
        // only when the engine reports that language as available. Otherwise the US voice is set.
        if (status == TextToSpeech.SUCCESS)
        {	
			if(getString(R.string.about_us_tab_str).equals("About Us"))
			{
				mTts.setLanguage(Locale.US);
				mTts_lan_str = "US";
			}
            else if(getString(R.string.about_us_tab_str).equals("關於我們") || getString(R.string.about_us_tab_str).equals("关于我们") )
            {
            	int result = mTts.isLanguageAvailable(Locale.CHINA);
            	if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) 
            	{
            		mTts.setLanguage(Locale.CHINA);
            		mTts_lan_str = "CHINA";
            	}   
            	else
            	{	
            		mTts.setLanguage(Locale.US);
            		mTts_lan_str = "CHINA_S";
            	}	
            }	
            else if(getString(R.string.about_us_tab_str).equals("お問い合わせ"))
            {
            	int result = mTts.isLanguageAvailable(Locale.JAPAN);
            	
            	if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) 
            	{
            		mTts.setLanguage(Locale.JAPAN);
            		mTts_lan_str = "JAPAN";
            	}   
            	else
            	{	
            		mTts.setLanguage(Locale.US);
            		mTts_lan_str = "US";
            	}
            	
            	
            }       	
            else
            {	
        		mTts.setLanguage(Locale.US);
        		mTts_lan_str = "US";
            	
            }	
            	
            	
        } else {
            // Initialization failed.
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    /**
     * Speaks the given text with QUEUE_FLUSH, so any speech still queued is dropped and this text
     * plays at once.
     */
    private void sayHello(String speech_str) 
    {
        String[] hellos = HELLOS;
        String hello = hellos[RANDOM.nextInt(hellos.length)];
        mTts.speak(speech_str, TextToSpeech.QUEUE_FLUSH, null);
    }
    
    private Runnable updateTimer = new Runnable() {
        public void run() {
            // 24-hour time with a leading space. The runnable reposts itself every second until
            // onDestroy removes it.
            String time = new SimpleDateFormat(" HH:mm").format(new Date());
            timeInfoStr = time;
            // The Handler was created with the activity, so the view is updated on the main
            // thread.
            timeInfo.setText(timeInfoStr);
            handler.postDelayed(this, 1000);
        }
    };
    
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver(){        

        public void onReceive(Context arg0, Intent intent) {
            // The battery level extra, defaulting to 0 when it is absent.
            int level = intent.getIntExtra("level", 0);          
            // status holds the charging status extra, not the scale. level is shown as given,
            // without dividing by the scale.
            int status = intent.getIntExtra("status", 0);            
            mBatInfo.setText("       " + Integer.toString(level) + "%  ");

            if(status == BatteryManager.BATTERY_STATUS_CHARGING)
            {

    		   		
    		   	// Picks the charging icon for the level's band. For example, 85 falls in the 80 to
    		   	// 99 band.
    		   	if(level >= 100)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100c);
    		   	else if(level >= 80 && level < 100)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80c);
    		   	else if(level >= 60 && level < 80)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60c);
    			else if(level >= 40 && level < 60)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40c);
    			else if(level >= 20 && level < 40)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20c);
    			else if(level >= 10 && level < 20)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10c);
    			else if(level >= 0 && level < 10)
    		   		mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0c);
            }
    		else
    		{		
        		// Same bands with the icons shown when not charging.
        		if(level >= 100)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100);
        		else if(level >= 80 && level < 100)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80);
        		else if(level >= 60 && level < 80)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60);
        		else if(level >= 40 && level < 60)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40);
        		else if(level >= 20 && level < 40)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20);
        		else if(level >= 10 && level < 20)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10);
        		else if(level >= 0 && level < 10)
        			mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0);    		
    		}
        }
       
        };        
        @Override
        public void onDestroy() {    
        	// Stops any speech in progress and frees the engine.
        	if (mTts != null) {
                mTts.stop();
                mTts.shutdown();
            }
            
            // Each call undoes a registration from onCreate: GPS updates, the self-reposting clock
            // timer and the battery receiver.
            mLocationManager01.removeUpdates(mLocationListener01);
            handler.removeCallbacks(updateTimer);
            unregisterReceiver(batteryInfoReceiver);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onDestroy();    
        }         	

        @Override
        protected void onResume() {
            super.onResume();
    		// Both sensors are registered at game rate, because the listener needs readings from
    		// both to compute an orientation.
    		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            
            mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(sensorEventListener, magnetic, SensorManager.SENSOR_DELAY_GAME);
    		

        }

        @Override
		protected void onPause() {
        	// A single call unregisters the listener from every sensor it was registered for.
        	mSensorManager.unregisterListener(sensorEventListener);
        	super.onPause();
        }

        
		/**
		 * Draws the heading arrow and a glass-like compass ring with a north label, using mValues,
		 * navStart and driveBearing from the activity.
		 */
		class DrawOnTop extends View {
		    private boolean mAnimate;     
		    private long mNextTime;
		    private Paint mPaint = new Paint();   
		    private Paint circlePaint;
		    private Paint textPaint;
		    private Path mPath = new Path();
		    int[] glassGradientColors;
		    float[] glassGradientPositions;
		    int[] borderGradientColors;
		    float[] borderGradientPositions;
		    
		    public DrawOnTop(Context context) {   
		        super(context);  
		        // The arrow has its tip at (0,-13 dp), wings at (±5 dp, 15 dp) and a notch at (0,
		        // 13 dp). That notch point is also the ring centre and the pivot for every
		        // rotation in onDraw.
		        mPath.moveTo(0, -13 * pd2Pix);   
		        mPath.lineTo(-5 * pd2Pix, 15 * pd2Pix);            
		        mPath.lineTo(0, 13 * pd2Pix); 
		        mPath.lineTo(5 * pd2Pix, 15 * pd2Pix);   
		        mPath.close();    
		    }          
		         
		    protected void onDraw(Canvas canvas) {                
		         Paint paint = mPaint;    
		         paint.setAntiAlias(true);            
		         paint.setColor(Color.GREEN);   
		         paint.setStyle(Paint.Style.FILL);          
		         // Moves the origin to (33 dp, 35 dp), which puts the ring centre at (33 dp, 48
		         // dp) in view coordinates.
		         canvas.translate(33 * pd2Pix, 35 * pd2Pix);
	   
		         // arrow follows the GPS bearing once moving, otherwise the compass azimuth
		         float rotateAngle = 0;
		         if(mValues != null)
		         {	
			         rotateAngle = mValues[0];
			         
		        	 if(navStart == true)
		        	 {	 
		        		 canvas.rotate(driveBearing, 0, 13 * pd2Pix);
		        		 rotateAngle = driveBearing;
		        	 }	 
		        	 else
		        		 canvas.rotate(mValues[0], 0, 13 * pd2Pix);	 
		        	// Negating rotateAngle makes the rotate at the end of onDraw undo the arrow's rotation
		        	// about the same pivot. The "N" label therefore stays upright above the ring.
		        	// With an azimuth of 90 the canvas turns +90 for the arrow, then -90 for the
		        	// text.
		        	rotateAngle = -rotateAngle;
		         }	 

		         canvas.drawPath(mPath, mPaint);     

		         // The paints and the gradient are rebuilt on every draw.
		         circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		         circlePaint.setColor(Color.RED);

		         circlePaint.setStyle(Paint.Style.STROKE);		       	
		         textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		         textPaint.setColor(Color.RED);
		         textPaint.setFakeBoldText(true);
		         textPaint.setSubpixelText(true);
		         textPaint.setTextSize(pd2Pix*10);
		         
		    	 Point center = new Point(0, (int) (13 * pd2Pix));
		         
		         // The oval's radius is compass_offset minus compass_offset2, or 25 dp, matching
		         // the gradient radius. At density 2 it spans -50..50 px in x and -24..76 px in y.
		         int compass_offset = (int) (30 * pd2Pix);
		         int compass_offset2 = (int) (5 * pd2Pix);             
		    		 
		         RectF oval = new RectF(center.x - compass_offset + compass_offset2 , 
		        		 center.y - compass_offset + compass_offset2 ,
		        		 center.x + compass_offset - compass_offset2 , 
		        		 center.y + compass_offset - compass_offset2 );

		         glassGradientColors = new int[5];
		         glassGradientPositions = new float[5];
		         // Clear from the centre out to 80% of the radius, then a light rim that is most
		         // opaque at 94%, so only the edge of the ring is tinted.
		         glassGradientColors[4] = Color.argb(65, 245, 245, 245);         
		         glassGradientColors[3] = Color.argb(100, 245, 245, 245);   
		         glassGradientColors[2] = Color.argb(50, 245, 245, 245);   
		         glassGradientColors[1] = Color.argb(0, 245, 245, 245);   
		         glassGradientColors[0] = Color.argb(0, 245, 245, 245);       
		         glassGradientPositions[4] = 1.0f;
		         glassGradientPositions[3] = 0.94f;
		         glassGradientPositions[2] = 0.90f;
		         glassGradientPositions[1] = 0.80f;
		         glassGradientPositions[0] = 0.0f;

		         
		         RadialGradient glassGradient = new RadialGradient(center.x, center.y, 
		        		 25 * pd2Pix,
		        		 glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);
		              
		         
		         Paint p2 = new Paint();
		         p2.setShader(glassGradient);             		         

		         canvas.drawOval(oval, p2);		         
		         
		         circlePaint.setStrokeWidth(2*pd2Pix);
		         canvas.drawOval(oval, circlePaint);
		         // Writes the label with its baseline at center.y minus 30 dp, which is 5 dp above
		         // the ring's top edge at 25 dp.
		         canvas.rotate(rotateAngle, 0, 13 * pd2Pix);
		    	 canvas.drawText(getString(R.string.rec_north_str), 
		    			 -5 * pd2Pix, 
		    			 center.y - compass_offset, textPaint);         	             
		         }        
		         
		         /**
		          * Only records whether the view is attached.
		          */
		         @Override protected void onAttachedToWindow() {      
		             mAnimate = true;       
		             super.onAttachedToWindow();   
		         }        
		         
		         @Override    protected void onDetachedFromWindow() { 
		             mAnimate = false;     
		             super.onDetachedFromWindow();        }        
		};




}

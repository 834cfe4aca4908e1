/*
 * Runs a full-screen landscape driving display with no video: it shows speed, clock, battery, a
 * compass arrow and speed-camera warnings read from a local SQLite table while the country code is
 * "TW". Each GPS fix goes to mLocationListener01, which updates startPoint, driveSpeed,
 * driveBearing and countryCode and then calls camLocCheck. camLocCheck queries nearby rows,
 * accepts the first camera ahead and drives the icon, the distance text and the spoken or recorded
 * alerts. The sensor listener feeds compass angles into mValues for DrawOnTop, which draws the
 * arrow and north label. onCreate must open the database before it requests GPS updates, and
 * onDestroy releases the speech engine, listeners, timer, receiver and database.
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
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapquest.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the TextToSpeech.OnInitListener passed to the engine in onCreate, so the speech language
 * is chosen in onInit only after the engine has started.
 */
public class camLocNoVideo extends Activity implements TextToSpeech.OnInitListener  {

	private static final String TAG = "TextToSpeechDemo";
	private static final int DIALOG2 = 2;
	private static final int DIALOG3 = 3;
	private static final float GESTURE_THRESHOLD_DP = 16.0F;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	   
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	private int apiVersion;
	LayoutInflater controlInflater = null;
	
    /**
     * Preference values loaded in onCreate; camAlarmStr must equal "Y" for the location listener
     * to run camera checks, and recQua falls back to "H" when the stored value is empty.
     */
    private String recQua,recAutoStr = " ",camAlarmStr = " ";
	SurfaceHolder mSurfaceHolder;
	private TextView mBatInfo;
	
	/**
	 * Upper-cased ISO country of the registered mobile network, read once in onCreate; the
	 * location listener copies it into countryCode when geocoding returns nothing.
	 */
	private String ntCountryCode=""; 
	private Context context;
	
    private ImageButton mToolBarBattery;
	private DrawOnTop mView;
	private ImageButton volume_button;
    private TextView spentTimeInfo,mem_space,sd_space;  
	private Long startTime;
	private LocationManager mLocationManager01;
	private Location mLocation01;
	/**
	 * Latest GPS bearing in degrees from Location.getBearing; camLocCheck compares it with the
	 * camera bearing and the stored direction values, and DrawOnTop turns the arrow by it once
	 * navStart is set.
	 */
	private float driveBearing;
	private int volumeLevel;
    private AudioManager audio;
    private int audioVolume;
    private int maxVolume;
    
    private GeoPoint camLocPoint;
    private double camDis,camBearing;

    private RelativeLayout fullScreenView;

    private ImageView imgCam,imgCam_s;
    
	private boolean isRecording;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	/**
	 * pd2Pix is the display density used to turn dp values into pixels, so on a density 2.0 screen
	 * the 13 dp arrow offset becomes 26 px; pd2PixDM is the screen height in pixels divided by
	 * 320.
	 */
	private float pd2Pix,pd2PixDM;
	
	private SurfaceView mSurfaceView;
    /**
     * Orientation in degrees written by sensorEventListener: azimuth in [0, 360), then pitch and
     * roll. It stays null until both the accelerometer and the magnetometer have reported, and
     * DrawOnTop skips rotation while it is null.
     */
    private float[] mValues;
    private SensorManager mSensorManager;
	private String mCamId;
	private TextToSpeech mTts;
	/**
	 * Speech mode set in onInit: "US", "CHINA", "JAPAN" or "CHINA_S"; the last means the engine
	 * runs in US English while camLocCheck plays recorded clips instead of speaking.
	 */
	private String mTts_lan_str = "US";
	private String old_path;
	private String path,driveInfo2;
	private int screenX;
	private String[] videoRec;
	private GeoPoint startPoint;
	/**
	 * Becomes "TW" from the fixed box test in onCreate, or takes a geocoder result or the network
	 * country; camera alerts run only while it is "TW". countryCodeChkCnt gates a second geocoder
	 * attempt: onCreate sets it to 7 and the listener sets it to 9, so after the listener's first
	 * fix each later fix makes at most one attempt.
	 */
	private String countryCode="";
	private int countryCodeChkCnt=0;
	
	private TextView locInfo,locInfo_2,timeInfo,locInfo_3,cam1,cam2;
	private String target_name;
	
	private SoundPoolPlayerRec unusedHolderPlaceholder;
	private SoundPoolPlayerRec sound;

	
	long Y_EXTEND_T;
	private double currentAcceleration;
	double deltaAng;
	private SurfaceHolder holder;
	private String name;
	private double nextBearing;
	private double nextDistance;
	private ImageButton videoButton;
	private double maxAcceleration = 0.0;
	private boolean framRatesCheck = false;
	private int preferFRP = 0;
	private int maxSuppFRP = 0;
	private boolean videoSizeCheck = false;
	private boolean sizeFound = false;
	private int preferWidth = 0;
	private int preferHeight = 0;
	private boolean firstPlay = true;
	private int startSpeed = 8;
	private int passSpeed = 15;
	private String externalpath = new String();
	long NR1D_X = 0L;
	long NR1D_Y = 0L;
	long TD_X = 0L;
	long TD_Y = 0L;
	long absTD_X = 0L;
	long absTD_Y = 0L;
	/**
	 * Records whether the views are currently rotated 180 degrees about the X axis; it starts true
	 * because onCreate applies that rotation before any tap.
	 */
	private boolean hud_flag = true;

	@Override
    public void onCreate(Bundle savedInstanceState)  {

		// Any exception in this block ends setup silently, so the steps after the failing one
		// never run, including the clock timer and the GPS updates at the end.
		try {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature has to come before setContentView below; the framework rejects
            // window features requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // A brightness of 1f is full brightness for this window only; it matches light_mode 1,
            // so the first tap on the brightness button moves to level 2.
            lp.screenBrightness = 1f;
            getWindow().setAttributes(lp);

            pd2Pix = getResources().getDisplayMetrics().density;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenX = dm.widthPixels;
            pd2PixDM = dm.heightPixels / 320f;

            setContentView(R.layout.cam_loc_no_video);

            fullScreenView = (RelativeLayout) findViewById(R.id.fullScreenView);
            // DrawOnTop is created here but added with addContentView after the layout is set, so
            // it sits above the layout's views; onCreate later rotates it together with
            // fullScreenView.
            mView = new DrawOnTop(this);
            imgCam = (ImageView) findViewById(R.id.img_cam);
            imgCam_s = (ImageView) findViewById(R.id.img_cam_s);
            cam1 = (TextView) findViewById(R.id.cam1);
            cam2 = (TextView) findViewById(R.id.cam2);
            mBatInfo = (TextView) findViewById(R.id.batInfo);
            mToolBarBattery = (ImageButton) findViewById(R.id.toolBarBattery);
            addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //battery information
            this.registerReceiver(this.batteryInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            //語音初始化
            mTts = new TextToSpeech(this, this);

            // Plays the recorded distance and camera clips that playingThreadSPL uses in the
            // "CHINA_S" speech mode.
            sound = new SoundPoolPlayerRec(this);

            //讀取前次設定值SharedPreferences
            SPS = getSharedPreferences("preSet", 0);
            this.SPSEditor = SPS.edit();

            // An empty or missing value becomes "H" in memory only, because the editor committed
            // on the next line holds no changes.
            recQua = SPS.getString("recQua", "");
            if (recQua.length() < 1) {
                recQua = "H";
            }
            SPSEditor.commit();

            recAutoStr = SPS.getString("recAuto", " ");

            // The default is a single space, so camera alerts stay off unless the stored value is
            // exactly "Y".
            camAlarmStr = SPS.getString("camAlarm", " ");

            // If the network reports no country, ntCountryCode stays empty and the listener's
            // fallback then supplies no code.
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            //country of the registered mobile network
            ntCountryCode = tm.getNetworkCountryIso().toUpperCase();

            countryCodeChkCnt = 0;
            mLocationManager01 = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // getLocationProvider may set mLocation01 from the best enabled provider's last fix;
            // when that leaves it null, the network provider's last known fix is tried next.
            getLocationProvider();

            if (mLocation01 == null) {
                mLocation01 = mLocationManager01
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (mLocation01 != null) {
                startPoint = getGeoByLocation(mLocation01);
                // With a stored fix the country is settled before any GPS update: a position
                // inside the latitude 21.87–25.38 and longitude 119.98–122.00 box counts as "TW"
                // without geocoding, and a point at 25.03, 121.56 passes every bound.
                if ((double) (startPoint.getLatitudeE6()) / 1E6 >= 21.871695 && (double) (startPoint.getLatitudeE6()) / 1E6 <= 25.383735 && (double) (startPoint.getLongitudeE6()) / 1E6 >= 119.981689 && (double) (startPoint.getLongitudeE6()) / 1E6 <= 122.003174) {
                    countryCode = "TW";//確認是否在台灣
                }
                // Outside the box the geocoder is asked up to twice, since countryCodeChkCnt is
                // still 0 here; setting it to 7 afterwards still lets the listener's first fix
                // make two attempts.
                if (countryCode.equals("")) {
                    countryCode = getAddressbyGeoPoint(startPoint);
                    if (countryCode.equals("") && countryCodeChkCnt <= 6) {
                        countryCode = getAddressbyGeoPoint(startPoint);
                    }
                }
                countryCodeChkCnt = 7;
            }

            videoRec = new String[1000];

            // Each tap cycles light_mode 1→2→3→1 and sets the window brightness to 1, 0.5 or 0.3
            // with a matching icon.
            final ImageButton reroute_button = (ImageButton) this.findViewById(R.id.reroute_button);
            reroute_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    light_mode++;
                    if (light_mode > 3) {
                        light_mode = 1;
                    }

                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    switch (light_mode) {
                        case 1:
                            params.screenBrightness = 1f;
                            reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_high_dark);
                            break;
                        case 2:
                            params.screenBrightness = .5f;
                            reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_auto_dark);
                            break;
                        case 3:
                            params.screenBrightness = .3f;
                            reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_low_dark);
                            break;
                        default:
                            break;
                    }

                    getWindow().setAttributes(params);
                }
            });


            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volume_button = (ImageButton) this.findViewById(R.id.volume_button);
            audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Maps the current music volume to one of four levels: with maxVolume 15 and volume 8
            // the rate is 0.53, which falls in [0.45, 0.75) and gives level 2. A rate of 0.05 or
            // less gives 0, and a maxVolume of 0 yields NaN, which fails every test and also gives
            // 0.
            double rate = (double) audioVolume / (double) maxVolume;

            if (rate >= 0.75) {
                volumeLevel = 3;
            } else if (rate >= 0.45) {
                volumeLevel = 2;
            } else if (rate > 0.05) {
                volumeLevel = 1;
            } else {
                volumeLevel = 0;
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
                default:
                    break;
            }

            // Each tap advances the level 0→1→2→3→0 and sets the music stream to 0, 35%, 60% or
            // 100% of maxVolume, truncated, so with maxVolume 15 levels 1 and 2 become 5 and 9.
            // Levels 1 to 3 also speak the level number at the new volume; mute speaks nothing.
            volume_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    volumeLevel++;
                    if (volumeLevel >= 4) {
                        volumeLevel = 0;
                    }

                    switch (volumeLevel) {
                        case 0:
                            volume_button.setImageResource(R.drawable.ic_bot_volume_muted);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            break;
                        case 1:
                            volume_button.setImageResource(R.drawable.ic_bot_volume_low);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((double) maxVolume * 0.35), 0);
                            sayHello("1");
                            break;
                        case 2:
                            volume_button.setImageResource(R.drawable.ic_bot_volume_medium);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((double) maxVolume * 0.6), 0);
                            sayHello("2");
                            break;
                        case 3:
                            volume_button.setImageResource(R.drawable.ic_bot_volume_high);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                            sayHello("3");
                            break;
                        default:
                            break;
                    }
                }
            });


            //現在位置標記
            ImageButton scal_plus = (ImageButton) findViewById(R.id.scal_plus);
            // Opens CamLocInput in "add" mode with the current position as E6 integer strings, so
            // 25.033 degrees is sent as "25033000"; with no fix yet it shows a centred toast
            // instead.
            scal_plus.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    if (startPoint != null) {
                        Intent intent = new Intent().setClass(camLocNoVideo.this, CamLocInput.class);
                        intent.putExtra("fun", "add");
                        intent.putExtra("camPointLat", Integer.toString(startPoint.getLatitudeE6()));
                        intent.putExtra("camPointLon", Integer.toString(startPoint.getLongitudeE6()));
                        camLocNoVideo.this.startActivity(intent);
                    } else {
                        LayoutInflater myinflater = getLayoutInflater();
                        View myToastRoot = myinflater.inflate(R.layout.customtoast, null);
                        TextView textx = (TextView) myToastRoot.findViewById(R.id.toasttext);
                        Context context = getApplicationContext();
                        Toast mytoast = new Toast(context);
                        textx.setText("無目前位置座標!");
                        mytoast.setView(textx);
                        mytoast.setDuration(Toast.LENGTH_SHORT); //show時間
                        mytoast.setGravity(Gravity.CENTER, 0, 0);
                        mytoast.show();
                    }
                }
            });

            //hud
            ImageButton btn_hud = (ImageButton) findViewById(R.id.btn_hud);
            // Toggles the layout and the overlay together between 180 and 0 degrees of X rotation,
            // so the arrow stays aligned with the rest of the screen; hud_flag holds the state
            // after the toggle.
            btn_hud.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!hud_flag) {
                        fullScreenView.setRotationX(180);
                        mView.setRotationX(180);
                        hud_flag = true;
                    } else {
                        fullScreenView.setRotationX(0);
                        mView.setRotationX(0);
                        hud_flag = false;
                    }
                }
            });

            //刪除目前取締位置
            ImageButton scal_minus = (ImageButton) findViewById(R.id.scal_minus);
            // showDialog(DIALOG3) goes through onCreateDialog, which builds the delete
            // confirmation on first use; Activity reuses that dialog on later taps.
            scal_minus.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DIALOG3);
                }
            });

            ImageButton cam_white = (ImageButton) findViewById(R.id.cam_white);
            cam_white.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(camLocNoVideo.this, CamLocMain.class);
                    camLocNoVideo.this.startActivity(intent);
                }
            });

            //從資料庫取測速照相位置資料
            this.camDatabase = new CamLocDatabaseHelper(this);
            // The camera table has to be open before GPS updates start at the end of onCreate,
            // because the listener's camLocCheck queries camDB; onDestroy closes it.
            this.camDB = camDatabase.getReadableDatabase();

            // The sensor listeners are registered in onResume, not here, so compass input flows
            // only while the activity is in the foreground.
            mSensorManager = (SensorManager) this
                    .getSystemService(Context.SENSOR_SERVICE);
            locInfo_2 = (TextView) this.findViewById(R.id.locInfo2);
            locInfo_3 = (TextView) this.findViewById(R.id.locInfo3);
            timeInfo = (TextView) this.findViewById(R.id.timeInfo);
            //hud
            fullScreenView.setRotationX(180);
            // Starts both views rotated 180 degrees about X, which is why hud_flag starts true.
            mView.setRotationX(180);

            // The first clock update runs after one second; updateTimer then reposts itself every
            // second until onDestroy removes it.
            handler.postDelayed(updateTimer, 1000L);//計時器
            // GPS fixes arrive no more often than every 500 ms, with no distance threshold. This
            // is the last setup step, so every view and the database the listener touches already
            // exist.
            mLocationManager01.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 500, 0, mLocationListener01);
        }catch(Exception e) {	
        	return;
        }
	}

    /**
     * Converts degrees to the integer microdegrees that GeoPoint takes. The int cast truncates
     * toward zero, so 25.0330001 becomes 25033000 and -0.0000015 becomes -1. Returns null for a
     * null location.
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
     * Returns "" when gp is null, when the geocoder has no result or no country code (a position
     * at sea), or when it throws. Callers treat "" as unknown.
     */
    public String getAddressbyGeoPoint(GeoPoint gp) {
        String code = "";
        try {
            if (gp != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                double geoLatitude = gp.getLatitudeE6() / 1E6;
                double geoLongitude = gp.getLongitudeE6() / 1E6;
                // Only the first result is requested; getFromLocation may block on network I/O,
                // and any exception falls to the catch below, leaving code as "".
                List<Address> lstAddress = gc.getFromLocation(geoLatitude,
                        geoLongitude, 1);
                if (lstAddress.size() > 0) {
                    Address adsLocation = lstAddress.get(0);
                    code = adsLocation.getCountryCode();
                    if (code == null) {
                        code = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    //great-circle distance in km
    public double GetDistance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the spherical law of cosines with π/180 as 0.0174532925... and an Earth radius of
        // 6371 km; two points one degree of latitude apart on the same meridian give 6371 ×
        // 0.017453 ≈ 111.19 km.
        double radLat1 = lat1 * 0.017453292519943295;
        double radLat2 = lat2 * 0.017453292519943295;
        return Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(lon2 * 0.017453292519943295 - lon1 * 0.017453292519943295))
                * 6371.0;
    }

    public static String floatForm(double d) {
        // Gives up to two decimals with trailing zeros dropped, using DecimalFormat's default
        // half-even rounding: 1.5 gives "1.5" and 2.0 gives "2".
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Uses binary units: 1536 bytes is 1536/1024 = 1.5, shown as "1.5 Kb", and 1048576 moves to
     * the next unit as "1 Mb". Values under 1024, negatives included, are shown as bytes.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1024L;
        long Mb = 1048576L;
        long Gb = 1073741824L;

        if (size < Kb) {
            return floatForm(size) + " byte";
        }
        if (size >= Kb && size < Mb) {
            return floatForm((double) size / (double) Kb) + " Kb";
        }
        if (size >= Mb && size < Gb) {
            return floatForm((double) size / (double) Mb) + " Mb";
        }
        if (size >= Gb) {
            return floatForm((double) size / (double) Gb) + " Gb";
        }
        return "??";
    }

    /**
     * Created on the main thread during field initialisation, so updateTimer runs there and can
     * update timeInfo directly.
     */
    private Handler handler = new Handler();//計時器
    /**
     * Set once GPS speed exceeds 1 km/h and never cleared, so from then on the compass arrow
     * follows the GPS bearing instead of the sensor azimuth.
     */
    private boolean navStart = false;

    /**
     * Main path for driving data: each fix updates position, speed and bearing, settles the
     * country code, shows the speed in local units and, when enabled, runs camLocCheck.
     */
    public final LocationListener mLocationListener01 = new LocationListener() {
        public void onLocationChanged(Location location) {

            mLocation01 = location;

            if (mLocation01 != null) {
                driveBearing = mLocation01.getBearing();
                // Location speed is in m/s, and multiplying by 3.6 gives km/h, so 10 m/s becomes
                // 36 km/h.
                driveSpeed = (double) (location.getSpeed()) * 3.6;
                if (driveSpeed > 1) {
                    navStart = true;
                }

                startPoint = getGeoByLocation(mLocation01);
                // While the code is unknown each fix retries geocoding; a fix the geocoder cannot
                // place leaves it empty and falls through to ntCountryCode below.
                if (countryCode.equals("")) {
                    countryCode = getAddressbyGeoPoint(startPoint);
                    if (countryCode.equals("") && countryCodeChkCnt <= 8) {
                        countryCode = getAddressbyGeoPoint(startPoint);
                    }
                }
                countryCodeChkCnt = 9;
                // The network fallback makes the code non-empty whenever the network reports a
                // country, which stops any geocoder calls on later fixes.
                if (countryCode.equals("")) {
                    countryCode = ntCountryCode;
                }

                // US and GB show miles per hour: 36 km/h ÷ 1.609344 = 22.37, shown as "22" by the
                // "####" format; other countries show km/h.
                if (countryCode.equals("US") || countryCode.equals("GB")) {
                    driveInfo2 = speedFormatter.format(driveSpeed / 1.609344);
                    locInfo_3.setText("   mi/h ");
                } else {
                    driveInfo2 = speedFormatter.format(driveSpeed);
                    locInfo_3.setText("   km/h ");
                }
                locInfo_2.setText(driveInfo2);

                //---------------CamLoc alarm---------------			
                if (driveSpeed >= 1 && countryCode.equals("TW") && camAlarmStr.equals("Y")) {
                    // Camera alerts run only at 1 km/h or more, with code "TW" and the stored
                    // alarm setting "Y"; below that speed the icon and distance keep whatever the
                    // last check set.
                    camLocCheck();
                }
                //---------------CamLoc alarm---------------

            } //if not null end
        }

        // Clearing the fix changes nothing else; startPoint and driveSpeed keep their last values
        // until a new fix arrives.
        public void onProviderDisabled(String provider) {
            mLocation01 = null;
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

    };

	/**
	 * Combines the latest accelerometer and magnetometer readings into a device orientation and
	 * asks DrawOnTop to redraw. Each event updates only its own array, so a rotation is computed
	 * only once both have arrived.
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		// Latest raw readings, each holding the event's values array as received until the next
		// event from that sensor.
		float[] mGravity;
		float[] mGeomagnetic;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mGravity = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mGeomagnetic = event.values;
			}
			if (mGravity != null && mGeomagnetic != null) {
				float R[] = new float[16];
				float I[] = new float[16];
				float outR[] = new float[16];
				float values[] = new float[3];

				// getRotationMatrix returns false when the readings cannot produce a matrix, for
				// example in free fall; that event is then ignored and mValues keeps its previous
				// value.
				boolean success = SensorManager.getRotationMatrix(R, I,	mGravity, mGeomagnetic);
				if (success) {
					float orientation[] = new float[3];

					// Remaps the axes to AXIS_Z and AXIS_MINUS_X before getOrientation, so the
					// angles are measured with that axis pairing rather than the device's default
					// axes.
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
					SensorManager.getOrientation(outR, orientation);// orientation的單位為弧度
					// Converts radians to degrees and shifts the azimuth into [0, 360): −1.5708
					// rad becomes −90, adding 360 gives 270, and mod 360 leaves 270. Pitch and
					// roll keep their sign.
					values[0] = (float) ((orientation[0] / 3.1415926 * 180 + 360) % 360);
					values[1] = (float) (orientation[1] / 3.1415926 * 180);
					values[2] = (float) (orientation[2] / 3.1415926 * 180);

					// A fresh array is assigned on each event, so DrawOnTop never reads a mix of
					// old and new angles.
					mValues = values;

					if (mView != null) {
						mView.invalidate();
					}
				}
			}
		}
	};
	
	/**
	 * Overlay view that draws the direction arrow inside a tinted ring with a north label. Its
	 * geometry is in dp scaled by pd2Pix, and each draw reads mValues, navStart and driveBearing
	 * from the activity.
	 */
	class DrawOnTop extends View {
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private boolean mAnimate;
		private long mNextTime;
		private Paint circlePaint;
		private Paint textPaint;
		int[] glassGradientColors;
		float[] glassGradientPositions;
		int[] borderGradientColors;
		float[] borderGradientPositions;


		protected void onAttachedToWindow() {
			mAnimate = true;
			super.onAttachedToWindow();
		}

		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}

		/**
		 * Arrow outline in the view's local frame: the tip at (0, −13 dp), tail corners at (±5 dp,
		 * 15 dp) and a notch at (0, 13 dp). The notch point is also the pivot that onDraw rotates
		 * around.
		 */
		public DrawOnTop(Context context) {
			super(context);

			mPath.moveTo(0 , -13 * pd2Pix );
			mPath.lineTo( -5 * pd2Pix , 15 * pd2Pix );
			mPath.lineTo(0, 13 * pd2Pix );
			mPath.lineTo(5 * pd2Pix, 15 * pd2Pix );
			mPath.close();
		}

		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			paint.setAntiAlias(true);
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.FILL);

			float rotateAngle=0;

			// Moves the origin to (33 dp, 35 dp), so the pivot (0, 13 dp) and the ring centre sit
			// at (33 dp, 48 dp) in the view.
			canvas.translate(33 * pd2Pix , 35 * pd2Pix );
			if (mValues != null) {
				if (!navStart) {
					// Before any movement the arrow turns by the compass azimuth; after that it
					// turns by the GPS bearing. When mValues is null nothing is rotated and rotateAngle
					// stays 0.
					canvas.rotate(mValues[0], 0 , 13 * pd2Pix );//player direction
					rotateAngle = -mValues[0];
				} else {
					canvas.rotate(driveBearing, 0, 13 * pd2Pix);
					rotateAngle = -driveBearing;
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
			textPaint.setTextSize(10 * pd2Pix);

			// The ring is centred on the arrow pivot; with a radius of 30 dp and a border of 5 dp
			// the oval spans 25 dp on each side of the centre, a 50 dp circle.
			Point center = new Point(0, (int)(13 * pd2Pix));
			int radius = (int)(30 * pd2Pix);
			int bw = (int)(5 * pd2Pix);
			RectF well = new RectF(
					center.x - radius + bw,
					center.y - radius + bw,
					center.x + radius - bw,
					center.y + radius - bw
			);

			//gradient cirlcle inside
			glassGradientColors = new int[5];
			// Radial stops: fully transparent from the centre out to 80% of the 25 dp radius, then
			// alpha 50 at 90%, 100 at 94% and 65 at the rim, giving a light edge on the ring.
			glassGradientPositions = new float[5];
			glassGradientColors[4] = Color.argb(65, 245, 245, 245);
			glassGradientColors[3] = Color.argb(100,245, 245, 245);
			glassGradientColors[2] = Color.argb(50, 245, 245, 245);
			glassGradientColors[1] = Color.argb(0, 245, 245, 245);
			glassGradientColors[0] = Color.argb(0, 245, 245, 245);
			glassGradientPositions[4] = 1.0f;
			glassGradientPositions[3] = 0.94f;
			glassGradientPositions[2] = 0.9f;
			glassGradientPositions[1] = 0.8f;
			glassGradientPositions[0] = 0.0f;
			//draw inside
			RadialGradient gradient = new RadialGradient(center.x, center.y, 25 * pd2Pix, glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);
			Paint p = new Paint();
			p.setShader(gradient);
			canvas.drawOval(well, p);

			// A 2 dp red stroke outlines the same oval the gradient fills.
			circlePaint.setStrokeWidth(2 * pd2Pix);
			canvas.drawOval(well, circlePaint);

			// Rotating by rotateAngle cancels the earlier rotation about the same pivot. The north label
			// therefore stays at the top of the ring while only the arrow turns.
			canvas.rotate(rotateAngle, 0, 13 * pd2Pix );
			// The label baseline sits at y = 13 − 30 = −17 dp, just above the ring's top edge at
			// −12 dp, and the text starts 5 dp left of the centre line.
			canvas.drawText(new String(getString(R.string.rec_north_str)), -5 * pd2Pix , center.y - radius , textPaint);
		}
	}

    /**
     * Pick the best provider and read its last known location
     */
    public void getLocationProvider() {
        // Asks for the best enabled provider with fine accuracy, bearing and speed at low power.
        // Any exception, including one from a null provider name, leaves mLocation01 unchanged.
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);// 是否需要高度訊息
            criteria.setBearingRequired(true);// 是否需要方向訊息
            criteria.setSpeedRequired(true);// 是否需要速度訊息
            criteria.setCostAllowed(true);// 是否容許付款
            criteria.setPowerRequirement(Criteria.POWER_LOW);// 對電源的需求
            strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
            mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provider chosen by getLocationProvider and used only for the last-known lookup; live updates
     * come from GPS_PROVIDER.
     */
    private String strLocationProvider = "";
    private  String timeInfoStr = "";
    /**
     * Brightness level 1 to 3, cycled by the brightness button; it starts at 1 to match the full
     * brightness set in onCreate.
     */
    private int light_mode = 1;
    /**
     * speedFormatter prints whole numbers with no grouping and rounds half-even, so 22.5 shows as
     * "22" and 23.5 as "24".
     */
    private NumberFormat speedFormatter = new DecimalFormat("####");
    private NumberFormat timeFormatter = new DecimalFormat("00");
    /**
     * Current speed in km/h from the latest fix; camLocCheck uses 70 km/h as the switch between
     * the 350 m and 700 m warning ranges.
     */
    private  double driveSpeed = 0;
    boolean light_off = false;

    /**
     * Registered in onCreate for the sticky ACTION_BATTERY_CHANGED broadcast, so it runs soon
     * after registration and on each change. It sorts the "level" extra into icon buckets at 100,
     * 80, 60, 40, 20, 10 and 0, using the charging set when status is CHARGING; level 57 while
     * charging shows the 40 charging icon.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which shows the empty icon; the text shows the raw level
            // followed by %.
            int level = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra("status", 0);

            mBatInfo.setText("       " + Integer.toString(level) + "%  ");
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (level >= 100) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100c);
                } else if (level >= 80 && level < 100) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80c);
                } else if (level >= 60 && level < 80) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60c);
                } else if (level >= 40 && level < 60) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40c);
                } else if (level >= 20 && level < 40) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20c);
                } else if (level >= 10 && level < 20) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10c);
                } else if (level >= 0 && level < 10) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0c);
                }
            } else {
                if (level >= 100) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100);
                } else if (level >= 80 && level < 100) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80);
                } else if (level >= 60 && level < 80) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60);
                } else if (level >= 40 && level < 60) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40);
                } else if (level >= 20 && level < 40) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20);
                } else if (level >= 10 && level < 20) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10);
                } else if (level >= 0 && level < 10) {
                    mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0);
                }
            }

        }
    };

//for Playing TTS
    private void sayHello(String speakStr) {
        String[] hellos = HELLOS;
        int index = RANDOM.nextInt(hellos.length);
        String hello = hellos[index];
        // QUEUE_FLUSH drops any speech still queued or playing, so a new alert or volume digit
        // cuts off the one before it.
        mTts.speak(speakStr, TextToSpeech.QUEUE_FLUSH, null);

    }

    private int videoRecCnt = 0;
    private int maxVideoRecCnt = 15;

//clock update
    private Runnable updateTimer = new Runnable() {
        // Shows hours and minutes in the default time zone; refreshing every second makes the
        // minute change within a second of the clock.
        @Override
        public void run() {
            SimpleDateFormat currentDate = new SimpleDateFormat(" HH:mm");
            Date mDate = new Date();

            String strDate = currentDate.format(mDate);
            timeInfoStr = strDate;

            timeInfo.setText(timeInfoStr);
            // Reposting this Runnable keeps the loop going; onDestroy's removeCallbacks is the
            // only call in this class that ends it.
            handler.postDelayed(this, 1000);
        }
    };

//camLocCheck count variable
    private boolean v2000_flag = false, v1000_flag = false, v800_flag = false, v700_flag = false, v600_flag = false, v500_flag = false, v400_flag = false,v350_flag = false, v300_flag = false, v250_flag = false, v200_flag = false, v150_flag = false, v100_flag = false, v50_flag = false, v20_flag = false;
    /**
     * camFirstAlarm allows one announcement for the current camera: camLocCheck sets it when it
     * finds a camera at new coordinates and clears it after the first voice or clip. The distance
     * flags above record which band has spoken and are reset with it.
     */
    private boolean camFirstAlarm = true;
    /**
     * Whole metres for speech, rounded half-even, so 349.5 gives "350".
     */
    private NumberFormat speechFormatter = new DecimalFormat("######");
    /**
     * camDis1 holds the distance in metres to the camera accepted by the last camLocCheck, or 0
     * when none was accepted; a value above 0 is what shows the icon and drives the voice.
     */
    double camDis1 = 0, camDis2 = 0;
    /**
     * Name and number from the last row camLocCheck read; a loc_no containing "D" selects the
     * other wording and the other camera clip.
     */
    private String cam_loc_name = "", cam_loc_no = "";
    /**
     * camLocCheck runs its distance-band announcements only when sleep_cycle is 0, which happens
     * once in every ten calls.
     */
    private int sleep_cycle = 0, max_sleep_cycle = 10;

    private AlertDialog.Builder alb_SimpleDialog2,alb_SimpleDialog3;

    /**
     * Only DIALOG3 is built; any other id returns null, so no dialog is created for it.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DIALOG3:
                return BuildDialog3(this);
            default:
                return null;
        }
    }

    /**
     * Confirmation dialog for deleting the camera row that camLocCheck last matched; OK either
     * deletes or shows a notice, and Cancel only closes.
     */
    private Dialog BuildDialog3(Context context) {
        alb_SimpleDialog3 = new AlertDialog.Builder(context);
        alb_SimpleDialog3.setCancelable(true);
        alb_SimpleDialog3.setMessage("刪除目前取締位置?");
        alb_SimpleDialog3.setPositiveButton(getString(R.string.rec_ok_str), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion needs a camera accepted by the latest check: cam_alarming_flag true,
                // coordinates other than the 999 sentinel and a non-empty direction name. The row
                // is matched on the exact lat, lon and dir_name values read from the table.
                if (cam_alarming_flag && foundLat != 999 && foundLon != 999 && foundDir.length() > 0 ) {
                    // endTransaction commits only because setTransactionSuccessful is called
                    // first; without that call the delete would be rolled back.
                    camDB.beginTransaction();
                    String sql = " delete from CamLocZ where lat=? and lon =? and dir_name=? ";
                    camDB.execSQL(sql, new Object[]{foundLat, foundLon, foundDir});
                    camDB.setTransactionSuccessful();
                    camDB.endTransaction();
                    LayoutInflater myinflater = getLayoutInflater();
                    View myToastRoot = myinflater.inflate(R.layout.customtoast, null);
                    TextView textx = (TextView) myToastRoot.findViewById(R.id.toasttext);
                    Context context = getApplicationContext();
                    Toast mytoast = new Toast(context);
                    textx.setText("OK!");
                    mytoast.setView(textx);
                    mytoast.setDuration(Toast.LENGTH_SHORT); //show時間
                    mytoast.setGravity(Gravity.CENTER, 0, 0);
                    mytoast.show();
                } else{
                    LayoutInflater myinflater = getLayoutInflater();
                    View myToastRoot = myinflater.inflate(R.layout.customtoast, null);
                    TextView textx = (TextView) myToastRoot.findViewById(R.id.toasttext);
                    Context context = getApplicationContext();
                    Toast mytoast = new Toast(context);
                    textx.setText("非違規照相位置!");
                    mytoast.setView(textx);
                    mytoast.setDuration(Toast.LENGTH_SHORT); //show時間
                    mytoast.setGravity(Gravity.CENTER, 0, 0);
                    mytoast.show();
                }
            }
        });

        alb_SimpleDialog3.setNegativeButton(getString(R.string.rec_cancel_str), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return alb_SimpleDialog3.create();
    }

//Locate camera
    private float[] results = new float[3];
    /**
     * results receives the distanceBetween output of metres, initial bearing and final bearing, so
     * it needs length 3. foundLat and foundLon use 999, outside any valid coordinate, to mean no
     * row read. foundLatOld and foundLonOld hold the last accepted camera, so a different one
     * resets the announcement flags.
     */
    private double foundLat = 999, foundLon = 999,foundLatOld,foundLonOld;
    private String foundDir = "";
    private double lonMax,lonMin,latMax,latMin;
    /**
     * True only when the latest camLocCheck accepted a camera; the delete dialog requires it.
     */
    private boolean cam_alarming_flag = false;
    private CamLocDatabaseHelper camDatabase = null;
    private Cursor camCursor = null;
    private SQLiteDatabase camDB = null;
    private String passedCamLocStr = "";
    private int  camAlarmCnt = 0;
    /**
     * Formats metres or feet as whole numbers with half-even rounding, so 393.7 feet shows as
     * "394".
     */
    private  NumberFormat mFormatter = new DecimalFormat("#######");

    /**
     * Finds the nearest camera ahead within warning range and updates the distance text, icons and
     * alerts. Candidates come from a box query sorted by degree distance, and each is accepted
     * only if it lies ahead, within the speed-dependent range, and its stored direction matches
     * the travel bearing. It needs startPoint and camDB set, and the listener calls it only after
     * setting startPoint.
     */
    public void camLocCheck() {
        int i;
        // 0.009 degrees of latitude is about 0.009 × 111.19 ≈ 1.0 km, so the box reaches roughly 1
        // km north and south; east–west it is narrower in km, about 0.91 km at latitude 25°, which
        // still covers the 700 m maximum range.
        latMin = (double) startPoint.getLatitudeE6() / 1E6 - 0.009;
        latMax = (double) startPoint.getLatitudeE6() / 1E6 + 0.009;
        lonMin = (double) startPoint.getLongitudeE6() / 1E6 - 0.009;
        lonMax = (double) startPoint.getLongitudeE6() / 1E6 + 0.009;
        Double currentLat = ((double) startPoint.getLatitudeE6() / 1E6);
        Double currentLon = ((double) startPoint.getLongitudeE6() / 1E6);
        // Coordinates are inlined as decimal text. The ordering uses |Δlat| + |Δlon| in degrees as
        // a rough distance, so the loop tries nearer rows first. INDEXED BY makes SQLite refuse to
        // prepare the statement if index_latlon does not exist.
        String sql = " select loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type,(abs(lat-" + currentLat + ")+abs(lon-" + currentLon + ")) as dis from CamLocZ indexed by index_latlon where lat between " + latMin + " and " + latMax + " and lon between " + lonMin + " and " + lonMax + " order by  (abs(lat-" + currentLat + ")+ abs(lon-" + currentLon + ")) asc ";
        Cursor camCursor = camDB.rawQuery(sql, null);
        // Result state is reset before reading, so a check with no accepted row leaves camDis1 at
        // 0 and cam_alarming_flag false.
        cam_alarming_flag = false;
        camDis1 = 0;
        camDis2 = 0;
        cam_loc_name = "";
        cam_loc_no = "";
        foundLat = 999;
        foundLon = 999;
        foundDir = "";
        boolean directionOk = false;
        String camImgStr = "?km/h";
        try {
            // Rows are read in order and the loop stops at the first accepted one. Per-row fields
            // such as foundLat, cam_loc_no and camImgStr are overwritten even for rejected rows,
            // so after a miss they hold the last row read.
            if (camCursor.moveToFirst()) {
                for (i = 0; i < camCursor.getCount(); i++) {
                    cam_loc_no = camCursor.getString(camCursor.getColumnIndex("loc_no"));
                    cam_loc_name = camCursor.getString(camCursor.getColumnIndex("name"));
                    foundLat = camCursor.getDouble(camCursor.getColumnIndex("lat"));
                    foundLon = camCursor.getDouble(camCursor.getColumnIndex("lon"));
                    foundDir = camCursor.getString(camCursor.getColumnIndex("dir_name"));
                    camImgStr = camCursor.getString(camCursor.getColumnIndex("speed_limit"));
                    String camLimitType = camCursor.getString(camCursor.getColumnIndex("limit_type"));
                    int iDirValue1 = camCursor.getInt(camCursor.getColumnIndex("dir_value1"));
                    int iDirValue2 = camCursor.getInt(camCursor.getColumnIndex("dir_value2"));

                    double SDlatD = (double) startPoint.getLatitudeE6() / 1E6;
                    double SDlonD = (double) startPoint.getLongitudeE6() / 1E6;
                    // Gives the distance and bearings from the current position to the camera on
                    // the WGS84 ellipsoid.
                    Location.distanceBetween(SDlatD, SDlonD, foundLat, foundLon, results);
                    // *0 distance
                    camDis = results[0];
                    // *1 initial bearing
                    camBearing = (results[1] + 360 ) % 360;
                    // The camera's bearing from the car is normalised from (−180, 180] to [0,
                    // 360), and its absolute difference from the travel bearing decides whether
                    // the camera is ahead. With travel at 10° and the camera at 350° the
                    // difference is 340, which the test below accepts because it also allows
                    // values of 315 and above.
                    deltaAng = driveBearing - camBearing;
                    deltaAng = Math.abs(deltaAng);

                    //行車方向需在照相方向(dir_value1 或 dir_value2)的30度以內
                    if (Math.abs(driveBearing - iDirValue1) > 30 && Math.abs(driveBearing - iDirValue1) < 330) {
                        // The travel bearing must be within 30° of dir_value1, counting
                        // wrap-around, or else within 30° of dir_value2 when that value is at most
                        // 360. Travel at 5° with dir_value1 350 gives 345, which is 330 or more
                        // and so matches; travel at 100° with values 180 and 361 fails both.
                        if (iDirValue2 <= 360) {
                            if (Math.abs(driveBearing - iDirValue2) > 30 && Math.abs(driveBearing - iDirValue2) < 330) {
                                directionOk = false;
                            } else {
                                directionOk = true;
                            }
                        } else {
                            directionOk = false;
                        }
                    } else {
                        directionOk = true;
                    }

                    // A camera 200 m or farther must lie within 45° of the travel bearing, and a
                    // closer one within 75°. It must also be within 350 m below 70 km/h, or within
                    // 700 m at 70 km/h and above, so a camera 400 m straight ahead is rejected at
                    // 50 km/h and accepted at 80 km/h.
                    if ((((deltaAng <= 45 || deltaAng >= 315) && camDis >= 200) || ((deltaAng <= 75 || deltaAng >= 285) && camDis < 200)) && ((driveSpeed < 70 && camDis <= 350) || (driveSpeed >= 70 && camDis <= 700)) && directionOk == true) {
                        cam_alarming_flag = true;
                        camDis1 = camDis;
                        //find new location
                        if (foundLat != foundLatOld || foundLon != foundLonOld) {
                            // A camera at new coordinates clears the flags for the 700 m to 20 m
                            // bands and sets camFirstAlarm, so its approach can be announced once.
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

                        // Storing the accepted position keeps later calls for the same camera from
                        // resetting the flags again.
                        foundLatOld = foundLat;
                        foundLonOld = foundLon;
                        break;
                    }//if alam end
                    camCursor.moveToNext();
                } //for loop end
            } //if (camCursor.moveToFirst()) end
        } //try end
        catch(Exception e) {

        } //catch end
        camCursor.close();

        // sleep_cycle counts 0 to 9 and wraps here, so the band checks below run on the first call
        // and on every tenth call after it.
        if (sleep_cycle >= max_sleep_cycle) {
            sleep_cycle = 0;
           }

        // A positive distance means a camera was accepted, so the icon and the rounded metres are
        // shown, 412.6 as "413m ". Limit strings other than the eight listed hide the small limit
        // icon.
        if (camDis1 > 0) {
            cam1.setText(mFormatter.format(camDis1) + "m ");
            cam1.setVisibility(View.VISIBLE);
            imgCam.setVisibility(View.VISIBLE);
            imgCam_s.setVisibility(View.VISIBLE);

            //set camera icon
            if (camImgStr.equals("50km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s50_s);
            } else if (camImgStr.equals("60km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s60_s);
            } else if (camImgStr.equals("70km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s70_s);
            } else if (camImgStr.equals("80km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s80_s);
            } else if (camImgStr.equals("90km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s90_s);
            } else if (camImgStr.equals("100km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s100_s);
            } else if (camImgStr.equals("110km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s110_s);
            } else if (camImgStr.equals("40km/h")) {
                imgCam_s.setImageResource(R.drawable.cam_s40_s);
            } else {
                imgCam_s.setVisibility(View.INVISIBLE);
            }

            //initial sleep cycle
            if (sleep_cycle == 0) {

//check distance
                if (camDis1 < 720 && (camDis1 >= 680) && camFirstAlarm) {
                    // Each band speaks once per camera through its flag, and every band also
                    // requires camFirstAlarm, so only the first band reached makes a sound. In
                    // "CHINA_S" mode a recorded clip plays, with the second argument as the wait
                    // before the camera clip; other modes speak through playingVoice. A first
                    // check at 412 m falls in [400, 420) and uses the 400 m clip.
                    if (!v700_flag) {
                        v700_flag = true;
                        if (mTts_lan_str.equals("CHINA_S")) {
                            playingThreadSPL(R.raw.zh700m, 1450L);
                        } else {
                            playingVoice();
                        }
                        camFirstAlarm = false;
                    }
                } else if (camDis1 < 620 && (camDis1 >= 580) && camFirstAlarm) {
                    // The bands leave gaps, such as 620 to 680 m and 520 to 580 m; a check that
                    // lands in a gap announces nothing here.
                    if (!v600_flag) {
                        v600_flag = true;
                        if (mTts_lan_str.equals("CHINA_S")) {
                            playingThreadSPL(R.raw.zh600m, 1450L);
                        } else {
                            playingVoice();
                        }
                        camFirstAlarm = false;
                    }
                } else if (camDis1 < 520 && (camDis1 >= 480) && camFirstAlarm) {
                    if (!v500_flag) {
                        v500_flag = true;
                        if (mTts_lan_str.equals("CHINA_S")) {
                            playingThreadSPL(R.raw.zh500m, 1450L);
                        } else {
                            playingVoice();
                        }
                        camFirstAlarm = false;
                    }
                } else if (camDis1 < 420 && (camDis1 >= 400) && camFirstAlarm) {
                    if (!v400_flag) {
                        v400_flag = true;
                        if (mTts_lan_str.equals("CHINA_S")) {
                            playingThreadSPL(R.raw.zh400m, 1450L);
                        } else {
                            playingVoice();
                        }
                        camFirstAlarm = false;
                    }
                } else if (camDis1 < 400 && (camDis1 >= 350) && camFirstAlarm) {
                    if (!v350_flag) {
                        v350_flag = true;
                        if (mTts_lan_str.equals("CHINA_S")) {
                            playingThreadSPL(R.raw.zh350m, 1900L);
                        } else {
                            playingVoice();
                        }
                        camFirstAlarm = false;
                    }
                } else if (camDis1 < 350 && (camDis1 >= 300) && camFirstAlarm) {
                        if (!v300_flag) {
                            v300_flag = true;
                            if (mTts_lan_str.equals("CHINA_S")) {
                                playingThreadSPL(R.raw.zh300m, 1350L);
                            } else {
                                playingVoice();
                            }
                            camFirstAlarm = false;
                         }
                } else if (camDis1 < 300 && (camDis1 >= 250) && camFirstAlarm) {
                        if (!v250_flag) {
                             v250_flag = true;
                             if (mTts_lan_str.equals("CHINA_S")) {
                                 playingThreadSPL(R.raw.zh250m, 2050L);
                             } else {
                                 playingVoice();
                             }
                             camFirstAlarm = false;
                        }
                 } else if (camDis1 < 250 && (camDis1 >= 200) && camFirstAlarm) {
                        if (!v200_flag) {
                           v200_flag = true;
                           if (mTts_lan_str.equals("CHINA_S")) {
                              playingThreadSPL(R.raw.zh200m, 1550L);
                           } else {
                              playingVoice();
                           }
                           camFirstAlarm = false;
                       }
                } else if (camDis1 < 200 && (camDis1 >= 150) && camFirstAlarm) {
                        if (!v150_flag) {
                            v150_flag = true;
                            if (mTts_lan_str.equals("CHINA_S")) {
                                playingThreadSPL(R.raw.zh150m, 1900L);
                            } else {
                                playingVoice();
                            }
                            camFirstAlarm = false;
                        }
                } else if (camDis1 < 150 && (camDis1 >= 100) && camFirstAlarm) {
                        if (!v100_flag) {
                            v100_flag = true;
                            if (mTts_lan_str.equals("CHINA_S")) {
                                playingThreadSPL(R.raw.zh100m, 1350L);
                            } else {
                               playingVoice();
                            }
                            camFirstAlarm = false;
                        }
                } else if (camDis1 < 100 && (camDis1 >= 50) && camFirstAlarm) {
                        if (!v50_flag) {
                            v50_flag = true;
                            if (mTts_lan_str.equals("CHINA_S")) {
                                 playingThreadSPL(R.raw.zh50m, 1300L);
                            } else {
                                 playingVoice();
                            }
                            camFirstAlarm = false;
                        }
                } else if (camDis1 < 50 && (camDis1 >= 0) && camFirstAlarm) {
                        if (!v20_flag) {
                             v20_flag = true;
                             if (mTts_lan_str.equals("CHINA_S")) {
                                 playingThreadSPL(R.raw.zh20m, 1300L);
                             } else {
                                 playingVoice();
                             }
                             camFirstAlarm = false;
                        }
                }
                //voice end
            } //sleep cycle

            // Outside "CHINA_S", a camera not yet announced is spoken at once with its exact
            // distance, even between sleep cycles or in a band gap; in "CHINA_S" only the band
            // clips above can announce it.
            if (camFirstAlarm && !mTts_lan_str.equals("CHINA_S")) {
                playingVoice();
                camFirstAlarm = false;
            }

        } else {
            // No accepted camera hides the distance text and both icons.
            cam1.setVisibility(View.INVISIBLE);
            imgCam.setVisibility(View.INVISIBLE);
            imgCam_s.setVisibility(View.INVISIBLE);

            // Clearing the stored position makes the next accepted camera count as new, even the
            // same one, so it is announced again.
            foundLatOld = 0;
            foundLonOld = 0;
        }

        // Incremented on every call, whether or not a camera was accepted.
        sleep_cycle++;
    } //camLocCheck end

    /**
     * Builds the spoken warning from camDis1 and speaks it. "CHINA" uses metres, with the wording
     * chosen by a "D" in cam_loc_no; "US" uses miles or feet in US, GB and MM and metres
     * elsewhere. Any other mode, "JAPAN" included, speaks nothing.
     */
    public void playingVoice() {

        String alarmPrompt = "";
        if (mTts_lan_str.equals("CHINA")) {
            if (cam_loc_no.indexOf("D") != -1) {
                alarmPrompt = speechFormatter.format(camDis1) + " 公尺 違規取締";
            } else {
                alarmPrompt = speechFormatter.format(camDis1) + " 公尺 測速照像";
            }
            sayHello(alarmPrompt);
        } else if (mTts_lan_str.equals("US")) {
            if (countryCode.equals("US") || countryCode.equals("GB") || countryCode.equals("MM")) {
                // Above 0.1 mile (160.9344 m) the distance is given in miles to one decimal, so
                // 500 m gives 0.31 and "0.3 mile"; closer than that it is given in feet, so 120 m
                // gives 393.7 and "394 feet". String.format uses the default locale for the
                // decimal separator.
                if (camDis1 > 160.9344) {
                    alarmPrompt = String.format("%.1f", (camDis1 / 1609.344)) + " mile speed camera ";
                } else {
                    alarmPrompt = mFormatter.format(camDis1 / 0.3048) + " feet speed camera ";
                }
            } else {
                alarmPrompt = speechFormatter.format(camDis1) + " METER SPEED CAMERA ";
            }
            sayHello(alarmPrompt);
        }
    }

    /**
     * Plays the distance clip, waits sleeptime ms on a background thread, then plays the
     * camera-type clip, so the two clips do not overlap and the caller is not blocked. cam_loc_no
     * is read after the wait, so it reflects the latest check at that moment.
     */
    public void playingThreadSPL( final int soundId,final long sleeptime) {
        new Thread() {
            public void run() {
                sound.playShortResource(soundId);
                try {
                    // An interrupt ends the wait early and the second clip plays right away.
                    Thread.sleep(sleeptime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cam_loc_no.indexOf("D") != -1) {
                    sound.playShortResource(R.raw.dspeedcam);
                } else {
                    sound.playShortResource(R.raw.speedcam);
                }
            }
        }.start();

    }

    /**
     * Fired when the speech synthesis engine has been successfully initialized.
     *
     * @param status {@link TextToSpeech#SUCCESS} or {@link TextToSpeech#ERROR}.
     */
    @Override
    public void onInit(int status) {
        // Chooses the speech mode by comparing the localised about_us_tab_str resource with its
        // English, Chinese and Japanese texts. Without Chinese voice data the engine uses US
        // English, but mode "CHINA_S" makes camera alerts use recorded clips; missing Japanese
        // falls back to "US". Until this runs, mTts_lan_str keeps its initial "US".
        if (status == TextToSpeech.SUCCESS) {
            if (getString(R.string.about_us_tab_str).equals("About Us")) {
                mTts.setLanguage(Locale.US);
                mTts_lan_str = "US";
            } else if (getString(R.string.about_us_tab_str).equals("關於我們") || getString(R.string.about_us_tab_str).equals("关于我们")) {
                // LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE means the language, or the language and
                // country, can be used; any other result takes the fallback branch.
                int result = mTts.isLanguageAvailable(Locale.CHINA);
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                    mTts.setLanguage(Locale.CHINA);
                    mTts_lan_str = "CHINA";
                } else {
                    mTts.setLanguage(Locale.US);
                    mTts_lan_str = "CHINA_S";
                }
            } else if (getString(R.string.about_us_tab_str).equals("お問い合わせ")) {
                int result = mTts.isLanguageAvailable(Locale.JAPAN);
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                    mTts.setLanguage(Locale.JAPAN);
                    mTts_lan_str = "JAPAN";
                } else {
                    mTts.setLanguage(Locale.US);
                    mTts_lan_str = "US";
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

    private static final Random RANDOM = new Random();
    private static final String[] HELLOS = {" 1 2 3 4 5 6 7 8 9 10 SPEECH TEST"};


    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (mTts != null) {
            // stop and then shutdown release the speech engine; mTts is null only if onCreate
            // failed before creating it.
            mTts.stop();
            mTts.shutdown();
        }
        // GPS callbacks stop before camDB is closed below, so no later camLocCheck can query a
        // closed database.
        mLocationManager01.removeUpdates(mLocationListener01);
        // Ends the once-per-second clock loop.
        handler.removeCallbacks(updateTimer);
        unregisterReceiver(batteryInfoReceiver);
        camDB.close();

        //for sleep mode
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both sensors report to the same sensorEventListener at SENSOR_DELAY_GAME, and each
        // sensor's events fill their own array there.
        Sensor aSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mField = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(sensorEventListener, aSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(sensorEventListener, mField,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        // Unregistering stops compass updates while the activity is paused; GPS updates keep
        // running until onDestroy.
        mSensorManager.unregisterListener(sensorEventListener);
        super.onPause();
    }


}

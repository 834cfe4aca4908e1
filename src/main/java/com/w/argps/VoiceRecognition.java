/*
 * Runs the start screen of a navigation app. It lists candidate destinations, tracks the device
 * position, works out a country code for that position and launches navigation to a chosen row.
 * Rows come from the navigated-address history table, speech results, the edit screen, favourites,
 * the map picker or a point passed in the start intent. The flags fromMyloc, fromADH and fromMyFav
 * record which source filled the list, so a later tap knows where stored coordinates live.
 * countryCode comes first from fixed latitude/longitude boxes, then from reverse geocoding, and
 * last from the mobile network's country; the navigate handlers turn it into driving-side and
 * language strings. A destination is resolved from stored coordinates, then a web geocoding
 * request, then the platform Geocoder, recorded in history, and handed either to AROMS2 or to an
 * external navigation app while topService runs.
 */
package com.w.argps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import com.w.driving.Route;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start screen: lists recent or passed-in addresses, resolves the country from the last known
 * position, and starts navigation with per-country settings when a row is tapped.
 *
 * Address list screen that turns a chosen address into a destination and launches navigation for
 * it.
 *
 * This activity is its own text-to-speech init listener, click handler and directions listener, so
 * all those callbacks arrive here.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener
{
    /**
     * Request codes for the parking screens opened by the park button, and for the Park screen
     * opened after AROMS2 returns park_ok.
     */
    private static final int PARK_REQUEST_CODE = 1000;
    private static final int UNPARK_REQUEST_CODE = 1001;

    /**
     * Banner showing the network state. onCreate and each location update set its text to
     * network_ok or network_ng, and onCreate reads that text back to decide whether a second
     * reverse-geocode call is worth making.
     */
    private TextView mStatus;
    private TextToSpeech mTts;    //text to speech

    private ListView mList;
    private TextView mgpsStatus;

    // GUI parts
    private TextView mTex_Cur_Location;
    static final int REQUEST_CODE = 1;


    /**
     * ISO country code of the current position in upper case, or empty while unknown. onCreate and
     * the location listener fill it. While it is still empty, the navigate handlers, the park
     * button and the AROMS2 result copy in ntCountryCode before using it.
     */
    private String countryCode = "";
    private String countryStr = "";
    /**
     * Set true by the navigate handlers only when countryCode matches an entry in their country
     * tables; false stops navigation and shows a toast instead.
     */
    private boolean countryCodeOkFlag;

    private String avoidHighway;
    /**
     * DRIVING or WALKING, toggled by the mode button. It is passed to AROMS2, and
     * openServiceAction maps it to the dirflg value d or w.
     */
    private String navMode = "DRIVING";
    private String inputText = "";

    /**
     * Strings handed to AROMS2 as leftDrive, cmdLan and voiceCmdLan. Each navigate handler
     * rewrites all three from countryCode before launching.
     */
    private String leftDriveStr = "";
    private String cmdLanStr = "";
    private String voiceCmdLanStr = "";
    /**
     * Gates the extra reverse-geocode calls. onCreate makes its second call while the counter is
     * at most 6, and the location listener while it is at most 8. onCreate leaves it at 7 after
     * reading a cached location, and each location update sets it to 9. Each navigate tap resets
     * it to 0, so the next update may retry again.
     */
    private int countryCodeChkCnt = 0;

    /**
     * True while startPoint comes from a cached last-known location rather than a live reading.
     * The location listener then discards countryCode and recomputes it, and the navigate handlers
     * show DIALOG2 instead of starting at once.
     */
    private boolean lastKnownPos = false;
    private boolean forceNav = true;
    /**
     * One of V, F, FM or GNAV, derived from the navSystem setting and cycled by the screen button.
     * GNAV sends the route to an external navigation app; the other values open AROMS2 and are
     * passed to it.
     */
    private String screenMode = "GNAV";


    /**
     * Destination in microdegrees (E6). The navigate handlers set it before launching, and DIALOG2
     * and openServiceAction read it again, so it must be non-null when they run.
     */
    public  GeoPoint endPoint;

    /**
     * Copy of the camLocLoadedZ setting; N makes onCreate run the one-time camera-table import.
     */
    private String camLocLoaded2;


    private boolean navByGNAV = false;
    /**
     * Tag set in onInit to match the chosen text-to-speech locale: US, CHINA or JAPAN.
     */
    private String mTts_lan_str = "US";

    

    private SharedPreferences SP ;
    private SharedPreferences.Editor SPEditor ;

    /**
     * Knows whether a car position is saved. isParked picks the park button icon and whether that
     * button opens Park2 or UnPark2.
     */
    private Parking parkM;

    /**
     * Text of the row being navigated to. It is the geocoding query and the key of the history
     * entry.
     */
    private String target_name;

    private String routeType;
    private DrivingDirections.Mode mode;

    private ImageButton parkButton;
    private ImageButton modeButton;
    private ImageButton screenButton;

    private ImageButton favButton;
    private ImageButton setButton;
    private ImageButton navButton;
    private Button speakButton;
    private Button recButton;
    private Button curFavButton;
    private Button editButton;


    /**
     * Current position in microdegrees, from a cached or live location; null until one exists.
     */
    private GeoPoint startPoint;
    protected Iterator<GpsSatellite> Iteratorsate;
    /**
     * Signal-to-noise values of the satellites from the last GPS status event, in iteration order.
     */
    private float[] snr;



    /**
     * True when the resolved destination equals startPoint to the microdegree. That blocks
     * navigation and shows the same_point_prompt toast.
     */
    private boolean samePointFlag = false;




    /**
     * Permission request codes. A granted camera result goes on to request audio, and a granted
     * audio result goes on to request storage.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private static final int REQUEST_AUDIO_PERMISSION = 2;

    private static final String TAG = "TextToSpeechDemo";

    /**
     * Request code of the InputEdit screen; onActivityResult turns its result into the single list
     * row.
     */
    private static final int INPUT_EDIT_REQUEST_CODE = 4567;

    /**
     * FAV_ADDR_REQUEST_CODE brings back the chosen favourite's name in the FAV_ADDR extra.
     */
    private static final int FAV_ADDR_REQUEST_CODE = 5678;
    private static final int CUR_FAV_ADDR_REQUEST_CODE = 6789;

    /**
     * Request codes for speech input, the map picker, the AROMS2 navigation screen and the
     * overlay-permission settings screen.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int LOCATION_REQUEST_CODE = 3333;
    private static final int AROMS2_REQUEST_CODE = 8888;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 5555;

    /**
     * Full-screen ad, preloaded in onCreate. Callers stop showing it once the showedBAD preference
     * is true.
     */
    private InterstitialAd mBAD;
    private AdView av;

    /**
     * Speech-quality setting. An empty value marks a first start, so onCreate writes the full set
     * of defaults.
     */
    private String recQua;


    /**
     * The storage request asks for these two permissions together, so its result handler expects
     * two grant results.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final int REQUEST_EXTERNAL_STORAGE = 8001;
    /**
     * Dialog ids for showDialog. 1 asks the user to enable location, 2 offers waiting for a live
     * position or navigating from the cached one, and 3 confirms exit.
     */
    private static final int DIALOG1 = 1;
    private static final int DIALOG2 = 2;
    private static final int DIALOG3 = 3;

    private AlertDialog.Builder alb_SimpleDialog;
    private AlertDialog.Builder alb_SimpleDialog2;
    private AlertDialog.Builder alb_SimpleDialog3;

    /**
     * navSystem is the stored display setting (H, F, M or G). navSystemOld remembers the value
     * last applied, so onResume changes screenMode only when the setting has changed.
     */
    private String navSystem;
    private String navSystemOld;



    /**
     * The preSet preferences: the defaults, the endpoint and country read by topService, and the
     * showedBAD flag.
     */
    private SharedPreferences SPS ;
    private SharedPreferences.Editor SPSEditor ;

    private SharedPreferences SPH ;
    private SharedPreferences.Editor SPHEditor ;

    /**
     * Upper-case country code of the mobile network, the last fallback when reverse geocoding
     * gives nothing.
     */
    private String ntCountryCode = "";

    private boolean waitClick;

    private String AD;
    private String ADH;

    /**
     * Favourites database, opened on demand by btnNavClick to look up stored coordinates and
     * closed in onDestroy.
     */
    private FavAddrDatabaseHelper mDatabase = null;
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;

    /**
     * Camera-location database, opened only for the one-time import in onCreate and closed in
     * onDestroy.
     */
    private CamLocDatabaseHelper camDatabase = null;
    private Cursor camCursor = null;
    private SQLiteDatabase camDB = null;


    /**
     * Device locale as language_country, replaced by a supported one when it is absent from
     * locLanListStr. It is passed to AROMS2 and tested for zh or en in btnNavClick.
     */
    private String locLan;
    private String locLanListStr = "da_DK,de_DE,el_GR,en_CA,en_GB,en_US,es_ES,es_XL,ga_IE,fi_FI,fr_CA,fr_FR,he_IL,hi_IN,hu_HU,id_ID,it_IT,ja_JP,nb_NO,nl_BE,nl_NL,pt_PT,ru_RU,sv_SE,uk_UA,vi_VN,zh_CN,zh_HK,zh_TW";

    private String [] AfterSplit; 

    /**
     * Name of the best enabled provider found by getLocationProvider. It is null when there is
     * none, and onCreate then asks for no GPS updates.
     */
    private String strLocationProvider = "";
    private String statusStr = "";
    private Location mLocation01 ;

    private LocationManager mLocationManager01;
    private GpsStatus gpsStatus; 
    Iterable<GpsSatellite> allSatellites;

    private Camera mCamera;
    private Camera.Parameters p;

	/**
	 * A point in microdegrees with the row text it belongs to. It comes from the map picker, from
	 * typed coordinates or from the start intent. A row uses these values only when its text
	 * equals fromMylocAddr.
	 */
	private boolean fromMyloc = false;
	private int fromMylocLat = 0;
	private int fromMylocLon = 0;
	private String fromMylocAddr = null;
	
	/**
	 * fromADH marks a list read from the history table, whose rows carry lat and lon. fromMyFav
	 * marks a favourite or typed row.
	 */
	private boolean fromADH = false;
	private boolean fromMyFav = false;
	/**
	 * BADplayed is tested together with showedBAD before the ad is shown after a permission grant.
	 */
	private boolean BADplayed = false;
	private boolean showedBAD = false;
	/**
	 * History table of navigated addresses, opened in onCreate and used by addrAdd, addrDel,
	 * addrDelByName and addrQry.
	 */
	private NavedAddrDatabaseHelper navedDatabase = null;
	private Cursor navedCursor = null;
	private SQLiteDatabase navedDB = null; 

	/**
	 * Rows of the one-time camera import, each "loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,
	 * dir_value2,limit_type". It holds none, so the import only creates index_latlon, and the places
	 * the user adds are the data.
	 */
	private String[] camLocRaw = {};

    /**
     * Receives the GPS updates requested in onCreate. Each update refreshes the network banner,
     * stores the position as startPoint, fills countryCode when it is empty, and shows the
     * position together with the code.
     */
    public final LocationListener mLocationListener01 = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			mLocation01=location;
			// Connectivity is rechecked on every update, so the banner follows the network while
			// the screen is open.
			ConnectivityManager nwMgr = (ConnectivityManager) getSystemService(VoiceRecognition.this.CONNECTIVITY_SERVICE);
			NetworkInfo nwInfo = nwMgr.getActiveNetworkInfo();
			
			if(nwInfo != null && nwInfo.isConnected()){
				mStatus.setText(
						getString(R.string.network_ok)
						);
				mStatus.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
				mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
				mStatus.invalidate();
			}else{
                mStatus.setText(
                		getString(R.string.network_ng)
                		);
				mStatus.setBackgroundColor(Color.parseColor("#88FF1A0D"));
				mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
				mStatus.invalidate();
			}
			
			if(mLocation01!=null){
				// A code derived from a cached location may belong to a place the device has left,
				// so it is dropped and recomputed from this live position.
				if(lastKnownPos){
					countryCode = "";
				}
				
				startPoint = getGeoByLocation(mLocation01);
				mTex_Cur_Location = (TextView) findViewById(R.id.myTextView1);
				
				// Inside either of two latitude/longitude boxes the code is set to TW without any
				// geocoder call. Example: 25.0330, 121.5654 lies in the first box (lat 21.87 to
				// 25.38, lon 119.98 to 122.00).
				if(countryCode.equals("") 
						//taiwan island
						&& (
								(startPoint.getLatitude() >= 21.871695 
								&& startPoint.getLatitude() <= 25.383735
								&& startPoint.getLongitude() >= 119.981689 
								&& startPoint.getLongitude() <= 122.003174)
								//Kinmen & Matsu
								||(startPoint.getLatitude() >= 23.029187 
								&& startPoint.getLatitude() <= 24.006326
								&& startPoint.getLongitude() >= 119.003906 
								&& startPoint.getLongitude() <= 119.992676)
								)
						){
					countryCode = "TW";
				}

				// Makes up to four reverse-geocode calls. The second runs while countryCodeChkCnt
				// is at most 8; the third and fourth run only on the first live update after a
				// cached location. Each call returns an empty string on failure, so an empty
				// result means try again.
				if(countryCode.equals("")){
					countryCode = getAddressbyGeoPoint(startPoint);
					if(countryCode.equals("") && countryCodeChkCnt <= 8){
						countryCode = getAddressbyGeoPoint(startPoint);
						if(countryCode.equals("")){
							if(lastKnownPos){
								countryCode = getAddressbyGeoPoint(startPoint);
								if(countryCode.equals("") && lastKnownPos){
									countryCode = getAddressbyGeoPoint(startPoint);
								}
							}
						}
					}
				}
				// With the counter at 9, later updates make a single geocoder call until a
				// navigate tap resets it.
				countryCodeChkCnt = 9;
				lastKnownPos = false;
				// When every call failed, the network country is used; it is empty too when there
				// is no mobile network.
				if(countryCode.equals("")){
					countryCode = ntCountryCode;
				}
				// Converts microdegrees to degrees for display: 25033000 / 1e6 prints 25.033.
				mTex_Cur_Location.setText(                          
						getString(R.string.start_pos_cur_str)
                        +getString(R.string.pos_lat_str)
                        +" "+String.valueOf(startPoint.getLatitudeE6()/ 1e6)
                        +" "+getString(R.string.pos_lon_str)
                        +" "+String.valueOf(startPoint.getLongitudeE6()/ 1e6)
                        +" "+countryCode
                        );
                
                mTex_Cur_Location.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
                mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
                mTex_Cur_Location.invalidate();
			}else{
                mTex_Cur_Location.setText(getString(R.string.no_cur_pos_prompt)
                		);
                mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
                mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
                mTex_Cur_Location.invalidate();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Only mLocation01 is cleared here; startPoint and countryCode keep their last values.
			mLocation01=null;
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	};
	/**
	 * On each satellite-status event, stores every reported satellite's signal-to-noise ratio in a
	 * fresh array sized by the maximum satellite count. The other events are ignored.
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			gpsStatus = mLocationManager01.getGpsStatus(null);
			switch (event) {
			     case GpsStatus.GPS_EVENT_STARTED:
			         break;
			     case GpsStatus.GPS_EVENT_STOPPED:
			         break;
			     case GpsStatus.GPS_EVENT_FIRST_FIX:
			         break;
			     case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			    	 allSatellites = gpsStatus.getSatellites();
			    	 Iteratorsate = allSatellites.iterator();
			    	 int i=0;
			    	 // A new array is made for every event, so values from an earlier event never
			    	 // linger.
			    	 snr = new float[gpsStatus.getMaxSatellites()];
			    	 String snrText = "GPS訊號:";
			    	 while (Iteratorsate.hasNext() ) {       
				         GpsSatellite gpssatellite = Iteratorsate.next();
				         snr[i] = gpssatellite.getSnr();
				         snrText = snrText + snr[i] + " " ;
				         i++;
				     }
			         break;
			     }
		}
	};

    /**
     * Builds the screen in this order: ads, locale, preferences and their defaults, display mode,
     * the first list, button handlers, the history list, location and country, text-to-speech, GPS
     * updates, the one-time camera import, and the row tap handler. Preferences are committed
     * before the display mode is read. navedDB is opened before any handler can call addrAdd.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_recognition);
       
        speakButton=(Button) findViewById(R.id.btn_speak);
        recButton=(Button) findViewById(R.id.btn_rec);

        editButton=(Button) findViewById(R.id.btn_edit);
        favButton=(ImageButton) findViewById(R.id.btn_fav);
        curFavButton=(Button) findViewById(R.id.btn_fav_cur);
        modeButton=(ImageButton) findViewById(R.id.btn_mode);
        
        setButton=(ImageButton) findViewById(R.id.btn_setting);  
        
        parkButton=(ImageButton) findViewById(R.id.btn_park);  
        
        screenButton=(ImageButton) findViewById(R.id.btn_screen);  
        
        // Create adView
        av = new AdView(this);
        av.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");	
        av.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        layout.addView(av);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);
        
        // BAD
        mBAD=new InterstitialAd(this);
        mBAD.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mBAD.setAdListener(new ToastAdListener(this) {

            @Override
            public void onAdLoaded() {
              super.onAdLoaded();
              // Don't show the ad immediately save it for later.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
              super.onAdFailedToLoad(errorCode);
            }     
            
        });
		// Preloads the interstitial so showBAD can display it without waiting; a failed load
		// leaves isLoaded false.
		loadBAD(null);
        
        // Keeps the locale when its text occurs in locLanListStr, and otherwise maps it by
        // language alone. Example: pt_BR is absent, so it becomes pt_PT, and ko_KR becomes en_US.
        // The test is a substring search, so a bare en also matches and is kept.
        locLan= Locale.getDefault().toString();
        if (locLanListStr.indexOf(locLan)==-1) {
        	String locLanS[]=locLan.split("_");
        	if (locLanS[0].equals("pt")) {
        		locLan="pt_PT";	
        	} else if (locLanS[0].equals("es")) {
        		locLan="es_ES";	
        	} else if (locLanS[0].equals("fr")) {
        		locLan="fr_FR";	
        	} else if (locLanS[0].equals("ru")) {
        		locLan="ru_RU";	
        	} else if (locLanS[0].equals("de")) {
        		locLan="de_DE";	
        	} else if (locLanS[0].equals("it")) {
        		locLan="it_IT";	
        	} else {
        		locLan="en_US";	
        	}
        	
        }
        
        // Parking reports whether a car position is saved; onResume asks again after the parking
        // screens return.
        parkM=new Parking(this);
        SPH = getSharedPreferences("addressH", 0);
    	SPHEditor=SPH.edit();
        
        SPS = getSharedPreferences("preSet", 0);
    	SPSEditor=SPS.edit();    	
    	recQua=SPS.getString("recQua", "");
        // The endpoint and camera country are reset at each start. topService therefore sees no
        // earlier trip's values until openServiceAction writes new ones.
        SPSEditor.putString("endPointLat", "0");
        SPSEditor.putString("endPointLong", "0");
        SPSEditor.putString("camCountryCode", "");
        
        // An empty recQua means a first start, so every setting gets its default. Otherwise only
        // the missing keys are filled, so a setting with no stored value still gets one.
        if (recQua.length()<1) {
        	SPSEditor.putString("recQua", "H");
        	SPSEditor.putString("routeType", "F");
        	SPSEditor.putString("recAuto", "N");
        	SPSEditor.putString("camAlarm", "Y");
        	SPSEditor.putString("navSystem", "H");
        	navSystem="H";
        	SPSEditor.putInt("speechDist", 400);
        	SPSEditor.putString("speechFreq", "R");
        	SPSEditor.putString("staticSpeech", "Y");
        	SPSEditor.putString("avoidHighway", "N");
        	SPSEditor.putString("avoidToll", "N");
        	SPSEditor.putString("camLocLoadedZ", "N");
        	camLocLoaded2="N";
        } else {
        	avoidHighway=SPS.getString("avoidHighway", "");
        	if (avoidHighway.length()<1) {
            	SPSEditor.putString("avoidHighway", "N");
            	SPSEditor.putString("avoidToll", "N");
        	}
        	routeType=SPS.getString("routeType", "");
        	if (routeType.length()<1) {
            	SPSEditor.putString("routeType", "F");
        	}
        	navSystem=SPS.getString("navSystem", "");
        	if (navSystem.length()<1) {
        		SPSEditor.putString("navSystem", "H");
            	navSystem="H";
        	}
        	if (SPS.getString("recAuto", "").length()<1) {
        		SPSEditor.putString("recAuto", "N");
        	}
        	if (SPS.getString("camAlarm", "").length()<1) {
        		SPSEditor.putString("camAlarm", "Y");
        	}
        	camLocLoaded2=SPS.getString("camLocLoadedZ", "");
        	if (camLocLoaded2.length()<1) {
        		SPSEditor.putString("camLocLoadedZ", "N");
        		camLocLoaded2="N";
        	}
        }
        // One commit for all the puts above. navSystem and camLocLoaded2 are already held in
        // fields for the code below.
        SPSEditor.commit();
        // set park icon
        if (parkM.isParked()) {
        	parkButton.setImageResource(R.drawable.ic_bot_find_car5);
    	} else {
        	parkButton.setImageResource(R.drawable.ic_bot_icon_parking);
    	}
        // set display mode
        if (navSystem.equals("H")) {
        	screenButton.setImageResource(R.drawable.ic_bot_icon_sv);
        	screenMode="V";
        } else if (navSystem.equals("F")) {
        	screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
        	screenMode="F";
        } else if (navSystem.equals("M")) {
        	screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
        	screenMode="FM";
        } else if (navSystem.equals("G")) {
        	screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);
        	screenMode="GNAV";
        } 
    	navSystemOld=navSystem;

        mList = (ListView) findViewById(R.id.list);
        
        // When the start intent comes from myloc, the list holds one row for the passed point,
        // kept in the fromMyloc fields so navigating to it or saving it uses the exact
        // coordinates. Example: targetLat 25033000, targetLon 121565000 and an empty address give
        // the row text 25.033,121.565. Any other source leaves the list to the history load below.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        	if ((bundle.getString("fromPrg")).equals("myloc")) {
        		fromMyloc=true;
        		
    			List<addrListItem> results = new ArrayList<addrListItem>();
    			addrListItem item = null;

    			item = new addrListItem();
    			fromMylocLat=Integer.valueOf((bundle.getString("targetLat")).trim());
    			fromMylocLon=Integer.valueOf((bundle.getString("targetLon")).trim());
    			
    			if ((bundle.getString("targetAddr")).trim().length()>0) {
    				item.addr= ((bundle.getString("targetAddr")).trim());
    				fromMylocAddr=(bundle.getString("targetAddr")).trim();
    			} else {
    				item.addr= (((double)fromMylocLat/1000000+","+(double)fromMylocLon/1000000).trim());
    				fromMylocAddr=((double)fromMylocLat/1000000+","+(double)fromMylocLon/1000000).trim();
    			}
    			results.add(item);
    			addrListItemAdapter adapter = new addrListItemAdapter(this,0, results);
    			mList.setAdapter(adapter);
        	} else {
        		fromMyloc=false;
        	}
        } else {
    		fromMyloc=false;
        }
        
        // Speech input is offered only when some activity handles the recognize-speech intent;
        // otherwise the button is disabled and relabelled.
        PackageManager pm = getPackageManager();
        
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent
        (RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        
        if (activities.size() != 0) {
        	speakButton.setOnClickListener(this);
        } else {
        	speakButton.setEnabled(false);
        	speakButton.setText("Recognizer not present");
        }	
        
        recButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        curFavButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        parkButton.setOnClickListener(this);        
        screenButton.setOnClickListener(this);
        
        // Press feedback: while pressed, the icon is hidden and the background turns orange, and
        // any other event restores both. Returning false leaves the event unconsumed, so the click
        // listener still fires.
        recButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
        	    	 recButton.getResources().getDrawable(R.drawable.ic_icon_video).setAlpha(0);
        	    	 recButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
        	    	 recButton.invalidate();
	        	    } else {
	        	     recButton.getResources().getDrawable(R.drawable.ic_icon_video).setAlpha(255);
	        	     recButton.setBackgroundColor(Color.parseColor("#FFFF0000"));
	        	     recButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        favButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 favButton.getResources().getDrawable(R.drawable.ic_bot_icon_favirate).setAlpha(0);
	        	    	 favButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 favButton.invalidate();
	        	    } else {
	        	    	 favButton.getResources().getDrawable(R.drawable.ic_bot_icon_favirate).setAlpha(255);
	        	    	 favButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	        	    	 favButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        editButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 editButton.getResources().getDrawable(R.drawable.ic_icon_edit).setAlpha(0);
	        	    	 editButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 editButton.invalidate();
	        	    } else {
	        	    	 editButton.getResources().getDrawable(R.drawable.ic_icon_edit).setAlpha(255);
	        	    	 editButton.setBackgroundColor(Color.parseColor("#FFFF0000"));
	        	    	 editButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        speakButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 speakButton.getResources().getDrawable(R.drawable.ic_icon_mic_light).setAlpha(0);
	        	    	 speakButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 speakButton.invalidate();
	        	    } else {
	        	    	 speakButton.getResources().getDrawable(R.drawable.ic_icon_mic_light).setAlpha(255);
	        	    	 speakButton.setBackgroundColor(Color.parseColor("#FFFF0000"));
	        	    	 speakButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        // modeButton and the two buttons below dim the drawable currently set on the button rather
        // than a named resource, so the icon chosen for the current mode is the one affected.
        modeButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 modeButton.getDrawable().setAlpha(0);
	        	    	 modeButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 modeButton.invalidate();
	        	    } else {
	        	    	 modeButton.getDrawable().setAlpha(255);
	        	    	 modeButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	        	    	 modeButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        // screenButton and setButton dim their icon to alpha 64 instead of hiding it.
        screenButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 screenButton.getDrawable().setAlpha(64);
	        	    	 screenButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 screenButton.invalidate();
	        	    } else {
	        	    	 screenButton.getDrawable().setAlpha(255);
	        	    	 screenButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	        	    	 screenButton.invalidate();
	        	    }
	                return false;
	            }
        });
        
        setButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 setButton.getDrawable().setAlpha(64);
	        	    	 setButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
	        	    	 setButton.invalidate();
	        	    } else {
	        	    	 setButton.getDrawable().setAlpha(255);
	        	    	 setButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	        	    	 setButton.invalidate();
	        	    }
	                return false;
	            }
        });

        ((Button) findViewById(R.id.btn_my_location)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
            	Intent intent = new Intent().setClass(VoiceRecognition.this, CamLocCheck2.class);
            	intent.putExtra("fromPrgName", "VoiceRecognition");
            	// The map opens at the current position (E6 strings, "0" before any fix); in "add"
            	// mode it returns targetAddr, targetLat and targetLon of the point chosen on it.
            	intent.putExtra("fun", "add");
            	intent.putExtra("camPointLat", startPoint != null ? Integer.toString(startPoint.getLatitudeE6()) : "0");
            	intent.putExtra("camPointLon", startPoint != null ? Integer.toString(startPoint.getLongitudeE6()) : "0");
            	intent.putExtra("dirName", "北向");
            	intent.putExtra("locName", "");
            	startActivityForResult(intent, LOCATION_REQUEST_CODE);
            	if (!SPS.getBoolean("showedBAD", false)) {
            		showBAD(null);
            	}
            }
         });
        
        ((Button) findViewById(R.id.btn_hud)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
            	Intent intent;
            	if (countryCode.equals("TW")) {
            		intent = new Intent().setClass(VoiceRecognition.this, camLocNoVideo.class);
            	} else {
            		intent = new Intent().setClass(VoiceRecognition.this, HUD.class);
            	}
            	startActivity(intent);
            }
         });
        
        
        // get naved address table
        navedDatabase = new NavedAddrDatabaseHelper(this);
        navedDB=navedDatabase.getWritableDatabase();
        
        // Unless a passed point already fills the list, shows the navigation history newest first,
        // by _ID descending. fromADH is set only when rows exist, so an empty history gives an
        // empty list with the flag false.
        if (!fromMyloc) {

            List<addrListItem> results = new ArrayList<addrListItem>();
            // The read runs in a transaction that is ended without being marked successful.
            // Nothing is written, so nothing is lost.
            navedDB.beginTransaction();
            try{
        	// get sql result
            	navedCursor = navedDB.rawQuery(" select addr_name,latitude,longitude from table_naved_addr  order by _ID  desc "
        		, null);
                int rowCount=navedCursor.getCount();
                
                if (rowCount > 0){
                	navedCursor.moveToFirst();
                	for (int counter=0;counter < rowCount;counter++){
                		addrListItem item = new addrListItem();
                		item.addr=navedCursor.getString(navedCursor.getColumnIndex("addr_name"));
                		item.lat=navedCursor.getString(navedCursor.getColumnIndex("latitude"));
                		item.lon=navedCursor.getString(navedCursor.getColumnIndex("longitude"));
                		results.add(item);
                		navedCursor.moveToNext(); // this statement is necessary to move to the next row
       			}
                	fromADH=true;
            	} 
            	
                navedCursor.close();
        		
        		// set data for list display
        		addrListItemAdapter adapter = new addrListItemAdapter(this,0, results);
                mList.setAdapter(adapter);
    		} finally {
              navedDB.endTransaction();
            }
        }
        lastKnownPos=false;
		mTex_Cur_Location = (TextView) findViewById(R.id.myTextView1);
		
        countryCodeChkCnt = 0;

		// Get reference to Location Manager
		mLocationManager01 = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Get GPS provider
		getLocationProvider();
		
		// Get reference to TextView used to display GPS status 
		mStatus = (TextView) findViewById(R.id.status);
		
		// Initialize label
		mTex_Cur_Location.setText(getString(R.string.gps_pos_prompt));	
		mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
		mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
		mTex_Cur_Location.invalidate();
		
	 	// Check whether there is network existing
    	ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// The banner starts from the current network state; the location listener keeps it updated
    	// afterwards.
    	NetworkInfo mNetworkInfo01 = mConnectivityManager.getActiveNetworkInfo();
    	
    	if (mNetworkInfo01 != null && mNetworkInfo01.isConnected()) {
    		mStatus.setText(getString(R.string.network_ok));		
    		mStatus.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
    		mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
    		mStatus.invalidate();
    	} else {
    		mStatus.setText(getString(R.string.network_ng));
    		mStatus.setBackgroundColor(Color.parseColor("#88FF1A0D"));
    		mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
    		mStatus.invalidate();
    	}
    	
        //-- Get Country Abbr by network --//
 	    TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
 	    // Network country from the telephony service, upper-cased (tw becomes TW); empty without a
 	    // mobile network.
 	    ntCountryCode=tManager.getNetworkCountryIso().toUpperCase();

    	// startPoint is rebuilt from a cached location: the passive provider's one taken by
    	// getLocationProvider, or else the network provider's.
    	startPoint = null ;
    	//Get current location
		if (mLocation01==null) {  
			mLocation01=mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }  
        if(mLocation01!=null) {
			startPoint = getGeoByLocation(mLocation01);  
			boolean netOK=false;
			// The network is judged from the banner text set just above; the second geocoder call
			// is made only when a network is present.
			if (!(mStatus.getText().equals(getString(R.string.network_ng)))) netOK=true;
     		// The same TW boxes as in the location listener, tested here before any geocoder call.
     		if ((startPoint.getLatitude()>=21.871695 && startPoint.getLatitude()<=25.383735 && startPoint.getLongitude()>=119.981689 && startPoint.getLongitude()<=122.003174)) {
     			countryCode="TW";
    		} else if ((startPoint.getLatitude()>=23.029187 && startPoint.getLatitude()<=24.006326 && startPoint.getLongitude()>=119.003906 && startPoint.getLongitude()<=119.992676)) {
    			// penghu
     			countryCode="TW";
    		}
     		
	  		if (countryCode.equals("")) {
	  			countryCode=getAddressbyGeoPoint(startPoint);
	  			if (countryCode.equals("")) {
	  				if (countryCodeChkCnt<=6 && netOK) {
	  					countryCode = getAddressbyGeoPoint(startPoint);
	  				}
	  			}
	  		}
	  		// Leaves the counter at 7, below the listener's limit of 8, so the first live update
	  		// can still make its second call.
	  		countryCodeChkCnt=7;

        	mTex_Cur_Location.setText( getString(R.string.start_pos_last_str) + getString(R.string.pos_lat_str) + " " + String.valueOf((double)startPoint.getLatitudeE6()/1000000)  
        		+ " " + getString(R.string.pos_lon_str) + " " + String.valueOf((double)startPoint.getLongitudeE6()/1000000) + " " + countryCode); 
     		// Marks the position as cached. The label turns amber, the first live update
     		// recomputes the country, and a navigate tap asks DIALOG2 first.
     		lastKnownPos=true;
     		mTex_Cur_Location.setBackgroundColor(Color.parseColor("#AAF29B00"));
    		mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
    		mTex_Cur_Location.invalidate();
      	} else {
      		mTex_Cur_Location.setText(getString(R.string.gps_pos_prompt));
      		mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
    		mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
    		mTex_Cur_Location.invalidate();
      	}
		// The text-to-speech engine calls onInit on this activity once it is ready.
		mTts = new TextToSpeech(VoiceRecognition.this, VoiceRecognition.this);

		// Asks for GPS updates every 1000 ms with no minimum distance, only when
		// getLocationProvider found a provider. onDestroy removes them.
		if (strLocationProvider != null){
			mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, mLocationListener01);
		} 

		
		//store cam location
       if (camLocLoaded2.equals("N")) {
 		  camDatabase = new CamLocDatabaseHelper(this);
 		  camDB=camDatabase.getWritableDatabase();

 		  camDB.beginTransaction();
 		  String sql=" CREATE INDEX index_latlon on CamLocZ (lat,lon)"; 
 		  camDB.execSQL(sql);
 		  
 		  SQLiteStatement insert ;
 		  insert = camDB.compileStatement("INSERT INTO CamLocZ (" + 
 		  		"loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type " +
 		       	") VALUES (?,?,?,?,?,?,?,?,?)");

 		  // Each raw row is split on commas. It must give nine fields, with lat and lon parsing as
 		  // doubles and the two direction values as integers.
 		  AfterSplit= new String[9];
 		  for (int i=0;i<camLocRaw.length;i++) {
 			  AfterSplit=camLocRaw[i].split(",");

 			  insert.bindString(1, AfterSplit[0]);
 			  insert.bindString(2, AfterSplit[1]);
 			  insert.bindString(3, AfterSplit[2]);
 			  insert.bindDouble(4, Double.parseDouble(AfterSplit[3]));
 			  insert.bindDouble(5, Double.parseDouble(AfterSplit[4]));
 			  insert.bindString(6, AfterSplit[5]);
 			  insert.bindLong(7, Integer.parseInt(AfterSplit[6]));
 			  insert.bindLong(8, Integer.parseInt(AfterSplit[7]));
 			  insert.bindString(9, AfterSplit[8]);
 			  insert.execute();
 			  insert.clearBindings();
 		  }

 		  // The import is marked done in preSet after its transaction ends, so later starts skip
 		  // it.
 		  camDB.setTransactionSuccessful();
 		  camDB.endTransaction();
		  SPSEditor.putString("camLocLoadedZ", "Y");
		  SPSEditor.commit();
       }

		
    	// Row tap runs the same checks as btnNavClick, with a shorter country table and no locale
    	// test. The destination comes from the platform Geocoder alone, and there is no same-point
    	// check.
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> parent ,View view ,int position , long id) {
    			countryCodeChkCnt=0;
    			
    			// Check whether current position has aquired
    			if (mTex_Cur_Location.getText().equals(getString(R.string.gps_pos_prompt))) {
    		    	LayoutInflater inflater= getLayoutInflater();
    				View toastLayout=inflater.inflate(R.layout.customtoast,null);
    				TextView text=(TextView) toastLayout.findViewById(R.id.toasttext);
    				Toast toast=new Toast(VoiceRecognition.this);
    				text.setText(getString(R.string.no_gps_prompt));
    				toast.setView(text);
    				toast.setDuration(Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();	
    			} else {
        			if (countryCode.equals("")) 
        				countryCode=ntCountryCode;
        			
        			countryCodeOkFlag=false;
        			
        			// Each listed code sets the three launch strings; a code not listed leaves
        			// countryCodeOkFlag false. Example: GB gives leftDrive False, cmdLan en,
        			// voiceCmdLan en, and DE gives True, en, ens.
        			if (countryCode.equals("TW")) {
        				countryCodeOkFlag=true;
      	      		  	leftDriveStr ="True";
      	      		  	cmdLanStr="ch";
          		  	voiceCmdLanStr="ch";
        			} else if (countryCode.equals("CN")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
    	  		      		  cmdLanStr="ch";
                    	  voiceCmdLanStr="ch";        			
              	} else if (countryCode.equals("PH")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
              	} else if (countryCode.equals("SA")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
              	} else if (countryCode.equals("AE")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
              	} else if (countryCode.equals("OM")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
              	} else if (countryCode.equals("QA")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
              	} else if (countryCode.equals("KW")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";  		      		  
            	} else if (countryCode.equals("IR")) {
        				countryCodeOkFlag=true;
        		      		  leftDriveStr ="True";
        		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
            	} else if (countryCode.equals("IL")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("TR")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";    		
        		} else if (countryCode.equals("US")) {
        			countryCodeOkFlag=true;
      		      		  leftDriveStr ="True";
      		      		  cmdLanStr="en";   
                  	  voiceCmdLanStr="en";      		      		  
	            } else if (countryCode.equals("BR")) {
	       				countryCodeOkFlag=true;
	       		      		  leftDriveStr ="True";
	       		      		  cmdLanStr="en";       
	                    	  voiceCmdLanStr="ens";       		      		  
		        } else if (countryCode.equals("VE")) {
	       				countryCodeOkFlag=true;
	       		      		  leftDriveStr ="True";
	       		      		  cmdLanStr="en";       
	                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("MX")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("CO")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";    		
        		} else if (countryCode.equals("AR")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("CL")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("CA")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="en";       
        		} else if (countryCode.equals("PE")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";       
        		} else if (countryCode.equals("NI")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="True";
       		      		  cmdLanStr="en";       
                    	  voiceCmdLanStr="ens";  		      		  
        		} else if (countryCode.equals("CM")) {
	       				countryCodeOkFlag=true;
	       		      		  leftDriveStr ="True";
	       		      		  cmdLanStr="en";       
	                    	  voiceCmdLanStr="ens";       
    		    } else if (countryCode.equals("NG")) {
   				countryCodeOkFlag=true;
   		      		  leftDriveStr ="True";
   		      		  cmdLanStr="en";       
                	  voiceCmdLanStr="en";       		      		  
        		} else if (countryCode.equals("EG")) {
			  			countryCodeOkFlag=true;
			      		  leftDriveStr ="True";
			      		  cmdLanStr="en";       
			        	  voiceCmdLanStr="en";       
        		} else if (countryCode.equals("DZ")) {
			  			countryCodeOkFlag=true;
			      		  leftDriveStr ="True";
			      		  cmdLanStr="en";       
			        	  voiceCmdLanStr="en";       
        		} else if (countryCode.equals("RU")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="True";
           		      		  cmdLanStr="en";   
                      	  voiceCmdLanStr="ens";       		      		  
		    	} else if (countryCode.equals("DE")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		      		                       		      		  
		    	} else if (countryCode.equals("FR")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		      		                       		      		  
		    	} else if (countryCode.equals("IT")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
		    	} else if (countryCode.equals("UA")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("RS")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("ES")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("PL")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("RO")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("NL")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("GR")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("BE")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("CZ")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("PT")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("HU")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("SE")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("AT")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("BG")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
        		} else if (countryCode.equals("CH")) {
              	countryCodeOkFlag=true;
              		      		  leftDriveStr ="True";
              		      		  cmdLanStr="en";   
                 	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("DK")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("FI")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("NO")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("LT")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("IS")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("EE")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("LV")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("LU")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("SK")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("SI")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="True";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                            		      		  
          		} else if (countryCode.equals("IN")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="False";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="en";              		                                         
          		} else if (countryCode.equals("ID")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="False";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="en";              		                                          		                            		      		  
          		} else if (countryCode.equals("PK")) {
                 	countryCodeOkFlag=true;
                 		      		  leftDriveStr ="False";
                 		      		  cmdLanStr="en";   
                    	  voiceCmdLanStr="ens";              		                                          		      		                            		                            		      		  
            	} else if (countryCode.equals("TH")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en";   
                	  voiceCmdLanStr="en";    
                } else if (countryCode.equals("MY")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en";   
                	  voiceCmdLanStr="en";   
                } else if (countryCode.equals("SG")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en";   
                	  voiceCmdLanStr="en";           
                } else if (countryCode.equals("HK")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en";   
                	  voiceCmdLanStr="en";          	        		            
        		} else if (countryCode.equals("GB")) {
       				countryCodeOkFlag=true;
       		      		  leftDriveStr ="False";
       		      		  cmdLanStr="en"; 
                    	  voiceCmdLanStr="en";
                } else if (countryCode.equals("BN")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en"; 
                	  voiceCmdLanStr="en";           	
           	} else if (countryCode.equals("IE")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en"; 
                	  voiceCmdLanStr="en";
           	} else if (countryCode.equals("CY")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en"; 
                	  voiceCmdLanStr="ens";
        	} else if (countryCode.equals("MT")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en"; 
                	  voiceCmdLanStr="ens";
        	} else if (countryCode.equals("ZA")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en"; 
                	  voiceCmdLanStr="en";
        	} else if (countryCode.equals("KE")) {
            			countryCodeOkFlag=true;
            		      		  leftDriveStr ="False";
            		      		  cmdLanStr="en"; 
                 	  voiceCmdLanStr="en";
             	} else if (countryCode.equals("AU")) {
           			countryCodeOkFlag=true;
           		      		  leftDriveStr ="False";
           		      		  cmdLanStr="en";       		
                	  voiceCmdLanStr="en";       	
              	} else if (countryCode.equals("NZ")) {
              			countryCodeOkFlag=true;
             		      		  leftDriveStr ="False";
             		      		  cmdLanStr="en";             		   
                	 	  voiceCmdLanStr="en";       	
        		} else if (countryCode.equals("JP")) {
        			countryCodeOkFlag=true;
      		      		  leftDriveStr ="False";
      		      		  cmdLanStr="jp"; 
                  	  voiceCmdLanStr="jp";        			
        		}
        			
        			
	      		// go on only if the location is in a supported country
	      		if (countryCodeOkFlag) {
		      		// Get Target Place Info
	      			
		      		  target_name = ((addrListItem)mList.getAdapter().getItem(position)).addr;
		      		  mode = DrivingDirections.Mode.DRIVING;
		      		  DrivingDirectionsFactory.createDrivingDirections();
		      		  endPoint=getGeoPointByAddress(target_name);
		      		  if (endPoint!=null) {
		      			 // The destination is written to the history table before anything is
		      			 // launched.
		      			 addrAdd(target_name,endPoint);
		      			  // From a cached position the user first chooses in DIALOG2 between
		      			  // waiting for a live one and navigating anyway.
		      			  if (lastKnownPos) {
		      				  showDialog(DIALOG2);
		      			  } else {
			      	    	    Intent aromsIntent = new Intent();
			          	    	aromsIntent.setClass(VoiceRecognition.this, AROMS2.class);  
		       					aromsIntent.putExtra("target_name", target_name);
		       					aromsIntent.putExtra("navMode",navMode);
		      					aromsIntent.putExtra("cmdLan",cmdLanStr);
		      					aromsIntent.putExtra("voiceCmdLan",voiceCmdLanStr);
		       					aromsIntent.putExtra("leftDrive",leftDriveStr);
		       					aromsIntent.putExtra("screenMode",screenMode);
		       					aromsIntent.putExtra("countryCode",countryCode);
		       					aromsIntent.putExtra("endPointLat",Integer.toString(endPoint.getLatitudeE6()));
		       					aromsIntent.putExtra("endPointLong",Integer.toString(endPoint.getLongitudeE6()));
		      					// AROMS2 opens here whatever screenMode is. Its result returns
		      					// under AROMS2_REQUEST_CODE, where park_ok leads to the Park
		      					// screen.
		      					startActivityForResult(aromsIntent,AROMS2_REQUEST_CODE);	
		      			  }
		      		  } else {
		      	    	LayoutInflater inflater= getLayoutInflater();
		      			View toastLayout=inflater.inflate(R.layout.customtoast,null);
		      			TextView text=(TextView) toastLayout.findViewById(R.id.toasttext);
		      			Toast toast=new Toast(VoiceRecognition.this);
		      			text.setText(getString(R.string.no_target_pos_prompt));
		      			toast.setView(text);
		      			toast.setDuration(Toast.LENGTH_LONG);
		      			toast.setGravity(Gravity.CENTER, 0, 0);
		      			toast.show();	
		
		      		  }   
	      		} else {
	      			LayoutInflater inflater= getLayoutInflater();
	  				View toastLayout=inflater.inflate(R.layout.customtoast,null);
	  				TextView text=(TextView) toastLayout.findViewById(R.id.toasttext);
	  				Toast toast=new Toast(VoiceRecognition.this);
	  				// An empty code means no country could be found at all; otherwise the country
	  				// is simply not in the table.
	  				if (countryCode.equals("")) 
	  					text.setText(getString(R.string.no_area_code_prompt));
	  				else
	  					text.setText(getString(R.string.navigation_area_prompt));
	  				
	  				toast.setView(text);
	  				toast.setDuration(Toast.LENGTH_LONG);
	  				toast.setGravity(Gravity.CENTER, 0, 0);
	  				toast.show();
	      		}
    		}
    	  	
    	}
	});
	
    
    }

    /**
     * Handler for the save-here-from-camera-and-map button: inputCurFav saves the current place to
     * the favourites.
     */
    public void btnCurFavClick(View v) {
    	startActivityForResult(new Intent().setClass(VoiceRecognition.this, inputCurFav.class), CUR_FAV_ADDR_REQUEST_CODE);
    }

    /**
     * Row edit button. The row is the button's parent view, so its list position gives the address
     * to edit. InputEdit returns under INPUT_EDIT_REQUEST_CODE.
     */
    public void btnEditClick(View v) {
    	// Get Address String in List
    	int curLine=mList.getPositionForView((View) v.getParent());
		String curAddr=((addrListItem)mList.getItemAtPosition(curLine)).addr;
		    	    	    	
    	Intent editIntent  = new Intent().setClass(VoiceRecognition.this, InputEdit.class);
 		editIntent.putExtra("editAddr", curAddr);
 		startActivityForResult(editIntent,INPUT_EDIT_REQUEST_CODE);
    }
   
    /**
     * Row favourite button. It finds coordinates for the row according to the list's source, and
     * opens MyFavInput only when a point was found.
     */
    public void btnFavClick(View v) {
    	// Get Address String in List
    	int curLine=mList.getPositionForView((View) v.getParent());
		addrListItem thisItem=(addrListItem)mList.getItemAtPosition(curLine);
		String curAddr=thisItem.addr;
		GeoPoint favPointK=null;
		    	    	    	
    	Intent favIntent  = new Intent().setClass(VoiceRecognition.this, MyFavInput.class);
 		// A trailing space is added to the name; btnNavClick's favourites query also matches a
 		// name with that one space.
 		favIntent.putExtra("editAddr", curAddr+" ");
		// A passed-in point is used only when this row's text equals the saved fromMylocAddr; any
		// other row gets no point.
		if (fromMyloc) {
			// get target addr position
			if (fromMylocAddr!=null) {
				if (curAddr.equals(fromMylocAddr)) {
					favIntent.putExtra("favPointLat", Integer.toString(fromMylocLat));
	 				favIntent.putExtra("favPointLon", Integer.toString(fromMylocLon));
	 				favPointK= new GeoPoint(fromMylocLat,fromMylocLon);
				}
			}
		} else {
			// Voice, typed and favourite rows are geocoded. History rows reuse their stored E6
			// strings, which must parse as integers.
			if (!fromADH) {
				favPointK=getGeoPointByAddress(curAddr);
		    	if (favPointK!=null) {
					favIntent.putExtra("favPointLat", Integer.toString(favPointK.getLatitudeE6()));
					favIntent.putExtra("favPointLon", Integer.toString(favPointK.getLongitudeE6()));
				}
			} else {
				// navigated addr
				if (thisItem.lat!=null && thisItem.lon!=null) {
					favIntent.putExtra("favPointLat",thisItem.lat);
					favIntent.putExtra("favPointLon",thisItem.lon);
					favPointK=new GeoPoint(Integer.valueOf(thisItem.lat).intValue(),Integer.valueOf(thisItem.lon).intValue());
				}
			}
    	}		        
 
    	if (favPointK!=null) {
	    	startActivity(favIntent);	  
    	} else {
	    	LayoutInflater inflater= getLayoutInflater();
			View toastLayout=inflater.inflate(R.layout.customtoast,null);
			TextView text=(TextView) toastLayout.findViewById(R.id.toasttext);
			Toast toast=new Toast(VoiceRecognition.this);
			text.setText("GPS point not found !!");
			toast.setView(text);
			toast.setDuration(Toast.LENGTH_SHORT );
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();    		
    	}
    }
    
	/**
	 * Row navigate button. It checks for a position, maps countryCode and the locale to launch
	 * strings, resolves the row's destination, records it in history and starts navigation. Each
	 * failing step ends with a toast.
	 */
	public void btnNavClick(View v) {
		// The tapped button's parent is the row, so this is the row's position in the list.
		int i = mList.getPositionForView((View) v.getParent());
		// 开始导航按钮被按下
		countryCodeChkCnt = 0;

		// 检查GPS是否连接正常
		if (mTex_Cur_Location.getText().equals(getString(R.string.gps_pos_prompt))) {
			// 定义自定义的Toast
			LayoutInflater inflater = getLayoutInflater();

			View layout = inflater.inflate(R.layout.customtoast, null);

			TextView text = (TextView) layout.findViewById(R.id.toasttext);

			Toast toast = new Toast(VoiceRecognition.this);

			text.setText(getString(R.string.no_gps_prompt));
			toast.setView(text);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
			// 显示Toast
			toast.show();
		} else {
			if (countryCode.equals("")) {
				countryCode = ntCountryCode;
			}

			// 检查相应区域有没有开放导航服务
			countryCodeOkFlag = false;
			// Where a branch tests locLan, a locale containing zh (or en) keeps the local command
			// language, and any other locale gets cmdLan en with voiceCmdLan ens. Example: US with
			// locLan de_DE gives en and ens, while TW with zh_TW gives ch and ch.
			if (countryCode.equals("TW")) {
				// 台湾
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("CN")) {
				// 中国大陆
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("zh") != -1) {
					cmdLanStr = "ch";
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PH")) {
				// 菲律宾
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("MM")) {
				// 缅甸
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("VN")) {
				// 越南
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("KR")) {
				// 韩国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SA")) {
				// 沙特阿拉伯
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("AE")) {
				// 阿拉伯联合酋长国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("OM")) {
				// 阿曼
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("QA")) {
				// 卡塔尔
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("KW")) {
				// 科威特
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("IR")) {
				// 伊朗
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IL")) {
				// 以色列
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("TR")) {
				// 土耳其
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("US")) {
				// 美国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BR")) {
				// 巴西
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("VE")) {
				// 委内瑞拉
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("MX")) {
				// 墨西哥
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CO")) {
				// 哥伦比亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("AR")) {
				// 阿根廷
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CL")) {
				// 智利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CA")) {
				// 加拿大
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PE")) {
				// 秘鲁
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NI")) {
				// 尼加拉瓜
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CM")) {
				// 喀麦隆
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NG")) {
				// 尼日利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("EG")) {
				// 埃及
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("DZ")) {
				// 阿尔及利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("RU")) {
				// 俄罗斯
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("DE")) {
				// 德国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("FR")) {
				// 法国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IT")) {
				// 意大利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("UA")) {
				// 乌克兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("RS")) {
				// 塞尔维亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("ES")) {
				// 西班牙
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("PL")) {
				// 波兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("RO")) {
				// 罗马尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NL")) {
				// 荷兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("GR")) {
				// 希腊
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("BE")) {
				// 比利时
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CZ")) {
				// 捷克
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("PT")) {
				// 葡萄牙
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("HU")) {
				// 匈牙利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SE")) {
				// 瑞典
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("AT")) {
				// 奥地利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("BG")) {
				// 保加利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CH")) {
				// 瑞士
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("DK")) {
				// 丹麦
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("FI")) {
				// 芬兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NO")) {
				// 挪威
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LT")) {
				// 立陶宛
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IS")) {
				// 冰岛
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("EE")) {
				// 爱沙尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LV")) {
				// 拉脱维亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LU")) {
				// 卢森堡
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SK")) {
				// 斯洛伐克
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SI")) {
				// 斯洛文尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IN")) {
				// 印度
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("ID")) {
				// 印度尼西亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PK")) {
				// 巴基斯坦
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("TH")) {
				// 泰国
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("NP")) {
				// 尼泊尔
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "en";
			} else if (countryCode.equals("MY")) {
				// 马来西亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("SG")) {
				// 新加坡
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("HK")) {
				// 中国香港
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("MO")) {
				// 中国澳门
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BN")) {
				// 文莱
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BD")) {
				// 孟加拉
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("GB")) {
				// 英国
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("IE")) {
				// 爱尔兰
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("CY")) {
				// 塞浦路斯
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("MT")) {
				// 马耳他
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("ZA")) {
				// 南非
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("KE")) {
				// 肯尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("AU")) {
				// 澳大利亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("NZ")) {
				// 新西兰
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("JP")) {
				// 日本
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			}

			if (countryCodeOkFlag) {
				// Cleared first, so a destination from an earlier tap is never reused.
				endPoint = null;
				addrListItem temp = (addrListItem) mList.getItemAtPosition(i);
				target_name = temp.addr;

				mode = DrivingDirections.Mode.DRIVING;

				DrivingDirectionsFactory.createDrivingDirections();

				// 检查目标是否来自历史搜索或者收藏夹
				// 是的话那么就启用已保存的经纬度
				if (fromMyloc) {
					// A passed-in point applies only to the row whose text matches it; other rows
					// go on to the geocoders.
					if (fromMylocAddr != null && temp.addr.equals(fromMylocAddr)) {
						endPoint = new GeoPoint(fromMylocLat, fromMylocLon);
					}
				} else if (fromADH) {
					// History rows hold E6 integers as strings. A row without them goes on to the
					// geocoders.
					if (temp.lat != null && temp.lon != null) {
						endPoint = new GeoPoint(Integer.valueOf(temp.lat).intValue(), Integer.valueOf(temp.lon).intValue());
					}
				} else {
					// Favourite, typed and voice rows are looked up in the favourites table by
					// name, with or without one trailing space. The first match's E6 columns
					// become the endpoint.
					mDatabase = new FavAddrDatabaseHelper(VoiceRecognition.this);
					mDB = mDatabase.getWritableDatabase();
					mDB.beginTransaction();
					try {
						/*
						 * 规定值塞到endPoint中，用于导航的启动
						 */
						String query = "select addr_name,latitude,longitude from table_fav_addr4 where addr_name=? or addr_name=? ";
						Cursor cr = mDB.rawQuery(query, new String[] { target_name, target_name + " " });
						int nData = cr.getCount();

						int pGeoPos[][] = new int[1][2];
						if (nData >= 1) {
							cr.moveToFirst();
							pGeoPos[0][0] = cr.getInt(cr.getColumnIndex("latitude"));
							pGeoPos[0][1] = cr.getInt(cr.getColumnIndex("longitude"));
							cr.getString(cr.getColumnIndex("addr_name"));

							endPoint = new GeoPoint(pGeoPos[0][0], pGeoPos[0][1]);

						} else {
							endPoint = null;
						}

					} finally {

						mDB.endTransaction();
					}
				}

				// 第一次尝试通过地址进行一定次数的经纬度获取
				if (endPoint == null) {
					// Up to five web geocoding requests, stopping at the first one that returns a
					// point.
					for (int j = 0; j < 5; j++) {
						endPoint = getGeoPointByJson(target_name);
						if (endPoint != null) {
							break;
						}
					}
				}

				// 最后尝试通过地址再获取经纬度
				if (endPoint == null) {
					// A single pass, but getGeoPointByAddress repeats its own Geocoder calls.
					for (int j = 0; j < 1; j++) {
						endPoint = getGeoPointByAddress(target_name);
						if (endPoint != null) {
							break;
						}
					}
				}

				samePointFlag = false;
				
				// Only an exact match of both microdegree values counts as the same point.
				if (endPoint != null){
					if (startPoint.getLatitudeE6() == endPoint.getLatitudeE6() && startPoint.getLongitudeE6() == endPoint.getLongitudeE6()) {

						samePointFlag = true;
					}
				}

				// Success records the destination and reloads the list as history. With fromADH
				// true, the next tap reuses the stored coordinates.
				if (endPoint != null && !samePointFlag) {
					// 更新历史搜索表
					addrAdd(target_name, endPoint);
					addrQry();
					fromMyloc = false;
					fromADH = true;
					fromMyFav = false;
					if (lastKnownPos) {
						// 当前使用的是上次已知位置
						showDialog(DIALOG2);
					} else {
						// 检查是否使用AR
						if (!screenMode.equals("GNAV")) {
							// 使用AROMS2做为AR画面
							Intent intent = new Intent().setClass(VoiceRecognition.this, AROMS2.class);
							intent.putExtra("target_name", target_name);
							intent.putExtra("navMode", navMode);
							intent.putExtra("cmdLan", cmdLanStr);
							intent.putExtra("voiceCmdLan", voiceCmdLanStr);
							intent.putExtra("leftDrive", leftDriveStr);
							intent.putExtra("screenMode", screenMode);
							intent.putExtra("locLan", locLan);
							intent.putExtra("countryCode", countryCode);
							intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
							intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
							startActivityForResult(intent, AROMS2_REQUEST_CODE);
						} else {
							// GNAV hands the route to the external app, behind the
							// overlay-permission check.
							openTopService();
						}

					}
				} else {
					if (endPoint == null){
					// 出错，找不到终点
					// 定义自定义的Toast
					LayoutInflater inflater = getLayoutInflater();

					View layout = inflater.inflate(R.layout.customtoast, null);

					TextView text = (TextView) layout.findViewById(R.id.toasttext);

					Toast toast = new Toast(VoiceRecognition.this);

					text.setText(getString(R.string.no_target_pos_prompt));
					toast.setView(text);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
					// 显示Toast
					toast.show();
					}else{
						// 起点与终点相同
						LayoutInflater inflater = getLayoutInflater();

						View layout = inflater.inflate(R.layout.customtoast, null);

						TextView text = (TextView) layout.findViewById(R.id.toasttext);

						Toast toast = new Toast(VoiceRecognition.this);

						text.setText(getString(R.string.same_point_prompt));
						toast.setView(text);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
						// 显示Toast
						toast.show();
						
					}
				}

			} else {
				// 此国家或地区未开放导航功能
				// 定义自定义的Toast
				LayoutInflater inflater = getLayoutInflater();

				View layout = inflater.inflate(R.layout.customtoast, null);

				TextView text = (TextView) layout.findViewById(R.id.toasttext);

				Toast toast = new Toast(VoiceRecognition.this);

				if (countryCode.equals("")) {
					text.setText(getString(R.string.no_area_code_prompt));
				} else {
					text.setText(getString(R.string.navigation_area_prompt));
				}
				toast.setView(text);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
				// 显示Toast
				toast.show();
			}

		}
	}
	
    /**
     * Deletes history rows that match the name and both E6 coordinates, passed as strings, in its
     * own committed transaction.
     */
    private void addrDel(final String addr,final GeoPoint theGP){
 	   navedDB.beginTransaction();
 		try
 		{			
 			String sql =	" delete from table_naved_addr where " +
 					" latitude=?" +
 					" and longitude =?" +
 					" and addr_name =? " ;	 					
 			navedDB.execSQL(sql, new Object[]{
 					String.valueOf(theGP.getLatitudeE6()),
 					String.valueOf(theGP.getLongitudeE6()),
 					addr});				
 			navedDB.setTransactionSuccessful();			
 		}
 		finally
 		{
 			navedDB.endTransaction();
 		}			

    }
    /**
     * Deletes every history row with this name, in its own committed transaction.
     */
    private void addrDelByName(final String addr){
 	   navedDB.beginTransaction();
 		try
 		{			
 			String sql =	" delete from table_naved_addr where " +
	 					" addr_name =? " ;	 					
 			navedDB.execSQL(sql, new Object[]{addr});				
 			navedDB.setTransactionSuccessful();			
 		}
 		finally
 		{
 			navedDB.endTransaction();
 		}			

    }

    /**
     * Stores a destination in history. Rows with the same name are deleted first, so each name is
     * kept once with its latest coordinates. The delete and the insert run in separate
     * transactions.
     */
    private void addrAdd(final String addr,final GeoPoint theGP){    	
    	addrDelByName(addr); 	   
    	navedDB.beginTransaction();
		try
		{			
			ContentValues newRow = new ContentValues();
			newRow.put("addr_name", addr);									
			newRow.put("latitude", theGP.getLatitudeE6());
			newRow.put("longitude", theGP.getLongitudeE6());			
			navedDB.replace("table_naved_addr", null, newRow);
		
			navedDB.setTransactionSuccessful();			
		}
		finally
		{
			navedDB.endTransaction();
		}			

    }	

    /**
     * Reloads the list from the history table, newest first by _ID descending, with lat and lon as
     * E6 strings, and replaces the adapter.
     */
    private void addrQry(){  

		List<addrListItem> addrList =new ArrayList<addrListItem>();
		navedDB.beginTransaction();
		try
		{			
			
			navedCursor =
					navedDB.rawQuery(
					" select addr_name,latitude,longitude from table_naved_addr "
					+" order by _ID  desc ", 
                    null);
			int countRecords = navedCursor.getCount();
			if (countRecords >0 )
			{
				navedCursor.moveToFirst();			
				for(int i=0;i<countRecords;i++)
				{
					addrListItem thisItem = new addrListItem();
					
					thisItem.addr=
							navedCursor.getString(navedCursor.getColumnIndex("addr_name"));					
					
					thisItem.lat=navedCursor.getString(navedCursor.getColumnIndex("latitude"));	
					
					thisItem.lon=navedCursor.getString(navedCursor.getColumnIndex("longitude"));

					addrList.add(thisItem);					
					
					navedCursor.moveToNext();				
				}
				
			}

			navedCursor.close();
			addrListItemAdapter adapter = 
					new  addrListItemAdapter(this, 0, addrList);
		    mList.setAdapter(adapter);			
			
		}
		finally
		{
			navedDB.endTransaction();
		}			

    
    }
    
    /**
     * Forward-geocodes with the platform Geocoder. It makes one call plus up to 20 more while
     * nothing comes back, then converts the first result to microdegrees, truncating toward zero.
     * Example: 25.75 becomes 25750000 and -33.5 becomes -33500000. Any exception, such as an I/O
     * failure, is printed and gives null.
     */
    private GeoPoint getGeoPointByAddress(String addr) {

        GeoPoint point = null;
        
        try {
            Geocoder coder = new Geocoder(this,Locale.getDefault());
            List<Address> address = coder.getFromLocationName(addr,1);  

            // Retry the lookup up to 20 times while nothing is found
            if (address.size() == 0) { int totalTime=0;
               while (address.size() == 0 && totalTime <20) {
                   totalTime++;
                   address = coder.getFromLocationName(addr,1); 
               }
            }
            
            if (!address.isEmpty()) {
                Address location = address.get(0);
                point = new GeoPoint(
                		(int) (location.getLatitude()*1E6),
                		(int) (location.getLongitude()*1E6));
            }

        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        
        return point;
    }
    
    /**
     * Asks the public web geocoding service for the address in English and returns the first
     * result's location in microdegrees. A status other than OK, an empty result list or any
     * exception gives null.
     */
    private GeoPoint getGeoPointByJson(String address){
    	GeoPoint point = null;
    	String url="";
    	
        try {

        	// The address is encoded with the one-argument URLEncoder.encode, which uses the
        	// platform's default charset.
        	url = "http://maps.googleapis.com/maps/api/geocode/json?" +
        			"address=" + URLEncoder.encode(address) +
        			"&sensor=false&language=en";

        	

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            InputStream inStream = conn.getInputStream();

            BufferedReader br = new BufferedReader(

                    new InputStreamReader(inStream));

            String input, result = "";

            // The whole response is joined with its line breaks dropped, then parsed as JSON.
            while ((input = br.readLine()) != null) {

                result += input;

            }

            JSONObject jsonObject = new JSONObject(result);

            JSONArray results = jsonObject.getJSONArray("results");

            // Get the first result

            if (results.length() > 0 && jsonObject.getString("status").equals("OK")) {

                // The point is read from results[0].geometry.location, whose lat and lng are in
                // degrees.
                JSONObject firstResult = results.getJSONObject(0);

                JSONObject geometry = firstResult.getJSONObject("geometry");

                JSONObject locationLatLon = geometry.getJSONObject("location");

                point = new GeoPoint(
                		(int) (locationLatLon.getDouble("lat")*1E6),
                		(int) (locationLatLon.getDouble("lng")*1E6));

            }

        }    	
        
        catch(Exception ex) {}
        
        return point;

    }
	
	/**
	 * Row delete button. For a history list it deletes the row's entries and reloads the list; for
	 * any other list it empties the list. In the history case lat and lon must parse as integers.
	 */
	public void btnDelClick(View v){
		int selidx=mList.getPositionForView((View) v.getParent());	
		
		addrListItem recordSelected =(addrListItem)
		mList.getItemAtPosition(selidx);
		if (fromADH)
		{
			// Deletion matches name and coordinates together, so another row with the same name
			// but different coordinates stays.
			addrDel(recordSelected.addr,
					new GeoPoint(Integer.parseInt(recordSelected.lat),Integer.parseInt(recordSelected.lon)));
			addrQry();
		}
		else
		{
		    
		    List<addrListItem> addrList =new ArrayList<addrListItem>();
		    
			 addrListItemAdapter adapter = 
		    			new  addrListItemAdapter(this, 0, addrList);
			 mList.setAdapter(adapter);			
		}
	}

	/**
	 * Dispatches clicks from the buttons registered in onCreate by view id. The park button is
	 * tested in a separate if after the chain.
	 */
	public void onClick(View v)
    {
 		// Voice recognition

    	if (v.getId() == R.id.btn_speak)
        {
            startVoiceRecognitionActivity();
        }
        else if (v.getId() == R.id.btn_rec)
        {
            
        	// The record button opens videoRecHUD for TW and videoRec everywhere else.
        	if (countryCode.equals("TW"))
        	{        		
        		Intent itHUD = new Intent().setClass(this,
    					videoRecHUD.class);
    			startActivity(itHUD);
        	}
        	else
        	{
        		Intent itRegular = new Intent().setClass(this,
    					videoRec.class);
    			startActivity(itRegular);
        	}
        }
        else if (v.getId() == R.id.btn_mode)
        {
            
        	// Toggles between the two modes and swaps the mode icon to match.
        	if (navMode=="DRIVING")
        	{
        		modeButton.setImageResource(R.drawable.ic_icon_walking);
        		navMode="WALKING";
        	}
        	else
        	{
        		modeButton.setImageResource(R.drawable.ic_icon_driving);
        		navMode="DRIVING";
        	}
        }
        
        else if (v.getId() == R.id.btn_edit)
        {
            
        	Intent i = new Intent().setClass(this,InputEdit.class);
            startActivityForResult(i, INPUT_EDIT_REQUEST_CODE);
        }
        else if (v.getId() == R.id.btn_setting)
        {
 
			// The country is saved as camCountryCode before the settings screen opens.
			SPSEditor.putString("camCountryCode", countryCode);
			SPSEditor.commit();        	
			
        	Intent itSetting = new Intent().setClass(this, preferSetting.class);
 			startActivity(itSetting);          	
           
        }     

        else if (v.getId() == R.id.btn_screen)
        {
            
        	// Cycles V, F, FM, GNAV and back to V. The choice lasts until the navSystem setting
        	// changes (see onResume).
        	if (screenMode=="V")
        	{
        		screenButton.setImageResource(R.drawable.ic_bot_icon_sh);
        		screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
        		screenMode="F";
        	}
        	else if  (screenMode=="F")
        	{
        		screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
        		screenMode="FM";
        	}
        	else if  (screenMode=="FM")
        	{
        		screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);
        		screenMode="GNAV";
        	}
        	else
        	{
        		screenButton.setImageResource(R.drawable.ic_bot_icon_sv);
        		screenMode="V";
        	}
        }  
        
        else if (v.getId() == R.id.btn_fav)
        {
            
        	Intent i = new Intent().setClass(this,MyFavorite.class);
            startActivityForResult(i, FAV_ADDR_REQUEST_CODE);
        }  
        else if (v.getId() == R.id.btn_fav_cur)
        {
            
        	Intent i = new Intent().setClass(this,MyFavInput.class);
        	String curAddr ="";
        	// Reverse-geocodes the current position into address lines; an empty result gives a
        	// single space as the name. Without a position, the coordinates are sent as single
        	// spaces too.
        	curAddr=getAddressbyGeoPointAddr(startPoint);
        	if (!curAddr.equals(""))
        		i.putExtra("editAddr", curAddr+" ");	
        	else
        		i.putExtra("editAddr", " ");            	            	
            
            if ((startPoint!=null))            	
            {
            	i.putExtra("favPointLat", Integer.toString(startPoint.getLatitudeE6()));
            	i.putExtra("favPointLon", Integer.toString(startPoint.getLongitudeE6()));            		
            }
            else
            {
            	i.putExtra("favPointLat", " ");
            	i.putExtra("favPointLon", " ");            		
            }            
            startActivity(i);
        }          
        
        if  (v.getId() == R.id.btn_park)
        {
        	// When a car is parked, UnPark2 opens to find it; otherwise Park2 opens to save its
        	// position. Both get countryCode, with the network code filled in when it is empty.
        	if (parkM.isParked())
        	{
            	if (countryCode.equals(""))
    				countryCode=ntCountryCode;            		
        		
 	        	Intent itPark = new Intent().setClass(this, UnPark2.class);
 	        	itPark.putExtra("countryCode", countryCode);
 				startActivityForResult(itPark, UNPARK_REQUEST_CODE);
        	}
        	else
        	{
            	if (countryCode.equals(""))
    				countryCode=ntCountryCode;

            	Intent itPark = new Intent().setClass(this, Park2.class);
            	itPark.putExtra("countryCode", countryCode);
				startActivityForResult(itPark, PARK_REQUEST_CODE);  		
				
        	}
        }          
        
        //function button ends
    }

	/**
	 * Free-form speech recognition; the candidate phrases come back to onActivityResult and become
	 * list rows.
	 */
	private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
	/**
	 * Tells whether the text parses as a double: "25.03" gives true, "abc" false. A null argument
	 * raises NullPointerException, which is not caught here.
	 */
	public static boolean isDoubleTmp(String str){
	   try {
		   Double.parseDouble(str);
	      return true;
	   } catch(NumberFormatException e){
	      return false;
	   }
	}	
	
	/**
	 * Starts turn-by-turn navigation in an external maps app. Example: endPoint 25033000,
	 * 121565000 in DRIVING gives daddr 25.033,121.565 and dirflg d. In both attempts the endpoint
	 * and country are saved to preSet and topService is started before the app.
	 */
	private void openServiceAction()
	{

		
		String theMode;
		
		if (navMode.equals("DRIVING"))
			theMode = "d";
		else
			theMode = "w";
		
        Intent actionI = new Intent();
        actionI.setAction(android.content.Intent.ACTION_VIEW);

        actionI.setData(Uri.parse(
        		"http://maps.google.com/maps?myl=saddr&daddr=" +
        		endPoint.getLatitudeE6()/1E6 + "," + endPoint.getLongitudeE6()/1E6 +            		
        		"&dirflg=" + theMode + 
        		"&nav=1"));

        actionI.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | 
        		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                
        // The first attempt targets one maps package. On ActivityNotFoundException, the same
        // intent is retried with the other package.
        actionI.setClassName("com.google.android.apps.m4ps",
        		"com.google.android.maps.driveabout.app.NavigationActivity");
        
        try
        {
            Intent serviceIntent = new Intent(this,topService.class);
  			SPSEditor.putString("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
			SPSEditor.putString("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
			SPSEditor.putString("camCountryCode", countryCode);
			SPSEditor.commit();  
			startService(serviceIntent);
   
            startActivity(actionI);
            // Only the first attempt finishes this screen; if the second attempt also fails, the
            // exception is swallowed and the screen stays open.
            this.finish();
        }
        catch(ActivityNotFoundException ex)
        {
        	
            actionI.setClassName("com.google.android.apps.maps",
            		"com.google.android.maps.driveabout.app.NavigationActivity");
        	
            try
            {
                Intent serviceIntent = new Intent(this,topService.class);
      			SPSEditor.putString("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
    			SPSEditor.putString("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
    			SPSEditor.putString("camCountryCode", countryCode);
    			SPSEditor.commit();  
    			startService(serviceIntent);           	
                startActivity(actionI);
            }
            catch (ActivityNotFoundException innerEx)
            {
              
            }
        }
	}	
	
	/**
	 * On Android 6.0 (API 23) and later, navigation starts only when the app may draw overlays.
	 * Otherwise the overlay settings screen opens, and after granting the user taps the row again.
	 * Earlier versions start at once.
	 */
	private void openTopService()
	{
		if (Build.VERSION.SDK_INT >=
				Build.VERSION_CODES.M)
		{

			if (!Settings.canDrawOverlays(getApplicationContext()))
			{
				try {
					Toast.makeText(this,"請啟用彈出窗口權限",Toast.LENGTH_SHORT).show();
					Intent intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);					
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
				
			}			
			else
			{

				openServiceAction();		
			}
		}
		else
		{
			openServiceAction();			
		}
	}
	/**
	 * Permission helpers; each result arrives in onRequestPermissionsResult under its own request
	 * code.
	 */
	private void requestCameraPermission() 
	{
		ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
		
	}
	
	private void requestAudioPermission() 
	{
		ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_AUDIO_PERMISSION);
		
	}	
	private void requestStoragePermission() 
	{
		ActivityCompat.requestPermissions(this,
                PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		
	}		
	/**
	 * Permissions are chained: camera (1) leads to audio (2), which leads to storage (8001), which
	 * opens videoRec. Each branch returns right after requesting the next permission, and opens
	 * videoRec when nothing is left to ask.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, 
		      @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
		   
		    // One permission was asked, so one result is expected. On a grant, a missing audio or
		    // storage permission is requested next, and the method returns to wait for that
		    // result.
		    if (grantResults.length == 1  
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    	
		    	if (ContextCompat.checkSelfPermission(this,
		                Manifest.permission.RECORD_AUDIO)
		                != PackageManager.PERMISSION_GRANTED)
		        {
		            // Audio permission is not available. Request it.
		            requestAudioPermission();
		            return;
		        }
		        else 
		        {
		            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		    				!= PackageManager.PERMISSION_GRANTED) {
		    			// We don't have permission so prompt the user
		    			requestStoragePermission();
		    			return;
		    		}		            
		            startActivity(new Intent().setClass(this, videoRec.class));
		            if (!BADplayed && !SPS.getBoolean("showedBAD", false))
		            	showBAD(null);
		        }		    	
		    	
		    	
		    } 
		    else 
		    {
		        // Permission request was denied.

				
				AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
				dialog2.setMessage(getString(R.string.Permission_fail_end));
				dialog2.setTitle(getString(R.string.Permission_fail));
				dialog2.setPositiveButton(
				    "OK",
				    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    }
				});
				dialog2.show();		        
		    }
		}
		else if (requestCode == REQUEST_AUDIO_PERMISSION) {
			   
		    if (grantResults.length == 1  
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    	
	            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	    				!= PackageManager.PERMISSION_GRANTED) {
	    			// We don't have permission so prompt the user
	    			requestStoragePermission();
	    			return;
	    		}		            
	            
	            Intent itRegular = new Intent().setClass(this,
	        					videoRec.class);
	        			startActivity(itRegular);
	        			if (!BADplayed && !SPS.getBoolean("showedBAD", false))
	        				showBAD(null);	
		    	
		    	
		    } 
		    else 
		    {
		        // Permission request was denied.

				
				AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
				dialog2.setMessage(getString(R.string.Permission_fail_end));
				dialog2.setTitle(getString(R.string.Permission_fail));
				dialog2.setPositiveButton(
				    "OK",
				    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    }
				});
				dialog2.show();		        
		    }
		}
		else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			   
		    // Both storage permissions must be granted before videoRec opens.
		    if (grantResults.length == 2  
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED
		            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		    	

	            Intent itRegular = new Intent().setClass(this,
	        					videoRec.class);
	        			startActivity(itRegular);
	        			if (!BADplayed && !SPS.getBoolean("showedBAD", false))
	        				showBAD(null);	
		    	
		    	
		    } 
		    else 
		    {
		        // Permission request was denied.

				
				AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
				dialog2.setMessage(getString(R.string.Permission_fail_end));
				dialog2.setTitle(getString(R.string.Permission_fail));
				dialog2.setPositiveButton(
				    "OK",
				    new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    }
				});
				dialog2.show();		        
		    }
		}		
		else
		{
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}		
	}
	
	
	/**
	 * Turns the result of each started screen into list rows and source flags: speech candidates,
	 * typed input, a favourite or a map-picked point. An AROMS2 result carrying park_ok opens the
	 * Park screen. Results that are not RESULT_OK change nothing.
	 */
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) 
		{

			// Speech rows carry no coordinates. Clearing all flags sends btnNavClick to the
			// favourites lookup and then the geocoders.
			fromMyloc=false;
			fromADH=false;
			fromMyFav=false;
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);	
			List<addrListItem> items = new ArrayList<addrListItem>();
			for(int i = 0; i < thingsYouSaid.size(); i++) 
			{
				addrListItem addrList_item = new addrListItem();
		        addrList_item.addr = thingsYouSaid.get(i).trim();
		        items.add(addrList_item);
			}
			addrListItemAdapter mAddrListItemAdater = new addrListItemAdapter(this, 0, items);
			mList.setAdapter(mAddrListItemAdater);			
		}
		else if(requestCode == INPUT_EDIT_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			fromMyFav=true;
			fromMyloc=false;
			fromADH=false;
			String resultStr;
			String inputPoint;
			String inputPoints;
			String inputRoadA;
			String inputRoadB;
					
			// Each extra is copied when non-empty and otherwise becomes an empty string; all four
			// extras must be present.
			if(data.getStringExtra("inputTXT").length()>0)
				resultStr=data.getStringExtra("inputTXT");
			else
				resultStr="";
				
			if(data.getStringExtra("inputPoint").length()>0)
				inputPoint=data.getStringExtra("inputPoint");
			else					
				inputPoint="";
			
			if(data.getStringExtra("inputRoadA").length()>0)
				inputRoadA=data.getStringExtra("inputRoadA");
			else
				inputRoadA="";
			
			if(data.getStringExtra("inputRoadB").length()>0)
				inputRoadB=data.getStringExtra("inputRoadB");
			else
				inputRoadB="";				
			
	        String inputStr1;
			// a "lat,lon" point wins over the typed text when it is valid
			if(!inputPoint.equals(""))
			{
				// Example: 25.5,121.5 passes both checks and becomes E6 25500000, 121500000 with
				// row text 25.5,121.5. 95,10 fails the range check and falls back to the typed
				// text.
				inputPoints = inputPoint;
				String ary[] = inputPoints.split(",");	
				if(ary.length==2&&isDoubleTmp(ary[0])&&isDoubleTmp(ary[1]))
				{
					Double lat=Double.parseDouble(ary[0]);
					Double lon=Double.parseDouble(ary[1]);
					if(Math.abs(lat)<=90&&Math.abs(lon)<=180)
					{
						fromMyloc=true;
						fromMylocLat=(int)((lat*1E6));
						fromMylocLon=(int)((lon*1E6));
						inputStr1=((double)fromMylocLat/1E6+","+(double)fromMylocLon/1E6).trim();
						fromMylocAddr=inputStr1;
					}
					else
					{
						inputStr1="";
					}
				}
				else
				{
					inputStr1="";
				}
			}
			else
			{
				inputStr1="";
			}
			
			// Order of preference: a valid point, then the typed text, then the two roads joined
			// by a space. At most one row is produced, and none when all inputs are empty.
			if(!resultStr.equals("")&&inputStr1.equals(""))
			{
				inputStr1=resultStr;
				fromMyloc=false;
			}
			
			String inputStr=inputStr1;
			if(!inputRoadA.equals("")&&!inputRoadB.equals("")&&inputStr1.equals(""))
			{
				inputStr=inputRoadA+" "+inputRoadB;
				fromMyloc=false;
			}
			
			List<addrListItem> items = new ArrayList<addrListItem>();
			if(!inputStr.equals(""))
			{		           	
				addrListItem addrList_item = new addrListItem();
				addrList_item.addr = inputStr.trim(); 
				items.add(addrList_item);			           	
			}
			 		
			addrListItemAdapter mAddrListItemAdater = new addrListItemAdapter(this, 0, items);
			mList.setAdapter(mAddrListItemAdater);
		}
		else if(requestCode == AROMS2_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			// When AROMS2 returns parkTXT park_ok, the Park screen opens with the country code,
			// using the network code when countryCode is empty.
			String parkTXT=data.getStringExtra("parkTXT");
			if(parkTXT!=null&&parkTXT.equals("park_ok"))
			{				
				Intent i = new Intent();
				i.setClass(this, Park.class);
				if(countryCode.equals(""))
					countryCode=this.ntCountryCode;
				i.putExtra("countryCode", countryCode);
				startActivityForResult(i, PARK_REQUEST_CODE);
			}			
		}
		else if(requestCode == FAV_ADDR_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			fromMyFav=true;
			fromMyloc=false;
			fromADH=false;
			List<addrListItem> items = new ArrayList<addrListItem>();
			// A favourite row carries its name alone; btnNavClick then finds its coordinates in
			// the favourites table.
			if(data.getStringExtra("FAV_ADDR").length()>0)
			{
				addrListItem addrList_item = new addrListItem();
				addrList_item.addr = data.getStringExtra("FAV_ADDR");
		        items.add(addrList_item);
			}
			addrListItemAdapter mAddrListItemAdater = new addrListItemAdapter(this, 0, items);
			mList.setAdapter(mAddrListItemAdater);
		}
		else if(requestCode == LOCATION_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			// The map picker's result becomes a fromMyloc row. Coordinates arrive as E6 strings,
			// and the row text is the address or, when that is empty, lat,lon in degrees.
			fromMyFav=false;
			fromMyloc=true;
			fromADH=false;
			fromMylocAddr=null;
			List<addrListItem> items = new ArrayList<addrListItem>();
			addrListItem addrList_item = new addrListItem();
			
			if(data.getStringExtra("targetLon").length()>0)
			{
				fromMylocLat=Integer.valueOf(data.getStringExtra("targetLat").trim());
				fromMylocLon=Integer.valueOf(data.getStringExtra("targetLon").trim());
				if(data.getStringExtra("targetAddr").trim().length()>0)
					addrList_item.addr=data.getStringExtra("targetAddr").trim();
				else
					addrList_item.addr=((double)fromMylocLat/1E6+","+(double)fromMylocLon/1E6).trim();
				fromMylocAddr=addrList_item.addr;
				
			}
			
			items.add(addrList_item);
		
			addrListItemAdapter mAddrListItemAdater = new addrListItemAdapter(this, 0, items);
			mList.setAdapter(mAddrListItemAdater);
		}	
	
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks camera, then audio, then storage permission. It requests the first missing one and
	 * returns false, so the caller stops; onRequestPermissionsResult carries the chain on from
	 * there.
	 */
	private boolean isPermissionOK(){

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			requestCameraPermission();
			return false;

		}else if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
			requestAudioPermission();
			return false;

		}else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			requestStoragePermission();
			return false;
		}else{
			return true;
		}

	}

	/**
	 * Maps showDialog ids 1 to 3 to the builders below. The activity keeps each dialog after its
	 * first creation, so later calls reuse it.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case DIALOG1:
			return BuildDialog1(VoiceRecognition.this);
		case DIALOG2:
			return BuildDialog2(VoiceRecognition.this);
		case DIALOG3:
			return BuildDialog3(VoiceRecognition.this);
		default:
			break;
		}
		return null;
	}

	/**
	 * Not cancelable: the only way out opens the location settings and finishes this screen.
	 */
	private Dialog BuildDialog1(Context context) 
	{
		alb_SimpleDialog = new AlertDialog.Builder(context);
		alb_SimpleDialog.setCancelable(false);
		alb_SimpleDialog.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog.setMessage(getString(R.string.open_gps_prompt));
		alb_SimpleDialog.setPositiveButton(getString(R.string.continue_botton_str),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				finish();
			}
		});
		return alb_SimpleDialog.create();
	}

	/**
	 * The update button just closes the dialog, to wait for a live position. Force navigation
	 * launches from the cached start: AROMS2 behind the permission check, or the external app for
	 * GNAV. It relies on endPoint set by the navigate handler before the dialog was shown.
	 */
	private Dialog BuildDialog2(Context context) 
	{
		alb_SimpleDialog2 = new AlertDialog.Builder(context);
		alb_SimpleDialog2.setCancelable(true);
		alb_SimpleDialog2.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog2.setMessage(getString(R.string.voice_dialog_no_gps_str));
		alb_SimpleDialog2.setPositiveButton(getString(R.string.voice_dialog_update_gps_str),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{		
				forceNav=false;
				waitClick=false;
			}
		});
		alb_SimpleDialog2.setNegativeButton(getString(R.string.voice_dialog_force_nav_str),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{	
				if(!screenMode.equals("GNAV"))
				{
					if(!isPermissionOK()){
						return;
					}
					Intent i = new Intent();
					i.setClass(VoiceRecognition.this, AROMS2.class);
					i.putExtra("target_name", target_name);
					i.putExtra("navMode", navMode);	
					i.putExtra("cmdLan", cmdLanStr);
					i.putExtra("voiceCmdLan", voiceCmdLanStr);
					i.putExtra("leftDrive", leftDriveStr);
					i.putExtra("screenMode", screenMode);
					i.putExtra("locLan", locLan);	
					i.putExtra("countryCode", countryCode);
					i.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					i.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));						
					
					startActivityForResult(i, AROMS2_REQUEST_CODE); 				
				}
				else
				{
					openTopService();
				}
			}
		});
		return alb_SimpleDialog2.create();
	}
	
	/**
	 * Exit confirmation: OK finishes the screen, and cancel only closes the dialog.
	 */
	private Dialog BuildDialog3(Context context) 
	{
		alb_SimpleDialog3 = new AlertDialog.Builder(context);
		alb_SimpleDialog3.setCancelable(true);
		alb_SimpleDialog3.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog3.setMessage(getString(R.string.voice_dialog_exit_prompt_str));
		alb_SimpleDialog3.setPositiveButton(getString(R.string.voice_dialog_exit_ok_str),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{		
				finish();			
			}
		});
		alb_SimpleDialog3.setNegativeButton(getString(R.string.voice_dialog_exit_cancel_str),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{	
			}
		});
		return alb_SimpleDialog3.create();
	}
		
	/**
	 * Picks the best enabled provider for fine accuracy with bearing and speed; with none, DIALOG1
	 * asks the user to enable location. When the allowed-providers setting names gps, the passive
	 * provider's cached location seeds mLocation01; otherwise DIALOG1 is shown. Exceptions are
	 * printed.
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
			strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
			if (strLocationProvider == null) {
				// NO location provider to use 
				showDialog(DIALOG1);
			} 
			else 
			{
				String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

				if (provider.contains("gps")) 
				{ 
					// if gps is enabled
					mLocation01 = mLocationManager01.getLastKnownLocation (LocationManager.PASSIVE_PROVIDER);
				}
				else
				{
					showDialog(DIALOG1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts degrees to microdegrees, truncating toward zero: 25.75 becomes 25750000. A null
	 * location gives null.
	 */
	private GeoPoint getGeoByLocation(Location location) {

		GeoPoint gp = null;

		try {

			if (location != null) {

				int geoLatitude = (int) (location.getLatitude() * 1E6);
				int geoLongitude = (int) (location.getLongitude() * 1E6);
				gp = new GeoPoint(geoLatitude, geoLongitude);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return gp;

	}

    /**
     * Reverse-geocodes one result and returns its country code. A null point, no result or any
     * exception gives an empty string.
     */
    public String getAddressbyGeoPoint(GeoPoint gp) {

        String country="";
        Address result;
        
            try {
            	
                if (gp != null) {
                	
                	Geocoder gc = new Geocoder(this, Locale.getDefault());
                    double geoLatitude = gp.getLatitudeE6() / 1E6;
                    double geoLongitude = gp.getLongitudeE6() / 1E6;
                    
                    List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
                    
	                if (lstAddress.size() > 0) 
	                {	                	
	                	result = lstAddress.get(0);
	                	country=result.getCountryCode();                	
	                }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        return country;
        
    }
    
    /**
     * Reverse-geocodes one result and joins its address lines, each followed by a newline. No
     * result gives an empty string, as do a null point and any exception.
     */
    public String getAddressbyGeoPointAddr(GeoPoint gp) {

        String addr="";
        
            try {
            	
                if (gp != null) {
	                	
                	Geocoder gc = new Geocoder(this, Locale.getDefault());
                    double geoLatitude = gp.getLatitudeE6() / 1E6;
                    double geoLongitude = gp.getLongitudeE6() / 1E6;
                    
                    List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
                    StringBuilder sb = new StringBuilder();  
	                if (lstAddress.size() > 0) 
	                {
	                	Address address = lstAddress.get(0);
	                	for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {  
	                        sb.append(address.getAddressLine(i)).append("\n");  
	                    }                	
	                }
	                return sb.toString();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        
        return addr;

    }

	public void loadBAD(View v)
	{ 
		AdRequest adRequest = new AdRequest.Builder().build(); 
		mBAD.loadAd(adRequest); 
	}
	    
	/**
	 * Shows the interstitial if it has loaded, and records in showedBAD whether it did; callers
	 * skip the ad once that flag is true.
	 */
	public void showBAD(View v)
	{   
		if(mBAD.isLoaded()) 
		{ 
			mBAD.show(); 
			SPSEditor.putBoolean("showedBAD", true);	             
			SPSEditor.commit();
		}
		else
		{
			SPSEditor.putBoolean("showedBAD", false);	             
			SPSEditor.commit();
		}
	}
	
	/**
	 * On every return to this screen: refreshes the park icon and applies the navSystem setting to
	 * screenMode, but only when the setting changed since it was last applied. It also resumes the
	 * banner and stops topService, which openServiceAction started for external navigation.
	 */
	@Override
    protected void onResume() 
	{   
		super.onResume();
		
		if(parkM.isParked())
        {
        	parkButton.setImageResource(R.drawable.ic_bot_find_car5); 
        }
        else
        {
        	parkButton.setImageResource(R.drawable.ic_bot_icon_parking); 
        }
		
	  	navSystem = SPS.getString("navSystem", "");
	  
	  	if(navSystem.length()>=1&&!navSystem.equals(navSystemOld))
	  	{	  		
			if(navSystem.equals("H"))
			{
				screenButton.setImageResource(R.drawable.ic_bot_icon_sv);
				screenMode="V";
			}
			else if(navSystem.equals("F"))
			{	
				screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
				screenMode="F";
			}
			else if(navSystem.equals("M"))
			{	
				screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
				screenMode="FM";
			}
			else if(navSystem.equals("G"))
			{
				screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);
				screenMode="GNAV";
			}	
			
			navSystemOld=navSystem;
	  	}
				        
    	av.resume();	   
    	
    	this.stopService(new Intent(VoiceRecognition.this, topService.class));  
 
    }
	
	@Override
    public void onPause() 
	{   
        av.pause();
        
        super.onPause();

    }
	
	/**
	 * Stops GPS updates, destroys the banner and stops topService. It closes the favourites and
	 * camera databases when they were opened.
	 */
	@Override
    public void onDestroy() 
	{   
		mLocationManager01.removeUpdates(mLocationListener01);
		av.destroy();
 
		this.stopService(new Intent(this, topService.class)); 		
			
		if(mDB!=null)
			mDB.close();
		if(mDatabase!=null)
			mDatabase.close();
		if(camDB!=null)
			camDB.close();
		if(camDatabase!=null)
			camDatabase.close(); 
		       	       
    	super.onDestroy();
    	
    }
	
	/**
	 * Required by MapActivity; this screen draws no route.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Chooses the speech locale from the app's translated about_us_tab_str text. The English,
	 * Chinese or Japanese form picks US, CHINA or JAPAN. It falls back to US when that language is
	 * unavailable or the text matches none of them.
	 */
	public void onInit(int status) 
	{
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            // Pick the speech language from the UI language, falling back to US English.            
        	if(this.getString(R.string.about_us_tab_str).equals("About Us"))
        	{
        		 mTts.setLanguage(Locale.US);
        		 mTts_lan_str="US";
        	}
        	else if(this.getString(R.string.about_us_tab_str).equals("關於我們")||this.getString(R.string.about_us_tab_str).equals("关于我们"))
        	{
        		int lang_result=mTts.isLanguageAvailable(Locale.CHINA);
        		if(lang_result==TextToSpeech.LANG_AVAILABLE||lang_result==TextToSpeech.LANG_COUNTRY_AVAILABLE)
        		{
        			mTts.setLanguage(Locale.CHINA);
        			mTts_lan_str="CHINA";
        		}
        		else
        		{
        			mTts.setLanguage(Locale.US);
	       			mTts_lan_str="US";
        		}
        	}
        	else if(this.getString(R.string.about_us_tab_str).equals("お問い合わせ"))
        	{
        		int lang_result=mTts.isLanguageAvailable(Locale.JAPAN);
        		if(lang_result==TextToSpeech.LANG_AVAILABLE||lang_result==TextToSpeech.LANG_COUNTRY_AVAILABLE)
        		{
        			mTts.setLanguage(Locale.JAPAN);
        			mTts_lan_str="JAPAN";
        		}
        		else
        		{
        			mTts.setLanguage(Locale.US);
	       			mTts_lan_str="US";
        		}
        	}
        	else
        	{
        		mTts.setLanguage(Locale.US);
       			mTts_lan_str="US";
        	} 
        } else {
            // Initialization failed.
            Log.e("TextToSpeechDemo", "Could not initialize TextToSpeech.");
        }

    }

	/**
	 * Directions callbacks are accepted and ignored.
	 */
	@Override
	public void onDirectionsAvailable(Route routeResult, DrivingDirections.Mode mode) {
		
	}

	@Override
	public void onDirectionsNotAvailable() {
		
	}	  
}

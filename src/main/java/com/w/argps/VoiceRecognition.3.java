package com.w.argps;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Start screen: lists recent or passed-in addresses, resolves the country from the last known
 * position, and starts navigation with per-country settings when a row is tapped.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener {
	private String strLocationProvider= "";

	private String countryCode="";
	private String navMode ="DRIVING";
	private String leftDriveStr ="";
	private String cmdLanStr ="";
	private String voiceCmdLanStr ="";	
	private String locLan ;
	private int countryCodeChkCnt=0;
	private boolean lastKnownPos=false;
	private String screenMode="GNAV";
	private String ntCountryCode="";
	private String recQua;
	private String avoidHighway;
	private String routeType;	
	private ImageButton modeButton;
	private ImageButton favButton;
	private Button curFavButton;
	private ImageButton screenButton;
	private ImageButton setButton;
	private Button editButton;
	private String navSystem,navSystemOld;
	private boolean countryCodeOkFlag;
	private ImageButton parkButton;

 	private CamLocDatabaseHelper camDatabase=null;
 	private SQLiteDatabase camDB=null;
	private String[] AfterSplit;
	private String camLocLoaded2;
	
	private Location 			mLocation01 ;
	private LocationManager		mLocationManager01 ;
	private TextView 			mStatus ;
	private GeoPoint startPoint ;
	public  GeoPoint endPoint ;
	private DrivingDirections.Mode mode ;
	private TextToSpeech mTts;
	private String target_name;
	private ListView mList;
	private TextView mTex_Cur_Location;
    private AdView av;
    
	private Button recButton;
	private Button speakButton;
	private Parking parkM;
	
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	private SharedPreferences SPH;
	private SharedPreferences.Editor SPHEditor;
	private boolean fromMyloc=false;
	private int fromMylocLat=0;
	private int fromMylocLon=0;
	private String fromMylocAddr=null;
	private boolean fromADH=false;

	private NavedAddrDatabaseHelper navedDatabase=null;
	private Cursor navedCursor=null;
	private SQLiteDatabase navedDB=null;
	
	private InterstitialAd mBAD;
	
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
		// Preloads the interstitial here; it is shown later, only from the my-location button and
		// only while the "showedBAD" preference is false.
		loadBAD(null);
        
        locLan= Locale.getDefault().toString();
        // indexOf is a substring test, so a locale that appears anywhere inside locLanListStr
        // counts as supported. Otherwise the language part picks a default region, e.g. "es_MX"
        // becomes "es_ES", and any unmatched language becomes "en_US".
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
        
        parkM=new Parking(this);
        SPH = getSharedPreferences("addressH", 0);
    	SPHEditor=SPH.edit();
        
        SPS = getSharedPreferences("preSet", 0);
    	SPSEditor=SPS.edit();    	
    	// An empty "recQua" means first run, so every default is written. Otherwise only the keys
    	// checked below are filled in when missing.
    	recQua=SPS.getString("recQua", "");
        // The end point and camera country code are reset on every create, so no target survives
        // from an earlier session.
        SPSEditor.putString("endPointLat", "0");
        SPSEditor.putString("endPointLong", "0");
        SPSEditor.putString("camCountryCode", "");
        
        if (recQua.length()<1) {
        	SPSEditor.putString("recQua", "H");
        	SPSEditor.putString("routeType", "F");
        	SPSEditor.putString("recAuto", "N");
        	SPSEditor.putString("camAlarm", "Y");
        	SPSEditor.putString("navSystem", "H");
        	navSystem="H";
        	// speechDist, speechFreq and staticSpeech are written only on this first-run path. The
        	// else branch never backfills them.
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
        	// camLocLoaded2 must end up "Y" or "N", because the camera import below runs only on
        	// "N".
        	camLocLoaded2=SPS.getString("camLocLoadedZ", "");
        	if (camLocLoaded2.length()<1) {
        		SPSEditor.putString("camLocLoadedZ", "N");
        		camLocLoaded2="N";
        	}
        }
        // One commit writes both the defaults and the per-launch resets.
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
    	// Snapshot of the display setting at startup, kept separately from navSystem, which later
    	// changes can overwrite.
    	navSystemOld=navSystem;

        mList = (ListView) findViewById(R.id.list);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
        	// Whenever extras are present, "fromPrg" must be present too, because equals is called
        	// on it directly.
        	if ((bundle.getString("fromPrg")).equals("myloc")) {
        		fromMyloc=true;
        		
    			List<addrListItem> results = new ArrayList<addrListItem>();
    			addrListItem item = null;

    			item = new addrListItem();
    			// Coordinates arrive as integer micro-degrees in strings. A non-numeric value
    			// throws NumberFormatException.
    			fromMylocLat=Integer.valueOf((bundle.getString("targetLat")).trim());
    			fromMylocLon=Integer.valueOf((bundle.getString("targetLon")).trim());
    			
    			if ((bundle.getString("targetAddr")).trim().length()>0) {
    				item.addr= ((bundle.getString("targetAddr")).trim());
    				fromMylocAddr=(bundle.getString("targetAddr")).trim();
    			} else {
    				// Without an address, the row shows degrees, e.g. 25033000 and 121565000
    				// become "25.033,121.565".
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
        
        PackageManager pm = getPackageManager();
        
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent
        (RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        
        // The speak button is wired only when some activity handles the speech-recognition intent;
        // otherwise it is disabled and relabelled.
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
        
        // Each touch listener highlights the button orange on ACTION_DOWN and restores it on every
        // other action, including move and cancel. Returning false lets the click listener still
        // fire.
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
        
        screenButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent m) {
	        	    if (m.getAction() == MotionEvent.ACTION_DOWN) {
	        	    	 // This button and the settings button dim their icon to 64 rather than
	        	    	 // hiding it, so the icon stays faintly visible while pressed.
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
            	Intent intent = new Intent().setClass(VoiceRecognition.this, myloc2.class);
            	intent.putExtra("fromPrgName", "VoiceRecognition");
            	// Request code 3333 tells the my-location result apart from the other started
            	// screens (4567, 8888).
            	startActivityForResult(intent, 3333);
            	if (!SPS.getBoolean("showedBAD", false)) {
            		showBAD(null);
            	}
            }
         });
        
        ((Button) findViewById(R.id.btn_hud)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
            	Intent intent;
            	// countryCode is empty until it has been resolved, so the HUD screen opens until a
            	// TW position is known.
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
        // History is read only when no address came from the my-location screen, so the two list
        // sources never mix.
        navedDB=navedDatabase.getWritableDatabase();
        
        if (!fromMyloc) {

            List<addrListItem> results = new ArrayList<addrListItem>();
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
                		// Without this advance, every iteration would read the first row again.
                		navedCursor.moveToNext(); // this statement is necessary to move to the next row
       			}
                	// fromADH is set only when at least one stored row exists. It makes
                	// btnFavClick use the stored coordinates instead of geocoding the text.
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
		
        // The counter bounds how often the country lookup is retried. It is set to 7 once the
        // startup lookup finishes and reset on each list tap.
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
 	    // The network's country code is the fallback used on a list tap when location-based lookup
 	    // gave nothing. It can be an empty string, for example with no mobile network.
 	    ntCountryCode=tManager.getNetworkCountryIso().toUpperCase();

    	startPoint = null ;
    	//Get current location
		if (mLocation01==null) {  
			// The network provider's last fix gives a quick start point before GPS reports.
			// lastKnownPos records that one was found.
			mLocation01=mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }  
        if(mLocation01!=null) {
			startPoint = getGeoByLocation(mLocation01);  
			boolean netOK=false;
			// Network state is taken from the status label set above rather than queried again, so
			// the label text must keep matching R.string.network_ng.
			if (!(mStatus.getText().equals(getString(R.string.network_ng)))) netOK=true;
     		// Bounding boxes in degrees: lat 21.87–25.38 with lon 119.98–122.00, or lat
     		// 23.03–24.01 with lon 119.00–119.99, resolve to TW without a reverse lookup.
     		if ((startPoint.getLatitude()>=21.871695 && startPoint.getLatitude()<=25.383735 && startPoint.getLongitude()>=119.981689 && startPoint.getLongitude()<=122.003174)) {
     			countryCode="TW";
    		} else if ((startPoint.getLatitude()>=23.029187 && startPoint.getLatitude()<=24.006326 && startPoint.getLongitude()>=119.003906 && startPoint.getLongitude()<=119.992676)) {
    			// penghu
     			countryCode="TW";
    		}
     		
	  		// An empty result means the lookup found nothing. One retry is made only while the
	  		// network looked usable; the counter is still 0 here, so the limit check always
	  		// passes.
	  		if (countryCode.equals("")) {
	  			countryCode=getAddressbyGeoPoint(startPoint);
	  			if (countryCode.equals("")) {
	  				if (countryCodeChkCnt<=6 && netOK) {
	  					countryCode = getAddressbyGeoPoint(startPoint);
	  				}
	  			}
	  		}
	  		countryCodeChkCnt=7;

        	// E6 integers are divided by 1,000,000 for display, e.g. 25033000 becomes 25.033.
        	mTex_Cur_Location.setText( getString(R.string.start_pos_last_str) + getString(R.string.pos_lat_str) + " " + String.valueOf((double)startPoint.getLatitudeE6()/1000000)  
        		+ " " + getString(R.string.pos_lon_str) + " " + String.valueOf((double)startPoint.getLongitudeE6()/1000000) + " " + countryCode); 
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
		// This activity is its own OnInitListener, so the speech engine reports readiness back to
		// this class.
		mTts = new TextToSpeech(VoiceRecognition.this, VoiceRecognition.this);

		// Updates always come from the GPS provider, every 1000 ms with no minimum distance,
		// regardless of which provider strLocationProvider names.
		if (strLocationProvider != null){
			mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, mLocationListener01);
		} 

		
		//store cam location
       if (camLocLoaded2.equals("N")) {
 		  // One-time import of the camera-location table, guarded by the "camLocLoadedZ"
 		  // preference.
 		  camDatabase = new CamLocDatabaseHelper(this);
 		  camDB=camDatabase.getWritableDatabase();

 		  camDB.beginTransaction();
 		  // Plain CREATE INDEX fails if the index already exists, so this block must run only
 		  // while the flag says the data is not loaded.
 		  String sql=" CREATE INDEX index_latlon on CamLocZ (lat,lon)"; 
 		  camDB.execSQL(sql);
 		  
 		  SQLiteStatement insert ;
 		  insert = camDB.compileStatement("INSERT INTO CamLocZ (" + 
 		  		"loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type " +
 		       	") VALUES (?,?,?,?,?,?,?,?,?)");

 		  AfterSplit= new String[9];
 		  // Each camLocRaw entry must split on commas into at least 9 fields. Fields 3 and 4 must
 		  // parse as doubles and fields 6 and 7 as ints, or the import throws.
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
 			  // Clears the bound values so nothing from this row carries into the next insert.
 			  insert.clearBindings();
 		  }

 		  // The whole import commits as one transaction, which is also far faster than one commit
 		  // per row.
 		  camDB.setTransactionSuccessful();
 		  camDB.endTransaction();
		  // The flag is written only after the transaction ends. A failed import therefore leaves
		  // it "N" and the import runs again on the next launch.
		  SPSEditor.putString("camLocLoadedZ", "Y");
		  SPSEditor.commit();
       }

		
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> parent ,View view ,int position , long id) {
    			// Each tap allows the country lookup to be retried again.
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
        			// Falls back to the network country when location lookup gave no code.
        			if (countryCode.equals("")) 
        				countryCode=ntCountryCode;
        			
        			// Only the codes listed below enable navigation. Each one sets the drive side
        			// and two language strings that are passed on to the navigation screen.
        			countryCodeOkFlag=false;
        			
        			// leftDriveStr is "True" for the codes from TW through SI and "False" for the
        			// codes from IN through JP.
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
	      			
		      		  target_name = (String)mList.getAdapter().getItem(position);
		      		  mode = DrivingDirections.Mode.DRIVING;
		      		  DrivingDirectionsFactory.createDrivingDirections();
		      		  // A null result means geocoding failed; the user is told and nothing is
		      		  // stored.
		      		  endPoint=getGeoPointByAddress(target_name);
		      		  if (endPoint!=null) {
		      			 // The target is stored in history before navigation starts, whichever
		      			 // launch path follows.
		      			 addrAdd(target_name,endPoint);
		      			  if (lastKnownPos) {
		      				  // With a known start position, dialog 2 comes before navigation;
		      				  // without one, navigation starts directly.
		      				  showDialog(2);
		      			  } else {
			      	    	    Intent intent01 = new Intent();
			          	    	intent01.setClass(VoiceRecognition.this, AROMS2.class);  
		       					intent01.putExtra("target_name", target_name);
		       					intent01.putExtra("navMode",navMode);
		      					intent01.putExtra("cmdLan",cmdLanStr);
		      					intent01.putExtra("voiceCmdLan",voiceCmdLanStr);
		       					intent01.putExtra("leftDrive",leftDriveStr);
		       					intent01.putExtra("screenMode",screenMode);
		       					intent01.putExtra("countryCode",countryCode);
		       					// The end point is passed as E6 integer strings, matching the
		       					// "endPointLat"/"endPointLong" preference format.
		       					intent01.putExtra("endPointLat",Integer.toString(endPoint.getLatitudeE6()));
		       					intent01.putExtra("endPointLong",Integer.toString(endPoint.getLongitudeE6()));
		      					startActivityForResult(intent01,8888);	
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
	  				// An empty code means no country could be found; a non-empty one is a country
	  				// outside the list above.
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
     * Handler for a row's edit button. The button must be a direct child of the row view for
     * getPositionForView to find the row.
     */
    public void btnEditClick(View v) {
    	// Get Address String in List
    	int curLine=mList.getPositionForView((View) v.getParent());
		String curAddr=((addrListItem)mList.getItemAtPosition(curLine)).addr;
		    	    	    	
    	Intent intentE3  = new Intent().setClass(VoiceRecognition.this, InputEdit.class);
 		intentE3.putExtra("editAddr", curAddr);
 		startActivityForResult(intentE3,4567);
    }
   
    /**
     * Handler for a row's favourite button. It opens the favourite editor only when coordinates
     * for the row can be found.
     */
    public void btnFavClick(View v) {
    	// Get Address String in List
    	int curLine=mList.getPositionForView((View) v.getParent());
		addrListItem thisItem=(addrListItem)mList.getItemAtPosition(curLine);
		String curAddr=thisItem.addr;
		GeoPoint favPointK=null;
		    	    	    	
    	Intent intentE3  = new Intent().setClass(VoiceRecognition.this, MyFavInput.class);
 		// The address is sent with a trailing space appended.
 		intentE3.putExtra("editAddr", curAddr+" ");
		if (fromMyloc) {
			// get target addr position
			if (fromMylocAddr!=null) {
				// Stored coordinates apply only when the row text equals the address passed in
				// from the my-location screen.
				if (curAddr.equals(fromMylocAddr)) {
					intentE3.putExtra("favPointLat", Integer.toString(fromMylocLat));
	 				intentE3.putExtra("favPointLon", Integer.toString(fromMylocLon));
	 				favPointK= new GeoPoint(fromMylocLat,fromMylocLon);
				}
			}
		} else {
			if (!fromADH) {
				// Rows that did not come from history have no coordinates, so the text is geocoded
				// here.
				favPointK=getGeoPointByAddress(curAddr);
		    	if (favPointK!=null) {
					intentE3.putExtra("favPointLat", Integer.toString(favPointK.getLatitudeE6()));
					intentE3.putExtra("favPointLon", Integer.toString(favPointK.getLongitudeE6()));
				}
			} else {
				// navigated addr
				if (thisItem.lat!=null && thisItem.lon!=null) {
					intentE3.putExtra("favPointLat",thisItem.lat);
					intentE3.putExtra("favPointLon",thisItem.lon);
					// History coordinates are E6 integer strings. A non-numeric value throws
					// NumberFormatException.
					favPointK=new GeoPoint(Integer.valueOf(thisItem.lat).intValue(),Integer.valueOf(thisItem.lon).intValue());
				}
			}
    	}		        
 
    	// With no coordinates from any source, only a short toast is shown and the editor is not
    	// opened.
    	if (favPointK!=null) {
	    	startActivity(intentE3);	  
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
    
}

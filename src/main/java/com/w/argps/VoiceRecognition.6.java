package com.w.argps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.Route;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener{
		
	private String navSystem;
	private String navSystemOld;
	private InterstitialAd mBAD;
	private ImageButton screenButton;
	private ImageButton parkButton; 
	private ListView mList;
	private AdView av;

	public GeoPoint endPoint;

	private LocationManager mLocationManager01;
	private Location mLocation01;
	private String strLocationProvider="";
	private String countryCode="";
	private String navMode="DRIVING";
	private String leftDriveStr="";
	private String cmdLanStr="";
	private String voiceCmdLanStr="";

	private boolean forceNav=true;
	private boolean waitClick;
	private String screenMode="GNAV";
	
	private TextToSpeech mTts;
	
	private String target_name;
	
	private String locLan;
	
	private String ntCountryCode="";
	
	// favoriteAddrDatabase
	private FavAddrDatabaseHelper mDatabase = null;
	private SQLiteDatabase mDB = null;
	// myCamDatabase
	private CamLocDatabaseHelper camDatabase = null;
	private SQLiteDatabase camDB = null;
		
	private AlertDialog.Builder alb_SimpleDialog;
	private AlertDialog.Builder alb_SimpleDialog2;
	private AlertDialog.Builder alb_SimpleDialog3;
	
	private String mTts_lan_str="US";
	private boolean fromMyloc=false;
	
	private int fromMylocLat=0;
	private int fromMylocLon=0;
	private String fromMylocAddr=null;
		
	private boolean fromADH=false;
	private boolean fromMyFav=false;
	
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	
	private Parking parkM;
	
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request codes: 1234 is speech results, 4567 is the typed or point input, 8888 is the
		// return from AROMS2, 5678 is a favourite, and 3333 is a picked target. Each branch sets
		// the three source flags so that at most one is true.
		if (requestCode == 1234 && resultCode == RESULT_OK) 
		{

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
		else if(requestCode == 4567 && resultCode == RESULT_OK) 
		{
			fromMyFav=true;
			fromMyloc=false;
			fromADH=false;
			String resultStr;
			String inputTXT;
			String inputPoints;
			String inputRoadA;
			String inputRoadB;
					
			// getStringExtra returns null for an absent key, so the caller must send all four
			// extras, even when they are empty, before length() is called on them.
			if(data.getStringExtra("inputTXT").length()>0)
				resultStr=data.getStringExtra("inputTXT");
			else
				resultStr="";
				
			if(data.getStringExtra("inputPoint").length()>0)
				inputTXT=data.getStringExtra("inputPoint");
			else					
				inputTXT="";
			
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
			if(!inputTXT.equals(""))
			{
				inputPoints = inputTXT;
				String ary[] = inputPoints.split(",");	
				if(ary.length==2&&isDoubleTmp(ary[0])&&isDoubleTmp(ary[1]))
				{
					Double lat=Double.parseDouble(ary[0]);
					Double lon=Double.parseDouble(ary[1]);
					// A pair outside ±90 or ±180 is treated like no point at all, so the typed
					// text or the road names are used instead.
					if(Math.abs(lat)<=90&&Math.abs(lon)<=180)
					{
						fromMyloc=true;
						// Truncates to integer micro-degrees, and the shown text is rebuilt from
						// those ints. So "25.0330123,121.5654" is stored as 25033012 and 121565400
						// and shown as "25.033012,121.5654". Digits past the sixth decimal are
						// dropped.
						fromMylocLat=(int)((lat*1E6));
						fromMylocLon=(int)((lon*1E6));
						inputStr1=((double)fromMylocLat/1E6+","+(double)fromMylocLon/1E6).trim();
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
			
			// Priority is a valid "lat,lon" from the inputPoint extra, then the inputTXT text,
			// then the two road names joined by a space. Each lower source only applies while
			// inputStr1 is still empty, and it clears fromMyloc.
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
		else if(requestCode == 8888 && resultCode == RESULT_OK) 
		{
			String parkTXT=data.getStringExtra("parkTXT");
			if(parkTXT!=null&&parkTXT.equals("park_ok"))
			{				
				Intent i = new Intent();
				i.setClass(this, Park.class);
				// Falls back to ntCountryCode when no country code was filled in earlier.
				if(countryCode.equals(""))
					countryCode=this.ntCountryCode;
				i.putExtra("countryCode", countryCode);
				startActivityForResult(i, 1000);
			}			
		}
		else if(requestCode == 5678 && resultCode == RESULT_OK) 
		{
			fromMyFav=true;
			fromMyloc=false;
			fromADH=false;
			List<addrListItem> items = new ArrayList<addrListItem>();
			if(data.getStringExtra("FAV_ADDR").length()>0)
			{
				addrListItem addrList_item = new addrListItem();
				addrList_item.addr = data.getStringExtra("FAV_ADDR");
		        items.add(addrList_item);
			}
			addrListItemAdapter mAddrListItemAdater = new addrListItemAdapter(this, 0, items);
			mList.setAdapter(mAddrListItemAdater);
		}
		else if(requestCode == 3333 && resultCode == RESULT_OK) 
		{
			fromMyFav=false;
			fromMyloc=true;
			fromADH=false;
			fromMylocAddr=null;
			List<addrListItem> items = new ArrayList<addrListItem>();
			addrListItem addrList_item = new addrListItem();
			
			if(data.getStringExtra("targetLon").length()>0)
			{
				// targetLat and targetLon arrive as integer micro-degree strings, for example
				// "25033000" for 25.033. Only targetLon is tested for emptiness, so targetLat and
				// targetAddr must come with it.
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
	 * Checks run in a fixed order: camera, audio, then storage. Only the first missing permission
	 * is requested and the result is false, so the caller has to be invoked again once it is
	 * granted.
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

	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case 1:
			return BuildDialog1(VoiceRecognition.this);
		case 2:
			return BuildDialog2(VoiceRecognition.this);
		case 3:
			return BuildDialog3(VoiceRecognition.this);
		default:
			break;
		}
		return null;
	}

	/**
	 * Not cancelable. The only way out opens the location settings and finishes this activity.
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
					// With a permission missing, nothing starts. The user must press the button
					// again after granting.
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
					// endPoint must be set before this button is used outside GNAV mode.
					// getLatitudeE6 is called on it directly.
					i.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					i.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));						
					
					startActivityForResult(i, 8888); 				
				}
				else
				{
					openTopService();
				}
			}
		});
		return alb_SimpleDialog2.create();
	}
	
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
		
	public void getLocationProvider() {

		try {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// With enabledOnly set to true, getBestProvider returns null when no matching provider
			// is enabled. That shows the non-cancelable settings dialog.
			strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
			if (strLocationProvider == null) {
				// NO location provider to use 
				showDialog(1);
			} 
			else 
			{
				// LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names. The
				// passive provider's last fix can still be null here. Any exception, such as a
				// null list, is only logged.
				String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

				if (provider.contains("gps")) 
				{ 
					// if gps is enabled
					mLocation01 = mLocationManager01.getLastKnownLocation (LocationManager.PASSIVE_PROVIDER);
				}
				else
				{
					showDialog(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private GeoPoint getGeoByLocation(Location location) {

		GeoPoint gp = null;

		try {

			if (location != null) {

				// Degrees to integer micro-degrees, for example 121.5654 becomes 121565400.
				// ±180,000,000 fits in an int.
				int geoLatitude = (int) (location.getLatitude() * 1E6);
				int geoLongitude = (int) (location.getLongitude() * 1E6);
				gp = new GeoPoint(geoLatitude, geoLongitude);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return gp;

	}

    public String getAddressbyGeoPoint(GeoPoint gp) {

        String city="";
        Address result;
        
            try {
            	
                if (gp != null) {
                	
                	Geocoder gc = new Geocoder(this, Locale.getDefault());
                    // Converts micro-degrees back to degrees for the Geocoder, for example
                    // 25033000 becomes 25.033.
                    double geoLatitude = (int) gp.getLatitudeE6() / 1E6;
                    double geoLongitude = (int) gp.getLongitudeE6() / 1E6;
                    
                    List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
                    
	                if (lstAddress.size() > 0) 
	                {	                	
	                	result = lstAddress.get(0);
	                	// Returns the country code of the first match. It is "" when gp is null,
	                	// nothing is found, or the lookup throws.
	                	city=result.getCountryCode();                	
	                }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        return city;
        
    }
    
    public String getAddressbyGeoPointAddr(GeoPoint gp) {

        String addr="";
        
            try {
            	
                if (gp != null) {
	                	
                	Geocoder gc = new Geocoder(this, Locale.getDefault());
                    double geoLatitude = (int) gp.getLatitudeE6() / 1E6;
                    double geoLongitude = (int) gp.getLongitudeE6() / 1E6;
                    
                    List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
                    StringBuilder sb = new StringBuilder();  
	                if (lstAddress.size() > 0) 
	                {
	                	Address address = lstAddress.get(0);
	                	// Joins every address line with a trailing "\n". It is "" when gp is null,
	                	// the lookup throws, or there is no match.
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
	    
	public void showBAD(View v)
	{   
		if(mBAD.isLoaded()) 
		{ 
			mBAD.show(); 
			// Records whether the interstitial was actually shown. commit() writes synchronously.
			SPSEditor.putBoolean("showedBAD", true);	             
			SPSEditor.commit();
		}
		else
		{
			SPSEditor.putBoolean("showedBAD", false);	             
			SPSEditor.commit();
		}
	}
	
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
	  
	  	// Only re-applies the mode when the stored value differs from the last one applied. An
	  	// empty preference keeps the current mode. navSystemOld starts null, so the first
	  	// non-empty value is always applied. Unknown letters keep the mode but are still
	  	// remembered.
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
    	
    	// The overlay service only runs while this screen is in the background, so it is stopped
    	// on every resume.
    	this.stopService(new Intent(VoiceRecognition.this, topService.class));  
 
    }
	
	@Override
    public void onPause() 
	{   
        av.pause();
        
        super.onPause();

    }
	
	@Override
    public void onDestroy() 
	{   
		mLocationManager01.removeUpdates(mLocationListener01);
		av.destroy();
 
		this.stopService(new Intent(this, topService.class)); 		
			
		// Null checks cover databases that were never opened. Each database handle is closed
		// before its helper.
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
	
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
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

	@Override
	public void onDirectionsAvailable(Route routeResult, DrivingDirections.Mode mode) {
		
	}

	@Override
	public void onDirectionsNotAvailable() {
		
	}	  
}

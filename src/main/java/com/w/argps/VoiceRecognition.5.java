package com.w.argps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceRecognition extends 	MapActivity
							implements TextToSpeech.OnInitListener, View.OnClickListener,DrivingDirections.IDirectionsListener{
	
    private Parking parkM;
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	
	public GeoPoint endPoint;
	private ImageButton screenButton,modeButton;
	private String countryCode="";
	private String navMode = "DRIVING";
	private String screenMode = "GNAV";
	private String ntCountryCode="";
	private boolean fromADH=false;
	private boolean BADplayed=false;
	private Cursor navedCursor =null ;
	private SQLiteDatabase navedDB = null ;
	private ListView mList;
	private GeoPoint startPoint;
	private String target_name;	
	/**
	 * Requested together under code 8001. The result handler expects exactly these two entries in
	 * this order.
	 */
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	
    private void addrDel(final String addr,final GeoPoint theGP){
 	   navedDB.beginTransaction();
 		try
 		{			
 			String sql =	" delete from table_naved_addr where " +
 					" latitude=?" +
 					" and longitude =?" +
 					" and addr_name =? " ;	 					
 			// All three values must match, so only that exact entry is removed. addrDelByName
 			// matches on the name alone.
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

    private void addrAdd(final String addr,final GeoPoint theGP){    	
    	// Removes any row with the same name in its own transaction first. That delete commits
    	// even if the insert below fails, and a repeated name ends with only the row written here.
    	addrDelByName(addr); 	   
    	navedDB.beginTransaction();
		try
		{			
			ContentValues newRow = new ContentValues();
			newRow.put("addr_name", addr);									
			// Coordinates are stored as integer microdegrees (E6), the same form addrDel matches
			// on.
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

    private void addrQry(){  

		List<addrListItem> addrList =new ArrayList<addrListItem>();
		navedDB.beginTransaction();
		try
		{			
			
			// Newest rows come first (highest _ID). Latitude and longitude are read back as
			// strings holding E6 integers, which btnDelClick turns back into ints with
			// Integer.parseInt.
			navedCursor =
					navedDB.rawQuery(
					" select addr_name,latitude,longitude from table_naved_addr "
					+" order by _ID  desc ", 
                    null);
			int countRecords = navedCursor.getCount();
			// With an empty table the list stays empty, but the adapter is still set, so the view
			// is cleared.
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
     * Returns null when no match is found or any exception occurs. An empty first answer triggers
     * up to 20 more lookups, so up to 21 blocking calls.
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
                // Degrees become E6 integers, truncated toward zero: 121.5654177 * 1E6 =
                // 121565417.7 becomes 121565417.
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
     * Returns null when the status is not "OK", when results is empty, or on any error, since
     * every exception is swallowed.
     */
    private GeoPoint getGeoPointByJason(String address){
    	GeoPoint point = null;
    	String url="";
    	
        try {

        	url = "http://maps.googleapis.com/maps/api/geocode/json?" +
        			"address=" + URLEncoder.encode(target_name) +
        			"&sensor=false&language=en";

        	

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            InputStream inStream = conn.getInputStream();

            BufferedReader br = new BufferedReader(

                    new InputStreamReader(inStream));

            String input, result = "";

            while ((input = br.readLine()) != null) {

                result += input;

            }

            JSONObject jsonObject = new JSONObject(result);

            JSONArray results = jsonObject.getJSONArray("results");

            // Get the first result

            if (results.length() > 0 && jsonObject.getString("status").equals("OK")) {

                JSONObject firstResult = results.getJSONObject(0);

                JSONObject location = firstResult.getJSONObject("geometry");

                JSONObject locationLatLon = location.getJSONObject("location");

                point = new GeoPoint(
                		(int) (locationLatLon.getDouble("lat")*1E6),
                		(int) (locationLatLon.getDouble("lng")*1E6));

            }

        }    	
        
        catch(Exception ex) {}
        
        return point;

    }
	
	public void btnDelClick(View v){
		// The row is found from the button's parent view, so the button must sit directly inside
		// the list row layout.
		int selidx=mList.getPositionForView((View) v.getParent());	
		
		addrListItem recordSelected =(addrListItem)
		mList.getItemAtPosition(selidx);
		// Only in fromADH mode is the stored row deleted and the list reloaded. Otherwise the
		// displayed list is cleared and nothing is deleted.
		if (fromADH)
		{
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

	public void onClick(View v)
    {
 		// Voice recognition

    	if (v.getId() == R.id.btn_speak)
        {
            startVoiceRecognitionActivity();
        }
        else if (v.getId() == R.id.btn_rec)
        {
            
        	// A country code of "TW" selects videoRecHUD. Every other value, including empty,
        	// selects videoRec.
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
            
        	// Toggles between DRIVING and WALKING. openServiceAction maps this value to the dirflg
        	// letter.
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
            startActivityForResult(i, 4567);
        }
        else if (v.getId() == R.id.btn_setting)
        {
 
			// The country code is committed before the settings screen opens.
			SPSEditor.putString("camCountryCode", countryCode);
			SPSEditor.commit();        	
			
        	Intent itSetting = new Intent().setClass(this, preferSetting.class);
 			startActivity(itSetting);          	
           
        }     

        else if (v.getId() == R.id.btn_screen)
        {
            
        	// Cycles V to F to FM to GNAV to V. Any other value, including the initial GNAV, moves
        	// to V.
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
            startActivityForResult(i, 5678);
        }  
        else if (v.getId() == R.id.btn_fav_cur)
        {
            
        	Intent i = new Intent().setClass(this,MyFavInput.class);
        	String cA ="";
        	cA=getAddressbyGeoPointAddr(startPoint);
        	// A blank or missing value is passed as a single space rather than left out. A found
        	// address gets a trailing space.
        	if (!cA.equals(""))
        		i.putExtra("editAddr", cA+" ");	
        	else
        		i.putExtra("editAddr", " ");            	            	
            
            // Without a start point, both coordinate extras are a single space instead of E6
            // digits.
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
        
        // This is a separate if, not part of the chain above. Because it tests a different id, at
        // most one branch still runs.
        if  (v.getId() == R.id.btn_park)
        {
        	if (parkM.isParked())
        	{
            	// An empty countryCode is replaced by ntCountryCode, and the field keeps that
            	// value afterwards.
            	if (countryCode.equals(""))
    				countryCode=ntCountryCode;            		
        		
 	        	Intent itPark = new Intent().setClass(this, UnPark2.class);
 	        	itPark.putExtra("countryCode", countryCode);
 				// Request codes are 1001 for unparking and 1000 for parking, and they tell the two
 				// results apart.
 				startActivityForResult(itPark, 1001);
        	}
        	else
        	{
            	if (countryCode.equals(""))
    				countryCode=ntCountryCode;

            	Intent itPark = new Intent().setClass(this, Park2.class);
            	itPark.putExtra("countryCode", countryCode);
				startActivityForResult(itPark, 1000);  		
				
        	}
        }          
        
        //function button ends
    }

	private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        // Speech results come back under request 1234. The other codes used are 4567 for edit,
        // 5678 for favorites and 5555 for overlay settings.
        startActivityForResult(intent, 1234);
    }
    
	/**
	 * Returns true for anything Double.parseDouble accepts, including "NaN", "Infinity" and text
	 * with surrounding whitespace. A null argument throws NullPointerException, which is not
	 * caught here.
	 */
	public static boolean isDoubleTmp(String str){
	   try {
		   Double.parseDouble(str);
	      return true;
	   } catch(NumberFormatException e){
	      return false;
	   }
	}	
	
	private void openServiceAction()
	{

		
		String theMode;
		
		if (navMode.equals("DRIVING"))
			theMode = "d";
		else
			theMode = "w";
		
        Intent actionI = new Intent();
        actionI.setAction(android.content.Intent.ACTION_VIEW);

        // E6 values are converted back to degrees for the query, e.g. 25033964 / 1E6 = 25.033964.
        // The dirflg value is "d" for DRIVING and "w" otherwise.
        actionI.setData(Uri.parse(
        		"http://maps.google.com/maps?myl=saddr&daddr=" +
        		endPoint.getLatitudeE6()/1E6 + "," + endPoint.getLongitudeE6()/1E6 +            		
        		"&dirflg=" + theMode + 
        		"&nav=1"));

        actionI.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | 
        		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                
        actionI.setClassName("com.google.android.apps.m4ps",
        		"com.google.android.maps.driveabout.app.NavigationActivity");
        
        // The destination and country code are committed and the service started before navigation
        // opens, so the service can read them. The fallback repeats the same steps with the second
        // package name. Only the first path finishes this activity.
        try
        {
            Intent serviceIntent = new Intent(this,topService.class);
  			SPSEditor.putString("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
			SPSEditor.putString("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
			SPSEditor.putString("camCountryCode", countryCode);
			SPSEditor.commit();  
			startService(serviceIntent);
   
            startActivity(actionI);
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
	
	private void openTopService()
	{
		// Overlay permission is checked only from API 23 on. When it is missing, the user is sent
		// to the overlay settings (request 5555) and navigation is not opened now.
		if (Build.VERSION.SDK_INT >=
				Build.VERSION_CODES.M)
		{

			if (!Settings.canDrawOverlays(getApplicationContext()))
			{
				try {
					Toast.makeText(this,"請啟用彈出窗口權限",Toast.LENGTH_SHORT).show();
					Intent intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				    startActivityForResult(intent, 5555);					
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
	private void requestCameraPermission() 
	{
		ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);
		
	}
	
	private void requestAudioPermission() 
	{
		ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                2);
		
	}	
	private void requestStoragePermission() 
	{
		ActivityCompat.requestPermissions(this,
                PERMISSIONS_STORAGE, 8001);
		
	}		
	/**
	 * Permissions are chained: camera (1) leads to audio (2), which leads to storage (8001), which
	 * opens videoRec. Each branch returns right after requesting the next permission, so videoRec
	 * starts only from the last granted step.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, 
		      @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == 1) {
		   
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
		        }		    	
		    	
		    	
		    } 
		    else 
		    {
		        // Permission request was denied.

				getApplicationContext();
				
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
		else if (requestCode == 2) {
			   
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
	        			// The showBAD call runs only while BADplayed is false and the stored flag
	        			// showedBAD is unset.
	        			if (!BADplayed && !SPS.getBoolean("showedBAD", false))
	        				showBAD(null);	
		    	
		    	
		    } 
		    else 
		    {
		        // Permission request was denied.

				getApplicationContext();
				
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
		else if (requestCode == 8001) {
			   
		    // Storage asks for both entries of PERMISSIONS_STORAGE at once, so both results must
		    // be granted, in that order.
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

				getApplicationContext();
				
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
	
	
}

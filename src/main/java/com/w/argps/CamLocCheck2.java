/*
 * Shows one location on a Google map and lets the user confirm or pick a point, which is handed
 * back to the calling activity. onCreate reads the caller's extras (mode, point in millionths of a
 * degree, name, direction) into fields and requests the map asynchronously. onMapReady then
 * centers on that point and drops a marker. Long-pressing the map or tapping a marker opens a
 * dialog whose radio choice can re-mark, open Street View with the stored heading, or finish with
 * the chosen point as the result; those dialogs appear only in the add, add_from_main and update
 * modes.
 */
package com.w.argps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself with the map in onMapReady as the marker-click and long-click
 * listener, so all map interaction flows through the callbacks below.
 */
public class CamLocCheck2 extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {

  /**
   * Multiplying a nanosecond count by this gives seconds, e.g. 2,500,000,000 ns times 1e-9 is 2.5
   * s.
   */
  private final static float NS2S = 1.0f/1000000000.0f; 
  private static final int REQUEST_PLACE_PICKER = 1; 
  private static final int PLACE_TYPE_REQUEST_CODE = 1111; 
  private static final int PLACE_SELECT_REQUEST_CODE = 2222; 
  private static final int SEARCH_PLACES_REQUEST_CODE = 6789; 
  private static final int INPUT_EDIT_REQUEST_CODE = 4567; 
  private static final int FAV_ADDR_REQUEST_CODE = 5678; 
  private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234; 

  private Button update_address;
  private Button cancelButton;

 private LocationManager mLocationManager01;
 private Location mLocation01;
 private String strLocationProvider;
 private boolean firstFix=true;
 private float [] results = new float[3];
 private Cursor mCursor = null;
 private SQLiteDatabase mDB = null;

  private String latStr, lonStr;
  private SensorManager mSensorManager;
  private float [] mValues;
  private float timestamp; 
  private float [] angle = new float[3];
  private float [] values = new float[3];
  private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
  GoogleMap googleMap;   // set in onMapReady()
  private Drawable defaultMarker;
  private float driveBearing;
  private int curApiVersion;      //Android API level of the device
  private LatLng  checkPoint; 
  private Location shiftLoc; 
  private LatLng  shiftPoint; 
  private double passDistance; 
    private AlertDialog.Builder alb_SimpleDialog;
    private int  flashMode = 1;
    private int   flashModeMax = 2;
    private int  directionMode = 1;
    private int   directionModeMax = 2;
  private GestureDetector gestureDetector;
  private int angCnt=0;
  private final int LENGTH = 100;
  private float sumSin;
  private float sumCos;
  private ArrayDeque<Float> queue = new ArrayDeque<Float>();
  private NumberFormat mFormatter = new DecimalFormat("#######.#####");
  private NumberFormat angleFormatter = new DecimalFormat("###");

  private EditText editText;
  double latitude = 0, longitude = 0;
  private int PROXIMITY_RADIUS = 5000;
  private boolean fromVoiceRecognition = false; 

  HashMap<String, String> mMarkerPlaceLink = new HashMap<String, String>();

  /**
   * Starts as an empty string so the mode checks in the map callbacks can call equals even when no
   * extras were supplied.
   */
  private String fun_str = "";
  private AdView av;
  /**
   * Compass heading in degrees used as the Street View heading; it stays 0 when the direction name
   * matches none of the eight known names.
   */
  private int directionAngle=0;
  /**
   * Becomes the snippet of the initial marker, which onMarkerClick shows as the address instead of
   * geocoding.
   */
  private String loc_name = "";
  private RadioButton rbDtMark, rbDtStreeView;


  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //full screen
    // Must come before setContentView, because the window features are fixed once content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Remove title bar
    // Keeps the display on while this map is shown; onDestroy clears the same flag.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //螢幕恆亮
    setContentView(R.layout.cam_loc_check2);
    av = (AdView) findViewById(R.id.curFavAdView);
    AdRequest adRequest = new AdRequest.Builder().build();
    av.loadAd(adRequest); 
    cancelButton=(Button) findViewById(R.id.btn_cancel);
    // Stays null when no extras arrive; the Street View button and onMapReady both test it before
    // use.
    curPoint = null;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      fun_str = extras.getString("fun");  //mode requested by the caller
      latStr = extras.getString("camPointLat");
      lonStr = extras.getString("camPointLon");
      loc_name = extras.getString("locName");
      // The caller passes integer strings in millionths of a degree, so "25033000" becomes 25.033;
      // a non-integer string throws NumberFormatException here.
      double lat = Integer.valueOf(latStr).intValue()/1000000.0;  //micro-degrees to degrees
      double lon = Integer.valueOf(lonStr).intValue()/1000000.0;  //micro-degrees to degrees
      curPoint = new LatLng(lat, lon);  
      // Each of the eight direction names below maps to a heading in 45-degree steps (0, 45, 90,
      // ... 315); the first name that matches wins.
      String dirStr = extras.getString("dirName");
      //check direction angle
      if (dirStr.equals("東向"))
      {
        directionAngle = 90;
      }
      else if (dirStr.equals("西向"))
      {
        directionAngle = 270;
      }
      else  if (dirStr.equals("南向"))
      {
        directionAngle = 180;
      }
      else  if (dirStr.equals("北向"))
      {
        directionAngle = 0;
      }
      else  if (dirStr.equals("東北向"))
      {
        directionAngle = 45;
      }
      else  if (dirStr.equals("東南向"))
      {
        directionAngle = 135;
      }
      else  if (dirStr.equals("西北向"))
      {
        directionAngle = 315;
      }
      else  if (dirStr.equals("西南向"))
      {
        directionAngle = 225;
      }
    }
    
		 // googleMap is only assigned in onMapReady, so at this point the map is requested and
		 // delivered later through that callback.
		 if (googleMap == null) {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(this);
		  }  
    final ImageButton image_button = (ImageButton)findViewById(R.id.map_button);
    image_button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (googleMap == null) return; // the map is not delivered yet
          //toggle between satellite and normal map
          if (googleMap.getMapType() ==  GoogleMap.MAP_TYPE_SATELLITE)
          {
            // The icon and the map type are switched together, so the icon always reflects the
            // type the next tap will leave.
            image_button.setImageResource(R.drawable.ic_tab_map);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
          }
          else
          {
            image_button.setImageResource(R.drawable.ic_tab_earth2);
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
          }
        }
    });    

    final ImageButton streeView_button = (ImageButton)findViewById(R.id.streeView_button);
    streeView_button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (curPoint != null)
          {
            // Builds a Street View URI with curPoint as the panorama position and directionAngle
            // in the heading slot of the cbp parameters.
            Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+curPoint.latitude + "," + curPoint.longitude + "&cbp=1," 
                + directionAngle + ",,0,1.0");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
          }
          else
          {
            //no location yet, show a message
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.customtoast, null); 
            TextView text = (TextView) layout.findViewById(R.id.toasttext);
            final Context applicationContext = getApplicationContext();
            Toast toast = new Toast(applicationContext); 
            text.setText("請雙擊地圖標記位置!"); 
            toast.setView(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          }
        }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          finish();
          }
    });    
  }  //protected void onCreate(Bundle savedInstanceState)
  
  @Override
  public void onMapReady(GoogleMap map) {
    googleMap = map;

    googleMap.setOnMapLongClickListener(this);
    googleMap.setOnMarkerClickListener(this);
    googleMap.getUiSettings().setZoomControlsEnabled(false); 
    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    curApiVersion = Build.VERSION.SDK_INT;
    if (curPoint != null)
    {
        // Zooms first and then centers, so the camera ends at zoom 18 over curPoint.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPoint));
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(curPoint);
        markerOptions.snippet(loc_name);
        // An empty title means tapping this marker sets no dialog title, while its snippet
        // supplies the address text.
        markerOptions.title("");
        googleMap.addMarker(markerOptions);
    }
  }
  
  /**
   * Point passed in by the caller, in degrees; null when the intent had no extras.
   */
  private LatLng curPoint;

  @Override
  public void onMapLongClick(LatLng point) {
      if (googleMap != null) {
          googleMap.addMarker(new MarkerOptions()
                  .position(point)
                  .title(point.toString()));

          // Final copies let the dialog's button listener read the pressed point after this method
          // returns.
          final LatLng latLng =  point;

          final double lat = point.latitude;
          final double lon = point.longitude;

          if (fun_str.equals("add") || fun_str.equals("add_from_main") || fun_str.equals("update"))
          {
            //Dialog
            LayoutInflater factory = LayoutInflater.from(CamLocCheck2.this);
            final View textEntryView = factory.inflate(R.layout.cam_loc_dt, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(CamLocCheck2.this);
            builder.setView(textEntryView);

         
          final Context applicationContext = getApplicationContext();
          rbDtMark = (RadioButton)textEntryView.findViewById(R.id.rbDtMark);
          rbDtStreeView = (RadioButton)textEntryView.findViewById(R.id.rbDtStreeView);
          final RadioButton rbStUpdate = (RadioButton)textEntryView.findViewById(R.id.rbStUpdate);
          TextView latText = (TextView)textEntryView.findViewById(R.id.lat);
          TextView lonText = (TextView)textEntryView.findViewById(R.id.lon);
          TextView addr = (TextView)textEntryView.findViewById(R.id.addressText);
          // Geocodes before the dialog opens so the address is already filled in when it appears.
          final String tmpStr = getAddressbyGeoPoint(point);
          if (tmpStr != null)
          {
            latText.setText(""+point.latitude);
            lonText.setText(""+point.longitude);
            addr.setText(tmpStr);         
          }
          else
          {
            latText.setText(""+point.latitude);
            lonText.setText(""+point.longitude);
            addr.setText("");
          }

          builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The three radio checks run in sequence, not as alternatives in code; whichever
                // is checked decides the action.
                if (rbDtMark.isChecked())
                {
                    // Clearing removes every marker, including the caller's initial one and
                    // earlier long-press markers, leaving only the new untitled marker.
                    googleMap.clear();
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    googleMap.addMarker(markerOptions);
                }

                if (rbStUpdate.isChecked())
                {
                  Intent intent= new Intent();
                  // The returned address always ends with a space, and is a single space when no
                  // address is known.
                  if (tmpStr != null)
                    intent.putExtra("targetAddr", tmpStr + " " );
                  else
                    intent.putExtra("targetAddr", " ");
                  // Converts back to millionths of a degree, the same scale onCreate reads; the
                  // cast truncates toward zero, so 25.0330009 gives "25033000" and -121.5000007
                  // gives "-121500000", well inside int range.
                  intent.putExtra("targetLat", Integer.toString((int)(latLng.latitude*1000000)));
                  intent.putExtra("targetLon", Integer.toString((int)(latLng.longitude*1000000)));
                  // The result reaches the caller's onActivityResult with RESULT_OK only through
                  // this branch; cancelling or other choices leave no result set here.
                  setResult(RESULT_OK, intent);

                  finish();
                }

                if (rbDtStreeView.isChecked())  //Open StreeViewer
                {
                  Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+latLng.latitude + "," + latLng.longitude + "&cbp=1," 
                      + directionAngle + ",,0,1.0");
                  Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                  startActivity(mapIntent);
                }
              }
          });
          // The negative button only closes the dialog.
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
          });
          builder.show();
      }  
      }
  }

  @Override
  public boolean onMarkerClick(final Marker marker) {
    if (fun_str.equals("add") || fun_str.equals("add_from_main") || fun_str.equals("update"))
    {
      final LatLng pos = marker.getPosition();
     //Dialog
          LayoutInflater factory = LayoutInflater.from(CamLocCheck2.this);
          final View textEntryView = factory.inflate(R.layout.cam_loc_icon_st, null);
          AlertDialog.Builder builder = new AlertDialog.Builder(CamLocCheck2.this);
          builder.setView(textEntryView);

     
          TextView latText = (TextView)textEntryView.findViewById(R.id.lat);
          TextView lonText = (TextView)textEntryView.findViewById(R.id.lon);
          TextView addr = (TextView)textEntryView.findViewById(R.id.addressText);
          final RadioButton rbStRemoveMark = (RadioButton)textEntryView.findViewById(R.id.rbStRemoveMark);
          final RadioButton rbStUpdate = (RadioButton)textEntryView.findViewById(R.id.rbStUpdate);
          final RadioButton rbStStreeView = (RadioButton)textEntryView.findViewById(R.id.rbStStreeView);

          //use the snippet as address, otherwise look it up
          final String tmpStr = (marker.getSnippet() == null || marker.getSnippet().trim().equals(""))?getAddressbyGeoPoint(marker.getPosition()):marker.getSnippet().trim();

          // Long-press markers carry their coordinates as title, so their dialog is titled with
          // them; the caller's marker has an empty title and gets none.
          if (marker.getTitle() != null && !marker.getTitle().trim().equals(""))
            builder.setTitle(marker.getTitle());
          if (tmpStr != null)
          {
            latText.setText(""+marker.getPosition().latitude);
            lonText.setText(""+marker.getPosition().longitude);
            addr.setText(tmpStr);         
          }
          else
          {
            latText.setText(""+marker.getPosition().latitude);
            lonText.setText(""+marker.getPosition().longitude);
            addr.setText("");
          }

          builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (rbStStreeView.isChecked())  //Open StreeViewer
                {
                  Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+marker.getPosition().latitude + "," + marker.getPosition().longitude+ "&cbp=1," 
                      + directionAngle + ",,0,1.0");
                  Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                  startActivity(mapIntent);
                }
                if (rbStUpdate.isChecked())
                {
                  Intent intent= new Intent();
                  if (tmpStr != null)
                    intent.putExtra("targetAddr", tmpStr + " " );
                  else
                    intent.putExtra("targetAddr", " ");
                  // Same micro-degree encoding as the long-press result, truncated toward zero.
                  intent.putExtra("targetLat", Integer.toString((int)(marker.getPosition().latitude*1000000)));
                  intent.putExtra("targetLon", Integer.toString((int)(marker.getPosition().longitude*1000000)));

                  setResult(RESULT_OK, intent);
                  finish();
                }
                if (rbStRemoveMark.isChecked())
                {
                    // Removes all markers on the map, not only the tapped one.
                    googleMap.clear();
                }
              }
          });
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
          });
          builder.show();
 
    }  
    // Returning false lets the map also run its default marker handling, such as showing the info
    // window.
    return false;
  }

  /**
   * Returns the first geocoder match with each address line followed by a newline, e.g. lines "A"
   * and "B" give "A\nB\n"; a null point, no match or any exception all yield an empty string,
   * never null.
   */
  public String getAddressbyGeoPoint(LatLng point){   
    String address="";
    if (point!=null){
      Geocoder geocoder = new Geocoder(this,  Locale.getDefault());
      try{
        // Asks for at most one result, and this call runs on the calling thread.
        List<Address> lstAddress = geocoder.getFromLocation(point.latitude,point.longitude, 1);
        StringBuilder strReturnedAddrslogBuf = new StringBuilder();


        if(lstAddress.size()>0){
          Address returnAddress = lstAddress.get(0);
          //逐一取得回傳的位址資訊行
          for(int i=0; i<=returnAddress.getMaxAddressLineIndex(); i++){
            strReturnedAddrslogBuf.append(returnAddress.getAddressLine(i)).append("\n");
          }
        }
        address=strReturnedAddrslogBuf.toString();
      }catch(Exception e){
        e.printStackTrace();
      }

    }
    
    return address;
  }
  
  /**
   * True when the text parses as a double, e.g. "1e3" or "-2.5", false for "abc"; a null value
   * throws NullPointerException out of the method, since only NumberFormatException is caught.
   */
  public static boolean isDoubleTmp(String value) { 
    try { 
      Double.parseDouble(value); 
      return true; 
    } catch (NumberFormatException e) { 
      return false; 
    } 
  } 


  //dialog asking to enable location services
  private static final int DIALOG1 = 1;

  @Override
  protected Dialog onCreateDialog(int id) 
  {
     switch (id) 
     {
        case DIALOG1:
           return BuildDialog1(this);
    }
   return null;
  }

  /**
   * Prompts the user to enable location services; the dialog cannot be dismissed with back, so the
   * only way out is its button.
   */
  private Dialog BuildDialog1(Context mContext)
  {
      alb_SimpleDialog = new AlertDialog.Builder(mContext);
      //not cancelable, the user has to press the button
      alb_SimpleDialog.setCancelable(false);  

      alb_SimpleDialog.setIcon(R.drawable.ic_argps);  //set the icon picture
      alb_SimpleDialog.setMessage(getString(R.string.open_gps_prompt));   //set message

      //dialog for positive
      alb_SimpleDialog.setPositiveButton(getString(R.string.continue_botton_str),
           new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) 
              {
                  // Opens the system location settings and then finishes this activity, so
                  // returning from settings lands on the caller rather than here.
                  startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)); 
                  finish();
             }
       });
        
      return alb_SimpleDialog.create();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Resumes ad loading alongside the activity, paired with the pause in onPause.
    av.resume();
  }


  @Override
  protected void onPause() {
    // The ad is paused before the superclass call, the reverse order of onResume.
    av.pause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    //clear keep screen on
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     // Releases the ad view before the activity is torn down.
     av.destroy();
    super.onDestroy();
  }

}

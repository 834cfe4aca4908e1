/*
 * Lets the user save where they stand as a named favourite place. It takes a first fix from the
 * best enabled provider's last location, or else from the network provider's, reverse-geocodes it
 * into the editable name, and marks it on a satellite map. GPS fixes arriving every 300 ms then
 * keep curPoint and the coordinate labels current. The map is rotated either by the smoothed
 * compass azimuth from the sensor listener (directionMode 1) or by the GPS bearing from the last
 * map centre (directionMode 2), while a camera preview with an optional torch runs behind it. OK
 * stores the trimmed name and curPoint in a SQLite table and returns the name to the caller.
 */
package com.w.argps;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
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
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.w.driving.MyOverlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so that the preview surface's lifecycle reaches
 * surfaceCreated, surfaceChanged and surfaceDestroyed below, which open, start and release the
 * camera.
 */
public class inputCurFav extends MapActivity implements SurfaceHolder.Callback {
	private EditText editText;
	private Button okButton;
	private Button cancelButton;

	private MapController mMapController;
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private TextView latText;
	private TextView lonText;
	private TextView fav_direction_prompt;
	
	private GeoPoint curPoint; // 目前所在位置
	private GeoPoint shiftPoint; // 本次因位移之位置
	private GeoPoint checkPoint; // 上次移動地圖中心時的位置
	private Location shiftLoc;
	/**
	 * Metres from checkPoint to curPoint at the latest GPS fix, taken from results[0].
	 */
	private double passDistance;

	private RotatingLinearLayout rMapView;
	/**
	 * Picks how the map turns: View.setRotation from API 14 up, rMapView.setBearing below that.
	 */
	private int curApiVersion; 
	private boolean firstFix = true; //第一次取得定位值而顯示所在位置, 可忽略位移差別
	/**
	 * Filled by Location.distanceBetween: [0] distance in metres, [1] initial bearing and [2]
	 * final bearing in degrees.
	 */
	private float[] results = new float[3]; // 放置各點距離與方位角
	private float driveBearing;	//行駛方向角度: N, E, S, W (0, 90, 180, 270)
	/**
	 * Heading in degrees used for the street view link; after the first sensor fix it is the same
	 * array as values.
	 */
	private float[] mValues = new float[3];	// 感測器數值

	private LocationManager mLocationManager01;
	private Location mLocation01;

	private SensorManager mSensorManager; //手機方向感測器

	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private Camera mCamera;
	private Camera mCamera2;
	/**
	 * Camera parameters, fetched fresh from mCamera before each use.
	 */
	private Camera.Parameters p;
 	/**
 	 * Stays null when getBestProvider finds no enabled provider matching the criteria.
 	 */
 	private String strLocationProvider;	
	
	/**
	 * Averages raw azimuth readings in radians; its average feeds values[0].
	 */
	private AngleLowpassFilter alfM;
	
	private AdView av;
	
	// 資料庫
	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	/**
	 * Opened only by the OK handler, inside one transaction per save.
	 */
	private SQLiteDatabase mDB = null;
	
	private float[] angle = new float[3];
	/**
	 * Azimuth, pitch and roll in degrees, written by the sensor listener.
	 */
	private float[] values = new float[3];
	
	private ImageButton flashlight_button; 
	/**
	 * 1 means torch off, 2 means torch on; clicks cycle it through 1..flashModeMax.
	 */
	private int flashMode = 1;
	private int flashModeMax = 2;
	private ImageButton fav_direction;
	/**
	 * 1 rotates the map by compass azimuth, 2 by GPS bearing; clicks cycle it through
	 * 1..directionModeMax.
	 */
	private int directionMode = 1;
	private int directionModeMax = 2;
	
	private Button update_address;
	
	private TextView unparkNoGPS;
	
	// 奈秒換算成秒
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * Timestamp of the previous orientation result in nanoseconds; 0 means none has been seen yet.
	 */
	private float timestamp;

	
	/**
	 * Sets up a full-screen landscape window, views, map, location, camera surface and all button
	 * handlers. It must run before any listener fires, because those listeners use the fields it
	 * assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //表示該Activity全屏顯示
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉標題欄
		//強制為橫屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//防止螢幕自動關閉
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		// The content view is set after requestWindowFeature, because window features must be
		// requested before content is added.
		setContentView(R.layout.input_cur_fav);

		av = (AdView) findViewById(R.id.curFavAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		av.loadAd(adRequest);

		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		editText = (EditText) findViewById(R.id.txtEdit);
		latText = (TextView) findViewById(R.id.lat);
		lonText = (TextView) findViewById(R.id.lon);
		fav_direction_prompt = (TextView)findViewById(R.id.fav_direction_prompt);
		
		rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);
		unparkNoGPS = (TextView)findViewById(R.id.parkNoGPS);
		
		mapView = (MapView) findViewById(R.id.MapViewCur);
		mapView.setBuiltInZoomControls(true);
		mMapController = mapView.getController();
		mapView.setSatellite(true);
	
		curApiVersion = android.os.Build.VERSION.SDK_INT;
		alfM = new AngleLowpassFilter();  //用方位感測器來調整行車方向
		
		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		curPoint = null;
		// Fills mLocation01 with the best provider's last known fix, or leaves it null.
		this.getLocationProvider();
		
		// When a fix exists, the name field gets its reverse-geocoded address and a second lookup
		// is tried once more.
		if (mLocation01 != null){
			curPoint = getGeoByLocation(mLocation01);
			String address= getAddressbyGeoPoint(curPoint);
			if (address != null)
				editText.setText(address);
			else{
				address= getAddressbyGeoPoint(curPoint);
				if (address != null)
					editText.setText(address);
			}
			// E6 integers are divided back to degrees, for example 25033964 becomes 25.033964.
			latText.setText(getString(R.string.pos_lat_str) + ":" + String.valueOf((double)curPoint.getLatitudeE6()/1E6));
			lonText.setText(getString(R.string.pos_lon_str) + ":" + String.valueOf((double)curPoint.getLongitudeE6()/1E6));
		}
		
		mMapController.setZoom(19); 
		myLocationOverlay = new MyLocationOverlay(this, mapView);

		if (curPoint != null){
			mMapController.setCenter(curPoint);
			mapView.getOverlays().add(new MyOverlay(null, null, null, curPoint,true));
		}
		else if (curPoint == null) {
			// Fallback when the best provider had no last fix: the network provider's last known
			// location is tried next.
			mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	
			if (mLocation01 != null){
				
				curPoint = getGeoByLocation(mLocation01);
				String address= getAddressbyGeoPoint(curPoint);
				if (address != null)
					editText.setText(address);
				else{
					address= getAddressbyGeoPoint(curPoint);
					if (address != null)
						editText.setText(address);
				}
			}
			else{
				// No fix from either source: a centred custom toast asks the user to go outdoors,
				// and the activity is finished.
				LayoutInflater inflater = getLayoutInflater();
				//藉由layout的id抓出layout
				View toastLayout = inflater.inflate(R.layout.customtoast, null);
				//抓出toast內顯示set text的id
				TextView textView = (TextView) toastLayout.findViewById(R.id.toasttext); 
				//取得應用程式的context
				Context context = getApplicationContext();
				//建立新的toast物件
				Toast toast = new Toast(context);
				textView.setText("請移動至室外接收GPS訊號!!");//set toast顯示的字
				toast.setView(textView);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);//設定toast顯示的位置
				toast.show();
				finish();
			}
			
			// The map is centred and marked only when the network fallback produced a point.
			if (curPoint != null){
				mMapController.setCenter(curPoint);
				mapView.getOverlays().add(new MyOverlay(null, null, null, curPoint,true));
			}
		} 
		
		mSurfaceView = (SurfaceView)findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();  //SurfaceHolder是SurfaceView的控制接口
		holder.addCallback(this);  //因爲這個類實現了SurfaceHolder.Callback接口，所以回調參數直接this
		// Push-buffer type lets the camera draw its preview into this surface on older platform
		// versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  //Surface類型
		
		//獲取傳感器管理服務
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		// A minimum time of 300 ms with a minimum distance of 0 delivers every fix. Registration
		// comes after the views are found, because mLocationListener01 writes to them.
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				300, 0, mLocationListener01); //每300ms更新gps資訊

		
		final ImageButton image_button = (ImageButton) findViewById(R.id.map_button);
		image_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles between satellite and plain map and swaps the icon to match.
				if (mapView.isSatellite()){
					image_button.setImageResource(R.drawable.ic_tab_earth2);
					mapView.setSatellite(false);
				}
				else{
					image_button.setImageResource(R.drawable.ic_tab_map);
					mapView.setSatellite(true);
				}
			}
		});
		
		
		final ImageButton sv_button = (ImageButton) findViewById(R.id.streeView_button);
		sv_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The link carries the position in degrees and, as heading, the current compass
				// azimuth mValues[0]; StreeViewDisp receives it as the street_view_uri extra.
				double lat = curPoint.getLatitudeE6();
				lat /= 1E6;
				double lon = curPoint.getLongitudeE6();
				lon /= 1E6;
				
				String sv_command_str= "google.streetview:cbll=" + String.valueOf(lat) + "," + String.valueOf(lon) + 
										"&cbp=1,"+ String.valueOf(mValues[0]) + ",,0,1.0";

				Intent intent = new Intent().setClass(inputCurFav.this, StreeViewDisp.class);  //顯示於app
				intent.putExtra("street_view_uri", sv_command_str);
				startActivity(intent);	
			}
		});

		//閃光燈控制
		flashlight_button = (ImageButton) findViewById(R.id.flashlight);
		flashlight_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without an open camera there is no torch to switch, so the click does nothing
				// and flashMode keeps its value.
				if (mCamera == null) return;
				flashMode += 1;
				if (flashMode > flashModeMax)
					flashMode = 1; //返回
				
				p = mCamera.getParameters();
				
				// A null list of flash modes means the device has no flash; surfaceChanged also
				// hides this button in that case.
				if (p.getSupportedFlashModes() != null) {
					switch (flashMode) {
						case 1:
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
							//關閉閃光燈
							p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(p);
							break;
							
						case 2:
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
							//開啟閃光燈
		                	p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		                	mCamera.setParameters(p);
							break;
					}
				}
			}
		});
				
		//方向控制
		fav_direction = (ImageButton) findViewById(R.id.fav_direction);
		fav_direction.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				directionMode += 1;
				if (directionMode > directionModeMax)
					directionMode = 1; //返回
				
				// Mode 1 rotates by compass in the sensor listener and mode 2 by GPS bearing in
				// the location listener; here only the icon and prompt change.
				switch (directionMode) {
					case 1:
						fav_direction.setImageResource(R.drawable.ic_bot_directioncomp);
						fav_direction_prompt.setText(getString(R.string.unpark_compass_str));
					break;
						
					case 2:
						fav_direction_prompt.setText(getString(R.string.unpark_gps_str));
						fav_direction.setImageResource(R.drawable.ic_bot_directiongps);
					break;
				}
			}
		});
		
		//更新地址
		update_address  = (Button) findViewById(R.id.btn_address);
		update_address .setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String address="";
				
				// The field is blanked first; with no curPoint it keeps just this single space,
				// yet the OK toast below still shows.
				editText.setText(" ");
				if (curPoint != null){
					address= getAddressbyGeoPoint(curPoint);
					if (address != null)
						editText.setText(address);
					else{
						address= getAddressbyGeoPoint(curPoint);
						if (address != null)
							editText.setText(address);
					}
				}			
						
				//產生客製化Toast                             
				LayoutInflater inflater = getLayoutInflater();
				//藉由layout的id抓出layout
				View toastLayout = inflater.inflate(R.layout.customtoast, null);
				//抓出toast內顯示set text的id
				TextView textView = (TextView) toastLayout
				.findViewById(R.id.toasttext);
				//取得應用程式的context
				Context context = getApplicationContext();
				//建立新的toast物件
				Toast toast = new Toast(context);
				textView.setText("OK!!");//set toast顯示的字
				toast.setView(textView);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);//設定toast顯示的位置
				toast.show();
			}
		});	

		
		// save data into database
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {	
				// A name is required once trimmed; whitespace-only input takes the else branch and
				// nothing is saved.
				if (editText.getText().toString().trim().length()>0) {
					Intent result = new Intent();
					// Both the result extra and the stored addr_name are the trimmed text plus one
					// trailing space.
					result.putExtra("inputTXT",editText.getText().toString().trim() + " ");
					setResult(Activity.RESULT_OK, result);					
					
					//增加隱藏駕車時的位置 
					//SQLite
					mDatabase = new FavAddrDatabaseHelper(getApplicationContext());
					mDB = mDatabase.getWritableDatabase();
					// endTransaction commits only if setTransactionSuccessful was reached;
					// otherwise the insert is rolled back.
					mDB.beginTransaction();

					try {
						ContentValues cv = new ContentValues();
						cv.put("addr_name", editText.getText().toString().trim() + " ");
						cv.put("addr_type", "H");
						// Coordinates are stored as the GeoPoint's E6 integers, not as degrees.
						cv.put("latitude", curPoint.getLatitudeE6());
						cv.put("longitude",curPoint.getLongitudeE6());
						mDB.insert("table_fav_addr4", null,cv);
						mDB.setTransactionSuccessful();
						
						//產生客製化Toast                             
						LayoutInflater inflater = getLayoutInflater();
						//藉由layout的id抓出layout
						View toastLayout = inflater.inflate(R.layout.customtoast, null);
						//抓出toast內顯示set text的id
						TextView textView = (TextView) toastLayout
						.findViewById(R.id.toasttext);
						//取得應用程式的context
						Context context = getApplicationContext();
						//建立新的toast物件
						Toast toast = new Toast(context);
						textView.setText("OK!!");//set toast顯示的字
						toast.setView(textView);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);//設定toast顯示的位置
						toast.show();

					} finally {
						// Runs even if the insert or toast code throws, so the transaction is
						// always closed.
						mDB.endTransaction();
					}					
					mDatabase.close();
					
					// Finishing after setResult hands RESULT_OK and the name back to the calling
					// activity.
					finish();
				} else {
					//產生客製化Toast                             
					LayoutInflater inflater = getLayoutInflater();
					//藉由layout的id抓出layout
					View toastLayout = inflater.inflate(R.layout.customtoast, null);
					//抓出toast內顯示set text的id
					TextView textView = (TextView) toastLayout
					.findViewById(R.id.toasttext);
					//取得應用程式的context
					Context context = getApplicationContext();
					//建立新的toast物件
					Toast toast = new Toast(context);
					textView.setText("Must input place name!!");//set toast顯示的字
					toast.setView(textView);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);//設定toast顯示的位置
					toast.show();	

				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing without setResult gives the caller the default RESULT_CANCELED.
				finish();
			}
		});
	}

	/**
	 * Handles each GPS fix: it updates curPoint and the labels, follows the user with the map
	 * centre and, in mode 2, rotates the map.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() {
		public void onLocationChanged(Location location) {
			mLocation01 = location;
			if (mLocation01 != null){
				curPoint = getGeoByLocation(mLocation01);
				latText.setText(getString(R.string.pos_lat_str) + ":" + String.valueOf((double)curPoint.getLatitudeE6()/1E6));
				lonText.setText(getString(R.string.pos_lon_str) + ":" + String.valueOf((double)curPoint.getLongitudeE6()/1E6));

				// On the first live fix the static start marker gives way to the live location
				// overlay. checkPoint gets its first value here, which the distance check below
				// depends on.
				if (firstFix){
					mapView.getOverlays().removeAll(mapView.getOverlays());
					mapView.invalidate(); 
				    mapView.getOverlays().add(myLocationOverlay);
				    
				    checkPoint = curPoint;
				    mMapController.setCenter(curPoint);
				    unparkNoGPS.setVisibility(View.INVISIBLE);
				    
				    firstFix = false;
				}
								
				//位移達10 公尺, 則change 地圖中心位置
				Location.distanceBetween((double)checkPoint.getLatitudeE6()/1E6, (double)checkPoint.getLongitudeE6()/1E6, 
						(double)curPoint.getLatitudeE6()/1E6, (double)curPoint.getLongitudeE6()/1E6, results);
				// results[0] is the distance in metres from the last map centre to the current
				// point. The centre follows only after a move of at least 10 m, which keeps small
				// GPS jitter from re-centring the map.
				passDistance = results[0];
				// Each fix after a move of 10 m or more re-centres the map and becomes the new
				// base point.
				if (passDistance >= 10) //超過10公尺
				{
					mMapController.setCenter(curPoint);	
					checkPoint = curPoint;
				}

				//依不同模式, 地圖旋轉
				driveBearing = (results[1]+ 360) % 360;
				// The map is rotated by the negative bearing so that the direction of travel
				// points up the screen.
				if (directionMode == 2){
					if (curApiVersion >= 14){ //4.0開始可用
					    //旋轉地圖
					    mapView.setRotation(-driveBearing);  //設定地圖互動方向
					    //刷新地圖
					    mapView.invalidate();
					}
					else{
						rMapView.setBearing(driveBearing);
						rMapView.invalidate();
					}
				}
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {	}

		public void onProviderEnabled(String provider) { }

		public void onProviderDisabled(String provider) {	
			// Clears the stored fix; curPoint keeps its last value.
			mLocation01 = null;
		}
	};
	
    /**
     * Asks for a fine, low-power provider that reports bearing and speed and may cost money,
     * picking only among enabled ones. A null provider makes getLastKnownLocation throw; the catch
     * absorbs it and leaves mLocation01 as it was.
     */
    public void getLocationProvider() {
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            criteria.setCostAllowed(true); //付費方案
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // getBestProvider may return null if no provider matches the criteria
            strLocationProvider = mLocationManager01.getBestProvider(criteria,true);
            mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	

	/**
	 * Converts degrees to E6 integers by truncation, for example 121.5654 becomes 121565400; a
	 * null location gives null.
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
	 * Forward-geocodes a place name: one lookup, then up to 20 retries while the list is empty, so
	 * at most 21 calls. It returns the first hit as an E6 GeoPoint, or null on no hit or any
	 * exception.
	 */
	private GeoPoint getGeoPointByAddress(String Address) {
		GeoPoint gp = null;

		try {
			// 取得地址資訊
			Geocoder ge = new Geocoder(this, Locale.getDefault());

			List<Address> gotAddresses = null;
			gotAddresses = ge.getFromLocationName(Address, 1);

			int count = 0;
			// 若沒取得經緯度就會傳回空的清單, 所以此段迴圈最多再試 20次, 直到取得經緯度為止.
			while (gotAddresses.size() == 0) {
				if (count < 20) {
					gotAddresses = ge.getFromLocationName(Address, 1);
					count++;
				} else {
					break;
				}
			}
			if (!gotAddresses.isEmpty()) {
				Address addressRes = gotAddresses.get(0);
				// 取得地址後, 再將latlong放入geopoint後, 並回傳出去.
				gp = new GeoPoint((int) (addressRes.getLatitude() * 1E6),
						(int) (addressRes.getLongitude() * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * 由 藉由GeoPoint 抓取出的 緯度/經度, 去找出正確地理位置名稱
	 * 
	 * @param gp 要解譯的GeoPoint
	 * @return 經GeoCoder解譯回傳的地點名稱
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String address = "";
		if (gp != null) {
			try {
				Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;
				List<Address> addresses = geoCoder.getFromLocation(geoLatitude,
						geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (addresses.size() > 0) {
					Address address2 = addresses.get(0);
					// getMaxAddressLineIndex is the last valid index, hence <=; it is -1 when
					// there are no lines, so the loop is skipped.
					for (int i = 0; i <= address2.getMaxAddressLineIndex(); i++)
						sb.append(address2.getAddressLine(i)).append("\n");
				}
				address = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return address;
	}
	

	/**
	 * Opens the default camera and binds its preview to this activity's holder. On failure mCamera
	 * stays null, which makes the flash button and surfaceChanged do nothing.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		//當surface第一次創建後會立刻調用該函數。可以在這裏畫圖
		try {
		// 建構相機物件
		mCamera = Camera.open();
		mCamera.setPreviewDisplay(this.holder);

		} catch (Exception e) {
		// 釋放相機物件 (open throws while another app holds the camera, and gives null without one)
		if (mCamera != null) mCamera.release();

		mCamera = null;

		}

	}
	
	/**
	 * Restarts the preview for the new surface: it stops any running preview, hides the flash
	 * button on devices without flash, rebinds the holder and starts again.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		//當Surface的狀態（大小和格式）發生變化的時候會調用該函數，在surfaceCreated調用後該函數被至少調用一次，可用來設定相機參數
		if (holder.getSurface() == null || mCamera == null) {
		 return;
		}
		
		// Stopping a preview that is not running may throw; that is ignored because only a running
		// one needs stopping.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
		}

		 p = mCamera.getParameters();
		 
		 if (p.getSupportedFlashModes() == null) {
			 //不支援閃光燈的話，就隱藏閃光燈按鈕
			flashlight_button.setVisibility(View.INVISIBLE);
			flashlight_button.invalidate();
		 }
		 
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		try {    
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		
		
	}
	
	/**
	 * Stops the preview and releases the camera when the surface goes away, so it can be reopened
	 * in surfaceCreated later.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		//surface銷毀的時候會調用該函數
		stopCamera();
		if (mCamera != null) mCamera.release();
		mCamera = null;
	}
	
	
	/**
	 * Sets JPEG stills at 1024x768 and starts the preview; errors are only printed.
	 */
	private void initCamera() {   
	    if (mCamera != null) {
	        try {    
	            Camera.Parameters parameters = mCamera.getParameters(); 
	            parameters.setPictureFormat(PixelFormat.JPEG); //Sets the image format for picture
	            parameters.setPictureSize(1024,768);
	            mCamera.setParameters(parameters); 
	            mCamera.startPreview();    
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	
	/**
	 * 關閉相機
	 */
	private void stopCamera() {
	    // Only stops the preview; releasing the camera is left to surfaceDestroyed.
	    if (mCamera != null) {
	        try {
	            mCamera.stopPreview();   
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        }
	    }
	}
	

	  /**
	   * Registers one listener for four sensors at game rate, although it acts only on
	   * accelerometer and magnetic field events. It also turns the location overlay back on and
	   * resumes the ad.
	   */
	  @Override
	  protected void onResume() {
	    super.onResume();  //呼叫父元件Activity

	    // 找出手機現有的方位感測器(TYPE_ORIENTATION)
	    Sensor mDirectionSensor = mSensorManager
	        .getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    Sensor mAccelerometerSensor = mSensorManager
	        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    
	    mSensorManager.registerListener(sensorEventListener, mAccelerometerSensor
	            , SensorManager.SENSOR_DELAY_GAME);

	    mSensorManager.registerListener(sensorEventListener, mDirectionSensor
	            , SensorManager.SENSOR_DELAY_GAME);	    
	    
	    // 利用sensorMgr 進行 sensorEventListener ; 設定取樣頻率為一般遊戲用的模式
	    Sensor  gyroscop = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);  
	    mSensorManager.registerListener(sensorEventListener, gyroscop  
	    		, SensorManager.SENSOR_DELAY_GAME);  
	    
	    Sensor  magneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);  
	    mSensorManager.registerListener(sensorEventListener, magneticField
	    		, SensorManager.SENSOR_DELAY_GAME);  	    


	    // 打開 MyLocationOverlay  的定位功能 
	    myLocationOverlay.enableMyLocation();

	    av.resume();
	  }	  

	// 利用m singleton 物件 SensorEventListener 進行方位感測器, 感測器事件的觸發
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		// Latest readings from each sensor; an orientation is computed only once both have
		// arrived.
		float [] mGravity = null;
		float [] mGeomagnetic = null;
		float [] mGyroscop= null;
		float [] deltaAngle = new float[3];
		
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    public void onSensorChanged(SensorEvent event) {
	    	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)  
	    		mGravity = event.values;  
	    	if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)  
	    		mGeomagnetic = event.values;  
	        if (mGravity != null && mGeomagnetic != null) {
	          // 16-element arrays request the 4x4 form of the rotation matrix.
	          float R[] = new float[16];
	          float I[] = new float[16]; 
	          float outR[] = new float[16];	          
		      // getRotationMatrix returns false in free fall or similar cases, and that event is
		      // then skipped.
		      if (SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)) {  		  
		          float orientation[] = new float[3];
			        //如果手機的平面不與地面平行，則修正頭方向            
			        SensorManager.remapCoordinateSystem(R,SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X,outR);  
			        SensorManager.getOrientation(outR, orientation);

			        
			        float dA;
			        
					// dA is the rate of change in degrees per second from the last smoothed
					// azimuth, wrapped to the short way round. For example, readings of 350 and 10
					// differ by 340, which wraps to 20; over 0.02 s that is 1000 deg/s and is
					// accepted, while over 0.005 s it is 4000 and is dropped.
					if (timestamp != 0) {
						final float dT = (event.timestamp - timestamp) * NS2S;
						dA= Math.abs((float) ((orientation[0] / 3.1415926 * 180 +360) % 360) - values[0]);

						if (dA>180)
							dA = 360 - dA;
						
						if (dT > 0)
							dA /= dT;
						else
							dA = -1;
					}
					else
						dA = -1;					
					timestamp = event.timestamp;
		        		        
			        
					// Only plausible rates enter the filter; the first event has dA of -1, so it
					// only sets timestamp.
					if ((dA < 3000) && (dA >= 0)){
				        alfM.add(orientation[0]);
				        // azimuth
				        values[0] =  (float) ((alfM.average() / 3.1415926 * 180 + 360) % 360);
					}
	
					// 单位rad (PI = 180度) -PI/2 <= values[1] <= PI/2 
			        // pitch
			        values[1] =  (float) (orientation[1] / 3.1415926 * 180);
			        // -PI <= values[2] <= PI
			        // roll								        	 
			        values[2] = (float) (orientation[2] / 3.1415926 * 180);
				        
			        // mValues refers to the same array as values, so every later write shows
			        // through it. It holds zeros until the first successful rotation matrix.
			        mValues = values;
			        
					// Compass mode rotates by the smoothed azimuth on every accepted sensor event.
					if (directionMode == 1){
						//旋轉地圖
						if (curApiVersion >= 14){ //4.0開始可用
						    //旋轉地圖
						    mapView.setRotation(-mValues[0]);  //設定地圖互動方向
						    //刷新地圖
						    mapView.invalidate();
						}
						else{
							rMapView.setBearing(mValues[0]);
							rMapView.invalidate();
						}					
					}
		      }  
	        }
	    }
	  };

	  /**
	   * Stops sensor delivery and the location overlay while the activity is in the background;
	   * GPS updates are removed only in onDestroy.
	   */
	  @Override
	  protected void onPause() {
	    mSensorManager.unregisterListener(sensorEventListener);
	    av.pause();
	    super.onPause();
	    // 關閉 myLocationOverlay 的定位功能
	    myLocationOverlay.disableMyLocation();
	  }
	  
	public void onDestroy() {
		// Removing the GPS listener here ends the updates that onCreate registered.
		mLocationManager01.removeUpdates(mLocationListener01); //activity結束時立即停止GPS更新
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		av.destroy();
		super.onDestroy();
	}	 
	
	
	/**
	 * Required by the map activity base class; no route is ever drawn here, so this returns false.
	 */
	public boolean isRouteDisplayed() {
		return false;
	}
}

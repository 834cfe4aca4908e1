/*
 * Runs a full-screen landscape screen that shows the rear camera preview behind a satellite map
 * and lets the user save the current spot with a note. onCreate seeds curPoint from a last-known
 * location, and GPS fixes in mLocationListener01 then update curPoint, the position labels and the
 * map centre. Compass readings from sensorEventListener and GPS bearings from the location
 * listener can both rotate the map, and directionMode picks which one does. The SurfaceHolder
 * callbacks open, preview and release the camera. The OK button passes curPoint, the trimmed note
 * and countryCode to Parking.park and returns the note as the result.
 */
package com.w.argps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ImageFormat;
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
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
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

@SuppressLint("NewApi")
public class Park extends MapActivity implements SurfaceHolder.Callback {
	private static final float NS2S = 1.0f / 1000000000.0f;
	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	private double passDistance;
	private Button okButton, cancelButton;
	private String countryCode = "", strLocationProvider;
	private EditText editText;
	private ImageButton flashlight_button;
	private boolean firstFix = true;
	private GeoPoint curPoint, shiftPoint, checkPoint;
	private Location mLocation01, shiftLoc;
	private TextView latText, lonText, unparkNoGPS;
	private MapView mapView;
	private MapController mMapController;
	private RotatingLinearLayout rMapView;
	/**
	 * Filled by Location.distanceBetween in onLocationChanged: index 0 is metres from checkPoint
	 * to curPoint and index 1 is the initial bearing in degrees.
	 */
	private float[] results = new float[3];
	private float[] angle = new float[3];
	private float[] values = new float[3];
	private float[] mValues = new float[3];
	private AngleLowpassFilter alfM;
	private float timestamp;

	private ImageButton park_direction;
	private TextView park_direction_prompt;
	/**
	 * Torch state cycled by the flashlight button: 1 is off, 2 is torch, and passing flashModeMax
	 * wraps back to 1.
	 */
	private int flashMode = 1;
	private int flashModeMax = 2;
	/**
	 * Picks what rotates the map: 1 lets the compass heading in sensorEventListener turn it, and 2
	 * lets the GPS bearing in mLocationListener01 turn it.
	 */
	private int directionMode = 1;
	private int directionModeMax = 2;
	private float driveBearing;

	private SurfaceHolder holder;
	private SurfaceView mSurfaceView;
	private Camera mCamera,mCamera2;
	private Camera.Parameters parameters;
	private int curApiVersion;
	private SensorManager mSensorManager;
	private LocationManager mLocationManager01;
	private Parking parkM;
	private MyLocationOverlay myLocationOverlay;
	private AdView adView;
	/**
	 * Smoothed compass azimuth in degrees, kept within [-180, 180]. It starts at 0 and moves 5% of
	 * the way toward each new reading.
	 */
	private float mCurRotation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.park);
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView)this.findViewById(R.id.parkAdView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
		Bundle extras = getIntent().getExtras();
		// An empty country code becomes a single space before it reaches Parking.park. Without
		// extras, countryCode keeps its initial empty value.
		if (extras != null) {
			countryCode = extras.getString("countryCode");
			if (countryCode.equals(""))
				countryCode = " ";
		}
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		editText = (EditText) findViewById(R.id.txtEdit);

		latText = (TextView) findViewById(R.id.lat);
		lonText = (TextView) findViewById(R.id.lon);
		unparkNoGPS = (TextView) findViewById(R.id.parkNoGPS);
		rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);
		park_direction_prompt = (TextView) findViewById(R.id.park_direction_prompt);
		mapView = (MapView) findViewById(R.id.MapViewCur);
		mMapController = mapView.getController();
		mapView.setSatellite(true);

		parkM = new Parking(this);
		curApiVersion = android.os.Build.VERSION.SDK_INT;

		alfM = new AngleLowpassFilter();

		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		curPoint = null;
		// Reads the best enabled provider's last fix into mLocation01. If there is none,
		// mLocation01 is left null.
		getLocationProvider();
		if (mLocation01 != null) {
			curPoint = getGeoByLocation(mLocation01);
			latText.setText(getString(R.string.car_pos_str) + " "
					+ getString(R.string.pos_lat_str) + ":\n"
					+ String.valueOf((double) curPoint.getLatitudeE6() / 1E6));
			lonText.setText(getString(R.string.pos_lon_str) + ":\n"
					+ String.valueOf((double) curPoint.getLongitudeE6() / 1E6));
		}
		mMapController.setZoom(19);
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		if (curPoint != null) {
			mMapController.setCenter(curPoint);
			// Marks the starting position. The first GPS fix clears this overlay and puts
			// myLocationOverlay in its place.
			mapView.getOverlays().add(
					new MyOverlay(null, null, null, curPoint, true));
		} else {
			if (curPoint == null) {
				mLocation01 = mLocationManager01
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mLocation01 != null) {
					curPoint = getGeoByLocation(mLocation01);
					latText.setText(getString(R.string.car_pos_str) + " "
							+ getString(R.string.pos_lat_str) + ":\n"
							+ String.valueOf((double) curPoint.getLatitudeE6()
									/ 1E6));
					lonText.setText(getString(R.string.pos_lon_str)
							+ ":\n"
							+ String.valueOf((double) curPoint
									.getLongitudeE6() / 1E6));
				}
			}
			if (curPoint != null) {
				mMapController.setCenter(curPoint);
				mapView.getOverlays().add(
						new MyOverlay(null, null, null, curPoint, true));
			}
		}			

		mSurfaceView = (SurfaceView) this.findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers are needed for a camera preview surface before Android 3.0, and later
		// versions ignore the setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSensorManager = (SensorManager) this.getSystemService(
				Context.SENSOR_SERVICE);

		// Asks GPS for fixes at most every 300 ms with no minimum distance. The listener stays
		// registered through pauses until onDestroy removes it.
		mLocationManager01.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 300, 0,
				mLocationListener01);

			final ImageButton image_button = (ImageButton) findViewById(R.id.map_button);
			image_button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mapView.isSatellite()) {
						image_button.setImageResource(R.drawable.ic_tab_earth2);
						mapView.setSatellite(false);
					} else {
						image_button.setImageResource(R.drawable.ic_tab_map);
						mapView.setSatellite(true);
					}
				}
			});

			final ImageButton streetView_button = (ImageButton) findViewById(R.id.streeView_button);
			streetView_button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// No position yet, so no place to open the street view at.
					if (curPoint == null)
						return;
					// Builds a google.streetview URI from curPoint in degrees, with the compass
					// heading mValues[0] in the cbp field. For example, it gives
					// cbll=25.5,121.25&cbp=1,135.0,,0,1.0. The URI goes to StreeViewDisp rather
					// than being opened directly.
					String geoUri = "google.streetview:cbll=" + (double) curPoint.getLatitudeE6() / 1E6 
							+ "," +(double) curPoint.getLongitudeE6() / 1E6;
					geoUri += "&cbp=1," + mValues[0] + ",,0,1.0";
					final Intent intent = new Intent()
							.setClass(Park.this, StreeViewDisp.class);
					intent.putExtra("street_view_uri", geoUri);
					startActivity(intent);
				}
			});
			
			flashlight_button = (ImageButton) findViewById(R.id.flashlight);
			flashlight_button.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		                // cycle to the next flash mode
		        	if (mCamera == null)
		        		return;
		        	// Advances 1, 2, 1 before the camera is asked for its flash modes. When it
		        	// reports none, neither the icon nor the camera changes.
		        	flashMode = flashMode + 1;
	        		if (flashMode > flashModeMax)
	        			flashMode = 1;
	        		parameters = mCamera.getParameters();
	        		final List<String> modes = parameters.getSupportedFlashModes();
	        		if (modes == null)
	        			return;		                               
		                switch (flashMode) { 
		                case 1://OFF 
		                	flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
	                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	                        mCamera.setParameters(parameters);
		                    break;
		                case 2://ON
		                	flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
	                        // Torch mode keeps the LED lit for as long as the preview runs.
	                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	                        mCamera.setParameters(parameters);
		                   break;
		                default:
		                	break;
		                }
		            }
		    });

			park_direction = (ImageButton) findViewById(R.id.park_direction);
			park_direction.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		                // cycle to the next direction mode
		        	directionMode = directionMode + 1;
	        		if (directionMode > directionModeMax)
	        			directionMode = 1;
		                switch (directionMode) { 
		                case 1://Compass
		                	park_direction_prompt.setText(getString(R.string.unpark_compass_str));
		                	park_direction.setImageResource(R.drawable.ic_bot_directioncomp);
		                    break;
		                case 2://GPS
		                	park_direction_prompt.setText(getString(R.string.unpark_gps_str));
		                	park_direction.setImageResource(R.drawable.ic_bot_directiongps);
		                   break;
		                default:
		                	break;
		                }
		            }
		    });		
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A note alone or a position alone is enough to save. The toast appears only when
				// both are missing.
				if (editText.getText().toString().trim().length() <= 0
						&& curPoint == null) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.customtoast,
							null);
					TextView text = (TextView) layout
							.findViewById(R.id.toasttext);
					Context context = getApplicationContext();
					Toast toast = new Toast(context);
					text.setText(getString(R.string.unpark_no_position_str));
					toast.setView(text);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Intent intent = new Intent();
					// The result carries the trimmed note plus one trailing space, so "  B2 pillar
					// 7 " becomes "B2 pillar 7 ". Parking.park gets the note without that space.
					intent.putExtra("inputTXT", editText.getText().toString()
							.trim() + " ");
					setResult(Activity.RESULT_OK, intent);
					if (curPoint == null) {
						// With no fix, the E6 point (-1, -1) is saved in place of a position.
						parkM.park(new GeoPoint(-1, -1)
								, editText.getText().toString().trim(),
								countryCode);
					} else
						parkM.park(new GeoPoint(curPoint.getLatitudeE6(), curPoint
										.getLongitudeE6()), editText
										.getText().toString().trim(), countryCode);
					// setResult comes before finish so the caller receives RESULT_OK together with
					// the note.
					finish();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel finishes without setResult, so the caller sees the default
				// RESULT_CANCELED.
				finish();
			}
		});
	}

	/**
	 * Chooses the enabled provider that best fits fine accuracy, bearing and speed at low power,
	 * and reads its last fix into mLocation01. If no provider is enabled, getBestProvider returns
	 * null and getLastKnownLocation throws. The catch absorbs that and leaves mLocation01
	 * unchanged.
	 */
	public void getLocationProvider() {
		// 使用 Criteria 物件設定資料範圍,由 LocationManager 尋找最適合的資料範圍
		try {
			Criteria mCriteria01 = new Criteria();
			mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria01.setAltitudeRequired(false);
			mCriteria01.setBearingRequired(true);
			mCriteria01.setSpeedRequired(true);
			mCriteria01.setCostAllowed(true);
			mCriteria01.setPowerRequirement(Criteria.POWER_LOW);

			strLocationProvider = mLocationManager01.getBestProvider(
					mCriteria01, true);
			mLocation01 = mLocationManager01
					.getLastKnownLocation(strLocationProvider);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Converts degrees to E6 integers, and the int cast truncates toward zero. For example,
	 * 25.0339649 gives 25033964 and -121.5654999 gives -121565499. A null location returns null.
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
	 * Forward-geocodes an address to the E6 point of its first match, querying up to 21 times in
	 * all while the list stays empty. It returns null when nothing matches or the geocoder throws,
	 * such as an IOException when the service is unreachable.
	 */
	private GeoPoint getGeoPointByAddress(String address) {
		GeoPoint gp = null;
		try {
			Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = geoCoder.getFromLocationName(address, 1);
			for (int i = 0; addresses.size() == 0 && i < 20; i++)
				addresses = geoCoder.getFromLocationName(address, 1);
			if (!addresses.isEmpty()) {
				Address addr = addresses.get(0);
				double latitude = addr.getLatitude();
				double longitude = addr.getLongitude();
				gp = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * Reverse-geocodes gp and joins every address line of the first match, with a newline after
	 * each line. A null point, no match or a geocoder error returns the initial empty string.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String strReturnedAddress = "";
		if (gp != null) {
			try {
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				double geoLatitude = (gp.getLatitudeE6()) / 1E6;
				double geoLongitude = (gp.getLongitudeE6()) / 1E6;

				List<Address> addresses = geocoder.getFromLocation(
						geoLatitude, geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
						sb.append(address.getAddressLine(i)).append("\n");
				}
				strReturnedAddress = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strReturnedAddress;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(this.holder);
		} catch (Exception e) {
			// A camera held by another app throws, and a device without a back camera returns
			// null; the screen then runs without a preview.
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Without a surface or a camera, the preview cannot be bound.
		if (holder.getSurface() == null || mCamera == null)
			return;
		try {
			// Stops any running preview before the surface is reused. An exception when no preview
			// is running is ignored.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		parameters = mCamera.getParameters();
		// Hides the flashlight button when the camera reports no flash modes.
		if (parameters.getSupportedFlashModes() == null) { 
			flashlight_button.setVisibility(ImageButton.INVISIBLE);
			flashlight_button.invalidate();
		}
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		try {
			// Rebinds the changed surface before the preview restarts. A failed bind is only
			// logged, and startPreview still runs.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview before release. Setting mCamera to null makes the flashlight handler
		// and surfaceChanged return early until surfaceCreated opens the camera again.
		stopCamera();
		if (mCamera != null)
			mCamera.release();
		mCamera = null;
	}

	/**
	 * Sets JPEG pictures at 1024x768 and starts the preview. setParameters throws on a size the
	 * device lacks, and the catch then logs it and skips the preview start.
	 */
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters camParams = mCamera.getParameters();
				camParams.setPictureFormat(ImageFormat.JPEG);
				camParams.setPictureSize(1024, 768);
				mCamera.setParameters(camParams);
				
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
	
	//register listeners
	@Override
	protected void onResume() {
		super.onResume();
		final Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		final Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		final Sensor gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		final Sensor orientSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			
		// All four sensors share one listener, but only accelerometer and magnetometer events
		// reach the heading math.
		mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, gyroscope, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(sensorEventListener, orientSensor, SensorManager.SENSOR_DELAY_UI);
		
		// Clearing both flags makes the heading wait for a fresh accelerometer and magnetometer
		// reading after each resume, instead of mixing in values from before the pause.
		mLastAccelerometerSet = false;
        mLastMagnetometerSet = false;
                
		myLocationOverlay.enableMyLocation();
		adView.resume();
	}

	// unregister listeners
	@Override
	protected void onPause() { 
		// Sensors stop here, but GPS fixes keep arriving while the activity is paused, until
		// onDestroy removes the listener.
		mSensorManager.unregisterListener(sensorEventListener);
		adView.pause();
		super.onPause();
		myLocationOverlay.disableMyLocation();		
	}
	
	@Override
	public void onDestroy() {
		mLocationManager01.removeUpdates(mLocationListener01);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		adView.destroy();
		super.onDestroy();
	}
	
	public final LocationListener mLocationListener01 = new LocationListener() {
		// Each fix refreshes curPoint and the labels. The first fix also resets the overlays and
		// hides the no-GPS prompt.
		public void onLocationChanged(Location location) {
			mLocation01 = location;
			if (mLocation01 != null) {
				curPoint = getGeoByLocation(mLocation01);
				
				latText.setText(getString(R.string.car_pos_str) + " "
						+ getString(R.string.pos_lat_str) + ":\n"
						+ String.valueOf((double) curPoint.getLatitudeE6()
								/ 1E6));
				lonText.setText(getString(R.string.pos_lon_str)
						+ ":\n"
						+ String.valueOf((double) curPoint
								.getLongitudeE6() / 1E6));

				if (firstFix) {
					// On the first fix, every overlay, including the MyOverlay marker from
					// onCreate, is cleared and replaced by myLocationOverlay, and checkPoint
					// starts at this fix.
					mapView.getOverlays().removeAll(mapView.getOverlays());
					mapView.invalidate();
					mapView.getOverlays().add(myLocationOverlay);
					
					checkPoint = curPoint;
					mMapController.setCenter(curPoint);					
					unparkNoGPS.setVisibility(TextView.INVISIBLE);
					firstFix = false;
				}
				//check if it is out of range
				Location.distanceBetween((double) checkPoint.getLatitudeE6() / 1E6,
						(double) checkPoint.getLongitudeE6() / 1E6,
						(double) curPoint.getLatitudeE6() / 1E6,
						(double) curPoint.getLongitudeE6() / 1E6,
						results);						
				passDistance = (double) results[0];	
				// Recentres and moves checkPoint only after a drift of 10 m or more, so small GPS
				// jitter does not pan the map. The bearing is therefore measured from the last
				// recentring point.
				if (passDistance >= 10) {
					mMapController.setCenter(curPoint);
					checkPoint = curPoint;
				}
				// Maps the bearing from (-180, 180] to [0, 360), so -90 becomes 270 and 45 stays
				// 45.
				driveBearing = (results[1]+360)%360;				
				if (directionMode == 2) {
					// On API 14 and up, the MapView itself is rotated by the negative bearing so
					// the travel direction points up. Older versions pass the bearing to
					// RotatingLinearLayout instead.
					if (curApiVersion >= 14) {
						mapView.setRotation(-driveBearing);
						mapView.invalidate();
					}
					else {
						rMapView.setBearing(driveBearing);
						rMapView.invalidate();
					}
				}				  
			}
		}
		public void onProviderDisabled(String provider) {
			// curPoint keeps its last value, so the OK button still saves that position.
			mLocation01 = null;
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
	private final float[] mRotationM = new float[9];
    private final float[] mRotationV = new float[3];
    /**
     * Latest accelerometer and magnetometer readings, and the two flags say whether each has
     * arrived since the last onResume.
     */
    private float[] mAccelV = new float[3];
    private float[] mMagnetV = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    	
  
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
	
	    float[] deltaAngle = new float[3];
	    float[] mGeomagnetic;
	    float[] mGravity;
	    float[] mGyroscop;
	    
	    public void onSensorChanged(SensorEvent event) {
	    	SensorManager.getRotationMatrixFromVector(mRotationM, event.values); 
            SensorManager.getOrientation(mRotationM, mRotationV);
            
            switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
              // Copies the values because the framework may reuse the event's array for later
              // events.
              System.arraycopy(event.values, 0, mAccelV, 0, event.values.length);                                                                      
              mLastAccelerometerSet = true;
              break;
            case Sensor.TYPE_MAGNETIC_FIELD:
              System.arraycopy(event.values, 0, mMagnetV, 0, event.values.length);                                                                      
              mLastMagnetometerSet = true;
              break;
            default:
              return;
            }

            if (mLastAccelerometerSet && mLastMagnetometerSet) {
                      // With both readings present, the rotation matrix gives the azimuth in
                      // mRotationV[0], in radians within [-pi, pi].
                      SensorManager.getRotationMatrix(mRotationM, null, mAccelV,mMagnetV);
                      SensorManager.getOrientation(mRotationM, mRotationV);                                 
		              	
                      float fDeltaRotation = (float) Math.toDegrees(mRotationV[0]) - mCurRotation;
                      // handle wrap
                      if (fDeltaRotation > 180) {
                              fDeltaRotation = fDeltaRotation - 360;
                      } else if (fDeltaRotation < -180) {
                              fDeltaRotation = fDeltaRotation + 360;
                      }
                      // Moves 5% of the delta per event, so from 0 toward a reading of 40 it
                      // becomes 2.0. The sum is then wrapped back into [-180, 180].
                      mCurRotation = mCurRotation+ (float) (fDeltaRotation * 0.05);
                      if (mCurRotation > 180) {
                              mCurRotation = mCurRotation- 360;
                      } else if (mCurRotation < -180) {
                              mCurRotation = mCurRotation+ 360;
                      }
                      
                      //fix the angles
    	        	  mValues[0] = mCurRotation+90;                     
	                     
	                      // mValues[0] is the heading shifted 90 degrees for the landscape-locked
	                      // screen, so it lies in [-90, 270], and it is also the street-view
	                      // heading. Only compass mode turns the map here, with the same API 14
	                      // split as the GPS path.
	                      if (directionMode == 1) {
	                    	if (curApiVersion >= 14) {
	                			mapView.setRotation(-mValues[0]);
	                			mapView.invalidate();
	                		}else {
	                			rMapView.setBearing(mValues[0]);
	                			rMapView.invalidate();
	                		}
	                      }
            }
	    }
	    
	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    	
	    }
	};
}

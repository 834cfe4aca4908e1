/*
 * Records where the user parks: it shows the current position on a Google map laid over a live
 * camera preview, and on confirmation hands that position and a typed note to Parking. GPS fixes
 * flow through mLocationListener01, which updates the latitude and longitude text and recentres
 * the map. The map's bearing comes either from the smoothed compass in sensorEventListener or from
 * GPS travel direction, chosen by directionMode. The map arrives asynchronously in onMapReady, so
 * location and sensor code must tolerate googleMap still being null. The camera follows the
 * SurfaceHolder callbacks; sensors are registered in onResume and unregistered in onPause, while
 * GPS updates run until onDestroy.
 */
package com.w.argps;

import android.app.Activity;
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
import android.support.v4.app.FragmentActivity;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mapquest.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Park2 extends FragmentActivity implements SurfaceHolder.Callback, OnMapReadyCallback{

    private FavAddrDatabaseHelper mDatabase = null;
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;

    private LocationManager mLocationManager01;
    private Location mLocation01;
    /**
     * Stays null until onMapReady; each caller of updateCameraBearding checks it first, because
     * that method dereferences it directly.
     */
    GoogleMap googleMap;

    private EditText editText;
    private Button okButton;
    private Button cancelButton;
    private TextView lonText;
    private TextView latText;
    private TextView unparkNoGPS;

    private RotatingLinearLayout rMapView;

    private int curApiVersion;

    private ImageButton flashlight_button;

    /**
     * Distance in metres from checkPoint, the point the map was last recentred on, to the newest
     * fix.
     */
    private double passDistance;
    private LatLng curPointGM;
    private GeoPoint curPoint;
    private GeoPoint shiftPoint;
    private GeoPoint checkPoint;
    private float driveBearing;

    private String strLocationProvider;
    private Location shiftLoc;
    private String countryCode = "";
    /**
     * Cleared only on the first fix that arrives after the map is ready, because the listener
     * returns early while googleMap is null.
     */
    private boolean firstFix = true;

    /**
     * Output array for Location.distanceBetween: [0] is the distance in metres, and [1] and [2]
     * are the initial and final bearings in degrees.
     */
    private float[] results = new float[3];
    private float[] angle = new float[3];
    private float[] values = new float[3];
    /**
     * mValues[0] holds the latest smoothed compass heading plus 90, which the street view button
     * reuses as the view direction.
     */
    private float[] mValues = new float[3];

    private Camera mCamera;
    private Parking parkM;
    private SurfaceHolder holder;
    private SurfaceView mSurfaceView;
    private TextView park_direction_prompt;
    private ImageButton park_direction;
    private Camera.Parameters p;
    private Camera mCamera2;

    /**
     * Both modes cycle 1..max when their buttons are pressed. Flash 1 is off and 2 is torch;
     * direction 1 is compass and 2 is GPS.
     */
    private int flashMode = 1;
    private int flashModeMax = 2;
    private int directionMode = 1;
    private int directionModeMax = 2;

    private static final float NS2S = 1.0f / 1000000000.0f;
    private float timestamp;

    private AngleLowpassFilter alfM;
    private SensorManager mSensorManager;

    private AdView av;
    private boolean mLastAccelerometerSet;
    private boolean mLastMagnetometerSet;
    /**
     * Rotation matrix and the azimuth, pitch and roll (radians) that getOrientation derives from
     * it; both are reused on every sensor event.
     */
    private final float[] mRotationM = new float[9];
    private final float[] mRotationV = new float[3];

    /**
     * Latest accelerometer and magnetometer readings, kept so that a reading of one type can be
     * combined with the last reading of the other.
     */
    private float[] mAccelV = new float[3];
    private float[] mMagnetV = new float[3];

    /**
     * Smoothed azimuth in degrees, kept within -180..180 and carried across events as the low-pass
     * filter state.
     */
    private float mCurRotation;

    public final LocationListener mLocationListener01 = new LocationListener() {
        public void onLocationChanged(Location location) {
            mLocation01 = location;
            if (mLocation01 != null) {

                // GeoPoint stores microdegrees, so the text divides by 1e6, e.g. 25033964 becomes
                // 25.033964.
                curPoint = getGeoByLocation(mLocation01);

                latText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lat_str) + ":\n" + Double.toString((double) (curPoint.getLatitudeE6()) / 1000000.0));
                lonText.setText(getString(R.string.pos_lon_str) + ":\n" + Double.toString((double) (curPoint.getLongitudeE6()) / 1000000.0));

                // The text is updated even before the map exists; the map-related steps below wait
                // until onMapReady has run.
                if (googleMap == null)
                    return;

                curPointGM = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());

                // The first fix with a map centres it there, makes it the reference checkPoint,
                // and hides the no-GPS notice.
                if (firstFix) {
                    checkPoint = curPoint;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
                    unparkNoGPS.setVisibility(View.INVISIBLE);
                    firstFix = false;
                }

                // Measures from checkPoint rather than from the previous fix, so small steps add
                // up. Three fixes 4 m apart in a line give 4, 8, then 12 m.
                Location.distanceBetween((double) (checkPoint.getLatitudeE6()) / 1000000.0, (double) (checkPoint.getLongitudeE6()) / 1000000.0, (double) (curPoint.getLatitudeE6()) / 1000000.0, (double) (curPoint.getLongitudeE6()) / 1000000.0, results);
                passDistance = results[0];

                // Recentres only after 10 m or more, so GPS jitter does not keep shifting the map;
                // checkPoint advances only when that happens.
                if(passDistance >= 10) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
                    checkPoint = curPoint;
                }

                // distanceBetween gives bearings in -180..180; adding 360 and taking the remainder
                // maps them to 0..360, e.g. -90 becomes 270 and 45 stays 45.
                driveBearing = (results[1]+360.0f)%360.0f;

                if(directionMode == 2){
                    // Mode 2 turns the map by travel direction from GPS. Mode 1 turns it by
                    // compass in the sensor listener. The camera bearing is the heading itself,
                    // so the heading points up.
                    updateCameraBearding(driveBearing);
                }
            }
        }

        // Only clears the stored location; the map and text keep showing the last fix.
        public void onProviderDisabled(String provider) {
            mLocation01 = null;
        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        float[] mGeomagnetic;
        float[] mGravity;
        float[] mGyroscop;
        float[] deltaAngle = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mRotationM, event.values);
            SensorManager.getOrientation(mRotationM, mRotationV);

            int type = event.sensor.getType();

            // Only accelerometer and magnetometer events reach the heading code; events from the
            // gyroscope and orientation sensors registered in onResume return here.
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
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

            // getRotationMatrix needs both gravity and magnetic field, so no heading is produced
            // until each type has reported since the last resume.
            if (mLastAccelerometerSet && mLastMagnetometerSet) {
                SensorManager.getRotationMatrix(mRotationM, null, mAccelV, mMagnetV);
                SensorManager.getOrientation(mRotationM, mRotationV);
                // Azimuth from getOrientation is in radians in -π..π, so in degrees it lies within
                // -180..180.
                float azimuth = (float) Math.toDegrees(mRotationV[0]);
                // From here the value is the gap between the new reading and the smoothed heading.
                azimuth -= mCurRotation;
                // keep the difference within -180..180
                if(azimuth > 180){
                    // Example: smoothed 170 and reading -170 give -340, which becomes +20, so the
                    // filter turns 20 degrees across the ±180 seam instead of 340 the long way.
                    azimuth = azimuth - 360;
                }
                else if(azimuth < -180){
                    azimuth =  360 + azimuth;
                }
                // Low-pass step that moves 5% of the gap per reading, e.g. a gap of 20 adds 1
                // degree, so 170 becomes 171.
                mCurRotation += (float) (azimuth * 0.05);

                // Wraps the smoothed value back into -180..180, e.g. 179 plus 2 gives 181, which
                // becomes -179.
                if(mCurRotation > 180){
                    mCurRotation = mCurRotation - 360;
                }
                else if(mCurRotation < -180){
                    mCurRotation =  360 + mCurRotation;
                }
                // The shown value is the smoothed heading plus a fixed 90 degrees, so it ranges
                // from -90 to 270.
                azimuth = mCurRotation + 90;
                mValues[0] = azimuth;

                // The compass turns the map only in mode 1 and only once the map exists; in mode 2
                // the GPS listener sets the bearing instead.
                if(directionMode == 1 && googleMap != null) {
                    updateCameraBearding(azimuth);
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            return;
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window setup
        // precedes the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Keeps the screen on while parking; the flag is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.park2);

        av = (AdView)findViewById( R.id.parkAdView );
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // An empty country code is replaced by a single space before it is passed on to
            // Parking.park.
            countryCode = extras.getString("countryCode");
            if (countryCode.equals("")) countryCode = " ";
        }

        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        editText   = (EditText) findViewById(R.id.txtEdit);
        latText = (TextView) findViewById(R.id.lat);
        lonText = (TextView) findViewById(R.id.lon);
        unparkNoGPS = (TextView) findViewById(R.id.parkNoGPS);

        rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);

        park_direction_prompt = (TextView) findViewById(R.id.park_direction_prompt);

        // Requests the map asynchronously; onMapReady sets googleMap later, and until then map
        // code is skipped.
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewCur)).getMapAsync(this);
        }


        // Stores the parking spot when OK is pressed.
        parkM = new Parking(this);

        curApiVersion = Build.VERSION.SDK_INT;

        alfM = new AngleLowpassFilter();

        mLocationManager01 = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        curPoint = null;
        curPointGM = null;

        // May set mLocation01 to the best enabled provider's last known location, so a position
        // can show before any live fix.
        getLocationProvider();

        if(mLocation01 != null) {


            curPoint = getGeoByLocation(mLocation01);

            latText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lat_str) + ":\n" + Double.toString((double) (curPoint.getLatitudeE6()) / 1000000.0));
            lonText.setText(getString(R.string.pos_lon_str) + ":\n" + Double.toString((double) (curPoint.getLongitudeE6()) / 1000000.0));

        }

        // Without a position from the best provider, the network provider's last known location is
        // tried.
        if((curPoint == null) && (curPoint == null)) {
            mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(mLocation01 != null) {

                curPoint = getGeoByLocation(mLocation01);

                latText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lat_str) + ":\n" + Double.toString((double) (curPoint.getLatitudeE6()) / 1000000.0));
                lonText.setText(getString(R.string.pos_lon_str) + ":\n" + Double.toString((double) (curPoint.getLongitudeE6()) / 1000000.0));
            }
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        holder = mSurfaceView.getHolder();
        // The camera is opened in surfaceCreated, once this surface exists.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // A 300 ms minimum interval and 0 m minimum distance let every GPS fix reach the listener;
        // the updates are removed in onDestroy.
        mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300, 0, mLocationListener01);

        final ImageButton image_button = (ImageButton) findViewById(R.id.map_button);
        // Toggles between satellite and normal map types and swaps the button icon to match.
        image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map arrives asynchronously in onMapReady.
                if (googleMap == null)
                    return;
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    image_button.setImageResource(R.drawable.ic_tab_map);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    image_button.setImageResource(R.drawable.ic_tab_earth2);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });

        final ImageButton streeView_button = (ImageButton) findViewById(R.id.streeView_button);
        streeView_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No position yet, so no place to open the street view at.
                if (curPoint == null)
                    return;
                // Street view URI built from the current point and the compass heading, in the
                // form cbll=lat,lon&cbp=1,heading,,0,1.0.
                String url = "google.streetview:cbll=" + ((double) (curPoint.getLatitudeE6()) / 1000000.0) + "," + ((double) (curPoint.getLongitudeE6()) / 1000000.0) + "&cbp=1," + mValues[0] + ",,0,1.0";

                // StreeViewDisp receives the URI as the street_view_uri extra.
                Intent nextIntent = new Intent().setClass(Park2.this, StreeViewDisp.class);
                nextIntent.putExtra("street_view_uri", url);
                startActivity(nextIntent);
            }
        });

        flashlight_button = (ImageButton) findViewById(R.id.flashlight);
        flashlight_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flash control without an open camera; surfaceChanged also hides this button
                // when the camera has no flash modes.
                if (mCamera == null)
                    return;
                // Cycles 1, 2, 1, and so on. Without supported flash modes the counter still
                // advances but nothing else changes.
                flashMode ++;
                if (flashMode > flashModeMax)
                    flashMode = 1;


                p = mCamera.getParameters();
                if (p.getSupportedFlashModes() != null) {
                    switch (flashMode) {
                        case 1:
                            flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mCamera.setParameters(p);
                            break;
                        case 2:
                            flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mCamera.setParameters(p);
                            break;
                    }
                }
            }
        });
        park_direction = (ImageButton) findViewById(R.id.park_direction);
        park_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bearing source is read again on each sensor event and GPS fix, so a switch
                // takes effect on the next one.
                directionMode ++;
                if (directionMode > directionModeMax)
                    directionMode = 1;
                switch (directionMode) {
                    case 1:
                        park_direction.setImageResource(R.drawable.ic_bot_directioncomp);
                        park_direction_prompt.setText(getString(R.string.unpark_compass_str));
                        break;
                    case 2:
                        park_direction_prompt.setText(getString(R.string.unpark_gps_str));
                        park_direction.setImageResource(R.drawable.ic_bot_directiongps);
                        break;
                }
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Accepted when there is either a non-empty trimmed note or a known position; with
                // neither, a toast asks for a position.
                if ((editText.getText().toString().trim().length() > 0) || (curPoint != null)) {
                    Intent intent = new Intent();
                    // The caller receives the trimmed note with one trailing space appended.
                    intent.putExtra("inputTXT", editText.getText().toString().trim() + " ");
                    setResult(Activity.RESULT_OK, intent);
                    // With no position, the spot is stored with both microdegree coordinates at
                    // -1.
                    if (curPoint == null)
                        parkM.park(new GeoPoint(-1, -1), editText.getText().toString().trim(), countryCode);
                    else
                        parkM.park(new GeoPoint(curPoint.getLatitudeE6(), curPoint.getLongitudeE6()), editText.getText().toString().trim(), countryCode);
                    // finish delivers the RESULT_OK set above to the calling activity.
                    finish();
                }
                else {
                    // Custom toast built from the customtoast layout's text view and shown
                    // centred.
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.customtoast, null);
                    TextView text = (TextView) layout.findViewById(R.id.toasttext);
                    Context context = getApplicationContext();
                    Toast toast = new Toast(context);
                    text.setText(getString(R.string.unpark_no_position_str));
                    toast.setView(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Finishes without calling setResult, so the caller gets the default cancelled
                // result.
                finish();
            }

        });

    }
    @Override
    public void onMapReady(GoogleMap gm) {
        // Starts in satellite view. Zoom 19 is applied only here, when a position is already
        // known.
        googleMap = gm;
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);

        // If there is no position yet, the first GPS fix later centres the map but leaves the zoom
        // unchanged.
        if(curPoint != null) {
            curPointGM = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(19));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(curPointGM));
        }
    }

    /**
     * Builder(currentPlace) keeps the current zoom and tilt and replaces only the bearing and
     * target. The map turns around the car's point, or around the current camera target if there
     * is no point yet, and moves without animation.
     */
    private void updateCameraBearding(float bearing) {
        CameraPosition currentPlace = googleMap.getCameraPosition();
        LatLng curLatLng;
        if (curPoint == null)
            curLatLng = currentPlace.target;
        else
            curLatLng = new LatLng(curPoint.getLatitude(), curPoint.getLongitude());

        CameraPosition cameraPosition = new CameraPosition.Builder(currentPlace)
                .bearing(bearing)
                .target(curLatLng)
                .build();
        googleMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }
    /**
     * Picks the best enabled location provider and reads its last known location.
     */
    public void getLocationProvider() {
        // Asks for a fine, low-power provider with bearing and speed, limited to enabled
        // providers. Any exception is printed, leaving mLocation01 unchanged so onCreate falls
        // back to the network provider.
        try{
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
            mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Multiplies by 1e6 and truncates toward zero, e.g. 25.0339645 becomes 25033964 and
     * -121.5654177 becomes -121565417. Returns null for a null location or on an exception.
     */
    private GeoPoint getGeoByLocation(Location loc) {
        GeoPoint gp = null;
        try {
            if (loc != null) {
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();

                /// Mapquest MAPS API assumed
                int iLat = (int) (latitude * 1E6);
                int iLong = (int) (longitude * 1E6);
                gp = new GeoPoint(iLat, iLong);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gp;
    }
    /**
     * Asks Geocoder for one match and retries while the list is empty, so it makes at most 21
     * blocking requests. Returns null when nothing is found or an exception is printed.
     */
    private GeoPoint getGeoPointByAddress(String inAddress) {
        GeoPoint gp = null;
        try {
            Geocoder coder = new Geocoder(this, Locale.getDefault());
            List<Address> address = coder.getFromLocationName(inAddress,1);
            int count = 0;
            while(address.size() == 0){
                if (count >= 20)
                    break;
                address = coder.getFromLocationName(inAddress,1);
                count++;
            }
            if (address.isEmpty()) return gp;
            Address location = address.get(0);
            gp = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gp;
    }
    /**
     * returns address by GeoPoint
     */
    public String getAddressbyGeoPoint(GeoPoint gp){
        String ret = "";
        try{
            if(gp!=null){
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                double geoLatitude = (double)gp.getLatitudeE6()/1E6;
                double geoLongitude = (double)gp.getLongitudeE6()/1E6;
                List<Address> addresses = geocoder.getFromLocation(geoLatitude, geoLongitude,1);
                StringBuilder stringBuilder = new StringBuilder();
                if(addresses.size() > 0)
                {
                    Address address = addresses.get(0);
                    for(int n = 0; n<=address.getMaxAddressLineIndex(); n++)
                    {
                        stringBuilder.append(address.getAddressLine(n) + "\n");
                    }
                }

                ret = stringBuilder.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Camera.open() opens the first back-facing camera, and the preview is attached to
            // this activity's surface.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch(Exception e) {
            // The camera opened above is released if the preview display cannot be attached,
            // leaving mCamera null. A camera held by another app throws, and a device without a
            // back camera returns null; the screen then runs without a preview.
            if (mCamera != null)
                mCamera.release();
            mCamera = null;
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Nothing to configure without a surface or an open camera.
        if (surfaceHolder.getSurface() == null || mCamera == null) return;

        try {
            // Any running preview must stop before the surface is set again; errors are ignored
            // because on the first call no preview has started yet.
            mCamera.stopPreview();
        } catch (Exception e) {
        }


        p = mCamera.getParameters();
        // Hides the flash button when the camera reports no flash modes.
        if(p.getSupportedFlashModes() == null) {
            flashlight_button.setVisibility(View.INVISIBLE);
            flashlight_button.invalidate();
        }

        try {
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        // Restarts the preview on the new surface; this runs on every format or size change.
        mCamera.startPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops and then releases the camera so it is free while the surface is gone;
        // surfaceCreated opens it again when the surface returns.
        stopCamera();
        if (mCamera != null)
            mCamera.release();
        mCamera = null;
    }

    /**
     * Sets JPEG format and a 1024x768 picture size, then starts the preview; failures are only
     * printed.
     */
    private void initCamera(){
        if(mCamera != null){
            try{
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                parameters.setPictureSize(1024,768);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Stops the preview but keeps the camera open; releasing it is left to the caller.
     */
    private void stopCamera(){
        if(mCamera != null){
            try{
                mCamera.stopPreview();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four sensors go to one listener, which uses only accelerometer and magnetometer
        // events for the heading.
        Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor orientSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        mSensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_UI);

        mSensorManager.registerListener(sensorEventListener, gyroSensor, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListener, orientSensor, SensorManager.SENSOR_DELAY_UI);

        // Resetting these makes the heading wait for a fresh pair of readings after resume;
        // mCurRotation keeps its old value, so smoothing continues from it.
        mLastAccelerometerSet = false;
        mLastMagnetometerSet = false;

        av.resume();

    }

    @Override
    protected void onPause() {
        // Stops all sensor events while paused; GPS updates continue until onDestroy.
        mSensorManager.unregisterListener(sensorEventListener);

        av.pause();

        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Stops GPS updates and drops the keep-screen-on flag set in onCreate.
        mLocationManager01.removeUpdates(mLocationListener01);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        av.destroy();

        super.onDestroy();
    }
}

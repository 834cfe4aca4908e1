/*
 * Guides the user back to a saved car position with a map, a camera preview and three drawn layers
 * that show the distance, the bearing to the car relative to the device heading, and the current
 * speed. GPS fixes go to mLocationListener01, which updates curPoint, nextDistance, nextBearing
 * and driveBearing, and zooms, recentres and turns the map. Accelerometer and magnetometer
 * readings go to sensorEventListener, which smooths a compass heading into mValues[0] and
 * invalidates the layers. The inner view classes read these shared fields in onDraw, and the guide
 * arrow and the red arrow wait for the first fix to clear firstFix. onCreate builds the views,
 * location updates and camera surface callbacks; onResume and onPause attach and detach the
 * sensors and the radar; OK calls parkM.unPark() with RESULT_OK and cancel just finishes.
 */
package com.w.argps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.w.driving.DrivingDirections;
import com.w.driving.MyOverlay;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/** ======================== select UNPARK ================*/
/** ============== Unpark Distance and angle ===============*/
public class UnPark extends MapActivity implements SurfaceHolder.Callback {

	private static final int MENU_STANDARD = 2;
	private static final int MENU_METRIC = 3;
	private static final String RADAR = "radar";
	private static final String PREF_METRIC = "metric";
	
	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	
	/**
	 * Radar widget from the layout. It receives orientation events, its own GPS updates and the
	 * metric setting directly; onResume registers it and onPause releases it.
	 */
	private RadarView mRadar;
	/**
	 * Preferences file named by RADAR; only PREF_METRIC is read and written in this class.
	 */
	private SharedPreferences mPrefs;
	private DrawOnTop mView;
	private DrawDriveDirection mViewDrive;
	private DrawRoadPathFix mViewRoadFix;
	
	/**
	 * Source of the saved car position, its country code and the getFloorAreaSlot() text, and the
	 * object whose unPark() runs when OK is pressed.
	 */
	private Parking parkM;
	private Context context;
	private Button okButton;
	private Button cancelButton;
	private EditText editText;
	private TextView latText;
	private TextView lonText;
	private TextView speedUnit;
	private TextView unparkNoGPS;
	private TextView nextDistantText;
	private TextView unpark_direction_prompt;
	private RotatingLinearLayout rMapView;
	
	private ImageView glogo;

	/**
	 * Two-letter country code from the intent or the saved park record. "US" and "GB" select
	 * miles, feet and mph in every unit choice in this class, and any other value selects metric
	 * units.
	 */
	private String countryCode="";
	private String strLocationProvider;
	private MapView mapView;
	/**
	 * Both fields hold the system location service. mLocationManager01 feeds mLocationListener01
	 * from onCreate to onDestroy, while mLocationManager feeds mRadar only between onResume and
	 * onPause.
	 */
	private LocationManager mLocationManager;
	private LocationManager mLocationManager01;
	private SensorManager mSensorManager;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Point where the map was last recentred; the map moves again only once a fix is 10 m or more
	 * from it.
	 */
	private GeoPoint checkPoint;
	/**
	 * Point from which the travel bearing is measured; a new driveBearing is taken only once a fix
	 * is 3 m or more away, so smaller position changes keep the old bearing.
	 */
	private GeoPoint checkPoint2;
	/**
	 * Saved car position in integer micro-degrees; exactly -1 in both coordinates sets parkNull in
	 * onCreate.
	 */
	private GeoPoint parkPoint;
	/**
	 * Latest position as a GeoPoint, null until a last-known location or a new fix exists; the
	 * street view button does nothing while it is null.
	 */
	private GeoPoint curPoint;
	private boolean samePointFlag;
	private MapController mMapController;
	private Location mLocation01;

	private String speedStr;
	private String nextInfoStr;
	private String nextDistantStr;
	/**
	 * Whole-number formats. DecimalFormat rounds half-even by default, so 22.5 prints 22 and 23.5
	 * prints 24.
	 */
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	/**
	 * Zoom level last sent to the map and also the starting zoom; setZoom is called again only
	 * when the computed level differs from it.
	 */
	private int old_intZoomLevel = 20;
	/**
	 * Speed in km/h from the latest fix; DrawRoadPathFix converts it to mph for US and GB.
	 */
	private double driveSpeed = 0;
	/**
	 * Bearing in degrees 0..360 used in GPS direction mode. On the first fix it is the bearing to
	 * the car, after that the direction of travel over each 3 m step; with no saved car its first
	 * value comes from the compass.
	 */
	private float driveBearing;
	/**
	 * Output array of Location.distanceBetween, reused by every call: [0] distance in metres, [1]
	 * initial bearing in -180..180, [2] final bearing.
	 */
	private float[] results = new float[3];
	private double passDistance;
	private double passDistance2;

	/**
	 * True until the first GPS fix. While true, onLocationChanged still has its one-time setup to
	 * do and both arrow layers skip position-based drawing.
	 */
	private boolean firstFix = true;
	private double maxAcceleration = 0;
	private double currentAcceleration;
	private boolean errDisChkFlag = true;
	
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000;

	/**
	 * 1 shows the satellite map, 2 the street map (the start value), 3 hides the map.
	 * DrawRoadPathFix and DrawOnTop change their colours in mode 3.
	 */
	private int mapMode = 2;
    private int mapModeMax = 3;
    
    /**
     * 1 torch off, 2 torch on; cycled by the flashlight button.
     */
    private int flashMode = 1;
    private int flashModeMax = 2;
    
    /**
     * 1 turns the map and arrows by the compass heading mValues[0], 2 by the GPS travel bearing
     * driveBearing.
     */
    private int directionMode = 1;
    private int directionModeMax = 2;
	
	/**
	 * Tip offsets of the guide arrow in pixels, recomputed on every DrawRoadPathFix.onDraw:
	 * X_EXTEND ends as the tip's x and Y_EXTEND as the extra height added to the tip.
	 */
	private long X_EXTEND = 200;
	private long Y_EXTEND;
	/**
	 * Offsets in metres relative to the device heading, X to the right and Y ahead. NR1D is the
	 * fixed start (0, 5) and NR2D is the car, both set in DrawRoadPathFix.onDraw.
	 */
	private long NR1D_X = 0;		
	private long NR1D_Y = 0;
	private long NR2D_X = 0;		
	private long NR2D_Y = 0;
	long absNR2D_X = 0;
	long absNR2D_Y = 0;
	
	/**
	 * Fill and stroke colours of the guide arrow in map mode 3. Within 120 m of the car the blink
	 * logic changes them.
	 */
	private int dirColor;
	private int dirColor_2;          
	/**
	 * Counts guide-arrow draws within 120 m. At 15 the colour toggles and the count restarts;
	 * light_off records which colour was set last.
	 */
	private int light_sleep_cnt;   
	boolean light_off = false;
	
	/**
	 * Bearing from the current fix to the car, 0..360. It equals driveBearing when the fix matches
	 * the car point exactly or when no car is saved.
	 */
	private double nextBearing;
	/**
	 * Metres to the car. It is 0 before the first fix, at the car point and whenever no car is
	 * saved.
	 */
	private double nextDistance;
	
	/**
	 * Camera parameters, written by surfaceChanged and by the flashlight button, each reading them
	 * fresh from mCamera.
	 */
	private Camera.Parameters p;
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed. It is null when opening failed,
	 * and the flashlight button then returns at once.
	 */
	private Camera mCamera;
	
	private ImageButton flashlight_button;
	private ImageButton unpark_direction;
	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private Camera mCamera2;
	/**
	 * Scale factor for all drawing: screen height in pixels over a 320-pixel reference, e.g. a
	 * 640-pixel-high landscape screen gives 2.
	 */
	private float pd2Pix;
	private float pd2PixOverlay;
	/**
	 * Build.VERSION.SDK_INT. From API 14 the map is turned with View.setRotation, below that
	 * through the RotatingLinearLayout wrapper.
	 */
	private int curApiVersion;
	
	
	/* Gyro Filter */
	private AngleLowpassFilter alfM;

    private static final float NS2S = 1.0f / 1000000000.0f;
    private float timestamp;
	private float[] angle = new float[3];
	private float[] values = new float[3];
	/**
	 * mValues[0] is the filtered compass azimuth plus 90 degrees, in -90..270. The map rotation,
	 * both arrow layers, relBearing in DrawRoadPathFix and the street view heading all use it; it
	 * is 0 until the first sensor reading.
	 */
	private float[] mValues = new float[3];

	private int angSkipCNT = 0;
	
	/**
	 * True when no car position is saved. Location updates then only track the user, and the
	 * distance stays 0.
	 */
	private boolean parkNull = false;


	/**
	 * Sixty rows of {width, height} in a 2560×1920 reference space, indexed by forward distance in
	 * 10 m steps. DrawRoadPathFix scales widths by pWidth/2560 and heights by pHeight/1920;
	 * heights grow and widths shrink from row to row, so a farther car puts the arrow tip higher
	 * and narrower.
	 */
	private double[][] path_w_h_t = {        /* 60 points */
		{776.0, 343.0}, {424.0, 470.0}, {271.0, 518.0}, {204.0, 539.0}, {150.0, 556.0},
		{131.0, 562.0}, {118.0, 566.0}, {105.0, 570.0}, {100.0, 572.0}, {95.0, 574.0},
		{90.0, 576.0}, {85.0, 578.0}, {80.0, 580.0}, {75.0, 582.0}, {70.0, 584.0},
		{65.0, 586.0}, {60.0, 588.0}, {56.0, 590.0}, {53.0, 592.0}, {51.0, 594.0},
		{50.0, 596.0}, {49.0, 598.0}, {48.0, 600.0}, {47.0, 602.0}, {46.0, 604.0},
		{45.0, 605.5}, {44.0, 607.0}, {43.0, 608.5}, {42.0, 610.0}, {41.0, 611.5},
		{40.0, 613.0}, {39.0, 614.5}, {38.0, 616.0}, {37.0, 617.5}, {36.0, 619.0},
		{35.0, 620.5}, {34.0, 622.0}, {33.0, 623.5}, {32.0, 625.0}, {31.0, 626.5},
		{30.0, 628.0}, {29.0, 629.0}, {28.0, 630.0}, {27.0, 631.0}, {26.0, 632.0},
		{25.0, 633.0}, {24.0, 634.0}, {23.0, 635.0}, {22.0, 636.0}, {21.0, 637.0},
		{20.0, 638.0}, {19.0, 639.0}, {18.0, 640.0}, {17.0, 641.0}, {16.0, 642.0},
		{15.0, 643.0}, {14.0, 644.0}, {13.0, 645.0}, {12.0, 646.0}, {11.0, 647.0},
	};
	
    
    /**
     * Scratch rotation matrix and the azimuth/pitch/roll output of SensorManager.getOrientation,
     * reused on every sensor event.
     */
    private final float[] mRotationM = new float[9];
    private final float[] mRotationV = new float[3];
    
    /**
     * Filtered azimuth in degrees, kept in -180..180 by the wrap after each step.
     */
    private float mCurRotation = 0f;
    
    /**
     * Latest accelerometer and magnetometer vectors; each event of that type copies into its
     * array.
     */
    private float[] mAccelV = new float[3];
    private float[] mMagnetV = new float[3];

    /**
     * Both flags must be true before a heading is computed. onResume clears them, so the first
     * heading after a resume waits for fresh readings from both sensors.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    
    /**
     * Receives GPS fixes every 300 ms from onCreate to onDestroy and updates position, distance,
     * bearings, zoom, centre, map rotation and the distance label.
     */
    public final LocationListener mLocationListener01 = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        	mLocation01=location;

        	if(mLocation01 != null) {
        		// Coordinates become integer micro-degrees, so the exact-match test and every
        		// later distanceBetween call work on values truncated to 1E-6 degree.
        		curPoint = getGeoByLocation(mLocation01);
    			
    			if(!parkNull) {
	                // One-time setup on the first fix. Both checkpoints start here, so the 10 m
	                // and 3 m thresholds are measured from this point.
	                if(firstFix){
	                	checkPoint = curPoint;
	                	checkPoint2 = curPoint;
	    				Location.distanceBetween(curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, parkPoint.getLatitudeE6()/1E6, parkPoint.getLongitudeE6()/1E6, results);
	    				// distanceBetween returns bearings in -180..180. Adding 360 and taking the
	    				// remainder maps them to 0..360, e.g. -90 becomes 270 and 45 stays 45.
	    				driveBearing = (results[1]+360) % 360;
	    				
	    				// GPS direction mode turns the map against the bearing so that the bearing
	    				// points up on screen; API 14 and later rotate the MapView itself.
	    				if(directionMode==2) {
	    		    		if(curApiVersion >= 14) {

	    						mapView.setRotation(-driveBearing);
	    						mapView.invalidate();
	    		    		}else {
	    			    		rMapView.setBearing(driveBearing);
	    				   		rMapView.invalidate();
	    			      	}
	    				}

	                	unparkNoGPS.setVisibility(View.INVISIBLE);
	                	
	                	firstFix = false;
	                }

	                // getSpeed() is in m/s and 3.6 converts it to km/h, e.g. 10 m/s gives 36 km/h.
	                driveSpeed = location.getSpeed()*3.6;
	                
	    			samePointFlag = false;
	    			// An exact E6 match gives distance 0, and distanceBetween would then return
	    			// bearing 0 instead of a direction, so the previous driveBearing is used as
	    			// the bearing to the car.
	    			if(curPoint.getLatitudeE6() == parkPoint.getLatitudeE6() && curPoint.getLongitudeE6() == parkPoint.getLongitudeE6()) {
	    				samePointFlag = true;
	    			}
	                
	                if(samePointFlag) {
	                	nextDistance = 0;
	                	nextBearing = driveBearing;
	                }else{
	    				
	    				Location.distanceBetween(curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, parkPoint.getLatitudeE6()/1E6, parkPoint.getLongitudeE6()/1E6, results);
	    	            nextDistance = results[0];
	    	            nextBearing = (results[1]+360) % 360;
	                }
	    	           
    				//***** mapZoom *****//
    				int intZoomLevel;
    				double curToCenter;
    				// Zoom from distance to the car: curToCenter = d * 3.3 / 1.8 / sqrt(51200), then
    				// level = (int)(18 - ln(curToCenter)), clamped to 16..20. Example: 100 m gives
    				// 0.81, ln -0.21, level 18. 1000 m gives 15, clamped to 16. 10 m gives 20.
    				curToCenter = (nextDistance*3.3/1.8);
    				curToCenter = curToCenter/Math.sqrt(1024*10*10*0.5);
    				
    				intZoomLevel=(int) (18-Math.log(curToCenter));
    				
    				if(intZoomLevel<16)
    					intZoomLevel=16;
    				else if(intZoomLevel>=20)
    					intZoomLevel=20;
    
    				if(intZoomLevel != old_intZoomLevel) {
    					mMapController.setZoom(intZoomLevel);
        				old_intZoomLevel=intZoomLevel;
    				}
    		
    				// The map is recentred only after 10 m of movement from the last centre, not
    				// on every fix.
    				Location.distanceBetween(checkPoint.getLatitudeE6()/1E6, checkPoint.getLongitudeE6()/1E6, curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, results);
    				passDistance = results[0];
    				if(passDistance >= 10) {
    					mMapController.setCenter(curPoint);
    					checkPoint = curPoint;
    				}
    				
    				Location.distanceBetween(checkPoint2.getLatitudeE6()/1E6, checkPoint2.getLongitudeE6()/1E6, curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, results);
    				passDistance2 = results[0];
    				// A new travel bearing is taken only once the user has moved 3 m from
    				// checkPoint2; shorter steps keep the old bearing and the old map rotation.
    				if(passDistance2 >= 3) {
    					driveBearing = (results[1]+360) % 360;
    					
    					if(directionMode==2) {
    			    		if(curApiVersion >= 14) {
    
    							mapView.setRotation(-driveBearing);
    							mapView.invalidate();
    			    		}else {
    				    		rMapView.setBearing(driveBearing);
    					   		rMapView.invalidate();
    				      	}
    					}
    					checkPoint2 = curPoint;
    				}
	                
	                // US and GB show miles above a tenth of a mile (160.9344 m) and feet below it,
	                // e.g. 100 m gives 328ft and 500 m gives 0.3mi.
	                if(countryCode.equals("US") || countryCode.equals("GB")) {
	                    speedStr = speedFormatter.format(driveSpeed);
	                    nextInfoStr = "";
	                    
	                    if(nextDistance > 1609.344/10) {
	                    	nextDistantStr = String.format("%.1f", nextDistance/1609.344)+"mi";
	                    }else { 
	                    	nextDistantStr = mFormatter.format(nextDistance/0.3048)+"ft";
	                    }
	                    nextDistantText.setText(nextDistantStr);
	                   
	                }else {
	                    speedStr = speedFormatter.format(driveSpeed);
	                    nextInfoStr = "";
	                    
	                    // Only values above 1000 switch to km, e.g. 1500 m gives 1.5km, while
	                    // 999.6 m rounds to 1000m.
	                    if(nextDistance > 1000) {
	                    	nextDistantStr = String.format("%.1f", nextDistance/1000)+"km";
	                    }else { 
	                    	nextDistantStr = mFormatter.format(nextDistance)+"m";
	                    }
	                    nextDistantText.setText(nextDistantStr);
	                }
    			}else {  
                    // With no saved car there is no target. The first heading comes from the
                    // compass value mValues[0], and the distance and bearing to the car stay at 0
                    // and driveBearing.
                    if(firstFix){
	                	checkPoint = curPoint;
	                	checkPoint2 = curPoint;
	                	
	                	if(mValues != null) {
	                		driveBearing = mValues[0];
	                	}
	                	
	    				if(directionMode==2) {
	    		    		if(curApiVersion >= 14) {
	
	    						mapView.setRotation(-driveBearing);
	    						mapView.invalidate();
	    		    		}else {
	    			    		rMapView.setBearing(driveBearing);
	    				   		rMapView.invalidate();
	    			      	}
	    				}
	                	unparkNoGPS.setVisibility(View.INVISIBLE);
	                	
	                	firstFix = false;
	                }

	                driveSpeed = location.getSpeed()*3.6;
	                
	                nextDistance = 0;
	                nextBearing = driveBearing;
	                
    				Location.distanceBetween(checkPoint.getLatitudeE6()/1E6, checkPoint.getLongitudeE6()/1E6, curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, results);
    				passDistance = results[0];
    				if(passDistance >= 10) {
    					mMapController.setCenter(curPoint);
    					checkPoint = curPoint;
    				}
    				
    				Location.distanceBetween(checkPoint2.getLatitudeE6()/1E6, checkPoint2.getLongitudeE6()/1E6, curPoint.getLatitudeE6()/1E6, curPoint.getLongitudeE6()/1E6, results);
    				passDistance2 = results[0];
    				if(passDistance2 >= 3) {
    					driveBearing = (results[1]+360) % 360;
    					
    					if(directionMode==2) {
    			    		if(curApiVersion >= 14) {
    
    							mapView.setRotation(-driveBearing);
    							mapView.invalidate();
    			    		}else {
    				    		rMapView.setBearing(driveBearing);
    					   		rMapView.invalidate();
    				      	}
    					}
    					checkPoint2 = curPoint;
    				}
	                
	                // nextDistance is 0 in this branch, so the label always reads 0ft or 0m.
	                if(countryCode.equals("US") || countryCode.equals("GB")) {
	                    speedStr = speedFormatter.format(driveSpeed);
	                    nextInfoStr = "";
	                    
	                    if(nextDistance > 1609.344/10) {
	                    	nextDistantStr = String.format("%.1f", nextDistance/1609.344)+"mi";
	                    }else { 
	                    	nextDistantStr = mFormatter.format(nextDistance/0.3048)+"ft";
	                    }
	                    nextDistantText.setText(nextDistantStr);
	                   
	                }else {
	                    speedStr = speedFormatter.format(driveSpeed);
	                    nextInfoStr = "";
	                    
	                    if(nextDistance > 1000) {
	                    	nextDistantStr = String.format("%.1f", nextDistance/1000)+"km";
	                    }else { 
	                    	nextDistantStr = mFormatter.format(nextDistance)+"m";
	                    }
	                    nextDistantText.setText(nextDistantStr);
	                }
    			}
        	}
        }

        @Override
        public void onProviderDisabled(String provider) {
        	// Only the stored location is dropped; curPoint and the drawn values keep their last
        	// fix.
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
     * Turns accelerometer and magnetometer events into a smoothed compass heading in mValues[0],
     * then redraws the layers and, in compass mode, turns the map.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
    	
        float[] mGravity;
        float[] mGeomagnetic;
        float deltaAngle[] = new float[3];
        float[] mGyroscop;
        
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mRotationM, event.values);
            SensorManager.getOrientation(mRotationM, mRotationV);

            final int type = event.sensor.getType();
            // Only accelerometer and magnetometer events go on; gyroscope and orientation events,
            // also registered in onResume, end here.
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
    
            if (mLastAccelerometerSet && mLastMagnetometerSet) {
                // The rotation matrix needs a matching pair of readings; no inclination matrix is
                // needed, so null is passed.
                SensorManager.getRotationMatrix(mRotationM, null, mAccelV, mMagnetV );
                SensorManager.getOrientation(mRotationM, mRotationV );
                // The azimuth from getOrientation is in radians, -pi..pi, and becomes degrees in
                // -180..180.
                float rotation = (float) Math.toDegrees(mRotationV[0]);
                
                
                // rotation-angleLowpassFilter
                
                float dr = rotation - mCurRotation;
                // The difference is wrapped into -180..180 so the filter turns the short way
                // across the ±180 seam, e.g. current 170 and new -170 give dr = -340 + 360 = 20.
                if(dr > 180) {
                	dr = dr - 360;
                }else if(dr < -180) {
                	dr = dr + 360;
                }
                // Each event moves 5% of the way, e.g. from 170 with dr 20 the heading becomes
                // 171. The result is then wrapped back into -180..180, so 181 becomes -179.
                mCurRotation += (float) (dr * 0.05);
                if(mCurRotation > 180) {
                	mCurRotation = mCurRotation - 360;
                }else if(mCurRotation < -180) {
                	mCurRotation = mCurRotation + 360;
                }
                
                mValues[0] = mCurRotation + 90;

                // Each filtered reading redraws all three layers, which also paces the blink
                // counter in DrawRoadPathFix.
                if(mViewRoadFix != null) {
                	mViewRoadFix.invalidate();
                }
            	if (mView != null) {
                    mView.invalidate();
            	}
            	if (mViewDrive != null) {
            		mViewDrive.invalidate();
            	}
            	
            	// Compass mode turns the map by the heading on every reading; GPS mode turns it
            	// only in onLocationChanged.
            	if(directionMode==1) {
            		if(curApiVersion >= 14) {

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
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature come before setContentView, because
        // requestWindowFeature fails once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Keeps the screen on while this activity is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.unpark);
        
        mRadar = (RadarView) findViewById(R.id.radar);
        
        // calculate Pixel by density
        DisplayMetrics dm = new DisplayMetrics();
        // pd2Pix scales the 380×320 reference drawing to the real landscape height, and
        // pd2PixOverlay holds the display density.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pd2PixOverlay = this.getResources().getDisplayMetrics().density;
        pd2Pix = (float) dm.heightPixels / (float) 320;
        
        parkM=new Parking(this);
		alfM = new AngleLowpassFilter();

        Bundle extras = getIntent().getExtras(); 
        // Without extras countryCode keeps its initial value and metric units apply; an empty
        // value falls back to the country stored with the parked car.
        if(extras != null) {
        	countryCode = extras.getString("countryCode");
            if(countryCode.equals("")) {
            	countryCode = parkM.getParkCountryCode();
            }
        }
        
        okButton=(Button) findViewById(R.id.btn_ok);  
        cancelButton=(Button) findViewById(R.id.btn_cancel); 
        editText=(EditText) findViewById(R.id.txtEdit);
        latText=(TextView)findViewById(R.id.lat);
        lonText=(TextView)findViewById(R.id.lon);
        speedUnit=(TextView)findViewById(R.id.speedUnit);
        unparkNoGPS=(TextView)findViewById(R.id.unparkNoGPS);
        nextDistantText=(TextView)findViewById(R.id.nextDistant);
        unpark_direction_prompt=(TextView)findViewById(R.id.unpark_direction_prompt);
        rMapView=(RotatingLinearLayout)findViewById(R.id.rotating_layout_cur);
        glogo = (ImageView)findViewById(R.id.glogo);
        
        mapView=(MapView)findViewById(R.id.MapViewCur);
        mapView.setBuiltInZoomControls(true);
        mMapController=mapView.getController();
        mapView.setSatellite(false);
        editText.setEnabled(false);

        parkPoint = parkM.getLocation();
        // A saved point of exactly -1 in both E6 coordinates counts as no saved car. The flag then
        // skips the position labels, the radar target, the centring and the route overlay.
        if((parkPoint.getLatitudeE6()/1E6) == -1E-6 && (parkPoint.getLongitudeE6()/1E6) == -1E-6){
        	parkNull = true;
        }

        if(!parkNull) {
	        String  tmp="";
	        // The labels show degrees after a caption line, e.g. a stored 25033963 prints as
	        // 25.033963.
	        tmp= getString(R.string.car_pos_str)+" "+getString(R.string.pos_lat_str)+":\n"+String.valueOf(parkPoint.getLatitudeE6()/1E6);
	    	latText.setText(tmp);
	    	tmp= getString(R.string.pos_lon_str)+":\n"+String.valueOf(parkPoint.getLongitudeE6()/1E6);
	    	lonText.setText(tmp);
	        mRadar.setTarget(parkPoint.getLatitudeE6(), parkPoint.getLongitudeE6());
	        mRadar.setDistanceView((TextView) findViewById(R.id.distance));
        }
    	editText.setText(parkM.getFloorAreaSlot()); 
    	unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
    	

        curApiVersion = Build.VERSION.SDK_INT;
        
        mPrefs = getSharedPreferences(RADAR, Context.MODE_PRIVATE);
        boolean useMetric;
        // A stored preference wins. Without one the default is metric outside US and GB and
        // imperial inside them.
        if(!countryCode.equals("US") && !countryCode.equals("GB")) {
        	useMetric = mPrefs.getBoolean(PREF_METRIC, true);
        }else {
        	useMetric = mPrefs.getBoolean(PREF_METRIC, false);
        }
        mRadar.setUseMetric(useMetric);

        if(!parkNull) {
	        mMapController.setCenter(parkPoint);
        }

        context=getApplicationContext();
        if(!parkNull) {
	        // Route overlay in walking mode toward the car, added only when a car point exists.
	        mapView.getOverlays().add(new MyOverlay(null, DrivingDirections.Mode.WALKING, context, parkPoint, true));
        }
        // Starts at zoom 20, the same as old_intZoomLevel, so the first fix calls setZoom only if
        // its level differs.
        mMapController.setZoom(old_intZoomLevel);
	    
        // The three layers are added over the layout in this order, and later ones draw above
        // earlier ones: the red direction arrow is above the compass ring, and the ring is above
        // the guide arrow.
        mViewRoadFix = new DrawRoadPathFix(this);
        addContentView(mViewRoadFix, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	mView = new DrawOnTop(this);
        addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mViewDrive = new DrawDriveDirection(this);
        addContentView(mViewDrive, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        curPoint = null;
        // Seeds curPoint from the last known location of the best provider, so street view can
        // open before a new fix. firstFix stays true until onLocationChanged runs.
        getLocationProvider();
        if(mLocation01 != null) {
            curPoint = getGeoByLocation(mLocation01);
        }

		// Shows the device position on the map; onResume enables it and onPause disables it.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocationOverlay);
        
        mSurfaceView = (SurfaceView)findViewById(R.id.mSurfaceView);
        holder = mSurfaceView.getHolder();
        // This activity's surfaceCreated, surfaceChanged and surfaceDestroyed run the camera
        // preview; older camera previews need a push-buffer surface.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
              
        // setSensor
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // GPS only, at most every 300 ms and with no minimum distance. Unlike the radar's updates,
        // this stays registered through pauses until onDestroy.
        mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300 , 0, mLocationListener01);
	    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        ImageButton mapButton = (ImageButton)findViewById(R.id.map_button);
        mapButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
    			// Cycles 2 → 3 → 1 → 2, starting from the street map.
    			mapMode = mapMode + 1;
    	        if(mapMode > mapModeMax) {
    	        	mapMode = 1;
    	        }
    	        
    	        switch(mapMode) {
    	        	case 1 :
    	                mapButton.setImageResource(R.drawable.ic_tab_map);
    	                mapView.setSatellite(true);
    	                mapView.setVisibility(View.VISIBLE);
    	                break;
    	                
    	        	case 2 :
    	                mapButton.setImageResource(R.drawable.ic_bot_ar);
    	                mapView.setSatellite(false);
    	                mapView.setVisibility(View.VISIBLE);
    	                glogo.setVisibility(View.VISIBLE);
    	                break;

    	         	// Hiding the map also forces compass direction mode, because the direction
    	         	// button has no effect while the map is hidden.
    	         	case 3 :
    	                mapView.setVisibility(View.INVISIBLE);
    	                glogo.setVisibility(View.INVISIBLE);
    	                mapButton.setImageResource(R.drawable.ic_tab_earth2);
    	    	        unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
    	            	unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
	        	        directionMode = 1;
    	            	break;
            	}
        		}
  
        });
        
        ImageButton uPstreeViewButton = (ImageButton)findViewById(R.id.uPstreeView_button);
        uPstreeViewButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Without a position there is no place to open the street view at. The heading
        		// passed is mValues[0], including its +90 offset.
        		if(curPoint == null)
        			return;
        		String view_str = "google.streetview:cbll="+(curPoint.getLatitudeE6()/1E6)+","+(curPoint.getLongitudeE6()/1E6)+"&cbp="+ "1," + mValues[0] + ",,0,1.0";
        		Intent intent = new Intent().setClass(UnPark.this, StreeViewDisp.class);
        		intent.putExtra("street_view_uri", view_str);
        		startActivity(intent);
            }
        });
        
        flashlight_button = (ImageButton)findViewById(R.id.flashlight);
        flashlight_button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// With no camera there is no flash, and the mode does not advance.
        		if(mCamera == null)
        			return;
        		flashMode = flashMode + 1;
    			if(flashMode > flashModeMax)
    				flashMode = 1;
    			
                p = mCamera.getParameters(); 
                
                // Without flash support the mode still advances but nothing is applied;
                // surfaceChanged also hides the button in that case.
                if (p.getSupportedFlashModes() != null) {
    	        	switch(flashMode) {
    	    	        case 1 :
    	                	flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
				    		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						    mCamera.setParameters(p);
	    	        		break;
	    	        		 
	    	        	case 2 :
	    	        		flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
    	        		    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		    	    		mCamera.setParameters(p);
		    	    		break;
	    	        	default :
    		    	}
                }
            }
        });
        
        unpark_direction = (ImageButton)findViewById(R.id.unpark_direction);
        unpark_direction.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// The direction mode changes only while the map is visible; in mode 3 it stays on
        		// compass.
        		if(mapMode != 3) {
	        		directionMode = directionMode + 1;
	    			if(directionMode > directionModeMax)
	    				directionMode = 1;
	    			
	    	        switch(directionMode) {
	    	        	case 2 :
    	            		unpark_direction_prompt.setText(getString(R.string.unpark_gps_str));
    	            		unpark_direction.setImageResource(R.drawable.ic_bot_directiongps);
	    	        		break;
	    		    		 
	    	        	case 1 :
	    	        		unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
	            		    unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
	    		    		break;
	    	        	default :
	    	        		break;
	    	    	}
        		}
            }
        });

        
        
        okButton.setOnClickListener(new OnClickListener(){
    		@Override
            public void onClick(View v){
    			// RESULT_OK is set before parkM.unPark() and finish(). Cancel finishes without
    			// setting a result, which the caller receives as RESULT_CANCELED.
    			Intent itt = new Intent();
    			setResult(RESULT_OK,itt);
    			parkM.unPark();
    			UnPark.this.finish();
               }
    		}); 

        cancelButton.setOnClickListener(new OnClickListener(){
    		@Override
            public void onClick(View v){
    			UnPark.this.finish();
               }
    		}); 
    }

    /**
     * Picks the best enabled provider for fine accuracy with bearing and speed, and reads its last
     * fix into mLocation01. When there is no fix the field becomes null; when no provider is
     * enabled the call throws, the exception is only logged and the field is left unchanged.
     */
    public void getLocationProvider() {
        try{
            Criteria criteria = new Criteria();
            criteria.setAccuracy( Criteria.ACCURACY_FINE );
            criteria.setAltitudeRequired( false );
            criteria.setBearingRequired( true );
            criteria.setSpeedRequired( true );
            criteria.setCostAllowed( true );
            criteria.setPowerRequirement(Criteria.POWER_LOW);

        	strLocationProvider = mLocationManager01.getBestProvider(criteria, true);
        	mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * Converts degrees to integer micro-degrees by multiplying by 1E6 and truncating toward zero,
     * e.g. 25.0339639 gives 25033963; a null location gives null.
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
     * Geocodes an address to a GeoPoint, retrying up to 20 more times while the result list is
     * empty, so at most 21 lookups. It returns null when none succeeds or a lookup throws.
     */
    @SuppressWarnings({ "deprecation", "unused" })
	private GeoPoint getGeoPointByAddress(String address) {
		GeoPoint geoPoint = null;
		try {
			Geocoder gc = new Geocoder(this, Locale.getDefault());
            List<Address> lstAddress = gc.getFromLocationName(address, 1);
            
            int count = 0;
            while(lstAddress.size()==0 && count<20) {
            	lstAddress = gc.getFromLocationName(address, 1);
            	count++;
            }
            
            if (!lstAddress.isEmpty()) {
                Address adsLocation = lstAddress.get(0);
                double geoLatitude = adsLocation.getLatitude() * 1E6;
                double geoLongitude = adsLocation.getLongitude() * 1E6;

                geoPoint = new GeoPoint((int) geoLatitude, (int) geoLongitude);
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
		return geoPoint;
	}
    
    /**
     * Reverse-geocodes a point to its first address, with each line followed by a newline, e.g.
     * two lines give "line0\nline1\n". Null input, no result or any exception give an empty
     * string.
     */
    public String getAddressbyGeoPoint(GeoPoint gp) {
		
		String searchedLocation = "";
		
		if(gp != null) {
			
			try {
			    Geocoder selected_place_geocoder = new Geocoder(this, Locale.getDefault());
			    List<Address> address;
			
			    double latitude = gp.getLatitudeE6()/1E6;
			    double longitude = gp.getLongitudeE6()/1E6;
	
			    address = selected_place_geocoder.getFromLocation(latitude, longitude, 1);
			    StringBuilder builder = new StringBuilder();
		
			    if(address.size() > 0) {
	        		Address address_result = address.get(0);
			        for (int i = 0; i <= address_result.getMaxAddressLineIndex(); i++) {
				        builder.append(address_result.getAddressLine(i)).append("\n");
			        }
	                searchedLocation=builder.toString();
			    }
			} catch (Exception e) {
	            e.printStackTrace();
			}
		}
		return searchedLocation;
    }
    
	/**
	 * Opens the default camera once the preview surface exists and attaches it to the holder; the
	 * preview itself starts in surfaceChanged.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
    	try {
            // If did not set the SurfaceHolder, there will be no preview
        	mCamera = Camera.open();
        	mCamera.setPreviewDisplay(this.holder);
        } catch (Exception e) {
            // A camera held by another app throws, and a device without a back camera returns
            // null; the screen then runs without a preview.
            if(mCamera != null)
                mCamera.release();
            mCamera = null;
        }
	}

	/**
	 * Runs after surfaceCreated and on every size or format change. It stops the preview, checks
	 * for flash support, reattaches the display and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        // Make sure to stop the preview before resizing or reformatting it.
        if (holder.getSurface() == null || mCamera == null){
          // preview surface or camera does not exist
          return;
        }

        // stop preview before making changes
        try {
        	mCamera.stopPreview();
        } catch (Exception e){
          // ignore: tried to stop a non-existent preview
        }

    	p = mCamera.getParameters();
    	
        // Without flash modes the flashlight button is hidden.
        if (p.getSupportedFlashModes() == null) {
        	flashlight_button.setVisibility(View.INVISIBLE);
        	flashlight_button.invalidate();
        }

        try {
        	mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        // start preview with new settings
    	mCamera.startPreview();
	}
			
			
	/**
	 * Stops the preview and releases the camera while the surface is gone; surfaceCreated opens it
	 * again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	stopCamera();
        if(mCamera != null)
            mCamera.release();
        mCamera = null;	

	}

	
	/**
	 * Sets JPEG pictures of 1024×768 and starts the preview; failures such as an unsupported
	 * picture size are only logged.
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

	/**
	 * Stops the preview if a camera is open and logs any failure; surfaceDestroyed calls it before
	 * the release.
	 */
	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Registers the heading listener and the radar for sensor events, starts the radar sweep and
     * its GPS updates, and enables the location overlay; onPause reverses each of these.
     */
    @Override
    protected void onResume() {
    	super.onResume();

        Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mags = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyros = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        mSensorManager.registerListener(sensorEventListener, accel, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListener, mags, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListener, gyros,  SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListener, orientation,  SensorManager.SENSOR_DELAY_UI);

        // The radar uses the older SensorManager listener API, with the orientation sensor at game
        // rate.
        mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
        mLastAccelerometerSet = false;
        mLastMagnetometerSet = false;

        mRadar.startSweep();
        // Radar position updates from GPS, at most every 1000 ms and only after 1 m of movement.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);

        myLocationOverlay.enableMyLocation();
    }

    @Override
    protected void onPause()  {
        // Removes the heading listener from all four sensors at once; mLocationListener01 keeps
        // receiving fixes until onDestroy.
        mSensorManager.unregisterListener(sensorEventListener);
        mSensorManager.unregisterListener(mRadar);
        mLocationManager.removeUpdates(mRadar);
        mRadar.stopSweep();
        super.onPause();
        myLocationOverlay.disableMyLocation();
    }

    @Override
    public void onDestroy() {
    	// Stops the GPS updates registered in onCreate.
    	mLocationManager01.removeUpdates(mLocationListener01);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    /**
     * Saves the unit choice and applies it to the radar; commit writes synchronously.
     */
    private void setUseMetric(boolean useMetric) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(PREF_METRIC, useMetric);
        editor.commit();
        mRadar.setUseMetric(useMetric);
    }
    
	/**
	 * Reports that no route is displayed.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
// *View Class TO Draw  ********************************************************************************
class DrawRoadPathFix extends View {

		/**
		 * Paths and paints are recreated in every onDraw, so these fields only hold the last
		 * frame's objects.
		 */
		private Paint textPaint;
		private Paint textPaintSpeed;
        private Paint mPaint = new Paint();
        private Path mPath = new Path();
        private Path mPath2 = new Path();
        private Path mPath3 = new Path();
        private Path dirPath = new Path();
        private Path dirPath2 = new Path();
        private Path dirPath3 = new Path();
        private Path mPath2_2 = new Path();
        private Path mPath3_2 = new Path();
        private Paint paintNR1;
        private Paint paintNR1_f;
        private Paint paintNR2;
        private Paint paintNR2_f;
        private Paint paintNR3;
        private Paint paintNR3_f;
        
        private Paint paintDirPath;
        private Paint paintDirPath2;
        private Paint paintDirPath3;
        private long posX;

		public DrawRoadPathFix(Context context) 
		{
			super(context);
		}

        /**
         * After the first fix, draws a filled and outlined arrow from the bottom centre toward the
         * car as seen from the device heading, then the speed, and in map mode 3 the distance
         * beside the tip. Coordinates are built with y growing upward and flipped with pHeight - y
         * just before drawing.
         */
        @Override
        protected void onDraw(Canvas canvas) {
        	Paint mPaint = this.mPaint;
        	mPath = new Path();
        	mPath2 = new Path();
        	mPath3 = new Path();
        	dirPath = new Path();
        	dirPath2 = new Path();
        	dirPath3 = new Path();
        	mPath2_2 = new Path();
        	mPath3_2 = new Path();
        	
        	// Line width scales with pd2Pix, e.g. 10 px at pd2Pix 2.
        	int pathLineWidth = (int) (5 * pd2Pix);
        	paintNR1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR1.setStrokeWidth(5 * pd2Pix);
        	paintNR1.setStyle(Style.STROKE);
        	paintNR1_f = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR1_f.setStrokeWidth(5 * pd2Pix);
        	paintNR1_f.setStyle(Style.FILL_AND_STROKE);

        	paintNR3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR3.setStrokeWidth(pathLineWidth);
        	paintNR3.setStyle(Style.STROKE);
        	paintNR3_f = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR3_f.setStrokeWidth(pathLineWidth);
        	paintNR3_f.setStyle(Style.FILL_AND_STROKE);

        	paintDirPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintDirPath.setStrokeWidth(1 * pd2Pix);
        	paintDirPath.setStyle(Style.STROKE);
        	paintDirPath.setColor(0xaaffffff);
        	paintDirPath2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintDirPath2.setStrokeWidth(1 * pd2Pix);
        	paintDirPath2.setStyle(Style.STROKE);
        	paintDirPath2.setColor(0xffff0000);
        	paintDirPath3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintDirPath3.setStrokeWidth(1 * pd2Pix);
        	paintDirPath3.setStyle(Style.STROKE);
        	paintDirPath3.setColor(0xff00ff00);
        	
        	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        	textPaint.setColor(Color.RED);
        	textPaint.setFakeBoldText(true);
        	textPaint.setSubpixelText(true);
        	textPaint.setTextSize(20 * pd2Pix);
        	
        	textPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
        	textPaintSpeed.setColor(0xffff4200);
        	textPaintSpeed.setFakeBoldText(true);
        	textPaintSpeed.setSubpixelText(true);
        	textPaintSpeed.setTextSize(72 * pd2Pix);
		      
		    // The speed text gets a shadow only while the map is shown.
		    if(mapMode != 3) {
		        textPaintSpeed.setShadowLayer(10 * pd2Pix, 5 * pd2Pix, 5 * pd2Pix, Color.BLACK);
		    }

        	mPaint.setAntiAlias(true);
        	mPaint.setStyle(Paint.Style.FILL);
        	paintNR2_f = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR2_f.setStrokeWidth(pathLineWidth);
        	paintNR2_f.setStyle(Style.FILL_AND_STROKE);
        	paintNR2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        	paintNR2.setStrokeWidth(pathLineWidth);
        	paintNR2.setStyle(Style.STROKE);
      	
        	// The reference size is 380×320 scaled by pd2Pix, e.g. 760×640 at pd2Pix 2, which
        	// gives min_V_KPW = round(30/2/2560 × 760) = round(4.45) = 4.
        	int pWidth = (int) (380 * pd2Pix);
        	// narrowest half width of the direction arrow
        	long min_V_KPW = Math.round(30.0/2/2560 * pWidth);
        	
        	paintNR1.setColor(0xffff9900);
        	paintNR1_f.setColor(0x88ff9900);
        	paintNR1.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
        	paintNR1_f.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
        	
        	
        	paintNR2.setColor(0x88ff9900);
        	paintNR2_f.setColor(0x8887cefa);
        	paintNR2.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
        	paintNR2_f.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
        	
        	mPaint.setColor(0xff9900);
        	
        	paintNR3.setColor(0x88ff9900);
        	paintNR3_f.setColor(0x88ff9900);
        	
        	if(mapMode != 3) {
	        	paintNR1.setColor(0xff9900);
	        	paintNR1_f.setColor(0xff9900);
	        	paintNR2.setColor(0xff9900);
	        	paintNR2_f.setColor(0x87cefa);
	        	mPaint.setColor(0xff9900);
	        	paintNR3.setColor(0xff9900);
	        	paintNR3_f.setColor(0xff9900);
        	}
        	
        	int pHeight = (int) (320 * pd2Pix);
        	int half_pWidth = pWidth/2;
        	
        	// Path2 For near distant
        	int startPoint = pHeight*2/5;
            
            // Moves the origin to the horizontal centre and down by 0 for pd2Pix up to 1.5, by
            // (pd2Pix - 1.5) × 34 below 3, and by 34 × pd2Pix from 3 on, e.g. 17 px at pd2Pix 2.
            if(pd2Pix <= 1.5)
            	canvas.translate(half_pWidth, 0);
            else if(pd2Pix >= 3)
            	canvas.translate(half_pWidth, 34 * pd2Pix);
            else
            	canvas.translate(half_pWidth, (float) ((pd2Pix-1.5)*34));

            canvas.drawPath(mPath, mPaint);
            
            // Nothing position-based is drawn before the first GPS fix.
            if(mValues != null && !firstFix) {
            	posX = 100;
                Y_EXTEND = (long) (startPoint*0.2);
                X_EXTEND = half_pWidth;
                
                if(!firstFix && nextBearing >= 0 && nextBearing <= 360) {
                	// bearing of the car relative to the device heading
                	double relBearing = (nextBearing + 360 - mValues[0]) % 360;
                	// The base of the arrow is row 0's height scaled, e.g. 343/1920 × 640 = 114.3
                	// at pd2Pix 2.
                	double startHeight = path_w_h_t[0][1]/1920*pHeight;
                	NR1D_X = 0;
                	NR1D_Y = 5;
                	
                	// Half the base width, e.g. round(776/2/2560 × 760) = 115, never below
                	// min_V_KPW.
                	long half_V_KPW = Math.round(path_w_h_t[0][0]/2/2560*pWidth);
                	if(half_V_KPW < min_V_KPW) {
                		half_V_KPW = min_V_KPW;
                	}
                	
                	double endHeight;
                	long endX;
                	long de_NR1D_V_PIX;
                	if(nextDistance > 0) {
                		// All four quadrant branches reduce to X = d·sin(relBearing) and Y = 5 +
                		// d·cos(relBearing), splitting the distance into metres right of and ahead
                		// of the heading, e.g. 100 m at 30 degrees gives X 50 and Y 92.
                		if(relBearing >= 0 && relBearing <= 90) {
                			NR2D_X = NR1D_X + Math.round(nextDistance * Math.sin(Math.toRadians(relBearing)));
                			NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.cos(Math.toRadians(relBearing)));
                		}else if (relBearing > 270 && relBearing <= 360){
                			NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(relBearing - 270)));
                			NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.sin(Math.toRadians(relBearing - 270)));
                		}else if (relBearing > 90 && relBearing <= 180){
                			NR2D_X = NR1D_X + Math.round(nextDistance * Math.cos(Math.toRadians(relBearing - 90)));
                			NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(relBearing - 90)));
                		}else if (relBearing > 180 && relBearing <= 270){
                			NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(270 - relBearing)));
                			NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(270 - relBearing)));
                		}
                		absNR2D_Y = Math.abs(NR2D_Y);
                		absNR2D_X = Math.abs(NR2D_X);
                		// The row index is the forward metres divided by 10, e.g. 92 gives row 9;
                		// 600 and beyond use row 59.
                		int i = 59;
                		if(absNR2D_Y>=0 && absNR2D_Y<600) {
                			i = (int) (absNR2D_Y/10);
                		}
                		
                		double h;
                		// Beyond 600 the height grows by one reference unit per 10 further metres
                		// past row 59 (integer division), e.g. 800 gives 647 + 20 = 667.
                		if(absNR2D_Y>600) {
                			h = (path_w_h_t[59][1]+(absNR2D_Y-600)*1/10)/1920;
                		}else {
                			h = path_w_h_t[i][1]/1920;
                		}
                		// Scaled to the screen, e.g. row 9's 574 gives 574/1920 × 640 = 191.3.
                		h = h * pHeight;
                		
                		// The tip's x grows with the sideways distance: the row width, halved and
                		// scaled, times |X|/3.5, e.g. 14.10 × 50 / 3.5 = 201.
                		long de_V_KPW = Math.round(path_w_h_t[i][0]/2/2560 * pWidth * absNR2D_X/3.5);
                		
                		// Half width at the tip row, e.g. 14 for row 9, raised to min_V_KPW if
                		// smaller; the outline code below divides by it.
                		de_NR1D_V_PIX = Math.round(path_w_h_t[i][0]/2/2560 * pWidth);
                		if(de_NR1D_V_PIX < min_V_KPW) {
                			de_NR1D_V_PIX = min_V_KPW;
                		}
                		
                		// The signs of X and Y pick the side of the tip and whether it lies above
                		// or below the base.
                		if(NR2D_X>=0) {
                			endX = de_V_KPW;
                		}else {
                			endX = -de_V_KPW;
                		}
                		
                		if(NR2D_Y>=0) {
                			endHeight = Math.round(h);
                		}else {
                			endHeight = -Math.round(h);
                		}
                	}else {
                		// Zero distance collapses the arrow onto its base.
                		endHeight = startHeight;
                		endX = 0;
                		de_NR1D_V_PIX = 0;
                	}
                	
                	double startY = Math.round(startHeight);
                	double endY = Math.round(endHeight);
                	// Shaft height in pixels, e.g. |191 - 114| = 77.
                	long e_line = (long) Math.abs(endY - startY);
                	
                	// corners of the arrow head
                	long leftX;
                	long rightX;
                	long leftY;
                	long rightY;
                	if(nextDistance > 0) {
                		// de_NR1D_V_PIX is a long, so the halving truncates before the conversion,
                		// e.g. 14 gives 7.
                		double halfWidth = de_NR1D_V_PIX/2;
                		// In each quadrant Y_EXTEND stretches the tip by the shaft height times
                		// cos(relBearing), and the corners sit across the bearing. At 30 degrees,
                		// Y_EXTEND = round(77 × 0.866) = 67, the left corner is (189, 262) and the
                		// right one (213, 255).
                		if(relBearing >= 0 && relBearing <= 90) {
                			Y_EXTEND = Math.round(e_line * Math.sin(Math.toRadians(90 - relBearing)));
                			leftX = Math.round(endX - Math.cos(Math.toRadians(relBearing)) * de_NR1D_V_PIX);
                			leftY = Math.round(Y_EXTEND + endY + Math.sin(Math.toRadians(relBearing)) * halfWidth);
                			rightX = Math.round(endX + de_NR1D_V_PIX * Math.cos(Math.toRadians(relBearing)));
                			rightY = Math.round(Y_EXTEND + endY - halfWidth * Math.sin(Math.toRadians(relBearing)));
                		}else if (relBearing > 270 && relBearing <= 360){
                			double a = relBearing - 270;
                			Y_EXTEND = Math.round(e_line * Math.sin(Math.toRadians(a)));
                			leftX = endX - Math.round(Math.sin(Math.toRadians(a)) * de_NR1D_V_PIX);
                			leftY = Math.round(Y_EXTEND + endY - Math.cos(Math.toRadians(a)) * halfWidth);
                			rightX = endX + Math.round(de_NR1D_V_PIX * Math.sin(Math.toRadians(a)));
                			rightY = Math.round(Y_EXTEND + endY + Math.cos(Math.toRadians(a)) * halfWidth);
                		}else if (relBearing > 90 && relBearing <= 180){
                			double a = relBearing - 90;
                			Y_EXTEND = -Math.round(e_line * Math.sin(Math.toRadians(a)));
                			leftX = Math.round(endX + Math.sin(Math.toRadians(a)) * de_NR1D_V_PIX);
                			leftY = (long) (Y_EXTEND + endY) + Math.round(Math.cos(Math.toRadians(a)) * halfWidth);
                			rightX = Math.round(endX - de_NR1D_V_PIX * Math.sin(Math.toRadians(a)));
                			rightY = (long) (endY + Y_EXTEND) - Math.round(halfWidth * Math.cos(Math.toRadians(a)));
                		}else if (relBearing > 180 && relBearing <= 270){
                			Y_EXTEND = -Math.round(e_line * Math.sin(Math.toRadians(270 - relBearing)));
                			double a = relBearing - 180;
                			leftX = endX + Math.round(Math.cos(Math.toRadians(a)) * de_NR1D_V_PIX);
                			leftY = (long) (endY + Y_EXTEND) - Math.round(Math.sin(Math.toRadians(a)) * halfWidth);
                			rightX = endX - Math.round(de_NR1D_V_PIX * Math.cos(Math.toRadians(a)));
                			rightY = (long) (endY + Y_EXTEND) + Math.round(halfWidth * Math.sin(Math.toRadians(a)));
                		}else {
                			rightX = 0;
                			rightY = 0;
                			leftY = 0;
                			leftX = 0;
                		}
                		// The tip is drawn at the side offset endX.
                		X_EXTEND = endX;
                	}else {
                		// With zero distance the tip offset is a small fixed height and no corners
                		// exist; the outline below is only built for a positive distance.
                		Y_EXTEND = (long) (pd2Pix * 10);
                		X_EXTEND = 0;
                		rightX = 0;
                		rightY = 0;
                		leftY = 0;
                		leftX = 0;
                	}
                	
                    // Beyond 120 m the colours are steady; within 120 m they blink.
                    if(nextDistance > 120) {
                    	if(mapMode != 3){
                        	dirColor_2 = 65280; 
                        	dirColor = 65280;
                    	}else {
                    		dirColor = 0x88ff6600;
                    		dirColor_2 = 0x88ff6600;
                    	}
                    }else {
                        // Every 15th draw within 120 m toggles between two half-transparent
                        // colours. Redraws come from sensor events, so the blink rate follows the
                        // sensor rate.
                        light_sleep_cnt++;
                        if(light_sleep_cnt>=15) {
                            if(light_off==true){
                                dirColor = 0x88ff6600;
                                dirColor_2 = 0x88ff6600;
                                light_off=false;
                            }else {
                                dirColor = 0x88ff0000;
                                dirColor_2 = 0x88ff0000;
                                light_off=true;
                            }
                            light_sleep_cnt=0;
                        }else {
                            // Until the first toggle, the far-range value 65280 (0x00ff00 with no
                            // alpha byte) is replaced by half-transparent green.
                            if(dirColor== 65280){
                                dirColor_2 = 0x8800ff00;
                                dirColor = dirColor_2;
                            }else {
                                if(dirColor==16737792){
                                    dirColor = 0x88ff6600;
                                    dirColor_2 = 0x88ff6600;
                                }
                            }
                        }
                    }
                    
                    paintNR2_f.setStyle(Style.FILL);
                	// Only map mode 3 uses the blink colours; with the map shown the fixed colours
                	// apply.
                	if(mapMode != 3) {
                		paintNR2.setColor(0xff9900);
	                	paintNR2_f.setColor(0x87cefa);
                	}else {
	                	paintNR2_f.setColor(dirColor);
	                	paintNR2.setColor(dirColor_2);
                	}
                    
                	// The arrow is drawn only for a positive distance.
                	if(nextDistance != 0 && nextDistance > 0) {
                		// Flips from the upward reference frame to canvas y, which grows downward.
                		double endLineY = pHeight - endY;
                		double startLineY = pHeight - startY;
                		
                		// Outline: the tip, then the right corner pulled toward the base (x scaled
                		// by half_V_KPW/de_NR1D_V_PIX/3, y by /2 and moved onto the base line),
                		// then a point one seventh of the way from the base toward the tip, then
                		// the left corner. The x arithmetic is done in long and truncates.
                		mPath2.moveTo(X_EXTEND, (float) (endLineY - Y_EXTEND));
                		if(relBearing >= 0 && relBearing < 180) {
                			mPath2.lineTo((rightX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (((pHeight - rightY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2 + startLineY));
                			mPath2.lineTo(X_EXTEND/7, (float) (startLineY - (startLineY - (endLineY - Y_EXTEND))/7.0));
                			mPath2.lineTo((leftX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (startLineY + ((pHeight - leftY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2));
                		}else if(relBearing >= 180 && relBearing <= 360){
                			mPath2.lineTo((rightX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (((pHeight - rightY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2 + startLineY));
                			mPath2.lineTo(X_EXTEND/7, (float) (startLineY - (startLineY - (endLineY - Y_EXTEND))/7.0));
                			mPath2.lineTo((leftX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (startLineY + ((pHeight - leftY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2));
                		}else if(!(relBearing > 340) && !(relBearing < 20)) {
                			mPath2.lineTo(-half_V_KPW/3, (float) startLineY);
                			mPath2.lineTo(half_V_KPW/3, (float) startLineY);
                		}else{
                			mPath2.lineTo(half_V_KPW/3, (float) startLineY);
                			mPath2.lineTo(-half_V_KPW/3, (float) startLineY);
                		}
                		mPath2.close();
                		// Filled once with paintNR2_f; the same outline is then built again in
                		// mPath2_2 and stroked with paintNR2.
                		canvas.drawPath(mPath2, paintNR2_f);
                		
                		
                		mPath2_2.moveTo(X_EXTEND, (float) (endLineY - Y_EXTEND));
                		if(relBearing >= 0 && relBearing < 180) {
                			mPath2_2.lineTo((rightX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (((pHeight - rightY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2 + startLineY));
                			mPath2_2.lineTo(X_EXTEND/7, (float) (startLineY - (startLineY - (endLineY - Y_EXTEND))/7.0));
                			mPath2_2.lineTo((leftX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (startLineY + ((pHeight - leftY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2));
                		}else if (relBearing >= 180 && relBearing <= 360){
                			mPath2_2.lineTo((rightX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (((pHeight - rightY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2 + startLineY));
                			mPath2_2.lineTo(X_EXTEND/7, (float) (startLineY - (startLineY - (endLineY - Y_EXTEND))/7.0));
                			mPath2_2.lineTo((leftX - X_EXTEND)*half_V_KPW/de_NR1D_V_PIX/3, (float) (startLineY + ((pHeight - leftY) - (endLineY - Y_EXTEND))*half_V_KPW/de_NR1D_V_PIX/2));
                		}else if(!(relBearing > 340) && !(relBearing < 20)) {
                			mPath2_2.lineTo(-half_V_KPW/3, (float) startLineY);
                			mPath2_2.lineTo(0, (float) (startLineY - 10));
                			mPath2_2.lineTo(half_V_KPW/3, (float) startLineY);
                		}else{
                			mPath2_2.lineTo(half_V_KPW/3, (float) startLineY);
                			mPath2_2.lineTo(0, (float) (startLineY - 10));
                			mPath2_2.lineTo(-half_V_KPW/3, (float) startLineY);
                		}
                		mPath2_2.close();
                		canvas.drawPath(mPath2_2, paintNR2);
                	}

                    // Speed is held in km/h; US and GB divide by 1.609344 for mph, e.g. 36 km/h
                    // prints 22.
                    if(countryCode.equals("US") || countryCode.equals("GB")) {
		                /*  car speed  */
                        canvas.drawText(speedFormatter.format(driveSpeed/1.609344), -(half_pWidth-2*pd2Pix), (pHeight - 85*pd2Pix), textPaintSpeed);
	        		}else {
	                    /*  car speed  */
                        canvas.drawText(speedFormatter.format(driveSpeed), -(half_pWidth-2*pd2Pix), (pHeight - 85*pd2Pix), textPaintSpeed);
	            	}
                    
	                /*  next distance  */
                    if(mapMode == 3) {
		                // In map mode 3 the distance, in metres or in feet with no unit, goes
		                // beside the tip: left of centre when the car is 50 to 130 degrees to the
		                // right, otherwise to the right.
		                if(relBearing >= 50 && relBearing <= 130) {
		            		if(!countryCode.equals("US") && !countryCode.equals("GB")) {
		    	                canvas.drawText(mFormatter.format(nextDistance), -(endX/2 + 60*pd2Pix), (float) (pHeight - endY - Y_EXTEND + 2*pd2Pix), textPaint);
		            		}else {
		            			canvas.drawText(mFormatter.format(nextDistance/0.3048), -(endX/2 + 60*pd2Pix), (float) (pHeight - endY - Y_EXTEND + 2*pd2Pix), textPaint);
		            		}
		            	}else {
		            		if(!countryCode.equals("US") && !countryCode.equals("GB")) {
		                        canvas.drawText(mFormatter.format(nextDistance), endX/2 + 20*pd2Pix, (float) (pHeight - endY - Y_EXTEND + 2*pd2Pix), textPaint);
		            		}else {
		            			canvas.drawText(mFormatter.format(nextDistance/0.3048), endX/2 + 20*pd2Pix, (float) (pHeight - endY - Y_EXTEND + 2*pd2Pix), textPaint);
		            		}
		            	}
                    }
            	}
            }
        }
        
        
        
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

/**
 * Red arrow at (33, 90) × pd2Pix that points toward the car once a fix exists, or along the
 * heading when no car is saved.
 */
class DrawDriveDirection extends View {

    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private boolean mAnimate;

    private long mNextTime;

	/**
	 * pd2Pix must already be set, as onCreate does before creating the layers. The tip is 26 ×
	 * pd2Pix above the notch at (0, 13 × pd2Pix), and the notch is the rotation pivot.
	 */
	public DrawDriveDirection(Context context) 
	{
		super(context);
        mPath.moveTo(0, -13*pd2Pix);
        mPath.lineTo(-5*pd2Pix, 15*pd2Pix);
        mPath.lineTo(0, 13*pd2Pix);
        mPath.lineTo(5*pd2Pix, 15*pd2Pix);
        mPath.close();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);
        paint.setStyle(Paint.Style.FILL);

        canvas.translate(33*pd2Pix, 90*pd2Pix);
        
        // Before the first fix the arrow stays unrotated and points to the top of the screen.
        if(firstFix == false) {
        	if(parkNull == false) {
		        if(nextBearing >=0 && nextBearing <= 360) {
	        	     // nextBearing is measured from north, not from the device heading.
	        	     canvas.rotate((float)nextBearing, 0, 13 * pd2Pix);
		        }
        	}else {
        		if(mValues != null) {
	        		// Without a saved car the arrow follows the compass value or, in GPS mode, the
	        		// travel bearing.
	        		if(directionMode==1) {
        				canvas.rotate(mValues[0], 0, 13 * pd2Pix);
        			}else {
        				canvas.rotate(driveBearing, 0, 13 * pd2Pix);
        			}
        		}
        	}
        }

        canvas.drawPath(mPath, mPaint);
    	
    }
    
    @Override
    protected void onAttachedToWindow() {
        mAnimate = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimate = false;
        super.onDetachedFromWindow();
    }
}

/**
 * Green heading arrow inside a gradient ring with fixed labels, drawn at the same spot as
 * DrawDriveDirection.
 */
class DrawOnTop extends View {

    private Paint circlePaint;
    private Paint textPaint;
    private Paint textPaint2;
    private Paint textPaint3;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    
    private boolean mAnimate;
    
    private long mNextTime;
    
    int[] glassGradientColors,borderGradientColors;
    float[] glassGradientPositions,borderGradientPositions;
    
	public DrawOnTop(Context context) 
	{
		super(context);
        mPath.moveTo(0, -13*pd2Pix);
        mPath.lineTo(-5*pd2Pix, 15*pd2Pix);
        mPath.lineTo(0, 13*pd2Pix);
        mPath.lineTo(5*pd2Pix, 15*pd2Pix);
        mPath.close();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        paint.setAntiAlias(true);
        paint.setColor(0xff00ff00);
        paint.setStyle(Paint.Style.FILL);

        canvas.translate(33*pd2Pix, 90*pd2Pix);
    	
    	float driveOrientation = 0;
    	
    	// Mode 1 turns the arrow by the compass value and mode 2 by driveBearing; the negated
    	// angle is kept so the turn can be undone before the labels.
    	if(mValues != null) {
        	if(directionMode==1) {
        		canvas.rotate(mValues[0], 0, 13 * pd2Pix);
				driveOrientation = mValues[0];
        	}else {
        		canvas.rotate(driveBearing, 0, 13 * pd2Pix);
        		driveOrientation = driveBearing;
        	}
        	driveOrientation= -driveOrientation;
        }

        canvas.drawPath(mPath, mPaint);

        /*  init of asset */
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xffff0000);
        circlePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setFakeBoldText(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextSize(12*pd2Pix);
        
        textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint2.setColor(0xffffa500);
        textPaint2.setFakeBoldText(true);
        textPaint2.setSubpixelText(true);
        textPaint2.setTextSize(20*pd2Pix);
        
        textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint3.setColor(Color.GREEN);
        textPaint3.setFakeBoldText(true);
        textPaint3.setSubpixelText(true);
        textPaint3.setTextSize(12*pd2Pix);
    	
        Point point = new Point(0,(int)(13 * pd2Pix));     
        // The ring is inset by offset, so its radius is 25 × pd2Pix, the same as the gradient
        // radius.
        int radius = (int)(30*pd2Pix);
        int offset = (int)(5*pd2Pix);
		
	    RectF rectf = new RectF(point.x - radius + offset, point.y - radius + offset, point.x + radius - offset, point.y + radius - offset);
	    
	    glassGradientColors = new int[5];
		glassGradientPositions = new float[5];
		      
	    // Red ring while the map is hidden, light grey over the map.
	    if(mapMode == 3) {
	        glassGradientColors[4] = Color.argb(165, 245, 0, 0);
	        glassGradientColors[3] = Color.argb(200, 245, 0, 0);
	        glassGradientColors[2] = Color.argb(150, 245, 0, 0);
	        glassGradientColors[1] = Color.argb(100, 245, 0, 0);
	        glassGradientColors[0] = Color.argb(100, 245, 0, 0);
	    }else {
	        glassGradientColors[4] = Color.argb(165, 245, 245, 245);
	        glassGradientColors[3] = Color.argb(200, 245, 245, 245);
	        glassGradientColors[2] = Color.argb(150, 245, 245, 245);
	        glassGradientColors[1] = Color.argb(100, 245, 245, 245);
	        glassGradientColors[0] = Color.argb(100, 245, 245, 245);
	    }
		
	    // Alpha stays at 100 out to 80% of the radius, rises to 150 at 90%, peaks at 200 at 94%
	    // and ends at 165 on the rim, giving a brighter band near the edge.
	    glassGradientPositions[4] = 1.0f;
	    glassGradientPositions[3] = 0.94f;
	    glassGradientPositions[2] = 0.90f;
	    glassGradientPositions[1] = 0.8f;
	    glassGradientPositions[0] = 0.0f;
	    
	    RadialGradient radialGradient = new RadialGradient(point.x, point.y, 25*pd2Pix,      
	    		
	    		glassGradientColors,  glassGradientPositions , Shader.TileMode.CLAMP    
	    );

	        Paint paint2 = new Paint();     
	        paint2.setShader(radialGradient); 
	        canvas.drawOval(rectf, paint2);

	        circlePaint.setStrokeWidth(2*pd2Pix);
	        canvas.drawOval(rectf, circlePaint);
	        
	        // Adds the negated turn, which cancels the earlier rotation, so the labels stay fixed
	        // while only the arrow has turned.
	        canvas.rotate(driveOrientation, 0, 13 * pd2Pix);
	        // The north and east labels sit at the top and right of the ring, and the two
	        // direction captions below it.
	        canvas.drawText(getString(R.string.argps_north_str), (-5*pd2Pix), (point.y - radius), textPaint);
	        canvas.drawText(getString(R.string.unpark_east_str), (radius - 5*pd2Pix), (point.y), textPaint);
	        canvas.drawText(getString(R.string.unpark_navdir_str), -25*pd2Pix, (point.y+radius+10*pd2Pix), textPaint);
	        canvas.drawText(getString(R.string.unpark_mydir_str), 0, (point.y+radius+10*pd2Pix), textPaint3);
                    
    }
    
    @Override
    protected void onAttachedToWindow() {
        mAnimate = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimate = false;
        super.onDetachedFromWindow();
    }
}

        
}

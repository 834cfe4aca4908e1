/*
 * Runs as a background service that floats overlay views above other apps: a speed readout with
 * its unit, the distance to a stored destination, a clock, a small camera preview and a record
 * button. Each GPS fix from mLocationListener01 refreshes the speed and distance text. Miles and
 * feet are used for a US or GB country code, found by reverse geocoding with the network country
 * as fallback, and kilometres and metres otherwise. The preview's SurfaceHolder callbacks open,
 * start and release the camera. The button toggles a MediaRecorder that writes 120-second MP4
 * segments, chains a new one when each ends and deletes the file 15 segments back. A
 * Handler-posted Runnable updates the clock each second and can start recording once
 * automatically; onDestroy removes the views and stops the listener and timer.
 */
package com.w.argps;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class topServiceTW extends Service implements SurfaceHolder.Callback{
	private WindowManager windowManager;
	private TextView distanceInfo,speedText,speedUnitText,timeInfo;
	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private MediaRecorder mMediaRecorder; 
	private Camera mCamera;
	private String mCamId;
	private Context context; 
	private ImageView videoButton;
	/**
	 * framRatesCheck and videoSizeCheck make the capability search in surfaceChanged run once per
	 * service instance. firstFlag gates placeholder text for the first fixes, and firstPlay lets
	 * automatic recording fire at most once.
	 */
	private boolean isRecording,framRatesCheck,videoSizeCheck,sizeFound,firstFlag=true,firstPlay=true;
	/**
	 * path is the file of the segment being recorded, and old_path keeps a finished segment's path
	 * for its scanner client because path is overwritten when the next segment is prepared. An
	 * empty countryCode means no country has been resolved yet.
	 */
	private String path,countryCode="",ntCountryCode="",name,old_path,timeInfoStr="";
	@SuppressWarnings("deprecation")
	private Location mLocation01;
	private LocationManager mLocationManager01;
	private String strLocationProvider="";
	/**
	 * countryCodeChkCnt is 0, 7 or 9. The listener compares it with 8, so a second geocoding
	 * attempt inside one fix happens only on the first fix.
	 */
	private int maxSuppFRP,preferFRP,preferWidth,preferHeight,apiVersion,rCnt,countryCodeChkCnt=0,light_mode=1;
	/**
	 * Each segment stops after 120000 ms, that is two minutes, raising the max-duration info event
	 * handled in prepareVideoRecorder2.
	 */
	private final int maxDurationInMs = 120000;
	private Handler handler;
	private NumberFormat speedFormatter=new DecimalFormat("####");
	private NumberFormat timeFormatter=new DecimalFormat("00");
	private SensorManager mSensorManager;
	/**
	 * pd2PixOrg is the display density in pixels per dp; pd2Pix is the scale factor applied to
	 * text, shadow and button sizes.
	 */
	private float pd2PixOrg,pd2Pix,driveBearing;
	@SuppressWarnings("deprecation")
	private GeoPoint startPoint,curPoint,endPoint;
	/**
	 * driveSpeed holds km/h, converted from the fix's metres per second.
	 */
	private double nextDistance,currentAcceleration,driveSpeed=0;
	private SharedPreferences SPS;
	private boolean navStart=false;
	private SharedPreferences.Editor SPSEditor;
	/**
	 * videoRecCnt is the videoRec slot for the next finished segment, reset to 0 on each manual
	 * start; maxVideoRecCnt is how many finished segments stay on disk.
	 */
	private int videoRecCnt=0,maxVideoRecCnt=15;
	private String recQua;
	private double maxAcceleration=0;
	private String[] videoRec;
	private String driveInfo,driveInfo2;
	private Long startTime;
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		videoButton = new ImageView(this);
		videoButton.setImageResource(R.drawable.ic_bot_icon_video);
        speedText = new TextView(this);
        speedUnitText = new TextView(this);
        speedUnitText.setTypeface(speedUnitText.getTypeface(),Typeface.BOLD_ITALIC);
        distanceInfo = new TextView(this);
        distanceInfo.setTypeface(distanceInfo.getTypeface(),Typeface.BOLD_ITALIC);
        // On a large screen pd2Pix is replaced below by a height-based factor; the original
        // density stays in pd2PixOrg for the 480 dp test.
        pd2PixOrg= getResources().getDisplayMetrics().density;
        pd2Pix=pd2PixOrg;
        timeInfo = new TextView(this);
        timeInfo.setTypeface(timeInfo.getTypeface(),Typeface.BOLD_ITALIC);
        DisplayMetrics dMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dMetrics);
        if(dMetrics.heightPixels/pd2PixOrg>=480){ // screen at least 480dp high: scale with its height
        	// A 1920 px tall screen gives 1920/320 = 6.0, so the speed text is set to 60*6 = 360
        	// and its unit to 84.
        	pd2Pix=(float)dMetrics.heightPixels / (float)320; 
	        speedText.setTextSize(60*pd2Pix);
	        speedUnitText.setTextSize(14*pd2Pix);
	        distanceInfo.setTextSize(16*pd2Pix);
	        timeInfo.setTextSize(14*pd2Pix);
        }else{ // smaller screen: fixed sizes
			speedText.setTextSize(60*1.5f);
			speedUnitText.setTextSize(24);
			distanceInfo.setTextSize(26);
			timeInfo.setTextSize(24);
        }
        speedText.setTextColor(Color.RED);
        speedText.setShadowLayer(5*pd2Pix, 3*pd2Pix, 3*pd2Pix, android.graphics.Color.BLACK);
        speedUnitText.setTextColor(Color.RED);
        speedUnitText.setShadowLayer(5*pd2Pix, 3*pd2Pix, 3*pd2Pix, android.graphics.Color.BLACK);
        distanceInfo.setTextColor(Color.WHITE);
        distanceInfo.setShadowLayer(5*pd2Pix, 3*pd2Pix, 3*pd2Pix, android.graphics.Color.BLACK);
        distanceInfo.setBackgroundColor(0xaaaaaaaa);
        timeInfo.setTextColor(Color.WHITE);
        timeInfo.setShadowLayer(5*pd2Pix, 3*pd2Pix, 3*pd2Pix, android.graphics.Color.BLACK);
        
        // countryCode is still empty here, so creation always takes the metric branch; the
        // location listener switches units once a country is known.
        if(countryCode.equals("US")||countryCode.equals("GB")){
        	distanceInfo.setText("0000.0"+getString(R.string.argps_mi_str));
        	speedUnitText.setText("mi/h ");
        }else{
        	distanceInfo.setText("0000.0"+getString(R.string.argps_km_str));
        	speedUnitText.setText("km/h ");
        }
        speedText.setText("000");
        
        // TYPE_PHONE windows draw over other apps, and FLAG_NOT_FOCUSABLE keeps key input going to
        // the app underneath.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.TYPE_PHONE, 
	        	WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	        	PixelFormat.TRANSLUCENT);
        layoutParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 70;
        if(dMetrics.heightPixels/pd2PixOrg>=480){ // screen at least 480dp high
        	layoutParams.height = (int)(20*pd2Pix);
	        layoutParams.width = (int)(30*pd2Pix);
        }else{ // smaller screen
        	layoutParams.height = (int)(30*pd2Pix);
        	layoutParams.width = (int)(40*pd2Pix);
        }
        windowManager.addView(videoButton, layoutParams);
        // layoutParams2 is shared by several overlays; gravity and offsets are set again right
        // before each addView so each view gets its own position.
        final WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.TYPE_PHONE, 
	        	WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	        	PixelFormat.TRANSLUCENT);
        layoutParams2.gravity=Gravity.BOTTOM|Gravity.LEFT;
        layoutParams2.x = 0;
        layoutParams2.y = 80;
        windowManager.addView(speedText, layoutParams2);
        layoutParams2.gravity=Gravity.BOTTOM|Gravity.LEFT;
        layoutParams2.x = 0;
        layoutParams2.y = 60;
        windowManager.addView(speedUnitText, layoutParams2);
        layoutParams2.gravity=Gravity.BOTTOM|Gravity.LEFT;
        layoutParams2.x = 80;
        layoutParams2.y = 50;
        // The distance text sits 80 px right of the speed digits and slightly lower, so the two do
        // not overlap.
        windowManager.addView(distanceInfo, layoutParams2);
        mSurfaceView = new SurfaceView(this);
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Push buffers are required for a camera preview surface on older Android versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
        layoutParams2.gravity=Gravity.BOTTOM|Gravity.RIGHT;
        // The preview is a fixed 68 x 50 raw pixels, not scaled by pd2Pix, and sits 120 px up from
        // the bottom-right corner.
        layoutParams2.height = 50;
        layoutParams2.width = 68;
        layoutParams2.x = 0;
        layoutParams2.y = 120;
        windowManager.addView(mSurfaceView, layoutParams2);
        final WindowManager.LayoutParams layoutParamsTI = new WindowManager.LayoutParams(
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.WRAP_CONTENT, 
	    		WindowManager.LayoutParams.TYPE_PHONE, 
	        	WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	        	PixelFormat.TRANSLUCENT);
        // The clock uses the same corner and offset as the preview window.
        layoutParamsTI.gravity=Gravity.BOTTOM|Gravity.RIGHT;
        layoutParamsTI.x = 0;
        layoutParamsTI.y = 120;
        windowManager.addView(timeInfo, layoutParamsTI);
        
        // The network country is kept as a fallback for when reverse geocoding yields nothing.
        ntCountryCode=((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        countryCodeChkCnt=0;
		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getLocationProvider fills mLocation01 with the best provider's last known fix, if any,
		// so units can be resolved before the first new fix arrives.
		getLocationProvider();
		if(mLocation01 !=null){
			startPoint = getGeoByLocation(mLocation01);
			if(countryCode.equals("")){
			  countryCode=getAddressbyGeoPoint(startPoint);
			  if(countryCode.equals("")&&countryCodeChkCnt<=6)
				  countryCode=getAddressbyGeoPoint(startPoint);
			}
			// Setting 7 marks the startup attempts as done while still letting the first fix's
			// second attempt run, because that attempt checks for a count of at most 8.
			countryCodeChkCnt=7;
		}
		// recQua "H" selects the high camcorder profile and any other non-empty value the low one;
		// an empty value becomes "H". recAuto "Y" enables automatic recording.
		SPS=getSharedPreferences("preSet", Context.MODE_PRIVATE);
		SPSEditor=SPS.edit();
		recQua=SPS.getString("recQua", "");
		if(recQua.length()<1) recQua="H";
		recAutoStr=SPS.getString("recAuto", " ");
		// The destination is stored as latitude and longitude integers in millionths of a degree.
		// A missing value gives 0,0, and a non-integer value makes Integer.valueOf throw.
		endPoint=new GeoPoint(Integer.valueOf(SPS.getString("endPointLat", "0")), Integer.valueOf(SPS.getString("endPointLong", "0")));
		videoRec=new String[1000];
		isRecording=false;
        videoButton.setOnClickListener(new OnClickListener() { 
            @Override 
            public void onClick(View v) {
                // Stopping runs stop, release and then lock, in that order. releaseMediaRecorder
                // already relocks the camera, so the extra lock here repeats that.
                if (isRecording) {
                    mMediaRecorder.stop(); 
                    videoButton.setImageResource(R.drawable.ic_bot_icon_video);
                    releaseMediaRecorder();
                    mCamera.lock();
                    // The client connects in its initializer and scans the finished file once
                    // connected, so it shows in the media store; it disconnects after the scan
                    // completes.
                    MediaScannerConnectionClient mc=new MediaScannerConnectionClient()
                    {
                        private MediaScannerConnection msc = null;
                        {
                            msc = new MediaScannerConnection(getApplicationContext(), this);
                            msc.connect();
                        }
                        @Override
                        public void onMediaScannerConnected() {
                            msc.scanFile(path, null); 
                        }
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            msc.disconnect();
                        }
                    };
                    // Once 15 or more segments have finished, old files have been deleted, so the
                    // whole external storage is rescanned. Below API 19 this is done by a
                    // MEDIA_MOUNTED broadcast, and otherwise through scanFile on the storage root.
                    if(videoRecCnt>=maxVideoRecCnt)
                    	if(Build.VERSION.SDK_INT<19)
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    	else
                    		MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
					isRecording = false;
                } else {
                    // If preparation fails, the half-built recorder is released here, which also
                    // relocks the camera.
                    if (prepareVideoRecorder2()) {
                        videoButton.setImageResource(R.drawable.ic_bot_icon_recording);
                        mMediaRecorder.start();
                        // A manual start restarts segment numbering at 0, so old-file deletion
                        // counts only segments from this run.
                        videoRecCnt=0;
                        isRecording = true;
                    } else {
                        releaseMediaRecorder();
                    }
                }
            }
        });
        // startTime is the reference for the timer's elapsed-time check.
        startTime = System.currentTimeMillis();
        handler.postDelayed(updateTimer, 1000);
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // GPS fixes are requested every 500 ms with no minimum distance; onDestroy removes this
        // listener.
        mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, mLocationListener01);
	}
	/**
	 * Camera.open() opens the first back-facing camera. If that fails (the camera is held by another
	 * app) or attaching the preview fails, the camera is released and mCamera is left null.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) { 
        try { 
            mCamera = Camera.open(); 
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) { 
            if (mCamera != null) mCamera.release(); 
            mCamera = null; 
        } 
    } 
	public static Camera getCameraInstance(){
	    Camera c = null;
	    try {
	        c = Camera.open(); 
	    }
	    catch (Exception e){
	    }
	    return c; 
	} 
	/**
	 * Builds a path in an ARGPS folder on external storage named yyyyMMdd_HHmmss.mp4 from the
	 * local time, and also stores the file name in name. Two segments started within the same
	 * second get the same name.
	 */
	private String createFilePath(){
        File storePath = Environment.getExternalStorageDirectory(); 
   	 	File outDir = new File (storePath, "ARGPS");
   	 	if(!outDir.exists())
   	 		outDir.mkdir();
        SimpleDateFormat f=new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateString=f.format(new Date());
        name=dateString+".mp4";
        return new File(outDir, name).getAbsolutePath();
    }
	/**
	 * MediaRecorder setup order matters: the camera must be unlocked before setCamera, and sources
	 * must be set before setProfile. The profile must be set before the output file and max
	 * duration, and all of these before prepare. Returns false without a camera, or if prepare
	 * throws, leaving mMediaRecorder set for the caller to release.
	 */
	private boolean prepareVideoRecorder2(){
		// Without an open camera there is nothing to record; mMediaRecorder is left untouched.
		if (mCamera == null) return false;
		// The camera must be unlocked so the MediaRecorder process can use it.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		// when a segment reaches its maximum length, save it and start the next one
		mMediaRecorder.setOnInfoListener(new OnInfoListener() {
		  @Override
		  public void onInfo(MediaRecorder mr, int what, int extra){
			  // Only the max-duration event is handled; every other info event is ignored.
			  if(what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
				  mMediaRecorder.stop();
				  releaseMediaRecorder();
				  old_path=path;
                  MediaScannerConnectionClient mc=new MediaScannerConnectionClient()
                  {
                      private MediaScannerConnection msc = null;
                      {
                          msc = new MediaScannerConnection(getApplicationContext(), this);
                          msc.connect();
                      }
                      @Override
                      public void onMediaScannerConnected() {
                          msc.scanFile(old_path, null); 
                      }
                      @Override
                      public void onScanCompleted(String path, Uri uri) {
                          msc.disconnect();
                      }
                  };
                  // The finished segment is stored before the count is checked, so for example
                  // when videoRecCnt is 15, videoRec[0] is deleted and fifteen files remain
                  // besides the one being recorded.
                  videoRec[videoRecCnt]=new String(old_path);
                  // keep only the last maxVideoRecCnt segments
                  if(videoRecCnt>=maxVideoRecCnt){
                	  File fp=new File(videoRec[videoRecCnt-maxVideoRecCnt]);
                	  fp.delete();
                  }
                  isRecording=false;
                  // This recursive call registers this same listener on the new recorder, so
                  // segments keep chaining until a stop or a failed prepare. On failure
                  // isRecording stays false, and the new recorder is released and the button
                  // shows stopped.
                  if (prepareVideoRecorder2()) {
                          	mMediaRecorder.start();
                          	videoRecCnt++;
                          	isRecording = true;
                    } else {
                          	releaseMediaRecorder();
                          	videoButton.setImageResource(R.drawable.ic_bot_icon_video);
                    }
				  }
			  }
		});
        Method [] methods = mMediaRecorder.getClass().getMethods();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		if(recQua.equals("H"))
			mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		else
			mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		// Each prepare creates a new timestamped file, so segments never write to the same path
		// unless started within the same second.
		path=createFilePath();
		mMediaRecorder.setOutputFile(path);
		mMediaRecorder.setMaxDuration(maxDurationInMs);
		try{
	      mMediaRecorder.prepare();
	    } catch (IllegalStateException e) {
	      e.printStackTrace();
	      return false;
	    } catch (IOException e) {
	      e.printStackTrace();
	      return false;
	    }
	    return true;
	}
	/**
	 * Resets and releases the recorder, then relocks the camera so the preview owns it again. This
	 * assumes mCamera is still open whenever a recorder exists.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();   
			mMediaRecorder.release(); 
			mMediaRecorder = null;
			mCamera.lock();           
		}
	}
	private void releaseCamera() {
		if (mCamera != null){
			mCamera.release();        
			mCamera = null;
		}
	}
	/**
	 * The preview is stopped before the display is reattached and restarted at the end. A failed
	 * stop, for example when no preview was running, is ignored.
	 */
	public void surfaceChanged( SurfaceHolder surfaceholder, int format, int width, int height){
		if (surfaceholder.getSurface() == null || mCamera == null)return;
		try { mCamera.stopPreview();}catch (Exception e){}
		Parameters parameters;
		parameters = mCamera.getParameters();
		// The frame-rate result is 30 when supported, otherwise the highest rate. For example,
		// [15, 24, 30, 60] gives 30 and [15, 24] gives 24.
		if(!framRatesCheck){
			preferFRP=0;
			List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
			maxSuppFRP=Collections.max(frameRates);
			preferFRP=maxSuppFRP;
			if (preferFRP != 30) {
				for(int i=0;i<frameRates.size();i++){
				  switch(frameRates.get(i)){
				  case 20:
					if(preferFRP<20) preferFRP=20;
					break;
				  case 25:
					if(preferFRP<25) preferFRP=25;
					break;	
				  case 30:
					  preferFRP=30;
					  break;
				  }
				  if(preferFRP==30) break;
				 }
			}else
				preferFRP=30;
			framRatesCheck=true;
		}
		// Widest sizes come first. If the widest is not 1920, the first width among 640, 720, 800,
		// 1280 and 1920 wins, and the walk stops once a width below 720 is reached. For example,
		// [2560, 1280, 640] gives 1280, while [2560, 1600, 704, 640] stops at 704 and keeps 2560.
		if(!videoSizeCheck){
			List<Size> mSupportedPreviewSizes=parameters.getSupportedPreviewSizes();
			// largest width first
			Collections.sort(mSupportedPreviewSizes, new Comparator<Camera.Size>() {
		        public int compare(final Camera.Size a, final Camera.Size b) {
		                return new Integer(b.width).compareTo(a.width);
		        	}
		    	});
			preferWidth=mSupportedPreviewSizes.get(0).width;
			preferHeight=mSupportedPreviewSizes.get(0).height;
			if(preferWidth!=1920){
			  sizeFound=false;
			  for(Size testSize:mSupportedPreviewSizes){
				  if(testSize.width==640||testSize.width==720||testSize.width==800||testSize.width==1280||testSize.width==1920){
					  preferWidth=testSize.width;
					  preferHeight=testSize.height;
					  sizeFound=true;
				  }
				  if(sizeFound||testSize.width<720) break;
			  }
			}
			videoSizeCheck=true;
		}
		apiVersion =Build.VERSION.SDK_INT;
		try { 
			// A failure to attach the display is only logged; startPreview is still called.
			mCamera.setPreviewDisplay(surfaceholder); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		mCamera.startPreview(); 
	}
	
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // An active segment is stopped, released and scanned just as by the stop button, so the
        // file is finalized before the camera goes away.
        if(isRecording){
            mMediaRecorder.stop(); 
            releaseMediaRecorder(); 
            MediaScannerConnectionClient mc = new MediaScannerConnectionClient()
                    {
                        private MediaScannerConnection msc = null;
                        {
                            msc = new MediaScannerConnection(getApplicationContext(), this);
                            msc.connect();
                        }
                        @Override
                        public void onMediaScannerConnected() {
                            msc.scanFile(path, null); 
                        }
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            msc.disconnect();
                        }
                    };
            if(videoRecCnt>=maxVideoRecCnt)
            	if(Build.VERSION.SDK_INT<19)
            		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            	else
            		MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
            isRecording = false;
        }
        // The preview is stopped and the camera released so other apps can open it again.
        stopCamera();
        if (mCamera != null) mCamera.release();
        mCamera = null;
    }
	
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setPictureSize(1024, 768);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void stopCamera(){
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@SuppressLint("DefaultLocale")
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String result = "";
		if (gp != null) {
			try {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
					double geoLatitude = gp.getLatitudeE6() / 1E6;
					double geoLongitude = gp.getLongitudeE6() / 1E6;
					List<Address> lstAddress = gc.getFromLocation(geoLatitude,
							geoLongitude, 1);
					if (lstAddress.size() > 0){
						Address address = lstAddress.get(0);
						result = address.getCountryCode();
						if (result == null) result = "";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	@SuppressWarnings("deprecation")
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
	@SuppressWarnings("deprecation")
	public void getLocationProvider() {
        try {
           Criteria mCriteria01 = new Criteria();
           mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
           mCriteria01.setAltitudeRequired(false);
           mCriteria01.setBearingRequired(true);
           mCriteria01.setSpeedRequired(true);
           mCriteria01.setCostAllowed(true);
           mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
           strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);
           mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	/**
	 * The default " " does not equal "Y", so no automatic recording happens unless the preference
	 * enables it.
	 */
	private String recAutoStr=" ";
    public final LocationListener mLocationListener01 = new LocationListener() {
        @Override
    	public void onProviderDisabled(String arg0) {
         	// Clearing the fix here means a later fix has to arrive before anything is refreshed.
         	mLocation01 = null;
    	}
        @Override
    	public void onProviderEnabled(String provider) {
    	}
        @Override
    	public void onStatusChanged(String provider, int status, Bundle extras) {
    	}
        @SuppressWarnings("deprecation")
		@Override
    	public void onLocationChanged(Location location) {
        	mLocation01=location;
        	if(mLocation01 != null){
        		driveBearing=mLocation01.getBearing();
	        	// Speed arrives in m/s; for example, 25 m/s times 3.6 gives 90 km/h.
	        	driveSpeed=3.6*location.getSpeed();
	        	if(driveSpeed>1.0) navStart = true;
	            startPoint = getGeoByLocation(mLocation01);
	            curPoint = getGeoByLocation(mLocation01);
	            // While no country is known, each fix tries reverse geocoding, with a second try
	            // only on the first fix. An empty result then falls back to the network country,
	            // and the geocoder is consulted again only if that is empty too.
	            if(countryCode.equals("")){
	            	countryCode=getAddressbyGeoPoint(startPoint);
	            	if(countryCode.equals("")&&countryCodeChkCnt<=8){
	            		countryCode=getAddressbyGeoPoint(startPoint);
	            	}
	            }
	            countryCodeChkCnt=9;
	            if(countryCode.equals("")) countryCode=ntCountryCode;
	            if(countryCode.equals("US")||countryCode.equals("GB")){
	            	// For example, 90 km/h divided by 1.609344 is about 55.9, which the "####"
	            	// format rounds to "56".
	            	driveInfo2=speedFormatter.format(driveSpeed/1.609344);
	            	speedUnitText.setText("mi/h ");
	            }else{
		            driveInfo2=speedFormatter.format(driveSpeed);
	            	speedUnitText.setText("km/h ");
	            }
	            double curLat=(double)curPoint.getLatitudeE6()/1E6;
	            double curLng=(double)curPoint.getLongitudeE6()/1E6;
	            double endLat=(double)endPoint.getLatitudeE6()/1E6;
	            double endLng=(double)endPoint.getLongitudeE6()/1E6;
	            // distanceBetween writes the straight-line distance in metres into results[0].
	            Location.distanceBetween(curLat,curLng,endLat,endLng,results);
	            nextDistance=results[0];
	            // Above 160.9344 m, which is 0.1 mile, miles are shown with one decimal; otherwise
	            // whole feet are shown, so 100 m shows as 328. The metric branch switches at 1000
	            // m, so 2345 m shows as 2.3 km. String.format uses the default locale, so the
	            // decimal separator can be a comma.
	            if(countryCode.equals("US")||countryCode.equals("GB")){
	            	if(nextDistance>160.9344)
	            		driveInfo=" "+String.format("%.1f",nextDistance/1609.344)+getString(R.string.argps_mi_str);
	            	else
	            		driveInfo=" "+mFormatter.format(nextDistance/0.3048)+getString(R.string.argps_ft_str);
	            }else{
	            	if(nextDistance>1000)
	            		driveInfo=" "+String.format("%.1f",nextDistance/1000)+getString(R.string.argps_km_str);
	            	else
	            		driveInfo=" "+mFormatter.format(nextDistance)+getString(R.string.argps_m_str);
	            }
	            // show placeholder values for the first fixes
	            if(firstFlag){
	            	// Fixes 1 to 10 show placeholders, fix 11 only clears the flag, and real
	            	// values appear from fix 12 on.
	            	rCnt++;
	            	if(rCnt<=10){
	            		speedText.setText("000");
	            		if(countryCode.equals("US")||countryCode.equals("GB")){
	            			distanceInfo.setText("0000.0mi ");
	            		}else{
	            			distanceInfo.setText("0000.0km ");
	            		}
	            	}else{
	            		firstFlag=false;
	            		rCnt=0;
		            }
            	}else{
            		distanceInfo.setText(driveInfo);
            		speedText.setText(driveInfo2);
	            }
        	}
    	}
    };
    @Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}
	@Override
	public void onDestroy() {
		// Removing mSurfaceView destroys its surface, which runs surfaceDestroyed to finish any
		// recording and release the camera.
		super.onDestroy();
		if(videoButton!=null)
			windowManager.removeView(videoButton);
		if(speedText!=null)
			windowManager.removeView(speedText);
		if(speedUnitText!=null)
			windowManager.removeView(speedUnitText);
		if(mSurfaceView!=null)
			windowManager.removeView(mSurfaceView);
		if(distanceInfo!=null)
			windowManager.removeView(distanceInfo);
		if(timeInfo!=null)
			windowManager.removeView(timeInfo);
		mLocationManager01.removeUpdates(mLocationListener01);
		handler.removeCallbacks(updateTimer);
	}
	/**
	 * This array is reused for every fix; only element 0, the distance, is read.
	 */
	private float[] results=new float[3];
	/**
	 * mFormatter prints whole numbers with no grouping, used for feet and metres.
	 */
	private NumberFormat mFormatter=new DecimalFormat("#######"),kmFormatter=new DecimalFormat("######.#");
	private String[] camLoc = {"935,'\u5927\u5167\u5340\u53f084\u7dda37.2\u516c\u91cc\u8655\u8d70\u99ac\u7028\u96a7\u9053\u53e3\u96d9\u5411',23.14167,120.42972",
			"937,'\u4e2d\u83ef\u3001\u540c\u76df\u8def\u53e3',22.60333,120.41028",
			"940,'\u5e73\u93ae\u5340(\u7e23\u9053114\u7dda17K+900)\u6c11\u65cf\u8def\u96d9\u9023\u4e00\u6bb5182\u865f\u65c1',24.96028,121.1875",
			"941,'\u570b\u90531\u865f267.26\u516c\u91cc\u5317\u5411',23.47667,120.38",
			"946,'\u535a\u611b\u4e00\u8def\u3001\u6377\u904b\u5f8c\u9a5b\u7ad9\u524d(\u96d9\u5411)',22.50056,120.39778",
			"948,'\u9b5a\u6c60\u9109\u53f021\u7dda55.7\u516c\u91cc',23.90389,120.92778",
			"958,'\u6c11\u65cf\u3001\u627f\u5fb7\u8def\u53e3(\u6a5f\u8eca\u9053)',22.635,120.38639",
			"959,'\u842c\u677f\u5927\u6a4b\u53f0\u5317\u7aef\u5f15\u9053(\u5f80\u53f0\u5317\u5e02)',25.03,121.48778",
			"960,'\u9f8d\u6f6d\u5340(\u53f03\u7dda44K+800)\u4e2d\u8208\u8def\u4e5d\u9f8d\u6bb53\u5df7',24.87972,121.24917",
			"961,'\u65b0\u5316\u5340\u53f020\u7dda16.1\u516c\u91cc\u570b8\u9053\u8def\u53e3\u5357\u5411',23.06194,120.3325",
			"962,'\u53f026\u7dda28.8K\u6838\u4e09\u5ee0\u524d\u5357\u4e0b',21.96861,120.75639"};
	private Runnable updateTimer = new Runnable() {
        public void run() {
            // millis is measured from startTime; the displayed text is the wall-clock time as "
            // HH:mm".
            final long start = startTime;
            long millis =System.currentTimeMillis()-start;
            int seconds =(int)(millis/1000);
            int hours = seconds/3600;
            seconds=seconds%3600;
            int minutes=seconds/60;
            seconds=seconds%60;
            SimpleDateFormat f=new SimpleDateFormat(" HH:mm");
            String dateString=f.format(new Date());
            timeInfoStr=dateString;
            timeInfo.setText(timeInfoStr);
            // The next tick is posted before the auto-record check, so the clock keeps running
            // even if starting a recording fails.
            handler.postDelayed(this, 1000);
            // start recording automatically once, if enabled
            if(recAutoStr.equals("Y")&&millis>=3000&&firstPlay&&!isRecording){
            	firstPlay=false;
            	videoButton.callOnClick();
            }
        }
    };
}

package com.w.argps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import java.util.Iterator;

public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener,
View.OnClickListener, DrivingDirections.IDirectionsListener {
	
	private GeoPoint startPoint=null;
	private TextView mTex_Cur_Location;
	private LocationManager mLocationManager01;
	private Location mLocation01 = null;
	private String countryCode = "";
	private int countryCodeChkCnt = 0;
	private boolean lastKnownPos = false;
	private String ntCountryCode = "";
	private TextView mStatus;
	Iterable<GpsSatellite> allSatellites;
	protected Iterator<GpsSatellite> Iteratorsate;
	private float[] snr;
	private GpsStatus gpsStatus;
	private boolean fromMyloc = false;
	private int fromMylocLat=0, fromMylocLon=0;
	private String fromMylocAddr=null;
	private boolean fromADH = false;
	private boolean fromMyFav = false;
	private boolean BADplayed = false;
	private boolean showedBAD = false;
	private NavedAddrDatabaseHelper navedDatabase = null;
	private Cursor navedCursor = null;
	private SQLiteDatabase navedDB = null; 

    public final LocationListener mLocationListener01 = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			mLocation01=location;
			ConnectivityManager nwMgr = (ConnectivityManager) getSystemService(VoiceRecognition.this.CONNECTIVITY_SERVICE);
			NetworkInfo nwInfo = nwMgr.getActiveNetworkInfo();
			
			// Network state is checked again on every fix, so the status bar only changes when a
			// new location arrives.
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
				// A position flagged as last-known discards the held code, so it is worked out
				// again for this fix.
				if(lastKnownPos){
					countryCode = "";
				}
				
				startPoint = getGeoByLocation(mLocation01);
				mTex_Cur_Location = (TextView) findViewById(R.id.myTextView1);
				
				// A fix inside either box is labelled "TW" directly, with no call to
				// getAddressbyGeoPoint. The test runs only while no country code is held yet.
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

				// An empty result counts as failure. Before the counter reaches 9, a fix gets up
				// to two lookups, or four when lastKnownPos is set. Later fixes get one.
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
				// The retries happen once: after this point the counter test above is always
				// false, and lastKnownPos must be set again before a cached code is discarded.
				countryCodeChkCnt = 9;
				lastKnownPos = false;
				// If every lookup returned empty, ntCountryCode is used instead, so the label may
				// still end with an empty code.
				if(countryCode.equals("")){
					countryCode = ntCountryCode;
				}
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
			mLocation01=null;
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	};
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			// Passing null makes getGpsStatus return a new status object on each call.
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
			    	 // The array is rebuilt on every satellite event, so readings from an earlier
			    	 // event never carry over.
			    	 snr = new float[gpsStatus.getMaxSatellites()];
			    	 String string = "GPS訊號:";
			    	 while (Iteratorsate.hasNext() ) {       
				         GpsSatellite gpssatellite = Iteratorsate.next();
				         snr[i] = gpssatellite.getSnr();
				         string = string + snr[i] + " " ;
				         i++;
				     }
			         break;
			     }
		}
	};
}

/*
 * Shows a fixed-zoom map centred on a point passed in through intent extras and marks it, so the
 * user can check or pick a location. Tap handlers let the user move that mark, remove it, open a
 * street-view image of it, or return its coordinates and address to the calling activity as the
 * result. In the "add" and "update" modes, a double tap on the map opens a dialog for a new point,
 * and a single tap on the existing mark opens a dialog for that mark. All these paths share one
 * item overlay field, which is replaced rather than edited whenever the mark changes. Geocoder
 * helpers turn points into address text and back, and a banner ad follows the activity's resume,
 * pause and destroy steps.
 */
package com.w.argps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.OverlayItem;
import com.mapquest.android.maps.Projection;
import com.w.driving.DrivingDirectionsGM;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Map activity that also receives gesture callbacks. Only the double tap and the confirmed single
 * tap do any work here.
 */
public class CamLocCheck extends MapActivity implements
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private RadioButton rbDtMark, rbDtStreeView;
	private LocationManager mLocationManager01;
	private Drawable defaultMarker; 
	/**
	 * Holds the single mark shown on the map. Marking or removing swaps in a new instance, so code
	 * that holds the old reference no longer sees the displayed mark.
	 */
	private mylocItemizedOverlay mylocItemizedOverlay;
	private MapView mapView;
	private MapController mMapController;
	/**
	 * Points use integer microdegrees, which are degrees times one million.
	 */
	private GeoPoint curPoint, checkPoint, shiftPoint;
	private MyLocationOverlay myLocationOverlay;
	private static final int DIALOG1 = 1;
	private static final int REQUEST_PLACE_PICKER = 1;

	private RotatingLinearLayout rMapView;

	private boolean firstFix = true;
	private String latStr, lonStr, loc_name = "";
	private Button cancelButton;
	private Location shiftLoc;
	private float[] mValues;
	private float timestamp;
	private float sumCos, sumSin;
	private AlertDialog.Builder alb_SimpleDialog;
	private String strLocationProvider;
	private Location mLocation01;
	private float driveBearing;
	private float[] results = new float[3];
	private int curApiVersion;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	private float[] angle = new float[3];
	private float[] values = new float[3];
	private int flashMode = 1;
	private int flashModeMax = 2;
	private int directionMode = 1;
	private int directionModeMax = 2;
	private SensorManager mSensorManager;	
	private AngleLowpassFilter alfM;
	private int angCnt=0;
	/**
	 * Mode string from the extras; the tap handlers act only when it is "add" or "update". It
	 * starts as an empty string, so with no extras neither mode matches.
	 */
	private String fun_str = "";
	private NumberFormat mFormatter = new DecimalFormat("#######.#####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	private EditText editText;
	private Button update_address;
	private DrivingDirectionsGM.Mode navMode=DrivingDirectionsGM.Mode.DRIVING;
	DrivingDirectionsGM directions;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private static final int PLACE_TYPE_REQUEST_CODE = 1111;
	private static final int PLACE_SELECT_REQUEST_CODE = 2222;
	private static final int INPUT_EDIT_REQUEST_CODE = 4567;
	private static final int FAV_ADDR_REQUEST_CODE = 5678;
	private static final int SEARCH_PLACES_REQUEST_CODE = 6789;
	private final int LENGTH=100;
	private ArrayDeque<Float> queue=new ArrayDeque<Float>();
	private static final float NS2S = 1.0f / 1000000000.0f;
	private boolean fromVoiceRecognition = false;
	/**
	 * Camera heading in degrees, sent as the second field of the street-view cbp parameter. It
	 * stays 0, facing north, when the direction text matches none of the labels.
	 */
	private int va;
	HashMap<String, String> mMarkerPlaceLink = new HashMap<String, String>();
	private AdView av;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window changes come before setContentView, because Android only accepts
		// requestWindowFeature before content is added.
		super.onCreate(savedInstanceState);
		// 全螢幕
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 取消標題bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 設定橫式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Keeps the screen on while the map is shown; onDestroy clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.cam_loc_check);
		 // The ad view is kept in a field because onResume, onPause and onDestroy must forward to
		 // it.
		 av = (AdView) findViewById(R.id.curFavAdView);
		 AdRequest request = new AdRequest.Builder().build();
		 av.loadAd(request);
		 cancelButton = (Button) findViewById(R.id.btn_cancel);
	

		curPoint = null;
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			fun_str = extras.getString("fun");
			latStr = extras.getString("camPointLat");
			lonStr = extras.getString("camPointLon");
			loc_name = extras.getString("locName");
			// Extras carry coordinates as integer strings in microdegrees, so "25033000" gives
			// 25.033 degrees. A value with a decimal point makes Integer.valueOf throw.
			curPoint = new GeoPoint(Integer.valueOf(latStr),
					Integer.valueOf(lonStr));
			String dirStr = extras.getString("dirName");

			// Turns compass labels into degrees clockwise from north: east 90, south 180, west
			// 270, with the diagonal labels at 45, 135, 225 and 315.
			if (dirStr.equals("東向")) {
				va = 90;
			} else if (dirStr.equals("西向")) {
				va = 270;
			} else if (dirStr.equals("南向")) {
				va = 180;
			} else if (dirStr.equals("北向")) {
				va = 0;
			} else if (dirStr.equals("東北向")) {
				va = 45;
			} else if (dirStr.equals("東南向")) {
				va = 135;
			} else if (dirStr.equals("西北向")) {
				va = 315;
			} else if (dirStr.equals("西南向")) {
				va = 225;
			}

		}

		rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);
		mapView = (MapView) findViewById(R.id.MapViewCur);

		mapView.setBuiltInZoomControls(false);
		mMapController = mapView.getController();
		mapView.setSatellite(false);
		curApiVersion = Build.VERSION.SDK_INT;
		defaultMarker = getResources().getDrawable(
				R.drawable.ic_bot_fav_loc2);
		mylocItemizedOverlay = new mylocItemizedOverlay(CamLocCheck.this,
				defaultMarker);
		// Zoom is fixed at 18, and the map's built-in zoom controls are turned off above.
		mMapController.setZoom(18);// Fixed Zoom Level
		// The mark is added only when a point arrived. Otherwise the overlay stays empty and the
		// street-view button shows the hint toast instead.
		if (curPoint != null) {
			mMapController.setCenter(curPoint);
			mylocItemizedOverlay.addOverlayItem(new OverlayItem(curPoint, " ",
					loc_name));
			mapView.getOverlays().add(mylocItemizedOverlay);
			mapView.invalidate();
		}
		// set map type
		final ImageButton image_button = (ImageButton) this
				.findViewById(R.id.map_button);

		image_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles between the satellite and street map, and the button icon shows the view
				// the next press will switch to.
				if (mapView.isSatellite() == true) {
					image_button.setImageResource(R.drawable.ic_tab_map);
					mapView.setSatellite(false);

				} else {
					image_button.setImageResource(R.drawable.ic_tab_earth2);
					mapView.setSatellite(true);
				}
			}
		});

		ImageButton steeView_button = (ImageButton) findViewById(R.id.streeView_button);
		steeView_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the first mark and converts microdegrees to degrees for the URI. For
				// example 25033000 and 121565000 give cbll=25.033,121.565, and va sets the
				// heading.
				if (mylocItemizedOverlay.size() > 0) {
					OverlayItem myItem;
					myItem = mylocItemizedOverlay.createItem(0);
					GeoPoint myPoint = myItem.getPoint();
					double lat = myPoint.getLatitudeE6();
					double lon = myPoint.getLongitudeE6();
					Uri uri = Uri.parse("google.streetview:" + "cbll="
							+ lat / 1E6 + "," + lon / 1E6 + "&cbp=1," + va
							+ ",,0,1.0");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					// With no mark, a centred toast tells the user to double-tap the map to place
					// one.
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.customtoast, null);
					// 取得自訂義Toast檔裡的元件 TextView物件
					TextView text = (TextView) layout.findViewById(R.id.toasttext);
					// 建立Toast物件
					Context context = getApplicationContext();
					Toast toast = new Toast(context);
					// 顯示Toast訊息
					text.setText("請雙擊地圖標記位置!");
					toast.setView(text);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
// back start
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
// back end		
	}

	/**
	 * Required by MapActivity; this screen never draws a route.
	 */
	public boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * In "add" or "update" mode, turns the tap pixel into a map point and reverse-geocodes it
	 * while the dialog is built. The OK handler checks each radio option in turn: set the mark,
	 * return the point, or open street view. Returns true so the double tap counts as handled.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		if (fun_str.equals("add") || fun_str.equals("update")) {
			LayoutInflater inflater = LayoutInflater.from(CamLocCheck.this);
			final View addressLayout = inflater.inflate(
					R.layout.cam_loc_dt, null);
			AlertDialog.Builder alert = new AlertDialog.Builder(
					CamLocCheck.this);
			alert.setView(addressLayout);
			final Projection projection = mapView.getProjection();
			final GeoPoint p = projection.fromPixels((int) e.getX(),
					(int) e.getY());
			rbDtMark = (RadioButton) addressLayout.findViewById(R.id.rbDtMark);
			rbDtStreeView = (RadioButton) addressLayout
					.findViewById(R.id.rbDtStreeView);
			final RadioButton rbStUpdate = (RadioButton) addressLayout
					.findViewById(R.id.rbStUpdate);
			final TextView dtLat = (TextView) addressLayout
					.findViewById(R.id.lat);
			final TextView dtLon = (TextView) addressLayout
					.findViewById(R.id.lon);
			final TextView dtAddressText = (TextView) addressLayout
					.findViewById(R.id.addressText);

			// The text holds the address lines, or is empty when the lookup finds nothing or
			// fails.
			final String tmpStr = getAddressbyGeoPoint(p);
			if (tmpStr != null) {
				dtLat.setText("" + p.getLatitudeE6() / 1E6);
				dtLon.setText("" + p.getLongitudeE6() / 1E6);
				dtAddressText.setText(tmpStr);
			} else {
				dtLat.setText("" + p.getLatitudeE6() / 1E6);
				dtLon.setText("" + p.getLongitudeE6() / 1E6);
				dtAddressText.setText("");
			}

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marking clears every overlay on the map, not just the mark, and then
					// installs a fresh overlay with one item. Its title is " ", which trims to
					// empty, so the single-tap dialog shows no title. The looked-up address
					// becomes the snippet, so later taps can skip geocoding.
					if (rbDtMark.isChecked() == true) {
						mapView.getOverlays().removeAll(
								mapView.getOverlays());
						// 移除所有拖拉大頭針
						mylocItemizedOverlay.delAllOverlayItem();
						mapView.invalidate();
						// 畫拖拉大頭針
						mylocItemizedOverlay = new mylocItemizedOverlay(
								CamLocCheck.this, defaultMarker);
						mylocItemizedOverlay
								.addOverlayItem(new OverlayItem(p, " ",
										dtAddressText.getText().toString()));
						mapView.getOverlays().add(mylocItemizedOverlay);
						mapView.invalidate();

					}
					// Returns the address with a space appended, plus latitude and longitude as
					// microdegree integer strings such as "25033000", and then closes the screen.
					if (rbStUpdate.isChecked()==true) {
						Intent intent = new Intent();
						if (tmpStr != null) {
							intent.putExtra("targetAddr", tmpStr + " ");
						} else {
							intent.putExtra("targetAddr", " ");
						}
						intent.putExtra("targetLat", Integer.toString(p.getLatitudeE6()));
						intent.putExtra("targetLon", Integer.toString(p.getLongitudeE6()));
						setResult(RESULT_OK, intent);

						finish();
					}
					if (rbDtStreeView.isChecked() == true) {
						double lat = p.getLatitudeE6();
						double lon = p.getLongitudeE6();
						Uri uri = Uri.parse("google.streetview:" + "cbll="
								+ lat / 1E6 + "," + lon / 1E6 + "&cbp=1," + va
								+ ",,0,1.0");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.show();
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Finds the first mark whose screen position lies within 30 pixels of the tap on both
		// axes, so the hit area is a square. For a mark at (200,300), a tap at (225,280) hits,
		// while a tap at (231,300) misses.
		if ((fun_str.equals("add") || fun_str.equals("update"))
				&& mylocItemizedOverlay!=null &&  mylocItemizedOverlay.size() > 0) {
			final Projection projection = mapView.getProjection();
			projection.fromPixels((int) e.getX(), (int) e.getY());
			// Starts as the first item only so the variable is assigned; the dialog opens only
			// when the loop finds a hit and replaces it.
			OverlayItem tempItem = mylocItemizedOverlay.createItem(0);

			boolean findOne = false;
			OverlayItem myItem1;
			for (int i = 0; i < mylocItemizedOverlay.size(); i++) {
				// get the actual Overlay Items from the ItemizedOverlay
				// class by using size() and createItem(i)
				myItem1 = mylocItemizedOverlay.createItem(i);
				GeoPoint t_itemPoint = myItem1.getPoint();
				// a tap within 30 pixels of the marker counts as a hit
				Point out = new Point();
				projection.toPixels(t_itemPoint, out);
				if (Math.abs(out.x - (int) e.getX()) <= 30
						&& Math.abs(out.y - (int) e.getY()) <= 30) {
					findOne = true;
					tempItem = myItem1;
					break;
				}
			}

			if (findOne == true) {
				LayoutInflater inflater = LayoutInflater
						.from(CamLocCheck.this);
				final View addressLayout = inflater.inflate(
						R.layout.cam_loc_icon_st, null);
				AlertDialog.Builder alert = new AlertDialog.Builder(
						CamLocCheck.this);
				alert.setView(addressLayout);
				final TextView mLat = (TextView) addressLayout
						.findViewById(R.id.lat);
				final TextView mLon = (TextView) addressLayout
						.findViewById(R.id.lon);
				final TextView addressText = (TextView) addressLayout
						.findViewById(R.id.addressText);
				final RadioButton rbStRemoveMark = (RadioButton) addressLayout
						.findViewById(R.id.rbStRemoveMark);
				final RadioButton rbStUpdate = (RadioButton) addressLayout
						.findViewById(R.id.rbStUpdate);
				final RadioButton rbStStreeView = (RadioButton) addressLayout
						.findViewById(R.id.rbStStreeView);

				final String tmpStr;
				// A blank snippet means no address was saved with the mark, so the address is
				// looked up from the mark's point.
				if (tempItem.getSnippet().trim().equals("")) {
					tmpStr = getAddressbyGeoPoint(tempItem.getPoint());
				} else {
					tmpStr = tempItem.getSnippet().trim();
				}

				// The title is set only when it is not blank, so marks placed by this screen,
				// titled " ", open without one.
				if (tempItem.getTitle().trim().equals("") == false) {
					alert.setTitle(tempItem.getTitle());
				}
				if (tmpStr != null) {
					mLat.setText("" + tempItem.getPoint().getLatitudeE6() / 1E6);
					mLon.setText("" + tempItem.getPoint().getLongitudeE6() / 1E6);
					addressText.setText(tmpStr);
				} else {
					mLat.setText("" + tempItem.getPoint().getLatitudeE6() / 1E6);
					mLon.setText("" + tempItem.getPoint().getLongitudeE6() / 1E6);
					addressText.setText("");
				}
				// Copies the hit item into a variable that is never reassigned, because the
				// listener class can only capture such variables and tempItem changes inside the
				// loop.
				OverlayItem tmpItem = tempItem;
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (rbStStreeView.isChecked() == true) {
							double lat = tmpItem.getPoint().getLatitudeE6();
							double lon = tmpItem.getPoint().getLongitudeE6();
							Uri uri = Uri.parse("google.streetview:" + "cbll="
									+ lat / 1E6 + "," + lon / 1E6 + "&cbp=1,"
									+ va + ",,0,1.0");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						
						// Returns the result in the same format as the double-tap dialog: address
						// plus a space, and coordinates in microdegrees.
						if (rbStUpdate.isChecked() == true) {
							Intent intent = new Intent();
							if (tmpStr != null) {
								intent.putExtra("targetAddr", tmpStr + " ");
							} else {
								intent.putExtra("targetAddr", " ");
							}
							intent.putExtra("targetLat", Integer.toString(tmpItem.getPoint().getLatitudeE6()));
							intent.putExtra("targetLon", Integer.toString(tmpItem.getPoint().getLongitudeE6()));
							setResult(RESULT_OK, intent);
							
							finish();
						}

						// Removal leaves an empty overlay that is not added to the map. Later
						// single taps then find no items, and the street-view button shows the
						// hint toast.
						if (rbStRemoveMark.isChecked() == true) {
							mapView.getOverlays().removeAll(mapView.getOverlays());
							mylocItemizedOverlay.delAllOverlayItem();
							mapView.invalidate();
							mylocItemizedOverlay = new mylocItemizedOverlay(CamLocCheck.this, defaultMarker);
						}
					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();
			}
		}
		// Returns false so the tap is not marked as consumed.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Asks for the best enabled provider with fine accuracy, low power, bearing and speed. It
	 * shows the location-settings dialog when no provider matches or when "gps" is missing from
	 * the system's comma-separated list of allowed providers. Otherwise it stores the last known
	 * location, and any exception is only printed.
	 */
	public void getLocationProvider() {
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
			if (strLocationProvider == null) {
				showDialog(DIALOG1);
			} else {
				String allowedProviders = Settings.Secure
						.getString(getContentResolver(),
								Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (allowedProviders.contains("gps") == false) {
					showDialog(DIALOG1);
				} else {
					mLocation01 = mLocationManager01
							.getLastKnownLocation(strLocationProvider);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts degrees to microdegrees by truncating toward zero, so 121.5654321 becomes
	 * 121565432. A null location gives null.
	 */
	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = (int) (location.getLatitude() * 1E6);
				double geoLongitude = (int) (location.getLongitude() * 1E6);
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * Forward-geocodes the text and keeps the first match, calling the Geocoder up to 21 times
	 * while the list stays empty. It returns null when nothing is found or a call throws, for
	 * example an IOException when the geocoding service cannot be reached.
	 */
	private GeoPoint getGeoPointByAddress(String strSearch) {
		GeoPoint gp = null;
		List<Address> addresses = null;
		double lat = 0;
		double lon = 0;

		try {
			Geocoder mGeocoder = new Geocoder(this, Locale.getDefault());
			addresses = mGeocoder.getFromLocationName(strSearch, 1);
			// retry the lookup up to 20 times while nothing is found
			for (int i = 0; (addresses.size() == 0) && i < 20; i++) {
				addresses = mGeocoder.getFromLocationName(strSearch, 1);
			}
			if (!addresses.isEmpty()) {
				Address addr = addresses.get(0);
				lat = addr.getLatitude();
				lon = addr.getLongitude();
				gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	/**
	 * Reverse-geocodes to the first address and joins its lines, each followed by a newline, so
	 * the text ends in "\n". A null point, no match or an exception all give an empty string, not
	 * null.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String strReturn = "";
		if (gp != null) {

			try {
				Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
				double geo_lat = (double) gp.getLatitudeE6() / 1E6;
				double geo_lng = (double) gp.getLongitudeE6() / 1E6;
				List<Address> addrs = geoCoder.getFromLocation(geo_lat, geo_lng,
						1);
				StringBuilder sb = new StringBuilder();
				if (addrs.size() > 0) {
					Address address = addrs.get(0);
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
						sb.append(address.getAddressLine(i)).append("\n");
				}
				strReturn = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return strReturn;
	}

	/**
	 * Returns true when Double.parseDouble accepts the text. That includes " 3.5 ", because
	 * surrounding whitespace is trimmed, as well as "1e3" and "NaN"; "abc" returns false.
	 */
	public static boolean isDoubleTmp(String value) {
		try {
			Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	// ===============

	protected Dialog onCreateDialog(int id) {
		// Called for showDialog(DIALOG1); the activity then keeps and reuses the built dialog. Any
		// other id gives null.
		switch (id) {
		case DIALOG1:
			return BuildDialog1(CamLocCheck.this);
		default:
			return null;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is the button, which opens the system
	 * location settings and closes this screen.
	 */
	private Dialog BuildDialog1(Context mContext) {
		alb_SimpleDialog = new AlertDialog.Builder(mContext);
		alb_SimpleDialog.setCancelable(false);
		alb_SimpleDialog.setIcon(R.drawable.ic_argps); // 設定圖示(Icon)
		alb_SimpleDialog.setMessage(getString(R.string.open_gps_prompt));
		alb_SimpleDialog.setPositiveButton(
				getString(R.string.continue_botton_str),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

						finish();
					}
				});
		return alb_SimpleDialog.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad is resumed after the activity and paused before it, keeping the ad's state in
		// step with the screen.
		av.resume();

	}

	@Override
	protected void onPause() {
		av.pause();
		super.onPause();
	}

	// onDestroy
	@Override
	public void onDestroy() { // Free memory
		// Drops the keep-screen-on flag and releases the ad view before the activity is torn down.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		av.destroy();
		super.onDestroy();
	}
}

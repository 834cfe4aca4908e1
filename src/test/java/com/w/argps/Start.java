/*
 * Runs the app under Robolectric from system properties and lends its helpers to the other tests.
 * run first prepares the device (qualifiers, permissions, recognizer, hardware, prefs, fix,
 * contacts and directions server), then starts a service or the launcher or named activity. It
 * applies each ";"-separated action through act and prints the outcome through show or
 * showWindows. act returns the screen that later actions apply to, so follow and start switch
 * screens. Static state lasts through a run: lastStarted, filled by show, feeds follow;
 * readySpeech keeps onInit from being sent twice; heard keeps how much each TextToSpeech had said.
 */
package com.w.argps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Contacts;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.mapquest.directions.DirectionsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: runs the app under Robolectric as a device would. It grants the manifest's
 * permissions, gives a GPS fix, starts the launcher activity (or the one named) and, for a
 * TabActivity, its current tab's intent as Android's tab host would; then it does the actions
 * given, prints the texts on screen and saves a PNG of each screen under target/.
 *
 * System properties: activity (class name), extras (k=v;k=v), fix (lat,lon[,speed m/s[,bearing]]),
 * qualifiers (for example zh-rTW), contacts (name=postal address;...), actions
 * (click:id;type:id=text;dialog:-1;fix:lat,lon;idle:ms;back;suggest:text;wait:ms;result:k=v&k=[a|b];
 * start:class,k=v,k=v: another screen in the same run, on the data the earlier ones stored); "type:=text"
 * types into the first text field, for one without an id such as a dialog's. directions
 * (a loopback port, 0 for any free one: starts the directions service's stand-in there and points
 * "preSet" directionsUrl at it); wait:ms lets real time pass, for an answer from the network;
 * result answers the screen last started for a result; longclick:id long-presses a view;
 * follow starts the activity that the screen started last, as the new screen.
 * service (class name: starts that Service instead and prints the windows it adds; click:N clicks
 * its Nth window), prefs (k=v;k=v: String values put in "preSet" before the start).
 * The device has a back camera whose recorder writes its output file, and creates the surfaces of
 * the SurfaceViews on screen; the app's own classes see the clock that idle moves. It has a
 * speech recognizer, and a geocoder that knows the places given (places: name=lat,lon,country code;...).
 * After each step it prints what text-to-speech last said, where that changed ("-- said: ...").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.Recorder.class, Start.Places.class}, instrumentedPackages = {"com.w.", "org.oscim.app"})
public class Start {

	@Test
	public void run() throws Exception {
		// Qualifiers such as "zh-rTW" are set first, so every resource loaded afterwards, the
		// first layout included, uses them.
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		// All of this is done before the first screen or service starts, so the permissions,
		// prefs, fix and contacts are in place when it does.
		grantPermissions();
		giveRecognizer();
		giveDevice();
		String prefs = System.getProperty("prefs", "");
		if (!prefs.isEmpty()) givePrefs(prefs);
		String fix = System.getProperty("fix", "");
		if (!fix.isEmpty()) giveFix(fix);
		giveContacts(System.getProperty("contacts", ""));
		String directions = System.getProperty("directions", "");
		// The server itself is not kept; only directionsUrl in preSet points at it.
		if (!directions.isEmpty()) startDirections(Integer.parseInt(directions));

		Context context = RuntimeEnvironment.getApplication();
		// In service mode, act gets a null screen: click:N clicks the Nth entry of windows(), and
		// fix, idle and wait need no screen.
		if (!System.getProperty("service", "").isEmpty()) {
			Service service = startService(new Intent().setClassName(context, System.getProperty("service")));
			showWindows(service);
			for (String action : System.getProperty("actions", "").split(";")) {
				if (action.isEmpty()) continue;
				act(null, action);
				showWindows(service);
			}
			return;
		}
		Intent intent = new Intent();
		String name = System.getProperty("activity", "");
		// Without an activity property, the first activity of this package that answers
		// MAIN/LAUNCHER is started.
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
			name = info.activityInfo.name;
		}
		intent.setClassName(context, name);
		// Each "k=v" becomes a String extra, and the key ends at the first '=', so "a=b=c" gives a
		// → "b=c"; a pair with no key or no '=' is skipped.
		for (String pair : System.getProperty("extras", "").split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
		}
		Activity screen = startScreen(intent);
		show(screen);
		for (String action : System.getProperty("actions", "").split(";")) {
			if (action.isEmpty()) continue;
			// After follow or start, act returns a new screen, and later actions apply to it.
			screen = act(screen, action);
			show(screen);
		}
	}

	/**
	 * Starts an activity as the device does, creating the surfaces of its SurfaceViews, and, where
	 * it is a TabActivity, its current tab's activity too.
	 */
	public static Activity startScreen(Intent intent) throws Exception {
		// The intent must name a component; its class is loaded by that name.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible; idling
		// then runs the work it posted before its surfaces are created.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		createSurfaces(activity.getWindow().getDecorView());
		// This comes after the screen is up, so a TextToSpeech made while it was created gets its
		// onInit.
		speechReady();
		// The tab host screen is printed, and the current tab's activity is started in its place;
		// that activity is what the caller gets back and what later actions act on.
		if (activity instanceof TabActivity) {
			TabHost host = ((TabActivity) activity).getTabHost();
			ShadowTabHost shadowHost = Shadow.extract(host);
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowHost.getCurrentTabSpec());
			show(activity);
			return startScreen(spec.getContentAsIntent());
		}
		return activity;
	}

	/** Starts the directions service's stand-in on a loopback port and points directionsUrl at it. */
	public static DirectionsServer startDirections(int port) throws Exception {
		// With port 0 the server takes any free port; its url is committed to preSet, so it is
		// written before the app reads it.
		DirectionsServer server = new DirectionsServer(port);
		RuntimeEnvironment.getApplication().getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
				.putString("directionsUrl", server.url()).commit();
		return server;
	}

	/** Starts a Service as startService does, and creates the surfaces of the windows it adds. */
	public static Service startService(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(
				intent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as for the first start of a service.
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		// Windows that the service added while starting get their surfaces, as a screen's views
		// do.
		for (View window : windows()) createSurfaces(window);
		return service;
	}

	/** The windows added through WindowManager (screens', dialogs' and overlays'), oldest first. */
	public static List<View> windows() {
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	/** Creates and sizes the surface of every SurfaceView under view, as the window system does. */
	public static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view))
					.getFakeSurfaceHolder();
			// The callbacks are copied to an array first, so a callback that adds or removes
			// callbacks does not disturb this loop.
			for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				callback.surfaceCreated(holder);
				// The size is at least 1x1, since a view not yet laid out measures 0.
				callback.surfaceChanged(holder, PixelFormat.RGB_565, Math.max(1, view.getWidth()),
						Math.max(1, view.getHeight()));
			}
		}
		// The recursion is depth-first, so SurfaceViews inside nested groups are reached too.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				createSurfaces(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Gives the device what the app reads from its hardware: a back camera with high and low
	 * camcorder profiles, the free space of the run's storage, and a battery at 80%.
	 */
	public static void giveDevice() {
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		// Free space is counted in 4096-byte blocks and capped for the int; for example, 100 GB
		// free gives about 24.4 million blocks, well inside the cap.
		int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / 4096);
		// Total, free and available all get the same count, so the storage appears wholly free.
		ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
		// The broadcast is sticky, so registering for ACTION_BATTERY_CHANGED with a null receiver
		// returns it at once: level 80 out of scale 100, discharging.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is the only camera and faces back; both profiles below belong to it.
		ShadowCamera.addCameraInfo(0, info);
		// The high profile is MPEG-4/H.264 at 1920x1080 and 30 fps; the low one is 3GP/H.263 at
		// 176x144.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H263,
				192000, 30, 176, 144, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
	}

	/** Puts String values "k=v;k=v" into the app's "preSet" preferences. */
	public static void givePrefs(String pairs) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("preSet", Context.MODE_PRIVATE).edit();
		for (String pair : pairs.split(";")) {
			int eq = pair.indexOf('=');
			// Values are always Strings, and a pair without a key or '=' is skipped; commit writes
			// them before the app reads.
			if (eq > 0) editor.putString(pair.substring(0, eq), pair.substring(eq + 1));
		}
		editor.commit();
	}

	/**
	 * The device's geocoder, knowing the places of -Dplaces="name=lat,lon,country code;...": a name
	 * finds its place, a point the nearest place within a kilometre.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// max is ignored; at most one address ever comes back.
			return find(name, 0, 0);
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return find(null, lat, lon);
		}

		/**
		 * With a name, the point is ignored and the last place whose name matches, trimmed and in
		 * any case, is returned; without one, the nearest place closer than 1000 m to lat,lon is
		 * returned.
		 */
		private static List<Address> find(String name, double lat, double lon) {
			List<Address> found = new java.util.ArrayList<Address>();
			float nearest = 1000;
			for (String place : System.getProperty("places", "").split(";")) {
				// Splitting on both '=' and ',' turns "Home=25.5,121.25,TW" into name, latitude,
				// longitude and country code; entries with fewer than four parts are skipped.
				String[] v = place.split("[=,]");
				if (v.length < 4) continue;
				Address address = new Address(java.util.Locale.getDefault());
				address.setAddressLine(0, v[0]);
				address.setLatitude(Double.parseDouble(v[1]));
				address.setLongitude(Double.parseDouble(v[2]));
				address.setCountryCode(v[3]);
				float[] distance = new float[1];
				Location.distanceBetween(lat, lon, address.getLatitude(), address.getLongitude(), distance);
				// Each match replaces the one before, and nearest shrinks, so only closer places
				// win later: places at 300 m and then 200 m leave the one at 200 m.
				if (name != null ? v[0].equalsIgnoreCase(name.trim()) : distance[0] < nearest) {
					found.clear();
					found.add(address);
					nearest = distance[0];
				}
			}
			return found;
		}
	}

	/**
	 * The device's recorder: as Android's, prepare() opens (creates) the output file, and once the
	 * maximum duration has passed while recording, the info listener hears MAX_DURATION_REACHED.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * The MediaRecorder behind this shadow, which is handed to the info listener.
		 */
		@RealObject private MediaRecorder recorder;
		/**
		 * Posted on the main looper, so MAX_DURATION_REACHED fires only when idle moves the clock
		 * past the maximum duration.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable reached = () -> {
			if (getInfoListener() != null)
				getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		};

		@Implementation
		protected void prepare() {
			try {
				// "rw" mode creates the output file if it is missing, so the app finds a file
				// after recording.
				if (getOutputPath() != null) new RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				// A file that can't be created makes prepare fail with IllegalStateException.
				throw new IllegalStateException(e);
			}
			super.prepare();
		}

		@Implementation
		protected void start() {
			super.start();
			// With no maximum duration (0 or less), nothing is posted and recording runs until
			// stop.
			if (getMaxDuration() > 0) handler.postDelayed(reached, getMaxDuration());
		}

		@Implementation
		protected void stop() {
			// The callback is removed first, so a recording stopped in time never reports the
			// maximum reached.
			handler.removeCallbacks(reached);
			super.stop();
		}
	}

	// The TextToSpeech last told it is ready, so each instance hears onInit only once.
	private static android.speech.tts.TextToSpeech readySpeech;

	/**
	 * The device's text-to-speech engine, with US English, Chinese and Japanese voices, tells the
	 * newest TextToSpeech that it is ready (onInit SUCCESS), as the engine does once it is bound.
	 */
	public static void speechReady() {
		android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Nothing is done when there is no instance or the newest one was already told.
		if (tts == null || tts == readySpeech) return;
		readySpeech = tts;
		// The voices are made available before onInit, so language checks made there find them.
		for (java.util.Locale locale : new java.util.Locale[] { java.util.Locale.US, java.util.Locale.CHINA, java.util.Locale.JAPAN })
			ShadowTextToSpeech.addLanguageAvailability(locale);
		((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		// Runs what the app posted in answer to onInit.
		ShadowLooper.idleMainLooper();
	}

	/** Grants every permission that the manifest asks for, as a user accepting them. */
	public static void grantPermissions() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// requestedPermissions is null when the manifest asks for none, and then nothing is
		// granted.
		if (info.requestedPermissions != null)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		// The overlay permission is read through Settings.canDrawOverlays, so it is set there as
		// well when the manifest asks for it.
		if (info.requestedPermissions != null
				&& java.util.Arrays.asList(info.requestedPermissions).contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW))
			ShadowSettings.setCanDrawOverlays(true);
	}

	/** Installs a speech recognizer, as on a device with one: an app answering ACTION_RECOGNIZE_SPEECH. */
	public static void giveRecognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.recognizer";
		info.activityInfo.name = "Recognizer";
		// Resolving ACTION_RECOGNIZE_SPEECH now finds this entry, so the app sees a recognizer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	/**
	 * Answers the last activity that the screen started for a result (Robolectric hands the newest
	 * first), as it would on OK:
	 * RESULT_OK with String extras "k=v&k=v", where a value "[a|b]" is a list of strings.
	 */
	public static void answer(Activity screen, String extras) {
		// The first request popped is the newest; the screen must have started one, or last is
		// null.
		org.robolectric.shadows.ShadowActivity.IntentForResult last = shadowOf(screen).getNextStartedActivityForResult();
		while (shadowOf(screen).getNextStartedActivityForResult() != null) ;
		Intent data = new Intent();
		for (String pair : extras.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String value = pair.substring(eq + 1);
			// "[a|b]" becomes an ArrayList of "a" and "b", and other values stay single Strings;
			// for example, "query=[park|car]&mode=x".
			if (value.startsWith("[") && value.endsWith("]"))
				data.putStringArrayListExtra(pair.substring(0, eq), new java.util.ArrayList<String>(
						java.util.Arrays.asList(value.substring(1, value.length() - 1).split("\\|"))));
			else
				data.putExtra(pair.substring(0, eq), value);
		}
		// The result is matched to its request by the started intent, so onActivityResult gets
		// that request's code.
		shadowOf(screen).receiveResult(last.intent, Activity.RESULT_OK, data);
	}

	/** Gives a GPS fix "lat,lon[,speed[,bearing]]" as the device's receiver would. */
	public static Location giveFix(String fix) {
		// Latitude and longitude are required; speed in m/s and bearing are the optional third and
		// fourth fields.
		String[] v = fix.split(",");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(v[0]));
		location.setLongitude(Double.parseDouble(v[1]));
		if (v.length > 2) location.setSpeed(Float.parseFloat(v[2]));
		if (v.length > 3) location.setBearing(Float.parseFloat(v[3]));
		// The fix has 5 m accuracy, and its elapsed-realtime stamp comes from the Robolectric
		// clock, so fixes given after an idle carry later times.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled, so listeners on it receive the fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// getLastKnownLocation for the network provider also returns this fix.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		// The fix is delivered to registered listeners, and idling then runs the callbacks they
		// posted.
		shadowOf(manager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
		return location;
	}

	private static Activity act(Activity screen, String action) throws Exception {
		System.out.println("> " + action);
		// The verb is the text before the first ':', or the whole action if there is none:
		// "type:txtEdit=level 3" gives "type" and "txtEdit=level 3", and "back" gives "back" and
		// "".
		String verb = action.substring(0, action.indexOf(':') < 0 ? action.length() : action.indexOf(':'));
		String arg = action.substring(Math.min(action.length(), verb.length() + 1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog lies on top, so it takes actions before the screen does.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: screen != null ? screen.getWindow().getDecorView() : null;
		switch (verb) {
			case "click":
				if (screen == null) {
					// Without a screen, arg is an index into windows().
					windows().get(Integer.parseInt(arg)).performClick();
					break;
				}
				View view = find(root, screen, arg);
				// An id not found in the dialog is looked for in the screen behind it.
				if (view == null) view = find(screen.getWindow().getDecorView(), screen, arg);
				view.performClick();
				break;
			case "longclick":
				find(root, screen, arg).performLongClick();
				break;
			case "follow":
				// Uses the intent that show last kept; the new screen replaces the current one.
				return startScreen(lastStarted);
			case "type":
				// "type:=text" (eq 0) goes to the first text field under root; otherwise the part
				// before '=' is the id.
				int eq = arg.indexOf('=');
				((TextView) (eq == 0 ? firstEditText(root) : find(root, screen, arg.substring(0, eq)))).setText(arg.substring(eq + 1));
				break;
			case "dialog":
				((AlertDialog) dialog).getButton(Integer.parseInt(arg)).performClick();
				break;
			case "fix":
				giveFix(arg);
				break;
			case "idle":
				// Moves the looper clock and runs posted work as it falls due, unlike wait, which
				// lets real time pass.
				ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
				break;
			case "result":
				answer(screen, arg);
				break;
			case "wait":
				Thread.sleep(Long.parseLong(arg));
				break;
			case "back":
				screen.onBackPressed();
				break;
			case "start":
				String[] parts = arg.split(",");
				// Each part after the class name must hold an '=' and becomes a String extra, as
				// in "start:Park2,countryCode=TW".
				Intent next = new Intent().setClassName(screen, parts[0]);
				for (int i = 1; i < parts.length; i++)
					next.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
				// Returns before the trailing idle, because startScreen idles itself.
				return startScreen(next);
			case "suggest":
				suggest(screen, arg);
				break;
			default:
				throw new IllegalArgumentException(action);
		}
		// Runs what the action posted before show prints the screen.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Asks the screen's search suggestions for text as its search box would: the provider named by
	 * its android.app.searchable meta-data, at search_suggest_query/text. Prints each row's text.
	 */
	private static void suggest(Activity screen, String text) throws Exception {
		PackageManager pm = screen.getPackageManager();
		XmlResourceParser xml = pm.getActivityInfo(screen.getComponentName(),
				PackageManager.GET_META_DATA).loadXmlMetaData(pm, "android.app.searchable");
		while (xml.next() != XmlResourceParser.START_TAG) ;
		String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android",
				"searchSuggestAuthority");
		Uri uri = new Uri.Builder().scheme("content").authority(authority)
				.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(text).build();
		// The cursor is closed once every row's text_1 column is printed.
		try (Cursor rows = screen.getContentResolver().query(uri, null, null, null, null)) {
			while (rows.moveToNext())
				System.out.println("-- suggestion " + rows.getString(
						rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
	}

	/**
	 * Stands in for the device's legacy contacts provider (authority "contacts"), registering it
	 * once, and adds a postal address row for each "name=address" in list (separated by ";").
	 */
	public static void giveContacts(String list) {
		ContentProvider contacts = ShadowContentResolver.getProvider(Contacts.ContactMethods.CONTENT_URI);
		// The provider is registered once, and later calls add rows to the same table.
		if (!(contacts instanceof LegacyContacts))
			contacts = Robolectric.setupContentProvider(LegacyContacts.class, Contacts.AUTHORITY);
		for (String pair : list.split(";")) {
			int eq = pair.indexOf('=');
			// Entries without a name or '=' are skipped, so an empty list only registers the
			// provider.
			if (eq <= 0) continue;
			ContentValues row = new ContentValues();
			row.put(Contacts.People.DISPLAY_NAME, pair.substring(0, eq));
			// Each row is a home postal address among the contact methods.
			row.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
			row.put(Contacts.ContactMethods.DATA, pair.substring(eq + 1));
			row.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
			contacts.insert(Contacts.ContactMethods.CONTENT_URI, row);
		}
	}

	/** The legacy contacts provider's contact_methods rows, with each row's person's name. */
	public static class LegacyContacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// The database is in memory and created with the provider, so its rows last only as
			// long as the provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY, person INTEGER,"
					+ " display_name TEXT, kind INTEGER, data TEXT, type INTEGER, aux_data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is not consulted; every query reads contact_methods.
			return db.query("contact_methods", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("contact_methods", null, values);
			// Each row becomes its own person, with its id copied into person.
			db.execSQL("UPDATE contact_methods SET person = _id WHERE _id = ?", new Object[] { id });
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("contact_methods", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("contact_methods", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private static View find(View root, Activity screen, String idName) {
		// The id is looked up by resource name in the app's package, such as "btn_ok".
		int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
		return root.findViewById(id);
	}

	/** The first text field under view (for one without an id, such as a dialog's). */
	public static View firstEditText(View view) {
		// The search is depth-first, so the first field in layout order wins; the result is null
		// when there is none.
		if (view instanceof android.widget.EditText) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** The activity that the screen shown last started last, which follow starts. */
	private static Intent lastStarted;

	/** Prints what the screen shows and what it started, and saves its screenshot. */
	public static void show(Activity activity) throws Exception {
		// The simple class name titles the output and names the screenshot, so showing the same
		// class again overwrites its PNG.
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		printTexts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			View toastView = ShadowToast.getLatestToast().getView();
			System.out.println("-- toast: " + (toastView != null ? texts(toastView) : ShadowToast.getTextOfLatestToast()));
		}
		Intent started;
		// Every pending started activity is drained and printed, and the last one stays in
		// lastStarted for follow.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("-- started " + describe(started));
			lastStarted = started;
		}
		Intent service;
		while ((service = shadowOf(activity).getNextStartedService()) != null)
			System.out.println("-- started service " + describe(service));
		printStorage();
		printSaid();
		// A finishing screen also prints its result code and result intent.
		if (activity.isFinishing())
			System.out.println("-- finished, result " + shadowOf(activity).getResultCode() + " "
					+ describe(shadowOf(activity).getResultIntent()));
		screenshot(activity.getWindow().getDecorView(), name);
	}

	private static String describe(Intent intent) {
		// Gives the component's short class name, or the action for an implicit intent, then the
		// data and each extra as key=value.
		if (intent == null) return "";
		StringBuilder text = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
		if (intent.getData() != null) text.append(' ').append(intent.getData());
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) text.append(' ').append(key).append('=').append(extras.get(key));
		return text.toString();
	}

	private static void printTexts(View view) {
		String text = texts(view);
		if (!text.isEmpty()) System.out.print(text);
	}

	/** The texts of the visible TextViews under view, a line each. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible or gone view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Prints the files the app has written under external storage. */
	private static void printStorage() {
		File storage = Environment.getExternalStorageDirectory();
		StringBuilder out = new StringBuilder();
		// cut is the storage path plus its separator, so paths print relative to storage; files
		// are sorted for a stable order.
		listFiles(storage, storage.getPath().length() + 1, out);
		if (out.length() > 0) System.out.println("-- storage:" + out);
	}

	private static void listFiles(File dir, int cut, StringBuilder out) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory.
		if (files == null) return;
		java.util.Arrays.sort(files);
		for (File file : files)
			if (file.isDirectory()) listFiles(file, cut, out);
			else out.append(' ').append(file.getPath().substring(cut));
	}

	/** Prints the windows a service has added, a line each. */
	public static void showWindows(Service service) {
		System.out.println("== " + service.getClass().getSimpleName());
		List<View> windows = windows();
		for (int i = 0; i < windows.size(); i++) {
			View window = windows.get(i);
			// The index printed is the N that click:N takes.
			String text = window instanceof TextView ? ((TextView) window).getText().toString() : "";
			System.out.println("  window " + i + " " + window.getClass().getSimpleName()
					+ (window.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (text.isEmpty() ? "" : ": " + text));
		}
		printStorage();
		printSaid();
	}

	/** Each text-to-speech seen, with how many texts it had said when last looked at. */
	private static final java.util.Map<android.speech.tts.TextToSpeech, Integer> heard = new java.util.HashMap<>();

	/** Prints what text-to-speech last said, where it has said something since the last call. */
	private static void printSaid() {
		android.speech.tts.TextToSpeech newest = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// A new instance starts at 0, so everything it has said so far counts as new.
		if (newest != null && !heard.containsKey(newest)) heard.put(newest, 0);
		String said = null;
		for (java.util.Map.Entry<android.speech.tts.TextToSpeech, Integer> seen : heard.entrySet()) {
			List<String> texts = ((ShadowTextToSpeech) Shadow.extract(seen.getKey())).getSpokenTextList();
			// Only the last new text is printed, and the counts are updated so it isn't printed
			// twice.
			if (texts.size() > seen.getValue()) said = texts.get(texts.size() - 1);
			seen.setValue(texts.size());
		}
		if (said != null) System.out.println("-- said: " + said);
	}

	/** Draws the view into target/NAME.png. */
	public static void screenshot(View view, String name) throws Exception {
		// The size is at least 1x1, since createBitmap rejects a zero size.
		int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist; it is not created here.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-- screenshot " + file);
	}
}

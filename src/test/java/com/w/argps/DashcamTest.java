/*
 * Exercises the recording screens, the HUDs and the overlay services under Robolectric, with
 * Start.Recorder as a shadow and Start.giveDevice run before each test. Recordings are checked as
 * files in the ARGPS folder: their names, how many are kept, what delete-all removes, and that a
 * screen or overlay that stops early, or cannot open the camera, writes nothing. givePlaces seeds
 * cameras ahead of a northbound driver, so the alarm's text and speech can be compared with
 * cameraDistance. Overlay output is read from Start.windows by index, and field reads private
 * state to see that cursors, databases and timers are released.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Dashcam recording (videoRec, videoRecHUD), the HUDs (HUD, camLocNoVideo) and the overlays over
 * Google navigation (topService, topServiceTW).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Recorder.class, instrumentedPackages = {"com.w.", "org.oscim.app"})
public class DashcamTest {
	private final Context context = RuntimeEnvironment.getApplication();
	// Where recordings are expected; files lists it and old seeds it.
	private final File dir = new File(Environment.getExternalStorageDirectory(), "ARGPS");

	@Before
	public void device() throws Exception {
		Start.grantPermissions();
		Start.giveDevice();
	}

	private Activity start(String name) throws Exception {
		// Screens are named by their simple class name in com.w.argps.
		return Start.startScreen(new Intent().setClassName(context, "com.w.argps." + name));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int image(Activity screen, int id) {
		// The id of the drawable resource the image was made from, compared with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String[] files() {
		String[] names = dir.list();
		// Sorted by name, so digit-named recordings come before a.mp4, notes.txt and the old
		// files.
		Arrays.sort(names);
		return names;
	}

	private File old(String name, int minutesAgo) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		// 60000L keeps the product a long; the age decides which files count as oldest.
		file.setLastModified(new Date().getTime() - minutesAgo * 60000L);
		return file;
	}

	@Test
	public void recordingStartedAndStoppedGivesTheNamedFile() throws Exception {
		Activity screen = start("videoRec");
		click(screen, R.id.video_button);
		assertEquals(R.drawable.ic_bot_icon_recording, image(screen, R.id.video_button));
		String[] names = files();
		assertEquals(1, names.length);
		// A new recording is named by eight digits, an underscore and six digits.
		assertTrue(names[0], names[0].matches("\\d{8}_\\d{6}\\.mp4"));

		click(screen, R.id.video_button);
		assertEquals(R.drawable.ic_bot_icon_video, image(screen, R.id.video_button));
		assertTrue(new File(dir, names[0]).isFile());

		// brightness full, half, 0.3; volume muted, 35%, 60%, full
		click(screen, R.id.reroute_button);
		// One tap on reroute_button takes brightness from full to half.
		assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 0);
		click(screen, R.id.volume_button);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// One tap on volume_button sets music volume to 35% of the maximum, truncated, and speaks
		// "1".
		assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.35),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("1", spoken());
	}

	@Test
	public void startAndEachTwoMinuteFileKeepTheNewestFiles() throws Exception {
		// old10..old24 are 50 down to 36 minutes old, so old10 is the oldest.
		for (int i = 10; i < 25; i++) old("old" + i + ".mp4", 60 - i);
		Activity screen = start("videoRec");
		click(screen, R.id.video_button);
		// 15 old files and the new one: the two oldest go, 14 stay
		String[] names = files();
		// The new recording sorts first, so names[1] is old12 once old10 and old11 are gone.
		assertEquals(14, names.length);
		assertEquals("old12.mp4", names[1]);
		String first = names[0];

		Thread.sleep(1000); // the next file is named by the next second
		// Two minutes of clock end the first file and start the next, removing old12.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		// the finished file stays, the oldest goes, the next file is being recorded
		names = files();
		assertEquals(14, names.length);
		// In sorted order: the first recording, the next one, then old13.
		assertEquals(Arrays.asList(first, "old13.mp4"), Arrays.asList(names[0], names[2]));
		assertTrue(names[1].matches("\\d{8}_\\d{6}\\.mp4") && names[1].compareTo(first) > 0);
		assertEquals(R.drawable.ic_bot_icon_recording, image(screen, R.id.video_button));
	}

	@Test
	public void deleteAllKeepsTheFileBeingRecorded() throws Exception {
		// Two old recordings and a file that is not a video.
		old("a.mp4", 30);
		old("b.mp4", 20);
		old("notes.txt", 10);
		Activity screen = start("videoRec");
		click(screen, R.id.video_button);
		String recording = files()[0];
		click(screen, R.id.clear_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The .mp4 files go except the one being recorded; notes.txt is left alone.
		assertEquals(Arrays.asList(recording, "notes.txt"), Arrays.asList(files()));

		// Once recording stops, the same action removes that file too.
		click(screen, R.id.video_button);
		click(screen, R.id.clear_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("notes.txt"), Arrays.asList(files()));
	}

	@Test
	public void overlayAddsItsWindowsAndShowsTheDistanceToTheStoredDestination() throws Exception {
		Start.givePrefs("endPointLat=25047800;endPointLong=121565400");
		Start.startService(new Intent().setClassName(context, "com.w.argps.topService"));
		// The overlay adds six windows; index 3 shows the distance and index 1 the speed.
		assertEquals(6, Start.windows().size());
		TextView distance = (TextView) Start.windows().get(3);
		// Twelve fixes 0.0001 degrees apart end at 25.0341.
		for (int i = 0; i < 12; i++) drive(25.033 + i * 0.0001, 121.5654, 0);
		float[] meters = new float[1];
		Location.distanceBetween(25.0341, 121.5654, 25.0478, 121.5654, meters);
		// A space, the distance in km to one decimal, then "km": 25.0341 to 25.0478 is about 1518
		// m, so " 1.5km".
		assertEquals(String.format(" %.1fkm", meters[0] / 1000), distance.getText().toString());
		assertEquals("36", ((TextView) Start.windows().get(1)).getText().toString());
	}

	/** A fix every second, driving at 10 m/s. */
	private static void drive(double lat, double lon, float bearing) {
		// The fix is given as lat,lon,speed,bearing, and the clock moves a second after it.
		Start.giveFix(lat + "," + lon + ",10," + bearing);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** A camera 300 m north facing northbound drivers; a second one facing south, nearer. */
	private static final double CAM_LAT = 25.0357, CAM_LON = 121.5654;

	private void givePlaces() {
		SQLiteDatabase db = new CamLocDatabaseHelper(context).getWritableDatabase();
		db.execSQL("CREATE INDEX index_latlon on CamLocZ (lat,lon)");
		String insert = "INSERT INTO CamLocZ (loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type)"
				+ " VALUES (?,?,?,?,?,?,?,?,?)";
		// North Rd, 0.0027 degrees (about 300 m) north of 25.033, has the window 0..999, which
		// holds bearing 0. South Rd is nearer at 25.0345, but its window starts at 180, so a
		// driver heading 0 is warned of North Rd.
		db.execSQL(insert, new Object[] {"1", "North Rd", "N", CAM_LAT, CAM_LON, "60km/h", 0, 999, "S"});
		db.execSQL(insert, new Object[] {"2", "South Rd", "S", 25.0345, CAM_LON, "50km/h", 180, 999, "S"});
		// Closed here, so the screens use handles of their own.
		db.close();
	}

	private static String cameraDistance(double lat, double lon) {
		float[] results = new float[1];
		Location.distanceBetween(lat, lon, CAM_LAT, CAM_LON, results);
		// Whole metres with no grouping, matching the screens' text.
		return new DecimalFormat("######").format(results[0]);
	}

	private static String spoken() {
		// The last text given to the newest TextToSpeech instance.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void cameraAlarmShowsAndSpeaksTheCamerasDistance() throws Exception {
		givePlaces();
		Start.givePrefs("camAlarm=Y;camCountryCode=TW;endPointLat=25100000;endPointLong=121565400");
		// The network country is TW, matching camCountryCode.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");

		Activity screen = start("videoRec");
		drive(25.033, 121.5654, 0);
		TextView cam1 = screen.findViewById(R.id.cam1);
		// One northbound fix at 10 m/s shows the warning for North Rd.
		assertEquals(View.VISIBLE, cam1.getVisibility());
		assertEquals(cameraDistance(25.033, 121.5654) + "m North Rd", cam1.getText().toString());
		// The 60 km/h limit picks the cam_s60_s image.
		assertEquals(R.drawable.cam_s60_s, image(screen, R.id.img_cam_s));
		assertEquals(cameraDistance(25.033, 121.5654) + " METER SPEED CAMERA ", spoken());
		// The camera cursor is already closed once the warning is shown.
		assertTrue(((Cursor) field(screen, "camCursor")).isClosed());

		// the overlay, over a destination 7 km away, checks cameras from its twelfth fix on
		int first = Start.windows().size();
		Service overlay = Start.startService(new Intent().setClassName(context, "com.w.argps.topService"));
		// With these settings the overlay adds nine windows, and the fifth of them shows the
		// camera distance.
		assertEquals(9, Start.windows().size() - first);
		for (int i = 0; i < 12; i++) drive(25.033 + i * 0.0001, 121.5654, 0);
		assertEquals(cameraDistance(25.0341, 121.5654) + "m", ((TextView) Start.windows().get(first + 4)).getText().toString());
		assertEquals(cameraDistance(25.0341, 121.5654) + " METER SPEED CAMERA ", spoken());
		assertTrue(((Cursor) field(overlay, "camCursor")).isClosed());
	}

	@Test
	public void hudInTaiwanWarnsOfCamerasAndAddsDeletesAndListsThem() throws Exception {
		givePlaces();
		Start.givePrefs("camAlarm=Y");
		// A fix inside Taiwan is in place before the screen starts.
		Start.giveFix("25.033,121.5654,10,0"); // inside Taiwan: no geocoder needed
		Activity screen = start("videoRecHUD");
		drive(25.033, 121.5654, 0);
		assertEquals(cameraDistance(25.033, 121.5654) + "m North Rd", ((TextView) screen.findViewById(R.id.cam1)).getText().toString());
		assertEquals(cameraDistance(25.033, 121.5654) + " METER SPEED CAMERA ", spoken());
		assertTrue(((Cursor) field(screen, "camCursor")).isClosed());

		click(screen, R.id.scal_plus);
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(CamLocInput.class.getName(), add.getComponent().getClassName());
		// The add intent carries the fix as microdegree strings: 25.033 and 121.5654 give 25033000
		// and 121565400.
		assertEquals(Arrays.asList("add", "25033000", "121565400"), Arrays.asList(add.getStringExtra("fun"),
				add.getStringExtra("camPointLat"), add.getStringExtra("camPointLon")));
		click(screen, R.id.cam_white);
		assertEquals(CamLocMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// delete the place being warned of
		click(screen, R.id.scal_minus);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With North Rd deleted, only South Rd remains.
		ShadowLooper.idleMainLooper();
		SQLiteDatabase db = new CamLocDatabaseHelper(context).getReadableDatabase();
		try (android.database.Cursor rows = db.rawQuery("select name from CamLocZ", null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals("South Rd", rows.getString(0));
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared in the object's own class, not inherited
		// ones.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void closedScreensStopTheirClockAndCloseTheirDatabase() throws Exception {
		for (String name : new String[] {"HUD", "camLocNoVideo", "videoRec", "videoRecHUD"}) {
			Activity screen = Robolectric.buildActivity(Class.forName("com.w.argps." + name).asSubclass(Activity.class))
					.setup().pause().stop().destroy().get();
			// After the whole life cycle, the handler holds no pending updateTimer.
			assertFalse(name, ((Handler) field(screen, "handler")).hasCallbacks((Runnable) field(screen, "updateTimer")));
			// HUD is left out of the database check.
			if (!name.equals("HUD")) assertFalse(name, ((SQLiteDatabase) field(screen, "camDB")).isOpen());
		}
	}

	@Test
	public void stoppedOverlaysRecordNothingAndCloseTheirDatabase() throws Exception {
		// recAuto Y would start recording by itself.
		Start.givePrefs("recAuto=Y");
		// no country at the start; the first fix takes the network's, TW, which has camera windows
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tw");
		Service overlay = Start.startService(new Intent().setClassName(context, "com.w.argps.topService"));
		// Both overlay services run at once.
		Service older = Start.startService(new Intent().setClassName(context, "com.w.argps.topServiceTW"));
		drive(25.033, 121.5654, 0);
		// Both are destroyed before the 3 s auto-recording delay passes; nothing may be recorded
		// afterwards.
		overlay.onDestroy();
		older.onDestroy();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // auto-recording would start at 3 s
		// The folder is absent or empty.
		assertFalse(dir.exists() && dir.list().length > 0);
		assertFalse(((SQLiteDatabase) field(overlay, "camDB")).isOpen());
	}

	/** The camera is held by another app. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Every Camera.open fails, as when the camera is busy elsewhere.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = {Start.Recorder.class, BusyCamera.class})
	public void aCameraHeldByAnotherAppRecordsNothingAndCrashesNothing() throws Exception {
		for (String name : new String[] {"videoRec", "videoRecHUD"}) {
			Activity screen = start(name);
			click(screen, R.id.video_button);
			// The button stays on the idle video icon.
			assertEquals(R.drawable.ic_bot_icon_video, image(screen, R.id.video_button));
		}
		for (String name : new String[] {"topService", "topServiceTW"}) {
			// Each overlay is started and destroyed, and neither may throw.
			Start.startService(new Intent().setClassName(context, "com.w.argps." + name)).onDestroy();
		}
		assertFalse(dir.exists() && dir.list().length > 0);
	}

	/** The geocoder's address for a position at sea has no country code. */
	@Implements(Geocoder.class)
	public static class AtSea {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// An Address with only a locale, so it has no country code.
			return Arrays.asList(new Address(Locale.US));
		}
	}

	@Test
	@Config(shadows = {Start.Recorder.class, AtSea.class})
	public void aFixAtSeaStillShowsTheSpeed() throws Exception {
		Start.giveFix("30.0,125.0,10,0");
		for (String name : new String[] {"HUD", "camLocNoVideo", "videoRec", "videoRecHUD"}) {
			Activity screen = start(name);
			drive(30.0, 125.0, 0);
			// Every screen still shows 36 km/h from 10 m/s.
			assertEquals(name, "36", ((TextView) screen.findViewById(R.id.locInfo2)).getText().toString());
		}
		int first = Start.windows().size();
		Start.startService(new Intent().setClassName(context, "com.w.argps.topService"));
		for (int i = 0; i < 12; i++) drive(30.0 + i * 0.0001, 125.0, 0);
		// The second of the overlay's windows shows the speed.
		assertEquals("36", ((TextView) Start.windows().get(first + 1)).getText().toString());
	}
}

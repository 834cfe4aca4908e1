/*
 * Runs inputCurFav with granted permissions, a given fix and a shadow Geocoder that answers one
 * street line for any point. The first test checks that the name field is filled from that reverse
 * geocode and that the street-view extra carries the fix at the default heading. It also checks
 * that OK saves the place, with its point scaled by 1E6, to table_fav_addr4. The second test
 * checks the map view's rotation in direction mode after two fixes.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** inputCurFav, started as VoiceRecognition starts it for CUR_FAV_ADDR_REQUEST_CODE (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputCurFavTest.StreetGeocoder.class)
public class InputCurFavTest {

	/** The device's geocoder, answering one street address for any point. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder present lets the screen take its reverse-geocoding path.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// The same single address line is returned whatever the latitude, longitude or
			// maximum, so the expected name is the same for every fix.
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "7 Xinyi Road");
			return Collections.singletonList(address);
		}
	}

	private inputCurFav start(String fix) throws Exception {
		// Permissions and the fix come before the screen is built, so it already has a position
		// when it starts.
		Start.grantPermissions();
		Start.giveFix(fix);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), inputCurFav.class);
		return Robolectric.buildActivity(inputCurFav.class, intent).setup().get();
	}

	@Test
	public void savesTheCurrentPlaceWithItsAddress() throws Exception {
		inputCurFav screen = start("25.033964,121.564472");
		EditText name = (EditText) screen.findViewById(R.id.txtEdit);
		// The geocoded line sits in the field with a trailing newline, and after OK the saved name
		// ends with a space instead.
		assertEquals("7 Xinyi Road\n", name.getText().toString());
		// Street view before any compass reading opens at heading 0.
		screen.findViewById(R.id.streeView_button).performClick();
		// In cbp the second field is the heading, which is 0.0 before any compass reading arrives.
		assertEquals("google.streetview:cbll=25.033964,121.564472&cbp=1,0.0,,0,1.0",
				shadowOf(screen).getNextStartedActivity().getStringExtra("street_view_uri"));

		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("7 Xinyi Road ", shadowOf(screen).getResultIntent().getStringExtra("inputTXT"));
		SQLiteDatabase db = new FavAddrDatabaseHelper(screen).getReadableDatabase();
		Cursor row = db.rawQuery("select addr_name, latitude, longitude from table_fav_addr4", null);
		row.moveToFirst();
		assertEquals(1, row.getCount());
		assertEquals("7 Xinyi Road ", row.getString(0));
		// 25.033964 is stored as the integer 25033964, degrees times 1E6.
		assertEquals(25033964, row.getInt(1));
		assertEquals(121564472, row.getInt(2));
		row.close();
		db.close();
	}

	/** In GPS mode the map turns to the way driven: from the last map centre to the new fix. */
	@Test
	public void gpsModeTurnsTheMapAlongTheWayDriven() throws Exception {
		inputCurFav screen = start("25.033964,121.564472");
		// The fav_direction button switches the map into GPS mode.
		screen.findViewById(R.id.fav_direction).performClick();
		Start.giveFix("25.033964,121.564472");
		// One second of main-looper time passes between the two fixes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Moving 0.0002 degrees of longitude at 25.03 degrees latitude is about 0.0002 × 111320 ×
		// cos 25.03° ≈ 20.2 m due east, and turning that heading to the top gives -90 degrees,
		// within 0.5.
		Start.giveFix("25.033964,121.564672"); // 20 m east
		assertEquals(-90f, screen.findViewById(R.id.MapViewCur).getRotation(), 0.5f);
	}
}

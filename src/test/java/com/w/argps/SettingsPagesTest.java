/*
 * Robolectric tests for the settings screen, which writes its choices into the "preSet"
 * preferences on OK, and for the place-type picker and the help and about pages. Each screen opens
 * through Start.startScreen. preSet is read back after a screen finishes, and a second screen
 * opened on the same stored data shows that the settings are read in again. The click helper
 * presses views in the order given, which matters where one tick enables or locks others.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings (preferSetting), the help and about pages, and the place categories (placeSelect). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	private static Activity open(Class<?> screen) throws Exception {
		return Start.startScreen(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/**
	 * Clicks each id in turn; a later click can undo or be overridden by an earlier one.
	 */
	private static void click(Activity a, int... ids) {
		for (int id : ids) a.findViewById(id).performClick();
	}

	private static CompoundButton box(Activity a, int id) {
		return (CompoundButton) a.findViewById(id);
	}

	/**
	 * The same preferences file that Start.givePrefs and startDirections write.
	 */
	private static SharedPreferences preSet() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preSet", 0);
	}

	@Test
	public void okStoresSettingsShownAgainOnReopening() throws Exception {
		Activity a = open(preferSetting.class);
		// No camCountryCode is stored in this test, and the camera alarm can still be ticked here.
		click(a, R.id.radioRecLow, R.id.checkBoxRecAuto, R.id.navSystemRADAR, R.id.radioSpeechDist250,
				R.id.radioSpeechFreq2, R.id.radioStaticSpeechNo, R.id.checkBoxVoidToll, R.id.radioRouteShortest,
				R.id.checkBoxCamAlarm, R.id.btn_ok);
		assertTrue(a.isFinishing());
		SharedPreferences p = preSet();
		// The keys are joined in a fixed order: low quality "L", auto record "Y", camera alarm
		// "Y", RADAR "R", frequency "2", no static speech "N", highway not avoided "N", toll
		// avoided "Y", shortest route "S".
		assertEquals("L|Y|Y|R|2|N|N|Y|S", String.join("|", p.getString("recQua", ""), p.getString("recAuto", ""),
				p.getString("camAlarm", ""), p.getString("navSystem", ""), p.getString("speechFreq", ""),
				p.getString("staticSpeech", ""), p.getString("avoidHighway", ""), p.getString("avoidToll", ""),
				p.getString("routeType", "")));
		// The speech distance is stored as an int, unlike the String values above.
		assertEquals(250, p.getInt("speechDist", 0));

		// Reopening reads the stored values back into the boxes, while the options left unclicked
		// stay unticked.
		Activity b = open(preferSetting.class);
		for (int id : new int[] { R.id.radioRecLow, R.id.checkBoxRecAuto, R.id.navSystemRADAR, R.id.radioSpeechDist250,
				R.id.radioSpeechFreq2, R.id.radioStaticSpeechNo, R.id.checkBoxVoidToll, R.id.radioRouteShortest,
				R.id.checkBoxCamAlarm })
			assertTrue(box(b, id).isChecked());
		assertFalse(box(b, R.id.radioRecHigh).isChecked());
		assertFalse(box(b, R.id.checkBoxVoidHighway).isChecked());
	}

	@Test
	public void useDefaultLocksTheDefaultsAndCancelStoresNothing() throws Exception {
		// Outside Taiwan the camera alarm stays off and locked; the caller stored the country code.
		preSet().edit().putString("camCountryCode", "JP").commit();
		Activity a = open(preferSetting.class);
		// Choices made before use-default is ticked are replaced by the defaults.
		click(a, R.id.radioRecLow, R.id.navSystemGM, R.id.radioSpeechDist200, R.id.checkBoxVoidHighway,
				R.id.checkBoxUseDefault);
		int[] defaults = { R.id.radioRecHigh, R.id.navSystemHalfAR, R.id.radioSpeechDist400,
				R.id.radioSpeechFreqRecycle, R.id.radioStaticSpeechYes, R.id.radioRouteFastest };
		for (int id : defaults) {
			assertTrue(box(a, id).isChecked());
			assertFalse(box(a, id).isEnabled());
		}
		assertFalse(box(a, R.id.checkBoxVoidHighway).isChecked() || box(a, R.id.checkBoxVoidHighway).isEnabled());
		assertFalse(box(a, R.id.checkBoxCamAlarm).isChecked() || box(a, R.id.checkBoxCamAlarm).isEnabled());
		// Unticking frees the choices, keeping the defaults; the camera alarm stays locked in JP.
		click(a, R.id.checkBoxUseDefault);
		assertTrue(box(a, R.id.radioRecLow).isEnabled() && box(a, R.id.radioRecHigh).isChecked());
		assertFalse(box(a, R.id.checkBoxCamAlarm).isEnabled());
		click(a, R.id.btn_cancel);
		assertTrue(a.isFinishing());
		// Cancel wrote nothing, so the only entry is the camCountryCode put above.
		assertEquals(1, preSet().getAll().size());

		Activity b = open(preferSetting.class);
		// Ticking use-default and pressing OK on a fresh screen stores the defaults: "H" for the
		// navigation system, speech distance 400, and in JP the camera alarm "N".
		click(b, R.id.checkBoxUseDefault, R.id.btn_ok);
		assertEquals("H", preSet().getString("navSystem", ""));
		assertEquals("N", preSet().getString("camAlarm", ""));
		assertEquals(400, preSet().getInt("speechDist", 0));
	}

	@Test
	public void placeSelectReturnsTheTickedTypes() throws Exception {
		// As a caller would start it: for a result, with PLACE_TYPE_REQUEST_CODE.
		Activity caller = Start.startScreen(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		// Started with request code 1111, so the picker's result goes back to this caller.
		caller.startActivityForResult(new Intent(caller, placeSelect.class), 1111);
		Activity a = Start.startScreen(shadowOf(caller).getNextStartedActivityForResult().intent);
		click(a, R.id.place_parking, R.id.place_group_point_of_interest, R.id.btn_ok);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The ticked types come back as one String joined with "|".
		assertEquals("parking|point_of_interest", shadowOf(a).getResultIntent().getStringExtra("selectedType"));
	}

	@Test
	public void helpAndAboutPagesOpenWithTheirBanner() throws Exception {
		Activity help = open(helpDoc.class);
		assertTrue(help.findViewById(R.id.helpAdView) instanceof AdView);
		assertTrue(Start.texts(help.getWindow().getDecorView()).contains("Settings:"));
		Activity about = open(aboutDoc.class);
		assertTrue(about.findViewById(R.id.aboutAdView) instanceof AdView);
		assertTrue(Start.texts(about.getWindow().getDecorView()).contains("About Us"));
	}
}

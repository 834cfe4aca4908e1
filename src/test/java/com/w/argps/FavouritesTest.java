/*
 * Drives MyFavInput and MyFavorite under Robolectric to check that favourite places survive every
 * route through them. A place saved on MyFavInput's OK appears in MyFavorite's list and is handed
 * back by that row's pick control. Text pasted into the import dialog comes back unchanged through
 * export to the clipboard. Each helper builds a screen, types into its fields and presses its
 * buttons, then idles the main looper so posted UI work runs before anything is read. Saved places
 * persist between screens within one test, so what save() stores is what favorites() lists.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Favourites: MyFavInput saves a place, MyFavorite lists, picks, deletes, imports and exports. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	/** Two places in MyFavorite's export format; 33.182407 * 1E6 is 33182406.999999996 in doubles. */
	private static final String TWO = "25.033964,121.564472,Home ,Taipei 101 ,Tower ;\n"
			+ "33.182407,-58.031,Work ,Station Road ,Platform ;\n";

	/**
	 * Intents, system services and string look-ups in these tests all go through this application
	 * context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** MyFavInput started with the extras VoiceRecognition sends; name and description typed; OK. */
	private MyFavInput save(String addr, String lat, String lon) {
		// The extras mirror the caller's: an address plus latitude and longitude as strings scaled
		// by 1E6, so "25033964" means 25.033964.
		Intent intent = new Intent(app, MyFavInput.class).putExtra("editAddr", addr)
				.putExtra("favPointLat", lat).putExtra("favPointLon", lon);
		// setup() carries the activity through create, start and resume, so its views exist before
		// text is typed into them.
		MyFavInput input = Robolectric.buildActivity(MyFavInput.class, intent).setup().get();
		((EditText) input.findViewById(R.id.locNameTxtEdit)).setText("Home");
		((EditText) input.findViewById(R.id.locDescTxtEdit)).setText("Tower");
		// The OK click both stores the place and finishes with a result, and the first test checks
		// both effects.
		input.findViewById(R.id.btn_ok).performClick();
		return input;
	}

	private MyFavorite favorites() {
		// The screen is built fresh each call, so it reads whatever was saved before it, and
		// idling lets any posted list update finish before fav_tot is read.
		MyFavorite fav = Robolectric.buildActivity(MyFavorite.class).setup().get();
		ShadowLooper.idleMainLooper();
		return fav;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row's shown child at index i (0 OK, last delete), laid out as the list shows it. */
	private static View rowChild(MyFavorite fav, int row, int i) {
		ListView list = (ListView) fav.findViewById(R.id.fav_addr_list);
		// A ListView creates no row views until it is measured and laid out, so an exact 800 by
		// 800 pass is needed before getChildAt can find rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 800);
		ViewGroup r = (ViewGroup) list.getChildAt(row);
		// A negative i picks the row's last child, the delete control, so callers need not know
		// how many children a row has.
		return r.getChildAt(i < 0 ? r.getChildCount() - 1 : i);
	}

	private static void importText(MyFavorite fav, String pasted) {
		// The import button opens an AlertDialog, taken here as the latest dialog, and its first
		// EditText receives the pasted text.
		fav.findViewById(R.id.btn_import).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Start.firstEditText(dialog.getWindow().getDecorView())).setText(pasted);
		// The positive button runs the import, and idling lets the list and its total refresh
		// before the caller asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void savedPlaceIsListedAndReturnedOnOk() {
		// The scaled strings come back divided by 1E6 in FAV_POS, so 25033964 reads as 25.033964.
		MyFavInput input = save("Taipei 101 ", "25033964", "121564472");
		assertTrue(input.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		assertEquals("Taipei 101 ", shadowOf(input).getResultIntent().getStringExtra("inputTXT"));

		MyFavorite fav = favorites();
		assertEquals("1", text(fav, R.id.fav_tot));
		// Child 0 of row 0 is the pick control; the result it sets carries the name, the address
		// and the point as "lat\nlon".
		rowChild(fav, 0, 0).performClick();
		Intent result = shadowOf(fav).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(fav).getResultCode());
		assertEquals("Home ", result.getStringExtra("FAV_LOC_NAME"));
		assertEquals("Taipei 101 ", result.getStringExtra("FAV_ADDR"));
		assertEquals("25.033964\n121.564472", result.getStringExtra("FAV_POS"));
	}

	@Test
	public void importTwoThenExportTheSameText() {
		MyFavorite fav = favorites();
		importText(fav, TWO);
		assertEquals("2", text(fav, R.id.fav_tot));
		fav.findViewById(R.id.btn_export).performClick();
		ClipboardManager clipboard = (ClipboardManager) fav.getSystemService(Context.CLIPBOARD_SERVICE);
		// The export must equal TWO character for character, trailing spaces and 33.182407
		// included, so any trimming or rounding on import or export fails here.
		assertEquals(TWO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void commasInAPlaceSurviveExportAndImport() {
		// The address holds a comma, which is also the export format's field separator.
		save("7 Xinyi Road, Taipei ", "25033964", "121564472");
		MyFavorite fav = favorites();
		fav.findViewById(R.id.btn_export).performClick();
		ClipboardManager clipboard = (ClipboardManager) fav.getSystemService(Context.CLIPBOARD_SERVICE);
		// Importing the exported text adds a second entry, and that row's address must come back
		// whole rather than split at its comma.
		importText(fav, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("2", text(fav, R.id.fav_tot));
		rowChild(fav, 1, 0).performClick();
		assertEquals("7 Xinyi Road, Taipei ", shadowOf(fav).getResultIntent().getStringExtra("FAV_ADDR"));
	}

	@Test
	public void deleteAsksThenRemovesTheRow() {
		MyFavorite fav = favorites();
		importText(fav, TWO);
		rowChild(fav, 0, -1).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The delete control only opens a confirmation, so the total stays 2 until the positive
		// button is pressed.
		assertEquals("2", text(fav, R.id.fav_tot));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(fav, R.id.fav_tot));
		rowChild(fav, 0, 0).performClick();
		// With row 0 (Home, Taipei 101) removed, the only row left is the Work entry.
		assertEquals("Station Road ", shadowOf(fav).getResultIntent().getStringExtra("FAV_ADDR"));
	}

	/** The caller's " " for no point is saved as 0, which the list reads back. */
	@Test
	public void placeWithoutPointIsSavedAsTheListReadsIt() {
		// A single space stands for "no point" in both coordinates; it is stored as 0 and read
		// back as "0.0\n0.0".
		save("Somewhere ", " ", " ");
		MyFavorite fav = favorites();
		assertEquals("1", text(fav, R.id.fav_tot));
		rowChild(fav, 0, 0).performClick();
		assertEquals("0.0\n0.0", shadowOf(fav).getResultIntent().getStringExtra("FAV_POS"));
	}

	/** Entries without exactly five fields are left out; a blank address is refused. */
	@Test
	public void wrongFieldCountLeftOutAndBlankAddressRefused() {
		MyFavorite fav = favorites();
		// The first entry has only four fields and is skipped, so only TWO's two entries are
		// counted.
		importText(fav, "1.5,2.5,Home,Road;\n" + TWO);
		assertEquals("2", text(fav, R.id.fav_tot));

		// A blank address keeps MyFavInput open and shows the no-address toast, and nothing is
		// saved, so the list total stays 2.
		MyFavInput input = save(" ", "25033964", "121564472");
		assertFalse(input.isFinishing());
		assertEquals(app.getString(R.string.no_address_prompt_str),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals("2", text(favorites(), R.id.fav_tot));
	}
}

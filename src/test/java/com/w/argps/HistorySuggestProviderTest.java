/*
 * Queries the app's search suggestion provider as the system search box would, reading the
 * authority from searchable.xml so the test follows that file. It collects each returned row's
 * SUGGEST_COLUMN_TEXT_1. The test seeds one navigated address and two contacts, then checks which
 * sources answer for two typed characters and which for one.
 */
package com.w.argps;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address suggestions: navigated addresses from naved_addr.db and postal addresses of contacts. */
@RunWith(RobolectricTestRunner.class)
public class HistorySuggestProviderTest {

	/** The rows' shown texts for typed text, asked as the search box asks searchable.xml's provider. */
	private static List<String> suggest(String typed) throws Exception {
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.searchable);
		while (xml.next() != XmlResourceParser.START_TAG) ;
		// The first start tag is the searchable root, and its android:searchSuggestAuthority
		// attribute names the provider to query.
		String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
		// The URI follows the platform's suggestion form, the search_suggest_query path followed
		// by the typed text, with the row limit passed as a query parameter.
		Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + typed
				+ "?limit=50");
		List<String> texts = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			while (c.moveToNext())
				texts.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		return texts;
	}

	@Test
	public void suggestsSavedHistoryAndContactsFromTwoCharacters() throws Exception {
		// A navigated address, saved as VoiceRecognition's addrAdd saves it.
		ContentValues row = new ContentValues();
		row.put("addr_name", "12 Maple Road");
		row.put("latitude", 25033000);
		row.put("longitude", 121565000);
		NavedAddrDatabaseHelper naved = new NavedAddrDatabaseHelper(RuntimeEnvironment.getApplication());
		// The history row is written straight into table_naved_addr, with its point scaled by 1E6.
		naved.getWritableDatabase().replace("table_naved_addr", null, row);
		naved.close();
		Start.giveContacts("Mary Lin=88 Main Street;Tom Wu=5 Park Lane");

		// The upper-case "MA" matches both "12 Maple Road" and "Mary Lin - 88 Main Street", while
		// "Tom Wu - 5 Park Lane" is left out.
		assertEquals("[History: 12 Maple Road, Contact: Mary Lin - 88 Main Street]", suggest("MA").toString());
		// One character: history only.
		assertEquals("[History: 12 Maple Road]", suggest("m").toString());
	}
}

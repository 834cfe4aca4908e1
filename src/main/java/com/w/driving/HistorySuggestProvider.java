/*
 * Serves search-box suggestions for addresses: each suggestion query returns the distinct
 * "addr_name" values from the navigated-address table that contain the typed text, followed by
 * postal contact addresses that match by name or address. The URI matcher sends suggestion URIs to
 * getSuggestions and shortcut URIs to refreshShortcut; any other URI throws. The static database
 * handle is opened in onCreate and read by every later query. Writes are rejected, and so are
 * caller-supplied selection or sort arguments.
 */
package com.w.driving;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.text.TextUtils;
import android.util.Log;

import com.w.argps.NavedAddrDatabaseHelper;

public class HistorySuggestProvider extends ContentProvider {
	/**
	 * Must match the authority the search framework uses in its URIs, or sURIMatcher matches
	 * nothing and query throws "Unknown URL".
	 */
	public static String AUTHORITY = "navstarterhistory2";

	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	private static SQLiteDatabase db = null;

	private String dbase = "NavStarter";
	private String dbTable = "table_naved_addr";

	/**
	 * Columns of every suggestion row, in the order used by columnValuesOfWord and
	 * columnValuesOfContact: id, the displayed text, and the data handed back when a row is
	 * picked.
	 */
	private static final String[] COLUMNS = { "_id", // must include
			// this
			// column
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	/**
	 * Registers the path both with and without a trailing segment, because the typed text or
	 * shortcut id arrives as an extra last path segment that may be absent.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
				SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
				SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		// Assigns the static field shared by all instances; getSuggestions depends on it being set
		// first.
		db = new NavedAddrDatabaseHelper(getContext()).getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The three checks reject caller filtering, because matching is driven only by the typed
		// text in the URI path.
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for "
					+ uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException(
					"selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// For example, .../search_suggest_query/Main has two segments, so query becomes
			// "main". With one segment, query stays null and getSuggestions matches all rows.
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment().toLowerCase();
			}
			return getSuggestions(query, projection);
		case SHORTCUT_REFRESH:
			String shortcutId = null;
			if (uri.getPathSegments().size() > 1) {
				shortcutId = uri.getLastPathSegment();
			}
			return refreshShortcut(shortcutId, projection);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	// return suggestions
	private Cursor getSuggestions(String query, String[] projection) {
		// A null query gives the pattern "%%", which matches every non-null addr_name.
		String q = "";
		if (query == null)
			q = "";
		else
			q = query.toLowerCase();
		String likePattern = "%" + q + "%";

		// get something from the database
		String[] retCols = new String[] { "addr_name" };
		// The first argument true makes the query DISTINCT, so an address visited several times
		// appears once. The pattern is passed as a bound argument, so typed '%' or '_' still act
		// as LIKE wildcards but quotes cannot break the SQL.
		Cursor c = db.query(true, dbTable, retCols, "addr_name LIKE ?",
				new String[] { likePattern }, null, null, null, null);

		// History rows are added before contact rows, so they are listed first.
		MatrixCursor sCursor = new MatrixCursor(COLUMNS);
		int ix = c.getColumnIndexOrThrow("addr_name");
		while (c.moveToNext()) {
			sCursor.addRow(columnValuesOfWord(c.getString(ix)));
		}
		c.close();

		// Contacts are searched only for two or more typed characters. "m" gives history only;
		// "ma" also searches contacts.
		if (query != null && query.length() > 1) {
			// get and build as well all the contact details
			Log.i("NavStarter", "start contact query");
			// Only entries whose kind is postal are kept, matched by display name or address text
			// with the same pattern as the history lookup.
			Cursor c2 = getContext().getContentResolver()
					.query(ContactMethods.CONTENT_URI,
							new String[] { People.DISPLAY_NAME,
									ContactMethods.PERSON_ID,
									ContactMethods.KIND, ContactMethods.DATA,
									ContactMethods.TYPE, ContactMethods.AUX_DATA },
							ContactMethods.KIND + "=" + Contacts.KIND_POSTAL
									+ " AND (" + ContactMethods.DISPLAY_NAME
									+ " LIKE ? OR "
									+ ContactMethods.DATA + " LIKE ?)",
							new String[] { likePattern, likePattern }, null);
			while (c2.moveToNext()) {
				String displayName = c2.getString(c2
						.getColumnIndexOrThrow(People.DISPLAY_NAME));
				String contactAddress = c2.getString(c2
						.getColumnIndexOrThrow(ContactMethods.DATA));
				Log.i("NavStarter", "Entry: " + displayName + " " + contactAddress);
				// Entries without an address text are skipped, because the address is both the id
				// and the intent data of the row.
				if (contactAddress != null)
					sCursor.addRow(columnValuesOfContact(displayName, contactAddress));
			}
		}
		return sCursor;
	}

	/**
	 * The word fills all three columns. For example, "Main St" gives the row ("Main St", "History:
	 * Main St", "Main St").
	 */
	private Object[] columnValuesOfWord(String word) {
		return new String[] { word, "History: " + word, word };
	}

	private Object[] columnValuesOfContact(String displayName, String contactAddress) {
		// The address becomes the id and the intent data, and the name is shown only in the label,
		// as in "Contact: Ann - 1 Main St".
		return new String[] { contactAddress, "Contact: " + displayName + " - " + contactAddress, contactAddress };
	}

	// shortcut refresh is not supported
	private Cursor refreshShortcut(String shortcutId, String[] projection) {
		return null;
	}

	/*
	 * contentprovider: announces the types (MIME-typ) getType()
	 */
	@Override
	public String getType(Uri uri) {
		// Uses the same matcher as query, so any URI that query accepts also has a type here.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	// not used methods
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}

/*
 * Opens with the editAddr extra, if any, in the address field, and then lets a search intent
 * overwrite it. The search button opens the search dialog, and a chosen suggestion or typed query
 * comes back through onNewIntent into the same field. OK returns the trimmed texts of all four
 * fields, whether or not they are filled.
 */
package com.w.argps;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The address input screen: an address, a point as "lat,lon", or two crossing roads. OK returns
 * them as inputTXT, inputPoint, inputRoadA and inputRoadB, each empty when left blank. It is the
 * searchable activity of res/xml/searchable.xml, so a chosen address suggestion fills the address.
 */
public class InputEdit extends Activity {
	private EditText inputTxt;
	private EditText inputPoint;
	private EditText inputRoadA;
	private EditText inputRoadB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_edit);

		inputTxt = (EditText) findViewById(R.id.inputTxt);
		inputPoint = (EditText) findViewById(R.id.inputPoint);
		inputRoadA = (EditText) findViewById(R.id.inputRoadA);
		inputRoadB = (EditText) findViewById(R.id.inputRoadB);

		// A row's edit button hands its address in to be changed.
		String editAddr = getIntent().getStringExtra("editAddr");
		if (editAddr != null) {
			inputTxt.setText(editAddr);
		}
		// Runs after editAddr, so an address from a search intent replaces the edited one.
		fillFromSearch(getIntent());

		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Trimming means a field with only spaces comes back as an empty string.
				intent.putExtra("inputTXT", inputTxt.getText().toString().trim());
				intent.putExtra("inputPoint", inputPoint.getText().toString().trim());
				intent.putExtra("inputRoadA", inputRoadA.getText().toString().trim());
				intent.putExtra("inputRoadB", inputRoadB.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// The screen is singleTop, so a suggestion chosen in its search dialog comes back here.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent is not updated here, so it still returns the intent that started the screen.
		fillFromSearch(intent);
	}

	/**
	 * A chosen suggestion comes as a view of its address (the intent's data); a typed search as
	 * its query.
	 */
	private void fillFromSearch(Intent intent) {
		// A search with no query sets null, which a TextView shows as empty.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
			inputTxt.setText(intent.getDataString());
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			inputTxt.setText(intent.getStringExtra(SearchManager.QUERY));
		}
	}
}

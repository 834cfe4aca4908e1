/*
 * Splits the URI on =, comma and &: the given form yields google.streetview:cbll, LAT, LON, cbp,
 * 1, HEADING and so on, so indexes 1, 2 and 5 are LAT, LON and HEADING. These are put on the
 * intent before super.onCreate runs.
 */
package com.w.argps;

import android.os.Bundle;

/**
 * StreeViewActivity under the name its callers start, reading the extra they send:
 * street_view_uri "google.streetview:cbll=LAT,LON&cbp=1,HEADING,,0,1.0".
 */
public class StreeViewDisp extends StreeViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String[] sv = getIntent().getStringExtra("street_view_uri").split("[=,&]");
		getIntent().putExtra("svPointLat", sv[1]).putExtra("svPointLon", sv[2]).putExtra("svRotation", sv[5]);
		super.onCreate(savedInstanceState);
	}
}

/*
 * Starts the AROMS2 activity as soon as it is created, without setting any layout of its own.
 */
package com.w.argps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Tabs_argps extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 Intent intentMap = new Intent().setClass(this, com.w.argps.AROMS2.class);
		 this.startActivity(intentMap);

	}
}

/*
 * Shows the about screen full screen in landscape, keeps the screen on, and loads a banner ad into
 * its AdView. The lifecycle methods pass pause, resume and destroy on to that AdView, so it stops
 * work while the activity is hidden and is freed along with it.
 */
package com.w.argps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class aboutDoc extends Activity {

	private AdView av;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//full screen
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // no title
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    // on_screen
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	    // This call must follow requestWindowFeature above, since feature requests fail once
	    // content exists.
	    setContentView(R.layout.aboutdoc);

		av = (AdView)findViewById(R.id.aboutAdView);
		AdRequest request = new AdRequest.Builder().build();
		av.loadAd(request);
       
	    
    }
    
    @Override
    public void onPause() {
      // The ad is paused before super.onPause and resumed after super.onResume, so it is active
      // only while the activity is in the foreground.
      av.pause();
      super.onPause();
    }


    @Override
    public void onResume() {
    	super.onResume();
    	av.resume();
    }
    @Override
    public void onDestroy() {
      av.destroy();
      super.onDestroy();
    }
}

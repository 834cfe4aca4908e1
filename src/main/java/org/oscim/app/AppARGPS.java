/*
 * Holds the same kind of static shared references as App, with the activity field typed as AROMS2,
 * fills the Resources field when the process starts, and provides the same orientation lock.
 */
package org.oscim.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.w.argps.AROMS2;

import org.oscim.android.MapView;
import org.oscim.map.Map;

public class AppARGPS extends Application {
    public static MapView view;
    public static Map map;
    public static Resources res;
    public static POISearch poiSearch;
    public static AROMS2 activity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per process, before any activity exists, so static code can read res without a
        // Context.
        res = getResources();
    }

    /**
     * Portrait maps rotations 0 and 270 to portrait and the other rotations to reverse portrait;
     * landscape maps 0 and 90 to landscape and the others to reverse landscape. Any other
     * configuration orientation, such as undefined, requests landscape.
     */
    public static void lockOrientation(Activity activity) {
        Display display = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = 0;
        rotation = display.getRotation();

        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_270)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_90)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
}

/*
 * Loads the app's Resources into a static field at startup and offers a helper that pins an
 * activity to the screen orientation it has now. The other static fields hold a shared map view,
 * map, search and activity for code elsewhere to set and read; nothing in this class assigns them.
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

import org.oscim.android.MapView;
import org.oscim.map.Map;

public class App extends Application {
    public static MapView view;
    public static Map map;
    public static Resources res;
    public static POISearch poiSearch;
    public static TileMap activity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so res is ready for static
        // callers from then on.
        res = getResources();
    }

    /**
     * Locks the current orientation, including its upside-down variants: the configuration says
     * portrait or landscape, and the display rotation says which way up. For example, landscape
     * with ROTATION_270 requests SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and portrait with
     * ROTATION_0 requests plain portrait.
     */
    public static void lockOrientation(Activity activity) {
        Display display = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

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
                // Any configuration value other than portrait or landscape falls back to plain
                // landscape.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
}

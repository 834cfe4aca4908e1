// Stand-in for MapQuest's Android maps SDK (not served): the Activity base for screens with a MapView.
package com.mapquest.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
    /** Whether the screen shows a route; subclasses override this. */
    protected boolean isRouteDisplayed() {
        return false;
    }
}

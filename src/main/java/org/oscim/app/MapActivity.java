/*
 * Base activity that owns a map view and keeps the last viewport across runs in private shared
 * preferences. A subclass passes its MapView to registerMapView, which restores the saved centre
 * and scale when present. onPause saves them again, onResume and onStop forward to the view, and
 * onDestroy destroys the map. registerMapView has to run before these callbacks, since they all
 * use the stored view and map.
 */
package org.oscim.app;

import android.app.Activity;
import android.content.SharedPreferences;

import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.map.Map;

public abstract class MapActivity extends Activity {
    private static final String PREFERENCES_FILE = "MapActivity";

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_MAP_SCALE = "map_scale";

    /**
     * The viewport is restored only when all three keys are present; a partial set is ignored.
     */
    private static boolean containsViewport(SharedPreferences preferences) {
        return preferences.contains(KEY_LATITUDE)
                && preferences.contains(KEY_LONGITUDE)
                && preferences.contains(KEY_MAP_SCALE);
    }

    protected Map mMap;
    protected MapView mMapView;

    public Map map() {
        return mMap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clearing first drops any other keys in the file, so it holds only the three written
        // below.
        editor.clear();

        MapPosition pos = new MapPosition();
        mMap.viewport().getMapPosition(pos);

        GeoPoint mapCenter = pos.getGeoPoint();
        // Coordinates are stored as integer microdegrees, e.g. 52.5 degrees becomes 52500000;
        // registerMapView divides by 1E6 to get degrees back.
        editor.putInt(KEY_LATITUDE, mapCenter.latitudeE6);
        editor.putInt(KEY_LONGITUDE, mapCenter.longitudeE6);
        editor.putFloat(KEY_MAP_SCALE, (float) pos.scale);

        // commit writes synchronously, so the viewport is on disk before onPause returns.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is paused in onStop rather than onPause, so it keeps running while the activity
        // is only partly hidden.
        mMapView.onPause();
    }

    /**
     * @param mapView
     *            the MapView to use for displaying and manipulating the map
     *            data
     */
    public final void registerMapView(MapView mapView) {
        mMapView = mapView;
        mMap = mapView.map();

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE,
                MODE_PRIVATE);
        if (containsViewport(preferences)) {
            int lat = preferences.getInt(KEY_LATITUDE, 0);
            int lon = preferences.getInt(KEY_LONGITUDE, 0);
            // These defaults are never used, because containsViewport has already confirmed all
            // three keys.
            float scale = preferences.getFloat(KEY_MAP_SCALE, 1);

            MapPosition pos = new MapPosition();
            pos.setPosition((double) lat / 1E6, (double) lon / 1E6);
            pos.setScale(scale);
            mMap.setMapPosition(pos);
        }
    }

}

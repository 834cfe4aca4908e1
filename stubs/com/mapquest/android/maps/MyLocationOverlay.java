// Stand-in for MapQuest's Android maps SDK (not served): follows the GPS provider while enabled
// and draws a dot at the last fix.
package com.mapquest.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
    private final MapView mapView;
    private final LocationManager locationManager;
    private Location fix;
    private boolean enabled;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
            mapView.postInvalidate();
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation() {
        try {
            // Only the GPS provider is asked, once a second, whereas the MapQuest overlay also
            // listens to the network provider.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
            enabled = true;
        } catch (RuntimeException e) { // no permission or no GPS provider
            enabled = false;
        }
        return enabled;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(listener);
        enabled = false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !enabled || fix == null)
            return;
        Point p = mapView.getProjection().toPixels(new GeoPoint(
                (int) Math.round(fix.getLatitude() * 1E6),
                (int) Math.round(fix.getLongitude() * 1E6)), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3070F0);
        // A dot of fixed size is drawn with no accuracy circle around it, unlike the MapQuest
        // overlay.
        canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
    }
}

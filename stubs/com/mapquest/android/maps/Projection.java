// Stand-in for MapQuest's Android maps SDK (not served): Web-Mercator conversion between map
// points and view pixels at the view's current zoom and centre, with 256-px tiles.
package com.mapquest.android.maps;

import android.graphics.Point;

public class Projection {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LAT = 85.05112878;
    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, view.zoom);
    }

    private double worldX(GeoPoint p) {
        return (p.getLongitude() + 180.0) / 360.0 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getLatitude()));
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null)
            out = new Point();
        out.x = (int) Math.round(worldX(in) - worldX(view.center) + view.getWidth() / 2.0);
        out.y = (int) Math.round(worldY(in) - worldY(view.center) + view.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double size = worldSize();
        double wx = worldX(view.center) + x - view.getWidth() / 2.0;
        double wy = worldY(view.center) + y - view.getHeight() / 2.0;
        double lon = wx / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    /** Length in pixels of the given distance along the equator. */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters * worldSize() / (2 * Math.PI * EARTH_RADIUS));
    }
}

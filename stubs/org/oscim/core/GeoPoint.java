// Stand-in for VTM's org.oscim.core (not served): a point in integer microdegrees.
package org.oscim.core;

public class GeoPoint {
    public final int latitudeE6;
    public final int longitudeE6;

    public GeoPoint(double latitude, double longitude) {
        this((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}

// Stand-in for VTM's org.oscim.core (not served): a map centre in degrees plus a scale.
package org.oscim.core;

/**
 * Keeps only degrees and a scale, with no bearing or tilt, both of which VTM's MapPosition also
 * holds.
 */
public class MapPosition {
    public double scale = 1;
    private double latitude;
    private double longitude;

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public GeoPoint getGeoPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public void copy(MapPosition other) {
        latitude = other.latitude;
        longitude = other.longitude;
        scale = other.scale;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapPosition))
            return false;
        MapPosition p = (MapPosition) o;
        return latitude == p.latitude && longitude == p.longitude && scale == p.scale;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 961 + Double.hashCode(longitude) * 31 + Double.hashCode(scale);
    }
}

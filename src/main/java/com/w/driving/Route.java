/*
 * Gives a route's polyline points in order and its step placemarks, each as a list.
 */
package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

import java.util.List;

/**
 * A route given as its polyline points and its step placemarks, as DrivingDirections returns it.
 */
public interface Route {

    public List<GeoPoint> getGeoPoints();

    public List<Placemark> getPlacemarks();

}

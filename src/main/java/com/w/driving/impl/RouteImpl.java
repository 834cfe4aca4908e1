/*
 * Holds a route's points and placemarks in two lists created empty with the object. The getters
 * hand out those same lists, so parseRoute fills them by adding through the getters.
 */
package com.w.driving.impl;

import com.mapquest.android.maps.GeoPoint;
import com.w.driving.Placemark;
import com.w.driving.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * A route as DrivingDirectionsImpl reads it from the directions service.
 */
public class RouteImpl implements Route {

    private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

    private List<Placemark> placemarks = new ArrayList<Placemark>();

    @Override
    public List<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    @Override
    public List<Placemark> getPlacemarks() {
        return placemarks;
    }
}

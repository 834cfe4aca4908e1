/*
 * Route data: path points, placemarks and a total distance string.
 */
package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

import java.util.List;

public interface RouteGM {

    public List<GeoPoint> getGeoPoints();

    public List<PlacemarkGM> getPlacemarks();

    public String getTotalDistance();

}

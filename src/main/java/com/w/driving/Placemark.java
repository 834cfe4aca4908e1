package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

/**
 * Read-only view of one route step of a Route; mirrors PlacemarkGM, and PlacemarkImplGM implements
 * both.
 */
public interface Placemark {

    public GeoPoint getLocation();

    public String getInstructions();

    public String getStrees();

    public String getManeuver();

    public int getDistance();

    public int getManeuverIndexes();

    public int getTurnType();

    public String getHeading();

}

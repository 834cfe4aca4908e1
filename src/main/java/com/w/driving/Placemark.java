/*
 * Gives each route step's microdegree point, instruction text and integer turn type, which AROMS2
 * maps to a clip in turnClip.
 */
package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

/**
 * Read-only view of one route step of a Route; mirrors PlacemarkGM, and PlacemarkImplGM implements
 * both.
 */
public interface Placemark {

    public GeoPoint getLocation();

    public String getInstructions();

    public int getTurnType();

}

/*
 * Read access to one route step: location, instruction text, street, maneuver, distance, turn type
 * and heading.
 */
package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

public interface PlacemarkGM {

    public GeoPoint getLocation();

    public String getInstructions();

    public String getStrees();

    public String getManeuver();

    public int getDistance();

    public int getManeuverIndexes();

    public int getTurnType();

    public String getHeading();

}

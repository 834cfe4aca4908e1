package com.w.driving.impl;

import com.mapquest.android.maps.GeoPoint;
import com.w.driving.Placemark;
import com.w.driving.PlacemarkGM;

/**
 * Class storing placemarks information.
 */
public class PlacemarkImplGM implements PlacemarkGM, Placemark {

    // location of this placemark
    private GeoPoint location;

    // turn type
    private int turnType;

    // Text instructions
    private String instructions;

    // Street name etc.
    private String strees;

    // turn direction and keyword text
    private String maneuver;

    // heading
    private String heading;

    // Distance for next placemark
    private int distance;

    // maneuver indexes
    private int maneuverIndexes;

    /**
     * Every field starts as null or 0 until a setter runs, so getters can return null.
     */
    public PlacemarkImplGM() {
        super();
    }

    /**
     * Setup location
     */
    public void setLocation(GeoPoint location) {
        // The reference is stored as given; it is neither copied nor checked for null.
        this.location = location;
    }

    /**
     * Geo point where placement of this placemark will be
     */
    @Override
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Setup instructions string
     * 
     * @param instructions
     */
    public void setInstructions(String instructions) {
        // No validation is done; null and empty strings are kept unchanged.
        this.instructions = instructions;
    }

    /**
     * Instructions for this placemark
     */
    @Override
    public String getInstructions() {
        return instructions;
    }

    /**
     * Setup streets string
     * 
     * @param strees
     */
    public void setStrees(String strees) {
        this.strees = strees;
    }

    /**
     * Streets for this placemark
     */
    @Override
    public String getStrees() {
        return strees;
    }

    /**
     * Setup maneuver string
     * 
     * @param maneuver
     */
    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    /**
     * Maneuver for this placemark
     */
    @Override
    public String getManeuver() {
        return maneuver;
    }

    /**
     * Distance to next placemark
     * 
     * @param distance
     */
    public void setDistance(int distance) {
        // The value is stored as given, with no sign or range check.
        this.distance = distance;
    }

    /**
     * Distance to next placemark
     */
    @Override
    public int getDistance() {
        return distance;
    }

    /**
     * Setup Maneuver Indexes
     * 
     * @param maneuverIndexes
     */
    public void setManeuverIndexes(int maneuverIndexes) {
        // Stored unchanged; this class gives the number no meaning of its own.
        this.maneuverIndexes = maneuverIndexes;
    }

    /**
     * Maneuver Indexes
     */
    @Override
    public int getManeuverIndexes() {
        return maneuverIndexes;
    }

    /**
     * Setup Turn type
     * 
     * @param turnType
     */
    public void setTurnType(int turnType) {
        // Stored unchanged; no range of turn codes is enforced here.
        this.turnType = turnType;
    }

    /**
     * Turn type
     */
    @Override
    public int getTurnType() {
        return turnType;
    }

    /**
     * Heading
     * 
     * @param heading
     */
    public void setHeading(String heading) {
        this.heading = heading;
    }

    /**
     * Heading
     */
    @Override
    public String getHeading() {
        return heading;
    }
}

/*
 * Holds only the DRIVING and WALKING mode values.
 */
package com.w.driving;

/**
 * The directions type of the RouteGM overlays; only its mode is used.
 */
public interface DrivingDirectionsGM {

    public enum Mode {
        DRIVING, WALKING
    }

}

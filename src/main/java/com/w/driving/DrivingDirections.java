package com.w.driving;

/**
 * Asks for directions between two points.
 */
public interface DrivingDirections {

    public enum Mode {
        DRIVING, WALKING
    }

}

package com.w.driving;

import com.w.driving.impl.DrivingDirectionsImpl;

/**
 * Gives the DrivingDirections implementation in use.
 */
public class DrivingDirectionsFactory {

    /**
     * Every call returns a new DrivingDirectionsImpl, so callers never share request state.
     */
    public static DrivingDirections createDrivingDirections() {
        return new DrivingDirectionsImpl();
    }
}

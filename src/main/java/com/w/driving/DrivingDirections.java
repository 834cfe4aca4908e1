/*
 * Defines the directions request: a caller passes two microdegree GeoPoints, a Mode, the route
 * options and an IDirectionsListener to driveTo, and gets the answer back through one of the
 * listener's two methods. Instances come from DrivingDirectionsFactory.
 */
package com.w.driving;

import android.content.Context;

import com.mapquest.android.maps.GeoPoint;

/**
 * Asks for directions between two points.
 */
public interface DrivingDirections {

    public enum Mode {
        DRIVING, WALKING
    }

    /**
     * Hears the answer of driveTo, on the main thread.
     */
    public interface IDirectionsListener {
        public void onDirectionsAvailable(Route route, Mode mode);

        public void onDirectionsNotAvailable();
    }

    /**
     * Asks for a route from startPoint to endPoint in the background. routeType is "F" (fastest)
     * or "S" (shortest); locale (such as "en_US") is the language of the instructions.
     */
    public void driveTo(Context context, GeoPoint startPoint, GeoPoint endPoint, Mode mode,
            String routeType, boolean avoidHighway, boolean avoidToll, String locale,
            IDirectionsListener listener);

}

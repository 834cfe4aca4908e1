// Stand-in for MapQuest's Android maps SDK (not served): something a MapView draws over the map.
package com.mapquest.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    /** Called twice per frame by MapView, first with shadow true, then false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}

// Stand-in for MapQuest's Android maps SDK (not served): moves and zooms its MapView.
package com.mapquest.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    /**
     * Any zoom is stored and returned as given, while the MapQuest controller keeps it within the
     * map's zoom range.
     */
    public int setZoom(int zoom) {
        view.zoom = zoom;
        view.invalidate();
        return zoom;
    }

    public void setCenter(GeoPoint point) {
        view.center = point;
        view.invalidate();
    }
}

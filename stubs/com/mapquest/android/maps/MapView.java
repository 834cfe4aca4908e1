// Stand-in for MapQuest's Android maps SDK (not served): a tile-less map view that keeps a centre
// and zoom and draws only its overlays on a plain background.
package com.mapquest.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    int zoom = 1;
    GeoPoint center = new GeoPoint(0, 0);
    private boolean satellite;
    private boolean builtInZoomControls;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return satellite;
    }

    /**
     * The flag is only stored and no zoom controls appear, unlike the MapQuest view, which shows
     * them.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a background colour is painted, with none of the map or satellite tiles the
        // MapQuest view draws.
        canvas.drawColor(satellite ? 0xFF3A4A3A : 0xFFF2EFE9);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, true);
            o.draw(canvas, this, false);
        }
    }
}

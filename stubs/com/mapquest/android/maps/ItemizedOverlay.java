// Stand-in for MapQuest's Android maps SDK (not served): an overlay drawing one marker per item.
package com.mapquest.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> populated = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the bottom centre of the drawable sits on the point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through size() and createItem(i). */
    protected final void populate() {
        populated.clear();
        int n = size();
        for (int i = 0; i < n; i++)
            populated.add(createItem(i));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Only the default marker is drawn, for every item, and nothing is drawn on the shadow
        // pass. The MapQuest overlay also draws shadows and can use a marker set on an item.
        if (shadow || defaultMarker == null)
            return;
        Point p = new Point();
        for (Item item : populated) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * Draws on a MapQuest map view either a single current position or a route with its placemark
 * markers, as an Overlay. On each draw call, current-point mode shows a bitmap in walking mode and
 * a translucent circle otherwise. Route mode draws the route's polyline first and then the
 * placemark bitmaps over it. Every geographic point is turned into screen pixels through the map
 * view's projection at draw time, so drawings follow panning and zooming. The constructor sets
 * every field and no other code changes them.
 */
package com.w.driving;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;
import com.w.argps.R;

import java.util.List;

public class MyOverlayMQ extends Overlay {
    private Route route;
    private DrivingDirections.Mode mode;
    private Context context;
    private GeoPoint curPoint;
    private boolean onlyCurPoint;
    /**
     * Multiplies the bitmap anchor offsets; in drawCarPlacemark a value of 1000 or more also
     * switches the bitmap and uses only the part above 1000 as the multiplier.
     */
    private float pd2Pix;

    public MyOverlayMQ(Route route, DrivingDirections.Mode mode, Context context,
                       GeoPoint curPoint, boolean isOnlyCurPoint,
                       float pd2Pix) {
        this.route = route;
        this.mode = mode;
        this.context = context;
        this.curPoint = curPoint;
        this.onlyCurPoint = isOnlyCurPoint;
        this.pd2Pix = pd2Pix;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // Current-point mode takes priority: when onlyCurPoint is set, route is ignored even if it
        // is non-null.
        if (onlyCurPoint)
            if (mode == DrivingDirections.Mode.WALKING)
                drawCarPlacemark(canvas, mapView);
            else
                drawCurPlacemark(canvas, mapView);
        else if (route != null) {
            // The line is drawn before the markers so the markers sit on top of it.
            drawRoute(route.getGeoPoints(), canvas, mapView);
            drawPlacemarks(route.getPlacemarks(), canvas, mapView);
        }
    }

    /**
     * Draws one straight segment per pair of neighbouring points, so n points give n-1 segments;
     * an empty or one-point list draws nothing, since the loop bound size()-1 is then -1 or 0.
     */
    private void drawRoute(List<GeoPoint> geopoints, Canvas canvas,
                           MapView mapView) {
        // the index is advanced by the ++i below
        for (int i = 0; i < geopoints.size() - 1;) {
            GeoPoint geopoint1 = new GeoPoint(geopoints.get(i)
                    .getLatitudeE6(), geopoints.get(i)
                    .getLongitudeE6());

            Point point1 = new Point();
            mapView.getProjection().toPixels(geopoint1, point1);

            GeoPoint geopoint2 = new GeoPoint(geopoints.get(++i)
                    .getLatitudeE6(), geopoints.get(i).getLongitudeE6());

            Point point2 = new Point();
            mapView.getProjection().toPixels(geopoint2, point2);

            Paint paint = new Paint();
            paint.setStrokeWidth(5);
            paint.setAntiAlias(true);
            if (mode != null && mode == DrivingDirections.Mode.DRIVING)
                paint.setARGB(255, 0, 191, 255);
            else
                paint.setARGB(255, 0, 191, 255);
            // A 1-pixel blur, offset one pixel right and down in half-transparent black, gives the
            // line a drop shadow.
            paint.setShadowLayer(1, 1, 1, 0x88000000);

            // draw
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
        }
    }

    private void drawPlacemarks(List<Placemark> placemarks, Canvas canvas,
                                MapView mapView) {
        int lengthPlacemarks = placemarks.size() - 1;
        // Runs from last to first, so lower-numbered markers are painted later and cover
        // higher-numbered ones; placemark 0 ends up on top, and an empty list draws nothing.
        for (int i = lengthPlacemarks; i >= 0; i--) {
            GeoPoint geopointPlacemark = new GeoPoint(placemarks.get(i)
                    .getLocation().getLatitudeE6(),
                    placemarks.get(i).getLocation().getLongitudeE6());
            Point pointPlacemark = new Point();
            mapView.getProjection().toPixels(geopointPlacemark,
                    pointPlacemark);

            metersToRadius(25.0f, mapView,
                    (double) geopointPlacemark.getLatitudeE6() / 1e6);

            // Each bitmap's top-left corner is set 10 by 30 units, times pd2Pix, left of and above
            // the point; with pd2Pix 2 it shifts 20 px left and 60 px up. With a single placemark,
            // index 0 is also the last, and the i == 0 branch handles it.
            Point circlePoint = new Point();
            mapView.getProjection().toPixels(geopointPlacemark,
                    circlePoint);

            // draw the marker bitmap; markers after the first are numbered drawable ids
            if (i == 0)
                canvas.drawBitmap(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.marker00),
                        circlePoint.x - (10.0f * pd2Pix), circlePoint.y
                                - (30.f * pd2Pix), null);
            else if (i == lengthPlacemarks) {
                // The drawable id is marker00's plus i (public.xml keeps the markers in order);
                // placemarks past marker09 are drawn with marker09.
                canvas.drawBitmap(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.marker00 + Math.min(i, 9)),
                        circlePoint.x - (10.0f * pd2Pix), circlePoint.y
                                - (30.f * pd2Pix), null);
            } else {
                canvas.drawBitmap(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.marker00 + Math.min(i, 9)),
                        circlePoint.x - (10.0f * pd2Pix), circlePoint.y
                                - (30.f * pd2Pix), null);
            }
        }
    }

    /**
     * Draws a bitmap at curPoint. For example, pd2Pix 1001.5 selects the first bitmap with a
     * multiplier of 1.5, shifting it 15 px left and 45 px up, while pd2Pix 2 selects the second
     * with shifts of 20 and 60.
     */
    private void drawCarPlacemark(Canvas canvas, MapView mapView) {
        GeoPoint geopointPlacemark = curPoint;
        Point pointPlacemark = new Point();
        mapView.getProjection().toPixels(geopointPlacemark,
                pointPlacemark);

        metersToRadius(25.0f, mapView,
                (double) geopointPlacemark.getLatitudeE6() / 1e6);

        Point circlePoint = new Point();
        mapView.getProjection().toPixels(geopointPlacemark,
                circlePoint);

        if (pd2Pix >= 1000.0f)
            canvas.drawBitmap(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.scamorgm),
                    circlePoint.x - ((pd2Pix - 1000.0f) * 10.0f),
                    circlePoint.y - ((pd2Pix - 1000.0f) * 30.f), null);
        else
            canvas.drawBitmap(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.ic_bot_find_cars),
                    circlePoint.x - (10.0f * pd2Pix), circlePoint.y
                            - (30.f * pd2Pix), null);
    }

    /**
     * Turns meters into a pixel radius at a latitude by dividing the projection's pixel count at
     * the equator by cos(latitude). At 60 degrees cos is 0.5, so 25 px at the equator becomes 50.
     * The result is truncated to int, and near the poles it grows so large that the cast clamps it
     * to Integer.MAX_VALUE.
     */
    public static int metersToRadius(float mt, MapView mapView,
                                     double latitude) {
        return (int) (mapView.getProjection().metersToEquatorPixels(mt) * (1 / Math
                .cos(Math.toRadians(latitude))));
    }

    /**
     * Marks curPoint with a circle of 10 meters radius: first a translucent fill (alpha 170 of
     * 255), then a fully opaque 1-pixel outline of the same colour over its edge.
     */
    private void drawCurPlacemark(Canvas canvas, MapView mapView) {
        float radius = metersToRadius(10.0f, mapView,
                (double) curPoint.getLatitudeE6() / 1e6);

        Point pixels = new Point();
        mapView.getProjection().toPixels(curPoint, pixels);

        Paint fillPaint = new Paint();
        fillPaint.setARGB(170, 175, 238, 238);
        canvas.drawCircle(pixels.x, pixels.y, radius, fillPaint);

        Paint linePaint = new Paint();
        linePaint.setARGB(255, 175, 238, 238);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);

        canvas.drawCircle(pixels.x, pixels.y, radius, linePaint);
    }
}

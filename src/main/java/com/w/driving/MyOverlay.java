/*
 * Draws navigation graphics over a map view from a Route, a travel mode and a current position. In
 * current-point-only mode it draws just the position: a car bitmap for WALKING, a translucent
 * circle otherwise. Otherwise, if a route is set, it draws the route as connected red segments,
 * then a numbered marker bitmap at each placemark, then the current-position circle on top. Every
 * shape is converted from geographic to screen pixels through the map's projection on each draw,
 * so panning and zooming take effect at once.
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

public class MyOverlay extends Overlay {
	private Route route = null;
	private DrivingDirections.Mode mode;
	private Context context;
	private GeoPoint curPoint = null;
	/**
	 * When true, draw ignores route; drawCarPlacemark and drawCurPlacemark need curPoint to be
	 * set.
	 */
	private boolean onlyCurPoint = false;

	public MyOverlay(Route route, DrivingDirections.Mode mode, Context context,
			GeoPoint curPoint, boolean onlyCurPoint) {
		this.route = route;
		this.mode = mode;
		this.context = context;
		this.curPoint = curPoint;
		this.onlyCurPoint = onlyCurPoint;
	}

	@Override
	public void draw(Canvas canvas, MapView mapV, boolean shadow) {
		// Drawing order sets the stacking: later calls paint over earlier ones, so the
		// current-position circle covers route lines and markers.
		super.draw(canvas, mapV, shadow);
		if (onlyCurPoint) {
			if (mode == DrivingDirections.Mode.WALKING) {
				drawCarPlacemark(canvas, mapV);
			}
			else {
				drawCurPlacemark(canvas, mapV);
			}
		} else if (route != null) {
			drawRoute(route.getGeoPoints(), canvas, mapV);
			drawPlacemarks(route.getPlacemarks(), canvas, mapV);
			drawCurPlacemark(canvas, mapV);
		}
	}

	/**
	 * Draws one segment for each pair of neighbouring points, so n points give n-1 lines, and
	 * fewer than two points draw nothing.
	 */
	private void drawRoute(List<GeoPoint> points, Canvas canvas, MapView mapView) {
		int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
		int n = points.size();
		for (int i = 0; i < n - 1; i++) {
			GeoPoint gp1 = new GeoPoint(points.get(i).getLatitudeE6(), points
					.get(i).getLongitudeE6());
			Point p1 = new Point();
			mapView.getProjection().toPixels(gp1, p1);
			GeoPoint gp2 = new GeoPoint(points.get(i + 1).getLatitudeE6(),
					points.get(i + 1).getLongitudeE6());
			Point p2 = new Point();
			mapView.getProjection().toPixels(gp2, p2);
			x1 = p1.x;
			y1 = p1.y;
			x2 = p2.x;
			y2 = p2.y;

			Paint mPaint = new Paint();
			mPaint.setStrokeWidth(5);
			mPaint.setAntiAlias(true);
			// Both branches set opaque red, so every mode draws the same color.
			if (mode != null && mode == DrivingDirections.Mode.DRIVING) {
				mPaint.setARGB(255, 255, 0, 0);
			} else {
				mPaint.setARGB(255, 255, 0, 0);
			}
			// A one-pixel offset shadow at half-transparent black gives the line a slight outline.
			mPaint.setShadowLayer(1, 1, 1, 0x88000000);

			canvas.drawLine(x1, y1, x2, y2, mPaint);
		}

	}

	/**
	 * Each placemark is projected to pixels, and a bitmap is drawn with its top-left corner 10 px
	 * left of and 30 px above that point.
	 */
	private void drawPlacemarks(List<Placemark> locations, Canvas canvas,
			MapView mapView) {
		int n = locations.size();
		for (int i = 0; i < n; i++) {
			GeoPoint p = new GeoPoint(locations.get(i).getLocation()
					.getLatitudeE6(), locations.get(i).getLocation()
					.getLongitudeE6());
			Point pt = new Point();
			mapView.getProjection().toPixels(p, pt);
			int meterRadius = 25;
			double lat = p.getLatitudeE6();
			float screenRad = metersToRadius(meterRadius, mapView,
					lat / 1000000);

			GeoPoint p2 = new GeoPoint(locations.get(i).getLocation()
					.getLatitudeE6(), locations.get(i).getLocation()
					.getLongitudeE6());
			Point pt2 = new Point();
			mapView.getProjection().toPixels(p2, pt2);
			// numbered marker drawables follow each other in the resource ids (public.xml); placemarks
			// past marker09 are drawn with marker09
			if( i == 0) {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00), pt2.x-10, pt2.y-30, null);
			} else if (i == (n-1)) {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00+Math.min(i, 9)), pt2.x-10, pt2.y-30, null);				
			} else {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00+Math.min(i, 9)), pt2.x-10, pt2.y-30, null);				
			}
		}
	}
	
	/**
	 * Draws the car bitmap at curPoint with the same 10/30 px top-left offset used for placemark
	 * markers.
	 */
	private void drawCarPlacemark(Canvas canvas, MapView mapView) {
		GeoPoint p = curPoint;
		Point pt = new Point();
		mapView.getProjection().toPixels(p, pt);
		int meterRadius = 25;
		double lat = p.getLatitudeE6();
		float screenRad = metersToRadius(meterRadius, mapView,
				lat / 1000000);

		GeoPoint p2 = curPoint;
		Point pt2 = new Point();
		mapView.getProjection().toPixels(p2, pt2);
		canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.ic_bot_find_cars), pt2.x-10, pt2.y-30, null);				
	}

	/**
	 * Converts a ground distance to an on-screen radius in pixels. The projection gives the pixel
	 * length at the equator, and dividing by cos(latitude) scales it for Mercator stretching. At
	 * latitude 60, cos is 0.5, so the radius doubles. The double is truncated to an int.
	 */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		double metersPerPixel = map.getProjection().metersToEquatorPixels(
				meters);
		metersPerPixel *= 1 / Math.cos(Math.toRadians(latitude)); // adjust for
																	// "mercator
																	// projection"
		return (int) metersPerPixel;
	}

	/**
	 * Draws curPoint as a circle of 10 m ground radius. The latitude is in microdegrees, so
	 * 48137000 becomes 48.137 before the conversion.
	 */
	private void drawCurPlacemark(Canvas canvas, MapView mapView) {
		GeoPoint p = curPoint;
		Point pt = new Point();
		mapView.getProjection().toPixels(p, pt);
		int meterRadius = 10;
		double lat = p.getLatitudeE6();
		float screenRad = metersToRadius(meterRadius, mapView,
				lat / 1000000);
		Paint mPaint = new Paint();
		// The fill is about two-thirds opaque (alpha 170), so the map shows through. The separate
		// one-pixel stroke paint then draws a fully opaque edge in the same color.
		mPaint.setARGB(170, 175, 238, 238);
		canvas.drawCircle(pt.x, pt.y, screenRad, mPaint);
		Paint mBorder = new Paint();
		mBorder.setARGB(255, 175, 238, 238);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(1);
		mBorder.setAntiAlias(true);
		canvas.drawCircle(pt.x, pt.y, screenRad, mBorder);
	}
}

/*
 * Draws a saved or favourite location, or a route, over a map view from a RouteGM, a travel mode
 * and a point. In current-point-only mode it draws, for WALKING, a favourite bitmap with loc_name
 * above it, and otherwise a blue translucent circle with a white rim. With a route and without
 * that flag, it draws only the route polyline, with stroke width scaled by screen density. Each
 * draw projects points through the map's projection, so the graphics follow panning and zooming.
 */
package com.w.driving;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;
import com.w.argps.R;

import java.util.List;

public class MyOverlayFav extends Overlay {
	private RouteGM route = null;
	private DrivingDirectionsGM.Mode mode;
	private Context context;
	private GeoPoint curPoint = null;
	private boolean onlyCurPoint = false;
	/**
	 * Label drawn by drawFavPlacemark next to the favourite icon; the constructor value replaces
	 * this default.
	 */
	private String loc_name = "";

	public MyOverlayFav(RouteGM route, DrivingDirectionsGM.Mode mode, Context context,
			GeoPoint curPoint, boolean onlyCurPoint, String loc_name) {
		this.route = route;
		this.mode = mode;
		this.context = context;
		this.curPoint = curPoint;
		this.onlyCurPoint = onlyCurPoint;
		this.loc_name = loc_name;
	}

	@Override
	public void draw(Canvas canvas, MapView mapV, boolean shadow) {
		super.draw(canvas, mapV, shadow);
		// The flag has priority: when set, the route is not drawn even if one is present.
		if (onlyCurPoint) {
			if (mode == DrivingDirectionsGM.Mode.WALKING) {
				drawFavPlacemark(canvas, mapV);
			}
			else {
				drawCurPlacemark(canvas, mapV);
			}
		} else if (route != null) {
			drawRoute(route.getGeoPoints(), canvas, mapV);
		}
	}

	private void drawRoute(List<GeoPoint> points, Canvas canvas, MapView mapView) {
        // Density scales the stroke so it keeps its physical width: density 2.0 gives a 10 px line
        // for the base width of 5.
        float scale = context.getResources().getDisplayMetrics().density;
		int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
		int n = points.size();
		// Each pair of neighbouring points gives one line, so a route of fewer than two points
		// draws nothing.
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
			mPaint.setStrokeWidth(5 * scale);
			mPaint.setAntiAlias(true);
			if (mode != null && mode == DrivingDirectionsGM.Mode.DRIVING) {
				mPaint.setARGB(255, 255, 0, 0);
			} else {
				mPaint.setARGB(255, 255, 0, 0);
			}
			mPaint.setShadowLayer(1, 1, 1, 0x88000000);

			canvas.drawLine(x1, y1, x2, y2, mPaint);
		}

	}

	/**
	 * Each location is projected to pixels, and its bitmap's top-left corner is drawn 10 px left
	 * of and 30 px above the point.
	 */
	private void drawPlacemarks(List<PlacemarkGM> locations, Canvas canvas,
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
			// numbered marker drawables follow each other in the resource ids
			if( i == 0) {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00), pt2.x-10, pt2.y-30, null);
			} else if (i == (n-1)) {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00+i), pt2.x-10, pt2.y-30, null);				
			} else {
				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.marker00+i), pt2.x-10, pt2.y-30, null);				
			}
		}
	}
	
	/**
	 * Draws the car bitmap with its top-left corner offset 10 px left of and 30 px above
	 * curPoint's pixel.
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
	 * Projects curPoint, then draws the favourite bitmap and the label from the same top-left
	 * anchor at (x-15, y-35).
	 */
	private void drawFavPlacemark(Canvas canvas, MapView mapView) {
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

		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.RED);
		text.setFakeBoldText(true);
		text.setSubpixelText(true);
		// Text size is 14 raw pixels and is not scaled by density, unlike the route stroke.
		text.setTextSize(14);

		canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.ic_bot_fav_loc2), pt2.x-15, pt2.y-35, null);				
		// drawText places its y coordinate on the text baseline, so the label sits just above the
		// bitmap's top edge, not over it.
		canvas.drawText(loc_name, pt2.x-15, pt2.y-35, text);
	}

	/**
	 * Returns the pixel radius for a ground distance: the pixel length at the equator, divided by
	 * cos(latitude) for Mercator stretch, then truncated. At latitude 0 the result is the equator
	 * value unchanged.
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
	 * The radius is 10 m on the ground, converted from the latitude in microdegrees. The fill is a
	 * translucent blue (alpha 170), and a one-pixel opaque white stroke is drawn on top to outline
	 * it.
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
		mPaint.setARGB(170, 102, 153, 204);
		canvas.drawCircle(pt.x, pt.y, screenRad, mPaint);
		Paint mBorder = new Paint();
		mBorder.setARGB(255, 255, 255, 255);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(1);
		mBorder.setAntiAlias(true);
		canvas.drawCircle(pt.x, pt.y, screenRad, mBorder);
	}
}

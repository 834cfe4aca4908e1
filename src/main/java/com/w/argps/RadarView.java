/*
 * Draws a radar dial that points at one target. setTarget stores the point in degrees, each
 * location fix computes the distance and bearing to it, and orientation sensor events store the
 * heading. onDraw turns the north mark and the target by minus the heading and scales the distance
 * against the smallest range that holds it. updateDistance writes the text, and startSweep and
 * stopSweep drive a rotating sweep line.
 */
package com.w.argps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A radar aimed at a target point: the target is drawn at its bearing and distance from the current
 * fix, the dial turned by the orientation sensor so that the device's heading is up, and the
 * distance is written into the distance view in metric or imperial units.
 */
public class RadarView extends View implements SensorListener, LocationListener {
	/** Ranges of the outer ring in metres; the smallest one holding the target is used. */
	private static final float[] RANGES = {25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 25000,
			50000, 100000, 250000, 500000, 1000000, 2500000, 5000000, 10000000, 20000000};
	/**
	 * One full sweep turn takes this many milliseconds.
	 */
	private static final long SWEEP_TIME = 2000;

	private Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTargetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextView mDistanceView;
	private boolean mUseMetric = true;
	/**
	 * Drawing the target and the distance text both need these two flags to be set.
	 */
	private boolean mHaveTarget, mHaveFix;
	private double mTargetLat, mTargetLon;
	/**
	 * Reused for every fix: distanceBetween writes the distance to [0] and the initial bearing to
	 * [1].
	 */
	private float[] results = new float[3];
	/** Metres and degrees (0..360 from north) from the last fix to the target. */
	float mDistance, mBearing;
	/** Device heading from the orientation sensor, degrees from north. */
	float mOrientation;
	private boolean mSweeping;
	private long mSweepStart;

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are scaled by the screen density so they keep the same size
		// on every display.
		float density = context.getResources().getDisplayMetrics().density;
		mGridPaint.setColor(0xFF00C000);
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setStrokeWidth(density);
		mSweepPaint.setColor(0xFF00FF00);
		mSweepPaint.setStrokeWidth(2 * density);
		mTargetPaint.setColor(0xFFFF3000);
		mTextPaint.setColor(0xFF00FF00);
		mTextPaint.setTextSize(12 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTarget(int latE6, int lonE6) {
		mTargetLat = latE6 / 1E6;
		mTargetLon = lonE6 / 1E6;
		mHaveTarget = true;
		updateDistance();
	}

	public void setDistanceView(TextView view) {
		mDistanceView = view;
		updateDistance();
	}

	public void setUseMetric(boolean useMetric) {
		mUseMetric = useMetric;
		updateDistance();
	}

	public void startSweep() {
		mSweeping = true;
		mSweepStart = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stopSweep() {
		mSweeping = false;
	}

	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
			mOrientation = values[0];
			invalidate();
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	public void onLocationChanged(Location location) {
		mHaveFix = true;
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), mTargetLat,
				mTargetLon, results);
		mDistance = results[0];
		// distanceBetween gives bearings from -180 to 180; adding 360 and taking the remainder
		// turns -90 into 270 and leaves 90 as 90.
		mBearing = (results[1] + 360) % 360;
		updateDistance();
		invalidate();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/** Writes the distance as whole metres or tenths of a km, or whole feet or tenths of a mile. */
	private void updateDistance() {
		// Each of setTarget, setDistanceView, setUseMetric and onLocationChanged calls this again,
		// so the text appears once the last of the three arrives.
		if (mDistanceView == null || !mHaveTarget || !mHaveFix)
			return;
		Context c = getContext();
		String text;
		if (mUseMetric) {
			// 1500 m shows as 1.5 km, while 1000 m still shows in metres, because only values
			// above 1000 switch to km.
			if (mDistance > 1000)
				text = String.format("%.1f", mDistance / 1000.0) + c.getString(R.string.argps_km_str);
			else
				text = Math.round(mDistance) + c.getString(R.string.argps_m_str);
		} else {
			// 500 m is 0.31 mi and shows as 0.3; 100 m is 328.08 ft and rounds to 328.
			if (mDistance > 160.9344 /* 0.1mi */)
				text = String.format("%.1f", mDistance / 1609.344) + c.getString(R.string.argps_mi_str);
			else
				text = Math.round(mDistance / 0.3048) + c.getString(R.string.argps_ft_str);
		}
		mDistanceView.setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius leaves room for the grid stroke; before layout the size is 0 and nothing is
		// drawn.
		float radius = Math.min(cx, cy) - mGridPaint.getStrokeWidth();
		if (radius <= 0)
			return;
		canvas.drawColor(0x00000000);
		// Three evenly spaced rings and a cross; the outer ring stands for the chosen range.
		for (int i = 1; i <= 3; i++)
			canvas.drawCircle(cx, cy, radius * i / 3, mGridPaint);
		canvas.drawLine(cx - radius, cy, cx + radius, cy, mGridPaint);
		canvas.drawLine(cx, cy - radius, cx, cy + radius, mGridPaint);

		// north on the turned dial
		double north = Math.toRadians(-mOrientation);
		// The label sits one text size inside the outer ring, at minus the heading, so a heading
		// of 90 puts it on the left; adding half the text size centres it vertically.
		canvas.drawText(getContext().getString(R.string.argps_north_str),
				cx + (float) Math.sin(north) * (radius - mTextPaint.getTextSize()),
				cy - (float) Math.cos(north) * (radius - mTextPaint.getTextSize()) + mTextPaint.getTextSize() / 2,
				mTextPaint);

		if (mSweeping) {
			// Elapsed time modulo SWEEP_TIME gives the angle, so 500 ms in is a quarter turn,
			// pointing right. Each frame schedules the next one after 40 ms, so stopSweep ends the
			// animation at the next draw.
			long time = (SystemClock.uptimeMillis() - mSweepStart) % SWEEP_TIME;
			double sweep = 2 * Math.PI * time / SWEEP_TIME;
			canvas.drawLine(cx, cy, cx + (float) Math.sin(sweep) * radius,
					cy - (float) Math.cos(sweep) * radius, mSweepPaint);
			postInvalidateDelayed(40);
		}

		if (mHaveTarget && mHaveFix) {
			// Picks the smallest range at or above the distance: 300 m uses 500, which places the
			// target at 0.6 of the radius; beyond the largest range the target is pinned to the
			// outer ring.
			float range = RANGES[RANGES.length - 1];
			for (float r : RANGES) {
				if (mDistance <= r) {
					range = r;
					break;
				}
			}
			float d = radius * Math.min(1f, mDistance / range);
			// The screen angle is the bearing minus the heading, clockwise from up: a target due
			// east, with the device facing east, is drawn straight up.
			double angle = Math.toRadians(mBearing - mOrientation);
			canvas.drawCircle(cx + (float) Math.sin(angle) * d, cy - (float) Math.cos(angle) * d,
					4 * getResources().getDisplayMetrics().density, mTargetPaint);
		}
	}
}

/*
 * Stores a bearing and, in dispatchDraw, turns the canvas about the view's centre before the
 * children draw. setBearing redraws at once.
 */
package com.w.argps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that turns its content about its centre by minus the bearing given, so that a map
 * inside it keeps the heading up.
 */
public class RotatingLinearLayout extends LinearLayout {

    private float bearing;

    public RotatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the rotation from affecting anything drawn on the canvas
        // afterwards; a bearing of 90 turns the content a quarter turn counter-clockwise.
        canvas.save();
        canvas.rotate(-bearing, getWidth() * 0.5f, getHeight() * 0.5f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}

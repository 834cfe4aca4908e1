/*
 * Keeps a running sum of the sines and cosines of the last ten angles, and average takes atan2 of
 * their means. Each add updates the sums and removes the oldest value once there are more than
 * ten.
 */
package com.w.argps;

import java.util.ArrayDeque;

/**
 * Smooths compass angles: keeps the recent values (radians) and gives their mean angle, taken on
 * the circle so that values either side of north average to north.
 */
public class AngleLowpassFilter {

    private static final int LENGTH = 10;

    private final ArrayDeque<Float> queue = new ArrayDeque<Float>();
    private float sumSin, sumCos;

    public void add(float radians) {
        sumSin += (float) Math.sin(radians);
        sumCos += (float) Math.cos(radians);
        queue.add(radians);
        if (queue.size() > LENGTH) {
            float old = queue.poll();
            sumSin -= (float) Math.sin(old);
            sumCos -= (float) Math.cos(old);
        }
    }

    public float average() {
        int size = queue.size();
        if (size == 0) return 0;
        // atan2 gives a result from -π to π; 350° and 10° average to 0 rather than 180°. An empty
        // filter returns 0.
        return (float) Math.atan2(sumSin / size, sumCos / size);
    }
}

// Stand-in for MPAndroidChart's Entry (not available here): one (x, y) point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    /** Moved by BarData.groupBars. */
    void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }
}

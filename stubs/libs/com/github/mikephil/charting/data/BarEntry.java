// Stand-in for MPAndroidChart's BarEntry (not available here): one bar, x position and height.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}

// Stand-in for MPAndroidChart's ChartTouchListener (not available here): only its gesture kinds,
// which a chart reports to its OnChartGestureListener.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, SINGLE_TAP
    }
}

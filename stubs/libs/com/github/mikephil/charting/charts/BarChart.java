// Stand-in for MPAndroidChart's BarChart (not available here): shows a BarData as plain bars
// (see Chart for the axes, legend and scrolling).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Keeps a BarData and gives Chart its bounds, bars and legend colours. Unlike the library's
 * BarChart, the x range always takes in the full bar widths, as setFitBars(true) would, and this
 * class has no setDrawGridBackground or setOnChartGestureListener.
 */
public class BarChart extends Chart {

    private BarData mData;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        mData = data;
        dataChanged();
    }

    public BarData getBarData() {
        return mData;
    }

    @Override
    protected boolean hasData() {
        if (mData == null) {
            return false;
        }
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Bars stand on 0; the x range takes in the bars' full widths and the top gets 10% room. */
    @Override
    protected float[] getDataBounds() {
        float half = mData.getBarWidth() / 2f;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX() - half);
                xMax = Math.max(xMax, e.getX() + half);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        return new float[]{xMin, xMax, yMin, yMax + (yMax - yMin) * 0.1f};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = toPixelY(Math.max(e.getY(), 0));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(toPixelX(e.getX() - half), top, toPixelX(e.getX() + half), toPixelY(Math.min(e.getY(), 0)), mPaint);
                drawValue(canvas, e.getY(), toPixelX(e.getX()), top, set.getValueTextSize());
            }
        }
    }

    @Override
    protected int getDataSetCount() {
        return mData == null ? 0 : mData.getDataSets().size();
    }

    @Override
    protected String getDataSetLabel(int index) {
        return mData.getDataSets().get(index).getLabel();
    }

    @Override
    protected int getDataSetColor(int index) {
        return mData.getDataSets().get(index).getColor(0);
    }
}

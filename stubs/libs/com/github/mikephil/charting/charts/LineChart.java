// Stand-in for MPAndroidChart's LineChart (not available here): shows a LineData as points
// joined by lines, each point marked by a circle (see Chart for the axes, legend and scrolling).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Keeps a LineData and gives Chart its bounds, one path per series with a circle and value at each
 * point, and the legend colours.
 */
public class LineChart extends Chart {

    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        dataChanged();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    @Override
    protected boolean hasData() {
        if (mData == null) {
            return false;
        }
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The y range is the data's, with 10% room above and below. */
    @Override
    protected float[] getDataBounds() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float room = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        return new float[]{xMin, xMax, yMin - room, yMax + room};
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);

            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mPaint.setStyle(Paint.Style.FILL);
                // The circles are drawn solid here, while the library's LineDataSet draws a hole
                // in each circle by default.
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), set.getCircleRadius() * mDensity, mPaint);
                drawValue(canvas, e.getY(), toPixelX(e.getX()), toPixelY(e.getY()) - set.getCircleRadius() * mDensity,
                        set.getValueTextSize());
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

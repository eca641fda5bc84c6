// Stand-in for MPAndroidChart's chart base (not available here): the drawing shared by BarChart
// and LineChart. It draws plainly: a grid background, the data scaled to the view, a few y values
// on the left, x labels from the axis formatter, a legend of the series labels and the
// description. At most the visible x range is shown at once; dragging sideways scrolls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.text.DecimalFormat;

/**
 * Lays out and draws the chart on each onDraw. The subclass gives its data bounds, and Chart fits
 * them to the view and clips to the animated width. The subclass then draws through toPixelX and
 * toPixelY, and Chart adds the x labels, legend and description. Unlike the library, there is one
 * y axis with fixed labels on the left and no right axis. Touch only scrolls sideways and reports
 * taps: there is no pinch or double-tap zoom, no fling and no highlighting of values.
 */
public abstract class Chart extends View {

    /**
     * The library's YAxis defaults to six labels and lets that count be set; here it is always
     * five.
     */
    private static final int Y_LABELS = 5;

    private final XAxis mXAxis = new XAxis();
    private Description mDescription;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /**
     * Defaults to true here; in the library the grid background stays off until
     * setDrawGridBackground(true) is called.
     */
    protected boolean mDrawGridBackground = true;
    protected OnChartGestureListener mGestureListener;

    /** Animation phases: the share of the width and of the heights drawn. */
    private float mPhaseX = 1f, mPhaseY = 1f;
    /** Left edge of the visible window, in x units from the smallest x. */
    private float mScroll;
    private float mFromX, mToX, mYMin, mYMax;
    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    private final DecimalFormat mNumberFormat = new DecimalFormat("0.##");

    private float mDownX, mLastX, mLastY;
    private boolean mDragging;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDescription(Description description) {
        mDescription = description;
        invalidate();
    }

    /** Draws the data growing from the left over durationMillisX and upwards over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        mScroll = 0;
        invalidate();
    }

    /** Called by setData of the subclasses. */
    protected void dataChanged() {
        mScroll = 0;
        invalidate();
    }

    protected abstract boolean hasData();

    /** Smallest and largest x and y the data needs: {xMin, xMax, yMin, yMax}. */
    protected abstract float[] getDataBounds();

    /** Draws the data inside mContent, using toPixelX and toPixelY. */
    protected abstract void drawData(Canvas canvas);

    protected abstract int getDataSetCount();

    protected abstract String getDataSetLabel(int index);

    protected abstract int getDataSetColor(int index);

    protected float toPixelX(float x) {
        return mContent.left + (x - mFromX) / (mToX - mFromX) * mContent.width();
    }

    protected float toPixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height() * mPhaseY;
    }

    /** Draws a value above the point at (px, py) if the size (dp) is not 0. */
    protected void drawValue(Canvas canvas, float value, float px, float py, float sizeDp) {
        if (sizeDp <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(sizeDp * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mNumberFormat.format(value), px, py - 4 * mDensity, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textPx = mXAxis.getTextSize() * mDensity;
        float pad = 8 * mDensity;
        mPaint.setTextSize(textPx);
        mPaint.setStyle(Paint.Style.FILL);
        if (!hasData()) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        float[] bounds = getDataBounds();
        float xMin = bounds[0];
        float xMax = mXAxis.getAxisMaximum() != null ? mXAxis.getAxisMaximum() : bounds[1];
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        mYMin = bounds[2];
        mYMax = bounds[3] > bounds[2] ? bounds[3] : bounds[2] + 1;
        float range = Math.min(xMax - xMin, mVisibleXRangeMaximum);
        mScroll = Math.max(0, Math.min(mScroll, xMax - xMin - range));
        mFromX = xMin + mScroll;
        mToX = mFromX + range;

        boolean axisOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisHeight = textPx + pad;
        float yLabelWidth = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(yLabel(i)));
        }
        mContent.set(pad + yLabelWidth + pad / 2, pad + (axisOnTop ? axisHeight : 0),
                getWidth() - pad, getHeight() - pad - textPx - pad - (axisOnTop ? 0 : axisHeight));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        // y values on the left, with light grid lines
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStrokeWidth(1);
        for (int i = 0; i < Y_LABELS; i++) {
            float y = mContent.bottom - i * mContent.height() / (Y_LABELS - 1);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(yLabel(i), mContent.left - pad / 2, y + textPx / 3, mPaint);
        }

        canvas.save();
        canvas.clipRect(mContent.left, mContent.top, mContent.left + mContent.width() * mPhaseX, mContent.bottom);
        drawData(canvas);
        canvas.restore();

        drawXAxis(canvas, textPx, axisOnTop);

        // legend at the bottom left, description at the bottom right
        float baseLine = getHeight() - pad;
        float x = pad;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textPx);
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < getDataSetCount(); i++) {
            mPaint.setColor(getDataSetColor(i));
            canvas.drawRect(x, baseLine - textPx * 0.8f, x + textPx * 0.8f, baseLine, mPaint);
            x += textPx * 0.8f + pad / 2;
            String label = getDataSetLabel(i) == null ? "" : getDataSetLabel(i);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label, x, baseLine, mPaint);
            x += mPaint.measureText(label) + pad;
        }
        if (mDescription != null && mDescription.getText() != null) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - pad, baseLine, mPaint);
        }
    }

    private String yLabel(int i) {
        return mNumberFormat.format(mYMin + i * (mYMax - mYMin) / (Y_LABELS - 1));
    }

    private void drawXAxis(Canvas canvas, float textPx, boolean axisOnTop) {
        float lineY = axisOnTop ? mContent.top : mContent.bottom;
        mPaint.setColor(Color.DKGRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(mDensity);
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
        float textY = axisOnTop ? mContent.top - textPx / 2 : mContent.bottom + textPx * 1.2f;
        mPaint.setTextAlign(Paint.Align.CENTER);

        float range = mToX - mFromX;
        int count = Math.max(mXAxis.getLabelCount(), 1);
        if (mXAxis.isForceLabelsEnabled()) {
            float step = count > 1 ? range / (count - 1) : 0;
            for (int i = 0; i < count; i++) {
                drawXLabel(canvas, mFromX + i * step, textY);
            }
            return;
        }
        float step = niceStep(Math.max(range / count, mXAxis.getGranularity()));
        float half = mXAxis.isCenterAxisLabelsEnabled() ? step / 2 : 0;
        for (double v = Math.floor(mFromX / step) * step; v + half <= mToX + 1e-4; v += step) {
            float position = (float) (v + half);
            if (position >= mFromX - 1e-4) {
                drawXLabel(canvas, position, textY);
            }
        }
    }

    private void drawXLabel(Canvas canvas, float position, float textY) {
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        String label;
        // A formatter that throws a RuntimeException here only skips that label, while the library
        // lets the exception through.
        try {
            label = formatter != null ? formatter.getFormattedValue(position, mXAxis) : mNumberFormat.format(position);
        } catch (RuntimeException e) {
            return; // the formatter has no label for this position
        }
        if (label != null) {
            canvas.drawText(label, toPixelX(position), textY, mPaint);
        }
    }

    /** The smallest 1, 2 or 5 times a power of ten that is at least step. */
    private static float niceStep(float step) {
        if (step <= 0) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double[] factors = {1, 2, 5, 10};
        for (double factor : factors) {
            if (factor * magnitude >= step - 1e-6) {
                return (float) (factor * magnitude);
            }
        }
        return (float) (10 * magnitude);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    mPhaseX = (Float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mLastX;
                float dY = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                if (!mDragging && Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging && mContent.width() > 0) {
                    mScroll -= dX / mContent.width() * (mToX - mFromX);
                    invalidate();
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dX, dY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    performClick();
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mDragging
                            ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

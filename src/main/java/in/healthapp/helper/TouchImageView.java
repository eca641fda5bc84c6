/*
 * Shows an image through an ImageView matrix that starts as a centred fit to the view. Touches
 * change the matrix: a pinch and a double tap scale it around a focus point, and one finger pans
 * it while zoomed. scale tracks the zoom relative to the fit, clamped to 1..MAX_SCALE. fitImage
 * resets both the matrix and scale, and every zoom or pan ends in keepInBounds, which centres or
 * pulls back the image edges. The parent is asked not to intercept touches while the view is
 * zoomed or more than one finger is down.
 */
package in.healthapp.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView for the full-screen viewers: the image is fitted to the view, pinch zooms it,
 * one finger pans it while zoomed and a double tap toggles the zoom. While zoomed it keeps the
 * parent (a ViewPager) from taking the touches.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private Matrix matrix;
    /**
     * 1 means fitted. zoomBy keeps the value within 1 to MAX_SCALE.
     */
    private float scale = 1f;
    /**
     * The last pointer position, from which each pan step's delta is measured.
     */
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
        // Here the view has no size yet, so this call returns early; onSizeChanged does the real
        // fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the whole image into the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // setImageDrawable runs from the ImageView constructor, before init
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio is used so both sides fit; e.g. a 1080×1920 view and a 2000×1000 image
        // give min(0.54, 1.92) = 0.54, an image of 1080×540, and a vertical shift of (1920 − 540)
        // / 2 = 690.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - fit * d.getIntrinsicWidth()) / 2f,
                (getHeight() - fit * d.getIntrinsicHeight()) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped scale, so the matrix grows only by the allowed
        // amount; e.g. scale 3 with a pinch factor of 2 gives newScale 4 and an applied factor of
        // 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps the view covered.
     */
    private void keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // An axis that fits is centred. Otherwise a gap at the start or at the end is closed; e.g.
        // with size 1000, an image spanning −100..1800 stays put, and one spanning 200..2200 moves
        // by −200.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only outside a pinch, while zoomed and with an image. last is
                // updated in every case, so the next move's delta starts from the current point.
                if (!scaleDetector.isInProgress() && scale > 1f && getDrawable() != null) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, panning continues from a finger that stays down (index 1 if
                // the lifted one was index 0, else index 0), so the image does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        if (getParent() != null) {
            // This is requested on every event, so a ViewPager parent pages normally again once
            // the image is back at the fit with a single finger down.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Consuming every event keeps the whole gesture coming to this view and its detectors.
        return true;
    }
}

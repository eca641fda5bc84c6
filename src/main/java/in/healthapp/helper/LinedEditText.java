/*
 * Paints light-grey one-pixel rules under each line of an editable text, at line-height steps down
 * to the bottom padding, and then draws the text over them.
 */
package in.healthapp.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText ruled like a notepad: a horizontal line under every text line, and on down to the
 * bottom of the view.
 */
public class LinedEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            // The rules reach the larger of the view height and the height the text needs, less
            // the bottom padding, so rules also sit under text that runs past the view; e.g.
            // height 400, 30 lines of 20 px and padding 10 + 10 give max(400, 620) − 10 = 610.
            int bottom = Math.max(getHeight(), getLineCount() * lineHeight + getPaddingTop() + getPaddingBottom())
                    - getPaddingBottom();
            // getLineBounds returns the baseline of the first line; with no lines the first
            // baseline is taken as one line height below the top padding.
            int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop() + lineHeight;
            // The + 1 puts each rule a pixel below a baseline, so it does not cut through letters
            // that rest on it.
            for (int y = baseline + 1; y <= bottom; y += lineHeight) {
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        // The superclass draws after the rules, so the text and the cursor paint over them.
        super.onDraw(canvas);
    }
}

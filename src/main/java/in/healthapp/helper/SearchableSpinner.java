/*
 * Replaces the Spinner's popup with a dialog that holds a search field over a list of the current
 * adapter's items as strings; tapping a row maps it back to its adapter position and selects it.
 * shownPositions links the two parts: fillList rebuilds it on every keystroke, and the row click
 * reads it. While isHintShown is true, dispatchDraw paints the hint in place of the child views,
 * and onMeasure makes the view tall enough for the hint. mHintOverSelection is set by setHint on a
 * spinner that has items, and cleared by setAdapter and by pick.
 */
package in.healthapp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose click opens a dialog with a filter field over the adapter's items. Picking an
 * item selects it as a Spinner selection does, so the OnItemSelectedListener fires. setHint shows
 * a placeholder while there are no items, or, if set on a filled spinner, until the next pick.
 */
public class SearchableSpinner extends Spinner {

    private String mTitle;
    private String mHint;
    /**
     * True while the hint covers an existing selection; setHint is the only place that sets it.
     */
    private boolean mHintOverSelection;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Dialog mode: a dropdown Spinner would also open its own popup on a touch-and-drag.
    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
        init();
    }

    private void init() {
        hintPaint.setColor(Color.GRAY);
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setHint(String hint) {
        mHint = hint;
        // On a spinner with items, the hint hides the current selection until the next pick. On an
        // empty spinner the flag stays false, because isEmpty already shows the hint.
        mHintOverSelection = !isEmpty();
        invalidate();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A new adapter drops the covering flag, so the hint shows again only if the new adapter
        // is empty.
        mHintOverSelection = false;
        super.setAdapter(adapter);
        invalidate();
    }

    private boolean isEmpty() {
        SpinnerAdapter adapter = getAdapter();
        return adapter == null || adapter.getCount() == 0;
    }

    private boolean isHintShown() {
        // The hint shows when a hint is set and either it covers the selection or there are no
        // items; e.g. a null adapter with a hint set shows the hint.
        return mHint != null && (mHintOverSelection || isEmpty());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a non-exact height is grown. The needed height is the hint's ascent-to-descent
        // height plus vertical padding, and resolveSize clips it to an AT_MOST limit; e.g. ascent
        // −30, descent 8 and padding 4 + 4 need ceil(38) + 8 = 46.
        if (mHint != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            Paint.FontMetrics fm = hintPaint.getFontMetrics();
            int needed = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
            if (getMeasuredHeight() < needed) {
                setMeasuredDimension(getMeasuredWidth(), resolveSize(needed, heightMeasureSpec));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When the hint shows, the children (the selected item's view) are not drawn at all, and
        // the hint text takes their place.
        if (!isHintShown()) {
            super.dispatchDraw(canvas);
            return;
        }
        Paint.FontMetrics fm = hintPaint.getFontMetrics();
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();
        // The text box is centred vertically: with top 4, inner height 40, ascent −30 and descent
        // 8 the baseline is 4 + (40 − 38) / 2 + 30 = 35.
        float baseline = top + (height - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(mHint, getPaddingLeft(), baseline, hintPaint);
    }

    /**
     * Opens the search dialog instead of the Spinner's own popup.
     */
    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        // Entry i holds the adapter position of list row i. fillList rebuilds it together with
        // listAdapter, so the rows and positions stay aligned.
        final List<Integer> shownPositions = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());

        final EditText filter = new EditText(getContext());
        filter.setHint("Search");
        filter.setSingleLine(true);
        ListView listView = new ListView(getContext());
        listView.setAdapter(listAdapter);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        content.setPadding(pad, pad / 2, pad, 0);
        content.addView(filter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The list is filled with an empty query before the watcher is attached, and the empty
        // string is contained in every name, so the dialog opens listing every item.
        fillList(adapter, "", shownPositions, listAdapter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fillList(adapter, s.toString(), shownPositions, listAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        builder.setView(content);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the selection changes, so the listener runs with the
                // dialog already gone.
                dialog.dismiss();
                // A filtered row index is not an adapter position; e.g. the query "ca" over
                // [Apple, Cab, Cat] shows two rows that map to positions 1 and 2.
                pick(shownPositions.get(position));
            }
        });
        dialog.show();
        return true;
    }

    private static void fillList(SpinnerAdapter adapter, String text, List<Integer> shownPositions,
                                 ArrayAdapter<String> listAdapter) {
        // Matching is a case-insensitive substring test on each item's toString, after the query
        // is trimmed. A null item is matched as the empty string, so it shows only while the query
        // is blank.
        String query = text.trim().toLowerCase();
        shownPositions.clear();
        listAdapter.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            String name = item == null ? "" : item.toString();
            if (name.toLowerCase().contains(query)) {
                shownPositions.add(i);
                listAdapter.add(name);
            }
        }
    }

    /**
     * Selects the picked item. Picking the item that is already selected under the hint is still a
     * change for the user, so the listener is told directly (a Spinner only reports changes).
     */
    private void pick(int position) {
        boolean hintWasShown = mHintOverSelection;
        mHintOverSelection = false;
        // Spinner reports only real changes, so setSelection on the current position would stay
        // silent. The listener is therefore called directly, and only when the hint had been
        // covering the selection. In other cases, re-picking the current item only redraws the
        // view.
        if (position == getSelectedItemPosition()) {
            invalidate();
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (hintWasShown && listener != null) {
                listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        } else {
            // For a new position, Spinner's own selection handling notifies the
            // OnItemSelectedListener.
            setSelection(position);
        }
    }
}

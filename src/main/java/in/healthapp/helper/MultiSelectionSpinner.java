/*
 * Lets the user tick several choices in a dialog and shows the ticked strings joined by ", " as
 * the spinner's only row. items and selected are parallel arrays that setItems makes the same
 * length; setSelection and the dialog's OK button write into selected, and every change rebuilds
 * the one-row display adapter through updateDisplay. The arrays start empty, so setItems must run
 * before setSelection or a click has anything to work on. The listener hears only about changes
 * made in the dialog.
 */
package in.healthapp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner that shows the chosen items joined by commas. A click opens a multi-choice dialog;
 * OK applies the ticks and tells the listener.
 */
public class MultiSelectionSpinner extends Spinner {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * Index i of items and index i of selected describe the same choice.
     */
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private String title;
    private OnMultipleItemsSelectedListener listener;
    private ArrayAdapter<String> displayAdapter;

    // Dialog mode: a dropdown Spinner would also open its own popup on a touch-and-drag.
    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        // The display adapter is given one entry here, and updateDisplay swaps it for another
        // single entry, so the Spinner always has one row holding the joined text.
        displayAdapter.add("");
        setAdapter(displayAdapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the choices; nothing is selected afterwards.
     */
    public void setItems(List<String> list) {
        items = list.toArray(new String[0]);
        selected = new boolean[items.length];
        updateDisplay();
    }

    /**
     * Selects exactly the given indices, without telling the listener.
     */
    public void setSelection(int[] selectedIndices) {
        // Any index outside 0..items.length − 1 throws ArrayIndexOutOfBoundsException. A duplicate
        // index just sets the same flag twice.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        for (int index : selectedIndices) {
            selected[index] = true;
        }
        updateDisplay();
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    private List<String> getSelectedStrings() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                strings.add(items[i]);
            }
        }
        return strings;
    }

    private void updateDisplay() {
        displayAdapter.clear();
        // With nothing ticked, the row holds the empty string.
        displayAdapter.add(TextUtils.join(", ", getSelectedStrings()));
    }

    @Override
    public boolean performClick() {
        // The dialog edits a copy, so Cancel or dismissing the dialog leaves selected untouched.
        // Only OK copies the ticks back.
        final boolean[] ticks = selected.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMultiChoiceItems(items, ticks, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                ticks[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The copy is made in place, so getSelectedIndices and getSelectedStrings read the
                // new ticks in the lines that follow.
                System.arraycopy(ticks, 0, selected, 0, ticks.length);
                updateDisplay();
                if (listener != null) {
                    // The listener gets the indices first, then the strings; e.g. items {A, B, C}
                    // with A and C ticked give [0, 2], then [A, C], and the spinner shows "A, C".
                    listener.selectedIndices(getSelectedIndices());
                    listener.selectedStrings(getSelectedStrings());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        // super.performClick is not called, so the Spinner's own item popup never opens; returning
        // true reports the click as handled.
        return true;
    }
}

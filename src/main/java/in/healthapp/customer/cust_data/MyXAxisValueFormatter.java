/*
 * Maps numeric x-axis positions to labels taken from a string array given at construction.
 */
package in.healthapp.customer.cust_data;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MyXAxisValueFormatter implements IAxisValueFormatter {

    private String[] mvalues;

    public MyXAxisValueFormatter(String [] values) {
        // Stores the caller's array reference itself, so later edits to that array change the
        // labels.
        mvalues = values;

    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.7 picks index 2; a value at or past the array
        // length, or at -1 or below, throws ArrayIndexOutOfBoundsException.
        return mvalues[(int) value];
    }

    public int getDecimalDigits() {
        return 0;
    }
}

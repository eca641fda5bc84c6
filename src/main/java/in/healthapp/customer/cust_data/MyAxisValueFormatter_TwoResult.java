/*
 * Turns chart axis values into labels with one decimal place followed by a dollar sign.
 */
package in.healthapp.customer.cust_data;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter_TwoResult implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatter_TwoResult() {
        // The pattern groups thousands and always shows exactly one fraction digit, so 1234.56
        // renders as 1,234.6 and 0.04 as 0.0, using the default locale's separators.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Appends " $" after the formatted number; the axis argument is not read.
        return mFormat.format(value) + " $";
    }


}

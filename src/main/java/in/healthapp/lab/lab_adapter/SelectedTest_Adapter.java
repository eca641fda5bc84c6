/*
 * Lists the names of selected tests, each row with delete and edit icons. The name list is the
 * same object handed to ArrayAdapter, so removing from it changes the count the adapter reports.
 * Delete removes the name, redraws, then hands the same index to
 * LabManuallyReport_Activity.deleteItem; edit hands the index and name to editItem.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.healthapp.R;
import in.healthapp.lab.LabManuallyReport_Activity;

import java.util.List;

public class SelectedTest_Adapter extends ArrayAdapter<String> {
    private final Activity activity;
    private List<String> Selected_Name;
    Typeface Font_Regular, Font_Bold;

    public SelectedTest_Adapter(Activity activity, List<String> selected_Name) {
        super(activity, R.layout.row_selectedtest, selected_Name);

        this.activity = activity;
        Selected_Name = selected_Name;

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity
                .getResources().getString(R.string.font_bold));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, ignoring the recycled view, so each row's listeners
        // capture the position it is bound at.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_selectedtest, parent,
                false);
        TextView show_time = (TextView) rowView.findViewById(R.id.name_tv_id);
        show_time.setTypeface(Font_Regular);
        show_time.setText(Selected_Name.get(position));

        ImageView delete_iv = (ImageView) rowView
                .findViewById(R.id.delete_iv_id);
        delete_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with [A, B, C], deleting index 1 leaves [A, C]; the redraw rebinds C at
                // index 1 so its icons use the new index, and deleteItem also receives 1.
                Selected_Name.remove(position);
                notifyDataSetChanged();

                LabManuallyReport_Activity.deleteItem(position);
            }
        });

        ImageView edit_iv = (ImageView) rowView.findViewById(R.id.edit_iv_id);
        edit_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name is read at click time from the current list.
                LabManuallyReport_Activity.editItem(activity, position, Selected_Name.get(position));
            }
        });

        return rowView;
    }
}

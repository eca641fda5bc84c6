/*
 * Supplies exactly one row: getCount reports one item, getItem returns the message, and getView
 * puts that same message into either a recycled row or a newly inflated one.
 */
package in.healthapp.customer.cust_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.healthapp.R;

/**
 * Fills a ListView that has nothing to list with one row showing a message, e.g. "No appointments".
 * The row cannot be clicked.
 */
public class NoDataAdapter extends BaseAdapter {

    private final Context context;
    private final String message;

    public NoDataAdapter(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return message;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false here and in isEnabled makes the ListView treat the row as not clickable
        // or selectable, so no item click listener fires for it.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled view to offer. Passing parent supplies
        // layout params, and false leaves attaching the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nodata_list_row, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.nodata_tv_id);
        text.setText(message);
        return convertView;
    }
}

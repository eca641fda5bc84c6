package in.healthapp.customer.cust_adapter;

// SKELETON: to be written for real
public class PatientBookingNotesAdapter extends android.widget.BaseAdapter {
    public PatientBookingNotesAdapter(android.app.Activity a, java.util.ArrayList<in.healthapp.customer.cust_data.PatientMyBookingNote> l) {
    }

    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) { return null; }
}

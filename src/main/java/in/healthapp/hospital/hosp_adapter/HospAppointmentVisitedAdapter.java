package in.healthapp.hospital.hosp_adapter;

// SKELETON: to be written for real
public class HospAppointmentVisitedAdapter extends android.widget.BaseAdapter {
    public HospAppointmentVisitedAdapter(android.app.Activity a, java.util.ArrayList<java.util.ArrayList<String>> l) {
    }

    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) { return null; }
}

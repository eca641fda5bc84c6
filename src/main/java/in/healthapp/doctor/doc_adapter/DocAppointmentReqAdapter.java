package in.healthapp.doctor.doc_adapter;

// SKELETON: to be written for real
public class DocAppointmentReqAdapter extends android.widget.BaseAdapter {
    public DocAppointmentReqAdapter(android.app.Activity a, java.util.ArrayList<java.util.ArrayList<String>> l) {
    }

    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) { return null; }
}

package in.healthapp.customer.cust_adapter;

// SKELETON: to be written for real
public class MyFamilyAdapter extends android.widget.BaseAdapter {
    public MyFamilyAdapter(android.app.Activity a, java.util.ArrayList<String> l0, java.util.ArrayList<String> l1, java.util.ArrayList<String> l2, java.util.ArrayList<String> l3, java.util.ArrayList<String> l4, java.util.ArrayList<String> l5, java.util.ArrayList<String> l6) {
    }

    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) { return null; }
}

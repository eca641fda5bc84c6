package in.healthapp.hospital;

// SKELETON: to be written for real
public class HealthCareRegister_Activity extends android.support.v7.app.AppCompatActivity {
    public static java.util.ArrayList<String> photoPaths = new java.util.ArrayList<>();
    public static android.widget.ListView list;
    public static void setListViewHeightBasedOnChildren(android.widget.ListView listView) {
    }
}

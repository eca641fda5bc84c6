package in.healthapp.lab;

// SKELETON: to be written for real
public class LabUploadReportActivity extends android.support.v7.app.AppCompatActivity {
    public static java.util.ArrayList<String> docPaths = new java.util.ArrayList<>();
    public static android.widget.ListView list;
    public static void setListViewHeightBasedOnChildren(android.widget.ListView listView) {
    }
}

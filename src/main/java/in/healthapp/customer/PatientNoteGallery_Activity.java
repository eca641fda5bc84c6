package in.healthapp.customer;

// SKELETON: to be written for real
public class PatientNoteGallery_Activity extends android.support.v7.app.AppCompatActivity {
    public static String noteid = "";
    public static java.util.ArrayList<String> selectedFilePath = new java.util.ArrayList<>();
    public static java.util.ArrayList<android.net.Uri> selectedUri = new java.util.ArrayList<>();
}

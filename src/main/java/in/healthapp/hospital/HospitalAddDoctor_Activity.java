package in.healthapp.hospital;

// SKELETON: to be written for real
public class HospitalAddDoctor_Activity extends android.support.v7.app.AppCompatActivity {
    public static String approved = "0";
    public static android.widget.RelativeLayout loading_Rl;
    public static android.widget.EditText mobileAdd_Et, email_Et;
}

package in.healthapp.doctor;

// SKELETON: to be written for real
public class DocRegister_Activity extends android.support.v7.app.AppCompatActivity {
}

package in.healthapp.hospital;

// SKELETON: to be written for real
public class HospitalMyProfile extends android.support.v7.app.AppCompatActivity {
}

package in.healthapp.hospital;

// SKELETON: to be written for real
public class HospitalEditProfile_Activity extends android.support.v7.app.AppCompatActivity {
}

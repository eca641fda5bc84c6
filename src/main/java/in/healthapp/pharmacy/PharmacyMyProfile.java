package in.healthapp.pharmacy;

// SKELETON: to be written for real
public class PharmacyMyProfile extends android.support.v7.app.AppCompatActivity {
}

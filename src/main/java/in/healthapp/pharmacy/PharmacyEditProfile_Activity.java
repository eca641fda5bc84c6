package in.healthapp.pharmacy;

// SKELETON: to be written for real
public class PharmacyEditProfile_Activity extends android.support.v7.app.AppCompatActivity {
}

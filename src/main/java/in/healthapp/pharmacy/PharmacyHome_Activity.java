package in.healthapp.pharmacy;

// SKELETON: to be written for real
public class PharmacyHome_Activity extends android.support.v7.app.AppCompatActivity {
}

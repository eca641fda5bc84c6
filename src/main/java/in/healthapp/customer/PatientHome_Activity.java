package in.healthapp.customer;

// SKELETON: to be written for real
public class PatientHome_Activity extends android.support.v7.app.AppCompatActivity {
}

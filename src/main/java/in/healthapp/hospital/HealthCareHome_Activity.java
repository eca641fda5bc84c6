package in.healthapp.hospital;

// SKELETON: to be written for real
public class HealthCareHome_Activity extends android.support.v7.app.AppCompatActivity {
}

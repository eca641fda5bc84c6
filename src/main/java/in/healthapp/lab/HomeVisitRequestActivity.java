package in.healthapp.lab;

// SKELETON: to be written for real
public class HomeVisitRequestActivity extends android.support.v7.app.AppCompatActivity {
}

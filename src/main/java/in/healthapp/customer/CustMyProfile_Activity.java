package in.healthapp.customer;

// SKELETON: to be written for real
public class CustMyProfile_Activity extends android.support.v7.app.AppCompatActivity {
}

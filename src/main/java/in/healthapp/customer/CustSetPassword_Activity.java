package in.healthapp.customer;

// SKELETON: to be written for real
public class CustSetPassword_Activity extends android.support.v7.app.AppCompatActivity {
}

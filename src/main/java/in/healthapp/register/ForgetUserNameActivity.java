package in.healthapp.register;

// SKELETON: to be written for real
public class ForgetUserNameActivity extends android.support.v7.app.AppCompatActivity {
}

/*
 * Drives patient sign-up through two steps. The registration form checks the mobile and email with
 * the server and verifies an OTP. The set-password screen then takes the form's extras, validates
 * the passwords and username, and creates the account. Some tests build the second step straight
 * from verified(...) so the password and username rules can be checked without the OTP. Mobiles
 * come from unique(), so accounts made by different tests do not collide in the shared store.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import in.healthapp.R;
import in.healthapp.customer.CustRegister_Activity;
import in.healthapp.customer.CustSetPassword_Activity;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;
import stubserver.Store;

public class PatientRegistrationTest extends PatientTestSupport {

    /** The extras CustRegister_Activity passes once the mobile number is verified. */
    static Intent verified(String first, String mobile, String email) {
        // Every extra is a string, numeric ids included. The username is the first name plus the
        // mobile, lowercased: "Elsa" with "7700100000" gives "elsa7700100000".
        return intent(CustSetPassword_Activity.class).putExtra("first_name", first).putExtra("middle_name", "").putExtra("last_name", "Raman")
                .putExtra("mobile", mobile).putExtra("land_phone", "").putExtra("address_line_1", "12 Lake Road").putExtra("address_line_2", "")
                .putExtra("country", "1").putExtra("state", "1").putExtra("district", "2").putExtra("city", "Kochi").putExtra("pincode", "682001")
                .putExtra("father_name", "").putExtra("mother_name", "").putExtra("spouce_name", "")
                .putExtra("username", (first + mobile).toLowerCase()).putExtra("email", email).putExtra("occupation", "Teacher")
                .putExtra("year", "1985").putExtra("month", "3").putExtra("day", "9").putExtra("gender", "2");
    }

    /**
     * Fills both fields, which the screen compares when register is clicked.
     */
    private static void passwords(CustSetPassword_Activity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
    }

    @Test
    public void aPatientRegistersFromTheRegistrationHome() throws Exception {
        RegHome_Activity regHome = open(RegHome_Activity.class, intent(RegHome_Activity.class));
        click(regHome, R.id.btnPatient);
        Intent start = nextStarted(regHome);
        assertEquals(CustRegister_Activity.class.getName(), start.getComponent().getClassName());
        // Builds a ten-digit mobile that starts with 7. With unique() returning "7001", "7" +
        // "7001" + "000000" is "77001000000", cut to "7700100000".
        String mobile = ("7" + unique() + "000000").substring(0, 10);
        CustRegister_Activity reg = form("Hema", mobile, "hema" + mobile + "@mail.test");
        click(reg, R.id.datepicklinear);
        // The date picker is found by its fragment tag. Its maximum year equals the current year,
        // so no later year can be picked as a birth date.
        DatePickerDialog dob = (DatePickerDialog) reg.getFragmentManager().findFragmentByTag("Select Your Date of Birth");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), dob.getMaxYear());
        dob.dismiss();
        click(reg, R.id.btnRequestotp);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.inputOtp)).setText("000000");
        otp.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("OTP not matching ", toast());
        ((EditText) otp.findViewById(R.id.inputOtp)).setText(store().lastOtp(mobile));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        Intent verified = nextStarted(reg);
        assertEquals(CustSetPassword_Activity.class.getName(), verified.getComponent().getClassName());
        assertEquals(mobile, verified.getStringExtra("mobile"));
        // The form sends country "1", the first entry the place cascade picks.
        assertEquals("1", verified.getStringExtra("country"));

        CustSetPassword_Activity screen = open(CustSetPassword_Activity.class, verified);
        passwords(screen, "secret7", "secret7");
        click(screen, R.id.btn_register);
        Intent login = nextStarted(screen);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The account is found under the username the form produced, "hema" plus the mobile.
        Store.Account a = store().byUsername("hema" + mobile);
        assertNotNull(a);
        // The profile JSON lives in the shared store, so it is read under the store's lock.
        synchronized (store()) {
            assertEquals("Raman", a.profile.getString("last_name"));
            assertEquals("hema" + mobile + "@mail.test", a.profile.getString("email"));
        }
    }

    @Test
    public void passwordsMustMatchAndBeLongEnough() throws Exception {
        String mobile = ("7" + unique() + "000000").substring(0, 10);
        CustSetPassword_Activity screen = open(CustSetPassword_Activity.class, verified("Elsa", mobile, ""));
        // The username field starts out filled from the username extra.
        assertEquals("elsa" + mobile, ((EditText) screen.findViewById(R.id.username)).getText().toString());
        // Both checks are local. A mismatch gives one message, and "abc", which matches but is too
        // short, gives the password_valid string.
        passwords(screen, "secret9", "secret8");
        click(screen, R.id.btn_register);
        assertEquals("Passwords do not match", toast());
        passwords(screen, "abc", "abc");
        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.password_valid), toast());
        // Waits 200 ms before checking, so any request that was sent would have had time to create
        // the account.
        idleFor(200);
        assertNull(store().byUsername("elsa" + mobile));
    }

    @Test
    public void aTakenUsernameIsRefusedAndAnotherCanBeChosen() throws Exception {
        Store.Account taken = patient("Faisal", "Ali");
        String mobile = ("6" + unique() + "000000").substring(0, 10);
        CustSetPassword_Activity screen = open(CustSetPassword_Activity.class, verified("Faisal", mobile, ""));
        ((EditText) screen.findViewById(R.id.username)).setText(taken.username);
        passwords(screen, "secret9", "secret9");
        click(screen, R.id.btn_register);
        // The clash is detected by the server, so the test waits for the toast. No patient with
        // this mobile has been created.
        idleUntil(() -> "Username already exist".equals(toast()));
        // Looks up patients by mobile; null is passed for the third argument.
        assertTrue(store().find(Store.ROLE_PATIENT, mobile, null).isEmpty());

        ((EditText) screen.findViewById(R.id.username)).setText("faisal.ali" + mobile);
        click(screen, R.id.btn_register);
        assertEquals("faisal.ali" + mobile, nextStarted(screen).getStringExtra("username"));
        assertEquals(1, store().find(Store.ROLE_PATIENT, mobile, null).size());
    }

    /** The registration form filled in, with the place the cascade picks first (India, Kerala, ...). */
    static CustRegister_Activity form(String first, String mobile, String email) {
        CustRegister_Activity reg = open(CustRegister_Activity.class, intent(CustRegister_Activity.class));
        // The district spinner fills only after country and state load. Waiting for its first rows
        // means the cascade has picked its first entries before fields are typed and the OTP is
        // requested.
        Spinner district = reg.findViewById(R.id.spinnerdistrict);
        idleUntil(() -> district.getAdapter() != null && district.getAdapter().getCount() > 0);
        ((EditText) reg.findViewById(R.id.firstname)).setText(first);
        ((EditText) reg.findViewById(R.id.lastname)).setText("Raman");
        ((EditText) reg.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.email)).setText(email);
        return reg;
    }

    @Test
    public void aMobileOrEmailAlreadyRegisteredIsRefusedBeforeTheOtp() throws Exception {
        Store.Account taken = patient("Gita", "Rao");
        // "12345" has five digits, so it is refused locally before any server call, and the toast
        // is checked at once.
        CustRegister_Activity reg = form("Gita", "12345", "");
        click(reg, R.id.btnRequestotp);
        assertEquals("Please provide proper phone number ", toast());
        // A mobile already held by a patient is refused by the server, and the toast arrives
        // asynchronously.
        reg = form("Gita", taken.profile.getString("mobile"), "");
        click(reg, R.id.btnRequestotp);
        idleUntil(() -> "Mobile number already registered".equals(toast()));
        // A fresh mobile paired with a taken email is refused for the email instead.
        reg = form("Gita", ("5" + unique() + "000000").substring(0, 10), taken.profile.getString("email"));
        click(reg, R.id.btnRequestotp);
        idleUntil(() -> "Email id already registered".equals(toast()));
    }
}

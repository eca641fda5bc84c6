/*
 * Drives doctor registration from the registration home through the form to the login screen, then
 * reads the account written into the store. Each test takes a fresh number from next(), so
 * usernames, mobiles and emails do not collide between tests. open() waits until the district list
 * has its adapter and both spinners sit at position 0 before any field is filled. The second test
 * reuses a signed-in doctor's username, then mobile, then email, so that only one of them clashes
 * at each submit.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;
import stubserver.Store;

/** A doctor registers from the registration home; taken usernames, mobiles and emails are refused. */
public class DocRegisterTest extends DoctorTestBase {

    /**
     * The registration activity is started with the exact intent the home screen produced, so any
     * extras the home adds reach it.
     */
    private DocRegister_Activity open() {
        RegHome_Activity home = start(RegHome_Activity.class, null);
        click(home, R.id.btnDoctor);
        Intent next = nextStarted(home);
        assertEquals(DocRegister_Activity.class.getName(), next.getComponent().getClassName());
        DocRegister_Activity a = start(DocRegister_Activity.class, next);
        Spinner district = a.findViewById(R.id.spinnerdistrict), practice = a.findViewById(R.id.spinnerpractice);
        // Spinners get their first selection only after layout passes, which await drives by
        // moving the looper's clock in frames.
        await(() -> district.getAdapter() != null && district.getSelectedItemPosition() == 0 && practice.getSelectedItemPosition() == 0);
        // One more frame lets the selection settle after the condition first holds.
        frame();
        return a;
    }

    private static void fill(DocRegister_Activity a, String username, String mobile, String email) {
        set(a, R.id.firstname, "Nisha");
        set(a, R.id.lastname, "Thomas");
        ((RadioButton) a.findViewById(R.id.radiofemale)).setChecked(true);
        set(a, R.id.qualification, "MBBS, MD");
        set(a, R.id.addressline2, "9");
        set(a, R.id.mobile, mobile);
        set(a, R.id.landphone, "0484555111");
        set(a, R.id.email, email);
        set(a, R.id.addressline1, "Hospital Road");
        set(a, R.id.city, "Kochi");
        set(a, R.id.pincode, "682016");
        set(a, R.id.discription, "Physician");
        set(a, R.id.username, username);
        set(a, R.id.password, "secret9");
    }

    private static void set(DocRegister_Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void doctorRegistersAndLandsOnLoginWithHisUsername() throws Exception {
        int n = next();
        String username = "nisha" + n, mobile = String.valueOf(9200000000L + n), email = "nisha" + n + "@example.com";
        DocRegister_Activity a = open();
        fill(a, username, mobile, email);
        // The first submit has the terms box unticked, and its toast is shown at once, so toast()
        // can read it without waiting.
        click(a, R.id.btnRegister);
        assertEquals("Please accept terms and condition", toast());

        // The terms open from the link; accepting them ticks the box.
        click(a, R.id.termcondition);
        // The terms dialog's content may appear later than the dialog itself, so the test waits
        // for the accept button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        click(terms.findViewById(R.id.accept));
        assertTrue(((CheckBox) a.findViewById(R.id.termbox)).isChecked());

        click(a, R.id.btnRegister);
        Intent login = nextStarted(a);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals(username, login.getStringExtra("username"));
        Store.Account made;
        synchronized (store()) {
            made = store().byUsername(username);
        }
        assertEquals(Store.ROLE_DOCTOR, made.role);
        // A new doctor is stored unconfirmed. Both spinners were left at position 0, and the
        // department and district are saved as "1".
        assertFalse(made.confirm);
        assertEquals("secret9", made.password);
        assertEquals("2", made.profile.getString("gender"));
        assertEquals("9", made.profile.getString("address_line_2"));
        assertEquals("1", made.profile.getString("medical_department"));
        assertEquals("1", made.profile.getString("district"));
    }

    @Test
    public void takenUsernameMobileAndEmailAreRefused() throws Exception {
        signInDoctor();
        String mobile = doctor.profile.getString("mobile"), email = doctor.profile.getString("email");
        int n = next();
        DocRegister_Activity a = open();
        // At first only the username clashes: the mobile uses the 9210000000 range and the email
        // is new.
        fill(a, doctor.username, String.valueOf(9210000000L + n), "new" + n + "@example.com");
        ((CheckBox) a.findViewById(R.id.termbox)).setChecked(true);
        click(a, R.id.btnRegister);
        // Refusals come back after a network round trip. waitToast also records the toast count,
        // so each later wait needs a toast shown after this one.
        waitToast("Username already exist");
        set(a, R.id.username, "fresh" + n);
        set(a, R.id.mobile, mobile);
        // The username is now free, so the taken mobile is the only clash.
        click(a, R.id.btnRegister);
        waitToast("Mobile number already registered for another doctor");
        set(a, R.id.mobile, String.valueOf(9210000000L + n));
        set(a, R.id.email, email);
        // The mobile is made unique again, leaving the taken email as the only clash.
        click(a, R.id.btnRegister);
        waitToast("Email id already exist");
        synchronized (store()) {
            // None of the three refused submits created an account, not even under the fresh
            // username.
            assertEquals(null, store().byUsername("fresh" + n));
        }
    }
}

/*
 * Logs in through Login_Activity with accounts from the Store, then checks where each kind of
 * account ends up and what PrefManager_Token keeps. An account without a coupon receives a token
 * but is held at a coupon dialog, and closing that dialog logs it out. With a coupon, patients,
 * labs and providers reach their home screens, and an unapproved doctor is sent to wait for
 * approval. The device's Firebase token is registered with the account.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import in.healthapp.R;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.hospital.HealthCareHome_Activity;
import in.healthapp.lab.LabHome_Activity;
import in.healthapp.pharmacy.PharmacyHome_Activity;
import in.healthapp.others.WaitingApproval_Activity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class LoginTest extends CoreTestBase {

    /**
     * Fills in the username and password and submits. Callers read the outcome from the returned
     * activity's next started intent or from toasts.
     */
    private static Login_Activity logIn(Store.Account a, String password) {
        Login_Activity login = start(Login_Activity.class);
        type(login, R.id.email, a.username);
        type(login, R.id.password, password);
        click(login, R.id.btnLogin);
        return login;
    }

    private static Dialog waitCouponDialog() {
        // The coupon dialog is recognized by its trial text view. It follows the login request, so
        // the test waits until it is showing.
        idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.trial_text) != null);
        return dialog();
    }

    @Test
    public void anAccountWithoutACouponIsStoppedAtTheCouponDialogAndCancellingLogsOut() throws Exception {
        Store.Account a = patient();
        logIn(a, PASSWORD);
        Dialog coupon = waitCouponDialog();
        PrefManager_Token token = new PrefManager_Token(context());
        // The token is stored before the coupon check, so closing the dialog has something to
        // clear.
        assertFalse(token.getTOKEN().isEmpty());

        ((android.widget.TextView) coupon.findViewById(R.id.inputOtp)).setText("ab 12");
        click(coupon.findViewById(R.id.btn_verify_otp));
        // The refusal names the code with its space removed, and the account's coupon stays empty.
        idleUntil(() -> dialogTexts(coupon).contains("The coupon code ab12 is not valid"));
        assertEquals("", a.coupon);

        click(coupon.findViewById(R.id.close_iv_id));
        assertFalse(coupon.isShowing());
        // Closing the dialog undoes the login: the logged-in flag is off and the token is emptied.
        assertFalse(token.isLoggedIn());
        assertEquals("", token.getTOKEN());
    }

    @Test
    public void aCouponHolderGoesHomeAndRegistersTheDevice() throws Exception {
        Store.Account a = patient();
        giveCoupon(a);
        Login_Activity login = logIn(a, PASSWORD);
        Intent next = nextStarted(login);
        assertEquals(PatientHome_Activity.class.getName(), next.getComponent().getClassName());
        PrefManager_Token token = new PrefManager_Token(context());
        assertTrue(token.isLoggedIn());
        assertEquals("patient", token.getdirectpage());
        assertEquals(a.username, token.getCURRENTUSERID());
        String device = FirebaseInstanceId.getInstance().getToken();
        // Device registration is a separate request after login, so the test waits, reading under
        // the Store's lock, until the account lists this Firebase token.
        idleUntil(() -> {
            synchronized (store()) {
                return a.devices.contains(device);
            }
        });
    }

    @Test
    public void anUnapprovedDoctorWithACouponIsSentToWaitForApproval() throws Exception {
        Store.Account a = doctor(false);
        giveCoupon(a);
        Intent next = nextStarted(logIn(a, PASSWORD));
        assertEquals(WaitingApproval_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("doctor_id", next.getStringExtra("user_role"));
    }

    @Test
    public void labsAndProvidersGoToTheirHomesAPharmacyToItsOwn() throws Exception {
        // The two arrays pair up by index: a provider of type 3 goes to the pharmacy home, and one
        // of type 2 goes to the health-care home.
        Class<?>[] homes = {LabHome_Activity.class, PharmacyHome_Activity.class, HealthCareHome_Activity.class};
        Store.Account[] accounts = {lab(true), provider(3, true), provider(2, true)};
        for (int i = 0; i < accounts.length; i++) {
            giveCoupon(accounts[i]);
            Intent next = nextStarted(logIn(accounts[i], PASSWORD));
            assertEquals(homes[i].getName(), next.getComponent().getClassName());
            // Clears the logged-in flag so that the next account's login starts from a logged-out
            // state.
            new PrefManager_Token(context()).setLogin(false);
        }
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Store.Account a = patient();
        Activity login = logIn(a, "not-the-password");
        // The server refuses the password, so the toast is awaited.
        waitToast("Invalid username or password");
        assertFalse(new PrefManager_Token(context()).isLoggedIn());

        type(login, R.id.password, "");
        click(login, R.id.btnLogin);
        // An empty field is refused without a request, so the toast is read at once.
        assertEquals("Please enter the credentials!", toast());
    }
}

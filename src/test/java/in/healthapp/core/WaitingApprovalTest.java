/*
 * Opens the waiting-for-approval screen for an account that is signed in but not yet confirmed,
 * and checks both of its buttons. The status button asks the server again each time. While the
 * account's confirm flag is false it shows the not-approved text, and once the test sets the flag
 * it goes through login to the role's home screen. Logging out must clear the local session and
 * also remove this device's push token from the account on the server.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import in.healthapp.R;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.WaitingApproval_Activity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class WaitingApprovalTest extends CoreTestBase {

    /**
     * Gives the account a coupon, signs it in and starts the screen with the role key it reads,
     * for example "doctor_id" or "lab_id".
     */
    private static WaitingApproval_Activity waiting(Store.Account a, String role) throws Exception {
        giveCoupon(a);
        signIn(a);
        Intent i = new Intent(context(), WaitingApproval_Activity.class).putExtra("user_role", role);
        return start(WaitingApproval_Activity.class, i);
    }

    @Test
    public void checkingStatusShowsTheSnackbarUntilApprovedThenLoginGoesHome() throws Exception {
        Store.Account doc = doctor(false);
        WaitingApproval_Activity w = waiting(doc, "doctor_id");
        // The greeting shows the doctor's name in capitals, prefixed with "Dr.".
        assertTrue(texts(w).contains("Dr. ASHA RAO,"));

        // This first check runs while confirm is still false.
        click(w, R.id.btnstatus);
        String notYet = context().getString(R.string.toast_notapprove);
        // The not-approved text arrives after a server round trip, so the test polls the screen's
        // texts.
        idleUntil(() -> texts(w).contains(notYet));

        synchronized (store()) {
            doc.confirm = true; // the administrator approves
        }
        click(w, R.id.btnstatus);
        Login_Activity login = follow(nextStarted(w), Login_Activity.class);
        assertEquals(context().getString(R.string.toast_approve), toast());
        // The login screen moves on to the doctor's home by itself, because the session is still
        // valid.
        assertEquals(DocHome_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void loggingOutRemovesTheDeviceOnTheServerAndClearsTheSession() throws Exception {
        Store.Account lab = lab(false);
        // This device's push token is registered on the account, so that logging out has a token
        // to remove.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            lab.devices.add(device);
        }
        WaitingApproval_Activity w = waiting(lab, "lab_id");
        // A lab account is greeted by its name with "Hello", without the doctor prefix.
        assertEquals("Hello City Lab,", ((TextView) w.findViewById(R.id.name_tv_id)).getText().toString());

        click(w, R.id.btnlogin);
        // Logging out asks for confirmation first.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        follow(nextStarted(w), Login_Activity.class);
        assertFalse(new PrefManager_Token(context()).isLoggedIn());
        // The token is removed by a server call that can finish after the screen has moved on, so
        // the test polls the store under its lock.
        idleUntil(() -> {
            synchronized (store()) {
                return !lab.devices.contains(device);
            }
        });
    }
}

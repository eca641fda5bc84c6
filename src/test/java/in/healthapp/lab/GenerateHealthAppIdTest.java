/*
 * Robolectric tests for a lab creating a patient record from the generate screen. The form is
 * typed in, and the request-OTP button raises a dialog. The one-time code is then entered by hand
 * or delivered by a broadcast, and the stub server's store is checked for the new account. Both
 * tests sign the lab in first and read the code the store last issued for the mobile being
 * registered.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.helper.SmsReceiver;
import stubserver.Store;

public class GenerateHealthAppIdTest extends LabTestBase {

    /** The OTP dialog that the request-OTP button brings up for this mobile. */
    static Dialog requestOtp(GenerateHealthAppIdActivity a) {
        click(a, R.id.btnRequestotp);
        // The wait needs the newest dialog to be showing and to hold the OTP input, so an earlier
        // or unrelated dialog is not returned while the OTP request is still in flight.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.inputOtp) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void labCreatesAPatientAfterTheOtp() throws Exception {
        labSignedIn();
        SearchHealthAppIdActivity search = start(SearchHealthAppIdActivity.class, null);
        click(search, R.id.btngenerate);
        GenerateHealthAppIdActivity gen = (GenerateHealthAppIdActivity) follow(nextStarted(search));
        String mobile = mobile();
        type(gen, R.id.firstname, "Kiran");
        type(gen, R.id.lastname, "Das");
        type(gen, R.id.mobile, mobile);
        type(gen, R.id.addressline1, "7 Hill Road");
        Dialog otp = requestOtp(gen);
        ((TextView) otp.findViewById(R.id.inputOtp)).setText("000000");
        // A fixed code that does not match what the store issued is rejected with a toast,
        // asserted at once. The dialog stays usable for a second attempt.
        otp.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("OTP not matching ", toast());
        ((TextView) otp.findViewById(R.id.inputOtp)).setText(store().lastOtp(mobile));
        // Entering the store's last OTP for this mobile completes the registration. The success
        // toast is awaited, because verification goes over the network.
        otp.findViewById(R.id.btn_verify_otp).performClick();
        idleUntil(() -> "Registered Successfully!!".equals(toast()));

        // The new account's username is the lowercased first name followed by the mobile number,
        // the same scheme the second test uses.
        Store.Account created = store().byUsername("kiran" + mobile);
        assertNotNull(created);
        assertTrue("a temporary password was sent to the patient", created.tempPassword);
        assertEquals("Das", created.profile.getString("last_name"));
        // After a successful registration, the generate screen goes back to the search screen.
        assertEquals(SearchHealthAppIdActivity.class.getName(), nextStarted(gen).getComponent().getClassName());
    }

    @Test
    public void aSecondOtpDialogIsFilledFromTheSmsToo() throws Exception {
        labSignedIn();
        GenerateHealthAppIdActivity gen = start(GenerateHealthAppIdActivity.class, null);
        type(gen, R.id.firstname, "Leela");
        type(gen, R.id.lastname, "Rao");
        String firstMobile = mobile();
        type(gen, R.id.mobile, firstMobile);
        type(gen, R.id.addressline1, "9 Beach Road");
        Dialog first = requestOtp(gen);
        // Editing the mobile closes the first dialog. The network is let go idle so its OTP
        // request has finished before the late SMS is broadcast.
        first.findViewById(R.id.btn_edit_mobile).performClick();
        awaitNetworkIdle();
        // The first number's SMS, arriving after its dialog was closed, registers nobody.
        gen.sendBroadcast(new Intent(SmsReceiver.BROADCAST_ACTION).setPackage(gen.getPackageName())
                .putExtra("otp_code", store().lastOtp(firstMobile)));
        awaitNetworkIdle();
        // Nothing is created under the first mobile, which the same username scheme checks.
        assertNull(store().byUsername("leela" + firstMobile));

        String mobile = mobile();
        type(gen, R.id.mobile, mobile);
        requestOtp(gen);
        // The second code comes through a local broadcast on the verification-status action, not
        // the global SMS action. It still completes registration for the new mobile.
        LocalBroadcastManager.getInstance(gen).sendBroadcast(new Intent("in.healthapp.action.verification_status_change")
                .putExtra("otp_code", store().lastOtp(mobile)));
        idleUntil(() -> "Registered Successfully!!".equals(toast()));
        assertNotNull(store().byUsername("leela" + mobile));
    }
}

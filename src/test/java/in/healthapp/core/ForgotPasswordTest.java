/*
 * Drives the forgot-password flow from end to end against the stub server's Store. The login
 * screen opens ForgetPassowordActivity, and the submitted mobile or email gets an OTP that the
 * Store records. The OTP is then entered through the SMS path or by hand, and
 * ResetPasswordActivity changes the account's password in the Store. smsPdu and pack build the raw
 * SMS that the server's message arrives as, deliver hands it to the manifest's receiver, and
 * lastMessageTo reads that message back from the Store's sent list. Every Store read or write here
 * is done under the Store's lock.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.register.ForgetPassowordActivity;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.ResetPasswordActivity;
import stubserver.Store;

public class ForgotPasswordTest extends CoreTestBase {

    /** A GSM SMS-DELIVER PDU (7-bit text) from an alphanumeric sender, as the radio hands it over. */
    static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        byte[] from = pack(sender);
        // The length counts 4-bit semi-octets of the packed address, rounded up: "HEALTH" is 6
        // septets, or 42 bits, and (42 + 3) / 4 gives 11.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(from, 0, from.length);
        pdu.write(0x00); // PID
        pdu.write(0x00); // DCS: GSM 7-bit
        byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        byte[] body = pack(text);
        // For 7-bit text the user-data length counts characters (septets), not the packed bytes
        // that follow.
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** GSM 7-bit packing; letters, digits, space and ':' have their ASCII codes in the GSM alphabet. */
    private static byte[] pack(String s) {
        // Each 8 bits of 7-bit characters take one byte, rounded up: 6 characters are 42 bits, so
        // (42 + 7) / 8 gives 6 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i) & 0x7f;
            // Character i starts at bit 7 * i, and its low bits go into that byte; the (byte) cast
            // drops any bits shifted past bit 7.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A character crosses into the next byte only when it starts at bit offset 2 or more,
            // because at offset 1 its seven bits exactly fill bits 1 to 7. For example, i = 1
            // starts at bit 7: the character's bit 0 lands in bit 7 of out[0], and the other six
            // bits, c >> 1, fill bits 0 to 5 of out[1].
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }

    /** Delivers a system broadcast to the receivers the manifest declares for it, as Android does. */
    static void deliver(Intent broadcast) throws Exception {
        // Resolving through the package manager finds only the receivers the manifest registers
        // for this action, so a missing or misdeclared receiver fails here. Exactly one receiver
        // is expected.
        List<ResolveInfo> receivers = context().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        // Each receiver class is created by reflection with its no-argument constructor and called
        // on the test thread with the application context.
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(context(), broadcast);
        }
    }

    /**
     * Returns the newest message to the given recipient by scanning the Store's sent list from its
     * end, or null if none was sent. The scan runs under the Store's lock, so other code holding
     * that lock cannot change the list mid-scan.
     */
    private static String lastMessageTo(String to) throws Exception {
        synchronized (store()) {
            for (int i = store().sent.size() - 1; i >= 0; i--) {
                JSONObject m = store().sent.get(i);
                if (m.getString("to").equals(to)) return m.getString("text");
            }
        }
        return null;
    }

    @Test
    public void theSmsFillsTheOtpAndTheNewPasswordLogsIn() throws Exception {
        Store.Account a = patient();
        String mobile = store().mobile(a);
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.btnForget);
        ForgetPassowordActivity forgot = follow(nextStarted(login), ForgetPassowordActivity.class);
        type(forgot, R.id.mobile, mobile);
        click(forgot, R.id.fp_cb_customer);
        click(forgot, R.id.btnSubmit);
        // The OTP dialog appears only after the server answers the submit, so the test idles until
        // the view holding the OTP field exists.
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.inputOtp) != null);
        Dialog otpDialog = dialog();
        // The dialog echoes the mobile that the code was sent to.
        assertEquals(mobile, ((TextView) otpDialog.findViewById(R.id.txt_edit_mobile)).getText().toString());

        // The server's SMS arrives: SmsReceiver → PhoneNumberVerifier → the OTP dialog.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU carries the exact text the server sent to this mobile, so the receiver has to
        // parse the OTP from the server's own wording.
        sms.putExtra("pdus", new Object[]{smsPdu("HEALTH", lastMessageTo(mobile))});
        // The format tells the platform how to decode the pdus; 3gpp matches the GSM layout that
        // smsPdu builds.
        sms.putExtra("format", "3gpp");
        deliver(sms);
        // Filling the OTP from the SMS also leads on to the reset screen with no click, so that
        // start is picked up before the field is checked.
        Intent next = nextStarted(forgot);
        assertEquals(store().lastOtp(mobile), ((TextView) otpDialog.findViewById(R.id.inputOtp)).getText().toString());

        ResetPasswordActivity reset = follow(next, ResetPasswordActivity.class);
        type(reset, R.id.password, "fresh-pass");
        type(reset, R.id.confirmpassword, "fresh-pass");
        click(reset, R.id.btnSubmit);
        Login_Activity again = follow(nextStarted(reset), Login_Activity.class);
        assertEquals("Password has been reset successfully", toast());
        // The reset is checked on the Store's account itself, not only through the toast.
        assertEquals("fresh-pass", a.password);

        // Without a coupon, login stops at the coupon dialog (see LoginTest), so a coupon is
        // granted before logging in with the new password.
        giveCoupon(a);
        type(again, R.id.email, a.username);
        type(again, R.id.password, "fresh-pass");
        click(again, R.id.btnLogin);
        assertEquals(PatientHome_Activity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void anEmailTriedAfterTheMobileResetsByTheEmailsOtp() throws Exception {
        Store.Account a = patient();
        ForgetPassowordActivity forgot = start(ForgetPassowordActivity.class);
        click(forgot, R.id.fp_cb_customer);
        type(forgot, R.id.mobile, store().mobile(a));
        click(forgot, R.id.btnSubmit);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.inputOtp) != null);
        // Closing the first dialog leaves the mobile's OTP unused. The mobile field is then
        // cleared so that the second submit goes by email.
        click(dialog().findViewById(R.id.close_iv_id));
        type(forgot, R.id.mobile, "");
        type(forgot, R.id.email, store().email(a));
        click(forgot, R.id.btnSubmit);
        // Waits for the email submit's request to finish, so the Store holds the email's OTP
        // before it is read.
        awaitNetworkIdle();
        ((TextView) dialog().findViewById(R.id.inputOtp)).setText(store().lastOtp(store().email(a)));
        // The email's OTP must lead to the reset even though a mobile OTP was issued first for the
        // same account.
        click(dialog().findViewById(R.id.btn_verify_otp));
        ResetPasswordActivity reset = follow(nextStarted(forgot), ResetPasswordActivity.class);
        type(reset, R.id.password, "mail-pass");
        type(reset, R.id.confirmpassword, "mail-pass");
        click(reset, R.id.btnSubmit);
        follow(nextStarted(reset), Login_Activity.class);
        assertEquals("mail-pass", a.password);
    }

    @Test
    public void aSharedEmailOffersTheChooserAResendAndWrongOtpsAreRefused() throws Exception {
        Store.Account first = doctor(true), second = doctor(true);
        String email = store().email(first);
        // Giving the second doctor the first one's email makes that email match two accounts.
        synchronized (store()) {
            second.profile.put("email", email);
        }
        ForgetPassowordActivity forgot = start(ForgetPassowordActivity.class);
        type(forgot, R.id.email, email);
        click(forgot, R.id.btnSubmit);
        // The role check runs before any request, so the toast is read without waiting.
        assertEquals("Please select your Account type", toast());

        click(forgot, R.id.fp_cb_doctor);
        click(forgot, R.id.btnSubmit);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.custom_list) != null);
        ListView chooser = (ListView) dialog().findViewById(R.id.custom_list);
        // Both doctors are offered. Item 1 is the second doctor, as the selectedId check on the
        // reset screen confirms.
        assertEquals(2, chooser.getAdapter().getCount());
        chooser.performItemClick(chooser.getAdapter().getView(1, null, chooser), 1, 1);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.inputOtp) != null);
        Dialog otpDialog = dialog();

        ((TextView) otpDialog.findViewById(R.id.inputOtp)).setText("000000");
        // A wrong code is refused with a toast that is read at once, and the same dialog stays
        // open for the retry.
        click(otpDialog.findViewById(R.id.btn_verify_otp));
        assertEquals("OTP not matching ", toast());
        // Keeps the code issued before the resend, to show that the resend replaced it.
        String sentFirst = store().lastOtp(email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend timer runs out
        click(otpDialog.findViewById(R.id.resend_tv_id));
        waitToast("OTP has been sent to " + email);
        assertNotEquals(sentFirst, store().lastOtp(email));
        ((TextView) otpDialog.findViewById(R.id.inputOtp)).setText(store().lastOtp(email));
        click(otpDialog.findViewById(R.id.btn_verify_otp));
        ResetPasswordActivity reset = follow(nextStarted(forgot), ResetPasswordActivity.class);
        // The reset carries the chosen account's id, so the password change targets the second
        // doctor.
        assertEquals(String.valueOf(second.id), reset.getIntent().getStringExtra("selectedId"));

        synchronized (store()) {
            store().otps.put(email, "111111"); // a newer OTP was sent meanwhile: the server refuses the old one
        }
        type(reset, R.id.password, "other-pass");
        type(reset, R.id.confirmpassword, "other-pass");
        click(reset, R.id.btnSubmit);
        waitToast("Invalid OTP");
        // The refused reset starts no activity and leaves the second doctor's password at the base
        // PASSWORD.
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertEquals(PASSWORD, second.password);
    }
}

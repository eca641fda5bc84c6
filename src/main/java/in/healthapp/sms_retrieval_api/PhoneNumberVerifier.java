package in.healthapp.sms_retrieval_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import in.healthapp.helper.SmsReceiver;

/**
 * Hands OTPs read from incoming SMS to the OTP screens. While started, every code that
 * SmsReceiver broadcasts is sent on as a local broadcast with action
 * "in.healthapp.action.verification_status_change" and String extra "otp_code", which the OTP
 * screens listen for. Only senders holding the app's signature permission OTP_PERMISSION (this
 * app's SmsReceiver) reach the relay.
 */
public class PhoneNumberVerifier {

    private static final String ACTION_VERIFICATION_STATUS_CHANGE = "in.healthapp.action.verification_status_change";
    private static final String EXTRA_OTP_CODE = "otp_code";
    private static final String OTP_PERMISSION = "in.healthapp.permission.OTP";

    private static BroadcastReceiver otpReceiver;

    /**
     * Starts relaying OTPs. The phone number is not needed: SmsReceiver decides which messages
     * carry an OTP. Calling it again while started changes nothing.
     */
    public static synchronized void startActionVerify(Context context, String phone) {
        if (otpReceiver != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String code = intent.getStringExtra(EXTRA_OTP_CODE);
                if (code == null || code.equals("")) {
                    return;
                }
                Intent relay = new Intent(ACTION_VERIFICATION_STATUS_CHANGE);
                relay.putExtra(EXTRA_OTP_CODE, code);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(relay);
            }
        };
        appContext.registerReceiver(otpReceiver, new IntentFilter(SmsReceiver.BROADCAST_ACTION), OTP_PERMISSION, null);
    }

    public static synchronized void stopActionVerify(Context context) {
        if (otpReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(otpReceiver);
        otpReceiver = null;
    }
}

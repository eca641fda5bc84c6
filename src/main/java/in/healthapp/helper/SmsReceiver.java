/*
 * Listens for incoming SMS broadcasts, takes a one-time code from matching messages and
 * re-broadcasts it inside the app. onReceive decodes each PDU from the intent extras and filters
 * on sender and body. It calls getVerificationCode to cut the code from the text and sends
 * BROADCAST_ACTION with the extra "otp_code" only when the code is non-empty. Any exception is
 * caught and logged.
 */
package in.healthapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();
    public static final String BROADCAST_ACTION = "in.healthapp.otpmessage";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        try {
            if (bundle != null) {
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage;
                    // From API 23, createFromPdu takes the "format" extra to pick 3GPP or 3GPP2
                    // decoding; older releases use the one-argument form.
                    if (Build.VERSION.SDK_INT >= 23) {
                        String format = bundle.getString("format");
                        currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj, format);
                    } else {
                        currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    }
                    String senderAddress = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    MyLog.i(TAG, "Received SMS from: " + senderAddress);
                    // ignore the message unless it is from our gateway and carries an OTP
                    if (!senderAddress.toLowerCase().contains("HEALTH".toLowerCase()) || !message.contains("OTP")) {
                        return;
                    }
                    String verificationCode = getVerificationCode(message).trim();
                    MyLog.d(TAG, "OTP received");
                    if(!verificationCode.equals("")) {
                        Intent hhIntent = new Intent(BROADCAST_ACTION);
                        hhIntent.setPackage(context.getPackageName());
                        hhIntent.putExtra("otp_code", verificationCode);
                        context.sendBroadcast(hhIntent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
    private String getVerificationCode(String message) {
        String code = "";
        if(message.contains("OTP for HealthApp: ")) {
            try {
                int index = message.indexOf("OTP for HealthApp: ");
                if (index != -1) {
                    // For "OTP for HealthApp: 482913 valid", index is 0 and the prefix has 19
                    // characters, so substring(19, 25) gives "482913". If fewer than six
                    // characters follow, substring throws and code stays "".
                    int start = index + "OTP for HealthApp: ".length();
                    int length = 6;
                    code = message.substring(start, start + length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(message.contains(" is your OTP")) {
            // the code is the first six characters of the message
            int start = 0;
            try {
                // For "482913 is your OTP" this gives "482913"; a message shorter than six
                // characters throws here and leaves code "".
                code = message.substring(start, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }
}

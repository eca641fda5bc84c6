/*
 * Turns incoming Firebase data messages into local notifications for the signed-in account.
 * onMessageReceived reads the status, user_id and message fields, where message is itself a JSON
 * string, pulls member id and name from it, and ignores messages for any other user. GetMessage
 * builds the display text from a string resource chosen by status; an empty result, or push
 * disabled in preferences, means nothing is shown. Generate_Notification posts a notification
 * whose tap opens MainSplash with the status, user id, text and member fields as extras, which
 * MainSplash reads back in onCreate.
 */
package in.healthapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FCM Service";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Failures anywhere in this method are swallowed here and the message is dropped silently.
		// One example is a missing user_id or status, where an equals or switch on null throws.
		try {
			MyLog.d(TAG, "Data  " + remoteMessage.getData().toString());

			Map<String, String> data = remoteMessage.getData();
			String myCustomKey = data.get("status");
			String mUserId = data.get("user_id");
			String message_object = data.get("message");
			String member_id="",member_name="";

			try {
				JSONObject mainObj = new JSONObject(message_object);
				// member_id is optional, but getString throws when member_name is absent. The
				// catch then leaves member_name empty while keeping any member_id already read.
				if(mainObj.has("member_id")) {
					member_id = mainObj.getString("member_id");
				}
				member_name = mainObj.getString("member_name");
			} catch (Exception e) {
				e.printStackTrace();
			}

			PrefManager_Token prefM_token = new PrefManager_Token(this.getApplicationContext());
			// Only the account currently stored on the device gets the notification.
			if(mUserId.equals(prefM_token.getCURRENTUSERID())) {
				String message = GetMessage(myCustomKey, message_object,member_name);
				// Empty text means an unknown status, or a payload that failed to parse for its
				// status, so no notification is posted.
				if (!message.equals("")) {
					if (prefM_token.getPushStatus()) {
						Generate_Notification(myCustomKey, mUserId, message,member_id,member_name);
					}
					else
					{
						Log.d(TAG,"Push disabled in Settings page");
					}
				}
			}
			else
			{
				Log.d(TAG," Not showing push for this user");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an auto-cancelling notification with the default notification sound, whose big-text
	 * style shows the full message and whose tap relaunches MainSplash through a PendingIntent.
	 */
	private void Generate_Notification(String myCustomKey,String mUserId,String message,String member_id,String member_name) {

		int small_icon = R.drawable.notific_icon;
		Bitmap large_icon = BitmapFactory.decodeResource(
				getResources(), R.mipmap.ic_launcher);
		long when = System.currentTimeMillis();
		String title = getResources().getString(R.string.app_name);
		int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);

		try {
			Intent notificationIntent = new Intent(getApplicationContext(),
					MainSplash.class);
			notificationIntent.putExtra("push_status", myCustomKey);
			notificationIntent.putExtra("push_userid", mUserId);
			notificationIntent.putExtra("push_message", message);
			notificationIntent.putExtra("push_member_id", member_id);
			notificationIntent.putExtra("push_member_name", member_name);
			// If MainSplash is already in the task, activities above it are cleared and the
			// existing instance receives the intent rather than a new one being created on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// A unique action makes each Intent differ under Intent.filterEquals. With request
			// code 0 and FLAG_UPDATE_CURRENT, every notification therefore gets its own
			// PendingIntent instead of rewriting the extras of an earlier one.
			notificationIntent.setAction(Long.toString(System
					.currentTimeMillis()));
			PendingIntent contentIntent;

			contentIntent = PendingIntent.getActivity(getApplicationContext(),
					0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					getApplicationContext());
			Notification notification = mBuilder
					.setContentIntent(contentIntent)
					.setSmallIcon(small_icon)
					.setTicker(title)
					.setWhen(when)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(message))
					.setSound(
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setLargeIcon(large_icon).setContentText(message).build();
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// The post time truncated to int serves as the notification id, so notifications
			// posted in different milliseconds stack rather than replace each other.
			notificationManager.notify((int)when, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects a format resource by status key and fills it from the JSON payload; the caller
	 * passes member_name as family_name. Each case parses its own fields, and any missing key or
	 * bad JSON is caught, leaving the text empty. The three registration-approved statuses use
	 * fixed text and ignore the payload.
	 */
	private String GetMessage(String myCustomKey,String messgage_object,String family_name)
	{
		String message="";
		String current_name=family_name;
		// With no family member named, "Your" fills the subject placeholder; otherwise the
		// member's name is used as given.
		if(family_name.equals(""))
			current_name="Your";

		switch (myCustomKey)
		{
			case "customer_labuploadreport":
				try {
					String lab_name = (new JSONObject(messgage_object)).getString("lab_name");
					// This status uses "You" instead of "Your" as the default subject.
					if(family_name.equals(""))
						current_name="You";

					// Arguments go in the order subject, then lab name, and the resource's
					// placeholders must expect that order.
					message=String.format(getResources().getString(R.string.customer_labuploadreport),current_name,lab_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_familyrequest":
				try {
					String member_name = new JSONObject(messgage_object).getString("member_name");
					message=String.format(getResources().getString(R.string.customer_familyrequest),member_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_acceptfamily":
				try {
					String member_name = new JSONObject(messgage_object).getString("member_name");
					message=String.format(getResources().getString(R.string.customer_acceptfamily),member_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_declinefamily":
				try {
					String member_name = new JSONObject(messgage_object).getString("member_name");
					message=String.format(getResources().getString(R.string.customer_declinefamily),member_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_delinkhead":
				try {
					String member_name = new JSONObject(messgage_object).getString("member_name");
					message=String.format(getResources().getString(R.string.customer_delinkhead),member_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_delinkmember":
				try {
					String member_name = new JSONObject(messgage_object).getString("member_name");
					message=String.format(getResources().getString(R.string.customer_delinkmember),member_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_accepthomevisit":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String lab_name = mainObj.getString("lab_name");
					// Here the lab name comes before the subject, followed by date and time.
					message=String.format(getResources().getString(R.string.customer_accepthomevisit),lab_name,current_name,date,time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_declinehomevisit":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String lab_name = mainObj.getString("lab_name");
					message=String.format(getResources().getString(R.string.customer_declinehomevisit),lab_name,current_name,date,time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_adjusthomevisit":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					// Only the date field is read for this status, and it fills the single slot
					// for date and time.
					String date_time = mainObj.getString("date");
					String lab_name = mainObj.getString("lab_name");
					message=String.format(getResources().getString(R.string.customer_adjusthomevisit),lab_name,current_name,date_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "customer_acceptappointment":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String doc_name = mainObj.getString("doc_name");
					// Doctor names pass through getDocName so they carry a "Dr." prefix; the order
					// is doctor, subject, date, time.
					message=String.format(getResources().getString(R.string.customer_acceptappointment)
							,getDocName(doc_name),current_name,date,time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "customer_declineappointment":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String doc_name = mainObj.getString("doc_name");
					message=String.format(getResources().getString(R.string.customer_declineappointment)
							,getDocName(doc_name),current_name,date,time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "customer_adjustappointment":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String doc_name = mainObj.getString("doc_name");
					message=String.format(getResources().getString(R.string.customer_adjustappointment)
							,getDocName(doc_name),current_name,date,time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "customer_notes":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String location = mainObj.getString("location");
					// Notes carry the doctor's name under the doctor key rather than doc_name,
					// plus a location that fills a fifth placeholder.
					String doc_name = mainObj.getString("doctor");
					message=String.format(getResources().getString(R.string.customer_doctornote)
							,getDocName(doc_name),current_name,date,time,location);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "doctor_appointment":
				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					String location = mainObj.getString("location");
					// Doctor-facing text has no subject, only date, time and location.
					message=String.format(getResources().getString(R.string.doctor_appointment),date,time,location);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "provider_addingdoctor":
				try {
					// Provider and doctor relationship statuses read a single name field and
					// format it into one placeholder.
					String name = new JSONObject(messgage_object).getString("name");
					message=String.format(getResources().getString(R.string.add_doc_by_provider),name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "provider_declinedoctor":
				try {
					String name = new JSONObject(messgage_object).getString("name");
					message=String.format(getResources().getString(R.string.decline_doc_by_provider),name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "doctor_registrationapproved":

				message=getResources().getString(R.string.doctor_registrationapproved);

				break;

			case "lab_homevisit":

				try {
					JSONObject mainObj = new JSONObject(messgage_object);
					String date = mainObj.getString("date");
					String time = mainObj.getString("time");
					message=String.format(getResources().getString(R.string.lab_homevisit),date,time);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "lab_registrationapproved":

				message=getResources().getString(R.string.lab_registrationapproved);

				break;

			case "hcp_registrationapproved":

				message=getResources().getString(R.string.provider_registrationapproved);

				break;
			case "doctor_acceptingprovider":
				try {
					String name = new JSONObject(messgage_object).getString("name");
					message=String.format(getResources().getString(R.string.accept_doc_by_doctor),name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "doctor_declingprovider":
				try {
					String name = new JSONObject(messgage_object).getString("name");
					message=String.format(getResources().getString(R.string.decline_doc_by_doctor),name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "doctor_quitingprovider":
				try {
					String name = new JSONObject(messgage_object).getString("name");
					message=String.format(getResources().getString(R.string.quit_doc_by_doctor),name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Unknown statuses yield empty text, which suppresses the notification.
			default:
				message="";
				break;
		}

		return message;
	}

	/**
	 * Prefixes "Dr. " unless the name already starts with the title word "Dr" or "DR", matched
	 * case-sensitively. For example, "Smith" and "Andrew" become "Dr. Smith" and "Dr. Andrew",
	 * and "Dr Smith" is unchanged.
	 */
	String getDocName(String namestr)
	{
		try {
			if (!namestr.matches("(Dr|DR)\\b.*")) {
				namestr = "Dr. " + namestr;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return namestr;
	}
}

/*
 * Feeds Firebase data messages to MyFirebaseMessagingService, then checks the notification it
 * posts and where tapping it leads. push builds the status, user_id and message fields and calls
 * onMessageReceived on a service that Robolectric created. The message field is JSON, which the
 * service turns into the notification text. tap follows the notification's PendingIntent into
 * MainSplash, which routes to the signed-in role's home screen with the push data as extras. A
 * push shows only for the signed-in user and only while pushes are switched on.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.healthapp.MainSplash;
import in.healthapp.MyFirebaseMessagingService;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.helper.PrefManager_Token;
import stubserver.Store;

public class PushTest extends CoreTestBase {

    /** Delivers a data message as Firebase would hand it to the app's service. */
    private static void push(String status, String userId, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("status", status);
        data.put("user_id", userId);
        data.put("message", message);
        // The call runs on the test thread, so the notification has been posted by the time push
        // returns.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> shownNotifications() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted so far in this test.
        return shadowOf(nm).getAllNotifications();
    }

    /** Taps the notification: MainSplash opens with its extras and routes; the intent it starts. */
    private static Intent tap(Notification n) {
        // The saved intent is what the PendingIntent would start; it must target MainSplash, which
        // then chooses the screen.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainSplash.class.getName(), opened.getComponent().getClassName());
        // Starts MainSplash with the push extras and returns the intent that MainSplash starts
        // next.
        return nextStarted(start(MainSplash.class, opened));
    }

    @Test
    public void aDoctorsAppointmentPushShowsItsTextAndOpensTheDoctorHomeWithIt() throws Exception {
        Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        // A doctor's push is addressed by the doctor's role id.
        push("doctor_appointment", String.valueOf(doc.roleId), "{\"date\":\"2024-06-01\",\"time\":\"10:00 AM\",\"location\":\"City Clinic\"}");
        List<Notification> shown = shownNotifications();
        assertEquals(1, shown.size());
        // The JSON's date, time and location are joined into the notification text.
        String text = "New appointment request on 2024-06-01 at 10:00 AM, City Clinic";
        assertEquals(text, shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        Intent home = tap(shown.get(0));
        assertEquals(DocHome_Activity.class.getName(), home.getComponent().getClassName());
        // The home screen receives the status and the composed text, not the raw JSON.
        assertEquals("doctor_appointment", home.getStringExtra("push_status"));
        assertEquals(text, home.getStringExtra("push_message"));
    }

    @Test
    public void aFamilyMembersLabReportReachesThePatientHomeWithTheMember() throws Exception {
        Store.Account pat = patient();
        giveCoupon(pat);
        signIn(pat);
        // A patient's push is addressed by username; the member fields name the family member the
        // report is for.
        push("customer_labuploadreport", pat.username, "{\"lab_name\":\"City Lab\",\"member_id\":\"HA77\",\"member_name\":\"Meena\"}");
        Notification n = shownNotifications().get(0);
        assertEquals("City Lab has uploaded a new lab report. Meena can view it in Lab Reports.", n.extras.getString(Notification.EXTRA_TEXT));

        Intent home = tap(n);
        assertEquals(PatientHome_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("HA77", home.getStringExtra("push_member_id"));
        assertEquals("Meena", home.getStringExtra("push_member_name"));
    }

    @Test
    public void anotherUsersPushOrPushesSwitchedOffShowNothing() throws Exception {
        Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        // An id 1000 past the signed-in doctor's belongs to someone else, so nothing shows.
        push("doctor_registrationapproved", String.valueOf(doc.roleId + 1000), "{}");
        assertTrue(shownNotifications().isEmpty());

        // With pushes switched off, even a push for this doctor shows nothing.
        new PrefManager_Token(context()).setPushStatus(false);
        push("doctor_registrationapproved", String.valueOf(doc.roleId), "{}");
        assertTrue(shownNotifications().isEmpty());
    }
}

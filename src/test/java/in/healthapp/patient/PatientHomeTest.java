/*
 * Exercises the patient home screen under Robolectric against the in-process store. The tests
 * check that the signed-in patient's name and username appear, and that each tile starts the
 * expected screen and finishes home. They also check that push extras route to the matching screen
 * with the member's details, and that logout clears the session and removes the device token. Each
 * test creates its own account with patient(...) and calls signIn before opening home. open(...)
 * rebuilds the activity and waits for its network calls to settle.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.customer.*;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class PatientHomeTest extends PatientTestSupport {

    @Test
    public void homeShowsThePatientAndOpensEachScreenForTheOwnAccount() throws Exception {
        Store.Account a = patient("Meera", "Iyer");
        signIn(a);
        PatientHome_Activity home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class));
        // The name is shown as first and last name upper-cased and joined by a space, so "Meera"
        // and "Iyer" appear as "MEERA IYER".
        assertTrue(texts(home).contains("MEERA IYER"));
        assertTrue(texts(home).contains(a.username));

        // Each pair is a view id and the activity its click must start. The id names need not
        // match the targets: R.id.home_rl_settings leads to the lab request screen.
        Object[][] tiles = {{R.id.family_cv_id, PatientMyFamily_Activity.class}, {R.id.settings_cv_id, PatientSettings_Activity.class},
                {R.id.doctors_cv, PatientMyCareTeamActivity.class}, {R.id.health_package_cv, PatientHealthPackageActivity.class},
                {R.id.feedback_cv_id, PatientFeedBack_Activity.class}, {R.id.gomyprofile, CustMyProfile_Activity.class},
                {R.id.home_rl_mybookings, PatientMyBookingActivity.class}, {R.id.labreport_cv, PatientUploadReportActivity.class},
                {R.id.searchtxt_Et, PatientHomeSearch_Activity.class}, {R.id.home_visit_cv, PatientHomeVisit_Activity.class},
                {R.id.analytics_cv, PatientAnalytics_Activity.class}, {R.id.home_rl_settings, PatientLabRequest_Activity.class}};
        for (Object[] t : tiles) {
            // Home is rebuilt on every pass because each click finishes it, as asserted below, so
            // the next click needs a fresh instance.
            home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class));
            click(home, (Integer) t[0]);
            Intent next = nextStarted(home);
            assertEquals(((Class<?>) t[1]).getName(), next.getComponent().getClassName());
            assertTrue(home.isFinishing());
            // For the own account the member id, when it is passed at all, is empty rather than a
            // family member's id.
            if (next.hasExtra("health_app_id")) assertEquals("", next.getStringExtra("health_app_id"));
            // each screen opens with what home passes
            open((Class<Activity>) t[1], next);
        }
    }

    @Test
    public void aPushOpensTheScreenThatShowsItForTheFamilyMemberItNames() throws Exception {
        Store.Account a = patient("Ravi", "Nair");
        signIn(a);
        // The push_status value selects the destination screen. The member id and name name the
        // family member the push concerns.
        Intent push = intent(PatientHome_Activity.class).putExtra("push_status", "customer_acceptappointment")
                .putExtra("push_message", "Your appointment is accepted").putExtra("push_member_id", "kiran77")
                .putExtra("push_member_name", "Kiran Nair");
        PatientHome_Activity home = open(PatientHome_Activity.class, push);
        Intent next = nextStarted(home);
        assertEquals(PatientMyBookingActivity.class.getName(), next.getComponent().getClassName());
        // The push member id and name are passed on under the same keys the tiles use,
        // health_app_id and name.
        assertEquals("kiran77", next.getStringExtra("health_app_id"));
        assertEquals("Kiran Nair", next.getStringExtra("name"));
        PatientMyBookingActivity bookings = open(PatientMyBookingActivity.class, next);
        // The bookings screen shows a dialog when it is opened with this push's intent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // For a family-request push with an empty member id, the family screen gets the message
        // but no health_app_id extra at all.
        home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class).putExtra("push_status", "customer_familyrequest")
                .putExtra("push_message", "Asha has sent you a family request").putExtra("push_member_id", "").putExtra("push_member_name", ""));
        next = nextStarted(home);
        assertEquals(PatientMyFamily_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asha has sent you a family request", next.getStringExtra("push_message"));
        assertFalse(next.hasExtra("health_app_id"));

        home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class).putExtra("push_status", "customer_labuploadreport")
                .putExtra("push_message", "New report").putExtra("push_member_id", "").putExtra("push_member_name", ""));
        // For the lab-upload status only the destination is checked: the report upload screen.
        assertEquals(PatientUploadReportActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // no push: home stays
        home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class).putExtra("push_status", "").putExtra("push_message", ""));
        // With an empty push_status nothing is started and home stays open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndUnregistersTheDevice() throws Exception {
        Store.Account a = patient("Lata", "Menon");
        signIn(a);
        // Removing the token from every other account first means the final emptiness check
        // depends only on this account's registration. Each store access is made while holding the
        // store's lock.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            for (Store.Account other : store().accounts) other.devices.remove(device);
            a.devices.add(device);
        }
        PatientHome_Activity home = open(PatientHome_Activity.class, intent(PatientHome_Activity.class));
        // Logout takes three steps: the drop-down icon opens a dialog, its log item asks for
        // confirmation, and confirm() presses the positive button.
        click(home, R.id.drop_iv_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.log_tv_id).performClick();
        confirm();
        Intent next = nextStarted(home);
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag must be set, so Back from login cannot return to the old home task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The login flag is already cleared when login starts. Unregistering the device is a
        // network call, though, so the test polls until the account's device set is empty.
        assertFalse(new PrefManager_Token(context()).isLoggedIn());
        idleUntil(() -> {
            synchronized (store()) {
                return a.devices.isEmpty();
            }
        });
    }
}

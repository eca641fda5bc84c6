/*
 * Tests of the provider home screen: the header shows the provider's name in capitals and each
 * tile starts its screen, logout through the menu dialog clears the session and removes the device
 * from the account, and a push intent about a doctor's answer is forwarded to the doctors list.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class ProviderHomeTest extends HospitalTestBase {

    @Test
    public void homeShowsTheProviderAndItsTilesOpenTheScreens() throws Exception {
        provider("Lakeside Hospital");
        HealthCareHome_Activity home = Robolectric.buildActivity(HealthCareHome_Activity.class).setup().get();
        // The provider name is shown upper-cased, with the provider type beside it.
        assertTrue(texts(home).contains("LAKESIDE HOSPITAL"));
        assertTrue(texts(home).contains("Hospital"));
        home.findViewById(R.id.hosp_appointments_ll).performClick();
        assertEquals(HospitalAppointment_Activity.class.getName(), nextStarted(home).getComponent().getClassName());

        // A fresh home screen is built for each tile, so each check reads the intent started by
        // that one click.
        home = Robolectric.buildActivity(HealthCareHome_Activity.class).setup().get();
        home.findViewById(R.id.hosp_adddoctor_ll).performClick();
        assertEquals(HospitalAddDoctor_Activity.class.getName(), nextStarted(home).getComponent().getClassName());

        home = Robolectric.buildActivity(HealthCareHome_Activity.class).setup().get();
        home.findViewById(R.id.gomyprofile).performClick();
        assertEquals(HospitalMyProfile.class.getName(), nextStarted(home).getComponent().getClassName());

        // The bottom bar's appo_rl_id is its Feedback tab (appointments have the tile above).
        home = Robolectric.buildActivity(HealthCareHome_Activity.class).setup().get();
        home.findViewById(R.id.appo_rl_id).performClick();
        assertEquals(HospitalFeedback_Activity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndRemovesTheDevice() throws Exception {
        Store.Account a = provider("Logout Hospital");
        // The device token is registered on the account under the store lock so that logout has a
        // device to remove.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            a.devices.add(device);
        }
        HealthCareHome_Activity home = Robolectric.buildActivity(HealthCareHome_Activity.class).setup().get();
        home.findViewById(R.id.drop_iv_id).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.log_tv_id).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Login starts and the prefs are cleared before any reply arrives; only the device removal
        // goes to the store, so only that is awaited.
        assertEquals(Login_Activity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(new PrefManager_Token(context()).isLoggedIn());
        // The stored hospital name reads as empty after logout.
        assertEquals("", new PrefManager_Hospital(context()).getHOSPNAME());
        idleUntil(() -> {
            synchronized (store()) {
                return !a.devices.contains(device);
            }
        });
    }

    @Test
    public void aDoctorsAnswerOpensTheDoctorsList() throws Exception {
        provider("Push Hospital");
        Intent push = new Intent(context(), HealthCareHome_Activity.class)
                .putExtra("push_status", "doctor_acceptingprovider")
                .putExtra("push_message", "Dr. Asha Menon accepted your request");
        // Built with the push intent, the home screen forwards at once instead of waiting for a
        // click.
        HealthCareHome_Activity home = Robolectric.buildActivity(HealthCareHome_Activity.class, push).setup().get();
        Intent next = nextStarted(home);
        assertEquals(HospitalViewDoctor_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dr. Asha Menon accepted your request", next.getStringExtra("push_message"));
        // The forwarded intent carries the push message on, and home finishes itself so it is not
        // left under the doctors list.
        assertTrue(home.isFinishing());
    }
}

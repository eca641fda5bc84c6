/*
 * Checks the doctor's home screen by signing in, starting the activity under Robolectric and
 * reading which screen it starts next. Each tap or push gets its own home instance, because
 * nextStarted takes that activity's started intent off its list. Push routing depends only on the
 * "push_status" launch extra, and "push_message" is passed on to the target screen. The logout
 * test first adds the current device token to the doctor's devices, then waits until logging out
 * removes it.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.register.Login_Activity;

/** The doctor's home: tiles, pushes routed to their screens, and logging out from the menu. */
public class DocHomeTest extends DoctorTestBase {

    @Test
    public void tilesAndPushesOpenTheirScreens() throws Exception {
        signInDoctor();
        DocHome_Activity a = start(DocHome_Activity.class, null);
        click(a, R.id.myAppointment_cv_id);
        assertEquals(DocAppointment_Activity_New.class.getName(), nextStarted(a).getComponent().getClassName());
        // A separate home instance keeps this tile's started intent apart from the one the first
        // tap produced.
        DocHome_Activity b = start(DocHome_Activity.class, null);
        click(b, R.id.appo_rl_id);
        assertEquals(AssociateHospital_Activity.class.getName(), nextStarted(b).getComponent().getClassName());

        // No tap is needed here: with "doctor_appointment" the home screen starts the appointments
        // screen itself while it is being set up.
        DocHome_Activity pushed = start(DocHome_Activity.class, new Intent().putExtra("push_status", "doctor_appointment")
                .putExtra("push_message", "New appointment request"));
        Intent next = nextStarted(pushed);
        assertEquals(DocAppointment_Activity_New.class.getName(), next.getComponent().getClassName());
        assertEquals("New appointment request", next.getStringExtra("push_message"));
        // "provider_addingdoctor" sends the doctor to the hospital links screen instead.
        DocHome_Activity linked = start(DocHome_Activity.class, new Intent().putExtra("push_status", "provider_addingdoctor")
                .putExtra("push_message", "Lakeshore Hospital has added you as a doctor"));
        assertEquals(AssociateHospital_Activity.class.getName(), nextStarted(linked).getComponent().getClassName());
    }

    @Test
    public void doctorLogsOutFromTheMenuAndTheDeviceIsForgotten() throws Exception {
        signInDoctor();
        // The current instance token is added to the doctor's devices under the store's lock, the
        // lock every access to the store in these tests holds.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            doctor.devices.add(device);
        }
        DocHome_Activity a = start(DocHome_Activity.class, null);
        // The drop icon opens a menu dialog, and its log-out entry asks for confirmation, which
        // yes() accepts.
        click(a, R.id.drop_iv_id);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.log_tv_id));
        yes();
        Intent login = nextStarted(a);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The exact pair of flags means the login screen starts a new task and clears the old one,
        // so Back cannot return to the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", new PrefManager_Token(context()).getTOKEN());
        // The device is removed only after a network round trip, so the test polls for it, failing
        // after 60 s.
        await(() -> {
            synchronized (store()) {
                return !doctor.devices.contains(device);
            }
        });
        assertFalse(doctor.devices.contains(device));
    }
}

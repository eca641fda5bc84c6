/*
 * Tests of the lab home screen: a tile that opens the home-visit list, logout through the
 * drop-down menu, and a home-visit push that is forwarded straight on. Logout is checked three
 * ways: the login screen starts with the task cleared, the saved token is emptied, and the device
 * token registered in the store is removed.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class LabHomeTest extends LabTestBase {

    @Test
    public void homeTilesMenuAndLogout() throws Exception {
        Store.Account lab = labSignedIn();
        // The device's Firebase token is added to the lab's account, so logout has a device to
        // remove.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            lab.devices.add(device);
        }

        LabHome_Activity home = start(LabHome_Activity.class, null);
        click(home, R.id.homevisit);
        assertEquals(HomeVisitRequestActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home = start(LabHome_Activity.class, null);
        click(home, R.id.drop_iv_id);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.log_tv_id).performClick();
        // Logout asks for confirmation before anything happens.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted(home);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", new PrefManager_Token(context()).getTOKEN());
        // Device removal is awaited under the store's lock, since the store may not yet have
        // dropped the device when the login screen starts.
        idleUntil(() -> {
            synchronized (store()) {
                return !lab.devices.contains(device);
            }
        });
    }

    @Test
    public void homeVisitPushOpensTheRequests() throws Exception {
        labSignedIn();
        LabHome_Activity home = start(LabHome_Activity.class, new Intent()
                .putExtra("push_status", "lab_homevisit").putExtra("push_message", "New home visit request on 01/03/2026 at 08:30"));
        // With push_status lab_homevisit, the home screen passes the message on to the request
        // list and finishes itself, so it is not left behind in the back stack.
        Intent next = nextStarted(home);
        assertEquals(HomeVisitRequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("New home visit request on 01/03/2026 at 08:30", next.getStringExtra("push_message"));
        assertTrue(home.isFinishing());
    }
}

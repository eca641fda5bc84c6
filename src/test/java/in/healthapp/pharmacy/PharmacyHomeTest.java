/*
 * Starts the splash screen for a signed-in pharmacy whose current device token is registered on
 * its account, and checks that the splash routes to the pharmacy home. It also checks that each of
 * seven tiles starts its own screen and finishes the home. Logging out from the drop-down menu
 * must open login, empty the stored provider name, and remove the device token from the account.
 */
package in.healthapp.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.MainSplash;
import in.healthapp.R;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.lab.LabTestBase;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class PharmacyHomeTest extends LabTestBase {

    @Test
    public void splashOpensThePharmacyHomeWithItsTilesAndMenu() throws Exception {
        Store.Account ph = pharmacySignedIn();
        // Registers this device's Firebase token on the account, so the final wait can observe
        // logout removing it.
        String device = FirebaseInstanceId.getInstance().getToken();
        synchronized (store()) {
            ph.devices.add(device);
        }
        MainSplash splash = start(MainSplash.class, null);
        Intent home = nextStarted(splash);
        assertEquals(PharmacyHome_Activity.class.getName(), home.getComponent().getClassName());

        PharmacyHome_Activity a = (PharmacyHome_Activity) follow(home);
        assertEquals(ph.profile.getString("name"), ((TextView) a.findViewById(R.id.pharmacy_name_tv)).getText().toString());
        int[] tiles = {R.id.precription_ll_id, R.id.patients_ll_id, R.id.generate_ll_id, R.id.myprofile, R.id.edit_rl_id, R.id.appo_rl_id, R.id.settings_rl_id};
        Class<?>[] screens = {PharmacyPrecription_Activity.class, PharmacyViewPatient_Activity.class, PharmacyGenerateHID_Activity.class,
                PharmacyMyProfile.class, PharmacyEditProfile_Activity.class, PharmacyFeedBack_Activity.class, PharmacySetting_Activity.class};
        // The two arrays are parallel: tile i opens screens[i]. A fresh home is started for each
        // tile because every click finishes it.
        for (int i = 0; i < tiles.length; i++) {
            PharmacyHome_Activity h = start(PharmacyHome_Activity.class, null);
            click(h, tiles[i]);
            assertEquals(screens[i].getName(), nextStarted(h).getComponent().getClassName());
            assertTrue(h.isFinishing());
        }

        a = start(PharmacyHome_Activity.class, null);
        click(a, R.id.drop_iv_id);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.log_tv_id).performClick();
        // Confirms the logout prompt's positive button.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted(a);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("", new PrefManager_Hospital(context()).getHOSPNAME());
        // Removal happens asynchronously, so this polls, reading the devices list under the
        // store's lock.
        idleUntil(() -> {
            synchronized (store()) {
                return !ph.devices.contains(device);
            }
        });
    }
}

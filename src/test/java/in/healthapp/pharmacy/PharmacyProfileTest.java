/*
 * Tests the pharmacy's profile hub and the screens it leads to: viewing details and the map
 * location, editing the profile, changing the password, feedback, and settings. Each step opens
 * from the intent the previous screen started, and results are checked in the toast or in the stub
 * store's account. The edit test shows that the server rejects a mobile number held by another
 * provider. It also shows that a save keeps unedited fields such as provider_type and facilities,
 * and writes the new name into PrefManager_Hospital.
 */
package in.healthapp.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.lab.LabTestBase;
import in.healthapp.lab.MyViewProfileSeeLocation;
import in.healthapp.lab.SearchLocationActivity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class PharmacyProfileTest extends LabTestBase {

    @Test
    public void pharmacyViewsItsProfileAndItsPlace() throws Exception {
        Store.Account ph = pharmacySignedIn();
        synchronized (store()) {
            // Sets one optional mobile under the store's lock before the profile screen loads it.
            ph.profile.put("optional_mobile", new JSONArray().put("9000000001"));
        }
        PharmacyMyProfile hub = start(PharmacyMyProfile.class, null);
        assertEquals("PHARMACY", ((TextView) hub.findViewById(R.id.location_tv_id)).getText().toString());
        click(hub, R.id.view_rl_id);
        PharmacyViewProfileDetails view = (PharmacyViewProfileDetails) follow(nextStarted(hub));
        // Waits for the profile reply to fill in the name before checking the fields.
        idleUntil(() -> ((TextView) view.findViewById(R.id.healthcarename)).getText().length() > 0);
        assertEquals("Pharmacy", ((TextView) view.findViewById(R.id.provider)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.mobilelayout1).getVisibility());
        assertEquals("9000000001", ((TextView) view.findViewById(R.id.mobileedt1)).getText().toString());

        click(view, R.id.btnLocation);
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the activity's permission callback directly with request code 1 and result 0,
        // which is PERMISSION_GRANTED. That callback starts the map screen.
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent map = nextStarted(view);
        assertEquals("hospital", map.getStringExtra("I_CAME_FROM"));
        MyViewProfileSeeLocation location = (MyViewProfileSeeLocation) follow(map);
        // The map screen shows the account's stored latitude, the same 9.98 the edit screen later
        // passes to the picker.
        idleUntil(() -> "9.98".equals(((TextView) location.findViewById(R.id.txtLat)).getText().toString()));
    }

    @Test
    public void pharmacyEditsItsProfile() throws Exception {
        // This first account exists only to supply a mobile number already taken by another
        // provider.
        Store.Account taken = pharmacySignedIn();
        Store.Account ph = pharmacySignedIn();
        PharmacyMyProfile hub = start(PharmacyMyProfile.class, null);
        click(hub, R.id.change_ed_id);
        PharmacyEditProfile_Activity edit = (PharmacyEditProfile_Activity) follow(nextStarted(hub));
        idleFramesUntil(() -> ((Spinner) edit.findViewById(R.id.spinnerdistrict)).getAdapter() != null
                && ((TextView) edit.findViewById(R.id.healthcarename)).getText().length() > 0);
        assertEquals(ph.profile.getString("mobile"), ((TextView) edit.findViewById(R.id.mobile)).getText().toString());
        click(edit, R.id.btnRegister);
        // Saving with nothing changed is refused at once; the toast is checked without waiting.
        assertEquals("Please Update atleast one field!!", toast());

        type(edit, R.id.mobile, taken.profile.getString("mobile"));
        click(edit, R.id.btnRegister);
        idleUntil(() -> "Mobile number already registered for another provider".equals(toast()));

        // Restores the account's own mobile before the real edit, so the duplicate check passes.
        type(edit, R.id.mobile, ph.profile.getString("mobile"));
        type(edit, R.id.healthcarename, "Care Plus Pharmacy");
        type(edit, R.id.mobileedt1, "9000000002");
        type(edit, R.id.closetime, "22:00");
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(edit, R.id.btnLocation);
        Intent picker = nextStarted(edit);
        assertEquals(SearchLocationActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("9.98", picker.getStringExtra("lat"));
        // Feeds the picker's result back as if the location screen had returned latitude 10.01 and
        // longitude 76.31.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", "10.01").putExtra("long", "76.31"));
        click(edit, R.id.btnRegister);
        idleUntil(() -> "Profile Updated Successfully".equals(toast()));
        assertEquals("Care Plus Pharmacy", ph.profile.getString("name"));
        assertEquals("[\"9000000002\"]", ph.profile.getJSONArray("optional_mobile").toString());
        assertEquals("22:00", ph.profile.getString("close_time"));
        assertEquals("10.01", ph.profile.getString("latitude"));
        // The unedited type "3" and facilities ["4"] survive the save unchanged.
        assertEquals("3", ph.profile.getString("provider_type"));
        assertEquals("[\"4\"]", ph.profile.getJSONArray("facilities").toString());
        assertEquals("Care Plus Pharmacy", new PrefManager_Hospital(context()).getHOSPNAME());
        assertEquals(PharmacyMyProfile.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void pharmacyChangesItsPasswordSendsFeedbackAndSettings() throws Exception {
        Store.Account ph = pharmacySignedIn();
        PharmacyMyProfile hub = start(PharmacyMyProfile.class, null);
        click(hub, R.id.change_rl_id);
        PharmacyUpdatePasswordActivity pw = (PharmacyUpdatePasswordActivity) follow(nextStarted(hub));
        type(pw, R.id.oldpassword, "wrong1");
        type(pw, R.id.password, "newpass1");
        type(pw, R.id.confirmpassword, "newpass1");
        click(pw, R.id.btnRegister);
        // "secret1" is the account's current password, so the first attempt fails and the second
        // succeeds.
        idleUntil(() -> "Old password is incorrect".equals(toast()));
        type(pw, R.id.oldpassword, "secret1");
        click(pw, R.id.btnRegister);
        idleUntil(() -> "Update Password Successful. Please login again.".equals(toast()));
        assertEquals("newpass1", ph.password);
        assertEquals(Login_Activity.class.getName(), nextStarted(pw).getComponent().getClassName());

        // Sets the session up again before opening the remaining screens.
        signIn(ph);
        PharmacyFeedBack_Activity fb = start(PharmacyFeedBack_Activity.class, null);
        type(fb, R.id.rate_title, "Handy");
        type(fb, R.id.rate_description, "Prescriptions arrive on time");
        click(fb, R.id.btnSubmit);
        idleUntil(() -> nextStartedIs(fb, PharmacyHome_Activity.class));

        PharmacySetting_Activity settings = start(PharmacySetting_Activity.class, null);
        click(settings, R.id.myprofile_rl_id);
        assertEquals(PharmacyMyProfile.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so a polling loop can call this repeatedly
     * without consuming it.
     */
    static boolean nextStartedIs(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(cls.getName());
    }
}

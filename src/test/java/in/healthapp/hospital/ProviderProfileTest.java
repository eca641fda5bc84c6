/*
 * Drives the hospital provider's profile screens end to end against the stub server's Store:
 * viewing the stored record, editing it with pictures, and changing the password. Each test first
 * creates a provider account through a helper of HospitalTestBase and edits that account's profile
 * JSON directly. Screens are then built with Robolectric, clicked, and waited on with idleUntil
 * until background loads finish. Assertions check both what the screens show and what reached the
 * Store or the hospital preferences.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.lab.MyViewProfileSeeLocation;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class ProviderProfileTest extends HospitalTestBase {

    @Test
    public void profileShowsTheRecordAndOpensItsLocation() throws Exception {
        // The profile fields are set before any screen is built, so the details screen reads them
        // on its first load.
        Store.Account a = provider("Hilltop Hospital");
        // The Store is locked while its JSON is changed because the stub server reads the same
        // objects from another thread.
        synchronized (store()) {
            a.profile.put("optional_mobile", new JSONArray().put("9000000011"));
            // Facility id "2" is later expected to be shown by name as ICU.
            a.profile.put("facilities", new JSONArray().put("2"));
            a.profile.put("start_time", "9:00");
            a.profile.put("close_time", "21:00");
        }
        // The profile hub only routes to other screens; the view row must start the details
        // activity.
        HospitalMyProfile hub = Robolectric.buildActivity(HospitalMyProfile.class).setup().get();
        hub.findViewById(R.id.hosp_view_rl).performClick();
        assertEquals(HospitalViewProfileDetails.class.getName(), nextStarted(hub).getComponent().getClassName());

        // The location permission is granted before the details screen is built, because that
        // screen is set up with it in place.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HospitalViewProfileDetails view = Robolectric.buildActivity(HospitalViewProfileDetails.class).setup().get();
        // The details load in the background, so the test waits for the provider's name before
        // checking the other fields.
        idleUntil(() -> texts(view).contains("Hilltop Hospital"));
        assertTrue(texts(view).contains("9000000011"));
        assertTrue(texts(view).contains("ICU"));
        assertTrue(texts(view).contains("21:00"));
        // The location button passes the coordinates as string extras, 10.0 and 76.3 here, plus an
        // I_CAME_FROM marker of "hospital" so the map screen knows who opened it.
        view.findViewById(R.id.btnLocation).performClick();
        Intent map = nextStarted(view);
        assertEquals(MyViewProfileSeeLocation.class.getName(), map.getComponent().getClassName());
        assertEquals("10.0", map.getStringExtra("lat"));
        assertEquals("76.3", map.getStringExtra("long"));
        assertEquals("hospital", map.getStringExtra("I_CAME_FROM"));
    }

    @Test
    public void editSavesTheRecordAndAddsAndRemovesPictures() throws Exception {
        Store.Account a = provider("Old Name Hospital");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The is_viewprofile extra opens the editor as reached from the profile view; saving is
        // then expected to return to HospitalMyProfile.
        HospitalEditProfile_Activity edit = Robolectric.buildActivity(HospitalEditProfile_Activity.class,
                new Intent().putExtra("is_viewprofile", true)).setup().get();
        // Nothing is typed until the district and type lists and the stored name have loaded, or
        // the background load would overwrite the edits.
        idleUntil(() -> edit.form.Districtid.length() > 0 && edit.form.Typeid.length() > 0
                && edit.form.name.getText().toString().equals("Old Name Hospital"));

        // a picture added, then removed
        File f = new File(context().getExternalFilesDir(null), next() + "lobby.jpg");
        // A real file is written because the picture is uploaded from this path; the counter from
        // next() keeps file names unique between tests.
        FileOutputStream out = new FileOutputStream(f);
        out.write("lobby".getBytes("UTF-8"));
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        // The photo picker is answered by handing back its request with a SELECTED_PHOTOS list,
        // just as the picker activity would return it.
        edit.findViewById(R.id.hosp_picture_bt).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        ListView pictures = (ListView) edit.findViewById(R.id.hosp_pictures_lv);
        idleUntil(() -> pictures.getAdapter().getCount() == 1);
        // The uploaded file name stored in the record must equal the hospimage preference, so the
        // first picture also becomes the hospital's image.
        String file = a.profile.getJSONArray("images").getJSONObject(0).getString("file_name");
        assertEquals(file, new PrefManager_Hospital(context()).gethospDetails().get("hospimage"));
        // The delete button lives in the adapter row, so a row view is built to click it; the
        // confirm dialog's positive button then does the deletion.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.hosp_edit_image_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the list empties is the Store checked, which proves the deletion reached the
        // server and was not just removed from the list.
        idleUntil(() -> pictures.getAdapter().getCount() == 0);
        assertEquals(0, a.profile.getJSONArray("images").length());

        edit.form.name.setText("New Name Hospital");
        edit.form.lands[0].setText("0484555666");
        // Spinner positions map to facility ids by adding one: positions 0 and 2 are saved as "1"
        // and "3".
        edit.form.spinnerfacility.setSelection(new int[]{0, 2});
        // Saving updates the server record and the locally stored hospital name, then moves on to
        // the profile hub.
        edit.findViewById(R.id.hosp_save_bt).performClick();
        assertEquals(HospitalMyProfile.class.getName(), started(edit, HospitalMyProfile.class).getComponent().getClassName());
        assertEquals("New Name Hospital", a.profile.getString("name"));
        assertEquals("[\"0484555666\"]", a.profile.getJSONArray("optional_land_phone").toString());
        assertEquals("[\"1\",\"3\"]", a.profile.getJSONArray("facilities").toString());
        assertEquals("New Name Hospital", new PrefManager_Hospital(context()).getHOSPNAME());
    }

    @Test
    public void changedPasswordLogsInAgain() throws Exception {
        Store.Account a = provider("Password Hospital");
        // The password form checks matching input locally before it calls the server.
        HospitalUpdatePasswordActivity p = Robolectric.buildActivity(HospitalUpdatePasswordActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.oldpassword)).setText("wrong");
        ((EditText) p.findViewById(R.id.password)).setText("newpass1");
        ((EditText) p.findViewById(R.id.confirmpassword)).setText("newpass2");
        p.findViewById(R.id.btnRegister).performClick();
        // "newpass1" against "newpass2" fails locally, so the toast is shown at once and needs no
        // waiting.
        assertEquals("New Password not matching ", ShadowToast.getTextOfLatestToast());

        ((EditText) p.findViewById(R.id.confirmpassword)).setText("newpass1");
        p.findViewById(R.id.btnRegister).performClick();
        // With matching passwords the server compares the old one, so the refusal arrives later
        // and is waited for.
        idleUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) p.findViewById(R.id.oldpassword)).setText("secret1");
        // The account's current password is expected to be "secret1"; a successful change ends the
        // session and returns to the login screen.
        p.findViewById(R.id.btnRegister).performClick();
        assertEquals(Login_Activity.class.getName(), nextStarted(p).getComponent().getClassName());
        // The Store account's password itself must now be the new one.
        assertEquals("newpass1", a.password);
    }
}

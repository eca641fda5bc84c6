/*
 * Covers the patient's own profile: viewing it with saved ids shown as place names, editing it
 * through a form that requires a change and a valid pincode, refusing another patient's email, and
 * uploading then removing a profile picture. The tests check both the store's profile JSON and the
 * local patient preferences, since the screens update both. The edit form is used only after the
 * profile has loaded and the place cascade has selected the saved district.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.customer.CustEditProfile_Activity;
import in.healthapp.customer.CustMyProfile_Activity;
import in.healthapp.customer.CustViewProfile_Activity;
import in.healthapp.helper.PrefManager_Patient;
import stubserver.Store;

public class ProfileTest extends PatientTestSupport {

    @Test
    public void viewThenEditTheOwnProfile() throws Exception {
        Store.Account a = patient("Anu", "Joseph");
        signIn(a);
        CustMyProfile_Activity hub = open(CustMyProfile_Activity.class, intent(CustMyProfile_Activity.class));
        click(hub, R.id.view_rl_id);
        CustViewProfile_Activity view = open(CustViewProfile_Activity.class, nextStarted(hub));
        // Place names fill in asynchronously. The seeded ids "1" for country, state and district
        // show as India and Ernakulam.
        idleUntil(() -> ((EditText) view.findViewById(R.id.country)).getText().toString().equals("India"));
        assertEquals("Anu", ((EditText) view.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Ernakulam", ((EditText) view.findViewById(R.id.district)).getText().toString());
        // The stored date of year 1990, month 4, day 7 is shown day first with zero padding:
        // "07/04/1990".
        assertEquals("07/04/1990", ((EditText) view.findViewById(R.id.dob)).getText().toString());

        click(view, R.id.btnEditProfile);
        CustEditProfile_Activity edit = open(CustEditProfile_Activity.class, nextStarted(view));
        // the form shows once the profile is in, and the saved place is picked in the cascade
        Spinner district = edit.findViewById(R.id.spinnerdistrict);
        idleUntil(() -> edit.findViewById(R.id.checkboxlayout).getVisibility() == View.VISIBLE
                && district.getAdapter() != null && "Ernakulam".equals(district.getSelectedItem()));
        assertEquals(a.username, ((EditText) edit.findViewById(R.id.username)).getText().toString());

        // Saving with nothing changed is refused. After that, a three-digit pincode such as "682"
        // fails validation.
        click(edit, R.id.btnRequestotp);
        assertEquals("Please Update atleast one field", toast());
        ((EditText) edit.findViewById(R.id.pincode)).setText("682");
        click(edit, R.id.btnRequestotp);
        assertEquals("Please provide valid pincode", toast());

        ((EditText) edit.findViewById(R.id.pincode)).setText("682016");
        ((EditText) edit.findViewById(R.id.city)).setText("Aluva");
        ((EditText) edit.findViewById(R.id.lastname)).setText("Mathew");
        // Three fields change, and saving returns to the profile hub.
        click(edit, R.id.btnRequestotp);
        Intent next = nextStarted(edit);
        assertEquals(CustMyProfile_Activity.class.getName(), next.getComponent().getClassName());
        synchronized (store()) {
            assertEquals("Aluva", a.profile.getString("city"));
            assertEquals("682016", a.profile.getString("pincode"));
            assertEquals("Mathew", a.profile.getString("last_name"));
            // The district stays "1" because only text fields were edited.
            assertEquals("1", a.profile.getString("district"));
        }
        // The preferences hold the username as the patient id, along with the updated last name.
        assertEquals(a.username, new PrefManager_Patient(context()).getPATIENDID());
        assertEquals("Mathew", new PrefManager_Patient(context()).getUserDetails().get("lastname"));
    }

    @Test
    public void anEmailOfAnotherPatientIsRefused() throws Exception {
        Store.Account other = patient("Bina", "Paul");
        Store.Account a = patient("Cyril", "Das");
        signIn(a);
        CustEditProfile_Activity edit = open(CustEditProfile_Activity.class, intent(CustEditProfile_Activity.class));
        Spinner district = edit.findViewById(R.id.spinnerdistrict);
        // Waiting for the saved district to be selected means the form holds the loaded profile
        // before the email is replaced.
        idleUntil(() -> district.getAdapter() != null && "Ernakulam".equals(district.getSelectedItem()));
        ((EditText) edit.findViewById(R.id.email)).setText(other.profile.getString("email"));
        click(edit, R.id.btnRequestotp);
        idleUntil(() -> "Email id already exist".equals(toast()));
        synchronized (store()) {
            // The email is unchanged and still begins with the lowercased first name.
            assertTrue(a.profile.getString("email").startsWith("cyril"));
        }
    }

    @Test
    public void aPictureIsUploadedFromTheProfileHubAndRemoved() throws Exception {
        Store.Account a = patient("Farah", "Sheikh");
        signIn(a);
        // The storage read permission is granted so choosing an image can go ahead. The image file
        // gets a unique name in the app's external files directory.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File f = new File(context().getExternalFilesDir(null), unique() + "me.jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write("a picture of me".getBytes("UTF-8"));
        out.close();

        CustMyProfile_Activity hub = open(CustMyProfile_Activity.class, intent(CustMyProfile_Activity.class));
        click(hub, R.id.gomyprofile);
        Dialog picture = ShadowDialog.getLatestDialog();
        picture.findViewById(R.id.button_submit).performClick();
        // Submitting before an image is chosen is refused.
        assertEquals("Please Choose Image", toast());
        picture.findViewById(R.id.imgView).performClick();
        // Clicking the image starts a picker for a result, and its intent is taken here. The same
        // start is then drained from the plain started queue, so the later nextStarted(hub)
        // returns the reload, not the picker.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).getNextStartedActivity(); // the picker, started for its result
        // Returns the written file's URI as the picker's result.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        picture.findViewById(R.id.button_submit).performClick();
        Intent reloaded = nextStarted(hub);
        assertEquals(CustMyProfile_Activity.class.getName(), reloaded.getComponent().getClassName());
        String name;
        synchronized (store()) {
            name = a.profile.getString("image_name");
            // The stored image name refers to a non-empty upload in the profile area.
            assertTrue(store().upload("profile", name).length > 0);
        }
        assertEquals(name, new PrefManager_Patient(context()).getUserDetails().get("imagename"));

        hub = open(CustMyProfile_Activity.class, reloaded);
        click(hub, R.id.gomyprofile);
        // Remove sits in the same picture dialog. Afterwards the profile has no image_name key,
        // and the preferences hold an empty image name.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_remove).performClick();
        nextStarted(hub);
        synchronized (store()) {
            assertFalse(a.profile.has("image_name"));
        }
        assertEquals("", new PrefManager_Patient(context()).getUserDetails().get("imagename"));
    }
}

/*
 * setUp signs in a doctor before each test, so doctor holds the account that is signed in. The
 * picture test picks a small file through the chooser result and uploads it. It checks that the
 * store, the profile and the PrefManager_Doctor copy agree on the image name, then removes the
 * picture and waits for both to clear. The edit test reads the profile view, tries a mobile owned
 * by another doctor, then saves valid changes and checks the store and the local preferences.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Doctor;
import stubserver.Store;

/** The doctor's profile: the hub, the stand-in's record, editing it, and the picture. */
public class ProfileTest extends DoctorTestBase {

    @Before
    public void setUp() throws Exception {
        signInDoctor();
    }

    @Test
    public void doctorChangesAndRemovesHisPicture() throws Exception {
        // Storage reading is granted beforehand, so picking an image needs no permission prompt.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DocProfile_Activity a = start(DocProfile_Activity.class, null);
        // The header combines first and last name, upper-cased, after "Dr. ".
        assertEquals("Dr. ASHA MENON", text(a.getWindow().getDecorView(), R.id.name_tv_id));
        assertEquals("MBBS", text(a.getWindow().getDecorView(), R.id.quali_tv_id));

        click(a, R.id.gomyprofile);
        Dialog picture = ShadowDialog.getLatestDialog();
        // The remove button is invisible while the doctor has no picture.
        assertEquals(View.INVISIBLE, picture.findViewById(R.id.button_remove).getVisibility());
        click(picture.findViewById(R.id.imgView));
        // forResult also takes the intent off the plain started list, so later nextStarted calls
        // do not see it.
        Intent chooser = forResult(a);
        // next() gives a unique file name within the cache directory.
        File photo = new File(context().getCacheDir(), "me" + next() + ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        out.close();
        // The chooser result is delivered as if the file had been picked, carrying its file URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(picture.findViewById(R.id.button_submit));
        waitToast("image updated successfully");
        String stored;
        synchronized (store()) {
            // The image name and the uploaded file under "profile" are read together under the
            // store's lock.
            stored = doctor.profile.getString("image_name");
            assertNotNull(store().upload("profile", stored));
        }
        assertEquals(stored, new PrefManager_Doctor(context()).getDoctorUserDetails().get("imagename"));

        // A new profile instance reads the stored picture, so the remove button is now visible.
        DocProfile_Activity b = start(DocProfile_Activity.class, null);
        click(b, R.id.gomyprofile);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_remove).getVisibility());
        click(again.findViewById(R.id.button_remove));
        // Removal finishes after a round trip: the test waits for the key to leave the profile,
        // then for the local copy to become "".
        await(() -> {
            synchronized (store()) {
                return !doctor.profile.has("image_name");
            }
        });
        await(() -> "".equals(new PrefManager_Doctor(context()).getDoctorUserDetails().get("imagename")));
    }

    @Test
    public void doctorViewsAndEditsHisProfileAndATakenMobileIsRefused() throws Exception {
        DocViewProfile_Activity v = start(DocViewProfile_Activity.class, null);
        await(() -> "Asha".equals(((EditText) v.findViewById(R.id.firstname)).getText().toString()));
        // The stored gender "2", department "1" and district "1" from signInDoctor are shown as
        // labels.
        assertEquals("Female", ((EditText) v.findViewById(R.id.gender)).getText().toString());
        assertEquals("General Medicine", ((EditText) v.findViewById(R.id.department_et)).getText().toString());
        assertEquals("Ernakulam", ((EditText) v.findViewById(R.id.district)).getText().toString());
        click(v, R.id.edit_bt_id);
        assertEquals(DocEditProfile_Activity.class.getName(), nextStarted(v).getComponent().getClassName());

        Store.Account other;
        synchronized (store()) {
            // The other doctor needs only a mobile and a name for the mobile clash.
            other = store().createAccount(Store.ROLE_DOCTOR, "other" + next(), "secret1",
                    new JSONObject().put("mobile", "9333333333").put("first_name", "Ravi"));
        }
        DocEditProfile_Activity e = start(DocEditProfile_Activity.class, null);
        Spinner district = e.findViewById(R.id.spinnerdistrict);
        // The test waits for the loaded qualification and for the district spinner to have an
        // adapter and a selection, then runs one more frame.
        await(() -> "MBBS".equals(((EditText) e.findViewById(R.id.qualification)).getText().toString())
                && district.getAdapter() != null && district.getSelectedItemPosition() >= 0);
        frame();
        ((EditText) e.findViewById(R.id.mobile)).setText(other.profile.getString("mobile"));
        click(e, R.id.btnRegister);
        waitToast("Mobile number already registered for another doctor");

        ((EditText) e.findViewById(R.id.mobile)).setText(doctor.profile.getString("mobile"));
        ((EditText) e.findViewById(R.id.qualification)).setText("MBBS, MD");
        ((EditText) e.findViewById(R.id.city)).setText("Aluva");
        // With his own mobile back, the form saves and returns home.
        click(e, R.id.btnRegister);
        assertEquals(DocHome_Activity.class.getName(), nextStarted(e).getComponent().getClassName());
        synchronized (store()) {
            assertEquals("MBBS, MD", doctor.profile.getString("qualification"));
            assertEquals("Aluva", doctor.profile.getString("city"));
            // The district was left untouched and stays "1", so the edit screen restored the
            // stored choice.
            assertEquals("1", doctor.profile.getString("district"));
        }
        // The saved qualification is also copied into the local doctor preferences.
        assertEquals("MBBS, MD", new PrefManager_Doctor(context()).getDoctorUserDetails().get("qualification"));
    }
}

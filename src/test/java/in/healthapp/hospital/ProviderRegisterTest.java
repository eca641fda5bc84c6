/*
 * Exercises the hospital provider registration form against the stub server's Store: the limits of
 * the time picker, a full registration with pictures, and refusals of taken usernames, mobiles and
 * emails. The form helper builds a fresh registration activity, waits for its district and type
 * lists, fills every field and answers the location picker. The tests then press register and
 * check either the login screen and the saved account or the toast the server sent back.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import in.healthapp.R;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class ProviderRegisterTest extends HospitalTestBase {

    /**
     * Each call builds a new activity, so one test can submit the form several times with
     * different data.
     */
    private HealthCareRegister_Activity form(String username, String mobile, String email) {
        // Location and storage permissions are granted before the activity is built, so the
        // location and picture buttons work without prompts.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        HealthCareRegister_Activity a = Robolectric.buildActivity(HealthCareRegister_Activity.class).setup().get();
        // Both lookup lists must be loaded before fields are filled; a form left without a
        // district or type would be refused for that reason rather than the one a test checks.
        idleUntil(() -> a.form.Districtid.length() > 0 && a.form.Typeid.length() > 0);
        ((EditText) a.findViewById(R.id.hosp_name_et)).setText("Sunrise Clinic");
        ((EditText) a.findViewById(R.id.hosp_mobile_et)).setText(mobile);
        ((EditText) a.findViewById(R.id.hosp_mobile1_et)).setText("9876500001");
        ((EditText) a.findViewById(R.id.hosp_land_et)).setText("0484123456");
        ((EditText) a.findViewById(R.id.hosp_email_et)).setText(email);
        ((EditText) a.findViewById(R.id.hosp_address1_et)).setText("12 MG Road");
        ((TextView) a.findViewById(R.id.hosp_open_tv)).setText("8:00");
        ((TextView) a.findViewById(R.id.hosp_close_tv)).setText("20:30");
        ((EditText) a.findViewById(R.id.hosp_username_et)).setText(username);
        ((EditText) a.findViewById(R.id.hosp_password_et)).setText("pass123");
        ((CheckBox) a.findViewById(R.id.hosp_terms_cb)).setChecked(true);
        // the location picker answers as it does: extras lat, long
        a.findViewById(R.id.hosp_location_bt).performClick();
        // The location button must start SearchLocationActivity for a result; its reply of lat
        // 9.98 and long 76.28 is what gets stored.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("in.healthapp.lab.SearchLocationActivity", picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", "9.98").putExtra("long", "76.28"));
        return a;
    }

    @Test
    public void closingTimeBeforeAnOpeningAtMinute59IsRefused() throws Exception {
        // No permissions or waits are needed here because only the closing time picker's limits
        // are checked.
        HealthCareRegister_Activity a = Robolectric.buildActivity(HealthCareRegister_Activity.class).setup().get();
        ((TextView) a.findViewById(R.id.hosp_open_tv)).setText("9:59");
        a.findViewById(R.id.hosp_close_tv).performClick();
        // The picker is shown as a fragment transaction, which must run before the dialog can be
        // found by its tag.
        a.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) a.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // With opening at 9:59, 9:30 is out of range and 10:00 is not, so the earliest allowed
        // closing time falls in between.
        assertTrue(picker.isOutOfRange(new Timepoint(9, 30)));
        assertFalse(picker.isOutOfRange(new Timepoint(10, 0)));
    }

    @Test
    public void providerRegistersWithPicturesAndGoesToLogin() throws Exception {
        // next() keeps the username, mobile and email unique among the accounts in the shared
        // Store.
        int n = next();
        HealthCareRegister_Activity a = form("clinic" + n, mobile(n), "clinic" + n + "@example.com");
        // two pictures from the file picker
        File dir = context().getExternalFilesDir(null);
        ArrayList<String> paths = new ArrayList<>();
        // Files are named with the counter so repeated runs don't collide, and each holds text the
        // upload check can read back.
        for (String name : new String[]{"front.jpg", "ward.png"}) {
            File f = new File(dir, n + name);
            FileOutputStream out = new FileOutputStream(f);
            out.write(("picture " + name).getBytes("UTF-8"));
            out.close();
            paths.add(f.getAbsolutePath());
        }
        a.findViewById(R.id.hosp_picture_bt).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // Both picked files must appear in the form's picture list before it is sent.
        assertEquals(2, ((ListView) a.findViewById(R.id.hosp_pictures_lv)).getAdapter().getCount());

        a.findViewById(R.id.hosp_register_bt).performClick();
        // The login screen is started with the new username filled in.
        Intent login = started(a, Login_Activity.class);
        assertEquals("clinic" + n, login.getStringExtra("username"));

        // The account is looked up by username to show the server stored each field.
        Store.Account acc = store().byUsername("clinic" + n);
        assertEquals(Store.ROLE_PROVIDER, acc.role);
        assertEquals("Sunrise Clinic", acc.profile.getString("name"));
        assertEquals("9.98", acc.profile.getString("latitude"));
        assertEquals("8:00", acc.profile.getString("start_time"));
        // The second mobile field is saved as the optional_mobile array, while the landline goes
        // elsewhere.
        assertEquals("[\"9876500001\"]", acc.profile.getJSONArray("optional_mobile").toString());
        JSONArray images = acc.profile.getJSONArray("images");
        assertEquals(2, images.length());
        // The first image record holds the bytes of front.jpg, so images are uploaded in the order
        // they were picked.
        assertEquals("picture front.jpg", new String(store().upload("healthCareProviderImages",
                images.getJSONObject(0).getString("file_name")), "UTF-8"));
    }

    @Test
    public void duplicatesAreAnsweredByField() throws Exception {
        // The taken account supplies the username, mobile and email that each attempt below
        // reuses, one field at a time.
        Store.Account taken = provider("Taken Hospital");
        int n = next();
        String email = "free" + n + "@example.com";

        // Only the username is taken here; the mobile and email are fresh.
        HealthCareRegister_Activity a = form(taken.username, mobile(n), email);
        a.findViewById(R.id.hosp_register_bt).performClick();
        idleUntil(() -> "Username already exist".equals(ShadowToast.getTextOfLatestToast()));

        a = form("free" + n, taken.profile.getString("mobile"), email);
        a.findViewById(R.id.hosp_register_bt).performClick();
        // The server names which field clashed, so each attempt expects its own toast.
        idleUntil(() -> "Mobile number already registered for another provider".equals(ShadowToast.getTextOfLatestToast()));

        a = form("free" + n, mobile(n), taken.profile.getString("email"));
        a.findViewById(R.id.hosp_register_bt).performClick();
        idleUntil(() -> "Email id already exist".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refused attempts may leave an account under the free username.
        assertTrue(store().byUsername("free" + n) == null);
    }
}

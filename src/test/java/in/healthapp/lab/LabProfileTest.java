/*
 * Tests of a lab's own profile screens: the profile hub, the detail view with its map link, and
 * the edit form. The edit tests wait for the district spinner and the loaded lab name before
 * touching any field. They check that changes reach the store's profile record and the saved lab
 * preferences, that an email belonging to another lab is refused, and that submitting with nothing
 * changed is stopped on the screen.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Lab;
import stubserver.Store;

public class LabProfileTest extends LabTestBase {

    @Test
    public void labViewsItsProfileAndItsPlaceOnTheMap() throws Exception {
        Store.Account lab = labSignedIn();
        LabMyProfile hub = start(LabMyProfile.class, null);
        // The hub shows the lab name from the store in upper case.
        assertEquals(lab.profile.getString("lab_name").toUpperCase(), ((TextView) hub.findViewById(R.id.name_tv_id)).getText().toString());
        click(hub, R.id.view_rl_id);
        LabViewProfileDetails view = (LabViewProfileDetails) follow(nextStarted(hub));
        idleUntil(() -> ((TextView) view.findViewById(R.id.labname)).getText().length() > 0);
        // The mobile is shown with a +91- prefix, and facilities are shown as names joined by " ,
        // ".
        assertEquals("+91-" + lab.profile.getString("contact_person_mobile"), ((TextView) view.findViewById(R.id.mobile)).getText().toString());
        assertEquals("Ernakulam", ((TextView) view.findViewById(R.id.district)).getText().toString());
        assertEquals("Home Sample Collection , Blood Tests", ((TextView) view.findViewById(R.id.facility)).getText().toString());
        assertTrue(((CheckBox) view.findViewById(R.id.collectionbox)).isChecked());

        // first use: the location permission is asked, then the map opens with the saved place
        click(view, R.id.btnLocation);
        // The permission is granted on the shadow application. The result callback is then invoked
        // directly with request code 1 and result 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent map = nextStarted(view);
        // The I_CAME_FROM extra tells the map screen it was opened from the lab profile.
        assertEquals("lab", map.getStringExtra("I_CAME_FROM"));
        MyViewProfileSeeLocation location = (MyViewProfileSeeLocation) follow(map);
        idleUntil(() -> ((TextView) location.findViewById(R.id.txtLat)).getText().length() > 0);
        assertEquals("9.99", ((TextView) location.findViewById(R.id.txtLat)).getText().toString());
        assertEquals("76.28", ((TextView) location.findViewById(R.id.txtLng)).getText().toString());
        // The coordinate fields show the stored values as they are, while the marker text formats
        // them to five decimals: 9.99 becomes 9.99000.
        assertTrue(texts(location).toString().contains("Marker at 9.99000, 76.28000"));
    }

    @Test
    public void labEditsItsProfile() throws Exception {
        // The first lab's email is later typed into the second lab's form to trigger the duplicate
        // check. The second lab is the account being edited.
        Store.Account taken = labSignedIn();
        Store.Account lab = labSignedIn();
        LabEditProfile_Activity edit = start(LabEditProfile_Activity.class, new Intent().putExtra("is_viewprofile", true));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.spinnerdistrict)).getAdapter() != null
                && ((TextView) edit.findViewById(R.id.labname)).getText().length() > 0);
        // The form gets another 300 ms of idle time after its fields first fill, before any
        // typing.
        idleFor(300);
        type(edit, R.id.email, taken.profile.getString("email"));
        click(edit, R.id.btnRegister);
        idleUntil(() -> "Email id already exist".equals(toast()));

        // Putting the lab's own email back lets the duplicate check pass.
        type(edit, R.id.email, lab.profile.getString("email"));
        type(edit, R.id.labname, "Sunrise Diagnostics");
        type(edit, R.id.landphone, "0484998877");
        click(edit, R.id.btnRegister);
        idleUntil(() -> "Profile Updated Successfully!".equals(toast()));
        assertEquals("Sunrise Diagnostics", lab.profile.getString("lab_name"));
        assertEquals("0484998877", lab.profile.getString("contact_person_land_phone"));
        // Fields that were not typed keep their loaded values: district "1" and facilities
        // ["1","2"].
        assertEquals("1", lab.profile.getString("district"));
        assertEquals("[\"1\",\"2\"]", lab.profile.getJSONArray("facilities").toString());
        // The new lab name is also saved to the lab preferences, and the form then returns to the
        // hub.
        assertEquals("Sunrise Diagnostics", new PrefManager_Lab(context()).getLABNAME());
        assertEquals(LabMyProfile.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void anUnchangedProfileIsNotSent() throws Exception {
        labSignedIn();
        LabEditProfile_Activity edit = start(LabEditProfile_Activity.class, new Intent().putExtra("is_viewprofile", true));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.spinnerdistrict)).getAdapter() != null
                && ((TextView) edit.findViewById(R.id.labname)).getText().length() > 0);
        idleFor(300);
        // The loaded profile ticks the collection box.
        assertTrue(((CheckBox) edit.findViewById(R.id.collectionbox)).isChecked());
        click(edit, R.id.btnRegister);
        // An unchanged submit is caught on the screen: its toast is asserted without waiting for
        // the network.
        assertEquals("Please Update atleast one field!!", toast());
    }
}

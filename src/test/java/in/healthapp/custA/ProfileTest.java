package in.healthapp.custA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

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
        idleUntil(() -> ((EditText) view.findViewById(R.id.country)).getText().toString().equals("India"));
        assertEquals("Anu", ((EditText) view.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Ernakulam", ((EditText) view.findViewById(R.id.district)).getText().toString());
        assertEquals("07/04/1990", ((EditText) view.findViewById(R.id.dob)).getText().toString());

        click(view, R.id.btnEditProfile);
        CustEditProfile_Activity edit = open(CustEditProfile_Activity.class, nextStarted(view));
        // the form shows once the profile is in, and the saved place is picked in the cascade
        Spinner district = edit.findViewById(R.id.spinnerdistrict);
        idleUntil(() -> edit.findViewById(R.id.checkboxlayout).getVisibility() == View.VISIBLE
                && district.getAdapter() != null && "Ernakulam".equals(district.getSelectedItem()));
        assertEquals(a.username, ((EditText) edit.findViewById(R.id.username)).getText().toString());

        click(edit, R.id.btnRequestotp);
        assertEquals("Please Update atleast one field", toast());
        ((EditText) edit.findViewById(R.id.pincode)).setText("682");
        click(edit, R.id.btnRequestotp);
        assertEquals("Please provide valid pincode", toast());

        ((EditText) edit.findViewById(R.id.pincode)).setText("682016");
        ((EditText) edit.findViewById(R.id.city)).setText("Aluva");
        ((EditText) edit.findViewById(R.id.lastname)).setText("Mathew");
        click(edit, R.id.btnRequestotp);
        Intent next = nextStarted(edit);
        assertEquals(CustMyProfile_Activity.class.getName(), next.getComponent().getClassName());
        synchronized (store()) {
            assertEquals("Aluva", a.profile.getString("city"));
            assertEquals("682016", a.profile.getString("pincode"));
            assertEquals("Mathew", a.profile.getString("last_name"));
            assertEquals("1", a.profile.getString("district"));
        }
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
        idleUntil(() -> district.getAdapter() != null && "Ernakulam".equals(district.getSelectedItem()));
        ((EditText) edit.findViewById(R.id.email)).setText(other.profile.getString("email"));
        click(edit, R.id.btnRequestotp);
        idleUntil(() -> "Email id already exist".equals(toast()));
        synchronized (store()) {
            assertTrue(a.profile.getString("email").startsWith("cyril"));
        }
    }
}

/*
 * Checks the doctor's consultation-place screen against the consult_locations table. Creating a
 * place is refused until a point has been picked through SearchLocationActivity. The list of
 * places lets the doctor edit or delete his own, while a place tied to a provider account has its
 * edit button hidden. setUp signs the doctor in and grants fine location before each test.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.lab.SearchLocationActivity;

/** Consultation places: create one with its point on the map, list, edit, delete. */
public class ConsultPlaceTest extends DoctorTestBase {

    @Before
    public void setUp() throws Exception {
        signInDoctor();
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void doctorCreatesAPlaceWithItsPointOnTheMap() throws Exception {
        DocConsultationLoc_Activity a = start(DocConsultationLoc_Activity.class, null);
        Spinner district = a.findViewById(R.id.hv_district_spinner);
        // The district spinner is filled from the server, so the form is filled only after it has
        // entries.
        await(() -> district.getAdapter() != null && district.getAdapter().getCount() > 0);
        ((EditText) a.findViewById(R.id.location)).setText("City Clinic");
        ((EditText) a.findViewById(R.id.contact)).setText("0484555666");
        ((EditText) a.findViewById(R.id.address)).setText("Marine Drive");
        ((EditText) a.findViewById(R.id.city)).setText("Kochi");
        ((EditText) a.findViewById(R.id.pincode)).setText("682031");

        click(a, R.id.btnCreate);
        // The first create, made before any point is marked, is refused with a toast.
        assertEquals("Please mark your location", toast());

        click(a, R.id.btnLocation);
        Intent picker = forResult(a);
        assertEquals(SearchLocationActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns latitude and longitude as string extras named "lat" and "long".
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", "9.98").putExtra("long", "76.28"));

        click(a, R.id.btnCreate);
        // A successful create moves on to the doctor's calendar.
        Intent next = nextStarted(a);
        assertEquals(DocCalendar_Activity.class.getName(), next.getComponent().getClassName());
        JSONObject row = table("consult_locations").stream()
                .filter(r -> r.optInt("doctor") == doctor.roleId).findFirst().get();
        assertEquals("City Clinic", row.getString("location"));
        assertEquals("0484555666", row.getString("contact_number"));
        // No district is chosen, so the spinner's default entry is sent, which the server stores
        // as "1".
        assertEquals("1", row.getString("district"));
        assertEquals("9.98", row.getString("latitude"));
        assertEquals("76.28", row.getString("longitude"));
    }

    @Test
    public void doctorEditsAndDeletesHisPlacesButNotAProvidersOne() throws Exception {
        JSONObject clinic = place("Old Clinic");
        stubserver.Store.Account provider;
        synchronized (store()) {
            provider = store().createAccount(stubserver.Store.ROLE_PROVIDER, "lake" + next(), "secret1",
                    new JSONObject().put("name", "Lakeshore Hospital"));
        }
        // The place is marked with status "0" and tied to the provider account, which makes it a
        // provider's place in the doctor's list.
        JSONObject hospital = place("Lakeshore Hospital").put("status", "0").put("hcp", provider.roleId);
        DocConsultationLoc_Activity a = start(DocConsultationLoc_Activity.class, null);
        // The cancel button shows the list of the doctor's places.
        click(a, R.id.dc_btnCancel);
        ListView list = a.findViewById(R.id.dc_cancel_lv);
        await(() -> count(list) == 2);
        assertEquals("Old Clinic", text(row(list, 0), R.id.txt_loc));
        assertEquals("0484222333", text(row(list, 0), R.id.txt_phone));
        // The provider's place hides its edit button, so the doctor cannot change it.
        assertEquals(android.view.View.GONE, row(list, 1).findViewById(R.id.editlocation).getVisibility());

        // Edit opens EditDoctorLocation with the place's values; saving sends them to the stand-in.
        click(row(list, 0).findViewById(R.id.editlocation));
        // Edit starts EditDoctorLocation for a result and passes the place's current values as
        // extras.
        Intent edit = forResult(a);
        assertEquals("Old Clinic", edit.getStringExtra("location"));
        EditDoctorLocation e = start(EditDoctorLocation.class, edit);
        await(() -> ((Spinner) e.findViewById(R.id.hv_district_spinner)).getAdapter() != null);
        // frame lets the filled district spinner take the place's values before the name is
        // changed.
        frame();
        ((EditText) e.findViewById(R.id.location)).setText("New Clinic");
        click(e, R.id.btnEdit);
        // A successful save finishes the editor.
        await(e::isFinishing);
        assertEquals("New Clinic", stored("consult_locations", clinic.getInt("id")).getString("location"));

        // Deleting asks first, then the row leaves the list and the store.
        click(row(list, 0).findViewById(R.id.delete));
        yes();
        waitToast("Successfully Deleted");
        assertNull(stored("consult_locations", clinic.getInt("id")));
        // The deleted row leaves the on-screen list at once, without reopening the screen.
        assertEquals(1, count(list));
        // The provider's place is left untouched in the store.
        assertEquals("Lakeshore Hospital", stored("consult_locations", hospital.getInt("id")).getString("location"));
    }
}

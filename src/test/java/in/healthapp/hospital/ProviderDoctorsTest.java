/*
 * Tests of the provider's doctor screens: listing linked doctors (link status 1) and pending ones
 * (status 0), removing a link, finding a doctor by mobile or email and asking them to join, and
 * creating, listing and cancelling weekly consultation times. The rows helper is shared with the
 * other test classes for reading back what the screens wrote to the store.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.healthapp.R;
import stubserver.Store;

public class ProviderDoctorsTest extends HospitalTestBase {

    /**
     * Scans a store table under its lock and keeps the rows whose field, read as a string, equals
     * the value's string form, so an int id 7 matches a stored 7 or "7"; a missing field reads as
     * "" and is never matched by a number. The list holds the store's own row objects.
     */
    static List<JSONObject> rows(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store()) {
            for (JSONObject r : store().table(table)) if (r.optString(key).equals(String.valueOf(value))) out.add(r);
        }
        return out;
    }

    @Test
    public void linkedAndPendingDoctorsAreListedAndOneIsRemoved() throws Exception {
        Store.Account hcp = provider("Riverside Hospital");
        Store.Account linked = doctor("Asha", "Menon"), asked = doctor("Ravi", "Nair");
        JSONObject link = link(hcp, linked, 1);
        // A pending request and another provider's doctor, neither of which may appear in the
        // linked list.
        link(hcp, asked, 0);
        link(provider("Other Hospital"), doctor("Not", "Mine"), 1);
        signIn(hcp);

        HospitalViewDoctor_Activity screen = Robolectric.buildActivity(HospitalViewDoctor_Activity.class).setup().get();
        ListView doctors = (ListView) screen.findViewById(R.id.doctorlist);
        // A count of exactly 1 shows both the pending link and the other hospital's doctor were
        // left out.
        idleUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
        View row = row(doctors, 0);
        assertEquals("Asha Menon", ((TextView) row.findViewById(R.id.doctorname)).getText().toString());
        assertEquals("Cardiology", ((TextView) row.findViewById(R.id.department)).getText().toString());

        // The pending list is a separate ListView that is filled only when its button is pressed.
        screen.findViewById(R.id.pending).performClick();
        ListView pending = (ListView) screen.findViewById(R.id.pendinglist);
        idleUntil(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 1);
        assertEquals("Ravi Nair", ((TextView) row(pending, 0).findViewById(R.id.doctorname)).getText().toString());

        // The row view captured before switching tabs is reused to remove Asha; the link's row
        // must vanish from hcp_doctors and the list must empty.
        row.findViewById(R.id.btndelete).performClick();
        yes();
        idleUntil(() -> rows("hcp_doctors", "id", link.optInt("id")).isEmpty());
        idleUntil(() -> doctors.getAdapter().getCount() == 0);
    }

    @Test
    public void aPendingListThatEmptiesOnReloadDropsItsRow() throws Exception {
        Store.Account hcp = provider("Hilltop Hospital");
        JSONObject asked = link(hcp, doctor("Anil", "Varghese"), 0);
        HospitalViewDoctor_Activity screen = Robolectric.buildActivity(HospitalViewDoctor_Activity.class).setup().get();
        ListView pending = (ListView) screen.findViewById(R.id.pendinglist);
        screen.findViewById(R.id.pending).performClick();
        idleUntil(() -> pending.getAdapter() != null && pending.getCount() == 1);

        synchronized (store()) {
            // Changed under the store lock, after the pending row is already on screen, so the
            // next reload comes back empty.
            asked.put("status", 1);   // the doctor accepts meanwhile
        }
        screen.findViewById(R.id.pending).performClick();
        // An empty reload must show the no-data view and clear the old row instead of leaving it
        // listed.
        idleUntil(() -> screen.findViewById(R.id.nodata_rl_id).getVisibility() == View.VISIBLE);
        assertEquals(0, pending.getCount());
    }

    @Test
    public void leavingWhileADeclineIsOutDoesNotCrash() throws Exception {
        Store.Account hcp = provider("Lakeside Hospital");
        link(hcp, doctor("Tara", "Joseph"), 1);
        org.robolectric.android.controller.ActivityController<HospitalViewDoctor_Activity> c =
                Robolectric.buildActivity(HospitalViewDoctor_Activity.class).setup();
        ListView doctors = (ListView) c.get().findViewById(R.id.doctorlist);
        idleUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
        row(doctors, 0).findViewById(R.id.btndelete).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();   // the decline is sent
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Gives the decline's answer time to arrive after the activity is destroyed; the test
        // passes as long as nothing throws.
        idleFor(300);
        // Back from this screen leads to the provider home screen.
        assertEquals(HealthCareHome_Activity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
    }

    @Test
    public void aDoctorFoundByMobileIsAskedToJoin() throws Exception {
        Store.Account hcp = provider("Seaview Hospital");
        Store.Account doc = doctor("Meera", "Pillai");
        HospitalAddDoctor_Activity screen = Robolectric.buildActivity(HospitalAddDoctor_Activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.hosp_mobile_et)).setText(doc.profile.getString("mobile"));
        screen.findViewById(R.id.hosp_find_bt).performClick();
        ListView found = (ListView) screen.findViewById(R.id.hosp_found_lv);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View row = row(found, 0);
        // The search result shows the doctor's first name only, with Add visible because no
        // request exists yet.
        assertEquals("Meera", ((TextView) row.findViewById(R.id.doctorname)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnadd).getVisibility());

        row.findViewById(R.id.btnadd).performClick();
        yes();
        idleUntil(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));
        // the doctor's pending providers are these rows
        List<JSONObject> links = rows("hcp_doctors", "doctor", doc.roleId);
        assertEquals(1, links.size());
        assertEquals(hcp.roleId, links.get(0).getInt("hcp"));
        // The new link is pending (status 0) and points at this provider.
        assertEquals(0, links.get(0).getInt("status"));

        // found again: the request is pending, so no Add
        ((EditText) screen.findViewById(R.id.hosp_email_et)).setText(doc.profile.getString("email"));
        screen.findViewById(R.id.hosp_find_bt).performClick();
        idleUntil(() -> "A request has already been sent to this doctor".equals(ShadowToast.getTextOfLatestToast()));
        // With a request already pending, the found row hides Add.
        assertEquals(View.GONE, row(found, 0).findViewById(R.id.btnadd).getVisibility());
    }

    @Test
    public void consultationTimesAreCreatedListedAndCancelled() throws Exception {
        Store.Account hcp = provider("Central Hospital");
        Store.Account doc = doctor("Joseph", "Kurian");
        JSONObject link = link(hcp, doc, 1);
        JSONObject place = place(hcp, doc, link);
        Intent in = new Intent().putExtra("doc_id", String.valueOf(doc.roleId));

        HospitalDoctorConsultTimeActivity create = Robolectric.buildActivity(HospitalDoctorConsultTimeActivity.class, in).setup().get();
        // Lets the screen's initial loading finish before the weekday picker is opened.
        idleFor(300);
        create.findViewById(R.id.spinnerweekdays).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 2 of the multi-choice list are ticked, then yes() confirms the choice.
        days.getListView().performItemClick(null, 0, 0);   // Monday
        days.getListView().performItemClick(null, 2, 2);   // Wednesday
        yes();
        ((TextView) create.findViewById(R.id.tv_fromTime)).setText("9:00");
        ((TextView) create.findViewById(R.id.tv_toTime)).setText("13:30");
        create.findViewById(R.id.btnSubmit).performClick();
        assertEquals(HospitalViewDoctor_Activity.class.getName(), nextStarted(create).getComponent().getClassName());
        List<JSONObject> times = rows("consult_times", "location", place.getInt("id"));
        assertEquals(2, times.size());
        assertEquals("09:00:00", times.get(0).getString("start"));
        assertEquals("13:30:00", times.get(0).getString("end"));
        // Weekdays use Calendar numbering, Sunday 1, so Monday is stored as 2 and Wednesday as 4;
        // one row is written per chosen day.
        assertEquals(2, times.get(0).getInt("weekday"));
        assertEquals(4, times.get(1).getInt("weekday"));

        // A second instance of the same activity shows the cancel list, since the first has
        // navigated away after submit.
        HospitalDoctorConsultTimeActivity list = Robolectric.buildActivity(HospitalDoctorConsultTimeActivity.class, in).setup().get();
        list.findViewById(R.id.dc_btnCancel).performClick();
        ListView lv = (ListView) list.findViewById(R.id.dc_cancel_lv);
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View first = row(lv, 0);
        assertEquals("Monday", ((TextView) first.findViewById(R.id.txtWeekday)).getText().toString());
        assertEquals("09:00 to 13:30", ((TextView) first.findViewById(R.id.txtTime)).getText().toString());
        first.findViewById(R.id.calendar_delete_iv).performClick();
        yes();
        // The id is read once before the wait so the polled condition needs no JSONException
        // handling.
        int placeId = place.getInt("id");
        idleUntil(() -> rows("consult_times", "location", placeId).size() == 1);
        // Deleting the first listed time removes that exact row by id, leaving only Wednesday's.
        assertNull(store().row("consult_times", times.get(0).getInt("id")));
    }
}

package in.healthapp.custC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.DirectRequestHomeVisitActivity;
import in.healthapp.customer.PatientHomeVisit_Activity;
import in.healthapp.customer.PatientMyFamilyHome_Activity;
import stubserver.Store;

/** A patient's request for a lab's home visit: from the lab search, and in three steps. */
public class HomeVisitTest extends CustCTestBase {

    @Test
    public void aDirectRequestFromTheLabSearchIsStoredForThatLab() throws Exception {
        Store.Account p = signedInPatient("Divya");
        Store.Account lab = lab("Sunrise Labs");
        DirectRequestHomeVisitActivity screen = direct(lab, "", "");
        assertTrue(texts(screen).contains("Divya Test"));

        LocalDate day = LocalDate.now().plusDays(2);
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, day);
        ((EditText) screen.findViewById(R.id.hv_desc_et)).setText("Fasting blood sugar");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ordersection).getVisibility());

        screen.findViewById(R.id.hv_time_tv).performClick();
        pickTime(screen, 9, 5);
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("12 Park Road");
        ((EditText) screen.findViewById(R.id.hv_area_etv)).setText("Kaloor");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("682017");
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        idleUntil(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();

        idleUntil(screen::isFinishing);
        assertEquals("Home visit request sent successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject v = last("home_visits");
        assertEquals(p.username, v.getString("patient"));
        assertEquals(lab.roleId, v.getInt("lab"));
        assertEquals(day + " 09:05", v.getString("visit_on"));
        assertEquals("Fasting blood sugar", v.getString("description"));
        assertEquals("12 Park Road", v.getString("address"));
        assertEquals("1", v.getString("district"));
        assertEquals(0, v.getInt("status"));
    }

    @Test
    public void aFamilyMembersVisitIsRequestedInThreeSteps() throws Exception {
        Store.Account head = signedInPatient("Suresh");
        Store.Account member = patient("Amma");
        family(head, member);
        String labName = "Hill View Labs " + seq();
        Store.Account lab = lab(labName);

        PatientHomeVisit_Activity screen = start(PatientHomeVisit_Activity.class, member.username, "Amma Test");
        ListView labs = screen.findViewById(R.id.hv_listview);
        ((EditText) screen.findViewById(R.id.searchlab_et_id)).setText(labName);
        screen.findViewById(R.id.btn_hv_searchLab).performClick();
        idleUntil(() -> labs.getAdapter() != null && adapterOf(labs).getCount() == 1
                && textsOf(row(labs, 0)).contains(labName));
        row(labs, 0).findViewById(R.id.btn_hv_notify).performClick();
        settle();
        assertTrue(texts(screen).toString(), texts(screen).contains("Amma Test"));

        LocalDate day = LocalDate.now().plusDays(1);
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, day);
        ((EditText) screen.findViewById(R.id.hv_desc_et)).setText("Thyroid profile");
        screen.findViewById(R.id.btnNext).performClick();
        settle();
        assertTrue(texts(screen).contains(member.username));

        screen.findViewById(R.id.hv_time_tv).performClick();
        pickTime(screen, 17, 45);
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("4 Temple Street");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        idleUntil(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();

        Intent home = nextStarted(screen);
        assertEquals(PatientMyFamilyHome_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(member.username, home.getStringExtra("health_app_id"));
        JSONObject v = last("home_visits");
        assertEquals(member.username, v.getString("patient"));
        assertEquals(lab.roleId, v.getInt("lab"));
        assertEquals(day + " 17:45", v.getString("visit_on"));
        assertEquals("Thyroid profile", v.getString("description"));
        assertEquals(head.profile.getString("mobile"), v.getString("contact_number"));
    }

    @Test
    public void aRequestIsCheckedBeforeSendingAndRefusedForSomeoneElse() throws Exception {
        Store.Account p = signedInPatient("Hari");
        Store.Account stranger = patient("Other");
        Store.Account lab = lab("Valley Labs");
        int before = store().table("home_visits").size();
        DirectRequestHomeVisitActivity screen = direct(lab, stranger.username, "Other Test");

        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter a date", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, LocalDate.now().plusDays(3));
        screen.findViewById(R.id.btnNext).performClick();
        screen.findViewById(R.id.hv_time_tv).performClick();
        pickTime(screen, 11, 0);
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        idleUntil(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter address", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("7 Lake View");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("6820");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please provide valid pincode", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("");
        screen.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> "Error!! Please Try Again Later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, store().table("home_visits").size());
        assertTrue(!screen.isFinishing());
    }

    static DirectRequestHomeVisitActivity direct(Store.Account lab, String healthAppId, String name) {
        Intent i = new Intent(context(), DirectRequestHomeVisitActivity.class);
        i.putExtra("starttime", "08:00:00");
        i.putExtra("closetime", "20:00:00");
        i.putExtra("labId", String.valueOf(lab.roleId));
        i.putExtra("health_app_id", healthAppId);
        i.putExtra("name", name);
        return Robolectric.buildActivity(DirectRequestHomeVisitActivity.class, i).setup().get();
    }

    static JSONObject last(String table) {
        synchronized (store()) {
            List<JSONObject> rows = store().table(table);
            return rows.get(rows.size() - 1);
        }
    }
}

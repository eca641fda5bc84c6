/*
 * Checks the home-visit booking a patient sends to a lab, and what ends up in the in-memory store.
 * Requests come either directly from the lab search or through three steps. The three steps must
 * run in order through pickSearchedLab, profileStep and orderStep: lab, then date and description,
 * then time and address. direct builds the intent the lab search would send, including the lab's
 * hours. The tests cover storage for the patient or a family member, sharing a note with the lab,
 * time bounds set by the chosen lab's hours, and form checks. last reads the newest row of a store
 * table under the store's lock.
 */
package in.healthapp.patientlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.LocalDate;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.DirectRequestHomeVisitActivity;
import in.healthapp.customer.PatientHomeVisit_Activity;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.customer.cust_adapter.PatientNoteRecyclerAdapter;
import in.healthapp.customer.PatientLabRequest_Activity;
import in.healthapp.customer.PatientMyFamilyHome_Activity;
import in.healthapp.lab.HomeVisitRequestActivity;
import in.healthapp.lab.lab_adapter.LabListAdapter;
import stubserver.Store;

/** A patient's request for a lab's home visit: from the lab search, and in three steps. */
public class HomeVisitTest extends PatientLabTestBase {

    @Test
    public void aDirectRequestFromTheLabSearchIsStoredForThatLab() throws Exception {
        Store.Account p = signedInPatient("Divya");
        Store.Account lab = lab("Sunrise Labs");
        // Empty id and name book for the signed-in patient, whose name the screen shows.
        DirectRequestHomeVisitActivity screen = direct(lab, "", "");
        assertTrue(texts(screen).contains("Divya Test"));

        LocalDate day = LocalDate.now().plusDays(2);
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, day);
        ((EditText) screen.findViewById(R.id.hv_desc_et)).setText("Fasting blood sugar");
        // Next moves from the date section to the order section, which holds time and address.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ordersection).getVisibility());

        screen.findViewById(R.id.hv_time_tv).performClick();
        pickTime(screen, 9, 5);
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("12 Park Road");
        ((EditText) screen.findViewById(R.id.hv_area_etv)).setText("Kaloor");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("682017");
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        // The district list loads asynchronously. Settling after it arrives lets its first entry
        // be selected, which is stored as district "1".
        waitFor(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();

        // A successful send finishes the screen.
        waitFor(screen::isFinishing);
        assertEquals("Home visit request sent successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject v = last("home_visits");
        assertEquals(p.username, v.getString("patient"));
        assertEquals(lab.roleId, v.getInt("lab"));
        // visit_on joins the ISO date with the time as zero-padded 24-hour HH:mm, so 9 and 5
        // become 09:05.
        assertEquals(day + " 09:05", v.getString("visit_on"));
        assertEquals("Fasting blood sugar", v.getString("description"));
        assertEquals("12 Park Road", v.getString("address"));
        assertEquals("1", v.getString("district"));
        // A new request is stored with status 0.
        assertEquals(0, v.getInt("status"));

        // The lab is given a coupon and signed in. Its request list should then hold exactly this
        // one request, under the patient's name.
        giveCoupon(lab);
        signIn(lab);
        HomeVisitRequestActivity labScreen = Robolectric.buildActivity(HomeVisitRequestActivity.class).setup().get();
        ListView requests = labScreen.findViewById(R.id.list);
        waitFor(() -> requests.getAdapter() != null && adapterOf(requests).getCount() == 1);
        assertTrue(textsOf(row(requests, 0)).contains("Divya Test"));
    }

    @Test
    public void aFamilyMembersVisitIsRequestedInThreeSteps() throws Exception {
        Store.Account head = signedInPatient("Suresh");
        Store.Account member = patient("Amma");
        family(head, member);
        // seq makes the lab name unique, so the name search in pickSearchedLab finds exactly one
        // row.
        String labName = "Hill View Labs " + seq();
        Store.Account lab = lab(labName);

        PatientHomeVisit_Activity screen = start(PatientHomeVisit_Activity.class, member.username, "Amma Test");
        pickSearchedLab(screen, labName);
        assertTrue(texts(screen).toString(), texts(screen).contains("Amma Test"));
        // The Lab Requests tab tapped offline stays on the booking and keeps what it holds.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the offline tap has been
        // checked.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.home_rl_settings).performClick();
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        // The network must be back before the next steps, which reach the store.
        shadowOf(cm).setActiveNetworkInfo(online);
        LocalDate day = LocalDate.now().plusDays(1);
        profileStep(screen, day, "Thyroid profile");
        // After the profile step the screen shows the member's id.
        assertTrue(texts(screen).contains(member.username));
        orderStep(screen, 17, 45, "4 Temple Street");

        Intent home = nextStarted(screen);
        // Booking for a family member returns to the family home screen, passing that member's id.
        assertEquals(PatientMyFamilyHome_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(member.username, home.getStringExtra("health_app_id"));
        JSONObject v = last("home_visits");
        assertEquals(member.username, v.getString("patient"));
        assertEquals(lab.roleId, v.getInt("lab"));
        assertEquals(day + " 17:45", v.getString("visit_on"));
        assertEquals("Thyroid profile", v.getString("description"));
        // The contact number stored is the head's mobile, not the member's.
        assertEquals(head.profile.getString("mobile"), v.getString("contact_number"));

        PatientLabRequest_Activity requests = start(PatientLabRequest_Activity.class, member.username, "Amma Test");
        ListView pending = requests.findViewById(R.id.lr_list_labrequest);
        // The same request then appears as the member's one pending lab request, with name, lab
        // and description.
        waitFor(() -> pending.getAdapter() != null && adapterOf(pending).getCount() == 1);
        assertTrue(textsOf(row(pending, 0)).containsAll(java.util.Arrays.asList("Amma Test", labName, "Thyroid profile")));
    }

    @Test
    public void aRequestOpenedWithABookingsNoteSharesTheNoteWithTheLab() throws Exception {
        Store.Account p = signedInPatient("Rekha");
        String labName = "Lotus Labs " + seq();
        Store.Account lab = lab(labName);
        JSONObject note = new JSONObject();
        // The note row is added under the store's lock, as the other direct edits here are.
        synchronized (store()) {
            note.put("id", store().nextId("appointment_notes")).put("appointment", 0).put("doctor", 0).put("patient", p.username)
                    .put("note", "HbA1c and lipid profile").put("created", "2026-01-02 12:00:00")
                    .put("images", new org.json.JSONArray().put(new JSONObject().put("id", 901).put("fileName", "rx.png")));
            store().table("appointment_notes").add(note);
        }
        // The static selection names image 901 as the ticked file of the note, and the shared note
        // must carry that id.
        PatientNoteRecyclerAdapter.selectedFilePathID = new java.util.ArrayList<>(java.util.Arrays.asList("901"));

        Intent i = new Intent(context(), PatientHomeVisit_Activity.class);
        // The noteid extra makes the booking share that note with the chosen lab.
        i.putExtra("noteid", note.getString("id")).putExtra("health_app_id", "").putExtra("name", "");
        PatientHomeVisit_Activity screen = Robolectric.buildActivity(PatientHomeVisit_Activity.class, i).setup().get();
        pickSearchedLab(screen, labName);
        profileStep(screen, LocalDate.now().plusDays(2), "As in the note");
        orderStep(screen, 10, 15, "9 Canal Road");

        Intent home = nextStarted(screen);
        // A booking for the patient's own account returns to the patient home screen.
        assertEquals(PatientHome_Activity.class.getName(), home.getComponent().getClassName());
        JSONObject shared = last("lab_shared_notes");
        // The shared note is linked to the visit just stored, to its lab and to the note id.
        assertEquals(last("home_visits").getInt("id"), shared.getInt("home_visit"));
        assertEquals(lab.roleId, shared.getInt("lab"));
        assertEquals(note.getInt("id"), shared.getInt("notes_id"));
        assertEquals(901, shared.getJSONArray("images").getInt(0));
    }

    @Test
    public void aNearbyLabPickedAfterAnotherBoundsTheVisitTimeByItsOwnHours() throws Exception {
        Store.Account p = signedInPatient("Vinod");
        String word = "Orchid" + seq();
        // Two labs share one word, so the first name search and the nearby search can each find a
        // different one. Only the Corner lab is given a location and hours of 14:00 to 18:00.
        lab(word + " City Lab");
        Store.Account near = lab(word + " Corner Lab");
        synchronized (store()) {
            near.profile.put("latitude", "12.9720").put("longitude", "77.5950").put("start_time", "14:00:00").put("close_time", "18:00:00");
        }
        // Location permission plus an enabled GPS provider with a last known fix lets the screen
        // run its nearby search.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Network location off: the GPS alone serves the nearby search.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PatientHomeVisit_Activity screen = start(PatientHomeVisit_Activity.class, "", "");
        // Another lab is picked first, so the checks below show that the later choice replaces it.
        pickSearchedLab(screen, word + " City Lab");

        // Reopening lab selection brings back the list, to be filtered by distance.
        screen.findViewById(R.id.hv_selectlab_btn).performClick();
        settle();
        ListView again = screen.findViewById(R.id.hv_listview);
        screen.findViewById(R.id.filter_ll_id).performClick();
        settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner districts = filter.findViewById(R.id.spinnerdistrict);
        waitFor(() -> districts.getAdapter() != null);
        settle();
        ((Spinner) filter.findViewById(R.id.hv_nearestLab_spinner)).setSelection(1);
        settle();
        // Choosing a distance clears the search text, which reloads the whole list: let it come first.
        View page = screen.getFragmentManager().findFragmentById(R.id.hv_fragment_holder).getView();
        waitFor(() -> page.findViewById(R.id.loading_rl_id).getVisibility() == View.GONE);
        filter.findViewById(R.id.apply_filter_id).performClick();
        // After the filter is applied, the first row must be the Corner lab, which is then picked.
        waitFor(() -> again.getAdapter() instanceof LabListAdapter && textsOf(row(again, 0)).contains(word + " Corner Lab"));
        row(again, 0).findViewById(R.id.btn_hv_notify).performClick();
        settle();

        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, LocalDate.now().plusDays(1));
        screen.findViewById(R.id.btnNext).performClick();
        settle();
        screen.findViewById(R.id.hv_time_tv).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // 9:00 lies outside the new lab's 14:00 to 18:00 hours and 15:00 inside, so the picker's
        // bounds follow the lab picked last.
        assertTrue(time.isOutOfRange(new Timepoint(9, 0)));
        assertTrue(!time.isOutOfRange(new Timepoint(15, 0)));
        pickTime(screen, 15, 0);
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("2 MG Road");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Bengaluru");
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        waitFor(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Home visit request sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored request names the lab picked last.
        assertEquals(near.roleId, last("home_visits").getInt("lab"));
    }

    @Test
    public void aRequestIsCheckedBeforeSendingAndRefusedForSomeoneElse() throws Exception {
        Store.Account p = signedInPatient("Hari");
        Store.Account stranger = patient("Other");
        Store.Account lab = lab("Valley Labs");
        synchronized (store()) {
            // Empty hours leave the time picker unbounded.
            lab.profile.put("start_time", "").put("close_time", "");
        }
        // The row count taken now proves that the refused send stores nothing.
        int before = store().table("home_visits").size();
        // The request is for a patient who is neither the signed-in one nor a family member.
        DirectRequestHomeVisitActivity screen = direct(lab, stranger.username, "Other Test");

        screen.findViewById(R.id.btnNext).performClick();
        // Next with no date is stopped by a toast before the form moves on.
        assertEquals("Please enter a date", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, LocalDate.now().plusDays(3));
        screen.findViewById(R.id.btnNext).performClick();
        screen.findViewById(R.id.hv_time_tv).performClick();
        settle();
        // The lab gave no hours: any time of the day can be picked.
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("TimePickerDialog");
        assertTrue(!time.isOutOfRange(new Timepoint(11, 0)));
        pickTime(screen, 11, 0);
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        waitFor(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();
        // Next with no address is stopped likewise.
        assertEquals("Please enter address", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText("7 Lake View");
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("6820");
        screen.findViewById(R.id.btnNext).performClick();
        // A four-digit pincode is refused.
        assertEquals("Please provide valid pincode", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.hv_pincode_etv)).setText("");
        // With the pincode emptied, the form checks pass, but the send for the other patient
        // fails. The error toast shows, no row is added and the screen stays open.
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Error!! Please Try Again Later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, store().table("home_visits").size());
        assertTrue(!screen.isFinishing());
    }

    /** Step 1: searches the lab by name and picks it. */
    static void pickSearchedLab(PatientHomeVisit_Activity screen, String labName) {
        ListView labs = screen.findViewById(R.id.hv_listview);
        View page = screen.getFragmentManager().findFragmentById(R.id.hv_fragment_holder).getView();
        // The whole list loads when the page opens. Waiting for that load and for the network to
        // be idle keeps it from overwriting the search results.
        waitFor(() -> page.findViewById(R.id.loading_rl_id).getVisibility() == View.GONE);
        awaitNetworkIdle();
        ((EditText) screen.findViewById(R.id.searchlab_et_id)).setText(labName);
        screen.findViewById(R.id.btn_hv_searchLab).performClick();
        // The wait ends only when the search has narrowed the list to the one named lab.
        waitFor(() -> labs.getAdapter() != null && adapterOf(labs).getCount() == 1 && textsOf(row(labs, 0)).contains(labName));
        // The row's button picks that lab and moves to the next step.
        row(labs, 0).findViewById(R.id.btn_hv_notify).performClick();
        settle();
    }

    /** Step 2: the visit date and description, then Next. */
    static void profileStep(PatientHomeVisit_Activity screen, LocalDate day, String description) {
        screen.findViewById(R.id.hv_date_tv).performClick();
        pickDate(screen, day);
        ((EditText) screen.findViewById(R.id.hv_desc_et)).setText(description);
        screen.findViewById(R.id.btnNext).performClick();
        settle();
    }

    /** Step 3: time, address and city (Kochi) with the first country, state and district, then Submit. */
    static void orderStep(PatientHomeVisit_Activity screen, int hour, int minute, String address) {
        screen.findViewById(R.id.hv_time_tv).performClick();
        pickTime(screen, hour, minute);
        ((EditText) screen.findViewById(R.id.hv_addr_etv)).setText(address);
        ((EditText) screen.findViewById(R.id.hv_city_etv)).setText("Kochi");
        Spinner district = screen.findViewById(R.id.hv_district_spinner);
        waitFor(() -> district.getAdapter() != null);
        settle();
        screen.findViewById(R.id.btnNext).performClick();
    }

    static DirectRequestHomeVisitActivity direct(Store.Account lab, String healthAppId, String name) {
        Intent i = new Intent(context(), DirectRequestHomeVisitActivity.class);
        // As the lab search passes them: the lab's own hours.
        i.putExtra("starttime", lab.profile.optString("start_time"));
        i.putExtra("closetime", lab.profile.optString("close_time"));
        // The lab id travels as a string.
        i.putExtra("labId", String.valueOf(lab.roleId));
        i.putExtra("health_app_id", healthAppId);
        i.putExtra("name", name);
        return Robolectric.buildActivity(DirectRequestHomeVisitActivity.class, i).setup().get();
    }

    static JSONObject last(String table) {
        synchronized (store()) {
            List<JSONObject> rows = store().table(table);
            // Throws IndexOutOfBoundsException when the table is empty, since the index becomes
            // -1.
            return rows.get(rows.size() - 1);
        }
    }
}

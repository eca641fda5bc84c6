/*
 * Drives the patient's bookings screen: upcoming and previous appointments, rating a visit, and
 * sharing a visit's doctor note with a pharmacy or a lab. Accounts, appointments and notes come
 * from PatientTestSupport helpers, while pharmacy adds a confirmed provider that never signs in.
 * Sharing runs from the gallery to a two-item chooser: item 0 leads to a lab home-visit request
 * and item 1 to the pharmacy list. Each test ends by finding the row the app wrote to
 * hcp_shared_notes or lab_shared_notes. The file selection travels between screens in the static
 * PatientNoteRecyclerAdapter.selectedFilePathID, and the home-visit order reads static fields of
 * PatientHomeVisit_Activity.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.customer.cust_fragment.HomeVisitOrderFragment;
import in.healthapp.customer.PatientMyBookingActivity;
import in.healthapp.customer.PatientNoteGallery_Activity;
import in.healthapp.customer.Patient_PharmacyCardClick_Activity;
import in.healthapp.customer.SharePharmacy_Activity;
import in.healthapp.customer.cust_adapter.PatientNoteRecyclerAdapter;
import stubserver.Store;

public class BookingsTest extends PatientTestSupport {

    static String day(int offset) {
        // Offsets from now by whole days, in local time. The long constant keeps the product from
        // overflowing int, so day(-2) is two days back and day(3) is three days ahead.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static String shown(String isoDate) throws Exception {
        // Rewrites a yyyy-MM-dd date as dd/MM/yyyy, the way the booking rows show it.
        return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(isoDate));
    }

    static Store.Account pharmacy(String name) throws Exception {
        synchronized (store()) {
            // "pharma" plus unique() keeps usernames apart. The name passed in is what rowNamed
            // later looks for.
            Store.Account pharmacy = store().createAccount(Store.ROLE_PROVIDER, "pharma" + unique(), "secret1", new JSONObject()
                    .put("name", name).put("provider_type", "3").put("mobile", "9000011111").put("land_phone", "0484123456")
                    .put("address_line_1", "Broadway").put("country", "1").put("state", "1").put("district", "1")
                    .put("facilities", new JSONArray().put(1)).put("optional_land_phone", new JSONArray()).put("optional_mobile", new JSONArray())
                    .put("images", new JSONArray()));
            // Confirmed but never signed in, so the patient stays the session user.
            pharmacy.confirm = true;
            return pharmacy;
        }
    }

    static int rowNamed(ListView list, String name) {
        // Waits for the first reply to fill the list, then scans the rows by name_id. A missing
        // name fails with an AssertionError rather than an index error.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.name_id)).getText().toString().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    static void choose(AlertDialog dialog, int item) {
        ListView items = dialog.getListView();
        // The item view is built fresh for the click. Idling the main looper afterwards runs what
        // the item click posted, such as starting the next screen.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private PatientMyBookingActivity bookings() {
        // With empty health_app_id and name extras, the screen lists the signed-in patient's own
        // bookings.
        return open(PatientMyBookingActivity.class, intent(PatientMyBookingActivity.class).putExtra("health_app_id", "").putExtra("name", ""));
    }

    @Test
    public void upcomingAndPreviousBookingsAndRatingAVisit() throws Exception {
        Store.Account a = patient("Nisha", "Roy");
        Store.Account doc = doctor("Sunil", "Kumar");
        // Sets up two future appointments for this patient, one past visit, and one future
        // appointment of another patient that must not be listed.
        appointment(doc, a.username, day(3), 1, "City Clinic");
        appointment(doctor("SANDRA", "Nair"), a.username, day(5), 0, "City Clinic");
        JSONObject visited = appointment(doc, a.username, day(-2), 4, "Town Hospital");
        appointment(doc, "someoneelse1", day(4), 1, "City Clinic");
        signIn(a);

        PatientMyBookingActivity screen = bookings();
        ListView upcoming = screen.findViewById(R.id.upcominglist);
        // Only this patient's future appointments are upcoming, earliest first. Status 1 reads
        // Approved and status 0 reads Pending Approval.
        rows(upcoming, 2);
        View first = row(upcoming, 0);
        assertEquals("Dr. Sunil Kumar", ((TextView) first.findViewById(R.id.doctorname)).getText().toString());
        assertEquals(shown(day(3)), ((TextView) first.findViewById(R.id.consultdate)).getText().toString());
        assertEquals("10:30", ((TextView) first.findViewById(R.id.requesttime)).getText().toString());
        assertEquals("Approved", ((TextView) first.findViewById(R.id.status)).getText().toString());
        assertEquals("Pending Approval", ((TextView) row(upcoming, 1).findViewById(R.id.status)).getText().toString());
        assertEquals("Dr. SANDRA Nair", ((TextView) row(upcoming, 1).findViewById(R.id.doctorname)).getText().toString());

        click(screen, R.id.previous);
        ListView previous = screen.findViewById(R.id.previouslist);
        rows(previous, 1);
        View past = row(previous, 0);
        assertEquals("Visited", ((TextView) past.findViewById(R.id.status)).getText().toString());
        assertEquals("Town Hospital", ((TextView) past.findViewById(R.id.location)).getText().toString());
        // This visit has no note, so the notes button is hidden.
        assertEquals(View.GONE, past.findViewById(R.id.viewnotes).getVisibility());

        past.findViewById(R.id.btnFeedback).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.lr_btn_submit).performClick();
        assertEquals("Please enter a title for the feedback!", toast());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(0);
        rate.findViewById(R.id.lr_btn_submit).performClick();
        assertEquals("Please provide a minimum rating of atleast 1!", toast());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2);
        ((EditText) rate.findViewById(R.id.rate_title)).setText("Long wait");
        ((EditText) rate.findViewById(R.id.rate_description)).setText("Waited an hour");
        // With rating 2, a title and a description, the rating is saved against the appointment.
        // The save goes over the network, so the test waits for the row.
        rate.findViewById(R.id.lr_btn_submit).performClick();
        idleUntil(() -> find("ratings", "appointment", visited.optInt("id")) != null);
        JSONObject rating = find("ratings", "appointment", visited.getInt("id"));
        // The doctor stored with the rating is the appointment's doctor.
        assertEquals(doc.roleId, rating.getInt("doctor"));
        assertEquals(2.0, rating.getDouble("rating"), 0.01);
        assertEquals("Waited an hour", rating.getString("feedback"));
        // Once the visit is rated, its feedback button is hidden.
        idleUntil(() -> past.findViewById(R.id.btnFeedback).getVisibility() == View.GONE);
    }

    @Test
    public void aBookingsNoteWithFilesIsSharedWithAPharmacy() throws Exception {
        Store.Account a = patient("Omana", "Sen");
        Store.Account doc = doctor("Tara", "Bose");
        JSONObject visited = appointment(doc, a.username, day(-1), 4, "Tara Clinic");
        // A note with two files; the second one is ticked later.
        JSONObject n = note(visited, "Take rest for a week", "scan.jpg", "xray.jpg");
        Store.Account pharmacy = pharmacy("MedPlus Pharmacy");
        signIn(a);
        PatientMyBookingActivity screen = bookings();
        click(screen, R.id.previous);
        ListView previous = screen.findViewById(R.id.previouslist);
        rows(previous, 1);
        View past = row(previous, 0);
        assertEquals(View.VISIBLE, past.findViewById(R.id.viewnotes).getVisibility());
        past.findViewById(R.id.viewnotes).performClick();
        Intent galleryIntent = nextStarted(screen);
        // withimage marks a note that has files, and noteid carries the note's id as a string.
        assertEquals("withimage", galleryIntent.getStringExtra("checkimage"));
        assertEquals(String.valueOf(n.getInt("id")), galleryIntent.getStringExtra("noteid"));

        PatientNoteGallery_Activity gallery = open(PatientNoteGallery_Activity.class, galleryIntent);
        assertTrue(texts(gallery).contains("Take rest for a week, "));
        assertTrue(texts(gallery).contains("Tara Bose"));
        RecyclerView grid = gallery.findViewById(R.id.recylerView);
        // Waits until the grid has laid out both files before ticking one.
        idleUntil(() -> grid.getChildCount() == 2);
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.selectCheckBox)).setChecked(true);
        int chosen = n.getJSONArray("images").getJSONObject(1).getInt("id");
        // Ticking stores the image id as a string in the static list that the share screens read
        // later.
        assertEquals(String.valueOf(chosen), PatientNoteRecyclerAdapter.selectedFilePathID.get(0));

        // share with a lab: a home-visit request carrying the note
        click(gallery, R.id.share_bt_id);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 leads to a home-visit request carrying the note's id, with health_app_id passed
        // on empty.
        choose(choose, 0);
        Intent lab = nextStarted(gallery);
        assertEquals(PatientHomeVisit_Activity.class.getName(), lab.getComponent().getClassName());
        assertEquals(String.valueOf(n.getInt("id")), lab.getStringExtra("noteid"));
        assertEquals("", lab.getStringExtra("health_app_id"));

        click(gallery, R.id.share_bt_id);
        // The chooser is shown again on each tap; item 1 opens the pharmacy list.
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        SharePharmacy_Activity pharmacies = open(SharePharmacy_Activity.class, nextStarted(gallery));
        ListView list = pharmacies.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        row(list, rowNamed(list, "MedPlus Pharmacy")).findViewById(R.id.btnselect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Select, then the positive button, shares the note and returns to the bookings screen.
        Intent done = nextStarted(pharmacies);
        assertEquals(PatientMyBookingActivity.class.getName(), done.getComponent().getClassName());
        JSONObject shared = find("hcp_shared_notes", "hcp", pharmacy.roleId);
        assertNotNull(shared);
        assertEquals(n.getInt("id"), shared.getInt("notes_id"));
        // Only the ticked file is shared: one id, the one at index 1.
        assertEquals(1, shared.getJSONArray("images").length());
        assertEquals(chosen, shared.getJSONArray("images").getInt(0));
        // shared_by is the patient's full name.
        assertEquals("Omana Sen", shared.getString("shared_by"));
    }

    @Test
    public void aNoteWithoutFilesIsSharedFromAPharmacysCard() throws Exception {
        Store.Account a = patient("Preeti", "Ghosh");
        Store.Account doc = doctor("Quasim", "Ali");
        JSONObject n = note(appointment(doc, a.username, day(-4), 4, "Ali Clinic"), "Continue the tablets");
        Store.Account pharmacy = pharmacy("Apollo Pharmacy " + unique());
        signIn(a);
        PatientMyBookingActivity screen = bookings();
        click(screen, R.id.previous);
        ListView previous = screen.findViewById(R.id.previouslist);
        rows(previous, 1);
        row(previous, 0).findViewById(R.id.viewnotes).performClick();
        Intent galleryIntent = nextStarted(screen);
        // A note with no files opens the gallery as withoutimage.
        assertEquals("withoutimage", galleryIntent.getStringExtra("checkimage"));
        PatientNoteGallery_Activity gallery = open(PatientNoteGallery_Activity.class, galleryIntent);
        click(gallery, R.id.share_bt_id);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        SharePharmacy_Activity pharmacies = open(SharePharmacy_Activity.class, nextStarted(gallery));
        ListView list = pharmacies.findViewById(R.id.list);
        String name = pharmacy.profile.getString("name");
        // Tapping the card itself, not the select button, opens the pharmacy's detail screen.
        row(list, rowNamed(list, name)).findViewById(R.id.card_view).performClick();
        Patient_PharmacyCardClick_Activity card = open(Patient_PharmacyCardClick_Activity.class, nextStarted(pharmacies));
        assertTrue(texts(card).contains(name));
        assertTrue(texts(card).contains("Emergency"));
        click(card, R.id.select_pharmacy);
        // Selecting from the card and confirming shares the note, with an empty images list
        // because nothing was ticked.
        confirm();
        assertEquals(PatientMyBookingActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        JSONObject shared = find("hcp_shared_notes", "hcp", pharmacy.roleId);
        assertEquals(n.getInt("id"), shared.getInt("notes_id"));
        assertEquals(0, shared.getJSONArray("images").length());
    }

    @Test
    public void aBookingsNoteIsSharedWithALabThroughAHomeVisitRequest() throws Exception {
        Store.Account a = patient("Radha", "Krishna");
        Store.Account doc = doctor("Sameer", "Sen");
        JSONObject n = note(appointment(doc, a.username, day(-6), 4, "Sen Clinic"), "Repeat the blood test", "cbc.jpg");
        Store.Account lab;
        synchronized (store()) {
            // A confirmed lab account that never signs in.
            lab = store().createAccount(Store.ROLE_LAB, "lab" + unique(), "secret1", new JSONObject().put("lab_name", "Metro Labs")
                    .put("contact_person_mobile", "9111122222").put("country", "1").put("state", "1").put("district", "1"));
            lab.confirm = true;
        }
        signIn(a);
        PatientMyBookingActivity screen = bookings();
        click(screen, R.id.previous);
        ListView previous = screen.findViewById(R.id.previouslist);
        rows(previous, 1);
        row(previous, 0).findViewById(R.id.viewnotes).performClick();
        PatientNoteGallery_Activity gallery = open(PatientNoteGallery_Activity.class, nextStarted(screen));
        RecyclerView grid = gallery.findViewById(R.id.recylerView);
        // Waits for the single file to be laid out, then ticks it.
        idleUntil(() -> grid.getChildCount() == 1);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.selectCheckBox)).setChecked(true);
        click(gallery, R.id.share_bt_id);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        PatientHomeVisit_Activity visit = open(PatientHomeVisit_Activity.class, nextStarted(gallery));

        // the lab and the day picked in the first two steps, then the order step's form
        PatientHomeVisit_Activity.labId = String.valueOf(lab.roleId);
        // Two days ahead, written without leading zeros; visitOn adds the time with seconds.
        String when = new SimpleDateFormat("yyyy-M-d").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        PatientHomeVisit_Activity.visitOnDate = when;
        PatientHomeVisit_Activity.visitOnTime = "9:30";
        PatientHomeVisit_Activity.visitOn = when + " 9:30:00";
        // commitNow attaches the order step at once, so its views exist for the lines that follow.
        visit.getFragmentManager().beginTransaction().replace(R.id.hv_fragment_holder, new HomeVisitOrderFragment()).commitNow();
        // The fragment fills districtId once its data loads, so the form is only filled after
        // that.
        idleUntil(() -> PatientHomeVisit_Activity.districtId.length() > 0);
        ((EditText) visit.findViewById(R.id.hv_addr_etv)).setText("4 Church Lane");
        ((EditText) visit.findViewById(R.id.hv_city_etv)).setText("Kochi");
        // Called directly rather than through a button; on success the app moves on to the patient
        // home screen.
        visit.orderHomeVisit();
        Intent home = nextStarted(visit);
        assertEquals(PatientHome_Activity.class.getName(), home.getComponent().getClassName());
        JSONObject shared = find("lab_shared_notes", "notes_id", n.getInt("id"));
        assertNotNull(shared);
        assertEquals(lab.roleId, shared.getInt("lab"));
        // The shared-note row points at the home visit just created for this lab, and it keeps the
        // ticked image id and the patient.
        assertEquals(find("home_visits", "lab", lab.roleId).getInt("id"), shared.getInt("home_visit"));
        assertEquals(n.getJSONArray("images").getJSONObject(0).getInt("id"), shared.getJSONArray("images").getInt(0));
        assertEquals(a.username, shared.getString("patient"));
    }
}

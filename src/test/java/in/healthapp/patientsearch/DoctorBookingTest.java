/*
 * Checks the patient's doctor-details screen, DoctorAppointmentDetails, under Robolectric against
 * the stub server's Store. Tests seed a doctor, his places, consultation times and out-of-station
 * rows through base helpers. They reach the screen through the search's doctors tab or a
 * hand-built Intent, pick a day in the date strip, read the slot grid, and book through the time
 * picker and confirmation dialog. Bookings are checked in the appointments table filtered by
 * patient username, and refusals by the latest toast. Surnames come from unique, and the search
 * waits for exactly one doctor.
 */
package in.healthapp.patientsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.DoctorAppointmentDetails;
import in.healthapp.customer.PatientCalendar_Activity;
import in.healthapp.customer.PatientHomeSearch_Activity;
import in.healthapp.customer.cust_fragment.PatientHomeSearchDoctorsFragment;
import in.healthapp.lab.MyViewProfileSeeLocation;
import stubserver.Store;

/** A doctor's details: his consultation times by day, and booking a time in one of them. */
public class DoctorBookingTest extends PatientSearchTestBase {

    /** The doctor's details as his row in the search's DOCTORS tab opens them. */
    private DoctorAppointmentDetails openFromSearch(String surname) throws Exception {
        // Opens a fresh search screen for the signed-in patient and hands it to the overload
        // below.
        return openFromSearch(surname, openSearch());
    }

    /**
     * Takes the search screen as an argument so a test can search on behalf of another patient.
     */
    private DoctorAppointmentDetails openFromSearch(String surname, PatientHomeSearch_Activity search) throws Exception {
        ViewPager pager = search.findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        // Page 1 of the pager is the doctors tab; the short idle lets it settle before its
        // fragment is looked up.
        pager.setCurrentItem(1);
        idleFor(300);
        View page = null;
        // If no doctors fragment is found, page stays null and the next line fails the test.
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments())
            if (f instanceof PatientHomeSearchDoctorsFragment) page = settled(f.getView());
        ((EditText) page.findViewById(R.id.searchtxt)).setText(surname);
        page.findViewById(R.id.btnsearch).performClick();
        // The fragment's static doctorList is read directly; one entry means the search for the
        // seeded surname has returned.
        idleUntil(() -> PatientHomeSearchDoctorsFragment.doctorList.size() == 1);
        ListView list = page.findViewById(R.id.list);
        inRow(list, 0, R.id.calender).performClick();
        // The intent the row tap started is used to build the details screen, so it gets the exact
        // extras the search passes.
        Intent details = started(search);
        assertEquals(DoctorAppointmentDetails.class.getName(), details.getComponent().getClassName());
        return Robolectric.buildActivity(DoctorAppointmentDetails.class, details).setup().get();
    }

    /** Taps the cell of the date strip (0 today ... 4, 5 "More"). */
    private static void pickDay(DoctorAppointmentDetails a, int cell) {
        // The strip is filled after the screen loads, so the tap waits until the wanted position
        // has a bound view holder.
        RecyclerView strip = a.findViewById(R.id.date_rv_id);
        idleUntil(() -> strip.findViewHolderForAdapterPosition(cell) != null);
        strip.findViewHolderForAdapterPosition(cell).itemView.performClick();
    }

    private static List<String> slots(DoctorAppointmentDetails a) {
        GridView grid = a.findViewById(R.id.grid_view);
        List<String> out = new ArrayList<>();
        // The null-adapter guard makes slots return an empty list before the grid is filled; each
        // entry reads like "City Clinic 09:00:00-12:00:00".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) cell.findViewById(R.id.locationname)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.startime)).getText() + "-" + ((TextView) cell.findViewById(R.id.endtime)).getText());
        }
        return out;
    }

    private static boolean noSlotsShown(DoctorAppointmentDetails a) {
        // "No times" is shown by both layouts being visible, not by an empty grid alone.
        return a.findViewById(R.id.settiminglayout).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.nodata_rl_id).getVisibility() == View.VISIBLE;
    }

    /** Taps the slot, accepts the time the picker offers and returns the confirmation dialog. */
    private static Dialog pickTimeIn(DoctorAppointmentDetails a, int slot) {
        GridView grid = a.findViewById(R.id.grid_view);
        grid.getAdapter().getView(slot, null, grid).findViewById(R.id.total_single_grid).performClick();
        idleFor(200);
        // The picker is found by its fragment tag "Timepickerdialog", spelled with this casing,
        // and its OK button accepts whatever time it offers.
        TimePickerDialog picker = (TimePickerDialog) a.getFragmentManager().findFragmentByTag("Timepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idleFor(200);
        return ShadowDialog.getLatestDialog();
    }

    private static List<JSONObject> appointmentsOf(Store.Account patient) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store()) {
            // Filtering by patient username keeps rows stored by other tests out of the count.
            for (JSONObject r : store().table("appointments")) if (patient.username.equals(r.optString("patient"))) out.add(r);
        }
        return out;
    }

    @Test
    public void patientBooksATimeInTheDoctorsConsultation() throws Exception {
        Store.Account patient = signedInPatient();
        String surname = unique("Iyer");
        Store.Account doc = doctor("Priya", surname, "2", "Kochi");
        // Two days ahead falls in strip cell 2, with cell 0 being today.
        LocalDate day = LocalDate.now().plusDays(2);
        int consult = consultTime(doc, place(doc, "City Clinic", ""), day, "09:00:00", "12:00:00");

        DoctorAppointmentDetails a = openFromSearch(surname);
        assertTrue(texts(a).contains("Dr. Priya " + surname));
        a.findViewById(R.id.btnview).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals(": Cardiology", ((TextView) profile.findViewById(R.id.department)).getText().toString());
        assertEquals(": 8 Years", ((TextView) profile.findViewById(R.id.experience)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.providerlayout).getVisibility());
        profile.dismiss();
        pickDay(a, 2);
        idleUntil(() -> slots(a).equals(List.of("City Clinic 09:00:00-12:00:00")));

        Dialog confirm = pickTimeIn(a, 0);
        String info = ((TextView) confirm.findViewById(R.id.appoinfo)).getText().toString();
        // The confirmation text reads "Dr. <name> at HH:mm, <date>", and LocalDate.toString gives
        // the ISO date, such as "2026-03-04".
        assertTrue(info, info.startsWith("Dr. Priya " + surname + " at ") && info.endsWith(", " + day));
        ((EditText) confirm.findViewById(R.id.edt_reason)).setText("Chest pain");
        confirm.findViewById(R.id.submit).performClick();
        idleUntil(() -> appointmentsOf(patient).size() == 1);

        JSONObject booked = appointmentsOf(patient).get(0);
        assertEquals(doc.roleId, booked.getInt("doctor"));
        assertEquals(consult, booked.getInt("consult_id"));
        assertEquals(day.toString(), booked.getString("consult_date"));
        // The HH:mm is cut out of the confirmation text and ":00" is appended, so "at 09:30," must
        // be stored as "09:30:00"; the picker's offered time is not fixed by the test.
        assertEquals(info.replaceAll(".* at (\\d\\d:\\d\\d),.*", "$1") + ":00", booked.getString("request_time"));
        assertEquals("Chest pain", booked.getString("health_problem"));
        // A new booking is stored with status 0.
        assertEquals(0, booked.getInt("status"));
        // After a successful booking the screen finishes itself.
        idleUntil(a::isFinishing);
        assertEquals("Appointment request sent successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayWithoutConsultationOrOutOfStationShowsNoTimes() throws Exception {
        signedInPatient();
        String surname = unique("Rao");
        Store.Account doc = doctor("Kiran", surname, "1", "Kochi");
        // Cell 3 has consultation hours but an out-of-station row for the same clinic and day, so
        // no times show; cell 1 has no hours at all.
        LocalDate away = LocalDate.now().plusDays(3);
        int clinic = place(doc, "Town Clinic", "");
        consultTime(doc, clinic, away, "16:00:00", "18:00:00");
        synchronized (store()) {
            store().table("out_of_station").add(new JSONObject().put("id", store().nextId("out_of_station"))
                    .put("doctor", doc.roleId).put("location", clinic).put("date_from", away.toString()).put("date_to", away.toString()));
        }

        DoctorAppointmentDetails a = openFromSearch(surname);
        // Waits for the screen's first day to load before tapping, so a late first load cannot
        // overwrite the picked day.
        idleUntil(() -> noSlotsShown(a) || !slots(a).isEmpty());
        pickDay(a, 3);
        idleUntil(() -> noSlotsShown(a));
        assertTrue(slots(a).isEmpty());
        pickDay(a, 1);
        idleUntil(() -> noSlotsShown(a));
    }

    @Test
    public void fromAProviderOnlyItsPlaceIsOffered() throws Exception {
        signedInPatient();
        // The last two values are the provider's coordinates; link ties the doctor to this
        // hospital.
        Store.Account hospital = provider(unique("Grace") + " Hospital", "1", 9.9, 76.3);
        Store.Account doc = doctor("Sara", unique("Paul"), "2", "Kochi");
        link(hospital, doc);
        LocalDate day = LocalDate.now().plusDays(1);
        consultTime(doc, place(doc, "Own Clinic", ""), day, "08:00:00", "10:00:00");
        // The second argument of place is the provider id as a string, with "" for the doctor's
        // own place.
        consultTime(doc, place(doc, "Grace Hospital OP", String.valueOf(hospital.roleId)), day, "14:00:00", "17:00:00");

        // As the doctors-of-a-provider list starts it: with the provider's id.
        Intent i = new Intent(context(), DoctorAppointmentDetails.class);
        i.putExtra("doctorname", "Dr. Sara Paul");
        i.putExtra("docid", String.valueOf(doc.roleId));
        i.putExtra("health_app_id", "");
        i.putExtra("name", "");
        i.putExtra("imagename", "");
        // Given a providerid, the screen offers only the place carrying that id, so the Own Clinic
        // slot on the same day is absent.
        i.putExtra("providerid", String.valueOf(hospital.roleId));
        DoctorAppointmentDetails a = Robolectric.buildActivity(DoctorAppointmentDetails.class, i).setup().get();
        pickDay(a, 1);
        idleUntil(() -> slots(a).equals(List.of("Grace Hospital OP 14:00:00-17:00:00")));
    }

    @Test
    public void aDayPickedInTheCalendarShowsItsTimes() throws Exception {
        signedInPatient();
        String surname = unique("Kumar");
        Store.Account doc = doctor("Ajay", surname, "2", "Kochi");
        LocalDate later = LocalDate.now().plusDays(9);
        consultTime(doc, place(doc, "Far Clinic", ""), later, "10:00:00", "11:00:00");

        DoctorAppointmentDetails a = openFromSearch(surname);
        // Cell 5 ("More") opens the calendar screen with the doctor's id instead of showing times.
        pickDay(a, 5);
        Intent calendar = started(a);
        assertEquals(PatientCalendar_Activity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(String.valueOf(doc.roleId), calendar.getStringExtra("doc_id"));

        Intent picked = new Intent();
        picked.putExtra("year", String.valueOf(later.getYear()));
        // The calendar's result holds strings, with month and day zero-padded, such as "03" and
        // "07".
        picked.putExtra("month", String.format("%02d", later.getMonthValue()));
        picked.putExtra("day", String.format("%02d", later.getDayOfMonth()));
        // Delivering the result as the calendar would makes the screen load the picked day's
        // times.
        shadowOf(a).receiveResult(calendar, Activity.RESULT_OK, picked);
        idleUntil(() -> slots(a).equals(List.of("Far Clinic 10:00:00-11:00:00")));
    }

    @Test
    public void theDoctorsPlacesOpenOnTheMap() throws Exception {
        signedInPatient();
        String surname = unique("George");
        Store.Account doc = doctor("Tom", surname, "1", "Kochi");

        DoctorAppointmentDetails a = openFromSearch(surname);
        a.findViewById(R.id.location_bt_id).performClick();
        // With no place stored yet, the location button only shows the doctor_no_location toast.
        idleUntil(() -> a.getString(R.string.doctor_no_location).equals(ShadowToast.getTextOfLatestToast()));

        place(doc, "North Clinic", "");
        a.findViewById(R.id.location_bt_id).performClick();
        // The same screen's next tap, after a place exists, starts the map with the place's
        // latitude.
        Intent map = nextStarted(a);
        assertEquals(MyViewProfileSeeLocation.class.getName(), map.getComponent().getClassName());
        assertEquals("cust", map.getStringExtra("I_CAME_FROM"));
        assertEquals(List.of("9.98"), map.getStringArrayListExtra("latArray"));
        MyViewProfileSeeLocation shown = Robolectric.buildActivity(MyViewProfileSeeLocation.class, map).setup().get();
        idleUntil(() -> "9.98".equals(((TextView) shown.findViewById(R.id.txtLat)).getText().toString()));
    }

    @Test
    public void aFamilyMemberIsBookedForButNotSomeoneElse() throws Exception {
        Store.Account head = signedInPatient();
        // The member is linked to the head, and the stranger is made with a null head.
        Store.Account member = familyMember(head), stranger = familyMember(null);
        String surname = unique("Bose");
        Store.Account doc = doctor("Uma", surname, "2", "Kochi");
        consultTime(doc, place(doc, "Fort Clinic", ""), LocalDate.now().plusDays(2), "09:00:00", "12:00:00");

        // The search is opened with the member's username, so the booking is stored under the
        // member and not under the signed-in head.
        DoctorAppointmentDetails forMember = openFromSearch(surname, openSearch(member.username, "Anu"));
        pickDay(forMember, 2);
        idleUntil(() -> slots(forMember).size() == 1);
        pickTimeIn(forMember, 0).findViewById(R.id.submit).performClick();
        idleUntil(() -> appointmentsOf(member).size() == 1);
        assertTrue(appointmentsOf(head).isEmpty());

        DoctorAppointmentDetails forStranger = openFromSearch(surname, openSearch(stranger.username, "Anu"));
        pickDay(forStranger, 2);
        idleUntil(() -> slots(forStranger).size() == 1);
        pickTimeIn(forStranger, 0).findViewById(R.id.submit).performClick();
        // The refusal toast names the username the booking was attempted for.
        idleUntil(() -> ("You can't book an appointment for " + stranger.username).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(appointmentsOf(stranger).isEmpty());
    }

    @Test
    public void aTimeNoLongerOfferedIsRefused() throws Exception {
        Store.Account patient = signedInPatient();
        String surname = unique("Shetty");
        Store.Account doc = doctor("Rekha", surname, "2", "Kochi");
        LocalDate day = LocalDate.now().plusDays(2);
        int consult = consultTime(doc, place(doc, "Bay Clinic", ""), day, "09:00:00", "12:00:00");

        DoctorAppointmentDetails a = openFromSearch(surname);
        pickDay(a, 2);
        idleUntil(() -> slots(a).size() == 1);
        synchronized (store()) {
            // The consultation row is removed after its slot is already shown, so the screen still
            // offers the time and only the submit is refused.
            store().table("consult_times").remove(store().row("consult_times", consult));
        }
        Dialog confirm = pickTimeIn(a, 0);
        confirm.findViewById(R.id.submit).performClick();
        idleUntil(() -> "This consultation time is no longer available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(appointmentsOf(patient).isEmpty());
        // After the refusal the screen stays open, unlike after a successful booking.
        assertFalse(a.isFinishing());
    }
}

/*
 * Robolectric tests that drive the hospital appointments screen through its requests, approved and
 * visited lists against the in-process stub store, checking both the rows shown and the store rows
 * each button changes. Each test first calls setUpPlace, then seeds appointments with a status
 * number: requests start at 0, approving sets 1, declining or cancelling sets 2, and marking a
 * visit sets 4. The screen talks to the store asynchronously, so each outcome is awaited with
 * idleUntil rather than asserted at once. Store objects are read under the store's lock because
 * the server side updates the same JSON objects.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.healthapp.R;
import in.healthapp.hospital.hosp_adapter.HospAppointmentApprovedAdapter;
import in.healthapp.hospital.hosp_adapter.HospAppointmentReqAdapter;
import in.healthapp.hospital.hosp_adapter.HospAppointmentVisitedAdapter;
import stubserver.Store;

public class ProviderAppointmentsTest extends HospitalTestBase {

    /**
     * Filled by setUpPlace and shared by one test's steps; JUnit 4 builds a new instance for each
     * test method, so nothing carries over between tests.
     */
    Store.Account hcp, doc, pat;
    JSONObject place;

    /**
     * Builds a provider, a doctor linked to it with link status 1, a patient, and the consultation
     * place that ties provider and doctor together, which every appointment below refers to.
     */
    private void setUpPlace(String name) throws Exception {
        hcp = provider(name);
        doc = doctor("Asha", "Menon");
        pat = patient("Anu", "Thomas");
        place = place(hcp, doc, link(hcp, doc, 1));
    }

    /**
     * Reads under the store lock because the stub server writes the same JSONObject when a
     * button's request lands; optInt gives 0 while the key is absent.
     */
    private static int status(JSONObject appointment) {
        synchronized (store()) {
            return appointment.optInt("status");
        }
    }

    @Test
    public void requestsAreApprovedAndDeclinedOneByOneOrAllOfADay() throws Exception {
        setUpPlace("Request Hospital");
        // Two requests today and two tomorrow; the test expects date-then-time order, so the
        // indexes are today1 0, today2 1, later1 2, later2 3.
        JSONObject today1 = appointment(doc, pat, place, day(0), "09:00:00", 0);
        JSONObject today2 = appointment(doc, pat, place, day(0), "09:30:00", 0);
        JSONObject later1 = appointment(doc, pat, place, day(1), "10:00:00", 0);
        JSONObject later2 = appointment(doc, pat, place, day(1), "11:00:00", 0);
        // Opens the screen and waits for a HospAppointmentReqAdapter holding all four requests;
        // the approved and visited tests pass their tab button id where this one passes 0.
        HospitalAppointment_Activity a = appointments(0, HospAppointmentReqAdapter.class, 4);
        ListView lv = (ListView) a.findViewById(R.id.lv_id);

        View row = row(lv, 2);
        assertEquals("Anu Thomas", ((TextView) row.findViewById(R.id.hosp_patient_tv)).getText().toString());
        assertEquals("Asha Menon", ((TextView) row.findViewById(R.id.hosp_doctor_tv)).getText().toString());
        assertEquals(ddMMyyyy(1), ((TextView) row.findViewById(R.id.hosp_date_tv)).getText().toString());
        // The stored time "10:00:00" is shown without its seconds.
        assertEquals("10:00", ((TextView) row.findViewById(R.id.hosp_time_tv)).getText().toString());
        row.findViewById(R.id.hosp_approve_bt).performClick();
        yes();
        // Both conditions are awaited: the store change alone does not prove the approved row has
        // left the list, which drops it from 4 rows to 3.
        idleUntil(() -> status(later1) == 1 && adapter(lv).getCount() == 3);
        // Approving a request keeps its requested time as the approve time.
        assertEquals("10:00:00", later1.getString("approve_time"));

        // With later1 gone, later2 has moved up into index 2.
        row(lv, 2).findViewById(R.id.hosp_decline_bt).performClick();
        yes();
        idleUntil(() -> status(later2) == 2 && adapter(lv).getCount() == 2);

        // all of today's requests at once (the dialog opens on today)
        ((CheckBox) a.findViewById(R.id.checkBoxApprove)).setChecked(true);
        // The dialog opened by ticking the checkbox is the newest one.
        Dialog all = ShadowDialog.getLatestDialog();
        all.findViewById(R.id.btn_yes_id).performClick();
        // Only today's two requests are checked, because the dialog's date is today and the
        // requests for tomorrow were already handled above.
        idleUntil(() -> status(today1) == 1 && status(today2) == 1);
        idleUntil(() -> ("All appointment requests on " + ddMMyyyy(0) + " approved!").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void approvedAppointmentsAreAdjustedCancelledOrMarkedVisited() throws Exception {
        setUpPlace("Approved Hospital");
        // One approved appointment on each of today, tomorrow and the day after, at rows 0, 1 and
        // 2.
        JSONObject visitedToday = appointment(doc, pat, place, day(0), "09:00:00", 1);
        JSONObject moved = appointment(doc, pat, place, day(1), "10:00:00", 1);
        JSONObject cancelled = appointment(doc, pat, place, day(2), "11:00:00", 1);
        // the doctor consults here on the weekday a week ahead
        Calendar week = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK counts Sunday as 1 to Saturday as 7, and the slot stores that
        // number as its weekday.
        week.add(Calendar.DAY_OF_MONTH, 7);
        JSONObject slot = new JSONObject();
        synchronized (store()) {
            // The id comes from the store's own counter so it cannot clash with rows the server
            // adds.
            slot.put("id", store().nextId("consult_times"));
            slot.put("doctor", doc.roleId);
            slot.put("location", place.getInt("id"));
            slot.put("weekday", week.get(Calendar.DAY_OF_WEEK));
            slot.put("start", "09:00:00");
            slot.put("end", "13:00:00");
            store().table("consult_times").add(slot);
        }

        HospitalAppointment_Activity a = appointments(R.id.btnApproved, HospAppointmentApprovedAdapter.class, 3);
        ListView lv = (ListView) a.findViewById(R.id.lv_id);

        // adjust: the calendar screen picks the day, the time is set in the dialog
        row(lv, 1).findViewById(R.id.btnAdjust).performClick();
        // The adjust dialog's date, time and submit buttons are static fields of the activity,
        // which is how the test reaches them.
        HospitalAppointment_Activity.btndate.performClick();
        Intent calendar = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(HospitalCalender_Activity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(place.getString("id"), calendar.getStringExtra("loc_id"));
        // Every extra is a String; Calendar.MONTH is zero-based, so March (2) becomes "03", and
        // day and month are zero-padded to two digits.
        shadowOf(a).receiveResult(calendar, Activity.RESULT_OK, new Intent()
                .putExtra("year", String.valueOf(week.get(Calendar.YEAR)))
                .putExtra("month", String.format("%02d", week.get(Calendar.MONTH) + 1))
                .putExtra("day", String.format("%02d", week.get(Calendar.DAY_OF_MONTH)))
                .putExtra("time", "09:00 To 13:00"));
        // The time is typed as HH:mm straight into the button, bypassing the picker, and is stored
        // with seconds added as "10:30:00".
        HospitalAppointment_Activity.btntime.setText("10:30");
        HospitalAppointment_Activity.btnSubmitt.performClick();
        idleUntil(() -> "Adjusted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The new date is the one picked on the calendar screen, seven days ahead.
        assertEquals(day(7), moved.getString("consult_date"));
        assertEquals("10:30:00", moved.getString("approve_time"));

        // Cancelling an approved appointment sets status 2, the same value a declined request
        // gets.
        row(lv, 2).findViewById(R.id.btnCancel).performClick();
        yes();
        idleUntil(() -> status(cancelled) == 2);

        View first = row(lv, 0);
        // The visited toggle is shown on row 0, the appointment dated today.
        assertEquals(View.VISIBLE, first.findViewById(R.id.toggle_ll_id).getVisibility());
        ((Switch) first.findViewById(R.id.swicth_approved_id)).setChecked(true);
        yes();
        // Turning the switch on and confirming marks the visit, status 4.
        idleUntil(() -> status(visitedToday) == 4);
    }

    /**
     * Writes the text as UTF-8 into the app's external files directory and returns the absolute
     * path, the form the picker results carry; next() prefixes the name so files from separate
     * tests don't share a path.
     */
    private static String file(String name, String text) throws Exception {
        File f = new File(context().getExternalFilesDir(null), next() + name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void aVisitedAppointmentTakesANoteWithFilesAndOpensThePatientsNotes() throws Exception {
        setUpPlace("Visited Hospital");
        // A visit from yesterday, status 4, so it appears on the visited list.
        JSONObject visited = appointment(doc, pat, place, day(-1), "09:00:00", 4);
        // Read access is granted up front so opening the photo and document pickers is not held up
        // by a permission request.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HospitalAppointment_Activity a = appointments(R.id.btnVisited, HospAppointmentVisitedAdapter.class, 1);
        ListView lv = (ListView) a.findViewById(R.id.lv_id);

        row(lv, 0).findViewById(R.id.hosp_addnote_bt).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.hosp_note_et)).setText("Rest for three days");
        note.findViewById(R.id.btnPicture).performClick();
        Intent photos = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file("xray.jpg", "x-ray"));
        // The picker's answer is faked as a result carrying the chosen paths under
        // SELECTED_PHOTOS; the document picker below uses SELECTED_DOCS.
        shadowOf(a).receiveResult(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        note.findViewById(R.id.btnpdf).performClick();
        Intent docs = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> pdfs = new ArrayList<>();
        pdfs.add(file("advice.pdf", "%PDF advice"));
        shadowOf(a).receiveResult(docs, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_DOCS", pdfs));
        // One photo plus one PDF gives the two entries in the dialog's file list.
        assertEquals(2, ((ListView) note.findViewById(R.id.hosp_note_files_lv)).getAdapter().getCount());
        note.findViewById(R.id.hosp_note_submit_bt).performClick();
        idleUntil(() -> "Note added".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> notes = ProviderDoctorsTest.rows("appointment_notes", "appointment", visited.getInt("id"));
        assertEquals(1, notes.size());
        assertEquals("Rest for three days", notes.get(0).getString("note"));
        JSONArray images = notes.get(0).getJSONArray("images");
        // Both files end up in the note's images array; index 1 is the PDF because it was added
        // after the photo, and its stored bytes match what was written to disk.
        assertEquals(2, images.length());
        assertEquals("%PDF advice", new String(store().upload("doctorNotes", images.getJSONObject(1).getString("fileName")), "UTF-8"));

        row(lv, 0).findViewById(R.id.hosp_viewnotes_bt).performClick();
        // View Notes opens the patient's notes screen with ids as strings and the is_note flag
        // set.
        Intent inner = started(a, HospViewReportInner_Activity.class);
        assertEquals(String.valueOf(pat.roleId), inner.getStringExtra("patient_id"));
        assertEquals(pat.username, inner.getStringExtra("healthapp_id"));
        assertEquals(String.valueOf(doc.roleId), inner.getStringExtra("doc_id"));
        assertTrue(inner.getBooleanExtra("is_note", false));
        assertEquals("Anu Thomas", inner.getStringExtra("patient_name"));
    }

    @Test
    public void aNoteWhoseFileIsGoneIsNotStoredWithoutIt() throws Exception {
        setUpPlace("Lost File Hospital");
        JSONObject visited = appointment(doc, pat, place, day(-1), "09:00:00", 4);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HospitalAppointment_Activity a = appointments(R.id.btnVisited, HospAppointmentVisitedAdapter.class, 1);
        row((ListView) a.findViewById(R.id.lv_id), 0).findViewById(R.id.hosp_addnote_bt).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.hosp_note_et)).setText("See the scan");
        note.findViewById(R.id.btnPicture).performClick();
        Intent photos = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file("scan.jpg", "scan"));
        shadowOf(a).receiveResult(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        // The picked file is deleted after selection but before submit, so the upload has no bytes
        // to read.
        assertTrue(new File(picked.get(0)).delete());
        note.findViewById(R.id.hosp_note_submit_bt).performClick();
        // The failed upload must leave the dialog open and store no note at all, rather than a
        // note without its file.
        idleUntil(() -> "Server Error!! Please Try Again Later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(note.isShowing());
        assertTrue(ProviderDoctorsTest.rows("appointment_notes", "appointment", visited.getInt("id")).isEmpty());
    }
}

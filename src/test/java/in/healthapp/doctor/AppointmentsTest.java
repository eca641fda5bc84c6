/*
 * Drives the doctor's appointment screen against the server's appointments table, checking each
 * tab's rows and the status code that each action writes back: approving gives 1, declining or
 * cancelling gives 2, marking a visit gives 4. setUp signs a doctor in and adds one place and two
 * patients. Each test then seeds appointments with a starting status, opens the screen on a tab
 * and reads the stored rows afterwards. Results from the calendar, the file pickers and the camera
 * are handed back through receiveResult in the shape those activities return. DeviceMedia answers
 * the media lookup made for the camera intent.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import in.healthapp.R;
import stubserver.Store;

/** The doctor's appointments: requests, upcoming, visited, adjusting, and notes with files. */
public class AppointmentsTest extends DoctorTestBase {
    /**
     * The only place the doctor has, so it is the first entry in the place spinner, and open waits
     * for that entry to be selected.
     */
    JSONObject clinic;
    Store.Account ravi, meera;

    @Before
    public void setUp() throws Exception {
        signInDoctor();
        clinic = place("City Clinic");
        ravi = patient("Ravi", "Kumar");
        meera = patient("Meera", "Nair");
    }

    /**
     * Waits until the place spinner has an adapter and is on its first entry, then clicks the
     * given tab button. A tab of 0 leaves the screen on its first tab, which lists requests.
     */
    private DocAppointment_Activity_New open(int tab) {
        DocAppointment_Activity_New a = start(DocAppointment_Activity_New.class, null);
        Spinner places = a.findViewById(R.id.spinnerLoc);
        await(() -> places.getAdapter() != null && places.getSelectedItemPosition() == 0);
        if (tab != 0) click(a, tab);
        return a;
    }

    /**
     * Waits for n rows whose first row is a real appointment row. The empty-list placeholder has
     * no patient name view, so it never satisfies the wait. For example, list(a, 2) returns only
     * once both seeded appointments are shown.
     */
    private static ListView list(Activity a, int n) {
        ListView list = a.findViewById(R.id.lv_id);
        await(() -> count(list) == n && row(list, 0).findViewById(R.id.txtName_Patient) != null);
        return list;
    }

    /**
     * Reads the status from the store rather than from the JSON returned at creation, which still
     * holds the seeded value.
     */
    private static int status(JSONObject appointment) throws Exception {
        return stored("appointments", appointment.getInt("id")).getInt("status");
    }

    @Test
    public void doctorApprovesAndDeclinesRequestsOneByOneOrAllAtOnce() throws Exception {
        JSONObject first = appointment(ravi, clinic, day(2), "10:30:00", 0);
        JSONObject second = appointment(meera, clinic, day(2), "11:00:00", 0);
        DocAppointment_Activity_New a = open(0);
        ListView list = list(a, 2);
        View row = row(list, 0);
        assertEquals("Ravi Kumar", text(row, R.id.txtName_Patient));
        assertEquals(ravi.username, text(row, R.id.txtHApp_Id));
        assertEquals(dmy(day(2)), text(row, R.id.txtDate));
        // The time is listed without seconds, so 10:30:00 appears as 10:30.
        assertEquals("10:30", text(row, R.id.txtApproved));
        assertEquals("City Clinic", text(row, R.id.txtLocation));

        click(row.findViewById(R.id.btnApprove));
        yes();
        waitToast("Request Approved");
        assertEquals(1, status(first));
        // Approving copies the requested time into approve_time.
        assertEquals("10:30:00", stored("appointments", first.getInt("id")).getString("approve_time"));
        // The approved request leaves the list, so the remaining row 0 is the second request.
        await(() -> count(list) == 1);
        click(row(list, 0).findViewById(R.id.btnDecline));
        yes();
        waitToast("Request Declined");
        assertEquals(2, status(second));

        // All of today's requests at once, from the bulk checkbox and its dialog.
        JSONObject third = appointment(ravi, clinic, day(0), "12:00:00", 0);
        // Both requests are on day(0), the date the bulk dialog offers by default.
        JSONObject fourth = appointment(meera, clinic, day(0), "12:30:00", 0);
        DocAppointment_Activity_New b = open(0);
        list(b, 2);
        ((CheckBox) b.findViewById(R.id.checkBoxApprove)).setChecked(true);
        // frame lets the checkbox listener open the bulk dialog before the test reads it.
        frame();
        Dialog bulk = ShadowDialog.getLatestDialog();
        // The dialog's date button shows day and month without zero padding, in the form unpadded
        // produces.
        assertEquals(unpadded(day(0)), ((Button) bulk.findViewById(R.id.date_bt_id)).getText().toString());
        click(bulk.findViewById(R.id.btn_yes_id));
        waitToast("All appointment requests on " + dmy(day(0)) + " approved!");
        assertEquals(1, status(third));
        assertEquals(1, status(fourth));
        ListView emptied = b.findViewById(R.id.lv_id);
        // Once every request is approved, the list holds a single placeholder row with the no-data
        // text.
        await(() -> count(emptied) == 1 && row(emptied, 0).findViewById(R.id.nodata_tv_id) != null);
        assertEquals("No appointments", text(row(emptied, 0), R.id.nodata_tv_id));
    }

    @Test
    public void doctorCancelsMarksVisitedAndAdjustsUpcomingAppointments() throws Exception {
        JSONObject today = appointment(ravi, clinic, day(0), "09:30:00", 1);
        JSONObject later = appointment(meera, clinic, day(7), "10:00:00", 1);
        consultTime(clinic, day(14), "09:00:00", "12:00:00");
        // Opens the upcoming tab, where status 1 appointments are listed.
        DocAppointment_Activity_New a = open(R.id.btnApproved);
        ListView list = list(a, 2);
        // Only a due appointment can be marked visited.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.toggle_ll_id).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.toggle_ll_id).getVisibility());

        // Adjust: the date comes from the doctor's calendar of that place, the time from the clock.
        click(row(list, 1).findViewById(R.id.btnAdjust));
        Dialog adjust = ShadowDialog.getLatestDialog();
        click(adjust.findViewById(R.id.btndate));
        // The date button starts the calendar for a result and passes the place's id, so that only
        // that place's consultation days can be picked.
        Intent calendar = forResult(a);
        assertEquals(DoctorCalendar_Activity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(clinic.getString("id"), calendar.getStringExtra("loc_id"));
        String[] d = day(14).split("-");
        // The calendar returns the year, month and day as strings, and the hours as "start To end"
        // lines that each end in a newline.
        shadowOf(a).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("year", d[0]).putExtra("month", d[1])
                .putExtra("day", d[2]).putExtra("time", "09:00 To 12:00\n"));
        assertEquals(dmy(day(14)), ((Button) adjust.findViewById(R.id.btndate)).getText().toString());
        ((Button) adjust.findViewById(R.id.btntime)).setText("13:15");
        click(adjust.findViewById(R.id.btnSubmit));
        waitToast("Sorry you have no consultaton available in that day and time");
        // A fresh dialog is opened after the refused submit, and its date is written straight onto
        // the button instead of going through the calendar again.
        click(row(list, 1).findViewById(R.id.btnAdjust));
        adjust = ShadowDialog.getLatestDialog();
        ((Button) adjust.findViewById(R.id.btndate)).setText(dmy(day(14)));
        ((Button) adjust.findViewById(R.id.btntime)).setText("11:15");
        click(adjust.findViewById(R.id.btnSubmit));
        waitToast("Adjusted Successfully");
        assertEquals(day(14), stored("appointments", later.getInt("id")).getString("consult_date"));
        // The typed time is stored with seconds added, so 11:15 becomes 11:15:00.
        assertEquals("11:15:00", stored("appointments", later.getInt("id")).getString("approve_time"));
        assertEquals(dmy(day(14)), text(row(list, 1), R.id.txtDate));

        // Cancel the later one, mark today's visited.
        click(row(list, 1).findViewById(R.id.btnCancel));
        yes();
        waitToast("Request Cancelled");
        assertEquals(2, status(later));
        // Dismissing the confirmation (tap outside) puts the switch back and changes nothing.
        Switch visited = row(list, 0).findViewById(R.id.swicth_approved_id);
        visited.setChecked(true);
        frame();
        ShadowDialog.getLatestDialog().cancel();
        // Waits for any request the dismissal might have sent, so the status check below sees the
        // final store.
        awaitNetworkIdle();
        assertEquals(false, visited.isChecked());
        assertEquals(1, status(today));
        ((Switch) row(list, 0).findViewById(R.id.swicth_approved_id)).setChecked(true);
        frame();
        yes();
        waitToast("Status Updated");
        // Confirming the switch marks the due appointment as visited, which stores status 4.
        assertEquals(4, status(today));
    }

    @Test
    public void doctorAddsANoteWithPicturesAndPdfsAndDeletesIt() throws Exception {
        // Read permission is granted up front, so the file pickers open without a permission
        // prompt.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Status 4 makes the appointment appear on the visited tab, where notes can be added.
        JSONObject visit = appointment(ravi, clinic, day(0), "09:30:00", 4);
        DocAppointment_Activity_New a = open(R.id.btnVisited);
        ListView list = list(a, 1);
        click(row(list, 0).findViewById(R.id.btnAddNote));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.remark)).setText("Rest for two days");

        // A photo from the gallery picker and a PDF from the file picker, as the pickers return them.
        click(note.findViewById(R.id.btnPicture));
        Intent photos = forResult(a);
        shadowOf(a).receiveResult(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", files("xray.jpg")));
        click(note.findViewById(R.id.btnpdf));
        Intent docs = forResult(a);
        shadowOf(a).receiveResult(docs, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_DOCS", files("blood.pdf")));
        ListView picked = note.findViewById(R.id.files_lv);
        // Both picked files share one list with the photo first, so the PDF is row 1.
        assertEquals(2, count(picked));
        assertEquals("blood.pdf", text(row(picked, 1), R.id.titlename));

        click(note.findViewById(R.id.btnSubmit));
        waitToast("Note added successfully");
        // The note is found by its appointment id. get() throws if no note was saved.
        JSONObject saved = table("appointment_notes").stream().filter(n -> n.optInt("appointment") == visit.optInt("id")).findFirst().get();
        assertEquals("Rest for two days", saved.getString("note"));
        JSONArray images = saved.getJSONArray("images");
        // The PDF is stored alongside the photo under images, so two entries are expected.
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            // Each listed file name must exist as an upload in the doctorNotes area of the store.
            synchronized (store()) {
                assertTrue(store().upload("doctorNotes", images.getJSONObject(i).getString("fileName")) != null);
            }
        }

        // "View Notes" opens the patient's notes; today's note can be deleted.
        click(row(list, 0).findViewById(R.id.btnviewnotes));
        Intent notes = nextStarted(a);
        // The notes screen is opened with is_note set, so it shows notes rather than reports.
        assertEquals(true, notes.getBooleanExtra("is_note", false));
        // The started intent is not run automatically, so the test starts the notes screen from
        // it.
        ViewReportsInner_Activity inner = start(ViewReportsInner_Activity.class, notes);
        ListView noteList = inner.findViewById(R.id.listView_search);
        await(() -> count(noteList) == 1 && row(noteList, 0).findViewById(R.id.notes_delete_id) != null);
        // Each note is labelled with its date in day/month/year form.
        assertEquals(dmy(day(0)), text(row(noteList, 0), R.id.healthapp_tv_id));
        click(row(noteList, 0).findViewById(R.id.notes_delete_id));
        yes();
        waitToast("Note deleted");
        assertNull(stored("appointment_notes", saved.getInt("id")));
    }

    @Test
    public void aCameraPictureIsTakenOnceStorageIsGrantedAndGoesWithTheNote() throws Exception {
        // The camera feature is enabled and DeviceMedia is registered under the media store
        // authority, so the capture intent can be built and its output path resolved.
        shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = android.provider.MediaStore.AUTHORITY;
        org.robolectric.Robolectric.buildContentProvider(DeviceMedia.class).create(media);
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject visit = appointment(ravi, clinic, day(0), "09:30:00", 4);
        DocAppointment_Activity_New a = open(R.id.btnVisited);
        ListView list = list(a, 1);
        click(row(list, 0).findViewById(R.id.btnAddNote));
        Dialog note = ShadowDialog.getLatestDialog();
        click(note.findViewById(R.id.btnCapturePicture));
        // Storage is asked for first; once granted, the camera opens at once.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent camera = forResult(a);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names a file URI as its output. The test writes a few bytes there, as
        // a camera would.
        Uri target = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        FileOutputStream shot = new FileOutputStream(target.getPath());
        shot.write(new byte[]{1, 2, 3});
        shot.close();
        // The camera writes to EXTRA_OUTPUT, so its result carries no data intent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, count(note.findViewById(R.id.files_lv)));

        click(note.findViewById(R.id.btnSubmit));
        waitToast("Note added successfully");
        JSONObject saved = table("appointment_notes").stream().filter(n -> n.optInt("appointment") == visit.optInt("id")).findFirst().get();
        // No remark was typed, so the note text is stored as an empty string.
        assertEquals("", saved.getString("note"));
        assertEquals(1, saved.getJSONArray("images").length());
    }

    /** The device's media store as far as the camera intent uses it: a picture's path names its file. */
    public static class DeviceMedia extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returns true so that the provider counts as created. The remaining methods store nothing
         * and return null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, android.content.ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Writes a small file called name into a new cache subdirectory, with next() keeping each
     * call's directory apart, and returns its path in a one-element list, as the pickers return
     * them. The content begins with a PDF header whatever the file's extension.
     */
    private static ArrayList<String> files(String name) throws Exception {
        File dir = new File(context().getCacheDir(), "picked" + next());
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(("%PDF-1.4 " + name).getBytes("UTF-8"));
        out.close();
        ArrayList<String> list = new ArrayList<>();
        list.add(f.getPath());
        return list;
    }

    /**
     * Turns a yyyy-MM-dd string into day/month/year without leading zeros. For example, month 03
     * and day 05 become "5/3/" followed by the year.
     */
    private static String unpadded(String ymd) {
        String[] p = ymd.split("-");
        return Integer.parseInt(p[2]) + "/" + Integer.parseInt(p[1]) + "/" + p[0];
    }
}

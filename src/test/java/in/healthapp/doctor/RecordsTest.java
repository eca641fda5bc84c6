/*
 * Drives the doctor's records screens under Robolectric against the in-process store. setUp signs
 * the doctor in and makes patient Ravi; each test then inserts the rows a screen should read.
 * Where a screen starts another, the test takes the launched intent and starts that next screen
 * with it itself. It checks the rows each screen shows and the extras it passes on. The checks
 * cover the doctor's patient list and search, the reports a privileges row lets him open, and a
 * note whose picked picture goes to the lab-sharing screen.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.others.FullScreenDocImage_Activity;
import stubserver.Store;

/** The doctor's patients and their records: reports they let him see, his notes, their files. */
public class RecordsTest extends DoctorTestBase {
    /**
     * Ravi is made anew in setUp for each test, and report() and the tests read his username and
     * roleId.
     */
    Store.Account ravi;

    @Before
    public void setUp() throws Exception {
        signInDoctor();
        ravi = patient("Ravi", "Kumar");
    }

    private String upload(String folder, String name) {
        // The store is locked around the direct call, as in the other direct store calls in these
        // tests.
        synchronized (store()) {
            return store().saveUpload(folder, name, ("file " + name).getBytes());
        }
    }

    /**
     * Inserts a lab report for Ravi and returns the stored row, whose id the tests read. Each call
     * gets its own sample id through next(). Collection and report dates are the same for every
     * report, so only `created` tells reports apart in the list. With no files given, the row gets
     * an empty array. `manual` decides whether opening the report goes to the typed-values screen
     * or to the file gallery.
     */
    private JSONObject report(Store.Account lab, boolean manual, String created, JSONObject... files) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (JSONObject f : files) list.put(f);
        return insert("lab_reports", new JSONObject().put("patient", ravi.username).put("lab", lab.roleId).put("patient_created", false)
                .put("sample_id", "S-" + next()).put("description", "Blood test").put("collection_date", "2024-03-01")
                .put("report_date", "2024-03-02").put("is_manual", manual).put("is_viewed", false).put("files", list)
                .put("created_on", created));
    }

    @Test
    public void doctorSeesThePatientsWhoChoseHim() throws Exception {
        // Both patients get a my_doctors row for this doctor, so both show in his list.
        Store.Account meera = patient("Meera", "Nair");
        insert("my_doctors", new JSONObject().put("patient", ravi.username).put("doctor", doctor.roleId).put("created", "2024-01-01 10:00:00"));
        insert("my_doctors", new JSONObject().put("patient", meera.username).put("doctor", doctor.roleId).put("created", "2024-01-01 10:00:00"));
        ViewMyPatient_Activity a = start(ViewMyPatient_Activity.class, null);
        ListView list = a.findViewById(R.id.listView_search);
        // The list fills asynchronously, so the test waits for both rows before reading them.
        await(() -> count(list) == 2);
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.name_tv_id));
        assertEquals(ravi.username, text(row(list, 0), R.id.healthapp_tv_id));
        assertEquals(ravi.profile.getString("mobile"), text(row(list, 0), R.id.mobile_tv_id));

        ((EditText) a.findViewById(R.id.search_et_id)).setText("meera");
        click(a, R.id.vr_btnSearch_id);
        await(() -> count(list) == 1 && text(row(list, 0), R.id.name_tv_id).equals("Meera Nair"));
    }

    @Test
    public void doctorOpensTheReportsAPatientSharedWithHim() throws Exception {
        Store.Account lab;
        synchronized (store()) {
            // lab_name becomes the name each report row shows for its lab.
            lab = store().createAccount(Store.ROLE_LAB, "lab" + next(), "secret1", new JSONObject().put("lab_name", "Metro Labs"));
        }
        JSONObject typed = report(lab, true, "2024-03-02 09:00:00");
        // The test expects lab test 1 to be listed by name as Haemoglobin in the typed report.
        insert("lab_results", new JSONObject().put("report", typed.getInt("id")).put("lab_test", 1).put("value", "14.2"));
        JSONObject scanned = report(lab, false, "2024-03-05 09:00:00",
                new JSONObject().put("id", next()).put("file_name", upload("labreport", "scan.jpg")).put("created_on", "2024-03-05 09:00:00"));
        report(lab, false, "2024-03-06 09:00:00");  // not shared with the doctor
        // Only the typed and scanned report ids are listed, so the inner list must show two rows.
        // With full false, the patient row is expected to show the reports button and hide the
        // notes button.
        insert("privileges", new JSONObject().put("patient", ravi.username).put("doctor", doctor.roleId).put("full", false)
                .put("reports", arr(typed.getInt("id"), scanned.getInt("id"))));

        ViewReports_Activity a = start(ViewReports_Activity.class, null);
        ListView patients = a.findViewById(R.id.listView_search);
        await(() -> count(patients) == 1);
        assertEquals(View.VISIBLE, row(patients, 0).findViewById(R.id.reports_bt_id).getVisibility());
        assertEquals(View.GONE, row(patients, 0).findViewById(R.id.notes_bt_id).getVisibility());
        click(row(patients, 0).findViewById(R.id.reports_bt_id));
        // Clicking only queues the intent, so the test takes it from the activity and starts the
        // inner screen with it.
        Intent opened = nextStarted(a);

        ViewReportsInner_Activity inner = start(ViewReportsInner_Activity.class, opened);
        ListView reports = inner.findViewById(R.id.listView_search);
        // The wait also needs row 0 to contain its reports button, not just a row count of two.
        await(() -> count(reports) == 2 && row(reports, 0).findViewById(R.id.reports_bt_id) != null);
        // Row 0 is the scanned report, created later than the typed one, so the list puts newest
        // first. Both share one report_date, so the date shown is taken from created_on.
        assertEquals("2024-03-05", text(row(reports, 0), R.id.healthapp_tv_id));
        assertEquals("Metro Labs", text(row(reports, 0), R.id.address_tv_id));

        // The typed report shows its values.
        click(row(reports, 1).findViewById(R.id.reports_bt_id));
        Intent typedIntent = nextStarted(inner);
        // The typed (is_manual) report routes to the values screen rather than the gallery.
        assertEquals(DocViewManually_Activity.class.getName(), typedIntent.getComponent().getClassName());
        DocViewManually_Activity values = start(DocViewManually_Activity.class, typedIntent);
        ListView results = values.findViewById(R.id.listView_search);
        await(() -> count(results) == 1);
        assertEquals("Haemoglobin", text(row(results, 0), R.id.name_tv_id));

        // The scanned report shows its file, which opens full screen.
        click(row(reports, 0).findViewById(R.id.reports_bt_id));
        Intent filesIntent = nextStarted(inner);
        DocReportGallery_Activity gallery = start(DocReportGallery_Activity.class, filesIntent);
        GridView grid = gallery.findViewById(R.id.grid_view);
        // The adapter is set only after loading, so the test checks it exists before counting.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // A fresh view for cell 0 is built from the adapter, and its rg_rl layout is clicked.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.rg_rl));
        Intent full = nextStarted(gallery);
        assertEquals(FullScreenDocImage_Activity.class.getName(), full.getComponent().getClassName());
        // The full-screen URL is Config.IMAGE_URL followed by the stored file name.
        assertEquals(in.healthapp.Config.IMAGE_URL + scanned.getJSONArray("files").getJSONObject(0).getString("file_name"),
                full.getStringArrayListExtra("image_url").get(0));
        // The collection date stored as yyyy-MM-dd in report() is passed on as dd/MM/yyyy.
        assertEquals("01/03/2024", full.getStringArrayListExtra("collection").get(0));
    }

    @Test
    public void doctorOpensHisNoteWithItsPicturesAndPicksOneToShareWithALab() throws Exception {
        JSONObject clinic = place("City Clinic");
        JSONObject visit = appointment(ravi, clinic, day(-1), "10:00:00", 4);
        // The note has one image with id 901, which the share step later expects in the selection.
        JSONObject note = insert("appointment_notes", new JSONObject().put("appointment", visit.getInt("id")).put("doctor", doctor.roleId)
                .put("patient", ravi.username).put("note", "Rest for two days").put("created", day(-1) + " 10:30:00")
                .put("images", arr(new JSONObject().put("id", 901).put("fileName", upload("doctorNotes", "rash.jpg")))));

        // The inner screen is started directly with the extras that make it list notes instead of
        // reports.
        ViewReportsInner_Activity inner = start(ViewReportsInner_Activity.class, new Intent().putExtra("patient_id", String.valueOf(ravi.roleId))
                .putExtra("is_note", true).putExtra("patient_name", "Ravi Kumar").putExtra("healthapp_id", ravi.username)
                .putExtra("I_CAME_FROM", "doc_viewReport"));
        ListView notes = inner.findViewById(R.id.listView_search);
        await(() -> count(notes) == 1 && row(notes, 0).findViewById(R.id.notes_bt_id) != null);
        // The delete icon is expected to be hidden in this flow.
        assertEquals(View.GONE, row(notes, 0).findViewById(R.id.notes_delete_id).getVisibility());
        click(row(notes, 0).findViewById(R.id.notes_bt_id));
        Intent opened = nextStarted(inner);
        // A note with images is opened with checkimage set to withimage.
        assertEquals("withimage", opened.getStringExtra("checkimage"));

        DoctorNoteGallery_Activity g = start(DoctorNoteGallery_Activity.class, opened);
        assertEquals("Rest for two days", text(g.getWindow().getDecorView(), R.id.note));
        RecyclerView pictures = g.findViewById(R.id.recylerView);
        await(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 1);
        // The cell is created and bound by hand so its checkbox can be reached and ticked.
        RecyclerView.ViewHolder cell = pictures.getAdapter().createViewHolder(pictures, 0);
        pictures.getAdapter().bindViewHolder(cell, 0);
        ((CheckBox) cell.itemView.findViewById(R.id.selectCheckBox)).setChecked(true);
        click(g, R.id.share_bt_id);
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnsharelab));
        Intent share = nextStarted(g);
        assertEquals(ShareLabDoctor_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals(note.getString("id"), share.getStringExtra("noteid"));
        // The adapter keeps the selection in a static list of image ids as strings, which outlives
        // this activity.
        assertEquals("901", in.healthapp.doctor.doc_adapter.DoctorNoteRecyclerAdapter.selectedFilePathID.get(0));
        // One more started intent is taken off the gallery's queue, and its result is not checked.
        shadowOf(g).getNextStartedActivity();
    }
}

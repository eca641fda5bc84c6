/*
 * Exercises the lab's report screens against the shared store. It covers finding a patient and
 * uploading PDF files, entering results by hand, and listing, searching, opening and deleting
 * reports. It also checks that an upload is refused when a picked file has vanished. Tests create
 * their own lab and patients through LabTestBase, drive the screens, then read the lab_reports and
 * lab_results tables to check what the app sent. The report helper writes rows in the shape those
 * screens save, so the list tests need no upload first.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import in.healthapp.R;
import stubserver.Store;

public class ReportsTest extends LabTestBase {

    /** The lab's reports of a patient, newest last. */
    static java.util.List<JSONObject> reportsOf(Store.Account patient) {
        // Filters by username and copies the matches while holding the store's lock, so the list
        // stays stable while the server keeps writing.
        java.util.List<JSONObject> out = new ArrayList<>();
        synchronized (store()) {
            for (JSONObject r : store().table("lab_reports")) if (r.optString("patient").equals(patient.username)) out.add(r);
        }
        return out;
    }

    @Test
    public void labFindsThePatientAndUploadsPdfFiles() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        patient("Ravi", "Menon");

        SearchHealthAppIdActivity search = start(SearchHealthAppIdActivity.class, null);
        // Waits for at least two rows, not exactly two, because patients made by other tests stay
        // in the same store and may be listed too.
        idleUntil(() -> count(search, R.id.list) >= 2);
        // Typing filters at once through the field's watcher, which is why the count is checked
        // with no wait.
        type(search, R.id.searchgeneratetxt, anu.username);
        assertEquals(1, count(search, R.id.list));
        assertEquals("Anu Varghese", ((TextView) row(search, R.id.list, 0).findViewById(R.id.patientname)).getText().toString());
        row(search, R.id.list, 0).findViewById(R.id.upload).performClick();
        // The upload button starts the upload screen, passing the patient's username as the
        // healthappid extra.
        Intent next = nextStarted(search);
        assertEquals(anu.username, next.getStringExtra("healthappid"));

        LabUploadReportActivity up = (LabUploadReportActivity) follow(next);
        assertEquals(anu.username, ((TextView) up.findViewById(R.id.healthappid_et_id)).getText().toString());
        type(up, R.id.sample_et_id, "S-101");
        type(up, R.id.desc_et_id, "Lipid profile");
        type(up, R.id.collected_tv_id, "2026-1-5");
        type(up, R.id.reported_tv_id, "2026-1-6");
        // With every field filled but no file, submit only shows a toast.
        click(up, R.id.submi_bt_id);
        assertEquals("File Not Selected", toast());

        File pdf = new File(context().getCacheDir(), "lipid.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 lipid".getBytes("UTF-8"));
        }
        // The permission is granted before the tap, so the screen goes straight to the file
        // picker.
        shadowOf(up.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(up, R.id.addfile_bt_id);
        Intent picker = nextStarted(up);
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.getComponent().getClassName());
        // Plays back the picker's reply: SELECTED_DOCS carries the chosen paths, here just one.
        shadowOf(up).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Arrays.asList(pdf.getPath()))));
        assertEquals(1, count(up, R.id.listView_selected));
        assertEquals("lipid.pdf", ((TextView) row(up, R.id.listView_selected, 0).findViewById(R.id.titlename)).getText().toString());

        click(up, R.id.submi_bt_id);
        // The upload finishes off the main thread, so the test waits for the success toast.
        idleUntil(() -> "Lab report uploaded successfully".equals(toast()));
        JSONObject rep = reportsOf(anu).get(0);
        assertEquals(lab.roleId, rep.getInt("lab"));
        assertEquals("S-101", rep.getString("sample_id"));
        // Dates typed without leading zeros are stored zero-padded: a month of 1 and a day of 5
        // become 01 and 05.
        assertEquals("2026-01-05", rep.getString("collection_date"));
        assertEquals("2026-01-06", rep.getString("report_date"));
        assertFalse(rep.getBoolean("is_manual"));
        String stored = rep.getJSONArray("files").getJSONObject(0).getString("file_name");
        // The stored upload is read back from the labreport folder and must hold the bytes written
        // to the file.
        assertEquals("%PDF-1.4 lipid", new String(store().upload("labreport", stored), "UTF-8"));
        assertEquals("the form is cleared", "", ((TextView) up.findViewById(R.id.sample_et_id)).getText().toString());
        // Read as the patient, with start 0 and limit 25, the completed-report list must already
        // show the new report.
        JSONObject anuSees = callAs(anu, "customer/list-my-completed-lab-reports", new JSONObject().put("report",
                new JSONObject().put("start", 0).put("limit", 25).put("from", "").put("to", "").put("search", "").put("uploaded_by", 0).put("doctor", "")));
        assertEquals("S-101", anuSees.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("sample_id"));
        // The picked files are dropped as well, so a second submit would ask for a file again.
        assertEquals(0, count(up, R.id.listView_selected));
    }

    @Test
    public void labEntersResultsByHand() throws Exception {
        labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");

        LabUploadReportActivity up = start(LabUploadReportActivity.class, new Intent().putExtra("healthappid", anu.username));
        ((RadioButton) up.findViewById(R.id.manuallyradioreports)).setChecked(true);
        // Ticking the manual option starts the manual-entry screen at once, carrying the same
        // healthappid.
        Intent next = nextStarted(up);
        assertEquals(anu.username, next.getStringExtra("healthappid"));
        LabManuallyReport_Activity manual = (LabManuallyReport_Activity) follow(next);

        type(manual, R.id.sample_et_id, "S-202");
        type(manual, R.id.desc_et_id, "Routine check");
        type(manual, R.id.collected_tv_id, "2026-2-1");
        type(manual, R.id.reported_tv_id, "2026-2-2");
        click(manual, R.id.submi_bt_id);
        // No test row has been added yet, so submit is refused.
        assertEquals("Please Add Lab Report", toast());

        // the button ignores taps within a second of the device's start (it drops double taps)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(manual, R.id.addnew_bt_id);
        // The dialog is built after the click settles, so the test waits until it exists and holds
        // the spinner.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.labtest_spinner_id) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((Spinner) add.findViewById(R.id.labtest_spinner_id)).setSelection(1);

        // setSelection(1) picks the second lab test. Its labels only appear after the spinner's
        // callback runs, hence the wait.
        idleUntil(() -> "Systolic".equals(((TextView) add.findViewById(R.id.label1_text)).getText().toString()));
        ((TextView) add.findViewById(R.id.label1_et_id)).setText("128");
        ((TextView) add.findViewById(R.id.label2_et_id)).setText("84");
        // Adding keeps the dialog's values as one row in the screen's list.
        add.findViewById(R.id.add_bt_id).performClick();
        assertEquals(1, count(manual, R.id.listView_selected));

        click(manual, R.id.submi_bt_id);
        // Submit first opens a confirm dialog that names the patient, before anything is sent.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(anu.username, ((TextView) confirm.findViewById(R.id.patient_tv_id)).getText().toString());
        confirm.findViewById(R.id.submit_bt_id).performClick();
        idleUntil(() -> "Lab report created successfully".equals(toast()));
        JSONObject rep = reportsOf(anu).get(0);
        assertTrue(rep.getBoolean("is_manual"));
        assertEquals("2026-02-01", rep.getString("collection_date"));
        JSONObject result = null;
        synchronized (store()) {
            for (JSONObject r : store().table("lab_results")) if (r.getInt("report") == rep.getInt("id")) result = r;
        }
        // Spinner item 1 is stored as lab test 2, and the two inputs are joined with a slash, so
        // 128 and 84 become "128/84".
        assertEquals(2, result.getInt("lab_test"));
        assertEquals("128/84", result.getString("value"));
        // After success, the screen starts a new copy of itself for the next report.
        assertEquals("the screen starts afresh", LabManuallyReport_Activity.class.getName(), nextStarted(manual).getComponent().getClassName());
    }

    /** A report of the lab, as its upload or manual screens store it. */
    static JSONObject report(Store.Account lab, Store.Account patient, String sample, boolean manual, boolean viewed) throws Exception {
        synchronized (store()) {
            // Uses the same columns the screens write. viewed sets is_viewed, which the list uses
            // to hide the delete button.
            JSONObject rep = new JSONObject().put("id", store().nextId("lab_reports")).put("patient", patient.username).put("lab", lab.roleId)
                    .put("patient_created", false).put("sample_id", sample).put("description", "Report " + sample)
                    .put("collection_date", "2026-01-05").put("report_date", "2026-01-06").put("is_manual", manual).put("is_viewed", viewed)
                    .put("files", new JSONArray()).put("created_on", "2026-01-06 10:00:00");
            // A manual report gets one lab_results row for lab test 1 and no files; an uploaded
            // report gets one stored file and no results.
            if (manual) {
                store().table("lab_results").add(new JSONObject().put("id", store().nextId("lab_results")).put("report", rep.getInt("id"))
                        .put("lab_test", 1).put("value", "13.5"));
            } else {
                rep.getJSONArray("files").put(new JSONObject().put("id", store().nextId("lab_report_file"))
                        .put("file_name", store().saveUpload("labreport", "cbc.pdf", new byte[]{1})).put("created_on", "2026-01-06 10:00:00"));
            }
            store().table("lab_reports").add(rep);
            return rep;
        }
    }

    @Test
    public void labListsSearchesDeletesAndOpensItsReports() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        // One file report that has not been viewed, and one manual report that has.
        JSONObject files = report(lab, anu, "F-1", false, false), typed = report(lab, anu, "M-2", true, true);

        ListMyLabReportActivity list = start(ListMyLabReportActivity.class, null);
        idleUntil(() -> count(list, R.id.list) >= 2);
        // The search ignores case, so lower-case m-2 finds M-2.
        type(list, R.id.search_et_id, "m-2");
        click(list, R.id.vr_btnSearch_id);
        idleUntil(() -> count(list, R.id.list) == 1);
        android.view.View typedRow = row(list, R.id.list, 0);
        assertEquals("M-2", ((TextView) typedRow.findViewById(R.id.sampleid)).getText().toString());
        // report_date is shown as day/month/year with slashes.
        assertEquals("06/01/2026", ((TextView) typedRow.findViewById(R.id.reporteddate)).getText().toString());
        assertEquals("the patient has seen it: no delete", android.view.View.GONE, typedRow.findViewById(R.id.deletereport).getVisibility());
        typedRow.findViewById(R.id.viewreport).performClick();
        // A manual report opens the results screen, where lab test 1 is listed as Haemoglobin.
        LabViewManually_Activity results = (LabViewManually_Activity) follow(nextStarted(list));
        idleUntil(() -> count(results, R.id.listView_search) == 1);
        assertTrue(texts(results).contains("Haemoglobin"));

        // Clearing the field restores the full list without tapping search.
        type(list, R.id.search_et_id, "");
        idleUntil(() -> count(list, R.id.list) == 2);
        // Row order is not fixed, so the index of F-1 is looked up first.
        int at = "F-1".equals(((TextView) row(list, R.id.list, 0).findViewById(R.id.sampleid)).getText().toString()) ? 0 : 1;
        android.view.View filesRow = row(list, R.id.list, at);
        assertEquals("F-1", ((TextView) filesRow.findViewById(R.id.sampleid)).getText().toString());
        filesRow.findViewById(R.id.viewreport).performClick();
        // A file report opens the gallery instead, with one cell per stored file.
        LabReportGallery_Activity gallery = (LabReportGallery_Activity) follow(nextStarted(list));
        idleUntil(() -> ((android.widget.GridView) gallery.findViewById(R.id.grid_view)).getAdapter() != null);
        assertEquals(1, ((android.widget.GridView) gallery.findViewById(R.id.grid_view)).getAdapter().getCount());

        // filesRow was bound before the gallery opened and still carries its delete listener.
        filesRow.findViewById(R.id.deletereport).performClick();
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> count(list, R.id.list) == 1);
        synchronized (store()) {
            // contains compares by identity, since JSONObject keeps Object's equals, so this
            // checks the very rows report() added.
            assertFalse(store().table("lab_reports").contains(files));
            assertTrue(store().table("lab_reports").contains(typed));
        }
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheList() throws Exception {
        Store.Account lab = labSignedIn();
        report(lab, patient("Anu", "Varghese"), "F-1", false, false);
        ListMyLabReportActivity list = start(ListMyLabReportActivity.class, null);
        idleUntil(() -> count(list, R.id.list) == 1);
        type(list, R.id.search_et_id, "zzz");
        click(list, R.id.vr_btnSearch_id);
        // A search with no match shows the no-data panel and also clears the rows that were listed
        // before.
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.nodata_rl_id).getVisibility());
        assertEquals("the earlier rows are gone", 0, count(list, R.id.list));
    }

    @Test
    public void aPickedFileThatIsGoneIsNotUploaded() throws Exception {
        labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        LabUploadReportActivity up = start(LabUploadReportActivity.class, new Intent().putExtra("healthappid", anu.username));
        type(up, R.id.sample_et_id, "S-102");
        type(up, R.id.desc_et_id, "Thyroid profile");
        type(up, R.id.collected_tv_id, "2026-1-5");
        type(up, R.id.reported_tv_id, "2026-1-6");
        // Two files are picked and one is deleted after picking, so the screen only finds out when
        // it reads them on submit.
        File kept = new File(context().getCacheDir(), "t3.pdf"), pdf = new File(context().getCacheDir(), "thyroid.pdf");
        for (File f : new File[]{kept, pdf})
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write("%PDF-1.4 tsh".getBytes("UTF-8"));
            }
        shadowOf(up.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(up, R.id.addfile_bt_id);
        shadowOf(up).receiveResult(nextStarted(up), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Arrays.asList(kept.getPath(), pdf.getPath()))));
        assertTrue(pdf.delete());

        click(up, R.id.submi_bt_id);
        // The toast names the missing file, and nothing is uploaded even though the other file can
        // still be read.
        assertEquals("Unable to read thyroid.pdf", toast());
        assertTrue("no report without the file", reportsOf(anu).isEmpty());
    }
}

/*
 * Opens a patient's lab reports from the hospital side and follows each kind of report to its own
 * screen. Reports are written straight into the Store's lab_reports table: one carries an uploaded
 * file and one is manual, with its values in lab_results. The doctor is linked to the provider and
 * is given a privilege row covering the patient's reports. The list screen is built from an intent
 * with the ids and must show both reports. A manual report opens the values screen and a file
 * report opens the gallery.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import in.healthapp.R;
import stubserver.Store;

public class ProviderReportsTest extends HospitalTestBase {

    /**
     * Builds one report row under the Store lock; manual reports get an "S-" sample id and the
     * Blood count description, while file reports have an empty sample id and the Chest x-ray
     * description.
     */
    private static JSONObject report(Store.Account pat, boolean manual, JSONArray files, String created) throws Exception {
        JSONObject r = new JSONObject();
        synchronized (store()) {
            // nextId gives each table its own id sequence, so ids are taken inside the lock before
            // the row is added.
            r.put("id", store().nextId("lab_reports"));
            r.put("patient", pat.username);
            // Lab 0 together with patient_created true marks a report the patient added rather
            // than one from a lab.
            r.put("lab", 0);
            r.put("patient_created", true);
            r.put("sample_id", manual ? "S-" + next() : "");
            r.put("description", manual ? "Blood count" : "Chest x-ray");
            r.put("collection_date", day(-3));
            r.put("report_date", day(-2));
            r.put("is_manual", manual);
            r.put("is_viewed", false);
            r.put("files", files);
            r.put("created_on", created);
            store().table("lab_reports").add(r);
        }
        return r;
    }

    @Test
    public void aPatientsReportsOpenAsFilesOrAsValues() throws Exception {
        Store.Account hcp = provider("Reports Hospital");
        Store.Account doc = doctor("Asha", "Menon");
        Store.Account pat = patient("Anu", "Thomas");
        // The doctor must be linked to this provider for the hospital to view the patient's
        // reports through them.
        link(hcp, doc, 1);
        JSONObject files;
        synchronized (store()) {
            // The file report is created two days back and the values report one day back, so
            // their order in the list is known.
            files = report(pat, false, new JSONArray()
                    .put(new JSONObject().put("id", store().nextId("lab_report_file"))
                            .put("file_name", store().saveUpload("labreport", "xray.jpg", "x".getBytes("UTF-8")))
                            .put("created_on", day(-2) + " 10:00:00")), day(-2) + " 10:00:00");
        }
        JSONObject values = report(pat, true, new JSONArray(), day(-1) + " 10:00:00");
        synchronized (store()) {
            store().table("lab_results").add(new JSONObject().put("id", store().nextId("lab_results"))
                    .put("report", values.getInt("id")).put("lab_test", 1).put("value", "14.2"));
            // the patient lets this doctor see all reports
            store().table("privileges").add(new JSONObject().put("id", store().nextId("privileges"))
                    .put("doctor", doc.roleId).put("patient", pat.username).put("full", true).put("reports", new JSONArray()));
        }

        // Ids are passed as strings because the screen reads them as string extras.
        Intent in = new Intent(context(), HospViewReportInner_Activity.class).putExtra("patient_id", String.valueOf(pat.roleId))
                .putExtra("doc_id", String.valueOf(doc.roleId)).putExtra("is_note", false)
                .putExtra("patient_name", "Anu Thomas").putExtra("healthapp_id", pat.username)
                .putExtra("I_CAME_FROM", "hosp_appointments");
        HospViewReportInner_Activity reports = Robolectric.buildActivity(HospViewReportInner_Activity.class, in).setup().get();
        ListView lv = (ListView) reports.findViewById(R.id.listView_search);
        // The wait ends only when both reports have loaded.
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 2);

        // Row 0 is the newer values report, so newest reports are expected first.
        row(lv, 0).findViewById(R.id.reports_bt_id).performClick();
        // A manual report opens the values screen with its own report id.
        Intent manual = started(reports, HospViewManually_Activity.class);
        assertEquals(values.getString("id"), manual.getStringExtra("report_id"));
        HospViewManually_Activity valuesScreen = Robolectric.buildActivity(HospViewManually_Activity.class, manual).setup().get();
        ListView results = (ListView) valuesScreen.findViewById(R.id.listView_search);
        // One lab_results row was stored for this report, so exactly one value row is expected.
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertTrue(texts(valuesScreen).contains("Blood count"));

        // Row 1, the file report, opens the gallery.
        row(lv, 1).findViewById(R.id.reports_bt_id).performClick();
        Intent gallery = started(reports, HospReportGallery_Activity.class);
        assertEquals(files.getString("id"), gallery.getStringExtra("report_id"));
        HospReportGallery_Activity filesScreen = Robolectric.buildActivity(HospReportGallery_Activity.class, gallery).setup().get();
        GridView grid = (GridView) filesScreen.findViewById(R.id.grid_view);
        // The report has one file record, so the grid shows one picture.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }
}

package in.healthapp.custC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.PatientReportGallery_Activity;
import in.healthapp.customer.PatientUploadReportActivity;
import in.healthapp.customer.PatientViewManually_Activity;
import in.healthapp.others.FullScreenImage_Activity;
import stubserver.Store;

/** The patient's lab reports: the lists, a report's files, a typed report. */
public class LabReportsTest extends CustCTestBase {

    @Test
    public void completedAndPendingReportsAreListedSearchedAndFiltered() throws Exception {
        Store.Account p = signedInPatient("Ravi");
        Store.Account lab = lab("Sunrise Labs");
        report(p, lab, false, "2026-03-01", "Blood count", "S-11", "cbc.pdf");
        report(p, null, false, "2026-02-01", "Chest X-ray", "", "xray.png");
        report(p, lab, true, "2026-01-10", "Sugar panel", "S-12");
        report(p, lab, false, "2026-03-05", "Urine culture", "S-13");

        PatientUploadReportActivity screen = start(PatientUploadReportActivity.class, "", "");
        ListView list = screen.findViewById(R.id.common_lv_id);
        idleUntil(() -> list.getAdapter() != null && adapterOf(list).getCount() == 3);
        List<String> first = textsOf(row(list, 0));
        assertTrue(first.toString(), first.contains("S-11") && first.contains("Sunrise Labs")
                && first.contains("01/03/2026") && first.contains("Blood count"));
        assertTrue(textsOf(row(list, 1)).contains("Chest X-ray"));

        ((EditText) screen.findViewById(R.id.editsearch)).setText("x-ray");
        screen.findViewById(R.id.btnsearch).performClick();
        idleUntil(() -> adapterOf(list).getCount() == 1 && textsOf(row(list, 0)).contains("Chest X-ray"));

        ((EditText) screen.findViewById(R.id.editsearch)).setText("");
        idleUntil(() -> adapterOf(list).getCount() == 3);
        ((Spinner) screen.findViewById(R.id.allreports)).setSelection(2);
        idleUntil(() -> adapterOf(list).getCount() == 2 && textsOf(row(list, 1)).contains("Sugar panel"));

        screen.findViewById(R.id.pending).performClick();
        idleUntil(() -> adapterOf(list).getCount() == 1 && textsOf(row(list, 0)).contains("Urine culture"));
        assertTrue(textsOf(row(list, 0)).toString(), textsOf(row(list, 0)).contains("S-13"));
    }

    @Test
    public void aReportsFilesAreOpenedAddedAndRemoved() throws Exception {
        Store.Account p = signedInPatient("Lakshmi");
        JSONObject rep = report(p, lab("City Diagnostics"), false, "2026-02-14", "Liver panel", "S-21", "page1.png");

        PatientUploadReportActivity reports = start(PatientUploadReportActivity.class, "", "");
        ListView list = reports.findViewById(R.id.common_lv_id);
        idleUntil(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        row(list, 0).findViewById(R.id.viewreport).performClick();
        Intent open = nextStarted(reports);
        assertEquals(String.valueOf(rep.getInt("id")), open.getStringExtra("report_id"));

        PatientReportGallery_Activity gallery = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertTrue(rep.getBoolean("is_viewed"));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rg_rl).performClick();
        Intent full = nextStarted(gallery);
        assertEquals(FullScreenImage_Activity.class.getName(), full.getComponent().getClassName());
        String url = full.getStringArrayListExtra("image_url").get(0);
        assertEquals(Config.IMAGE_URL + rep.getJSONArray("files").getJSONObject(0).getString("file_name"), url);

        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.add_ll_id).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btnPicture).performClick();
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", filesOnStorage("page2.png"));
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, picked);
        add.findViewById(R.id.btnSubmit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> rep.optJSONArray("files").length() == 2 && grid.getAdapter().getCount() == 2);

        CheckBox tick = grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectCheckBox);
        tick.setChecked(true);
        gallery.findViewById(R.id.delete_ll_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rep.optJSONArray("files").length() == 1 && grid.getAdapter().getCount() == 1);
        assertTrue(rep.getJSONArray("files").getJSONObject(0).getString("file_name").endsWith("page2.png"));
    }

    @Test
    public void aTypedReportShowsItsResults() throws Exception {
        Store.Account p = signedInPatient("Joseph");
        JSONObject rep = report(p, lab("Care Labs"), true, "2026-01-20", "Annual check", "S-31");
        result(rep, 1, "14.2");
        result(rep, 2, "130/85");

        PatientUploadReportActivity reports = start(PatientUploadReportActivity.class, "", "");
        ListView list = reports.findViewById(R.id.common_lv_id);
        idleUntil(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        row(list, 0).findViewById(R.id.viewreport).performClick();
        Intent open = nextStarted(reports);
        assertEquals(PatientViewManually_Activity.class.getName(), open.getComponent().getClassName());

        PatientViewManually_Activity typed = Robolectric.buildActivity(PatientViewManually_Activity.class, open).setup().get();
        ListView results = typed.findViewById(R.id.listView_search);
        idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        List<String> bp = textsOf(row(results, 1));
        assertTrue(bp.toString(), bp.contains("Blood Pressure") && bp.contains("130/85") && bp.contains("mmHg") && bp.contains("120/80"));
        List<String> shown = texts(typed);
        assertTrue(shown.toString(), shown.contains("Care Labs") && shown.contains("20/01/2026") && shown.contains("Annual check"));
        assertTrue(rep.getBoolean("is_viewed"));
    }

    /** Files on the device's storage, as the file picker lists them; answers their paths. */
    static ArrayList<String> filesOnStorage(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String n : names) {
            File f = new File(Environment.getExternalStorageDirectory(), n);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("picture " + n).getBytes("UTF-8"));
            }
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }
}

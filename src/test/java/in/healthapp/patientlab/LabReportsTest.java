/*
 * Checks the patient's lab-report screens against the in-memory store: the report list, a report's
 * file gallery and the typed-report view. Tests seed reports and files, drive the screens through
 * clicks, picker results and dialogs, then check the rows shown and the stored report. A report
 * object returned by the seeding helpers is read again after the screens act, so changes the
 * server makes show through it. HostMediaStore answers the media-store call a camera capture
 * makes, recording the file the camera should write. filesOnStorage creates the files the photo
 * and document pickers return. last reads a table's newest row under the store's lock.
 */
package in.healthapp.patientlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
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
public class LabReportsTest extends PatientLabTestBase {

    @Test
    public void completedAndPendingReportsAreListedSearchedAndFiltered() throws Exception {
        Store.Account p = signedInPatient("Ravi");
        Store.Account lab = lab("Sunrise Labs");
        // Of these four reports, three are listed first: the two with files and the typed one. The
        // one with neither file nor typed results is pending.
        report(p, lab, false, "2026-03-01", "Blood count", "S-11", "cbc.pdf");
        report(p, null, false, "2026-02-01", "Chest X-ray", "", "xray.png");
        report(p, lab, true, "2026-01-10", "Sugar panel", "S-12");
        report(p, lab, false, "2026-03-05", "Urine culture", "S-13");

        PatientUploadReportActivity screen = start(PatientUploadReportActivity.class, "", "");
        ListView list = screen.findViewById(R.id.common_lv_id);
        // The list opens with three rows, newest first.
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 3);
        List<String> first = textsOf(row(list, 0));
        // The row shows the sample id, lab name and description, with the stored ISO date as
        // day/month/year.
        assertTrue(first.toString(), first.contains("S-11") && first.contains("Sunrise Labs")
                && first.contains("01/03/2026") && first.contains("Blood count"));
        assertTrue(textsOf(row(list, 1)).contains("Chest X-ray"));

        ((EditText) screen.findViewById(R.id.editsearch)).setText("x-ray");
        screen.findViewById(R.id.btnsearch).performClick();
        // The search is case-insensitive: "x-ray" finds the one report whose description holds
        // "X-ray".
        waitFor(() -> adapterOf(list).getCount() == 1 && textsOf(row(list, 0)).contains("Chest X-ray"));

        ((EditText) screen.findViewById(R.id.editsearch)).setText("");
        // Clearing the text brings back all three rows without pressing search.
        waitFor(() -> adapterOf(list).getCount() == 3);
        ((Spinner) screen.findViewById(R.id.allreports)).setSelection(2);
        // Filter position 2 drops one of the three rows; the typed report ends up second.
        waitFor(() -> adapterOf(list).getCount() == 2 && textsOf(row(list, 1)).contains("Sugar panel"));

        screen.findViewById(R.id.pending).performClick();
        // The pending tab lists only the report with neither files nor typed results, with its
        // sample id.
        waitFor(() -> adapterOf(list).getCount() == 1 && textsOf(row(list, 0)).contains("Urine culture"));
        assertTrue(textsOf(row(list, 0)).toString(), textsOf(row(list, 0)).contains("S-13"));
    }

    @Test
    public void aReportIsUploadedFromCameraGalleryAndPdf() throws Exception {
        Store.Account p = signedInPatient("Gita");
        PatientUploadReportActivity screen = start(PatientUploadReportActivity.class, "", "");
        // A patient with no reports sees the no-data view before uploading.
        waitFor(() -> screen.findViewById(R.id.nodata_rl_id).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.btnUploadreport).performClick();

        screen.findViewById(R.id.reporteddate).performClick();
        pickDate(screen, LocalDate.now());
        ((EditText) screen.findViewById(R.id.description)).setText("Knee X-ray and bill");
        // Camera and storage permissions and the camera feature must be in place, or the capture
        // button does not start the camera.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        // Registering HostMediaStore under the media authority lets the capture path turn its
        // target file into the content Uri checked below.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.btnCapturePicture).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(HostMediaStore.CONTENT, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The picture is written to the recorded file before the result arrives, as a camera
        // would. The result itself carries no data.
        try (FileOutputStream out = new FileOutputStream(HostMediaStore.scanned)) {
            out.write("camera picture".getBytes("UTF-8"));
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        screen.findViewById(R.id.btnPicture).performClick();
        // The photo picker answers its paths under SELECTED_PHOTOS, and the document picker under
        // SELECTED_DOCS.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", filesOnStorage("knee.png")));
        screen.findViewById(R.id.btnPdf).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", filesOnStorage("bill.pdf")));
        // Camera, photo and PDF each add one file to the list shared by the screen.
        assertEquals(3, PatientUploadReportActivity.list.getAdapter().getCount());

        screen.findViewById(R.id.btnSubmit).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add more files before uploading this report?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative answer means no more files, so the report is uploaded with all three.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Lab report uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rep = last("lab_reports");
        assertEquals(p.username, rep.getString("patient"));
        assertTrue(rep.getBoolean("patient_created"));
        assertEquals("Knee X-ray and bill", rep.getString("description"));
        assertEquals(LocalDate.now().toString(), rep.getString("report_date"));
        assertEquals(3, rep.getJSONArray("files").length());
        // After the upload the description field is cleared for the next report.
        assertEquals("", ((TextView) screen.findViewById(R.id.description)).getText().toString());

        screen.findViewById(R.id.completed).performClick();
        ListView list = screen.findViewById(R.id.common_lv_id);
        // The uploaded report then appears in the completed tab.
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        assertTrue(textsOf(row(list, 0)).contains("Knee X-ray and bill"));
    }

    @Test
    public void aReportsFilesAreOpenedAddedAndRemoved() throws Exception {
        Store.Account p = signedInPatient("Lakshmi");
        JSONObject rep = report(p, lab("City Diagnostics"), false, "2026-02-14", "Liver panel", "S-21", "page1.png");

        PatientUploadReportActivity reports = start(PatientUploadReportActivity.class, "", "");
        ListView list = reports.findViewById(R.id.common_lv_id);
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        row(list, 0).findViewById(R.id.viewreport).performClick();
        Intent open = nextStarted(reports);
        // Opening the row passes the report id as a string to the gallery.
        assertEquals(String.valueOf(rep.getInt("id")), open.getStringExtra("report_id"));

        PatientReportGallery_Activity gallery = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Opening the gallery marks the report as viewed in the store.
        assertTrue(rep.getBoolean("is_viewed"));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rg_rl).performClick();
        Intent full = nextStarted(gallery);
        assertEquals(FullScreenImage_Activity.class.getName(), full.getComponent().getClassName());
        String url = full.getStringArrayListExtra("image_url").get(0);
        // The full-screen viewer gets the stored file name prefixed with the image URL from
        // Config.
        assertEquals(Config.IMAGE_URL + rep.getJSONArray("files").getJSONObject(0).getString("file_name"), url);

        // The photo picker needs read permission to start.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.add_ll_id).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btnPicture).performClick();
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", filesOnStorage("page2.png"));
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, picked);
        add.findViewById(R.id.btnSubmit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button uploads now, without adding more files.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait ends when both the stored report and the grid show two files.
        waitFor(() -> rep.optJSONArray("files").length() == 2 && grid.getAdapter().getCount() == 2);

        CheckBox tick = grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectCheckBox);
        // Ticking the first tile, the original page, and confirming delete leaves only the added
        // page.
        tick.setChecked(true);
        gallery.findViewById(R.id.delete_ll_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rep.optJSONArray("files").length() == 1 && grid.getAdapter().getCount() == 1);
        assertTrue(rep.getJSONArray("files").getJSONObject(0).getString("file_name").endsWith("page2.png"));

        // Two photos taken with the camera one after the other are both added.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(gallery.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        gallery.findViewById(R.id.add_ll_id).performClick();
        Dialog photos = ShadowDialog.getLatestDialog();
        // Each shot writes its own bytes to the recorded file before its result arrives. Both
        // captures must land as separate files in the dialog's list.
        for (String shot : new String[]{"first photo", "second photo"}) {
            photos.findViewById(R.id.btnCapturePicture).performClick();
            Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
            try (FileOutputStream out = new FileOutputStream(HostMediaStore.scanned)) {
                out.write(shot.getBytes("UTF-8"));
            }
            shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        }
        assertEquals(2, ((ListView) photos.findViewById(R.id.list)).getAdapter().getCount());
        photos.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the upload the report holds three files: the remaining page and the two photos.
        waitFor(() -> rep.optJSONArray("files").length() == 3 && grid.getAdapter().getCount() == 3);
    }

    @Test
    public void aTypedReportShowsItsResults() throws Exception {
        Store.Account p = signedInPatient("Joseph");
        JSONObject rep = report(p, lab("Care Labs"), true, "2026-01-20", "Annual check", "S-31");
        // Test 1 and test 2 results. The second row checks the blood pressure name, value, unit
        // and reference.
        result(rep, 1, "14.2");
        result(rep, 2, "130/85");

        PatientUploadReportActivity reports = start(PatientUploadReportActivity.class, "", "");
        ListView list = reports.findViewById(R.id.common_lv_id);
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        row(list, 0).findViewById(R.id.viewreport).performClick();
        Intent open = nextStarted(reports);
        // A typed report opens the typed-report view instead of the gallery.
        assertEquals(PatientViewManually_Activity.class.getName(), open.getComponent().getClassName());

        PatientViewManually_Activity typed = Robolectric.buildActivity(PatientViewManually_Activity.class, open).setup().get();
        ListView results = typed.findViewById(R.id.listView_search);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        List<String> bp = textsOf(row(results, 1));
        assertTrue(bp.toString(), bp.contains("Blood Pressure") && bp.contains("130/85") && bp.contains("mmHg") && bp.contains("120/80"));
        List<String> shown = texts(typed);
        // The header shows the lab, the date as day/month/year and the description.
        assertTrue(shown.toString(), shown.contains("Care Labs") && shown.contains("20/01/2026") && shown.contains("Annual check"));
        assertTrue(rep.getBoolean("is_viewed"));
    }

    @Test
    public void selectedFilesAreSharedAndDownloaded() throws Exception {
        Store.Account p = signedInPatient("Farah");
        JSONObject rep = report(p, lab("Pearl Labs"), false, "2026-02-20", "Blood culture", "S-51", "culture.png");
        Intent open = new Intent(context(), PatientReportGallery_Activity.class).putExtra("report_id", rep.getString("id"));
        PatientReportGallery_Activity gallery = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectCheckBox)).setChecked(true);

        gallery.findViewById(R.id.share_ll_id).performClick();
        Intent share = nextStarted(gallery);
        // The one ticked file is shared through a multiple-send intent as a content Uri, not a
        // file path.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", streams.get(0).getScheme());

        gallery.findViewById(R.id.download_ll_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the download saves the ticked file.
        waitFor(() -> "Selected Reports are Successfully Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        String stored = rep.getJSONArray("files").getJSONObject(0).getString("file_name");
        // The file is saved under external storage, in a folder named after the app, with the
        // stored file name. Its content must match what the store serves for it.
        File saved = new File(Environment.getExternalStorageDirectory(), gallery.getString(R.string.app_name) + "/" + stored);
        assertEquals("content of culture.png", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));

        // A gallery whose files did not load has nothing ticked, not this report's file.
        awaitNetworkIdle();
        settle();
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectCheckBox)).setChecked(true);
        // Report id 0 is the gallery whose files did not load. The tick made in the first gallery
        // must not count here, so delete finds nothing selected.
        Intent missing = new Intent(context(), PatientReportGallery_Activity.class).putExtra("report_id", "0");
        PatientReportGallery_Activity none = Robolectric.buildActivity(PatientReportGallery_Activity.class, missing).setup().get();
        awaitNetworkIdle();
        settle();
        none.findViewById(R.id.delete_ll_id).performClick();
        assertEquals("Select any report", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingALastFileRemovesTheReport() throws Exception {
        Store.Account p = signedInPatient("Nisha");
        JSONObject rep = report(p, null, false, "2026-02-02", "Old prescription", "", "rx.png");
        Intent open = new Intent(context(), PatientReportGallery_Activity.class);
        open.putExtra("report_id", String.valueOf(rep.getInt("id")));
        open.putExtra("health_app_id", "");
        open.putExtra("name", "");
        PatientReportGallery_Activity gallery = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.selectCheckBox)).setChecked(true);
        gallery.findViewById(R.id.delete_ll_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = nextStarted(gallery);
        // With no file left, the gallery goes back to the report list.
        assertEquals(PatientUploadReportActivity.class.getName(), back.getComponent().getClassName());
        // The report row itself is gone from the store.
        assertEquals(null, store().row("lab_reports", rep.getInt("id")));
    }

    @Test
    public void reportsSeenOnlineAreShownOffline() throws Exception {
        Store.Account p = signedInPatient("Tara");
        JSONObject rep = report(p, lab("Bay Labs"), false, "2026-01-30", "Ultrasound", "S-41", "scan.png");
        // Loading the list and the gallery online first keeps their data for offline use.
        PatientUploadReportActivity online = start(PatientUploadReportActivity.class, "", "");
        ListView list = online.findViewById(R.id.common_lv_id);
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        Intent open = new Intent(context(), PatientReportGallery_Activity.class).putExtra("report_id", rep.getString("id"));
        PatientReportGallery_Activity gallery = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        waitFor(() -> ((GridView) gallery.findViewById(R.id.grid_view)).getAdapter() != null);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes both screens read what was kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        PatientUploadReportActivity offline = start(PatientUploadReportActivity.class, "", "");
        ListView cached = offline.findViewById(R.id.common_lv_id);
        // Nothing is fetched offline, so settling is enough before reading the list.
        settle();
        assertEquals(1, cached.getAdapter().getCount());
        assertTrue(textsOf(row(cached, 0)).contains("Ultrasound"));
        // The toast tells the patient that the list is offline data.
        assertEquals("No Internet connection, You are viewing offline data.", ShadowToast.getTextOfLatestToast());
        // The gallery opened offline shows the file it kept.
        PatientReportGallery_Activity cachedFiles = Robolectric.buildActivity(PatientReportGallery_Activity.class, open).setup().get();
        assertEquals(1, ((GridView) cachedFiles.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    /**
     * The device's media store, as far as a camera start needs it: Android scans the file:// target of
     * an image capture of an app targeting API 23 and hands the camera a content Uri for it.
     */
    public static class HostMediaStore extends android.content.ContentProvider {
        /**
         * The one content Uri every capture is given.
         */
        static final Uri CONTENT = Uri.parse("content://media/external/images/media/1");
        /** The file behind CONTENT: where the camera writes the picture. */
        static String scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // arg is the file the capture targets. It is recorded so the test can write the
            // picture there, and CONTENT comes back under EXTRA_STREAM.
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, CONTENT);
            return out;
        }

        @Override
        public boolean onCreate() {
            // The provider loads with no setup. The remaining operations answer null or zero,
            // since a capture needs only call.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static JSONObject last(String table) {
        synchronized (store()) {
            List<JSONObject> rows = store().table(table);
            // Throws IndexOutOfBoundsException when the table is empty, since the index becomes
            // -1.
            return rows.get(rows.size() - 1);
        }
    }

    /** Files on the device's storage, as the file picker lists them; answers their paths. */
    static ArrayList<String> filesOnStorage(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String n : names) {
            // Each file is created in the external storage root, with a short text body naming it,
            // so uploads and downloads have content to carry.
            File f = new File(Environment.getExternalStorageDirectory(), n);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("picture " + n).getBytes("UTF-8"));
            }
            // Absolute paths, in the order the names were given.
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }
}

/*
 * Opens each full-screen viewer activity directly with the extras its gallery passes, then checks
 * the page the ViewPager lands on, the captions it shows and the picture or PDF it loads. The file
 * lists place a PDF before the tapped picture, and the expected page is the tapped position minus
 * the PDFs before it. For example, position 2 in a list of picture, PDF, picture lands on page 1.
 * Pictures are real PNGs saved in the Store, so the viewer fetches and decodes a served file.
 * Date-time captions are cut to their date part.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.others.FullScreenDocImage_Activity;
import in.healthapp.others.FullScreenHospImage_Activity;
import in.healthapp.others.FullScreenImage_Activity;
import in.healthapp.others.FullScreenPatientImage_Activity;
import in.healthapp.pharmacy.FullScreenPrecriptionImage_Activity;

/** The viewers opened with the extras their galleries pass, PDFs listed before the tapped picture. */
public class FullScreenViewerTest extends CoreTestBase {

    /** A 7x3 PNG stored in the stand-in's uploads folder; its URL. */
    private static String upload(String folderUrl, String folder) throws Exception {
        // Writes a blank 7x3 RGB image as PNG bytes with ImageIO, so that its width of 7 can later
        // identify the decoded download.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(7, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        synchronized (store()) {
            // The value saveUpload returns is appended to folderUrl to form the URL the viewer
            // loads. The Store is written under its lock.
            return folderUrl + store().saveUpload(folder, "scan.png", png.toByteArray());
        }
    }

    private static ArrayList<String> list(String... items) {
        // Copies the items into an ArrayList, so the extras carry ArrayList values rather than the
        // fixed-size list that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Intent viewer(Class<? extends Activity> cls, int position, ArrayList<String> files) {
        // The type defaults to image; a later putExtra with the same key replaces it, as the PDF
        // test does.
        return new Intent(context(), cls).putExtra("position", position).putExtra("image_url", files).putExtra("type", "image");
    }

    /** The page the pager shows: its number and its view. */
    private static View shownPage(Activity a, int expectedItem) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(expectedItem, pager.getCurrentItem());
        // instantiateItem asks the adapter to build the view for the current item, which gives the
        // page whose captions are checked.
        return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String shown(View page, int id) {
        TextView t = (TextView) page.findViewById(id);
        // Hidden captions count as empty, so a caption matches only when it is both visible and
        // correct.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void aLabReportPictureOpensOnItsPageWithItsCaptionsAndTheServedFile() throws Exception {
        // Two pictures surround a PDF, so tapping position 2 opens the second picture.
        ArrayList<String> files = list(upload(Config.IMAGE_URL, "labreport"), Config.IMAGE_URL + "9_report.pdf", upload(Config.IMAGE_URL, "labreport"));
        Intent i = viewer(FullScreenImage_Activity.class, 2, files)
                .putExtra("description", list("blood test", "the pdf", "x-ray"))
                .putExtra("collection", list("2024-03-01 09:00:00", "2024-03-02 09:00:00", "2024-03-03 09:00:00"))
                .putExtra("report", list("2024-03-04 10:00:00", "2024-03-05 10:00:00", "2024-03-06 10:00:00"))
                .putExtra("create", list("", "", ""));
        FullScreenImage_Activity a = start(FullScreenImage_Activity.class, i);
        // One PDF precedes position 2, so the pager shows page 1. The captions still come from
        // index 2 of each list, and both dates lose their time part.
        View page = shownPage(a, 1);
        assertEquals("Description: x-ray", shown(page, R.id.rg_desc_id));
        assertEquals("Collection Date: 2024-03-03", shown(page, R.id.rg_collection_id));
        assertEquals("Report Date: 2024-03-06", shown(page, R.id.rg_reported_id));

        ImageView picture = (ImageView) page.findViewById(R.id.fullscreen_image_id);
        // The picture loads asynchronously from the Store; a bitmap 7 pixels wide shows that the
        // served PNG was decoded into the view.
        idleUntil(() -> {
            Drawable d = picture.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
        });
    }

    @Test
    public void aPdfOpensInTheWebView() {
        String pdf = Config.IMAGE_URL + "3_report.pdf";
        // The pdf type switches the screen to its WebView instead of the pager.
        Intent i = viewer(FullScreenImage_Activity.class, 0, list(pdf)).putExtra("type", "pdf");
        FullScreenImage_Activity a = start(FullScreenImage_Activity.class, i);
        android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The PDF's URL is appended to the app's PDF viewer URL.
        assertEquals(Config.PDF_VIEW_URL + pdf, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDoctorNoteOpensOnTheTappedPictureAndShowsTheNotesDate() throws Exception {
        // As DoctorNoteRecyclerAdapter passes them: one note's texts for all of its files.
        ArrayList<String> files = list(Config.DOC_NOTE_IMAGE_URL + "a.pdf", upload(Config.DOC_NOTE_IMAGE_URL, "doctorNotes"),
                upload(Config.DOC_NOTE_IMAGE_URL, "doctorNotes"));
        Intent i = viewer(FullScreenDocImage_Activity.class, 1, files)
                .putExtra("description", list("take rest"))
                .putExtra("consultdate", list("2024-04-01"))
                .putExtra("appotime", list("2024-04-01 10:30:00"))
                .putExtra("create", list("", "", ""));
        // Position 1 after one PDF is page 0. The note's single description applies to every file,
        // and the reported caption shows only the date.
        View page = shownPage(start(FullScreenDocImage_Activity.class, i), 0);
        assertEquals("Description: take rest", shown(page, R.id.rg_desc_id));
        assertEquals("Reported Date: 2024-04-01", shown(page, R.id.rg_reported_id));
    }

    @Test
    public void aHospitalReportPictureAfterAPdfKeepsItsOwnCaptions() throws Exception {
        // As HospReportGalleryHospAdapter passes them: one entry per file.
        ArrayList<String> files = list(Config.IMAGE_URL + "x.pdf", upload(Config.IMAGE_URL, "labreport"));
        Intent i = viewer(FullScreenHospImage_Activity.class, 1, files)
                .putExtra("description", list("pdf report", "ecg"))
                .putExtra("collection", list("", ""))
                .putExtra("report", list("2024-02-01 10:00:00", "2024-02-02 09:00:00"))
                .putExtra("create", list("", ""));
        // Here each list has one entry per file, so page 0 (position 1) takes index 1: the
        // picture's own description and report date, not the PDF's.
        View page = shownPage(start(FullScreenHospImage_Activity.class, i), 0);
        assertEquals("Description: ecg", shown(page, R.id.rg_desc_id));
        assertEquals("Reported Date: 2024-02-02", shown(page, R.id.rg_reported_id));
    }

    @Test
    public void aHospitalReportPictureShowsItsCollectionDate() throws Exception {
        // A collection value that is not a date-time is shown as given.
        Intent i = viewer(FullScreenHospImage_Activity.class, 0, list(upload(Config.IMAGE_URL, "labreport")))
                .putExtra("description", list("ecg")).putExtra("collection", list("01/02/2024"))
                .putExtra("report", list("02/02/2024")).putExtra("create", list(""));
        View page = shownPage(start(FullScreenHospImage_Activity.class, i), 0);
        assertEquals("Collection Date: 01/02/2024", shown(page, R.id.rg_collection_id));
    }

    @Test
    public void aPrescriptionPictureAfterAPdfShowsTheNotesDate() {
        // As PrecriptionNoteRecyclerAdapter passes them: no description, one note's date and time.
        ArrayList<String> files = list(Config.DOC_NOTE_IMAGE_URL + "rx.pdf", Config.DOC_NOTE_IMAGE_URL + "rx.png");
        // The description is a plain empty string and create is an empty list, as this adapter
        // passes them; the viewer still shows the note's date.
        Intent i = viewer(FullScreenPrecriptionImage_Activity.class, 1, files).putExtra("description", "")
                .putExtra("consultdate", list("2024-06-01")).putExtra("appotime", list("2024-06-01 09:45:00"))
                .putExtra("create", list());
        View page = shownPage(start(FullScreenPrecriptionImage_Activity.class, i), 0);
        assertEquals("Reported Date: 2024-06-01", shown(page, R.id.rg_reported_id));
    }

    @Test
    public void aPatientNotePictureOpensOnItsPage() throws Exception {
        ArrayList<String> files = list(Config.DOC_NOTE_IMAGE_URL + "p.pdf", upload(Config.DOC_NOTE_IMAGE_URL, "doctorNotes"),
                upload(Config.DOC_NOTE_IMAGE_URL, "doctorNotes"));
        // Here the description, consult date and appointment time are single strings, not lists,
        // and each caption shows its value unchanged.
        Intent i = viewer(FullScreenPatientImage_Activity.class, 1, files)
                .putExtra("description", "diet chart").putExtra("consultdate", "2024-05-02").putExtra("appotime", "11:00 AM")
                .putExtra("create", list("", "", ""));
        View page = shownPage(start(FullScreenPatientImage_Activity.class, i), 0);
        assertEquals("Consult Date: 2024-05-02", shown(page, R.id.rg_collection_id));
        assertEquals("Appointment Time: 11:00 AM", shown(page, R.id.rg_reported_id));
        assertEquals("Description: diet chart", shown(page, R.id.rg_desc_id));
    }
}

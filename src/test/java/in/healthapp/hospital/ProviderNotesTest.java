/*
 * Tests of a patient's notes as a provider sees them: the notes list, the gallery of one note's
 * files, and sharing ticked files with other apps, a lab or a pharmacy. setUpNotes seeds one note
 * with two files and one plain note; galleryWithAFileTicked walks from the notes list into the
 * gallery of the note with files and ticks its first file, the starting point for the sharing
 * tests. The last two tests fire two searches back to back and expect the list to show only the
 * second search's results.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import in.healthapp.R;
import stubserver.Store;

public class ProviderNotesTest extends HospitalTestBase {

    /**
     * Set up by setUpNotes or by a test itself, then read by notesScreen and
     * galleryWithAFileTicked.
     */
    Store.Account hcp, doc, pat;
    JSONObject noteWithFiles;

    /** A provider, its doctor and patient, and two notes: yesterday's with two files, today's plain. */
    private void setUpNotes(String name) throws Exception {
        hcp = provider(name);
        doc = doctor("Asha", "Menon");
        pat = patient("Anu", "Thomas");
        JSONObject place = place(hcp, doc, link(hcp, doc, 1));
        noteWithFiles = note(appointment(doc, pat, place, day(-1), "09:00:00", 4), "Take the tablets",
                new JSONArray().put(image("scan.jpg")).put(image("advice.pdf")));
        note(appointment(doc, pat, place, day(0), "10:00:00", 4), "Come back next week", new JSONArray());
    }

    /**
     * Saves the name's own UTF-8 bytes as the file's content under doctorNotes and returns an
     * image record holding a fresh id and the stored name saveUpload returns.
     */
    private static JSONObject image(String name) throws Exception {
        synchronized (store()) {
            return new JSONObject().put("id", store().nextId("appointment_note_image"))
                    .put("fileName", store().saveUpload("doctorNotes", name, name.getBytes("UTF-8")));
        }
    }

    /**
     * Copies the doctor and patient from the appointment so the note can be found by either; the
     * fixed created time does not matter, since the list shows the appointment's date.
     */
    private static JSONObject note(JSONObject appointment, String text, JSONArray images) throws Exception {
        JSONObject n = new JSONObject();
        synchronized (store()) {
            n.put("id", store().nextId("appointment_notes"));
            n.put("appointment", appointment.getInt("id"));
            n.put("doctor", appointment.getInt("doctor"));
            n.put("patient", appointment.getString("patient"));
            n.put("note", text);
            n.put("created", "2024-01-01 10:00:00");
            n.put("images", images);
            store().table("appointment_notes").add(n);
        }
        return n;
    }

    /** An approved collection centre. */
    private static Store.Account lab(String name) throws Exception {
        synchronized (store()) {
            // The contact mobile is built from next() so each lab account gets its own number.
            JSONObject p = new JSONObject().put("lab_name", name).put("city", "Kochi")
                    .put("contact_person_name", "Binu").put("contact_person_mobile", mobile(next()))
                    .put("start_time", "7:00").put("close_time", "19:00").put("country", "1").put("state", "1").put("district", "1")
                    .put("latitude", "10.0").put("longitude", "76.3").put("collection_center_request", "1");
            Store.Account lab = store().createAccount(Store.ROLE_LAB, "lab" + next(), "secret1", p);
            // Set under the store lock on the new account, before any screen reads it.
            lab.confirm = true;
            return lab;
        }
    }

    /**
     * Builds the notes screen with the same extras the visited appointment row sends, plus
     * I_CAME_FROM.
     */
    private HospViewReportInner_Activity notesScreen() {
        Intent in = new Intent(context(), HospViewReportInner_Activity.class).putExtra("patient_id", String.valueOf(pat.roleId))
                .putExtra("doc_id", String.valueOf(doc.roleId)).putExtra("is_note", true)
                .putExtra("patient_name", "Anu Thomas").putExtra("healthapp_id", pat.username)
                .putExtra("I_CAME_FROM", "hosp_appointments");
        return Robolectric.buildActivity(HospViewReportInner_Activity.class, in).setup().get();
    }

    /** The gallery as the notes list opens it for the note with files, with its first file ticked. */
    private HospNoteGallery_Activity galleryWithAFileTicked(int notesListed) throws Exception {
        HospViewReportInner_Activity notes = notesScreen();
        ListView lv = (ListView) notes.findViewById(R.id.listView_search);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() == notesListed);
        row(lv, notesListed - 1).findViewById(R.id.notes_bt_id).performClick();
        Intent open = started(notes, HospNoteGallery_Activity.class);
        assertEquals("withimage", open.getStringExtra("checkimage"));
        assertEquals(noteWithFiles.getString("id"), open.getStringExtra("note_id"));
        assertEquals("Take the tablets", open.getStringExtra("notes"));
        assertEquals(ddMMyyyy(-1), open.getStringExtra("consultdate"));

        HospNoteGallery_Activity gallery = Robolectric.buildActivity(HospNoteGallery_Activity.class, open).setup().get();
        RecyclerView files = (RecyclerView) gallery.findViewById(R.id.recylerView);
        // Waiting for a laid-out child matters, because the checkbox lives in a child view, not
        // the adapter.
        idleUntil(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2 && files.getChildCount() > 0);
        ((CheckBox) files.getChildAt(0).findViewById(R.id.selectCheckBox)).setChecked(true);
        return gallery;
    }

    @Test
    public void thePatientsNotesOpenWithTheirFilesAndTodaysNoteIsDeleted() throws Exception {
        setUpNotes("Notes Hospital");
        HospViewReportInner_Activity notes = notesScreen();
        ListView lv = (ListView) notes.findViewById(R.id.listView_search);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 2);
        View today = row(lv, 0);
        assertEquals(ddMMyyyy(0), ((TextView) today.findViewById(R.id.healthapp_tv_id)).getText().toString());
        // Delete is offered only on today's note; yesterday's row hides it.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.notes_delete_id).getVisibility());
        today.findViewById(R.id.notes_delete_id).performClick();
        yes();
        // One note is left for the patient, so the gallery is then reached with a single listed
        // note.
        idleUntil(() -> ProviderDoctorsTest.rows("appointment_notes", "patient", pat.username).size() == 1);

        HospNoteGallery_Activity gallery = galleryWithAFileTicked(1);
        // The tick is recorded in the gallery's static selectedFilePath, one entry per ticked
        // file.
        assertEquals(1, HospNoteGallery_Activity.selectedFilePath.size());
    }

    @Test
    public void tickedPicturesAreSharedWithOthersOnceEachWithTheHeader() throws Exception {
        hcp = provider("Others Share Hospital");
        doc = doctor("Asha", "Menon");
        pat = patient("Anu", "Thomas");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real 7 by 3 PNG bytes are stored, since these files are handed on as pictures rather
        // than plain text.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        JSONArray pictures = new JSONArray();
        synchronized (store()) {
            for (String name : new String[]{"rash.png", "xray.png"})
                pictures.put(new JSONObject().put("id", store().nextId("appointment_note_image"))
                        .put("fileName", store().saveUpload("doctorNotes", name, png.toByteArray())));
        }
        noteWithFiles = note(appointment(doc, pat, place(hcp, doc, link(hcp, doc, 1)), day(-1), "09:00:00", 4),
                "Take the tablets", pictures);
        HospNoteGallery_Activity gallery = galleryWithAFileTicked(1);
        RecyclerView files = (RecyclerView) gallery.findViewById(R.id.recylerView);
        ((CheckBox) files.getChildAt(1).findViewById(R.id.selectCheckBox)).setChecked(true);
        gallery.findViewById(R.id.share_bt_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnshareothers).performClick();

        // Both pictures and the note's header picture, each once.
        Intent share = nextStarted(gallery);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, sent.size());
        // A set of the same size as the list shows no URI is repeated: two pictures plus the
        // note's header picture.
        assertEquals(3, new HashSet<>(sent).size());
    }

    @Test
    public void aNoteIsSharedWithALab() throws Exception {
        setUpNotes("Lab Share Hospital");
        Store.Account lab = lab("Precision Labs");
        // Nothing is deleted here, so both notes are listed.
        HospNoteGallery_Activity gallery = galleryWithAFileTicked(2);
        gallery.findViewById(R.id.share_bt_id).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btnsharelab).performClick();
        Intent open = started(gallery, ShareLabDoctor_Activity.class);
        assertEquals(noteWithFiles.getString("id"), open.getStringExtra("noteid"));

        ShareLabDoctor_Activity labs = Robolectric.buildActivity(ShareLabDoctor_Activity.class, open).setup().get();
        ListView lv = (ListView) labs.findViewById(R.id.hv_listview);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() > 0);
        int i = 0;
        while (!((TextView) row(lv, i).findViewById(R.id.hv_list_lab)).getText().toString().equals("Precision Labs")) i++;
        row(lv, i).findViewById(R.id.btn_hv_notify).performClick();
        yes();
        idleUntil(() -> ProviderDoctorsTest.rows("lab_shared_notes", "lab", lab.roleId).size() == 1);
        JSONObject shared = ProviderDoctorsTest.rows("lab_shared_notes", "lab", lab.roleId).get(0);
        assertEquals(noteWithFiles.getInt("id"), shared.getInt("notes_id"));
        // Only the first file was ticked, so the share holds just its id, and shared_by is the
        // sharing hospital's name.
        assertEquals(noteWithFiles.getJSONArray("images").getJSONObject(0).getInt("id"), shared.getJSONArray("images").getInt(0));
        assertEquals(1, shared.getJSONArray("images").length());
        assertEquals("Lab Share Hospital", shared.getString("shared_by"));
    }

    @Test
    public void aNoteIsSharedWithAPharmacyFromItsCard() throws Exception {
        setUpNotes("Pharmacy Share Hospital");
        Store.Account pharmacy = provider("Green Cross Pharmacy");
        synchronized (store()) {
            // A provider account with provider_type "3" is what the pharmacy list shows.
            pharmacy.profile.put("provider_type", "3");
        }
        // Makes the hospital the signed-in account again, since the pharmacy account was created
        // after it.
        signIn(hcp);
        HospNoteGallery_Activity gallery = galleryWithAFileTicked(2);
        gallery.findViewById(R.id.share_bt_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsharepharmacy).performClick();
        started(gallery, SharePharmacyDoctor_Activity.class);

        // The pharmacy list is built without the gallery's intent; the note is picked up again
        // when sharing from the card.
        SharePharmacyDoctor_Activity list = Robolectric.buildActivity(SharePharmacyDoctor_Activity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() > 0);
        int i = 0;
        while (!((TextView) row(lv, i).findViewById(R.id.name_id)).getText().toString().equals("Green Cross Pharmacy")) i++;
        row(lv, i).findViewById(R.id.card_view).performClick();
        Intent card = started(list, Doctor_PharmacyCardClick_Activity.class);
        // The card screen receives the pharmacy's account id as a string.
        assertEquals(String.valueOf(pharmacy.roleId), card.getStringExtra("id"));

        Doctor_PharmacyCardClick_Activity details = Robolectric.buildActivity(Doctor_PharmacyCardClick_Activity.class, card).setup().get();
        details.findViewById(R.id.select_pharmacy).performClick();
        yes();
        idleUntil(() -> ProviderDoctorsTest.rows("hcp_shared_notes", "hcp", pharmacy.roleId).size() == 1);
        List<JSONObject> shared = ProviderDoctorsTest.rows("hcp_shared_notes", "hcp", pharmacy.roleId);
        assertEquals(noteWithFiles.getInt("id"), shared.get(0).getInt("notes_id"));
        // As with the lab, only the single ticked file is shared.
        assertEquals(1, shared.get(0).getJSONArray("images").length());
    }

    @Test
    public void underAnArabicLocaleTodaysNoteStillOffersDelete() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is switched to Arabic (Egypt), where locale-sensitive number
        // formatting can use non-Latin digits; today's note must still count as today and offer
        // delete.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            setUpNotes("Arabic Notes Hospital");
            ListView lv = (ListView) notesScreen().findViewById(R.id.listView_search);
            idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() == 2);
            assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.notes_delete_id).getVisibility());
        } finally {
            // Restored in finally so later tests run under the original locale even when the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aLabSearchSentBeforeTheLastOneAnsweredListsOnlyItsOwnLabs() throws Exception {
        // next() makes the names unique, so each search matches exactly one lab.
        String[] names = {"Lotus Labs " + next(), "Jasmine Labs " + next()};
        for (String n : names) lab(n);
        provider("Lab Search Hospital");
        ShareLabDoctor_Activity labs = Robolectric.buildActivity(ShareLabDoctor_Activity.class).setup().get();
        ListView lv = (ListView) labs.findViewById(R.id.hv_listview);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() > 0);
        // The first load's requests are drained so that only the two search requests remain
        // outstanding.
        awaitNetworkIdle();
        // The second search is sent before the first is answered; the list must end with only the
        // second search's lab, even if the first answer arrives later.
        for (String n : names) {
            ((EditText) labs.findViewById(R.id.searchlab_et_id)).setText(n);
            labs.findViewById(R.id.btn_hv_searchLab).performClick();
        }
        awaitNetworkIdle();
        assertEquals(1, adapter(lv).getCount());
        assertEquals(names[1], ((TextView) row(lv, 0).findViewById(R.id.hv_list_lab)).getText().toString());
    }

    @Test
    public void aPharmacySearchSentBeforeTheLastOneAnsweredListsOnlyItsOwnPharmacies() throws Exception {
        String[] names = {"Lotus Pharmacy " + next(), "Jasmine Pharmacy " + next()};
        // Each pharmacy is a provider account given provider_type "3", changed under the store
        // lock.
        for (String n : names) {
            Store.Account p = provider(n);
            synchronized (store()) {
                p.profile.put("provider_type", "3");
            }
        }
        provider("Pharmacy Search Hospital");
        SharePharmacyDoctor_Activity list = Robolectric.buildActivity(SharePharmacyDoctor_Activity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list);
        idleUntil(() -> adapter(lv) != null && adapter(lv).getCount() > 0);
        // Drains the initial load so that only the two search replies remain, as in the lab search
        // test.
        awaitNetworkIdle();
        for (String n : names) {
            ((EditText) list.findViewById(R.id.searchtxt)).setText(n);
            list.findViewById(R.id.btnsearch).performClick();
        }
        awaitNetworkIdle();
        // Only the second search's pharmacy may be listed once both replies are in.
        assertEquals(1, adapter(lv).getCount());
        assertEquals(names[1], ((TextView) row(lv, 0).findViewById(R.id.name_id)).getText().toString());
    }
}

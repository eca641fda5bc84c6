/*
 * Checks the lab's list of doctor notes that patients shared with it. It covers the row text,
 * opening the note gallery and the picture viewer, searching, and a share withdrawn before it is
 * opened. share writes a lab_shared_notes row straight into the store with all of the note's image
 * ids, so the tests skip the patient's share screens.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import stubserver.Store;

public class SharedNotesTest extends LabTestBase {

    /** Taps file i of a note gallery's grid. */
    static void tapFile(android.app.Activity gallery, int i) {
        // The holder is created and bound by hand, so the tap works even if the grid has not laid
        // out that item.
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recylerView);
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
        grid.getAdapter().bindViewHolder(holder, i);
        holder.itemView.findViewById(R.id.rg_rl).performClick();
    }

    /** Stores a doctor's note as shared with the lab by Dr. Meera Nair. */
    private static void share(Store.Account lab, Store.Account patient, JSONObject note) throws Exception {
        synchronized (store()) {
            // home_visit 0 ties the share to no home visit, and images lists every file of the
            // note.
            store().table("lab_shared_notes").add(new JSONObject().put("id", store().nextId("lab_shared_notes")).put("lab", lab.roleId)
                    .put("home_visit", 0).put("notes_id", note.getInt("id")).put("images", imageIds(note))
                    .put("patient", patient.username).put("shared_by", "Dr. Meera Nair").put("created_on", "2026-01-05 10:00:00"));
        }
    }

    @Test
    public void labOpensADoctorsNoteSharedWithIt() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        JSONObject note = doctorNote(anu, "Lipid profile and HbA1c please");
        share(lab, anu, note);

        ViewDoctorNotesActivity notes = start(ViewDoctorNotesActivity.class, null);
        idleUntil(() -> count(notes, R.id.list) == 1);
        View row = row(notes, R.id.list, 0);
        assertEquals("Anu Varghese", ((TextView) row.findViewById(R.id.patientname)).getText().toString());
        // The shared-by text starts with a space, as the screen shows it.
        assertEquals(" Dr. Meera Nair", ((TextView) row.findViewById(R.id.txtsharedby)).getText().toString());
        // created_on is shown as day/month/year, then hours:minutes.
        assertEquals("05/01/2026 10:00", ((TextView) row.findViewById(R.id.date_time_id)).getText().toString());
        row.findViewById(R.id.btnView).performClick();
        LabNoteGallery_Activity gallery = (LabNoteGallery_Activity) follow(nextStarted(notes));
        assertEquals("Dr. Meera Nair", ((TextView) gallery.findViewById(R.id.doctorname)).getText().toString());
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.recylerView)).getAdapter().getItemCount());

        // the picture comes after the PDF: the viewer (pictures only) opens on it
        tapFile(gallery, 1);
        // Tapping the picture starts the viewer with type image.
        Intent full = nextStarted(gallery);
        assertEquals("image", full.getStringExtra("type"));
        FullScreenLabNoteImage_Activity viewer = (FullScreenLabNoteImage_Activity) follow(full);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Gives the viewer time to fill in its text, which must include the appointment time of
        // 10:30 that doctorNote stored.
        idleFor(200);
        assertTrue(texts(viewer).toString(), texts(viewer).toString().contains("10:30"));
    }

    @Test
    public void searchAndNotesNotSharedWithTheLab() throws Exception {
        // Two labs sign in one after the other, and the screens act as the second. That lab sees
        // two notes, while the other lab also holds a share of one of them.
        Store.Account other = labSignedIn(), lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese"), ravi = patient("Ravi", "Menon");
        JSONObject mine = doctorNote(anu, "CBC"), theirs = doctorNote(ravi, "TSH");
        share(lab, anu, mine);
        share(lab, ravi, theirs);
        share(other, ravi, theirs);
        ViewDoctorNotesActivity notes = start(ViewDoctorNotesActivity.class, null);
        idleUntil(() -> count(notes, R.id.list) == 2);
        // Typed in lower case, the search still matches the patient's name.
        type(notes, R.id.searchtxt, "ravi");
        click(notes, R.id.btnsearch);
        idleUntil(() -> count(notes, R.id.list) == 1);
        assertEquals(ravi.username, ((TextView) row(notes, R.id.list, 0).findViewById(R.id.txthid)).getText().toString());

        // the share was withdrawn meanwhile: the lab is told, no gallery opens
        synchronized (store()) {
            // Removes only this lab's share; the other lab's share of the same note stays.
            store().table("lab_shared_notes").removeIf(r -> r.optInt("lab") == lab.roleId && r.optString("patient").equals(ravi.username));
        }
        row(notes, R.id.list, 0).findViewById(R.id.btnView).performClick();
        idleUntil(() -> "This note is not shared with you".equals(toast()));
    }

    @Test
    public void theNoteGalleryShowsTheNoteText() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        JSONObject note = doctorNote(anu, "Fasting sugar please");
        share(lab, anu, note);
        ViewDoctorNotesActivity notes = start(ViewDoctorNotesActivity.class, null);
        idleUntil(() -> count(notes, R.id.list) == 1);
        row(notes, R.id.list, 0).findViewById(R.id.btnView).performClick();
        LabNoteGallery_Activity gallery = (LabNoteGallery_Activity) follow(nextStarted(notes));
        // The gallery shows the note's text exactly as written.
        assertEquals("Fasting sugar please", ((TextView) gallery.findViewById(R.id.note)).getText().toString());
    }
}

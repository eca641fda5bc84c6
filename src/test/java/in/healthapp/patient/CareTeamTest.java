/*
 * Robolectric tests drive the patient care-team screens against a stub server whose Store holds
 * the accounts and tables the app reads and writes. Each test first seeds accounts and records,
 * then signs in, then opens a screen. nextStarted hands back the intent that a screen launched,
 * and the test opens that intent itself to follow the flow from screen to screen. Results are
 * checked on screen, through list rows, texts and toasts, and in the Store through find. The third
 * test opens the screens with a family member's id to show that notes stay with the member and
 * that an unrelated account is refused.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.customer.PatientDoctorNoteGallery_Activity;
import in.healthapp.customer.PatientDoctorSearchActivity;
import in.healthapp.customer.PatientDoctorViewNotesActivity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.PatientMyFamilyHome_Activity;
import stubserver.Store;

public class CareTeamTest extends PatientTestSupport {

    /**
     * selects the entry equal to item, and fails with an AssertionError naming the item when no
     * entry matches; the filter test calls it for country, state, district, department and
     * practice in that order
     */
    static void pick(Spinner spinner, String item) {
        // a spinner holding one entry or none counts as not yet loaded, so the wait lasts until a
        // second entry arrives
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // a short idle after each selection lets the screen react before the next spinner
                // is read
                idleFor(50);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void findADoctorByPlaceDepartmentAndPracticeAndAddHim() throws Exception {
        // a unique family name lets the later name search match only the two doctors made here,
        // whatever else the shared store holds
        String family = "Quadros" + unique();
        // the two doctors differ only in the third argument, and the department filter below must
        // keep Ivan and drop Jude
        Store.Account cardiologist = doctor("Ivan", family, "2");
        Store.Account neurologist = doctor("Jude", family, "3");
        Store.Account a = patient("Kiran", "Bedi");
        signIn(a);
        PatientMyCareTeamActivity team = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", "").putExtra("name", "").putExtra("prevoiuspage", ""));
        click(team, R.id.adddoctor);
        PatientDoctorSearchActivity search = open(PatientDoctorSearchActivity.class, nextStarted(team));
        ListView list = search.findViewById(R.id.list);
        // the search list must show its first results before the filter dialog is opened
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        click(search, R.id.filter_ll_id);
        // the dialog opened by the filter button is the latest dialog, and all the picks below use
        // its spinners
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter.findViewById(R.id.spinnercountry), "India");
        pick(filter.findViewById(R.id.spinnerstate), "Kerala");
        pick(filter.findViewById(R.id.spinnerdistrict), "Ernakulam");
        pick(filter.findViewById(R.id.spinnerdepartment), "Cardiology");
        pick(filter.findViewById(R.id.spinnerpractice), "Allopathy");
        filter.findViewById(R.id.apply_filter_id).performClick();
        // once the filter is applied, the chosen department appears in the search screen's text
        assertTrue(texts(search).contains("Cardiology"));
        // the overlay covers the search box while the filtered list loads
        idleUntil(() -> search.findViewById(R.id.loading_rl_id).getVisibility() == View.GONE);
        ((EditText) search.findViewById(R.id.searchtxt)).setText(family);
        click(search, R.id.btnsearch);
        // a single row with the prefixed full name shows that the name search and the department
        // filter were applied together
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((TextView) row(list, 0).findViewById(R.id.doctorname)).getText().toString().equals("Dr. Ivan " + family));

        // the plus button on the result adds the doctor and sends the patient back to the care
        // team screen with a success toast
        row(list, 0).findViewById(R.id.plus).performClick();
        Intent back = nextStarted(search);
        assertEquals(PatientMyCareTeamActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Successfully Added", toast());
        JSONObject added = find("my_doctors", "patient", a.username);
        // the my_doctors row stores the doctor's roleId, not his account id
        assertEquals(cardiologist.roleId, added.getInt("doctor"));
        // reopening the returned intent shows that the care team now holds just the added doctor
        PatientMyCareTeamActivity again = open(PatientMyCareTeamActivity.class, back);
        ListView members = again.findViewById(R.id.list);
        rows(members, 1);
        assertEquals("Dr. Ivan " + family, ((TextView) row(members, 0).findViewById(R.id.doctorname)).getText().toString());
        // no my_doctors row names the neurologist, so only the filtered doctor was added
        assertNull(find("my_doctors", "doctor", neurologist.roleId));
    }

    @Test
    public void theCareTeamListsTheDoctorHisNotesAndRemovesHim() throws Exception {
        Store.Account a = patient("Usha", "Rani");
        Store.Account doc = doctor("Vinod", "Menon");
        // the care-team row is kept so that its id can be checked after removal
        JSONObject team = careTeam(a.username, doc);
        // a visit three days back with one note that carries an attachment gives the notes screen
        // one entry and the gallery one file
        JSONObject visit = appointment(doc, a.username, BookingsTest.day(-3), 4, "Menon Clinic");
        note(visit, "Blood test after a month", "report.jpg");
        signIn(a);

        PatientMyCareTeamActivity screen = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", "").putExtra("name", "").putExtra("prevoiuspage", ""));
        ListView list = screen.findViewById(R.id.list);
        rows(list, 1);
        View row = row(list, 0);
        assertEquals("Dr. Vinod Menon", ((TextView) row.findViewById(R.id.doctorname)).getText().toString());
        assertEquals("Cardiology", ((TextView) row.findViewById(R.id.departmentname)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewnotes).getVisibility());

        row.findViewById(R.id.viewnotes).performClick();
        Intent notesIntent = nextStarted(screen);
        // docid carries the doctor's roleId as a string
        assertEquals(String.valueOf(doc.roleId), notesIntent.getStringExtra("docid"));
        PatientDoctorViewNotesActivity notes = open(PatientDoctorViewNotesActivity.class, notesIntent);
        ListView noteList = notes.findViewById(R.id.list);
        rows(noteList, 1);
        View n = row(noteList, 0);
        assertEquals("Blood test after a month", ((TextView) n.findViewById(R.id.note)).getText().toString());
        n.findViewById(R.id.viewnotes).performClick();
        Intent gallery = nextStarted(notes);
        assertEquals(PatientDoctorNoteGallery_Activity.class.getName(), gallery.getComponent().getClassName());
        // the note was seeded with report.jpg, and the gallery is opened with checkimage set to
        // withimage and with the doctor's first name
        assertEquals("withimage", gallery.getStringExtra("checkimage"));
        assertEquals("Vinod", gallery.getStringExtra("name"));
        PatientDoctorNoteGallery_Activity shown = open(PatientDoctorNoteGallery_Activity.class, gallery);
        assertTrue(texts(shown).contains("Blood test after a month"));
        android.support.v7.widget.RecyclerView files = shown.findViewById(R.id.recylerView);
        // the file list fills after the screen opens, so wait until it holds exactly the one
        // attachment
        idleUntil(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);

        // a fresh care team screen is opened for the removal step
        screen = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", "").putExtra("name", "").putExtra("prevoiuspage", ""));
        ListView again = screen.findViewById(R.id.list);
        rows(again, 1);
        row(again, 0).findViewById(R.id.delete).performClick();
        // the delete needs the confirmation before the row leaves the list and the store
        confirm();
        rows(again, 0);
        // removal deletes the exact my_doctors row that careTeam created
        assertNull(find("my_doctors", "id", team.getInt("id")));
    }

    @Test
    public void aFamilyMembersDoctorNotesStayWithTheMember() throws Exception {
        Store.Account head = patient("Wilson", "Mathai");
        Store.Account member = patient("Xavier", "Mathai");
        // the lock on the store keeps this direct table write from interleaving with other users
        // of the same store
        synchronized (store()) {
            // an approved link is written straight into the family table, so the head may act for
            // the member without the request screens; "1" is the value FamilyTest sees after a
            // member accepts
            store().table("family").add(new JSONObject().put("id", store().nextId("family")).put("head", head.username)
                    .put("member", member.username).put("is_approved", "1").put("created_by_patient_id", "").put("created", "2024-01-01 09:00:00"));
        }
        Store.Account doc = doctor("Yamuna", "Devi");
        careTeam(member.username, doc);
        // both the member and the head have a note from the same doctor, and only the member's may
        // appear
        note(appointment(doc, member.username, BookingsTest.day(-1), 4, "Devi Clinic"), "Member's note");
        note(appointment(doc, head.username, BookingsTest.day(-1), 4, "Devi Clinic"), "Head's own note");
        signIn(head);

        // health_app_id and name carry the member's identity, so the screens below work for him
        // rather than for the signed-in head
        PatientMyCareTeamActivity screen = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", member.username).putExtra("name", "Xavier Mathai").putExtra("prevoiuspage", ""));
        ListView list = screen.findViewById(R.id.list);
        rows(list, 1);
        row(list, 0).findViewById(R.id.viewnotes).performClick();
        Intent notesIntent = nextStarted(screen);
        assertEquals("Xavier Mathai", notesIntent.getStringExtra("name"));
        PatientDoctorViewNotesActivity notes = open(PatientDoctorViewNotesActivity.class, notesIntent);
        ListView noteList = notes.findViewById(R.id.list);
        // a single row shows that the head's own note is left out
        rows(noteList, 1);
        View n = row(noteList, 0);
        assertEquals("Member's note", ((TextView) n.findViewById(R.id.note)).getText().toString());
        n.findViewById(R.id.viewnotes).performClick();
        PatientDoctorNoteGallery_Activity gallery = open(PatientDoctorNoteGallery_Activity.class, nextStarted(notes));
        assertTrue(texts(gallery).contains("Yamuna"));
        // the bookings link from the gallery keeps the member's id and name
        click(gallery, R.id.home_rl_mybookings);
        Intent bookings = nextStarted(gallery);
        assertEquals(member.username, bookings.getStringExtra("health_app_id"));
        assertEquals("Xavier Mathai", bookings.getStringExtra("name"));
        // the notes screen's home button leads to the member's family home, not to the head's own
        // home, and carries the member's name and id
        click(notes, R.id.home_rl_id);
        Intent home = nextStarted(notes);
        assertEquals(PatientMyFamilyHome_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("Xavier Mathai", home.getStringExtra("name"));
        assertEquals(member.username, home.getStringExtra("health_app_id"));

        // someone who is not the member's head sees none of his records
        Store.Account stranger = patient("Zara", "Khan");
        signIn(stranger);
        screen = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", member.username).putExtra("name", "Xavier Mathai").putExtra("prevoiuspage", ""));
        // the refusal toast is not shown at once, so the test polls for it
        idleUntil(() -> "You are not allowed to see this patient's records".equals(toast()));
    }
}

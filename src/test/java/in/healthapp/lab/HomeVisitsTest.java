/*
 * Tests of a lab's home-visit request screen against the stub server. Visits are seeded straight
 * into the store with a status number. The list is then driven through accept, decline, collect,
 * remark, adjust and accept-all, and each action is checked both by its toast and in the stored
 * JSON record. The statuses the tests read are 0 pending, 1 accepted, 2 declined and 3 sample
 * collected. The tab buttons reload the same list view, so row counts are awaited after each
 * switch. The last test opens the screen from a push message and follows a shared doctor note into
 * its gallery and image viewer.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import stubserver.Store;

public class HomeVisitsTest extends LabTestBase {

    @Test
    public void labAcceptsDeclinesCollectsAndRemarks() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese"), ravi = patient("Ravi", "Menon");
        // Both visits start pending. Later reads of first and second see the status the screen's
        // requests wrote, so these objects are the store's own records.
        JSONObject first = homeVisit(lab, anu, "2026-03-01 08:30", 0), second = homeVisit(lab, ravi, "2026-03-02 09:00", 0);

        HomeVisitRequestActivity a = start(HomeVisitRequestActivity.class, null);
        // The first seeded visit ends up as row 0, which the name and date checks rely on.
        idleUntil(() -> count(a, R.id.list) == 2);
        View row = row(a, R.id.list, 0);
        assertEquals("Anu Varghese", ((TextView) row.findViewById(R.id.patientname)).getText().toString());
        // The stored year-first timestamp is shown reordered as day/month/year, with the time
        // unchanged.
        assertEquals("01/03/2026 08:30", ((TextView) row.findViewById(R.id.visitddate)).getText().toString());

        // Accepting takes the row off the pending tab, so the count falls from two to one.
        row.findViewById(R.id.btnaccept).performClick();
        idleUntil(() -> count(a, R.id.list) == 1);
        assertEquals("Home visit accepted", toast());
        assertEquals(1, first.getInt("status"));

        // Declining asks for confirmation, and the positive button must be pressed before the
        // request is sent.
        row(a, R.id.list, 0).findViewById(R.id.btndecline).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Home visit declined".equals(toast()));
        assertEquals(2, second.getInt("status"));

        click(a, R.id.accepted_bt_id);
        idleUntil(() -> count(a, R.id.list) == 1);
        View accepted = row(a, R.id.list, 0);
        // On the accepted tab the row exposes the collected checkbox, which also asks for
        // confirmation.
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.collected_cb).getVisibility());
        accepted.findViewById(R.id.collected_cb).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Sample collected".equals(toast()));
        assertEquals(3, first.getInt("status"));

        // The list reloads after collection. Waiting here makes sure the remark button belongs to
        // a row of the refreshed list.
        idleUntil(() -> count(a, R.id.list) == 1);
        row(a, R.id.list, 0).findViewById(R.id.addremark).performClick();
        // The remark dialog is taken as the latest dialog straight after the click, without
        // waiting, so it has to open synchronously.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.remark_et)).setText("Sample taken at 8:40");
        remark.findViewById(R.id.remark_submit_bt).performClick();
        // Remarks build up in the visit's remarks array; the wait ends when the first one is
        // stored.
        idleUntil(() -> first.optJSONArray("remarks").length() == 1);
        assertEquals("Sample taken at 8:40", first.getJSONArray("remarks").getJSONObject(0).getString("remark"));

        click(a, R.id.declined_bt_id);
        idleUntil(() -> count(a, R.id.list) == 1);
        // The declined tab shows only the second patient's visit.
        assertEquals("Ravi Menon", ((TextView) row(a, R.id.list, 0).findViewById(R.id.patientname)).getText().toString());

        // the patients see the changes in their own lists
        JSONObject anuSees = callAs(anu, "customer/list-home-visit-request-customer",
                new JSONObject().put("list_request", new JSONObject().put("start", 0).put("limit", 25).put("status", 1)));
        // The customer listing filtered on status 1 still returns the collected visit, and its
        // status comes back as the string "3".
        assertEquals("3", anuSees.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("status"));
        JSONObject raviSees = callAs(ravi, "customer/list-home-visit-request-customer",
                new JSONObject().put("list_request", new JSONObject().put("start", 0).put("limit", 25).put("status", 2)));
        // Filtering on status 2 gives exactly one visit, the declined one, for the second patient.
        assertEquals(1, raviSees.getJSONObject("data").getJSONArray("data").length());
    }

    @Test
    public void adjustAcceptAllAndRefusals() throws Exception {
        // Two labs are signed in, and the screen lists the second lab's two visits, so the last
        // sign-in is the active account.
        Store.Account other = labSignedIn(), lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        JSONObject moved = homeVisit(lab, anu, "2026-03-01 08:30", 0), rest = homeVisit(lab, anu, "2026-03-05 07:00", 0);
        // A pending visit for the other lab, with the same patient, shows whether accept-all
        // reaches beyond the current lab.
        JSONObject elsewhere = homeVisit(other, anu, "2026-03-06 07:00", 0);

        HomeVisitRequestActivity a = start(HomeVisitRequestActivity.class, null);
        idleUntil(() -> count(a, R.id.list) == 2);
        row(a, R.id.list, 0).findViewById(R.id.btnAdjust).performClick();
        Dialog adjust = ShadowDialog.getLatestDialog();
        // Submitting the adjust dialog with no date or time set gives a toast and sends nothing.
        adjust.findViewById(R.id.adjust_submit_bt).performClick();
        assertEquals("Please select date and time", toast());
        ((TextView) adjust.findViewById(R.id.adjust_date_tv)).setText("2099-4-7");
        ((TextView) adjust.findViewById(R.id.adjust_time_tv)).setText("9:05");
        // Date and time are typed unpadded, yet the toast and the stored visit_on come out
        // zero-padded: month 4 becomes 04 and 9:05 becomes 09:05. The adjusted visit is also
        // marked accepted.
        adjust.findViewById(R.id.adjust_submit_bt).performClick();
        idleUntil(() -> "Home visit adjusted to 07/04/2099 09:05".equals(toast()));
        assertEquals(1, moved.getInt("status"));
        assertEquals("2099-04-07 09:05", moved.getString("visit_on"));

        // Accept-all asks for confirmation. The toast counts what it accepted: one, because the
        // adjusted visit was already accepted.
        click(a, R.id.acceptall_bt_id);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "1 home visit accepted".equals(toast()));
        assertEquals(1, rest.getInt("status"));
        assertEquals("another lab's request stays pending", 0, elsewhere.getInt("status"));
        // With nothing left pending, the no-data panel becomes visible.
        idleUntil(() -> a.findViewById(R.id.nodata_rl_id).getVisibility() == View.VISIBLE);

        // a stale list: the request was accepted meanwhile, the lab's decline is refused
        synchronized (store()) {
            // Writes to a record are made while holding the store's lock, so they do not
            // interleave with the store serving the screen's requests. Putting the status back to
            // pending brings the visit back onto the pending tab.
            rest.put("status", 0);
        }
        click(a, R.id.pending_bt_id);
        idleUntil(() -> count(a, R.id.list) == 1);
        View stale = row(a, R.id.list, 0);
        synchronized (store()) {
            // After the row is drawn, the record is flipped to accepted without the screen
            // knowing. The accept sent from that row is then refused with the not-pending toast.
            rest.put("status", 1);
        }
        stale.findViewById(R.id.btnaccept).performClick();
        idleUntil(() -> "This home visit is not pending".equals(toast()));
    }

    @Test
    public void pushMessageAndTheRequestsNote() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        JSONObject visit = homeVisit(lab, anu, "2026-03-01 08:30", 0);
        JSONObject note = doctorNote(anu, "Check fasting sugar");
        // The note is shared by adding a lab_shared_notes row that links the lab, this home visit
        // and the note with its image ids. The row's view-notes button is then expected to be
        // visible.
        synchronized (store()) {
            store().table("lab_shared_notes").add(new JSONObject().put("id", store().nextId("lab_shared_notes")).put("lab", lab.roleId)
                    .put("home_visit", visit.getInt("id")).put("notes_id", note.getInt("id")).put("images", imageIds(note))
                    .put("patient", anu.username).put("shared_by", "Anu Varghese").put("created_on", "2026-01-05 10:00:00"));
        }

        HomeVisitRequestActivity a = start(HomeVisitRequestActivity.class,
                new Intent().putExtra("push_message", "New home visit request on 01/03/2026 at 08:30"));
        // The push_message extra is shown at once in an alert with that text; it is dismissed with
        // the positive button before the list is checked.
        Dialog push = ShadowDialog.getLatestDialog();
        assertTrue(push.isShowing());
        assertEquals("New home visit request on 01/03/2026 at 08:30",
                ((TextView) push.findViewById(android.R.id.message)).getText().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        idleUntil(() -> count(a, R.id.list) == 1);
        View noteButton = row(a, R.id.list, 0).findViewById(R.id.btnviewnotes);
        assertEquals(View.VISIBLE, noteButton.getVisibility());
        noteButton.performClick();
        HomeVisitNoteGallery_Activity gallery = (HomeVisitNoteGallery_Activity) follow(nextStarted(a));
        idleUntil(() -> ((TextView) gallery.findViewById(R.id.doctorname)).getText().length() > 0);
        assertEquals("Dr. Meera Nair", ((TextView) gallery.findViewById(R.id.doctorname)).getText().toString());
        // The note's date is shown day/month/year, then a comma and the time.
        assertEquals("04/01/2026, 10:30", ((TextView) gallery.findViewById(R.id.date)).getText().toString());
        android.support.v7.widget.RecyclerView files = (android.support.v7.widget.RecyclerView) gallery.findViewById(R.id.recylerView);
        // The gallery lists two files, a PDF followed by a picture.
        assertEquals(2, files.getAdapter().getItemCount());

        // the picture comes after the PDF: the full-screen viewer (pictures only) opens on it
        SharedNotesTest.tapFile(gallery, 1);
        FullScreenHomeVisitImage_Activity viewer = (FullScreenHomeVisitImage_Activity) follow(nextStarted(gallery));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewPager);
        // Tapping gallery file 1 opens a one-page pager on page 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}

/*
 * Checks the patient's lab home-visit request screen under Robolectric against the stub server's
 * Store. Each test seeds home_visits rows with a status through the base class's visit helper and
 * starts PatientLabRequest_Activity. It then switches tabs by clicking buttons and uses waitFor
 * until the list's unwrapped adapter shows the expected rows. Feedback is checked on screen
 * through button visibility and toasts, and in the Store's ratings table. The Store is shared, so
 * new rating rows are found by position or by counting against a size taken earlier.
 */
package in.healthapp.patientlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientLabRequest_Activity;
import in.healthapp.customer.cust_adapter.LabRequestAdapter;
import stubserver.Store;

/** The patient's home-visit requests as the lab answered them, and rating a visited one. */
public class LabRequestsTest extends PatientLabTestBase {

    @Test
    public void requestsShowByTabAndAVisitedOneIsRated() throws Exception {
        Store.Account p = signedInPatient("Meera");
        Store.Account lab = lab("Sunrise Labs");
        // Statuses 0 to 3, as the assertions below show them: 0 is "Pending Approval" on the
        // opening tab, 1 is "Approved" and 3 is "Visited" on the completed tab, and 2 is
        // "Declined" on the declined tab.
        visit(p, lab, 0, "2026-03-02 09:30", "Fasting sugar");
        visit(p, lab, 1, "2026-02-20 10:00", "Lipid profile");
        JSONObject visited = visit(p, lab, 3, "2026-02-10 08:15", "Thyroid");
        visit(p, lab, 2, "2026-01-15 11:00", "");

        PatientLabRequest_Activity screen = start(PatientLabRequest_Activity.class, "", "");
        ListView list = screen.findViewById(R.id.lr_list_labrequest);
        // Only the status 0 visit belongs on the opening tab, so a count of 1 means the network
        // load has filled the list.
        waitFor(() -> list.getAdapter() != null && adapterOf(list).getCount() == 1);
        List<String> pending = textsOf(row(list, 0));
        // The visit time "2026-03-02 09:30" is expected back as "02/03/2026 09:30", day before
        // month.
        assertTrue(pending.toString(), pending.contains("Sunrise Labs") && pending.contains("Pending Approval")
                && pending.contains("02/03/2026 09:30") && pending.contains("Fasting sugar"));

        screen.findViewById(R.id.btncompleted_lr).performClick();
        // Waiting for the adapter type, a count of 2 and "Approved" on row 0 makes sure the
        // completed tab's rows have replaced the pending list before any row is read.
        waitFor(() -> adapterOf(list) instanceof LabRequestAdapter && adapterOf(list).getCount() == 2
                && textsOf(row(list, 0)).contains("Approved"));
        View visitedRow = row(list, 1);
        assertTrue(textsOf(visitedRow).contains("Visited"));
        // The approved but not yet visited request offers no feedback button; only the visited one
        // does.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_lr_feedback).getVisibility());
        Button feedback = visitedRow.findViewById(R.id.btn_lr_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());

        feedback.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.rate_title)).setText("On time");
        dialog.findViewById(R.id.lr_btn_submit).performClick();
        // The button hiding is the sign that the submit round trip has finished, so the toast and
        // the table can be read after it.
        waitFor(() -> feedback.getVisibility() == View.GONE);
        assertEquals("Feedback sent successfully!", ShadowToast.getTextOfLatestToast());
        // The last ratings row is taken as the one this submit added.
        JSONObject rating = store().table("ratings").get(store().table("ratings").size() - 1);
        assertEquals(visited.getInt("id"), rating.getInt("home_visit"));
        assertEquals(lab.roleId, rating.getInt("lab"));
        assertEquals(4.0, rating.getDouble("rating"), 0);
        assertEquals("On time", rating.getString("title"));

        // The declined visit has an empty description, which textsOf skips, so only its status
        // text is matched.
        screen.findViewById(R.id.btndeclined_lr).performClick();
        waitFor(() -> adapterOf(list).getCount() == 1 && textsOf(row(list, 0)).contains("Declined"));
    }

    @Test
    public void aLowRatingNeedsTitleAndDescriptionAndARatedVisitIsNotOfferedAgain() throws Exception {
        Store.Account p = signedInPatient("Kiran");
        // A single visited request, so the completed tab has exactly one row.
        visit(p, lab("River Labs"), 3, "2026-02-11 08:00", "Vitamin D");
        PatientLabRequest_Activity screen = start(PatientLabRequest_Activity.class, "", "");
        ListView list = screen.findViewById(R.id.lr_list_labrequest);
        screen.findViewById(R.id.btncompleted_lr).performClick();
        waitFor(() -> adapterOf(list) instanceof LabRequestAdapter && adapterOf(list).getCount() == 1);
        row(list, 0).findViewById(R.id.btn_lr_feedback).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        ((RatingBar) cancelled.findViewById(R.id.ratingBar)).setRating(5);
        cancelled.findViewById(R.id.lr_btn_cancel).performClick();
        // Opened again, the dialog counts its own default of 3, which needs a title.
        row(list, 0).findViewById(R.id.btn_lr_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lr_btn_submit).performClick();
        // A rating of 3 with no title is refused before anything is sent.
        assertEquals("Please enter a title for the feedback!", ShadowToast.getTextOfLatestToast());
        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        // The table size is read here so that the later wait detects exactly one new rating,
        // whatever other tests have stored.
        int before = store().table("ratings").size();

        // A rating of 0 is refused even before the title is checked.
        stars.setRating(0);
        dialog.findViewById(R.id.lr_btn_submit).performClick();
        assertEquals("Please provide a minimum rating of atleast 1!", ShadowToast.getTextOfLatestToast());
        stars.setRating(2);
        ((EditText) dialog.findViewById(R.id.rate_title)).setText("Late");
        dialog.findViewById(R.id.lr_btn_submit).performClick();
        // With 2 stars and a title the description is still demanded, and the dialog stays open
        // for it.
        assertEquals("Please enter a description for the feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.rate_description)).setText("Came an hour late");
        dialog.findViewById(R.id.lr_btn_submit).performClick();
        waitFor(() -> store().table("ratings").size() == before + 1);

        // A fresh screen reloads the requests, so the hidden button below comes from the stored
        // rating and not from the old screen's state.
        PatientLabRequest_Activity again = start(PatientLabRequest_Activity.class, "", "");
        ListView list2 = again.findViewById(R.id.lr_list_labrequest);
        again.findViewById(R.id.btncompleted_lr).performClick();
        waitFor(() -> adapterOf(list2) instanceof LabRequestAdapter && adapterOf(list2).getCount() == 1);
        assertEquals(View.GONE, row(list2, 0).findViewById(R.id.btn_lr_feedback).getVisibility());
    }
}

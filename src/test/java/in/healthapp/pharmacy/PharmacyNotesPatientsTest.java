/*
 * Tests the pharmacy's view of notes that patients shared with it, the list of those patients, and
 * creating a patient through an OTP check. Shares are written straight into the stub store's
 * hcp_shared_notes table through share, so only the pharmacy screens are exercised. The
 * prescription tests follow one path: home tile, then list, search, gallery and full-screen
 * viewer, each step opened from the intent the previous one started. One test clears the search
 * while its reply is still waiting on the main looper, and checks that the rows keep their own
 * pictures afterwards.
 */
package in.healthapp.pharmacy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.lab.LabTestBase;
import stubserver.Store;

public class PharmacyNotesPatientsTest extends LabTestBase {

    /** A note shared with the pharmacy, as the share call stores it (table hcp_shared_notes). */
    static void share(Store.Account ph, Store.Account patient, JSONObject note) throws Exception {
        synchronized (store()) {
            store().table("hcp_shared_notes").add(new JSONObject().put("id", store().nextId("hcp_shared_notes")).put("hcp", ph.roleId)
                    .put("notes_id", note.getInt("id")).put("images", imageIds(note)).put("patient", patient.username)
                    .put("shared_by", patient.profile.getString("first_name") + " " + patient.profile.getString("last_name"))
                    .put("created_on", "2026-01-0" + (1 + next() % 8) + " 09:15:00"));
        }
    }

    @Test
    public void pharmacyOpensAPrescriptionSharedWithIt() throws Exception {
        Store.Account ph = pharmacySignedIn();
        Store.Account anu = patient("Anu", "Varghese"), ravi = patient("Ravi", "Menon");
        share(ph, anu, doctorNote(anu, "Tab. Metformin 500 mg"));
        share(ph, ravi, doctorNote(ravi, "Syp. Cough"));

        PharmacyHome_Activity home = start(PharmacyHome_Activity.class, null);
        click(home, R.id.precription_ll_id);
        PharmacyPrecription_Activity list = (PharmacyPrecription_Activity) follow(nextStarted(home));
        // Both shares must be listed before the search narrows them.
        idleUntil(() -> count(list, R.id.list) == 2);
        // A lowercase term still finds the patient, and exactly one row remains.
        type(list, R.id.searchtxt, "anu");
        click(list, R.id.btnsearch);
        idleUntil(() -> count(list, R.id.list) == 1);
        View row = row(list, R.id.list, 0);
        assertEquals(anu.username, ((TextView) row.findViewById(R.id.txthid)).getText().toString());
        // The mobile number is shown with a leading space.
        assertEquals(" " + anu.profile.getString("mobile"), ((TextView) row.findViewById(R.id.txtmobile)).getText().toString());
        row.findViewById(R.id.btnView).performClick();
        PrecriptionNoteGallery_Activity gallery = (PrecriptionNoteGallery_Activity) follow(nextStarted(list));
        // The gallery's time differs from the share row's 09:15, so the displayed timestamp does
        // not come from created_on.
        assertEquals("04/01/2026, 10:30", ((TextView) gallery.findViewById(R.id.date)).getText().toString());
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recylerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The holder for position 1 is created and bound by hand, so the click below acts on the
        // second picture's cell.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.rg_rl).performClick();
        Intent full = nextStarted(gallery);
        FullScreenPrecriptionImage_Activity viewer = (FullScreenPrecriptionImage_Activity) follow(full);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // Opened from the second cell, the viewer holds one image and starts at index 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aSearchClearedWhileItRunsLeavesEachRowItsOwnPictures() throws Exception {
        Store.Account ph = pharmacySignedIn();
        Store.Account anu = patient("Anu", "Varghese"), ravi = patient("Ravi", "Menon");
        share(ph, anu, doctorNote(anu, "Tab. Metformin 500 mg"));
        share(ph, ravi, doctorNote(ravi, "Syp. Cough"));
        PharmacyPrecription_Activity list = start(PharmacyPrecription_Activity.class, null);
        idleUntil(() -> count(list, R.id.list) == 2);
        // Searches for the second row's shown username, so the reply would narrow the list to one
        // row.
        type(list, R.id.searchtxt, ((TextView) row(list, R.id.list, 1).findViewById(R.id.txthid)).getText().toString());
        list.findViewById(R.id.btnsearch).performClick();
        // The search's reply has come back but is not handled yet when the user clears the field.
        shadowOf(getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) Thread.sleep(5);
        // Clears the field while the queued reply is still unhandled.
        type(list, R.id.searchtxt, "");
        awaitNetworkIdle();
        // After the traffic settles, both rows must be listed, and the first row's gallery must
        // still hold its own two pictures.
        assertEquals(2, count(list, R.id.list));
        row(list, R.id.list, 0).findViewById(R.id.btnView).performClick();
        PrecriptionNoteGallery_Activity gallery = (PrecriptionNoteGallery_Activity) follow(nextStarted(list));
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.recylerView)).getAdapter().getItemCount());
    }

    @Test
    public void pharmacyListsThePatientsWhoSharedNotes() throws Exception {
        Store.Account ph = pharmacySignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        share(ph, anu, doctorNote(anu, "Tab. Metformin 500 mg"));
        // Two notes from one patient must yield a single patient row.
        share(ph, anu, doctorNote(anu, "Tab. Amlodipine 5 mg"));

        PharmacyViewPatient_Activity patients = start(PharmacyViewPatient_Activity.class, null);
        idleUntil(() -> count(patients, R.id.list) == 1);
        View row = row(patients, R.id.list, 0);
        assertEquals("Anu Varghese", ((TextView) row.findViewById(R.id.patientname)).getText().toString());
        row.findViewById(R.id.btnview).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(": Teacher", ((TextView) details.findViewById(R.id.occupation)).getText().toString());
        assertEquals(": Female", ((TextView) details.findViewById(R.id.gender)).getText().toString());
        assertEquals(": Ernakulam", ((TextView) details.findViewById(R.id.district)).getText().toString());
        // The work phone row is hidden for this patient, while the other details carry a ": "
        // prefix.
        assertEquals(View.GONE, details.findViewById(R.id.workphonelayout).getVisibility());

        type(patients, R.id.searchtxt, "nobody");
        click(patients, R.id.btnsearch);
        // A term with no match shows the no-data view.
        idleUntil(() -> patients.findViewById(R.id.nodata_rl_id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pharmacyCreatesAPatientAfterTheOtp() throws Exception {
        pharmacySignedIn();
        PharmacyHome_Activity home = start(PharmacyHome_Activity.class, null);
        click(home, R.id.generate_ll_id);
        PharmacyGenerateHID_Activity gen = (PharmacyGenerateHID_Activity) follow(nextStarted(home));
        String mobile = mobile();
        type(gen, R.id.firstname, "Nila");
        type(gen, R.id.lastname, "Joseph");
        type(gen, R.id.mobile, mobile);
        type(gen, R.id.addressline1, "4 Lake View");
        click(gen, R.id.btnRequestotp);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.inputOtp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((TextView) otp.findViewById(R.id.inputOtp)).setText(store().lastOtp(mobile));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        idleUntil(() -> "Registered Successfully!!".equals(toast()));
        // The new account's username is the lowercase first name followed by the mobile number,
        // and the account is flagged with a temporary password.
        assertTrue(store().byUsername("nila" + mobile).tempPassword);
        assertEquals(PharmacyHome_Activity.class.getName(), nextStarted(gen).getComponent().getClassName());
    }
}

/*
 * Tests the screen of providers linked with the doctor. provider() makes confirmed provider
 * accounts, and link() puts an hcp_doctors row between one of them and the doctor with a given
 * status. In the first test both links start at status 0 and are followed on the pending tab.
 * Accepting sets status 1 and creates a place named after the provider with status "0". Declining
 * sets status 2. Quitting the linked entry removes both the link and that place. The second test
 * deletes a link row directly in the store and checks that reopening the tab shows the empty view.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import stubserver.Store;

/** The providers that linked the doctor: pending requests accepted or declined, a linked one quit. */
public class HospitalsTest extends DoctorTestBase {

    /**
     * Provider mobiles use the 9500000000 base, apart from the doctor and patient ranges.
     */
    private static Store.Account provider(String name) throws Exception {
        int n = next();
        JSONObject p = new JSONObject().put("name", name).put("mobile", String.valueOf(9500000000L + n)).put("land_phone", "0484700700")
                .put("email", "desk" + n + "@example.com").put("address_line_1", "NH 66").put("address_line_2", "Edappally")
                .put("country", "1").put("state", "1").put("district", "1").put("provider_type", "1")
                .put("latitude", "10.02").put("longitude", "76.31").put("website", "").put("description", "");
        synchronized (store()) {
            Store.Account h = store().createAccount(Store.ROLE_PROVIDER, "hosp" + n, "secret1", p);
            h.confirm = true;
            return h;
        }
    }

    /**
     * The link starts with an empty location; after acceptance it holds the id of the consultation
     * place that was created.
     */
    private JSONObject link(Store.Account h, int status) throws Exception {
        return insert("hcp_doctors", new JSONObject().put("hcp", h.roleId).put("doctor", doctor.roleId).put("status", status)
                .put("location", "").put("created", "2024-01-01 10:00:00"));
    }

    @Test
    public void doctorAcceptsOneRequestDeclinesAnotherAndLaterQuits() throws Exception {
        signInDoctor();
        Store.Account lakeshore = provider("Lakeshore Hospital"), riverside = provider("Riverside Clinic");
        JSONObject accepted = link(lakeshore, 0), declined = link(riverside, 0);

        // With "push_message" set, the screen first shows the message in an alert, which
        // answerPush checks and accepts before the tabs are used.
        AssociateHospital_Activity a = start(AssociateHospital_Activity.class, new Intent().putExtra("push_message", "Lakeshore Hospital has added you as a doctor"));
        answerPush();
        click(a, R.id.previous);
        ListView pending = a.findViewById(R.id.previouslist);
        // Both pending links must load, and row 0 is expected to be Lakeshore.
        await(() -> count(pending) == 2);
        assertEquals("Lakeshore Hospital", text(row(pending, 0), R.id.hospitalname));

        click(row(pending, 0).findViewById(R.id.btnview));
        Dialog details = ShadowDialog.getLatestDialog();
        // The details dialog prefixes values with ": ", and its fields are looked up under the
        // dialog's content view.
        assertEquals(": Lakeshore Hospital", text(details.findViewById(android.R.id.content), R.id.hcpname));
        details.dismiss();

        click(row(pending, 0).findViewById(R.id.btnaccept));
        waitToast("Successfully Accept");
        // The link is read back from the store, because acceptance is written there rather than on
        // the screen.
        JSONObject link = stored("hcp_doctors", accepted.getInt("id"));
        assertEquals(1, link.getInt("status"));
        JSONObject place = stored("consult_locations", link.getInt("location"));
        assertEquals("Lakeshore Hospital", place.getString("location"));
        // Status "0" marks a provider's place, as opposed to "1" for the doctor's own place made
        // by place().
        assertEquals("0", place.getString("status"));
        // After acceptance the pending list reloads to the single Riverside link, now at row 0.
        await(() -> count(pending) == 1);
        click(row(pending, 0).findViewById(R.id.btndelete));
        yes();
        waitToast("Successfully Decline");
        assertEquals(2, stored("hcp_doctors", declined.getInt("id")).getInt("status"));

        // The linked tab: consultation times at the provider's place, then quitting it.
        click(a, R.id.upcoming);
        ListView linked = a.findViewById(R.id.upcominglist);
        await(() -> count(linked) == 1);
        click(row(linked, 0).findViewById(R.id.btnconsulttime));
        Intent times = nextStarted(a);
        assertEquals(DocConsultationTime_Activity.class.getName(), times.getComponent().getClassName());
        // The consultation-times screen receives the place id as a string extra.
        assertEquals(place.getString("id"), times.getStringExtra("locationid"));
        click(row(linked, 0).findViewById(R.id.btndelete));
        yes();
        waitToast("Successfully Delete");
        // Quitting removes the link row and the place created on acceptance.
        assertNull(stored("hcp_doctors", accepted.getInt("id")));
        assertNull(stored("consult_locations", place.getInt("id")));
    }

    @Test
    public void aLinkTheProviderEndsLeavesTheLinkedTabEmpty() throws Exception {
        signInDoctor();
        JSONObject linked = link(provider("Lakeshore Hospital"), 1);
        AssociateHospital_Activity a = start(AssociateHospital_Activity.class, null);
        ListView list = a.findViewById(R.id.upcominglist);
        // Laid-out child views are counted here, the same measure the final check uses to expect
        // none.
        await(() -> list.getChildCount() == 1);

        // The provider removes the doctor; opening the tab again shows no row.
        synchronized (store()) {
            // The link row is removed directly under the store's lock, as the provider ending the
            // link would leave it.
            store().table("hcp_doctors").remove(store().row("hcp_doctors", linked.getInt("id")));
        }
        click(a, R.id.upcoming);
        // A frame lets the reloaded empty result lay out before visibility is checked.
        frame();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodata_rl_id).getVisibility());
        assertEquals(0, list.getChildCount());
    }

    /**
     * The push alert is read as a framework AlertDialog, and its message must equal the push text
     * given at start.
     */
    private static void answerPush() {
        assertEquals("Lakeshore Hospital has added you as a doctor",
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        yes();
    }
}

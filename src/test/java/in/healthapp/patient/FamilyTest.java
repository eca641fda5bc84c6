/*
 * Robolectric tests of the patient family screens: a head asks to link another account by Health
 * App id, email or mobile, or creates a new member without a login, and the member accepts or
 * declines while the head may delink. Each link is a row in the Store's family table with a head,
 * a member and an is_approved state. These tests see that state as "0" for pending, "1" for
 * accepted and "2" for declined, and a delinked link leaves no row. After acceptance the head
 * opens the member's home, and the member's id and name travel in the intent extras to the screens
 * opened from there. Tests switch accounts with signIn and reopen the list screen after each
 * switch.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.healthapp.R;
import in.healthapp.customer.PatientAddFamily_Activity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.PatientMyFamilyEditProfile_Activity;
import in.healthapp.customer.PatientMyFamilyHome_Activity;
import in.healthapp.customer.PatientMyFamily_Activity;
import in.healthapp.helper.PrefManager_Patient;
import stubserver.Store;

public class FamilyTest extends PatientTestSupport {

    private PatientMyFamily_Activity family() {
        return open(PatientMyFamily_Activity.class, intent(PatientMyFamily_Activity.class));
    }

    /**
     * opens a fresh add screen, ticks the checkbox for one way of naming the member, fills that
     * way's field and presses its button, so the three ids must belong to the same way
     */
    private void addBy(int checkbox, int field, int button, String value) {
        PatientAddFamily_Activity add = open(PatientAddFamily_Activity.class, intent(PatientAddFamily_Activity.class));
        ((CheckBox) add.findViewById(checkbox)).setChecked(true);
        ((EditText) add.findViewById(field)).setText(value);
        click(add, button);
    }

    @Test
    public void addAMemberByHealthAppIdWhoAcceptsThenActForHim() throws Exception {
        Store.Account head = patient("Gopal", "Varma");
        Store.Account member = patient("Hari", "Varma");
        signIn(head);
        PatientMyFamily_Activity list = family();
        click(list, R.id.mf_btn_addmembers);
        PatientAddFamily_Activity add = open(PatientAddFamily_Activity.class, nextStarted(list));
        ((CheckBox) add.findViewById(R.id.af_cb_haid)).setChecked(true);
        // ticking the Health App id checkbox reveals its input block
        assertEquals(View.VISIBLE, add.findViewById(R.id.af_ll_haid).getVisibility());
        ((EditText) add.findViewById(R.id.af_et_haid)).setText(member.username);
        click(add, R.id.af_btn_haid);
        // a sent request leaves the add screen for the family list and shows a confirmation toast
        Intent back = nextStarted(add);
        assertEquals(PatientMyFamily_Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("Add family member request sent!", toast());
        JSONObject link = find("family", "member", member.username);
        assertEquals(head.username, link.getString("head"));
        // a new request starts pending, with is_approved "0"
        assertEquals("0", link.getString("is_approved"));

        // the member sees the request among his heads and accepts it
        signIn(member);
        list = family();
        click(list, R.id.mf_btn_head);
        ListView heads = list.findViewById(R.id.mf_heads_id);
        // the heads list shows two rows, with the request at index 1
        rows(heads, 2);
        View request = row(heads, 1);
        // the requesting head's name is shown in capitals
        assertEquals("GOPAL VARMA", ((TextView) request.findViewById(R.id.fam_name_tv)).getText().toString());
        request.findViewById(R.id.fam_accept_bt).performClick();
        // the acceptance toast comes after a wait, so the test polls for it
        idleUntil(() -> "Family request accepted".equals(toast()));
        assertEquals("1", find("family", "member", member.username).getString("is_approved"));

        // the head opens the member's home and acts for him
        signIn(head);
        list = family();
        click(list, R.id.mf_btn_members);
        ListView members = list.findViewById(R.id.mf_members_id);
        rows(members, 1);
        View m = row(members, 0);
        // once the request is accepted the member's row reads Family member, while a pending one
        // reads Waiting for approval, as the next test shows
        assertEquals("Family member", ((TextView) m.findViewById(R.id.fam_status_tv)).getText().toString());
        m.performClick();
        Intent home = nextStarted(list);
        assertEquals(PatientMyFamilyHome_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(member.username, home.getStringExtra("health_app_id"));
        PatientMyFamilyHome_Activity memberHome = open(PatientMyFamilyHome_Activity.class, home);
        assertTrue(texts(memberHome).contains("HARI VARMA"));
        // doctors_cv passes the member's id on to the care team screen
        click(memberHome, R.id.doctors_cv);
        Intent care = nextStarted(memberHome);
        assertEquals(member.username, care.getStringExtra("health_app_id"));
        PatientMyCareTeamActivity team = open(PatientMyCareTeamActivity.class, care);
        // the member has no care-team doctors, so the screen ends on its no-data view
        idleUntil(() -> team.findViewById(R.id.nodata_rl_id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void requestsAreRefusedForSelfUnknownOrRepeatedAndCanBeDeclinedOrDelinked() throws Exception {
        Store.Account head = patient("Indu", "Kurup");
        Store.Account member = patient("Jaya", "Kurup");
        signIn(head);
        // naming one's own id is refused with a toast at once, so no wait is needed
        addBy(R.id.af_cb_haid, R.id.af_et_haid, R.id.af_btn_haid, head.username);
        assertEquals("You cannot add yourself as family member", toast());
        // an id with no account brings up a dialog and creates no family row
        addBy(R.id.af_cb_haid, R.id.af_et_haid, R.id.af_btn_haid, "nobody00");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(find("family", "head", head.username));
        addBy(R.id.af_cb_email, R.id.af_et_email, R.id.af_btn_email, member.profile.getString("email"));
        idleUntil(() -> "Add family member request sent!".equals(toast()));
        // email and mobile both identify the same member, so the second request is refused as a
        // repeat even though it uses another field
        addBy(R.id.af_cb_mobile, R.id.af_et_mobile, R.id.af_btn_mobile, member.profile.getString("mobile"));
        idleUntil(() -> "Request already sent, pending approval".equals(toast()));

        // the member declines; the head may ask again, and then delinks
        signIn(member);
        PatientMyFamily_Activity list = family();
        click(list, R.id.mf_btn_head);
        ListView heads = list.findViewById(R.id.mf_heads_id);
        rows(heads, 2);
        row(heads, 1).findViewById(R.id.fam_decline_bt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(heads, 1);
        // a declined link stays in the table with is_approved "2" and drops out of the member's
        // heads list
        assertEquals("2", find("family", "head", head.username).getString("is_approved"));

        signIn(head);
        addBy(R.id.af_cb_haid, R.id.af_et_haid, R.id.af_btn_haid, member.username);
        idleUntil(() -> "Add family member request sent!".equals(toast()));
        // asking again after a decline succeeds and returns the link to "0"
        assertEquals("0", find("family", "head", head.username).getString("is_approved"));
        list = family();
        click(list, R.id.mf_btn_members);
        ListView members = list.findViewById(R.id.mf_members_id);
        rows(members, 1);
        View pending = row(members, 0);
        assertEquals("Waiting for approval", ((TextView) pending.findViewById(R.id.fam_status_tv)).getText().toString());
        pending.findViewById(R.id.fam_delink_bt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(members, 0);
        assertNull(find("family", "head", head.username));
    }

    @Test
    public void aMemberCreatedWithoutLoginIsListedAndCanBeRenamed() throws Exception {
        Store.Account head = patient("Kavya", "Pillai");
        signIn(head);
        PatientAddFamily_Activity add = open(PatientAddFamily_Activity.class, intent(PatientAddFamily_Activity.class));
        ((CheckBox) add.findViewById(R.id.af_cb_createhaid)).setChecked(true);
        ((EditText) add.findViewById(R.id.af_et_createid_fname)).setText("Manu");
        ((EditText) add.findViewById(R.id.af_et_createid_lname)).setText("Pillai");
        click(add, R.id.af_btn_createhaid);
        idleUntil(() -> "HealthAppId created Successfully!!".equals(toast()));
        JSONObject link = find("family", "head", head.username);
        String id = link.getString("member");
        // the created member's id starts with the lowercased first name, and the link records the
        // head in created_by_patient_id
        assertTrue(id.startsWith("manu"));
        assertEquals(head.username, link.getString("created_by_patient_id"));

        PatientMyFamily_Activity list = family();
        click(list, R.id.mf_btn_members);
        ListView members = list.findViewById(R.id.mf_members_id);
        rows(members, 1);
        row(members, 0).performClick();
        PatientMyFamilyHome_Activity home = open(PatientMyFamilyHome_Activity.class, nextStarted(list));
        // opening the member's home stores the creating head in the patient preferences
        assertEquals(head.username, new PrefManager_Patient(context()).getFAMILYCREATEDBY());
        click(home, R.id.familymemberimage);
        PatientMyFamilyEditProfile_Activity edit = open(PatientMyFamilyEditProfile_Activity.class, nextStarted(home));
        click(edit, R.id.edit_btn_members);
        // the edit button shows the form filled with the current first name
        assertEquals("Manu", ((EditText) edit.findViewById(R.id.firstname)).getText().toString());
        ((EditText) edit.findViewById(R.id.firstname)).setText("Madhav");
        click(edit, R.id.btn_update);
        // after the update the member's home is opened again with the same id and a name built
        // from the new first name and the unchanged last name
        Intent back = nextStarted(edit);
        assertEquals(PatientMyFamilyHome_Activity.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getStringExtra("health_app_id"));
        assertEquals("Madhav Pillai", back.getStringExtra("name"));
        synchronized (store()) {
            // the saved profile in the store holds the new first name
            assertEquals("Madhav", store().byUsername(id).profile.getString("first_name"));
        }
    }
}

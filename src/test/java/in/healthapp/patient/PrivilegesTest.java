/*
 * Checks how a patient shares lab reports with a doctor on the care team: first a chosen set of
 * reports, then full access, then removing full access. Each step is saved as the patient's
 * privileges row in the store. report(...) seeds uploaded reports, and privilegesFromTheCareTeam()
 * reaches the privilege screen through the care team list's single row. The screen is reopened
 * between steps, so each state is read back from the server rather than kept on screen.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.PrivilageSettingActivity;
import stubserver.Store;

public class PrivilegesTest extends PatientTestSupport {

    /** A lab_reports row (lab area's table) the patient uploaded, with one file. */
    static JSONObject report(String patient, String description, String date) throws Exception {
        synchronized (store()) {
            // Fields are set as for a patient's own upload: lab 0 and patient_created true.
            // Exactly one file is saved in the labreport area.
            JSONObject r = new JSONObject().put("id", store().nextId("lab_reports")).put("patient", patient).put("lab", 0)
                    .put("patient_created", true).put("sample_id", "").put("description", description).put("collection_date", "")
                    .put("report_date", date).put("is_manual", false).put("is_viewed", false).put("created_on", date + " 10:00:00")
                    .put("files", new JSONArray().put(new JSONObject().put("id", store().nextId("lab_report_file"))
                            .put("file_name", store().saveUpload("labreport", "r.jpg", new byte[]{1})).put("created_on", date + " 10:00:00")));
            store().table("lab_reports").add(r);
            return r;
        }
    }

    private static PrivilageSettingActivity privilegesFromTheCareTeam() {
        // Empty health_app_id and name extras open the care team for the own account, as home's
        // tiles do.
        PatientMyCareTeamActivity team = open(PatientMyCareTeamActivity.class, intent(PatientMyCareTeamActivity.class)
                .putExtra("health_app_id", "").putExtra("name", "").putExtra("prevoiuspage", ""));
        ListView list = team.findViewById(R.id.list);
        // The patient has exactly one doctor in the care team, so the list must show one row.
        rows(list, 1);
        row(list, 0).findViewById(R.id.privilege).performClick();
        // The privilege button starts the settings screen, which is opened with the intent the
        // care team built.
        return open(PrivilageSettingActivity.class, nextStarted(team));
    }

    @Test
    public void reportsAreSharedOneByOneThenAllThenFullAccessIsRemoved() throws Exception {
        Store.Account a = patient("Leela", "Samson");
        Store.Account doc = doctor("Mohan", "Lal");
        careTeam(a.username, doc);
        JSONObject older = report(a.username, "Thyroid profile", "2024-01-10");
        JSONObject newer = report(a.username, "Lipid profile", "2024-02-20");
        signIn(a);

        PrivilageSettingActivity screen = privilegesFromTheCareTeam();
        ListView list = screen.findViewById(R.id.privilagelist);
        // The two reports are listed newest first: row 0 is the Lipid profile of 2024-02-20 and
        // row 1 the older Thyroid profile.
        rows(list, 2);
        // Until full access is granted, the screen offers it and hides removal.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submitfullprivilage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.submitremoveprivilage).getVisibility());
        click(screen, R.id.submitprivilage);
        // Submitting with no box ticked is refused locally.
        assertEquals("Select any report", toast());
        ((CheckBox) row(list, 1).findViewById(R.id.selectCheckBox)).setChecked(true); // the older report
        click(screen, R.id.submitprivilage);
        Intent back = nextStarted(screen);
        assertEquals(PatientMyCareTeamActivity.class.getName(), back.getComponent().getClassName());
        JSONObject p = find("privileges", "patient", a.username);
        assertEquals(doc.roleId, p.getInt("doctor"));
        // Shared reports are stored as a JSON array of ids, so sharing only the older report gives
        // "[id]".
        assertEquals("[" + older.getInt("id") + "]", p.getJSONArray("reports").toString());
        assertFalse(p.getBoolean("full"));

        // the shared report shows ticked; then the doctor gets every report
        screen = privilegesFromTheCareTeam();
        ListView again = screen.findViewById(R.id.privilagelist);
        rows(again, 2);
        // The saved selection comes back ticked on row 1 and unticked on row 0.
        assertTrue(((CheckBox) row(again, 1).findViewById(R.id.selectCheckBox)).isChecked());
        assertFalse(((CheckBox) row(again, 0).findViewById(R.id.selectCheckBox)).isChecked());
        // Granting full access asks for confirmation before it is saved.
        click(screen, R.id.submitfullprivilage);
        confirm();
        nextStarted(screen);
        assertTrue(find("privileges", "patient", a.username).getBoolean("full"));

        // with full access, the screen offers its removal (opened with the care team's privId)
        screen = privilegesFromTheCareTeam();
        PrivilageSettingActivity full = screen;
        // The bottom bar's visibility is set only after the privileges load, hence the wait.
        idleUntil(() -> full.findViewById(R.id.bottom_fullprivilage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.submitfullprivilage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submitremoveprivilage).getVisibility());
        click(screen, R.id.submitremoveprivilage);
        confirm();
        nextStarted(screen);
        JSONObject after = find("privileges", "patient", a.username);
        assertFalse(after.getBoolean("full"));
        // Removing full access keeps the one report shared earlier.
        assertEquals(1, after.getJSONArray("reports").length());
    }
}

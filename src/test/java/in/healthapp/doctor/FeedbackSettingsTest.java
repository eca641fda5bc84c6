/*
 * Puts a finished visit and a patient's rating into the store, reads them back on the feedback
 * list, and submits the doctor's own rating of the app. The settings test sets each switch to the
 * opposite of what the preferences hold, so it works whichever way they started. It checks that
 * each change is written to the preferences at once. It also opens the terms page and checks that
 * the settings screen stays open.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.More_Activity;
import stubserver.Store;

/** Patients' ratings of the doctor's visits, the doctor's own rating of the app, and his settings. */
public class FeedbackSettingsTest extends DoctorTestBase {

    @Test
    public void doctorReadsPatientsRatingsAndRatesTheApp() throws Exception {
        signInDoctor();
        Store.Account ravi = patient("Ravi", "Kumar");
        JSONObject visit = appointment(ravi, place("City Clinic"), "2024-05-10", "10:00:00", 4);
        // The rating points at the appointment by its id, and the list shows that visit's place,
        // "City Clinic", next to the title.
        insert("ratings", new JSONObject().put("patient", ravi.username).put("appointment", visit.getInt("id")).put("doctor", doctor.roleId)
                .put("home_visit", 0).put("lab", 0).put("rating", 4.0).put("title", "Kind doctor").put("feedback", "Explained well")
                .put("created", "2024-05-11 09:00:00"));

        DocFeedback_Activity a = start(DocFeedback_Activity.class, null);
        ListView list = a.findViewById(R.id.ll_feedback);
        // The list fills after a network load. The test waits until it has one data row whose view
        // has a title field; row() skips any paging wrapper.
        await(() -> count(list) == 1 && row(list, 0).findViewById(R.id.txtTitle) != null);
        assertEquals("Kind doctor", text(row(list, 0), R.id.txtTitle));
        assertEquals("City Clinic", text(row(list, 0), R.id.txtLocation));
        assertEquals(4.0f, ((RatingBar) row(list, 0).findViewById(R.id.ratingBar)).getRating(), 0.01);

        // Three stars or fewer need a title and a description.
        click(a, R.id.btnRateApp);
        ((RatingBar) a.findViewById(R.id.rate_ll_id).findViewById(R.id.ratingBar)).setRating(2);
        // A frame lets the 2-star rating reach the screen before submitting.
        frame();
        click(a, R.id.btnSubmit);
        // At three stars or fewer, an empty title stops the form at its first check.
        assertEquals("Please enter title", toast());
        ((EditText) a.findViewById(R.id.rate_title)).setText("Slow calendar");
        ((EditText) a.findViewById(R.id.rate_description)).setText("Months load slowly");
        click(a, R.id.btnSubmit);
        // A complete submit returns to the home screen.
        assertEquals(DocHome_Activity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The app feedback row is matched by the account id (doctor.id), whereas the patient's
        // rating above used the role id.
        JSONObject saved = table("feedback").stream().filter(f -> f.optInt("account") == doctor.id).findFirst().get();
        assertEquals("Slow calendar", saved.getString("title"));
        assertEquals(2.0, saved.getDouble("rating"), 0.01);
    }

    @Test
    public void doctorSwitchesNotificationsAndTheClockAndOpensThePages() throws Exception {
        signInDoctor();
        PrefManager_Token prefs = new PrefManager_Token(context());
        // The current values are captured so that each switch is flipped relative to its starting
        // state.
        boolean push = prefs.getPushStatus(), hour = prefs.getHourStatus();
        DocSettings_Activity a = start(DocSettings_Activity.class, null);
        ((Switch) a.findViewById(R.id.push_switch)).setChecked(!push);
        assertEquals(!push, prefs.getPushStatus());
        ((Switch) a.findViewById(R.id.hour_switch)).setChecked(!hour);
        assertEquals(!hour, prefs.getHourStatus());
        // The toast follows the old hour value: if it was on, the disable text is shown.
        assertEquals(context().getString(hour ? R.string.toast_hourdisable : R.string.toast_hourenable), toast());

        click(a, R.id.terms_rl_id);
        Intent page = nextStarted(a);
        assertEquals(More_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("terms", page.getStringExtra("type"));
        assertTrue(page.getStringExtra("title").startsWith("TERMS"));
        // Opening the terms page leaves the settings screen running beneath it.
        assertFalse(a.isFinishing());
    }
}

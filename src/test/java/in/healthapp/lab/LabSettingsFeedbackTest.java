/*
 * Tests of the lab settings screen, whose switches write straight to the token preferences. Also
 * tests the feedback screen, which lists patients' ratings of the lab's home visits and lets the
 * lab rate the app. A rating is seeded into the store's ratings table, linked to a home visit
 * stored with status 3. The app rating's submission is checked in the store's feedback table.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.More_Activity;
import stubserver.Store;

public class LabSettingsFeedbackTest extends LabTestBase {

    @Test
    public void settingsSwitchesAndPages() throws Exception {
        labSignedIn();
        LabSettings_Activity settings = start(LabSettings_Activity.class, null);
        // The push switch flips whatever the preference holds, so the test reads the value first
        // and expects the opposite.
        boolean push = new PrefManager_Token(context()).getPushStatus();
        ((Switch) settings.findViewById(R.id.push_switch)).toggle();
        assertEquals(!push, new PrefManager_Token(context()).getPushStatus());
        ((Switch) settings.findViewById(R.id.hour_switch)).setChecked(true);
        // Turning the hour switch on saves the setting and shows the toast_hourenable string.
        assertEquals(true, new PrefManager_Token(context()).getHourStatus());
        assertEquals(context().getString(R.string.toast_hourenable), toast());

        click(settings, R.id.terms_rl_id);
        Intent terms = nextStarted(settings);
        assertEquals(More_Activity.class.getName(), terms.getComponent().getClassName());
        // The terms row opens the shared page screen with type "terms"; the feedback row opens the
        // lab feedback screen.
        assertEquals("terms", terms.getStringExtra("type"));
        click(settings, R.id.feed_rl_id);
        assertEquals(LabFeedback_Activity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void customersRatingsAndTheAppRating() throws Exception {
        Store.Account lab = labSignedIn();
        Store.Account anu = patient("Anu", "Varghese");
        // The rating row points at this visit through home_visit, with appointment and doctor set
        // to 0.
        JSONObject visit = homeVisit(lab, anu, "2026-02-10 08:00", 3);
        synchronized (store()) {
            store().table("ratings").add(new JSONObject().put("id", store().nextId("ratings")).put("patient", anu.username)
                    .put("appointment", 0).put("doctor", 0).put("home_visit", visit.getInt("id")).put("lab", lab.roleId).put("rating", 4.0)
                    .put("title", "On time").put("feedback", "Quick and painless").put("created", "2026-02-11 09:00:00"));
        }

        LabFeedback_Activity feedback = start(LabFeedback_Activity.class, null);
        idleUntil(() -> count(feedback, R.id.ll_feedback) >= 1);
        android.view.View rating = row(feedback, R.id.ll_feedback, 0);
        assertEquals("On time", ((TextView) rating.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(4f, ((RatingBar) rating.findViewById(R.id.ratingBar)).getRating(), 0.01);
        // The date shown is the visit's date in day/month/year, not the date the rating was
        // created.
        assertEquals("10/02/2026", ((TextView) rating.findViewById(R.id.txtDate_Service)).getText().toString());

        click(feedback, R.id.btnRateApp);
        // Rate-app reveals the form section used to rate the app.
        assertEquals(android.view.View.VISIBLE, feedback.findViewById(R.id.rate_ll_id).getVisibility());
        click(feedback, R.id.btnSubmit);
        // An empty title is caught before anything is sent.
        assertEquals("Please enter title", toast());
        type(feedback, R.id.rate_title, "Useful");
        type(feedback, R.id.rate_description, "Reports reach patients fast");
        click(feedback, R.id.btnSubmit);
        idleUntil(() -> "Feedback sent successfully!".equals(toast()));
        assertEquals(LabHome_Activity.class.getName(), nextStarted(feedback).getComponent().getClassName());
        synchronized (store()) {
            // The newest feedback row is the last entry of the table, read under the store's lock.
            JSONObject sent = store().table("feedback").get(store().table("feedback").size() - 1);
            assertEquals("Useful", sent.getString("title"));
            // No rating bar is touched, so the stored 3.0 is the form's value before any change.
            assertEquals(3.0, sent.getDouble("rating"), 0.01);
        }
    }
}

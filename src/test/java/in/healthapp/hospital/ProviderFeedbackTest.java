/*
 * Two screen tests for a provider: the feedback screen lists patients' ratings of the provider's
 * doctors and lets the provider rate the app, and the settings screen writes each switch straight
 * into PrefManager_Token and opens the info pages.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.More_Activity;
import stubserver.Store;

public class ProviderFeedbackTest extends HospitalTestBase {

    @Test
    public void patientsRatingsOfTheDoctorsAreListedAndTheAppIsRated() throws Exception {
        Store.Account hcp = provider("Rated Hospital");
        Store.Account doc = doctor("Asha", "Menon");
        Store.Account pat = patient("Anu", "Thomas");
        // The rating is tied to a visit two days back; the list shows that appointment's date, not
        // the rating's created time.
        JSONObject visit = appointment(doc, pat, place(hcp, doc, link(hcp, doc, 1)), day(-2), "09:00:00", 4);
        synchronized (store()) {
            // Added under the store lock with an id from the store's counter, like rows the server
            // writes.
            store().table("ratings").add(new JSONObject().put("id", store().nextId("ratings")).put("patient", pat.username)
                    .put("appointment", visit.getInt("id")).put("doctor", doc.roleId).put("home_visit", 0).put("lab", 0)
                    .put("rating", 4.0).put("title", "Kind doctor").put("feedback", "Explained everything")
                    .put("created", "2024-01-01 10:00:00"));
        }
        HospitalFeedback_Activity screen = Robolectric.buildActivity(HospitalFeedback_Activity.class).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.ll_feedback);
        // Waiting for a FeedbackAdapter with one row, not just any adapter, ensures the ratings
        // have loaded.
        idleUntil(() -> adapter(lv) instanceof in.healthapp.hospital.hosp_adapter.FeedbackAdapter && adapter(lv).getCount() == 1);
        View row = row(lv, 0);
        assertEquals("Kind doctor", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Asha Menon", ((TextView) row.findViewById(R.id.doctorname)).getText().toString());
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals(ddMMyyyy(-2), ((TextView) row.findViewById(R.id.txtDate_Service)).getText().toString());

        screen.findViewById(R.id.btnRateApp).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rate_ll_id).getVisibility());
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(2);
        // A rating with no title is refused at once with a toast, before any request is sent.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.rate_title)).setText("Slow pages");
        ((EditText) screen.findViewById(R.id.rate_description)).setText("The lists load slowly");
        screen.findViewById(R.id.btnSubmit).performClick();
        // A complete rating sends the provider back to the home screen.
        assertEquals(HealthCareHome_Activity.class.getName(), started(screen, HealthCareHome_Activity.class).getComponent().getClassName());
    }

    @Test
    public void settingsKeepTheSwitchesAndOpenThePages() throws Exception {
        provider("Settings Hospital");
        PrefManager_Token prefs = new PrefManager_Token(context());
        // Starts from whatever value is stored and flips it, so the check holds whichever way the
        // preference begins.
        boolean push = prefs.getPushStatus();
        HospitalSetting_Activity screen = Robolectric.buildActivity(HospitalSetting_Activity.class).setup().get();
        ((Switch) screen.findViewById(R.id.push_switch)).setChecked(!push);
        // Toggling the switch writes the preference immediately, with no save step.
        assertEquals(!push, prefs.getPushStatus());
        ((Switch) screen.findViewById(R.id.hour_switch)).setChecked(true);
        assertTrue(prefs.getHourStatus());
        ((Switch) screen.findViewById(R.id.hour_switch)).setChecked(false);
        assertFalse(prefs.getHourStatus());

        screen.findViewById(R.id.privacy_rl_id).performClick();
        Intent page = nextStarted(screen);
        assertEquals(More_Activity.class.getName(), page.getComponent().getClassName());
        // The privacy row opens More_Activity, selecting its page through the "type" extra.
        assertEquals("privacy", page.getStringExtra("type"));
    }
}

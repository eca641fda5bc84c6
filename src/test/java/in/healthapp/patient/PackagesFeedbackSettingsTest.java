/*
 * Robolectric tests of three patient screens: the health package list, the feedback form and the
 * settings page. Each test signs in a new patient, opens its screen with own, then checks the
 * screen, the toasts, the stored preferences or the Store's feedback table. The feedback test
 * shows the order of the form's checks: first a rating of at least one star, then, for a low
 * rating, a title and after it a description.
 */
package in.healthapp.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.R;
import in.healthapp.customer.PatientFeedBack_Activity;
import in.healthapp.customer.PatientHealthPackageActivity;
import in.healthapp.customer.PatientHome_Activity;
import in.healthapp.customer.PatientSettings_Activity;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.More_Activity;
import stubserver.Store;

public class PackagesFeedbackSettingsTest extends PatientTestSupport {

    /**
     * builds an intent whose health_app_id and name extras are both empty, which is how every
     * screen in these tests is opened
     */
    private static Intent own(Class<?> c) {
        return intent(c).putExtra("health_app_id", "").putExtra("name", "");
    }

    @Test
    public void aNewUserSeesTheSeededHealthPackages() throws Exception {
        signIn(patient("Aarti", "Shah"));
        PatientHealthPackageActivity screen = open(PatientHealthPackageActivity.class, own(PatientHealthPackageActivity.class));
        ListView list = screen.findViewById(R.id.packagelist);
        // the package list fills after the screen opens, so wait for at least one row
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) row(list, i).findViewById(R.id.packagename)).getText().toString());
        }
        // a new account sees exactly the two seeded packages, in this order
        assertEquals(Arrays.asList("Basic Health Check", "Heart Care Check"), shown);
    }

    @Test
    public void feedbackNeedsATitleAndTextForALowRatingAndIsStored() throws Exception {
        Store.Account a = patient("Bala", "Krishnan");
        signIn(a);
        PatientFeedBack_Activity screen = open(PatientFeedBack_Activity.class, own(PatientFeedBack_Activity.class));
        RatingBar bar = screen.findViewById(R.id.ratingBar);
        // zero stars is refused before any other field is checked
        bar.setRating(0);
        click(screen, R.id.btnSubmit);
        assertEquals("Please provide a minimum of 1 star", toast());
        bar.setRating(2);
        click(screen, R.id.btnSubmit);
        // with two stars the title is required next, and the description after it
        assertEquals("Please enter title", toast());
        ((EditText) screen.findViewById(R.id.rate_title)).setText("Slow");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a description", toast());
        ((EditText) screen.findViewById(R.id.rate_description)).setText("Reports take long to open");
        click(screen, R.id.btnSubmit);
        // a complete submission leads to the patient home screen
        Intent next = nextStarted(screen);
        assertEquals(PatientHome_Activity.class.getName(), next.getComponent().getClassName());
        // feedback rows are keyed by the account id, not by the username
        JSONObject f = find("feedback", "account", a.id);
        assertNotNull(f);
        assertEquals("Slow", f.getString("title"));
        assertEquals(2.0, f.getDouble("rating"), 0.01);

        // a high rating needs nothing else
        Store.Account b = patient("Chitra", "Iyengar");
        signIn(b);
        screen = open(PatientFeedBack_Activity.class, own(PatientFeedBack_Activity.class));
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(5);
        click(screen, R.id.btnSubmit);
        nextStarted(screen);
        assertEquals(5.0, find("feedback", "account", b.id).getDouble("rating"), 0.01);
    }

    @Test
    public void settingsSwitchesAndPages() throws Exception {
        signIn(patient("Deepa", "Nambiar"));
        PrefManager_Token prefs = new PrefManager_Token(context());
        // both settings are read before the screen opens, so each click can be checked as a flip
        // of its earlier value
        boolean push = prefs.getPushStatus(), hour = prefs.getHourStatus();
        PatientSettings_Activity screen = open(PatientSettings_Activity.class, own(PatientSettings_Activity.class));
        ((Switch) screen.findViewById(R.id.push_switch)).performClick();
        assertEquals(!push, prefs.getPushStatus());
        ((Switch) screen.findViewById(R.id.hour_switch)).performClick();
        assertEquals(!hour, prefs.getHourStatus());
        // the toast follows the new hour setting, with the enable text when the setting turns on
        // and the disable text when it turns off
        assertEquals(screen.getString(!hour ? R.string.toast_hourenable : R.string.toast_hourdisable), toast());

        click(screen, R.id.terms_rl_id);
        Intent page = nextStarted(screen);
        assertEquals(More_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("terms", page.getStringExtra("type"));
        // the terms page opens on top of the settings screen, which stays open
        assertFalse(screen.isFinishing());
        click(screen, R.id.home_rl_id);
        assertEquals(PatientHome_Activity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}

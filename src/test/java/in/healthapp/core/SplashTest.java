/*
 * Starts the splash screen after a sign-in and checks which activity it launches next: the home
 * screen that matches the account's role, the waiting screen when the server says the account is
 * no longer confirmed, or an update prompt when the server's VERSION page holds another version.
 * splashRoute builds a fresh MainSplash on each call, so each route follows whichever account
 * signed in last. The version test changes the shared store's VERSION row while holding the
 * store's lock and restores it in finally, so later tests route normally.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import in.healthapp.MainSplash;
import in.healthapp.R;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.hospital.HealthCareHome_Activity;
import in.healthapp.others.WaitingApproval_Activity;
import in.healthapp.pharmacy.PharmacyHome_Activity;

public class SplashTest extends CoreTestBase {

    /**
     * Runs a new MainSplash through setup and returns the intent it started, which carries the
     * route and its extras.
     */
    private static Intent splashRoute() {
        MainSplash splash = Robolectric.buildActivity(MainSplash.class).setup().get();
        return nextStarted(splash);
    }

    @Test
    public void approvedRolesGoToTheirHomesAndAPharmacyToThePharmacyHome() throws Exception {
        stubserver.Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        Intent next = splashRoute();
        assertEquals(DocHome_Activity.class.getName(), next.getComponent().getClassName());
        // A plain launch carries an empty push_status extra rather than leaving it out.
        assertEquals("", next.getStringExtra("push_status"));

        // Each signIn replaces the session, so this splash routes the newly signed-in account
        // rather than the doctor.
        stubserver.Store.Account pharmacy = provider(3, true);
        giveCoupon(pharmacy);
        signIn(pharmacy);
        assertEquals(PharmacyHome_Activity.class.getName(), splashRoute().getComponent().getClassName());

        stubserver.Store.Account clinic = provider(2, true);
        giveCoupon(clinic);
        signIn(clinic);
        assertEquals(HealthCareHome_Activity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void aDoctorNotApprovedOnTheServerWaitsForApproval() throws Exception {
        stubserver.Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        // The change is made while holding the store's lock, as every store change in these tests
        // is, because the server side reads the same account objects.
        synchronized (store()) {
            // doc.confirm is changed after signIn, so only the server's answer to the splash can
            // send the doctor to the waiting screen.
            doc.confirm = false; // withdrawn after the last login: return-user tells the splash
        }
        Intent next = splashRoute();
        assertEquals(WaitingApproval_Activity.class.getName(), next.getComponent().getClassName());
        // The waiting screen gets the role key it uses for its status check.
        assertEquals("doctor_id", next.getStringExtra("user_role"));
    }

    @Test
    public void anotherServerVersionAsksForTheUpdateInsteadOfRouting() throws Exception {
        JSONObject version = null;
        synchronized (store()) {
            // Finds the VERSION page row. If there is none, version stays null and the put below
            // throws.
            for (JSONObject p : store().table("page")) if (p.getString("name").equals("VERSION")) version = p;
            // Any value other than the app's own version makes the splash ask for an update
            // instead of routing.
            version.put("content", "9.9");
        }
        try {
            MainSplash splash = Robolectric.buildActivity(MainSplash.class).setup().get();
            // The dialog appears only after the version answer arrives, so the test polls for it.
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context().getString(R.string.update_title), shadowOf(update).getTitle().toString());
            // Nothing is launched while the prompt is open.
            assertEquals(null, shadowOf(splash).getNextStartedActivity());

            click(update.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals("market://details?id=in.healthapp", store.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            // Restored in finally so that a failed assertion cannot leave the changed version
            // behind for later tests.
            synchronized (store()) {
                version.put("content", "1.0");
            }
        }
    }
}

/*
 * Builds the accounts and store rows that the lab, pharmacy and patient-side screen tests start
 * from, and wraps Robolectric so each test reads as taps and typing. The account helpers write
 * through store() under its lock. Lab and pharmacy accounts are marked confirmed, given a coupon
 * and then signed in, in that order; patients are created but not signed in. The screen helpers
 * start or follow activities and tap views or dialog buttons, then call awaitNetworkIdle so the
 * app's requests have finished before a test asserts. callAs reaches the same server directly with
 * another account's token.
 */
package in.healthapp.lab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import stubserver.Store;

/** Accounts and screen helpers shared by the lab and pharmacy tests. */
public abstract class LabTestBase extends AppTestBase {
    /**
     * Shared by every test in the JVM. The AtomicInteger hands out distinct numbers even when
     * called from more than one thread, and seeding from System.nanoTime changes where each run
     * starts.
     */
    private static final AtomicInteger seq = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** A unique number for usernames, mobiles and emails. */
    protected static int next() {
        return seq.incrementAndGet();
    }

    /** A 10-digit mobile number nobody else uses. */
    protected static String mobile() {
        // Pads to nine digits behind a leading 9, so next() = 12345 gives "9000012345", ten
        // characters in all.
        return "9" + String.format("%09d", next());
    }

    /** An approved lab with a coupon (past the login gate), signed in. */
    protected static Store.Account labSignedIn() throws Exception {
        // One n feeds both the username and the email, so "lab" + n goes with "lab" + n +
        // "@example.com".
        int n = next();
        JSONObject p = new JSONObject().put("lab_name", "Lab " + n).put("lab_address", "").put("contact_person_name", "Asha")
                .put("contact_person_mobile", mobile()).put("contact_person_land_phone", "").put("email", "lab" + n + "@example.com")
                .put("address_line_1", "1 Lab Road").put("address_line_2", "Kaloor").put("city", "Kochi").put("pincode", "682017")
                .put("country", "1").put("state", "1").put("district", "1").put("start_time", "9:00").put("close_time", "18:00")
                .put("collection_center_request", "1").put("facilities", new JSONArray().put("1").put("2"))
                .put("latitude", "9.99").put("longitude", "76.28");
        Store.Account a;
        // store() is also read by the server that answers the app, so the account is created and
        // marked confirmed while holding the store's lock, and a request never sees it without the
        // flag.
        synchronized (store()) {
            a = store().createAccount(Store.ROLE_LAB, "lab" + n, "secret1", p);
            // The lab is marked approved before it signs in.
            a.confirm = true;
        }
        // The coupon is given before signIn, so the sign-in already gets past the coupon gate.
        giveCoupon(a);
        signIn(a);
        return a;
    }

    /** An approved pharmacy (provider type Pharmacy) with a coupon, signed in. */
    protected static Store.Account pharmacySignedIn() throws Exception {
        int n = next();
        JSONObject p = new JSONObject().put("name", "Pharmacy " + n).put("email", "ph" + n + "@example.com").put("mobile", mobile())
                .put("land_phone", "0484123456").put("address_line_1", "2 Market Road").put("address_line_2", "Ernakulam")
                .put("country", "1").put("state", "1").put("district", "1").put("provider_type", "3").put("website", "")
                .put("description", "Open all week").put("start_time", "8:00").put("close_time", "21:00")
                .put("latitude", "9.98").put("longitude", "76.27").put("optional_land_phone", new JSONArray())
                .put("optional_mobile", new JSONArray()).put("facilities", new JSONArray().put("4")).put("images", new JSONArray());
        Store.Account a;
        // Same order as labSignedIn: create and confirm under the lock, then the coupon, then the
        // sign-in.
        synchronized (store()) {
            a = store().createAccount(Store.ROLE_PROVIDER, "ph" + n, "secret1", p);
            a.confirm = true;
        }
        giveCoupon(a);
        signIn(a);
        return a;
    }

    /** A patient account (Health App ID = username). */
    protected static Store.Account patient(String first, String last) throws Exception {
        int n = next();
        JSONObject p = new JSONObject().put("first_name", first).put("last_name", last).put("mobile", mobile())
                .put("email", "p" + n + "@example.com").put("address_line_1", "3 Park Lane").put("address_line_2", "").put("city", "Kochi")
                .put("country", "1").put("state", "1").put("district", "1").put("land_phone", "").put("occupation", "Teacher").put("gender", "2");
        synchronized (store()) {
            // The patient is not signed in. The username is the first name plus n in lower case,
            // so "Ann" with 17 gives "ann17"; screens look the patient up by that username.
            return store().createAccount(Store.ROLE_PATIENT, (first + n).toLowerCase(), "secret1", p);
        }
    }

    /** A patient's home-visit request to the lab, as the patient's screen stores it (table home_visits). */
    protected static JSONObject homeVisit(Store.Account lab, Store.Account patient, String visitOn, int status) throws Exception {
        synchronized (store()) {
            // The id comes from the store's counter for home_visits. The lab is referenced by
            // roleId and the patient by username, and status is stored exactly as given.
            JSONObject v = new JSONObject().put("id", store().nextId("home_visits")).put("patient", patient.username).put("lab", lab.roleId)
                    .put("visit_on", visitOn).put("description", "Fasting blood test").put("address", "3 Park Lane").put("area", "Kaloor")
                    .put("city", "Kochi").put("pincode", "682017").put("contact_number", "").put("country", "1").put("state", "1")
                    .put("district", "1").put("status", status).put("remarks", new JSONArray()).put("created_on", "2026-01-05 10:00:00")
                    .put("updated_on", "2026-01-05 10:00:00");
            // The returned object is the same instance the table holds, so a test can find it
            // again with contains.
            store().table("home_visits").add(v);
            return v;
        }
    }

    /**
     * A doctor's note on a visited appointment of the patient with one PDF and one picture, as the
     * doctor's screens store it (tables appointments and appointment_notes).
     */
    protected static JSONObject doctorNote(Store.Account patient, String text) throws Exception {
        synchronized (store()) {
            int n = next();
            // Each call makes a fresh doctor account, so two notes never share a doctor.
            Store.Account doc = store().createAccount(Store.ROLE_DOCTOR, "doc" + n, "secret1",
                    new JSONObject().put("first_name", "Meera").put("last_name", "Nair").put("mobile", mobile()));
            // Status 4 is what the bookings screen shows as Visited. The note below points at this
            // appointment's id.
            JSONObject appt = new JSONObject().put("id", store().nextId("appointments")).put("doctor", doc.roleId).put("patient", patient.username)
                    .put("consult_date", "2026-01-04").put("request_time", "10:30:00").put("approve_time", "10:30:00").put("status", 4);
            store().table("appointments").add(appt);
            // The PDF is saved first and the PNG second, so index 0 of images is the PDF and index
            // 1 is the picture. saveUpload returns the stored file name that goes into fileName.
            JSONArray images = new JSONArray()
                    .put(new JSONObject().put("id", store().nextId("note_image")).put("fileName", store().saveUpload("doctorNotes", "rx.pdf", new byte[]{4, 5})))
                    .put(new JSONObject().put("id", store().nextId("note_image")).put("fileName", store().saveUpload("doctorNotes", "scan.png", new byte[]{1, 2, 3})));
            JSONObject note = new JSONObject().put("id", store().nextId("appointment_notes")).put("appointment", appt.getInt("id"))
                    .put("doctor", doc.roleId).put("patient", patient.username).put("note", text).put("created", "2026-01-04 11:00:00")
                    .put("images", images);
            store().table("appointment_notes").add(note);
            return note;
        }
    }

    /** The image ids of a note, as a share call stores them. */
    protected static JSONArray imageIds(JSONObject note) throws Exception {
        JSONArray ids = new JSONArray();
        // Keeps the order of the note's images, so the ids line up with doctorNote's
        // PDF-then-picture order.
        for (int i = 0; i < note.getJSONArray("images").length(); i++) ids.put(note.getJSONArray("images").getJSONObject(i).getInt("id"));
        return ids;
    }

    /** Row i of a list, bound by its adapter (listeners set). */
    protected static View row(Activity a, int listId, int i) {
        // getView with a null convertView inflates and binds a new row on each call. The row is
        // not attached to the list, so fetch it again after the data changes.
        android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
        return list.getAdapter().getView(i, null, list);
    }

    protected static int count(Activity a, int listId) {
        android.widget.ListAdapter ad = ((android.widget.ListView) a.findViewById(listId)).getAdapter();
        // Returns zero while the screen has not yet set an adapter, so count can be polled before
        // the first reply arrives.
        return ad == null ? 0 : ad.getCount();
    }

    /** Clicks a button of the latest dialog (support or framework AlertDialog). */
    protected static void dialogButton(int which) {
        // Takes the most recently shown dialog. A dialog that is neither the support AlertDialog
        // nor the framework AlertDialog fails the cast.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        // Waits for any request the button sent before the test goes on.
        awaitNetworkIdle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // With no intent, an explicit one is made. A given intent keeps its extras and only its
        // target class is replaced.
        if (intent == null) intent = new Intent(context(), cls);
        else intent.setClass(context(), cls);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // read.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        awaitNetworkIdle();
        return a;
    }

    /** Starts the screen the intent names (as the app started it) and returns it. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Intent next) throws Exception {
        // The intent needs an explicit component. The class named there is loaded and started with
        // the same intent and extras.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        awaitNetworkIdle();
        return a;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the listener at once on this thread; only the network work it starts
        // needs the wait that follows.
        v.performClick();
        awaitNetworkIdle();
    }

    /**
     * setText fires the view's text watchers at once, which the search fields react to. Unlike
     * click, there is no wait for the network afterwards.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Like idleUntil, and lets the main looper's clock move on too: layout passes (a spinner's
     * first selection, for one) run on a later frame.
     */
    protected static void idleFramesUntil(java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 20 ms before checking, so frame callbacks
        // that wait on time get to run.
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A call to the stand-in as this account (what another role's screen sends), its JSON reply. */
    protected static JSONObject callAs(Store.Account a, String path, JSONObject body) throws Exception {
        // The token is issued straight from the store for that account, so no sign-in call is
        // needed and the app's own session is left alone.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + store().issueTokens(a)[0]);
        // With a body the call is a JSON POST; without one, HttpURLConnection sends a GET.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole reply at once. An error status makes
        // getInputStream throw and an empty reply makes next() throw, so either case fails the
        // test.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /**
     * Returns the text of the newest toast shown so far, or null if none has been shown.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

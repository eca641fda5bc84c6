/*
 * Shared helpers for the patient screen tests. The factories write accounts and table rows
 * straight into the store under its lock, shaped as the server's own endpoints make them. The UI
 * helpers build activities, click views and wait for network work to settle, so assertions see
 * each screen after its responses arrive. Numbers from one atomic counter keep usernames, mobiles
 * and emails distinct across tests that share the store. Rows link by id: an appointment points at
 * the consult_locations row made with it, and a note copies its appointment's id, doctor and
 * patient.
 */
package in.healthapp.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import stubserver.Store;

/** Accounts and rows of other areas' tables that the patient's screens show, made in the stand-in's store. */
abstract class PatientTestSupport extends AppTestBase {
    /**
     * Starts at 7000, so the first call returns "7001". Being atomic, no two calls return the same
     * value.
     */
    private static final AtomicInteger seq = new AtomicInteger(7000);

    static String unique() {
        return String.valueOf(seq.incrementAndGet());
    }

    /** A registered patient (as patient-create stores one) past the coupon gate. */
    static Store.Account patient(String first, String last) throws Exception {
        String n = unique();
        // The mobile is "9" plus n, padded with zeros and cut to ten digits: n = "7001" gives
        // "9700100000". The email is the lowercased first name plus n.
        JSONObject p = new JSONObject().put("first_name", first).put("last_name", last).put("mobile", ("9" + n + "00000000").substring(0, 10))
                .put("email", first.toLowerCase() + n + "@mail.test").put("gender", "2").put("city", "Kochi")
                .put("country", "1").put("state", "1").put("district", "1")
                .put("dob", new JSONObject().put("year", "1990").put("month", "4").put("day", "7"));
        Store.Account a;
        synchronized (store()) {
            // The username is the lowercased first name plus n, such as "meera7001". Every patient
            // gets the password "secret1".
            a = store().createAccount(Store.ROLE_PATIENT, first.toLowerCase() + n, "secret1", p);
        }
        giveCoupon(a);
        return a;
    }

    /** An approved doctor (as doctor-create stores one). */
    static Store.Account doctor(String first, String last) throws Exception {
        // Uses department id "2" when none is given.
        return doctor(first, last, "2");
    }

    /** An approved doctor of a department (seed ids), practising Allopathy in Ernakulam, Kerala, India. */
    static Store.Account doctor(String first, String last, String department) throws Exception {
        String n = unique();
        JSONObject p = new JSONObject().put("first_name", first).put("last_name", last).put("mobile", ("8" + n + "00000000").substring(0, 10))
                .put("email", "dr" + n + "@mail.test").put("qualification", "MBBS").put("medical_department", department).put("practice", "1")
                .put("city", "Kochi").put("address_line_1", "MG Road").put("gender", "1").put("country", "1").put("state", "1").put("district", "1");
        synchronized (store()) {
            Store.Account d = store().createAccount(Store.ROLE_DOCTOR, "dr" + n, "secret1", p);
            // Approval is set while the lock is still held, so no screen can read the account
            // unapproved.
            d.confirm = true;
            return d;
        }
    }

    /** An appointments row (doctor area's table) at a consult_locations row named place. */
    static JSONObject appointment(Store.Account doctor, String patient, String date, int status, String place) throws Exception {
        synchronized (store()) {
            // Each appointment gets its own consult_locations row, and its location field holds
            // that row's id.
            JSONObject loc = new JSONObject().put("id", store().nextId("consult_locations")).put("doctor", doctor.roleId).put("location", place);
            store().table("consult_locations").add(loc);
            JSONObject ap = new JSONObject().put("id", store().nextId("appointments")).put("doctor", doctor.roleId).put("patient", patient)
                    .put("consult_id", 1).put("location", loc.getInt("id")).put("consult_date", date).put("request_time", "10:30:00")
                    .put("approve_time", status == 0 ? "" : "10:30:00").put("health_problem", "Fever").put("status", status).put("created", "2024-01-01 09:00:00");
            store().table("appointments").add(ap);
            return ap;
        }
    }

    /** An appointment_notes row with image files named like the doctor's upload stores them. */
    static JSONObject note(JSONObject appointment, String text, String... files) throws Exception {
        synchronized (store()) {
            JSONArray images = new JSONArray();
            for (String f : files) {
                // Each file is saved in the doctorNotes area with three fixed bytes. The name the
                // store returns is the one recorded in images.
                String name = store().saveUpload("doctorNotes", f, new byte[]{1, 2, 3});
                images.put(new JSONObject().put("id", store().nextId("note_image")).put("fileName", name));
            }
            JSONObject n = new JSONObject().put("id", store().nextId("appointment_notes")).put("appointment", appointment.getInt("id"))
                    .put("doctor", appointment.getInt("doctor")).put("patient", appointment.getString("patient")).put("note", text)
                    .put("created", "2024-01-01 12:00:00").put("images", images);
            store().table("appointment_notes").add(n);
            return n;
        }
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume. Waiting afterwards lets the
        // requests it started finish before the caller asserts.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        awaitNetworkIdle();
        return a;
    }

    static Intent intent(Class<?> c) {
        return new Intent(context(), c);
    }

    static void click(Activity a, int id) {
        // Waits after the click so the request it starts has completed before the caller checks
        // the outcome.
        a.findViewById(id).performClick();
        awaitNetworkIdle();
    }

    /** Presses the positive button of the latest dialog (framework or support AlertDialog). */
    static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The support AlertDialog does not extend the framework AlertDialog, so the type is tested
        // first. Any other kind of dialog fails the cast in the else branch.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        awaitNetworkIdle();
    }

    /** A my_doctors row (care team), as customer/set-my-doctor makes it. */
    static JSONObject careTeam(String patient, Store.Account doctor) throws Exception {
        synchronized (store()) {
            // The row links the patient's username to the doctor's roleId.
            JSONObject r = new JSONObject().put("id", store().nextId("my_doctors")).put("patient", patient).put("doctor", doctor.roleId)
                    .put("created", "2024-01-01 09:00:00");
            store().table("my_doctors").add(r);
            return r;
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the list shows n rows (an adapter with n items). */
    static void rows(ListView list, int n) {
        // Matches only an exact count, so a list holding more rows than n keeps the wait going.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** The row view at position p, laid out as the list shows it. */
    static View row(ListView list, int p) {
        // Passing no recycled view makes the adapter build a new row from its current data.
        return list.getAdapter().getView(p, null, list);
    }

    static JSONObject find(String table, String key, Object value) {
        synchronized (store()) {
            // Compares both sides as strings, so 5 and "5" match, and the first matching row in
            // table order is returned. A row without the key gives "null", so it matches a null
            // value.
            for (JSONObject r : store().table(table)) if (String.valueOf(r.opt(key)).equals(String.valueOf(value))) return r;
        }
        return null;
    }
}

package in.healthapp.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import stubserver.Store;

/**
 * The doctor's tests start behind the login gate: an approved doctor with a test coupon, signed in
 * as a finished login leaves the app. Rows another screen would make (patients, bookings, links)
 * are put in the stand-in's store directly.
 */
public abstract class DoctorTestBase extends AppTestBase {
    private static final AtomicInteger seq = new AtomicInteger((int) (System.nanoTime() % 100000));

    protected Store.Account doctor;

    /**
     * Runs the main looper, moving its clock on in frame-sized steps so that layout passes (and
     * with them a Spinner's first selection) happen, until the condition holds or 60 s pass.
     */
    protected static void await(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            frame();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) org.junit.Assert.fail("condition not met in time");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    protected static int next() {
        return seq.incrementAndGet();
    }

    /** An approved doctor (Asha Menon, MBBS, department 1), signed in. */
    protected Store.Account signInDoctor() throws Exception {
        int n = next();
        JSONObject p = new JSONObject().put("first_name", "Asha").put("middle_name", "").put("last_name", "Menon")
                .put("gender", "2").put("mobile", String.valueOf(9100000000L + n)).put("land_phone", "0484123456")
                .put("email", "asha" + n + "@example.com").put("qualification", "MBBS").put("medical_department", "1")
                .put("practice", "1").put("address_line_1", "MG Road").put("address_line_2", "12").put("city", "Kochi")
                .put("pincode", "682001").put("country", "1").put("state", "1").put("district", "1").put("description", "GP");
        synchronized (store()) {
            doctor = store().createAccount(Store.ROLE_DOCTOR, "asha" + n, "secret1", p);
            doctor.confirm = true;
        }
        giveCoupon(doctor);
        signIn(doctor);
        return doctor;
    }

    protected static Store.Account patient(String first, String last) throws Exception {
        int n = next();
        JSONObject p = new JSONObject().put("first_name", first).put("last_name", last).put("mobile", String.valueOf(9800000000L + n))
                .put("email", first.toLowerCase() + n + "@example.com").put("address_line_1", "Beach Road").put("address_line_2", "Fort");
        synchronized (store()) {
            return store().createAccount(Store.ROLE_PATIENT, "HA" + n, "secret1", p);
        }
    }

    protected static JSONObject insert(String table, JSONObject row) throws Exception {
        synchronized (store()) {
            row.put("id", store().nextId(table));
            store().table(table).add(row);
        }
        return row;
    }

    /** A consultation place of the doctor (status "1": his own). */
    protected JSONObject place(String name) throws Exception {
        return insert("consult_locations", new JSONObject().put("doctor", doctor.roleId).put("location", name)
                .put("contact_number", "0484222333").put("address", "Park Avenue").put("country", "1").put("state", "1")
                .put("district", "1").put("city", "Kochi").put("pincode", "682011").put("latitude", "9.93")
                .put("longitude", "76.26").put("status", "1").put("hcp", ""));
    }

    /** A weekly consultation at a place on the weekday of the given date. */
    protected JSONObject consultTime(JSONObject place, String ymd, String start, String end) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(ymd));
        return insert("consult_times", new JSONObject().put("doctor", doctor.roleId).put("location", place.getInt("id"))
                .put("weekday", c.get(Calendar.DAY_OF_WEEK)).put("start", start).put("end", end));
    }

    /** A booking as the patient's booking screen makes it. */
    protected JSONObject appointment(Store.Account patient, JSONObject place, String ymd, String time, int status) throws Exception {
        return insert("appointments", new JSONObject().put("doctor", doctor.roleId).put("patient", patient.username)
                .put("consult_id", 0).put("location", place.getInt("id")).put("consult_date", ymd)
                .put("request_time", time).put("approve_time", status == 0 ? "" : time).put("health_problem", "Fever")
                .put("status", status).put("created", "2024-01-01 10:00:00"));
    }

    /** yyyy-MM-dd of today plus the given number of days. */
    protected static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    protected static String dmy(String ymd) {
        String[] p = ymd.split("-");
        return p[2] + "/" + p[1] + "/" + p[0];
    }

    protected static <T extends Activity> T start(Class<T> c, Intent extras) {
        Intent i = extras == null ? new Intent() : extras;
        i.setClass(context(), c);
        T a = Robolectric.buildActivity(c, i).setup().get();
        awaitNetworkIdle();
        return a;
    }

    /** The intent the activity started for a result (taken off its started list too). */
    protected static Intent forResult(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity();
        return i;
    }

    protected static void click(View v) {
        v.performClick();
        awaitNetworkIdle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Presses a button of the latest framework or support alert dialog. */
    protected static void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        awaitNetworkIdle();
    }

    protected static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int seenToasts;

    /** Waits for a new toast (one shown since the last wait) with this text. */
    protected void waitToast(String text) {
        await(() -> ShadowToast.shownToastCount() > seenToasts && text.equals(ShadowToast.getTextOfLatestToast()));
        seenToasts = ShadowToast.shownToastCount();
    }

    /** The list's data rows (without a paging "Loading..." row). */
    protected static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The view of a data row, made by the list's adapter. */
    protected static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    protected static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static List<JSONObject> table(String name) {
        synchronized (store()) {
            return new java.util.ArrayList<>(store().table(name));
        }
    }

    protected static JSONObject stored(String table, Object id) {
        synchronized (store()) {
            return store().row(table, id);
        }
    }

    protected static JSONArray arr(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) a.put(v);
        return a;
    }
}

package in.healthapp.patientlab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import stubserver.Store;

/** Accounts and screen starts shared by the patient lab-area tests. */
public abstract class PatientLabTestBase extends AppTestBase {
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A unique suffix for usernames and mobile numbers of this JVM. */
    protected static int seq() {
        return SEQ.incrementAndGet();
    }

    /** A patient account in the stand-in (Kerala, Ernakulam), let past the gate and signed in. */
    protected static Store.Account signedInPatient(String first) throws Exception {
        Store.Account a = patient(first);
        giveCoupon(a);
        signIn(a);
        return a;
    }

    protected static Store.Account patient(String first) throws Exception {
        int n = seq();
        JSONObject p = new JSONObject();
        p.put("first_name", first);
        p.put("last_name", "Test");
        p.put("mobile", String.format("98%08d", n + (int) (System.nanoTime() % 1000000) * 100));
        p.put("email", first.toLowerCase() + n + "@mail.test");
        p.put("country", "1");
        p.put("state", "1");
        p.put("district", "1");
        p.put("city", "Kochi");
        synchronized (store()) {
            return store().createAccount(Store.ROLE_PATIENT, (first + n + "x").toLowerCase(), "secret1", p);
        }
    }

    /** An approved lab account with opening hours. */
    protected static Store.Account lab(String name) throws Exception {
        int n = seq();
        JSONObject p = new JSONObject();
        p.put("lab_name", name);
        p.put("contact_person_name", "Anu");
        p.put("contact_person_mobile", String.format("97%08d", n));
        p.put("email", "lab" + n + "@mail.test");
        p.put("city", "Kochi");
        p.put("start_time", "08:00:00");
        p.put("close_time", "20:00:00");
        p.put("country", "1");
        p.put("state", "1");
        p.put("district", "1");
        p.put("collection_center_request", "1");
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_LAB, ("lab" + n), "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    /** Starts a patient screen as the patient's home and bottom bar do: health_app_id and name extras. */
    protected static <T extends Activity> T start(Class<T> screen, String healthAppId, String name) {
        Intent i = new Intent(context(), screen);
        i.putExtra("health_app_id", healthAppId);
        i.putExtra("name", name);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        awaitNetworkIdle();
        return a;
    }

    /** A home-visit row as the patient's request and the lab's answers leave it (table home_visits). */
    protected static JSONObject visit(Store.Account patient, Store.Account lab, int status, String visitOn, String description)
            throws Exception {
        synchronized (store()) {
            JSONObject v = new JSONObject();
            v.put("id", store().nextId("home_visits"));
            v.put("patient", patient.username);
            v.put("lab", lab.roleId);
            v.put("visit_on", visitOn);
            v.put("description", description);
            v.put("address", "12 Park Road");
            v.put("area", "Kaloor");
            v.put("city", "Kochi");
            v.put("pincode", "682017");
            v.put("contact_number", patient.profile.optString("mobile"));
            v.put("country", "1");
            v.put("state", "1");
            v.put("district", "1");
            v.put("status", status);
            v.put("remarks", new org.json.JSONArray());
            v.put("created_on", "2026-01-05 10:00:00");
            v.put("updated_on", "2026-01-05 10:00:00");
            store().table("home_visits").add(v);
            return v;
        }
    }

    /** The rows table of a screen's list (without the pager's loading row wrapper). */
    protected static ListAdapter adapterOf(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i of a list as its adapter draws it. */
    protected static View row(ListView list, int i) {
        return adapterOf(list).getView(i, null, list);
    }

    /** Every shown text of a view tree. */
    protected static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * A lab_reports row as create-lab-report or manual-labreport-result leave it: lab null for
     * the patient's own upload; files are stored under /uploads/labreport/.
     */
    protected static JSONObject report(Store.Account patient, Store.Account lab, boolean manual, String reportDate,
                                       String description, String sampleId, String... fileNames) throws Exception {
        synchronized (store()) {
            JSONObject r = new JSONObject();
            r.put("id", store().nextId("lab_reports"));
            r.put("patient", patient.username);
            r.put("lab", lab == null ? 0 : lab.roleId);
            r.put("patient_created", lab == null);
            r.put("sample_id", sampleId);
            r.put("description", description);
            r.put("collection_date", lab == null ? "" : reportDate);
            r.put("report_date", reportDate);
            r.put("is_manual", manual);
            r.put("is_viewed", false);
            org.json.JSONArray files = new org.json.JSONArray();
            for (String f : fileNames) {
                JSONObject file = new JSONObject();
                file.put("id", store().nextId("lab_report_file"));
                file.put("file_name", store().saveUpload("labreport", f, ("content of " + f).getBytes("UTF-8")));
                file.put("created_on", reportDate + " 12:00:00");
                files.put(file);
            }
            r.put("files", files);
            r.put("created_on", reportDate + " 12:00:00");
            store().table("lab_reports").add(r);
            return r;
        }
    }

    /** A typed result of a manual report (table lab_results). */
    protected static void result(JSONObject report, int labTest, String value) throws Exception {
        synchronized (store()) {
            JSONObject r = new JSONObject();
            r.put("id", store().nextId("lab_results"));
            r.put("report", report.getInt("id"));
            r.put("lab_test", labTest);
            r.put("value", value);
            store().table("lab_results").add(r);
        }
    }

    /** Picks a day in the date picker the screen has open, as the user's tap on the day does. */
    protected static void pickDate(Activity screen, java.time.LocalDate day) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.notifyOnDateListener();
        picker.dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Sets a time in the time picker the screen has open, as the user's OK does. */
    protected static void pickTime(Activity screen, int hour, int minute) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog picker = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog)
                screen.getFragmentManager().findFragmentByTag("TimePickerDialog");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main looper's clock run on a little, so layout passes (spinner selections) happen,
     * and waits for the requests they and earlier steps sent.
     */
    protected static void settle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        awaitNetworkIdle();
    }

    /** A linked family row (table family): the head may act for the member. */
    protected static void family(Store.Account head, Store.Account member) throws Exception {
        synchronized (store()) {
            JSONObject f = new JSONObject();
            f.put("id", store().nextId("family"));
            f.put("head", head.username);
            f.put("member", member.username);
            f.put("is_approved", "1");
            f.put("created_by_patient_id", "");
            f.put("created", "2026-01-01 10:00:00");
            store().table("family").add(f);
        }
    }

    /**
     * Like idleUntil, but lets the main looper's clock run on too, so that layout passes happen while
     * waiting (spinners report their selection on layout, and the screens chain their next call on it).
     */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) org.junit.Assert.fail("condition not met in time");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

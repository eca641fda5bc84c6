package in.healthapp.hospital;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;

import stubserver.Store;

/** Accounts and stand-in rows the provider's tests start from. */
public abstract class HospitalTestBase extends AppTestBase {
    private static final AtomicInteger seq = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** The next screen of the given class the activity starts (earlier ones, e.g. pickers, are skipped). */
    protected static android.content.Intent started(android.app.Activity activity, Class<?> screen) {
        final android.content.Intent[] found = new android.content.Intent[1];
        idleUntil(() -> {
            android.content.Intent i;
            while ((i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the positive button of the latest (framework or support) alert dialog. */
    protected static void yes() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        awaitNetworkIdle();
    }

    /** The list's own adapter (a paged list wraps it), or null. */
    protected static android.widget.ListAdapter adapter(android.widget.ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i of a list as its adapter draws it. */
    protected static android.view.View row(android.widget.ListView list, int i) {
        return adapter(list).getView(i, null, list);
    }

    /**
     * The appointments screen on a tab (0 requests, else the tab button's id), once its list shows
     * `count` rows of the given adapter. The doctor filter's first selection reloads the list, so
     * the wait starts after that reload (the loading panel is up while a load is out).
     */
    protected static HospitalAppointment_Activity appointments(int tab, Class<?> adapter, int count) {
        HospitalAppointment_Activity a = org.robolectric.Robolectric.buildActivity(HospitalAppointment_Activity.class).setup().get();
        android.widget.Spinner doctors = (android.widget.Spinner) a.findViewById(in.healthapp.R.id.spinnerLoc);
        idleUntil(() -> doctors.getAdapter() != null);
        idleFor(500);
        if (tab != 0) a.findViewById(tab).performClick();
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(in.healthapp.R.id.lv_id);
        android.view.View loading = a.findViewById(in.healthapp.R.id.loading_rl_id);
        idleUntil(() -> loading.getVisibility() != android.view.View.VISIBLE && adapter.isInstance(adapter(lv))
                && adapter(lv).getCount() == count);
        return a;
    }

    /** A unique number for usernames, mobiles and emails. */
    protected static int next() {
        return seq.incrementAndGet();
    }

    protected static String mobile(int n) {
        return String.format(Locale.US, "7%09d", n);
    }

    /** An approved provider with a coupon, signed in as a finished login leaves the app. */
    protected static Store.Account provider(String name) throws Exception {
        int n = next();
        JSONObject p = new JSONObject();
        p.put("name", name);
        p.put("email", "hcp" + n + "@example.com");
        p.put("mobile", mobile(n));
        p.put("land_phone", "0484" + n);
        p.put("address_line_1", "1 Hospital Road");
        p.put("country", "1");
        p.put("state", "1");
        p.put("district", "1");
        p.put("provider_type", "1");
        p.put("latitude", "10.0");
        p.put("longitude", "76.3");
        Store.Account a;
        synchronized (store()) {
            a = store().createAccount(Store.ROLE_PROVIDER, "hcp" + n, "secret1", p);
            a.confirm = true;
        }
        giveCoupon(a);
        signIn(a);
        return a;
    }

    /** An approved doctor (not signed in). */
    protected static Store.Account doctor(String first, String last) throws Exception {
        int n = next();
        JSONObject p = new JSONObject();
        p.put("first_name", first);
        p.put("last_name", last);
        p.put("gender", "1");
        p.put("email", "doc" + n + "@example.com");
        p.put("mobile", mobile(n));
        p.put("qualification", "MBBS");
        p.put("address_line_1", "2 Clinic Street");
        p.put("address_line_2", "12");
        p.put("city", "Kochi");
        p.put("pincode", "682001");
        p.put("country", "1");
        p.put("state", "1");
        p.put("district", "1");
        p.put("medical_department", "2");
        p.put("practice", "1");
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_DOCTOR, "doc" + n, "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    protected static Store.Account patient(String first, String last) throws Exception {
        int n = next();
        JSONObject p = new JSONObject();
        p.put("first_name", first);
        p.put("last_name", last);
        p.put("mobile", mobile(n));
        synchronized (store()) {
            return store().createAccount(Store.ROLE_PATIENT, "HA" + n, "secret1", p);
        }
    }

    /** A provider ↔ doctor row of the given status (as the doctor's answer leaves it). */
    protected static JSONObject link(Store.Account hcp, Store.Account doc, int status) throws Exception {
        JSONObject r = new JSONObject();
        synchronized (store()) {
            r.put("id", store().nextId("hcp_doctors"));
            r.put("hcp", hcp.roleId);
            r.put("doctor", doc.roleId);
            r.put("status", status);
            r.put("location", "");
            store().table("hcp_doctors").add(r);
        }
        return r;
    }

    /** The provider's place for a linked doctor, as the doctor module makes it on acceptance. */
    protected static JSONObject place(Store.Account hcp, Store.Account doc, JSONObject link) throws Exception {
        JSONObject l = new JSONObject();
        synchronized (store()) {
            l.put("id", store().nextId("consult_locations"));
            l.put("doctor", doc.roleId);
            l.put("location", hcp.profile.getString("name"));
            l.put("contact_number", hcp.profile.getString("mobile"));
            l.put("address", "1 Hospital Road");
            l.put("status", "0");
            l.put("hcp", hcp.roleId);
            store().table("consult_locations").add(l);
            link.put("location", l.getInt("id"));
        }
        return l;
    }

    /** "yyyy-MM-dd" of today plus some days. */
    protected static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    protected static String ddMMyyyy(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** An appointment row as the patient's booking leaves it (then moved by the test as needed). */
    protected static JSONObject appointment(Store.Account doc, Store.Account pat, JSONObject place, String date,
                                            String time, int status) throws Exception {
        JSONObject a = new JSONObject();
        synchronized (store()) {
            a.put("id", store().nextId("appointments"));
            a.put("doctor", doc.roleId);
            a.put("patient", pat.username);
            a.put("consult_id", 0);
            a.put("location", place.getInt("id"));
            a.put("consult_date", date);
            a.put("request_time", time);
            a.put("approve_time", status == 0 ? "" : time);
            a.put("health_problem", "Fever");
            a.put("status", status);
            a.put("created", "2024-01-01 10:00:00");
            store().table("appointments").add(a);
        }
        return a;
    }
}

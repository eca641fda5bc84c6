package in.healthapp.patientsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import in.healthapp.customer.PatientHomeSearch_Activity;
import stubserver.Store;

/**
 * Data the patient's search and booking tests need in the backend stand-in (approved doctors with
 * consultation times, labs, providers), and the way the patient's home starts the search screen.
 */
public abstract class PatientSearchTestBase extends AppTestBase {
    private static final AtomicInteger seq = new AtomicInteger();

    /** A word no other test uses, for names that searches must find alone. */
    protected static String unique(String prefix) {
        return prefix + "x" + System.nanoTime() % 100000000 + seq.incrementAndGet();
    }

    /** A patient behind the coupon gate, signed in as a finished login leaves the app. */
    protected static Store.Account signedInPatient() throws Exception {
        String u = unique("pat");
        JSONObject p = new JSONObject().put("first_name", "Asha").put("last_name", "Menon")
                .put("mobile", "9" + (100000000 + seq.incrementAndGet())).put("email", u + "@example.org");
        Store.Account a;
        synchronized (store()) {
            a = store().createAccount(Store.ROLE_PATIENT, u, "secret1", p);
        }
        giveCoupon(a);
        signIn(a);
        return a;
    }

    /** Another patient; linked as a family member of the head when head is not null. */
    protected static Store.Account familyMember(Store.Account head) throws Exception {
        JSONObject p = new JSONObject().put("first_name", "Anu").put("last_name", "Menon");
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_PATIENT, unique("mem"), "secret1", p);
            if (head != null)
                store().table("family").add(new JSONObject().put("id", store().nextId("family")).put("head", head.username)
                        .put("member", a.username).put("is_approved", "1").put("created_by_patient_id", ""));
            return a;
        }
    }

    /** An approved doctor (department and practice are master ids, address_line_2 the experience). */
    protected static Store.Account doctor(String first, String last, String department, String city) throws Exception {
        JSONObject p = new JSONObject().put("first_name", first).put("last_name", last)
                .put("medical_department", department).put("practice", "1").put("qualification", "MBBS")
                .put("city", city).put("address_line_1", "12 Park Road").put("address_line_2", "8")
                .put("country", "1").put("state", "1").put("district", "1").put("gender", "2")
                .put("email", unique("doc") + "@example.org").put("mobile", "9800000000").put("land_phone", "0484222333")
                .put("description", "Family physician");
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_DOCTOR, unique("doc"), "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    /** A consultation place of the doctor (hcp: a provider role id, or "" for his own place); its id. */
    protected static int place(Store.Account doctor, String name, String hcp) throws Exception {
        synchronized (store()) {
            int id = store().nextId("consult_locations");
            store().table("consult_locations").add(new JSONObject().put("id", id).put("doctor", doctor.roleId)
                    .put("location", name).put("address", "1 Main Street").put("city", "Kochi")
                    .put("country", "1").put("state", "1").put("district", "1").put("latitude", "9.98")
                    .put("longitude", "76.28").put("status", hcp.isEmpty() ? "1" : "0").put("hcp", hcp));
            return id;
        }
    }

    /** A weekly consultation time at a place on the weekday of the given date; its consult_id. */
    protected static int consultTime(Store.Account doctor, int place, LocalDate day, String start, String end) throws Exception {
        synchronized (store()) {
            int id = store().nextId("consult_times");
            store().table("consult_times").add(new JSONObject().put("id", id).put("doctor", doctor.roleId)
                    .put("location", place).put("weekday", day.getDayOfWeek().getValue() % 7 + 1)
                    .put("start", start).put("end", end));
            return id;
        }
    }

    /** An approved lab at the given position (collection centre or not). */
    protected static Store.Account lab(String name, String city, double lat, double lon, boolean collection) throws Exception {
        JSONObject p = new JSONObject().put("lab_name", name).put("contact_person_name", "Ravi")
                .put("contact_person_mobile", "9811111111").put("email", unique("lab") + "@example.org")
                .put("address_line_1", "4 Lab Lane").put("address_line_2", "Near the bus stand").put("city", city)
                .put("country", "1").put("state", "1").put("district", "1").put("start_time", "08:00:00")
                .put("close_time", "18:00:00").put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon))
                .put("collection_center_request", collection ? "1" : "0").put("facilities", new JSONArray().put(1).put(2));
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_LAB, unique("lab"), "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    /** An approved provider of a type (seed provider_type id) with two pictures and extra phones. */
    protected static Store.Account provider(String name, String type, double lat, double lon) throws Exception {
        JSONObject p = new JSONObject().put("name", name).put("email", unique("hcp") + "@example.org")
                .put("mobile", "9822222222").put("land_phone", "0484333444")
                .put("optional_land_phone", new JSONArray().put("0484555666")).put("optional_mobile", new JSONArray().put("9833333333"))
                .put("address_line_1", "7 Hospital Road").put("address_line_2", "Kaloor").put("country", "1").put("state", "1")
                .put("district", "1").put("provider_type", type).put("website", "www.example.org")
                .put("description", "A general hospital").put("start_time", "08:00").put("close_time", "20:00")
                .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon))
                .put("facilities", new JSONArray().put(1).put(2))
                .put("images", new JSONArray().put(new JSONObject().put("id", 1).put("file_name", "front.png"))
                        .put(new JSONObject().put("id", 2).put("file_name", "ward.png")));
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_PROVIDER, unique("hcp"), "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    /** The doctor works with the provider (an accepted link). */
    protected static void link(Store.Account provider, Store.Account doctor) throws Exception {
        synchronized (store()) {
            store().table("hcp_doctors").add(new JSONObject().put("id", store().nextId("hcp_doctors"))
                    .put("hcp", provider.roleId).put("doctor", doctor.roleId).put("status", 1).put("location", ""));
        }
    }

    /** The search screen as the patient's home starts it for the patient's own account. */
    protected static PatientHomeSearch_Activity openSearch() {
        return openSearch("", "");
    }

    /** The search screen for a family member, as the member's home starts it. */
    protected static PatientHomeSearch_Activity openSearch(String healthAppId, String name) {
        Intent i = new Intent(context(), PatientHomeSearch_Activity.class);
        i.putExtra("health_app_id", healthAppId);
        i.putExtra("name", name);
        ActivityController<PatientHomeSearch_Activity> c = Robolectric.buildActivity(PatientHomeSearch_Activity.class, i).setup();
        awaitNetworkIdle();
        return c.get();
    }

    /** Waits until a search tab's first load has answered (its loading overlay is gone) and no other request is out. */
    protected static View settled(View page) {
        idleUntil(() -> page.findViewById(in.healthapp.R.id.loading_rl_id).getVisibility() == View.GONE);
        awaitNetworkIdle();
        return page;
    }

    /** Scrolls the list to its last rows (again, while a data change puts it back on top) until the condition holds. */
    protected static void scrollUntil(ListView list, java.util.function.BooleanSupplier condition) {
        idleUntil(() -> {
            if (list.getFirstVisiblePosition() < list.getCount() - 3) list.setSelection(list.getCount() - 2);
            return condition.getAsBoolean();
        });
    }

    /** The texts of a list's rows as the adapter makes them. */
    protected static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            collect(row, sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The view with this id in the row of the list at this position. */
    protected static <T extends View> T inRow(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}

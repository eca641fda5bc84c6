package in.healthapp.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import in.healthapp.AppTestBase;
import stubserver.Store;

/** Accounts in the stand-in and small screen helpers for the core tests. */
public abstract class CoreTestBase extends AppTestBase {
    static final String PASSWORD = "secret1";
    private static final AtomicInteger counter = new AtomicInteger();

    /** A number unique in this JVM, for usernames, mobiles and emails. */
    static int unique() {
        return counter.incrementAndGet();
    }

    static String mobile(int n) {
        return String.format("98%08d", n);
    }

    /** An account of the role in the stand-in, with mobile and email made from a unique number. */
    static Store.Account account(String role, JSONObject profile) throws Exception {
        int n = unique();
        profile.put(Store.ROLE_LAB.equals(role) ? "contact_person_mobile" : "mobile", mobile(n));
        profile.put("email", "user" + n + "@mail.example.com");
        synchronized (store()) {
            return store().createAccount(role, "user" + n, PASSWORD, profile);
        }
    }

    static Store.Account doctor(boolean approved) throws Exception {
        Store.Account a = account(Store.ROLE_DOCTOR, new JSONObject().put("first_name", "Asha").put("last_name", "Rao")
                .put("qualification", "MBBS").put("medical_department", "1"));
        a.confirm = approved;
        return a;
    }

    static Store.Account patient() throws Exception {
        return account(Store.ROLE_PATIENT, new JSONObject().put("first_name", "Ravi").put("last_name", "Kumar"));
    }

    static Store.Account lab(boolean approved) throws Exception {
        Store.Account a = account(Store.ROLE_LAB, new JSONObject().put("lab_name", "City Lab").put("city", "Pune"));
        a.confirm = approved;
        return a;
    }

    /** A provider of the given provider_type id (1 Hospital, 2 Clinic, 3 Pharmacy). */
    static Store.Account provider(int type, boolean approved) throws Exception {
        Store.Account a = account(Store.ROLE_PROVIDER, new JSONObject().put("name", "Care Point").put("provider_type", String.valueOf(type)));
        a.confirm = approved;
        return a;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        awaitNetworkIdle();
        return a;
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    /** Starts the activity an intent names, as the system would on startActivity. */
    static <T extends Activity> T follow(Intent next, Class<T> expected) {
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(View v) {
        v.performClick();
        awaitNetworkIdle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this. */
    static void waitToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text in a dialog's window, shown or not (snackbars included). */
    static List<String> dialogTexts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

package in.healthapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Hospital;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import stubserver.CoreApi;
import stubserver.StubServer;
import stubserver.Store;

/**
 * Base of the app's tests: one backend stand-in per test JVM, started before the app's Config
 * loads so that Config.BASE_URL points at it, and the main-looper helpers Volley replies need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer s = StubServer.start(0);
            System.setProperty("healthapp.base_url", s.baseUrl());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Store store() {
        return server.store();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which would still hold an earlier
     * test's data directory.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), or fails. */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper for a while, for replies that change nothing a test can wait on, and
     * then until no request of the app is in flight.
     */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        awaitNetworkIdle();
    }

    /**
     * Runs the main looper until the app's Volley queue has had no request in flight for a few
     * frames in a row, or fails. While nothing is in flight the looper's clock moves on in
     * frame-sized steps, so that layout passes (and the spinner selections with which screens
     * chain their next load) happen and their requests are waited for too.
     */
    protected static void awaitNetworkIdle() {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inFlight() == 0) {
                if (++quiet == 5) return;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                continue;
            }
            quiet = 0;
            if (System.currentTimeMillis() > deadline) fail("requests still in flight");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The requests of the app's queue not yet finished (Volley drops one after its delivery). */
    private static int inFlight() {
        try {
            Field queueField = AppController.class.getDeclaredField("mRequestQueue");
            queueField.setAccessible(true);
            Object queue = queueField.get(AppController.getInstance());
            if (queue == null) return 0;
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A test-only purchase: the coupon that lets an account past the login gate. */
    protected static void giveCoupon(Store.Account account) {
        synchronized (store()) {
            account.coupon = "TEST-" + account.id;
        }
    }

    /**
     * Writes the app's preferences as a finished login of this account writes them (tokens from
     * the stand-in, then the role's records), so a test can start a role's screens directly.
     * Only for accounts that have been let past the coupon gate.
     */
    protected static void signIn(Store.Account account) throws Exception {
        if (account.coupon.isEmpty()) fail("the account has no coupon: it can't get past login");
        String[] tokens = store().issueTokens(account);
        JSONObject p;
        synchronized (store()) {
            p = CoreApi.profile(store(), account);
        }
        Context c = context();
        PrefManager_Token token = new PrefManager_Token(c);
        token.createLogin(tokens[0], account.username, tokens[1]);
        Config.ACCESS_TOKEN = tokens[0];
        String roleId;
        String page;
        boolean approved = account.confirm;
        if (p.has("doctor_id")) {
            roleId = p.getString("doctor_id");
            page = "doctor_id";
            PrefManager_Doctor doc = new PrefManager_Doctor(c);
            doc.createLogin(p.optString("email"), roleId, p.optString("first_name") + " " + p.optString("last_name"),
                    p.optString("medical_department"), p.optString("qualification"));
            doc.createIMAGENAME(p.optString("image_name"));
            doc.createID(p.optString("id"));
        } else if (p.has("patient")) {
            roleId = p.getString("patient");
            page = "patient";
            approved = true;
            PrefManager_Patient pat = new PrefManager_Patient(c);
            pat.createNAME(p.optString("first_name") + " " + p.optString("last_name"));
            pat.createPATIENTID(roleId);
            pat.createIMAGENAME(p.optString("image_name"));
            pat.createID(p.optString("id"));
            pat.createLogin(p.optString("first_name"), p.optString("last_name"), p.optString("email"), p.optString("mobile"), roleId);
        } else if (p.has("lab_id")) {
            roleId = p.getString("lab_id");
            page = "lab_id";
            PrefManager_Lab lab = new PrefManager_Lab(c);
            lab.createLABNAME(p.optString("lab_name"));
            lab.createLABCITY(p.optString("city"));
        } else {
            roleId = p.getString("health_care_provider_id");
            page = "health_care_provider_id";
            PrefManager_Hospital hosp = new PrefManager_Hospital(c);
            hosp.createHOSPNAME(p.optString("name"));
            hosp.createHOSPPROVIDERTYPE(p.optString("ProviderTypeName"));
            hosp.setProviderId(p.optString("id"));
        }
        token.LoginPage(roleId);
        token.directpage(page);
        token.setCURRENTUSERID(roleId);
        token.setApprovalStatus(approved);
        token.setLogin(true);
    }

    /** Every shown text of the activity's views (TextViews, buttons, fields and their hints). */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
            else if (v instanceof EditText && ((EditText) v).getHint() != null) out.add(((EditText) v).getHint().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}

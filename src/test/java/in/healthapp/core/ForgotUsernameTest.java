/*
 * Covers ForgetUserNameActivity in two cases. A mobile shared by two patients brings up an account
 * chooser, and the pick returns to login with that username filled in. Input checks and the
 * server's not-found message keep the screen where it is.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import in.healthapp.R;
import in.healthapp.register.ForgetUserNameActivity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class ForgotUsernameTest extends CoreTestBase {

    @Test
    public void twoPatientsOnOneMobilePickOneAndLoginShowsItsUsername() throws Exception {
        Store.Account first = patient(), second = patient();
        String mobile = store().mobile(first);
        // The second patient takes over the first patient's mobile under the Store's lock, so the
        // lookup finds two accounts.
        synchronized (store()) {
            second.profile.put("mobile", mobile);
        }
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.btnUserForget);
        ForgetUserNameActivity forgot = follow(nextStarted(login), ForgetUserNameActivity.class);
        type(forgot, R.id.mobile, mobile);
        click(forgot, R.id.fp_cb_customer);
        click(forgot, R.id.btnSubmit);

        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.custom_list) != null);
        ListView chooser = (ListView) dialog().findViewById(R.id.custom_list);
        assertEquals(2, chooser.getAdapter().getCount());
        // Item 1 is the second patient. No OTP step follows; the pick goes straight back to login.
        chooser.performItemClick(chooser.getAdapter().getView(1, null, chooser), 1, 1);
        Login_Activity again = follow(nextStarted(forgot), Login_Activity.class);
        assertEquals("Your username is " + second.username, toast());
        assertEquals(second.username, ((TextView) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void anUnknownEmailShowsTheServersMessageAndBadInputIsRefused() throws Exception {
        ForgetUserNameActivity forgot = start(ForgetUserNameActivity.class);
        // With nothing filled in, the submit is refused before any request, so the toast is read
        // at once.
        click(forgot, R.id.btnSubmit);
        assertEquals("Please provide all necessary credentials", toast());
        // A five-digit mobile fails the phone-number check.
        type(forgot, R.id.mobile, "12345");
        click(forgot, R.id.btnSubmit);
        assertEquals("Please provide proper phone number", toast());

        type(forgot, R.id.mobile, "");
        // unique() keeps this email off the Store's accounts, so the server reports it as unknown.
        type(forgot, R.id.email, "nobody" + unique() + "@Mail.Example.org");
        click(forgot, R.id.fp_cb_lab);
        click(forgot, R.id.btnSubmit);
        waitToast("No account found with this email id");
        // Only a message is shown; no screen is started.
        assertNull(org.robolectric.Shadows.shadowOf(forgot).getNextStartedActivity());
    }
}

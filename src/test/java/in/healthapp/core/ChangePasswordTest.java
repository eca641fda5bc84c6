package in.healthapp.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import in.healthapp.R;
import in.healthapp.doctor.DocHome_Activity;
import in.healthapp.register.DocUpdatePasswordActivity;
import in.healthapp.register.LabUpdatePasswordActivity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

public class ChangePasswordTest extends CoreTestBase {

    /**
     * click waits until the app has no request in flight, so toasts from local checks can be read
     * as soon as this returns.
     */
    private static void fill(android.app.Activity a, String old, String pass, String confirm) {
        type(a, R.id.oldpassword, old);
        type(a, R.id.password, pass);
        type(a, R.id.confirmpassword, confirm);
        click(a, R.id.btnRegister);
    }

    @Test
    public void aDoctorChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
        Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        DocUpdatePasswordActivity change = start(DocUpdatePasswordActivity.class);
        fill(change, "", "new-pass", "new-pass");
        assertEquals("Please provide old password ", toast());
        fill(change, PASSWORD, "new-pass", "other-pass");
        assertEquals("New Password not matching ", toast());
        fill(change, "wrong-old", "new-pass", "new-pass");
        // The server's rejection is awaited with waitToast rather than read at once.
        waitToast("Old password is incorrect");

        fill(change, PASSWORD, "new-pass", "new-pass");
        Login_Activity login = follow(nextStarted(change), Login_Activity.class);
        assertEquals("Update Password Successful. Please login again.", toast());
        assertEquals("new-pass", doc.password);

        type(login, R.id.email, doc.username);
        type(login, R.id.password, "new-pass");
        click(login, R.id.btnLogin);
        assertEquals(DocHome_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void aLabChangesThePassword() throws Exception {
        Store.Account lab = lab(true);
        giveCoupon(lab);
        signIn(lab);
        LabUpdatePasswordActivity change = start(LabUpdatePasswordActivity.class);
        fill(change, PASSWORD, "", "");
        assertEquals("Please provide new password ", toast());

        fill(change, PASSWORD, "lab-pass", "lab-pass");
        follow(nextStarted(change), Login_Activity.class);
        assertEquals("lab-pass", lab.password);
    }
}

/*
 * Signs a doctor in, swaps the stored access token for a unique value the server does not accept,
 * and submits the change-password form so that its request is answered 401. With the refresh token
 * the server issued at sign-in, the password must still change and the user must land on login
 * with the success toast. With a refresh token the server never issued, the session is cleared,
 * the session-out toast shows and the stored password stays as it was. Both tests share
 * changeWithExpiredToken, and each calls it only after signIn.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.register.DocUpdatePasswordActivity;
import in.healthapp.register.Login_Activity;
import stubserver.Store;

/** A call answered 401 goes through AccessToken (here from the doctor's change-password screen). */
public class SessionExpiryTest extends CoreTestBase {

    /**
     * Keeps the signed-in username but replaces the access token with "expired-" plus a unique
     * suffix, so the next server call fails with 401. The refresh token passed in decides whether
     * the refresh can succeed. It must run after signIn, because the form types the current
     * PASSWORD as the old password.
     */
    private static DocUpdatePasswordActivity changeWithExpiredToken(Store.Account doc, String refreshToken) {
        PrefManager_Token token = new PrefManager_Token(context());
        token.createLogin("expired-" + unique(), doc.username, refreshToken);
        DocUpdatePasswordActivity change = start(DocUpdatePasswordActivity.class);
        type(change, R.id.oldpassword, PASSWORD);
        type(change, R.id.password, "renewed");
        type(change, R.id.confirmpassword, "renewed");
        click(change, R.id.btnRegister);
        return change;
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallSentAgain() throws Exception {
        Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        PrefManager_Token token = new PrefManager_Token(context());
        // Read after signIn, so this is the refresh token the server really issued and the refresh
        // inside the change-password call can succeed.
        String refresh = token.getRefreshToken();
        DocUpdatePasswordActivity change = changeWithExpiredToken(doc, refresh);
        follow(nextStarted(change), Login_Activity.class);
        assertEquals("Update Password Successful. Please login again.", toast());
        // The account record changes only if the call was sent again after the refresh.
        assertEquals("renewed", doc.password);
    }

    @Test
    public void aRefusedRefreshLogsOutToLogin() throws Exception {
        Store.Account doc = doctor(true);
        giveCoupon(doc);
        signIn(doc);
        // The server never issued this refresh token, so the refresh is refused.
        DocUpdatePasswordActivity change = changeWithExpiredToken(doc, "revoked-refresh");
        follow(nextStarted(change), Login_Activity.class);
        assertEquals(context().getString(R.string.toast_sessionout), toast());
        assertFalse(new PrefManager_Token(context()).isLoggedIn());
        // The original request was not resent, so the password the test typed never reached the
        // account.
        assertNotEquals("renewed", doc.password);
    }
}

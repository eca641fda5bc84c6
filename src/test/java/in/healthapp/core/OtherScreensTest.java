/*
 * Walks screens that need no server data: the role choice reached from login, which leads to
 * patient registration or back to login, plus two screens that are only opened directly.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import in.healthapp.R;
import in.healthapp.customer.CustRegister_Activity;
import in.healthapp.others.AboutContact_Activity;
import in.healthapp.others.NewHome_Activity;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;

public class OtherScreensTest extends CoreTestBase {

    @Test
    public void loginLeadsToTheRoleChoiceWhichLeadsToRegistrationOrBack() {
        Login_Activity login = start(Login_Activity.class);
        click(login, R.id.btnLinkToRegisterScreen);
        RegHome_Activity reg = follow(nextStarted(login), RegHome_Activity.class);
        // The role screen lists all four roles by their button text.
        assertTrue(texts(reg).containsAll(java.util.Arrays.asList("PATIENT", "DOCTOR", "LAB", "HEALTH CARE PROVIDER")));
        click(reg, R.id.btnPatient);
        assertEquals(CustRegister_Activity.class.getName(), nextStarted(reg).getComponent().getClassName());

        RegHome_Activity again = start(RegHome_Activity.class);
        // A freshly started role screen's login button goes back to Login_Activity.
        click(again, R.id.btnLogin);
        assertEquals(Login_Activity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** Nothing starts these two; they only open. */
    @Test
    public void aboutContactAndNewHomeOpen() {
        // The contact type selects the contact page.
        AboutContact_Activity about = start(AboutContact_Activity.class,
                new Intent(context(), AboutContact_Activity.class).putExtra("type", "contact"));
        assertTrue(texts(about).contains("CONTACT US"));

        NewHome_Activity home = start(NewHome_Activity.class);
        click(home, R.id.logo_iv_id);
        // Tapping the logo opens a dialog that offers logout.
        assertTrue(dialogTexts(dialog()).contains(context().getString(R.string.core_logout)));
    }
}

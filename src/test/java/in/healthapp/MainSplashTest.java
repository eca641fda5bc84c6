/*
 * With no login saved, MainSplash must start Login_Activity next; nextStarted keeps running the
 * main looper until that start is recorded.
 */
package in.healthapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.healthapp.register.Login_Activity;

public class MainSplashTest extends AppTestBase {

    @Test
    public void loggedOutUserIsSentToLogin() {
        MainSplash splash = Robolectric.buildActivity(MainSplash.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
    }
}

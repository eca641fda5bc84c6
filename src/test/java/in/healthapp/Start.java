package in.healthapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.healthapp.register.Login_Activity;

/**
 * The start (the host's part, Robolectric standing in for the phone): launches MainSplash as a
 * fresh install against the backend stand-in that AppTestBase runs, lets it route, opens the screen
 * it routes to and prints what that screen shows. Run: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void freshInstallShowsLogin() throws Exception {
        MainSplash splash = Robolectric.buildActivity(MainSplash.class).setup().get();
        Intent next = nextStarted(splash);
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();

        System.out.println("== HealthApp start: MainSplash routed to " + screenClass.getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
        assertTrue(screen instanceof Login_Activity);
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("field: " + e.getHint() + (e.length() > 0 ? " = " + e.getText() : ""));
        } else if (v instanceof Button) {
            System.out.println("button: " + ((Button) v).getText());
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println((v.isClickable() ? "link: " : "text: ") + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}

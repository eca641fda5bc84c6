/*
 * Tests of lab self-registration. A helper fills the form; the tests then step through the checks
 * that block submission in order, first location and then terms. They also cover the map picker
 * that returns coordinates, the server refusing a duplicate username, mobile or email, and the
 * range the time picker allows for the closing time. A successful registration creates an
 * unconfirmed lab account and passes the username to the login screen.
 */
package in.healthapp.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import in.healthapp.R;
import in.healthapp.register.Login_Activity;
import in.healthapp.register.RegHome_Activity;
import stubserver.Store;

public class LabRegisterTest extends LabTestBase {

    /** The registration form, filled in (all but the location and the terms). */
    static LabRegister_Activity form(String username, String mobile, String email) {
        LabRegister_Activity reg = start(LabRegister_Activity.class, null);
        // Frames are run until the district spinner has an adapter, because typing earlier could
        // act on a form that is still loading.
        idleFramesUntil(() -> ((Spinner) reg.findViewById(R.id.spinnerdistrict)).getAdapter() != null);
        type(reg, R.id.labname, "Green Cross Lab");
        type(reg, R.id.labstarttime, "8:00");
        type(reg, R.id.labclosetime, "20:30");
        type(reg, R.id.addressline1, "12 Temple Road");
        type(reg, R.id.addressline2, "Edappally");
        type(reg, R.id.city, "Kochi");
        type(reg, R.id.pincode, "682024");
        type(reg, R.id.email, email);
        type(reg, R.id.contactpersonname, "Suma");
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.username, username);
        type(reg, R.id.password, "secret9");
        // The facilities field opens a multi-choice dialog. Picking position 1 and confirming
        // yields the stored facilities ["2"], as the first test checks.
        reg.findViewById(R.id.spinnerfacility).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, 1, 1);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dialog's dismissal and the field update finish before
        // the form is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return reg;
    }

    @Test
    public void labRegistersWithItsPlaceOnTheMap() throws Exception {
        RegHome_Activity regHome = start(RegHome_Activity.class, null);
        click(regHome, R.id.btnLab);
        LabRegister_Activity reg = form("greencross" + next(), mobile(), "green" + next() + "@example.com");
        String username = ((TextView) reg.findViewById(R.id.username)).getText().toString();
        // The lab button's launch is checked after form(), since form() starts its own copy of the
        // screen directly.
        assertEquals(LabRegister_Activity.class.getName(), shadowOf(regHome).getNextStartedActivity().getComponent().getClassName());

        click(reg, R.id.btnRegister);
        // The location check comes before the terms check.
        assertEquals("Please mark the location", toast());
        shadowOf(reg.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(reg, R.id.btnLocation);
        Intent pickerIntent = nextStarted(reg);
        SearchLocationActivity picker = (SearchLocationActivity) follow(pickerIntent);
        idleFor(200);
        click(picker, R.id.btnConfirm);
        // Confirming in the picker before any marker is placed gives the same toast as the form.
        assertEquals("Please mark the location", toast());
        View map = picker.getFragmentManager().findFragmentById(R.id.searchFragment).getView();
        // A down and an up event at (0, 0) on the map fragment's view, 50 ms apart, act as a tap.
        // The tap places a marker and fills the latitude text.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        String lat = ((TextView) picker.findViewById(R.id.txtLat)).getText().toString();
        assertFalse(lat.isEmpty());
        click(picker, R.id.btnConfirm);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picker finishes with RESULT_OK and the coordinates in its intent. That intent is
        // passed back to the form through the shadow, keyed to the original request.
        shadowOf(reg).receiveResult(pickerIntent, Activity.RESULT_OK, picked);

        click(reg, R.id.btnRegister);
        assertEquals("Please accept terms and condition", toast());
        click(reg, R.id.termcondition);
        // Tapping the terms text opens a dialog whose accept button ticks the terms box.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertTrue(((CheckBox) reg.findViewById(R.id.termbox)).isChecked());

        click(reg, R.id.btnRegister);
        idleUntil(() -> "Registered Successfully. Try login now!".equals(toast()));
        Intent login = nextStarted(reg);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals(username, login.getStringExtra("username"));
        Store.Account lab = store().byUsername(username);
        assertNotNull(lab);
        // A newly registered lab is stored unconfirmed.
        assertFalse("waits for approval", lab.confirm);
        // The stored latitude and longitude are exactly the strings the picker returned.
        assertEquals(lat, lab.profile.getString("latitude"));
        assertEquals(picked.getStringExtra("long"), lab.profile.getString("longitude"));
        assertEquals("[\"2\"]", lab.profile.getJSONArray("facilities").toString());
    }

    @Test
    public void duplicatesAreRefusedAsTheScreenReadsThem() throws Exception {
        Store.Account taken = labSignedIn();
        // Each case breaks exactly one of username, mobile or email by reusing the signed-in lab's
        // value. It also names the toast the screen must show.
        String[][] cases = {
                {taken.username, mobile(), "new" + next() + "@example.com", "Username already exist"},
                {"fresh" + next(), taken.profile.getString("contact_person_mobile"), "new" + next() + "@example.com",
                        "Mobile number already registered for another laboratory"},
                {"fresh" + next(), mobile(), taken.profile.getString("email"), "Email id already exist"}};
        for (String[] c : cases) {
            LabRegister_Activity reg = form(c[0], c[1], c[2]);
            shadowOf(reg.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            click(reg, R.id.btnLocation);
            Intent pickerIntent = nextStarted(reg);
            // A fixed coordinate result is fed straight to the form without opening the picker.
            shadowOf(reg).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent().putExtra("lat", "10.0").putExtra("long", "76.3"));
            ((CheckBox) reg.findViewById(R.id.termbox)).setChecked(true);
            click(reg, R.id.btnRegister);
            idleUntil(() -> c[3].equals(toast()));
            // After a refusal the register button is still shown, so the user can correct the
            // field and submit again. The activity is then finished so the next case starts on a
            // fresh form.
            assertTrue(reg.findViewById(R.id.btnRegister).isShown());
            reg.finish();
        }
    }

    @Test
    public void anOpeningAtMinute59LetsTheClosingStartAtTheNextHour() {
        LabRegister_Activity reg = start(LabRegister_Activity.class, null);
        // With opening at 9:59, the closing picker treats 9:30 as out of range and 10:00, the
        // start of the next hour, as in range.
        type(reg, R.id.labstarttime, "9:59");
        click(reg, R.id.labclosetime);
        // The closing picker is looked up by its fragment tag "Timepickerdialog".
        TimePickerDialog close = (TimePickerDialog) reg.getFragmentManager().findFragmentByTag("Timepickerdialog");
        assertTrue(close.isOutOfRange(new Timepoint(9, 30)));
        assertFalse(close.isOutOfRange(new Timepoint(10, 0)));
    }
}

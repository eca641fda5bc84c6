/*
 * Checks the rules that make provider screens refuse an action and leave the Store as it was.
 * setUpPlace builds a provider, doctor, patient and a consulting place linked by the base-class
 * helpers. slot writes consult_times rows for that doctor and place. The tests cover the
 * appointment calendar, both online and offline, and a refused consultation time that overlaps.
 * They also cover adjusting or cancelling appointments where the day has no consultation, plus a
 * username clash on edit and a registration sent without a location.
 */
package in.healthapp.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import in.healthapp.R;
import in.healthapp.hospital.hosp_adapter.HospAppointmentApprovedAdapter;
import stubserver.Store;

public class ProviderRulesTest extends HospitalTestBase {

    /**
     * Set by setUpPlace and shared by the slot helper and the tests.
     */
    Store.Account hcp, doc, pat;
    JSONObject place;

    private void setUpPlace(String name) throws Exception {
        hcp = provider(name);
        doc = doctor("Asha", "Menon");
        pat = patient("Anu", "Thomas");
        // The place joins the provider and the doctor through the link row; slots and appointments
        // refer to it by id.
        place = place(hcp, doc, link(hcp, doc, 1));
    }

    /**
     * Weekday uses the Calendar numbering, which makes 2 Monday; start and end use HH:mm:ss.
     */
    private JSONObject slot(int weekday, String start, String end) throws Exception {
        JSONObject t = new JSONObject();
        synchronized (store()) {
            t.put("id", store().nextId("consult_times"));
            t.put("doctor", doc.roleId);
            t.put("location", place.getInt("id"));
            t.put("weekday", weekday);
            t.put("start", start);
            t.put("end", end);
            store().table("consult_times").add(t);
        }
        return t;
    }

    @Test
    public void theCalendarReturnsOnlyDaysTheDoctorConsultsHere() throws Exception {
        setUpPlace("Calendar Hospital");
        Calendar today = Calendar.getInstance();
        // The single slot falls on today's weekday, so today is a consult day and other days in
        // that week are not.
        slot(today.get(Calendar.DAY_OF_WEEK), "09:00:00", "13:00:00");
        HospitalCalender_Activity cal = Robolectric.buildActivity(HospitalCalender_Activity.class,
                new Intent().putExtra("loc_id", place.getString("id"))).setup().get();
        // Calendar.MONTH counts from zero, hence the +1: day 5 of the third month becomes "05-03-"
        // followed by the four-digit year.
        String key = String.format("%02d-%02d-%d", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
        idleUntil(() -> cal.day_list != null && cal.day_list.contains(key));

        Calendar other = (Calendar) today.clone();
        // On the first of the month the other day is the next one, otherwise the previous one, so
        // it always stays in the shown month.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        // The listener is called directly, which selects a date the same way a tap in the calendar
        // would.
        cal.caldroidFragment.getCaldroidListener().onSelectDate(other.getTime(), null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No appointments on "));

        // A consult day ends the screen with RESULT_OK and hands back the day and the slot as
        // "09:00 To 13:00".
        cal.caldroidFragment.getCaldroidListener().onSelectDate(today.getTime(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
        Intent picked = shadowOf(cal).getResultIntent();
        assertEquals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)), picked.getStringExtra("day"));
        assertEquals("09:00 To 13:00\n", picked.getStringExtra("time"));
    }

    @Test
    public void aDayTappedOnACalendarOpenedOfflineIsRefused() throws Exception {
        setUpPlace("Offline Hospital");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the calendar cannot load its consult days.
        shadowOf(cm).setActiveNetworkInfo(null);
        HospitalCalender_Activity cal = Robolectric.buildActivity(HospitalCalender_Activity.class,
                new Intent().putExtra("loc_id", place.getString("id"))).setup().get();
        // Today would be accepted online, but offline the day list is empty, so the tap is
        // refused.
        cal.caldroidFragment.getCaldroidListener().onSelectDate(Calendar.getInstance().getTime(), null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No appointments on "));
    }

    @Test
    public void refusedChangesAreShownAndStoreNothing() throws Exception {
        setUpPlace("Refusing Hospital");
        // an overlapping consultation time
        slot(2, "09:00:00", "13:30:00");
        HospitalDoctorConsultTimeActivity times = Robolectric.buildActivity(HospitalDoctorConsultTimeActivity.class,
                new Intent().putExtra("doc_id", String.valueOf(doc.roleId))).setup().get();
        // Gives the screen time to load the doctor's existing times before input.
        idleFor(300);
        times.findViewById(R.id.spinnerweekdays).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first weekday, Monday, and the yes() helper confirms the dialog.
        days.getListView().performItemClick(null, 0, 0);
        yes();
        ((TextView) times.findViewById(R.id.tv_fromTime)).setText("12:00");
        ((TextView) times.findViewById(R.id.tv_toTime)).setText("14:00");
        // 12:00 to 14:00 overlaps the stored 09:00 to 13:30 for the half hour from 12:00.
        times.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> "The doctor already consults on Monday from 09:00 to 13:30".equals(ShadowToast.getTextOfLatestToast()));
        // The refused time must not be stored, so only the original slot remains for this doctor.
        assertEquals(1, ProviderDoctorsTest.rows("consult_times", "doctor", doc.roleId).size());

        // an adjustment to a day without a consultation, and a cancel-all of a day without appointments
        JSONObject ap = appointment(doc, pat, place, day(1), "10:00:00", 1);
        // Opens the approved tab, waiting for the one appointment created for tomorrow.
        HospitalAppointment_Activity a = appointments(R.id.btnApproved, HospAppointmentApprovedAdapter.class, 1);
        ListView lv = (ListView) a.findViewById(R.id.lv_id);
        row(lv, 0).findViewById(R.id.btnAdjust).performClick();
        // The adjust dialog's fields are static members of the activity, so they are reached
        // without a view lookup.
        HospitalAppointment_Activity.btntime.setText("11:00");
        HospitalAppointment_Activity.btnSubmitt.performClick();
        idleUntil(() -> "Sorry you have no consultaton available in that day and time".equals(ShadowToast.getTextOfLatestToast()));
        // approve_time is unchanged, so the refused adjustment stored nothing.
        assertEquals("10:00:00", ap.getString("approve_time"));

        ((CheckBox) a.findViewById(R.id.checkBoxCancel)).setChecked(true);
        Dialog all = ShadowDialog.getLatestDialog();
        all.findViewById(R.id.btn_yes_id).performClick();
        // Cancel-all works on today, and the only appointment is tomorrow, so the server answers
        // that today has none.
        idleUntil(() -> ("No appointments on " + ddMMyyyy(0)).equals(ShadowToast.getTextOfLatestToast()));
        // The appointment keeps status 1, so it was not cancelled.
        assertEquals(1, ap.getInt("status"));
    }

    @Test
    public void aTakenUsernameIsRefusedOnEditAndAFormWithoutLocationIsNotSent() throws Exception {
        Store.Account other = provider("First Hospital");
        Store.Account me = provider("Second Hospital");
        // With no extras, the editor opens for the logged-in account, which is the second provider
        // created.
        HospitalEditProfile_Activity edit = Robolectric.buildActivity(HospitalEditProfile_Activity.class).setup().get();
        idleUntil(() -> edit.form.Districtid.length() > 0 && edit.form.Typeid.length() > 0
                && edit.form.name.getText().toString().equals("Second Hospital"));
        ((EditText) edit.findViewById(R.id.hosp_username_et)).setText(other.username);
        edit.findViewById(R.id.hosp_save_bt).performClick();
        idleUntil(() -> "Username already exist".equals(ShadowToast.getTextOfLatestToast()));
        // The account still has its generated username starting with "hcp", not the other
        // provider's.
        assertTrue(me.username.startsWith("hcp"));

        int n = next();
        // No location is picked here, so the form lacks coordinates.
        HealthCareRegister_Activity reg = Robolectric.buildActivity(HealthCareRegister_Activity.class).setup().get();
        idleUntil(() -> reg.form.Districtid.length() > 0 && reg.form.Typeid.length() > 0);
        reg.form.name.setText("No Place Clinic");
        reg.form.mobile.setText(mobile(n));
        reg.form.email.setText("noplace" + n + "@example.com");
        reg.form.address1.setText("Somewhere");
        ((EditText) reg.findViewById(R.id.hosp_username_et)).setText("noplace" + n);
        ((EditText) reg.findViewById(R.id.hosp_password_et)).setText("pass123");
        ((CheckBox) reg.findViewById(R.id.hosp_terms_cb)).setChecked(true);
        reg.findViewById(R.id.hosp_register_bt).performClick();
        // The location check happens on the device, so its toast appears right after the click.
        assertEquals("Please mark the location", ShadowToast.getTextOfLatestToast());
        // The pause lets any request that might have been sent reach the Store before it is
        // checked for the account.
        idleFor(300);
        assertNull(store().byUsername("noplace" + n));
    }
}

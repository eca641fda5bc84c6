/*
 * Covers two calendar screens. DocCalendar_Activity shows a tapped day's consultations and
 * out-of-station entries in a dialog. DoctorCalendar_Activity finishes with the picked day and its
 * hours as its result, unless the doctor is out of station that day. Days are tapped by calling
 * the Caldroid listener's onSelectDate directly, and the tap is repeated inside await because the
 * month's schedule loads from the server asynchronously, so an early tap finds nothing. All table
 * rows are added before the screen starts.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import in.healthapp.R;

/** The doctor's month calendar: a day's consultations from the stand-in, and its schedule buttons. */
public class CalendarTest extends DoctorTestBase {

    @Test
    public void tappingADayShowsItsConsultations() throws Exception {
        signInDoctor();
        JSONObject clinic = place("City Clinic");
        consultTime(clinic, day(0), "10:00:00", "13:00:00");
        DocCalendar_Activity a = start(DocCalendar_Activity.class, null);
        AlertDialog dialog = todaysDialog(a);
        ListAdapter entries = dialog.getListView().getAdapter();
        assertEquals(1, entries.getCount());
        View entry = entries.getView(0, null, dialog.getListView());
        assertEquals("Location : City Clinic", text(entry, R.id.txtLocation));
        // Times are shown without seconds, so 10:00:00 to 13:00:00 appears as 10:00 to 13:00.
        assertEquals("Timing: 10:00 to 13:00", text(entry, R.id.txtTime));

        // The out-of-station button leads to DocOutOfStation_Activity.
        click(a, R.id.button3);
        assertEquals(DocOutOfStation_Activity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void anOutOfStationEntryShownInARecycledRowHasNoTiming() throws Exception {
        signInDoctor();
        JSONObject clinic = place("City Clinic");
        consultTime(clinic, day(0), "10:00:00", "13:00:00");
        // The out-of-station entry is at another place on the same day, so the dialog lists two
        // entries.
        insert("out_of_station", new JSONObject().put("doctor", doctor.roleId).put("location", place("Lake Clinic").getInt("id"))
                .put("date_from", day(0)).put("date_to", day(0)));
        android.widget.ListView lv = todaysDialog(start(DocCalendar_Activity.class, null)).getListView();
        ListAdapter entries = lv.getAdapter();
        assertEquals(2, entries.getCount());
        // The consultation's row, scrolled out and reused for the out-of-station entry.
        View reused = entries.getView(1, entries.getView(0, null, lv), lv);
        // The consultation's time must be cleared from the reused row, not left showing.
        assertEquals("", text(reused, R.id.txtTime));
    }

    /** Taps today on the doctor's calendar and returns the day's dialog. */
    private static AlertDialog todaysDialog(DocCalendar_Activity a) throws Exception {
        // The calendar is found as the fragment in cal_fragment, whose listener receives the taps.
        CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
        // day(0) is parsed in the yyyy-MM-dd form that day() returns.
        java.util.Date today = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        // The month's schedule arrives from the stand-in when the calendar first shows its month.
        await(() -> {
            cal.getCaldroidListener().onSelectDate(today, null);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void adjustCalendarReturnsAConsultationDayWithItsHoursAfterATokenRefresh() throws Exception {
        signInDoctor();
        JSONObject clinic = place("City Clinic");
        consultTime(clinic, day(0), "09:00:00", "12:00:00");
        consultTime(clinic, day(0), "16:00:00", "18:00:00");
        // The stored access token has expired: the stand-in answers 401 and the app refreshes it.
        in.healthapp.Config.ACCESS_TOKEN = "expired";
        new in.healthapp.helper.PrefManager_Token(context()).createLogin("expired", doctor.username,
                new in.healthapp.helper.PrefManager_Token(context()).getRefreshToken());
        DoctorCalendar_Activity a = start(DoctorCalendar_Activity.class, new android.content.Intent().putExtra("loc_id", clinic.getString("id")));
        CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
        java.util.Date target = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        await(() -> {
            cal.getCaldroidListener().onSelectDate(target, null);
            // The screen finishes only after it has set its result, so polling for finishing also
            // waits for the refresh and the schedule.
            return a.isFinishing();
        });
        android.content.Intent result = org.robolectric.Shadows.shadowOf(a).getResultIntent();
        String[] d = day(0).split("-");
        assertEquals(d[0], result.getStringExtra("year"));
        assertEquals(d[1], result.getStringExtra("month"));
        assertEquals(d[2], result.getStringExtra("day"));
        // Both consultation ranges of the day come back in the time extra, each as a line ending
        // in a newline.
        assertEquals("09:00 To 12:00\n16:00 To 18:00\n", result.getStringExtra("time"));
    }

    @Test
    public void aDayOutOfStationCannotBePickedForAnAppointment() throws Exception {
        signInDoctor();
        JSONObject clinic = place("City Clinic");
        consultTime(clinic, day(0), "09:00:00", "12:00:00");
        insert("out_of_station", new JSONObject().put("doctor", doctor.roleId).put("location", clinic.getInt("id"))
                .put("date_from", day(0)).put("date_to", day(0)));
        DoctorCalendar_Activity a = start(DoctorCalendar_Activity.class, new android.content.Intent().putExtra("loc_id", clinic.getString("id")));
        CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
        java.util.Date today = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        // The out-of-station toast shows the date as dd/MM/yyyy.
        String shown = new SimpleDateFormat("dd/MM/yyyy").format(today);
        await(() -> {
            cal.getCaldroidListener().onSelectDate(today, null);
            return ("Out of Station on " + shown).equals(toast());
        });
        // The screen stays open and returns nothing, so the doctor can pick another day.
        org.junit.Assert.assertFalse(a.isFinishing());
    }
}

/*
 * Drives the doctor's weekly consultation-time and out-of-station screens, then checks the rows
 * they leave in the store. setUp creates City Clinic, which each screen is expected to select
 * first in its place spinner. Weekdays are picked through a dialog helper and dates are typed as
 * the date picker would write them. Each test saves entries, lists them on the cancel tab, deletes
 * one after confirming and checks the store again.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import in.healthapp.R;

/** Weekly consultation times and out-of-station periods. */
public class ScheduleTest extends DoctorTestBase {
    /**
     * The only place this doctor has, so both screens select it at position 0.
     */
    JSONObject clinic;

    @Before
    public void setUp() throws Exception {
        signInDoctor();
        clinic = place("City Clinic");
    }

    /**
     * Keeps the table's own order, and rows without a doctor field read as 0 through optInt.
     */
    private List<JSONObject> mine(String table) {
        return table(table).stream().filter(r -> r.optInt("doctor") == doctor.roleId).collect(Collectors.toList());
    }

    @Test
    public void doctorSetsWeeklyTimesAndAnOverlapIsRefused() throws Exception {
        DocConsultationTime_Activity a = start(DocConsultationTime_Activity.class, null);
        Spinner place = a.findViewById(R.id.spinnerlocation);
        // Waits until the places have loaded and the first one is selected, before the form is
        // filled.
        await(() -> place.getAdapter() != null && place.getSelectedItemPosition() == 0);
        // Monday and Wednesday in the weekday picker (the stand-in's list starts with Monday).
        pickWeekdays(a, 0, 2);
        ((TextView) a.findViewById(R.id.tv_fromTime)).setText("9:00");
        ((TextView) a.findViewById(R.id.tv_toTime)).setText("12:30");

        click(a, R.id.btnSubmit);
        assertEquals(DocCalendar_Activity.class.getName(), nextStarted(a).getComponent().getClassName());
        List<JSONObject> rows = mine("consult_times");
        assertEquals(2, rows.size());
        // Picker positions are stored shifted by two: Monday at position 0 becomes weekday 2, and
        // Wednesday at position 2 becomes weekday 4.
        assertEquals(2, rows.get(0).getInt("weekday"));
        assertEquals(4, rows.get(1).getInt("weekday"));
        // The typed 9:00 is stored zero-padded with seconds as 09:00:00.
        assertEquals("09:00:00", rows.get(0).getString("start"));
        assertEquals("12:30:00", rows.get(0).getString("end"));

        // The same doctor can't be at two consultations at once on Monday.
        DocConsultationTime_Activity b = start(DocConsultationTime_Activity.class, null);
        await(() -> ((Spinner) b.findViewById(R.id.spinnerlocation)).getAdapter() != null);
        pickWeekdays(b, 0);
        ((TextView) b.findViewById(R.id.tv_fromTime)).setText("12:00");
        ((TextView) b.findViewById(R.id.tv_toTime)).setText("14:00");
        click(b, R.id.btnSubmit);
        // 12:00–14:00 starts before the stored 09:00–12:30 ends, so it overlaps that slot and is
        // refused.
        waitToast("You already have a consultation on Monday from 09:00 to 12:30");
        // A refused save adds no row.
        assertEquals(2, mine("consult_times").size());

        // The list tab shows both days; removing one leaves the other.
        click(b, R.id.dc_btnCancel);
        ListView list = b.findViewById(R.id.dc_cancel_lv);
        await(() -> count(list) == 2);
        assertEquals("Monday", text(row(list, 0), R.id.txtWeekday));
        assertEquals("City Clinic", text(row(list, 0), R.id.txtLocation));
        // Row 0 is Monday, so deleting it after the confirm should leave only weekday 4.
        click(row(list, 0).findViewById(R.id.calendar_delete_iv));
        yes();
        await(() -> mine("consult_times").size() == 1);
        assertEquals(4, mine("consult_times").get(0).getInt("weekday"));
    }

    @Test
    public void doctorMarksOutOfStationListsAndCancelsIt() throws Exception {
        DocOutOfStation_Activity a = start(DocOutOfStation_Activity.class, null);
        Spinner place = a.findViewById(R.id.spinnerlocation);
        await(() -> place.getAdapter() != null && place.getSelectedItemPosition() == 0);
        // The period runs from three to five days ahead, so it lies in the future.
        String from = day(3), to = day(5);
        ((TextView) a.findViewById(R.id.et_fromdate)).setText(unpadded(from));
        ((TextView) a.findViewById(R.id.et_todate)).setText(unpadded(to));

        click(a, R.id.btnSubmit);
        assertEquals(DocCalendar_Activity.class.getName(), nextStarted(a).getComponent().getClassName());
        JSONObject away = mine("out_of_station").get(0);
        // The stored location is the clinic row's id, not its name.
        assertEquals(clinic.getInt("id"), away.getInt("location"));
        // The unpadded d/M/yyyy typed into the form is stored as yyyy-MM-dd.
        assertEquals(from, away.getString("date_from"));
        assertEquals(to, away.getString("date_to"));

        DocOutOfStation_Activity b = start(DocOutOfStation_Activity.class, null);
        click(b, R.id.os_btnCancel);
        ListView list = b.findViewById(R.id.os_cancel_lv);
        await(() -> count(list) == 1);
        assertEquals("City Clinic", text(row(list, 0), R.id.txtLocation));
        click(row(list, 0).findViewById(R.id.calendar_delete_iv));
        yes();
        waitToast("Out of station cancelled");
        // After the cancel, the row is gone from the store.
        assertNull(stored("out_of_station", away.getInt("id")));
    }

    /** Ticks weekdays in the weekday picker once the stand-in's weekdays have arrived, and confirms. */
    private static void pickWeekdays(android.app.Activity a, int... positions) {
        // Opens the picker again until its list has items. An empty dialog is dismissed so the
        // next try opens a fresh one.
        await(() -> {
            click(a, R.id.spinnerweekdays);
            AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
            if (days.getListView().getAdapter().getCount() > 0) return true;
            days.dismiss();
            return false;
        });
        // Items are clicked in the dialog left open by the try that found items.
        for (int p : positions) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(p);
        // Confirms the ticked days.
        yes();
    }

    /** d/M/yyyy as the screen's date picker writes it. */
    private static String unpadded(String ymd) {
        String[] p = ymd.split("-");
        // Integer.parseInt drops leading zeros, so day 05 becomes 5 and month 09 becomes 9, while
        // the year is kept as given.
        return Integer.parseInt(p[2]) + "/" + Integer.parseInt(p[1]) + "/" + p[0];
    }
}

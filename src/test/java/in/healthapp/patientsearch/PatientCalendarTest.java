/*
 * Checks the doctor's month calendar. A doctor gets a weekly consultation on today's weekday, the
 * screen opens with the extras the booking screen passes, and tap chooses days by calling the
 * calendar's listener directly. Days without a consultation must only toast a dd/MM/yyyy message
 * and leave the result cancelled. Today must set RESULT_OK with zero-padded day and month and the
 * year.
 */
package in.healthapp.patientsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import in.healthapp.R;
import in.healthapp.customer.PatientCalendar_Activity;
import stubserver.Store;

/** The doctor's month calendar the booking screen opens from "More": only consultation days can be picked. */
public class PatientCalendarTest extends PatientSearchTestBase {

    private static void tap(PatientCalendar_Activity a, LocalDate day) {
        CaldroidFragment calendar = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
        // Passes midnight of the day in the default zone and no view, as a cell tap would, so no
        // grid cell needs rendering.
        calendar.getCaldroidListener().onSelectDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), null);
    }

    @Test
    public void aConsultationDayIsReturnedAndOtherDaysAreRefused() throws Exception {
        signedInPatient();
        Store.Account doc = doctor("Veena", unique("Menon"), "2", "Kochi");
        LocalDate today = LocalDate.now();
        // 00:00 to 23:59 covers all of today, whatever time the test runs.
        consultTime(doc, place(doc, "Harbour Clinic", ""), today, "00:00:00", "23:59:00");

        // As DoctorAppointmentDetails starts it from the last cell of its date strip.
        Intent i = new Intent(context(), PatientCalendar_Activity.class);
        i.putExtra("doc_id", String.valueOf(doc.roleId));
        i.putExtra("provider_id", "");
        PatientCalendar_Activity a = Robolectric.buildActivity(PatientCalendar_Activity.class, i).setup().get();
        idleFor(300);
        // Waits for the consultation days to load before tapping.
        idleUntil(() -> a.findViewById(R.id.loading_rl_id).getVisibility() == android.view.View.GONE);

        // Tomorrow, or yesterday when today ends the month, keeps the day in the shown month on
        // another weekday.
        LocalDate other = today.getDayOfMonth() == today.lengthOfMonth() ? today.minusDays(1) : today.plusDays(1);
        tap(a, other);
        assertEquals(String.format("No appointments on %02d/%02d/%d", other.getDayOfMonth(), other.getMonthValue(), other.getYear()),
                ShadowToast.getTextOfLatestToast());
        // The same day number in a later month, on another weekday: no consultation there.
        LocalDate later = today.plusMonths(1);
        // plusMonths clamps short months, so the 31st can land on the 30th or 28th. The loop skips
        // those and any month where the day number shares today's weekday.
        for (int m = 2; later.getDayOfMonth() != today.getDayOfMonth() || later.getDayOfWeek() == today.getDayOfWeek(); m++)
            later = today.plusMonths(m);
        tap(a, later);
        assertEquals(String.format("No appointments on %02d/%02d/%d", later.getDayOfMonth(), later.getMonthValue(), later.getYear()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        tap(a, today);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent picked = shadowOf(a).getResultIntent();
        assertEquals(String.format("%02d", today.getDayOfMonth()), picked.getStringExtra("day"));
        assertEquals(String.format("%02d", today.getMonthValue()), picked.getStringExtra("month"));
        assertEquals(String.valueOf(today.getYear()), picked.getStringExtra("year"));
    }
}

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
        CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
        java.util.Date today = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        // The month's schedule arrives from the stand-in when the calendar first shows its month.
        await(() -> {
            cal.getCaldroidListener().onSelectDate(today, null);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = dialog.getListView().getAdapter();
        assertEquals(1, entries.getCount());
        View entry = entries.getView(0, null, dialog.getListView());
        assertEquals("Location : City Clinic", text(entry, R.id.txtLocation));
        assertEquals("Timing: 10:00 to 13:00", text(entry, R.id.txtTime));

        click(a, R.id.button3);
        assertEquals(DocOutOfStation_Activity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}

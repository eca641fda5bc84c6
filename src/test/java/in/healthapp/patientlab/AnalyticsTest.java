/*
 * Checks the patient's lab-results analytics screen under Robolectric. Each test seeds typed
 * readings, starts the screen and waits for the chart data, which loads asynchronously. It then
 * checks entry counts, values, labels, the reference dialog, the range buttons, a custom date
 * range and the no-data state. The helper typed pairs a report with one result, so each call adds
 * one dated reading of one test id. bars and line look up the two chart views. lineData reads what
 * the line chart was given.
 */
package in.healthapp.patientlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientAnalytics_Activity;
import in.healthapp.helper.SearchableSpinner;
import stubserver.Store;

/** A lab test's typed results over a date range, drawn as bars or a line, with its reference details. */
public class AnalyticsTest extends PatientLabTestBase {

    @Test
    public void resultsAreChartedByTestAndRangeWithTheirReference() throws Exception {
        Store.Account p = signedInPatient("Anil");
        Store.Account lab = lab("Metro Labs");
        LocalDate today = LocalDate.now();
        // Three readings of test 1 lie 200, 40 and 10 days back. The default range keeps all
        // three, and the one-month button keeps only the 10-day one.
        typed(p, lab, today.minusDays(200), 1, "12.1");
        typed(p, lab, today.minusDays(40), 1, "13.4");
        typed(p, lab, today.minusDays(10), 1, "14.0");
        // Test 2 takes slash-separated pairs, which the line chart splits into two data sets,
        // systolic first. Entries run oldest first, so 140 (30 days back) is systolic entry 0 and
        // 82 (5 days back) is entry 1 of the second set.
        typed(p, lab, today.minusDays(30), 2, "140/90");
        typed(p, lab, today.minusDays(5), 2, "125/82");

        // Empty id and name chart the signed-in patient's own results; the family test passes the
        // member's id instead.
        PatientAnalytics_Activity screen = start(PatientAnalytics_Activity.class, "", "");
        // The chart is filled asynchronously, so every read of it first waits for its data.
        waitFor(() -> bars(screen) != null && bars(screen).getBarData() != null);
        // The first data set belongs to the test first in the spinner. Its entries run oldest
        // first, so index 0 is 12.1 and index 2 is 14.0.
        BarDataSet hb = (BarDataSet) bars(screen).getBarData().getDataSets().get(0);
        assertEquals(3, hb.getEntryCount());
        assertEquals(12.1f, hb.getEntryForIndex(0).getY(), 0.001);
        assertEquals(14.0f, hb.getEntryForIndex(2).getY(), 0.001);
        assertEquals("Haemoglobin (g/dL) readings", hb.getLabel());

        screen.findViewById(R.id.reference_btn).performClick();
        // Gathering texts from the dialog's root view lets the unit, the range and the note for
        // women be checked together.
        List<String> reference = textsOf(ShadowDialog.getLatestDialog().findViewById(R.id.head_id).getRootView());
        assertTrue(reference.toString(), reference.contains("g/dL") && reference.contains("13.0 - 17.0")
                && reference.contains("Lower range for women: 12.0"));
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.analytics_btn_1m).performClick();
        // A month back leaves out the 40- and 200-day readings, so exactly one entry remains.
        waitFor(() -> bars(screen) != null && bars(screen).getBarData() != null
                && bars(screen).getBarData().getDataSets().get(0).getEntryCount() == 1);

        screen.findViewById(R.id.analytics_btn_all).performClick();
        // The range goes back to all before the switch to the line chart, which then draws all
        // three readings.
        screen.findViewById(R.id.analytics_line_btn).performClick();
        waitFor(() -> lineData(screen) != null);
        assertEquals(3, ((LineDataSet) lineData(screen).getDataSets().get(0)).getEntryCount());

        ((SearchableSpinner) screen.findViewById(R.id.spinner_lab_test)).setSelection(1);
        // Spinner position 1 is test 2, whose paired values give two line data sets.
        waitFor(() -> lineData(screen) != null
                && lineData(screen).getDataSets().size() == 2);
        LineDataSet systolic = lineData(screen).getDataSets().get(0);
        assertEquals("Systolic", systolic.getLabel());
        assertEquals(140f, systolic.getEntryForIndex(0).getY(), 0.001);
        assertEquals(82f, lineData(screen).getDataSets().get(1).getEntryForIndex(1).getY(), 0.001);
    }

    @Test
    public void aCustomRangeIsChartedAndAFromAfterToIsRefused() throws Exception {
        Store.Account p = signedInPatient("Usha");
        Store.Account lab = lab("Delta Labs");
        LocalDate today = LocalDate.now();
        // Two readings of test 3, 30 and 10 days back; both show before any range is picked.
        typed(p, lab, today.minusDays(30), 3, "96");
        typed(p, lab, today.minusDays(10), 3, "104");
        PatientAnalytics_Activity screen = start(PatientAnalytics_Activity.class, "", "");
        waitFor(() -> bars(screen) != null && bars(screen).getBarData() != null);
        assertEquals(2, bars(screen).getBarData().getDataSets().get(0).getEntryCount());

        screen.findViewById(R.id.tv_fromDate).performClick();
        // A range from 20 to 5 days back holds only the reading from 10 days back, so the single
        // entry is 104.
        pickDate(screen, today.minusDays(20));
        screen.findViewById(R.id.tv_toDate).performClick();
        pickDate(screen, today.minusDays(5));
        waitFor(() -> bars(screen) != null && bars(screen).getBarData() != null
                && bars(screen).getBarData().getDataSets().get(0).getEntryCount() == 1);
        assertEquals(104f, bars(screen).getBarData().getDataSets().get(0).getEntryForIndex(0).getY(), 0.001);

        screen.findViewById(R.id.tv_fromDate).performClick();
        // A from date 2 days back falls after the to date 5 days back, so the screen refuses it
        // with the restriction toast.
        pickDate(screen, today.minusDays(2));
        assertEquals(screen.getString(R.string.lab_date_restriction), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFamilyMembersOwnResultsAreCharted() throws Exception {
        Store.Account head = signedInPatient("Mohan");
        Store.Account member = patient("Ammu");
        family(head, member);
        Store.Account lab = lab("Kin Labs");
        LocalDate today = LocalDate.now();
        // The head's own reading of test 4 must not appear for the member. The spinner lists only
        // the member's one test.
        typed(head, lab, today.minusDays(3), 4, "240");
        typed(member, lab, today.minusDays(8), 1, "11.8");
        typed(member, lab, today.minusDays(4), 1, "12.6");

        // Passing the member's id and name makes the screen chart that family member.
        PatientAnalytics_Activity screen = start(PatientAnalytics_Activity.class, member.username, "Ammu Test");
        waitFor(() -> bars(screen) != null && bars(screen).getBarData() != null);
        SearchableSpinner tests = screen.findViewById(R.id.spinner_lab_test);
        assertEquals(1, tests.getAdapter().getCount());
        assertEquals("Haemoglobin", tests.getAdapter().getItem(0));
        BarDataSet hb = (BarDataSet) bars(screen).getBarData().getDataSets().get(0);
        assertEquals(2, hb.getEntryCount());
        // Entry 1 is the later of the member's two readings, from 4 days back.
        assertEquals(12.6f, hb.getEntryForIndex(1).getY(), 0.001);
    }

    @Test
    public void aPatientWithoutTypedResultsIsToldSo() throws Exception {
        signedInPatient("Babu");
        PatientAnalytics_Activity screen = start(PatientAnalytics_Activity.class, "", "");
        ListView none = screen.findViewById(R.id.analytics_nodata);
        // With no readings, the no-data list appears with a single message row, and the chart area
        // is hidden.
        waitFor(() -> none.getVisibility() == View.VISIBLE && none.getAdapter() != null);
        assertTrue(textsOf(none.getAdapter().getView(0, null, none)).contains("You've no lab test reports"));
        assertEquals(View.GONE, screen.findViewById(R.id.analytics_data_ll).getVisibility());
    }

    static BarChart bars(PatientAnalytics_Activity screen) {
        return screen.findViewById(R.id.barchart);
    }

    static LineChart line(PatientAnalytics_Activity screen) {
        return screen.findViewById(R.id.linechart);
    }

    /** The data the line chart was given (the chart stand-in has no getLineData()). */
    static LineData lineData(PatientAnalytics_Activity screen) {
        // Answers null while the chart view is absent, so waitFor conditions can call it before
        // loading ends. The data is read from the chart's mData field by reflection.
        return line(screen) == null ? null : ReflectionHelpers.<LineData>getField(line(screen), "mData");
    }

    /** One typed report of the lab with one result. */
    static void typed(Store.Account p, Store.Account lab, LocalDate date, int labTest, String value) throws Exception {
        // The true flag is the one the typed-report tests pass. result then attaches the single
        // reading of the given test id to that report.
        JSONObject rep = report(p, lab, true, date.toString(), "Check-up", "");
        result(rep, labTest, value);
    }
}

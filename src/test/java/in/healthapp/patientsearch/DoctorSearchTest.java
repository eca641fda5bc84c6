/*
 * Drives the search screen's doctors tab. Each test seeds approved doctors under unique surnames
 * or cities, opens the tab and types a search, then reads the results from the fragment's static
 * doctorList through names() or from the rendered rows. Fixtures are seeded before openDoctorsTab.
 * doctorsPage waits out the tab's first load, so the test's own search answers last.
 */
package in.healthapp.patientsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.plumillonforge.android.chipview.ChipView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeSearch_Activity;
import in.healthapp.customer.PatientMyCareTeamActivity;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.customer.cust_fragment.PatientHomeSearchDoctorsFragment;
import in.healthapp.helper.SearchableSpinner;
import stubserver.Store;

/** The search's DOCTORS tab: text search, filters as chips, and pages after the first. */
public class DoctorSearchTest extends PatientSearchTestBase {

    /**
     * Set by openDoctorsTab so the care-team test can match stored rows against this patient's
     * username.
     */
    private Store.Account patient;

    /**
     * Pager index 1 is the doctors tab; the wait for an adapter comes before switching pages.
     */
    private PatientHomeSearch_Activity openDoctorsTab() throws Exception {
        patient = signedInPatient();
        PatientHomeSearch_Activity a = openSearch();
        ViewPager pager = a.findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        idleFor(300);
        return a;
    }

    /**
     * The fragment is found by type, not by pager position. A missing one fails at once instead of
     * leaving a null view to wait on.
     */
    private static View doctorsPage(PatientHomeSearch_Activity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PatientHomeSearchDoctorsFragment) return settled(f.getView());
        throw new AssertionError("no doctors tab");
    }

    private static void search(View page, String text) {
        ((EditText) page.findViewById(R.id.searchtxt)).setText(text);
        page.findViewById(R.id.btnsearch).performClick();
    }

    /**
     * doctorList is static and replaced as answers arrive, so tests poll this with idleUntil. The
     * assertions expect getTitle to carry the first name.
     */
    private static List<String> names() {
        List<String> out = new ArrayList<>();
        for (PatientDoctorSearch d : PatientHomeSearchDoctorsFragment.doctorList) out.add(d.getTitle() + " " + d.getLastName());
        return out;
    }

    @Test
    public void patientFindsDoctorsByNameAndCity() throws Exception {
        // Only Meera should match: Hari shares the surname but is unconfirmed, and Anil has
        // another surname and town.
        String surname = unique("Varma");
        doctor("Meera", surname, "2", "Kochi");
        Store.Account hidden = doctor("Hari", surname, "2", "Kochi");
        hidden.confirm = false;
        doctor("Anil", unique("Nair"), "1", unique("Town"));

        PatientHomeSearch_Activity a = openDoctorsTab();
        View page = doctorsPage(a);
        // The lower-cased query checks that matching ignores case.
        search(page, surname.toLowerCase());
        idleUntil(() -> names().size() == 1);

        assertEquals("Meera " + surname, names().get(0));
        ListView list = page.findViewById(R.id.list);
        // Rows render after the data changes, so the row text is polled. Department "2" is
        // expected to read as Cardiology.
        idleUntil(() -> rowTexts(list).contains("Dr. Meera " + surname));
        String row = rowTexts(list);
        assertTrue(row, row.contains("Cardiology") && row.contains("MBBS") && row.contains("Kochi"));
    }

    @Test
    public void aDoctorIsAddedToTheCareTeamFromItsRow() throws Exception {
        String surname = unique("Kapoor");
        Store.Account doc = doctor("Ritu", surname, "1", "Kochi");
        PatientHomeSearch_Activity a = openDoctorsTab();
        View page = doctorsPage(a);
        search(page, surname);
        idleUntil(() -> names().size() == 1);

        // The only row's plus button should open the care team, toast, and store a my_doctors row
        // pairing this username with the doctor's role id.
        inRow(page.findViewById(R.id.list), 0, R.id.plus).performClick();
        Intent next = nextStarted(a);
        assertEquals(PatientMyCareTeamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        // Read under the lock that the fixture helpers also take when writing.
        synchronized (store()) {
            for (JSONObject r : store().table("my_doctors"))
                stored |= patient.username.equals(r.optString("patient")) && r.optInt("doctor") == doc.roleId;
        }
        assertTrue(stored);
    }

    @Test
    public void aFilterBecomesAChipAndLimitsTheList() throws Exception {
        // One unique city returns exactly these two doctors, and departments "2" and "3" let a
        // filter split them.
        String city = unique("Alappuzha");
        doctor("Lekha", unique("Pillai"), "2", city);
        doctor("Joseph", unique("Kurian"), "3", city);

        PatientHomeSearch_Activity a = openDoctorsTab();
        View page = doctorsPage(a);
        search(page, city);
        idleUntil(() -> names().size() == 2);

        page.findViewById(R.id.filter_ll_id).performClick();
        idleFor(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SearchableSpinner department = dialog.findViewById(R.id.spinnerdepartment);
        // The department list fills in later. More than three entries counts as loaded.
        idleUntil(() -> department.getAdapter() != null && department.getAdapter().getCount() > 3);
        int cardiology = -1;
        for (int i = 0; i < department.getAdapter().getCount(); i++)
            if (department.getAdapter().getItem(i).equals("Cardiology")) cardiology = i;
        department.setSelection(cardiology);
        idleFor(300);
        dialog.findViewById(R.id.apply_filter_id).performClick();
        // Applying the filter searches again, and only Lekha, in department "2", should stay.
        idleUntil(() -> names().size() == 1);

        assertTrue(names().get(0), names().get(0).startsWith("Lekha"));
        // The chosen department must become a chip, while the unset practice and provider filters
        // must not.
        ChipView chips = page.findViewById(R.id.text_chip_layout);
        List<String> chipTexts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++)
            chipTexts.add(((android.widget.TextView) chips.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(chipTexts.toString(), chipTexts.contains("Cardiology"));
        assertFalse(chipTexts.toString(), chipTexts.contains("Practice") || chipTexts.contains("Provider"));

        // Tapping the chip drops that filter and searches again.
        chips.getChildAt(chipTexts.indexOf("Cardiology")).performClick();
        idleUntil(() -> names().size() == 2);
    }

    @Test
    public void laterPagesAreAddedToTheList() throws Exception {
        String city = unique("Thrissur");
        // 27 doctors in one city fill the 25-row first page and leave 2 rows for the next one.
        for (int i = 0; i < 27; i++) doctor("Doc" + i, "Raman", "1", city);

        PatientHomeSearch_Activity a = openDoctorsTab();
        View page = doctorsPage(a);
        search(page, city);

        // The first page holds 25; scrolling to its end asks for the rest.
        idleUntil(() -> names().size() == 25);
        ListView list = page.findViewById(R.id.list);
        // A data change can put the list back on top, so scrollUntil keeps returning to the end
        // until 25 + 2 = 27 names arrive.
        scrollUntil(list, () -> names().size() == 27);
        idleUntil(() -> list.getAdapter().getCount() == 27);
    }

    @Test
    public void emptySearchTextIsRefused() throws Exception {
        PatientHomeSearch_Activity a = openDoctorsTab();
        View page = doctorsPage(a);
        idleFor(300);
        // With no text typed, only a toast appears. It is matched exactly, double space included.
        page.findViewById(R.id.btnsearch).performClick();
        assertEquals("Please provide  details", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises the search screen's labs tab. Tests seed approved labs, optionally place the device
 * with deviceAt before opening tab index 2, then search by text or apply a distance filter.
 * Results are read from the fragment's static arrayName1 and the rows of hv_listview. Picking a
 * lab is checked through the intent the activity starts.
 */
package in.healthapp.patientsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.healthapp.R;
import in.healthapp.customer.DirectRequestHomeVisitActivity;
import in.healthapp.customer.PatientHomeSearch_Activity;
import in.healthapp.customer.cust_fragment.PatienHomeSearchLabFragment;
import in.healthapp.helper.SearchableSpinner;
import stubserver.Store;

/** The search's LABS tab: text search of approved labs, and labs near the device. */
public class LabSearchTest extends PatientSearchTestBase {

    /**
     * Like the doctors tab but on pager index 2; the patient is not kept because no lab test reads
     * stored rows.
     */
    private PatientHomeSearch_Activity openLabsTab() throws Exception {
        signedInPatient();
        PatientHomeSearch_Activity a = openSearch();
        ViewPager pager = a.findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        idleFor(300);
        return a;
    }

    /**
     * Finds the labs fragment by type and waits until its first load is done.
     */
    private static View labsPage(PatientHomeSearch_Activity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PatienHomeSearchLabFragment) return settled(f.getView());
        throw new AssertionError("no labs tab");
    }

    /**
     * Grants fine location, switches the GPS and network providers together, and leaves a last
     * known GPS fix at the given point.
     */
    private static void deviceAt(double lat, double lon, boolean locationOn) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the filter, lets its lists settle, picks a distance and applies it. */
    private static void applyDistance(View page, int position) {
        // The long idle lets the dialog's lists fill before choosing. position is a spinner index,
        // not a distance.
        page.findViewById(R.id.filter_ll_id).performClick();
        idleFor(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SearchableSpinner distance = dialog.findViewById(R.id.hv_nearestLab_spinner);
        distance.setSelection(position);
        idleFor(300);
        dialog.findViewById(R.id.apply_filter_id).performClick();
    }

    @Test
    public void patientFindsLabsByNameAndPicksACollectionCentre() throws Exception {
        String word = unique("Lakeside");
        // A shared unique word makes the text search return exactly these two labs, and only
        // Diagnostics is a collection centre.
        Store.Account centre = lab(word + " Diagnostics", "Kochi", 9.9, 76.2, true);
        lab(word + " Pathology", "Kochi", 9.9, 76.2, false);

        PatientHomeSearch_Activity a = openLabsTab();
        View page = labsPage(a);
        ListView list = page.findViewById(R.id.hv_listview);
        // The unfiltered list loads first, and its row count is kept to show that an empty search
        // leaves it alone.
        idleUntil(() -> list.getAdapter() != null && PatienHomeSearchLabFragment.arrayName1.size() > 0);
        int shown = list.getAdapter().getCount();
        // Search with an empty box only says so; the listed labs stay.
        page.findViewById(R.id.btnsearch).performClick();
        assertEquals("Search text is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, list.getAdapter().getCount());
        ((EditText) page.findViewById(R.id.searchtxt)).setText(word);
        page.findViewById(R.id.btnsearch).performClick();
        idleUntil(() -> PatienHomeSearchLabFragment.arrayName1.size() == 2);

        // Row order is not assumed, so the row is found by name. Facility ids 1 and 2 are expected
        // to read as the listed facilities, and the hours as start to close time.
        int row = PatienHomeSearchLabFragment.arrayName1.indexOf(word + " Diagnostics");
        String texts = rowTexts(list);
        assertTrue(texts, texts.contains(word + " Diagnostics") && texts.contains("Available")
                && texts.contains("Not Available") && texts.contains("Home Sample Collection, Blood Tests")
                && texts.contains("08:00:00 to 18:00:00"));

        // Only the collection centre shows the select button. With exactly two rows, 1 - row is
        // the other lab (0 gives 1, 1 gives 0).
        View select = inRow(list, row, R.id.btn_hv_notify);
        assertEquals(View.VISIBLE, select.getVisibility());
        assertEquals(View.GONE, inRow(list, 1 - row, R.id.btn_hv_notify).getVisibility());
        select.performClick();
        // The request carries the lab's role id and start time. health_app_id is empty because
        // openSearch() opened the screen for the patient's own account.
        Intent next = started(a);
        assertEquals(DirectRequestHomeVisitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(centre.roleId), next.getStringExtra("labId"));
        assertEquals("08:00:00", next.getStringExtra("starttime"));
        assertEquals("", next.getStringExtra("health_app_id"));
    }

    @Test
    public void labsNearTheDeviceAreListedWithinTheChosenDistance() throws Exception {
        String word = unique("Hill");
        // The near lab lies about 11 m north and 55 m west of the device (0.0001° of latitude and
        // 0.0005° of longitude near 10° N). The far lab is roughly 88 km away, so the chosen
        // radius is expected to separate them.
        Store.Account near = lab(word + " Near Lab", "Munnar", 10.0890, 77.0595, true);
        lab(word + " Far Lab", "Kochi", 9.9312, 76.2673, true);
        deviceAt(10.0889, 77.0600, true);

        PatientHomeSearch_Activity a = openLabsTab();
        View page = labsPage(a);
        idleFor(500);
        // Spinner position 1 is applied only after the first load has had time to answer.
        applyDistance(page, 1);

        ListView list = page.findViewById(R.id.hv_listview);
        // The unfiltered list shows both; the answer for the distance only the near one.
        idleUntil(() -> rowTexts(list).contains(word + " Near Lab") && !rowTexts(list).contains(word + " Far Lab"));

        // A nearby lab is picked as the paged rows' labs are.
        inRow(list, PatienHomeSearchLabFragment.arrayName1.indexOf(word + " Near Lab"), R.id.btn_hv_notify).performClick();
        // The started intent must name the near lab by its role id.
        Intent next = started(a);
        assertEquals(DirectRequestHomeVisitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(near.roleId), next.getStringExtra("labId"));
    }

    @Test
    public void withLocationOffThePatientIsSentToTheLocationSettings() throws Exception {
        // Both providers are off before the tab opens.
        deviceAt(10.0, 77.0, false);
        PatientHomeSearch_Activity a = openLabsTab();
        View page = labsPage(a);
        idleFor(500);
        // Drains intents started while opening, so the next one read comes from the filter.
        while (started(a) != null) { }
        // With location off, applying a distance is expected to open the system location settings.
        applyDistance(page, 2);
        idleFor(300);

        Intent next = started(a);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
    }
}

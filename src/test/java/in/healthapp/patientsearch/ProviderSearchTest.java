/*
 * Drives the patient search screens under Robolectric against the stub server's Store. Each test
 * seeds provider and doctor accounts, then checks what the tab at pager position 3 lists, what its
 * filter dialog does, and what a provider card shows. The helpers form one path: openHospitalTab
 * signs in and selects that tab, hospitalPage finds the tab fragment's view, search types a term
 * and clicks the button, and count reads the row total. The card tests build the card activity
 * straight from an intent shaped like the one a provider row starts. From there they follow it
 * into the doctor search scoped to that provider. Seeded names start from a word passed through
 * unique, and the assertions match on that word.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientDoctorSearchProvider;
import in.healthapp.customer.PatientHomeSearch_Activity;
import in.healthapp.customer.Patient_HospitalCardClick_Activity;
import in.healthapp.customer.cust_data.PatientDoctorSearch;
import in.healthapp.customer.cust_fragment.PatientProviderSearch;
import in.healthapp.helper.SearchableSpinner;
import stubserver.Store;

/** A provider type's tab, a provider's card and the doctors of that provider. */
public class ProviderSearchTest extends PatientSearchTestBase {

    /** The search opened on the tab of seed provider type 1, "Hospital" (the first type tab). */
    private PatientHomeSearch_Activity openHospitalTab() throws Exception {
        signedInPatient();
        PatientHomeSearch_Activity a = openSearch();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The pager's adapter fills in later, so this waits until a page exists at index 3. Index
        // 3 is the first page after the three fixed tabs, and its title must be the first provider
        // type.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        assertEquals("Hospital", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        // Lets the switch to page 3 settle before hospitalPage looks for that tab's fragment.
        idleFor(300);
        return a;
    }

    private static View hospitalPage(PatientHomeSearch_Activity a) {
        // Fragments are matched on their "key_title" argument, not on position, because the
        // manager's list also holds other tabs' fragments. The first Hospital match is returned,
        // passed through settled.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PatientProviderSearch && "Hospital".equals(f.getArguments().getString("key_title"))) return settled(f.getView());
        // Reached when no attached fragment carries that title.
        throw new AssertionError("no Hospital tab");
    }

    /**
     * Returns the list view right after the click, before the reply arrives, so callers poll count
     * until the rows come in.
     */
    private static ListView search(View page, String text) {
        ((EditText) page.findViewById(R.id.searchtxt)).setText(text);
        page.findViewById(R.id.btnsearch).performClick();
        return page.findViewById(R.id.hv_listview);
    }

    private static int count(ListView list) {
        // A list with no adapter yet counts as zero, so polling before the first reply doesn't
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void patientFindsAProviderAndOpensItsCard() throws Exception {
        String word = unique("Lotus");
        // Both providers contain the searched word, but only this one has type "1". The tab must
        // therefore end with exactly one row.
        Store.Account hospital = provider(word + " Hospital", "1", 9.9, 76.3);
        provider(word + " Clinic", "2", 9.9, 76.3);

        PatientHomeSearch_Activity a = openHospitalTab();
        ListView list = search(hospitalPage(a), word);
        // The search's answer replaces the first, unfiltered list.
        idleUntil(() -> count(list) == 1 && rowTexts(list).contains(word + " Hospital"));
        // The row shows the two-line address, and the district and state joined by a bare comma.
        // On failure, the message prints every row's text.
        assertTrue(rowTexts(list), rowTexts(list).contains("7 Hospital Road\nKaloor") && rowTexts(list).contains("Ernakulam,Kerala"));

        inRow(list, 0, R.id.card_view).performClick();
        Intent card = started(a);
        assertEquals(Patient_HospitalCardClick_Activity.class.getName(), card.getComponent().getClassName());
        // The card receives the account's roleId as a string. Image names arrive comma-and-space
        // separated, and facilities arrive as a bracketed list text.
        assertEquals(String.valueOf(hospital.roleId), card.getStringExtra("id"));
        assertEquals("front.png, ward.png", card.getStringExtra("image_id"));
        assertEquals("[Emergency, ICU]", card.getStringExtra("facilities"));
        assertEquals("", card.getStringExtra("health_app_id"));
    }

    @Test
    public void pagesAfterTheFirstAreShownInTheTab() throws Exception {
        String word = unique("Mercy");
        // Twenty-seven matches: the first wait accepts 25 rows, which leaves 2 that only arrive
        // after scrolling.
        for (int i = 0; i < 27; i++) provider(word + " Hospital " + i, "1", 9.9, 76.3);

        PatientHomeSearch_Activity a = openHospitalTab();
        ListView list = search(hospitalPage(a), word);
        idleUntil(() -> count(list) >= 25);
        // Scrolling fetches the next page. 25 + 2 = 27 completes the set, so the last name, index
        // 26, must be present.
        scrollUntil(list, () -> count(list) == 27);
        assertTrue(rowTexts(list).contains(word + " Hospital 26"));
    }

    @Test
    public void providersNearTheDeviceAreListed() throws Exception {
        String word = unique("Coast");
        // The near provider is within 0.01 degrees of the device fix set below (8.5300, 76.9400).
        // The far one is about 2.7 degrees of latitude away.
        provider(word + " Near", "1", 8.5241, 76.9366);
        provider(word + " Far", "1", 11.2588, 75.7804);
        // Grants fine location and enables both GPS and network providers, so the app's location
        // lookup can read the last known GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(8.5300);
        here.setLongitude(76.9400);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PatientHomeSearch_Activity a = openHospitalTab();
        View page = hospitalPage(a);
        idleFor(500);
        // Opens the filter dialog. The pause gives it time to appear before getLatestDialog picks
        // it up.
        page.findViewById(R.id.filter_ll_id).performClick();
        idleFor(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SearchableSpinner) dialog.findViewById(R.id.hv_nearestLab_spinner)).setSelection(1);
        idleFor(300);
        dialog.findViewById(R.id.apply_filter_id).performClick();

        ListView list = page.findViewById(R.id.hv_listview);
        idleUntil(() -> rowTexts(list).contains(word + " Near") && !rowTexts(list).contains(word + " Far"));
    }

    /** The card as the provider row starts it. */
    private static Intent cardIntent(Store.Account hospital, String type) {
        // Every extra is put as a String, including lists such as facilities. provider_id carries
        // the type name passed in, "Hospital" or "Pharmacy", not a numeric type.
        Intent i = new Intent(context(), Patient_HospitalCardClick_Activity.class);
        String[][] extras = {{"name_id", hospital.profile.optString("name")}, {"address_id", "7 Hospital Road\nKaloor"},
                {"district_id", "Ernakulam"}, {"state_id", "Kerala"}, {"country_id", "India"}, {"mobile_id", "9822222222"},
                {"opt_mobile_id", "9833333333"}, {"landline_id", "0484333444"}, {"opt_landline_id", "0484555666"},
                {"image_id", "front.png, ward.png"}, {"facilities", "[Emergency, ICU]"}, {"provider_id", type},
                {"username_id", hospital.username}, {"email_id", "info@example.org"}, {"website_id", "www.example.org"},
                {"description", "A general hospital"}, {"start_time", "08:00"}, {"close_time", "20:00"},
                {"health_app_id", ""}, {"name", ""}, {"id", String.valueOf(hospital.roleId)}};
        for (String[] e : extras) i.putExtra(e[0], e[1]);
        return i;
    }

    @Test
    public void theCardShowsPicturesContactsAndLeadsToItsDoctors() throws Exception {
        signedInPatient();
        String word = unique("Sunrise");
        Store.Account hospital = provider(word + " Hospital", "1", 9.9, 76.3);
        String surname = unique("Das");
        // Only one of the two same-surname doctors is linked to the hospital. A search scoped to
        // that hospital should therefore find just one.
        link(hospital, doctor("Nina", surname, "2", "Kochi"));
        doctor("Omar", surname, "2", "Kochi");

        Patient_HospitalCardClick_Activity card = Robolectric.buildActivity(Patient_HospitalCardClick_Activity.class,
                cardIntent(hospital, "Hospital")).setup().get();
        List<String> texts = texts(card);
        // Facilities appear without brackets, and district, state and country are joined with " ,
        // ".
        assertTrue(texts.toString(), texts.contains(word + " Hospital") && texts.contains("Emergency, ICU")
                && texts.contains("www.example.org") && texts.contains("Ernakulam , Kerala , India"));
        // One dot per picture: image_id names two.
        assertEquals(2, ((LinearLayout) card.findViewById(R.id.layoutDots)).getChildCount());

        card.findViewById(R.id.connect_call).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        ListView numbers = contacts.findViewById(R.id.list_contacts);
        // Four contact numbers appear, and position 3 dials the optional mobile value, not the
        // optional landline. ACTION_DIAL only opens the dialer with the number filled in.
        assertEquals(4, numbers.getAdapter().getCount());
        shadowOf(numbers).performItemClick(3);
        Intent dial = started(card);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9833333333", dial.getDataString());

        card.findViewById(R.id.book_appointment).performClick();
        Intent doctors = started(card);
        assertEquals(PatientDoctorSearchProvider.class.getName(), doctors.getComponent().getClassName());
        // The doctor search is built from the intent the card started, so it receives whatever
        // extras the card put there.
        PatientDoctorSearchProvider search = Robolectric.buildActivity(PatientDoctorSearchProvider.class, doctors).setup().get();
        settled(search.findViewById(android.R.id.content));
        ((EditText) search.findViewById(R.id.searchtxt)).setText(surname);
        search.findViewById(R.id.btnsearch).performClick();
        // doctorList is read as a static field of the activity. While the hospital filter holds,
        // only the linked doctor matches, and the hospital's name is shown on screen.
        idleUntil(() -> names(PatientDoctorSearchProvider.doctorList).equals("[Nina " + surname + "]"));
        assertTrue(texts(search).contains(word + " Hospital"));

        // Clear filters drops the hospital too: the same text then finds the other doctor as well.
        search.findViewById(R.id.bt_Filter_id).performClick();
        // Waits for the filter dialog before reaching into it.
        idleFor(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_filters).performClick();
        idleUntil(() -> names(PatientDoctorSearchProvider.doctorList).equals("[Nina " + surname + ", Omar " + surname + "]"));
    }

    @Test
    public void aPharmacyCardOffersNoBooking() throws Exception {
        signedInPatient();
        // Provider type "3" makes this a pharmacy account. Its card must hide the booking button.
        Store.Account pharmacy = provider(unique("Care") + " Pharmacy", "3", 9.9, 76.3);
        Patient_HospitalCardClick_Activity card = Robolectric.buildActivity(Patient_HospitalCardClick_Activity.class,
                cardIntent(pharmacy, "Pharmacy")).setup().get();
        assertEquals(View.GONE, card.findViewById(R.id.book_appointment).getVisibility());
    }

    /**
     * Joins each doctor's title and last name and formats them with List.toString. For surname S
     * this gives "[Nina S, Omar S]", and the order follows doctorList.
     */
    private static String names(List<PatientDoctorSearch> list) {
        List<String> out = new ArrayList<>();
        for (PatientDoctorSearch d : list) out.add(d.getTitle() + " " + d.getLastName());
        return out.toString();
    }
}

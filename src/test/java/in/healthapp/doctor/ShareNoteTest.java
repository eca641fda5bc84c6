/*
 * Tests the screens that share a doctor's note with a lab or a pharmacy. setUp seeds a note with
 * one picture (id 901) and sets the gallery's static note id and selected-picture list itself, so
 * the share screens can be started directly. Each share needs a confirm and ends with a toast, and
 * it should add a row, found by notes_id, to lab_shared_notes or hcp_shared_notes. The lab test
 * also sets a phone location and applies the distance filter so that only the nearby lab is left.
 */
package in.healthapp.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import in.healthapp.R;
import in.healthapp.doctor.doc_adapter.DoctorNoteRecyclerAdapter;
import stubserver.Store;

/** A note with a picked picture shared with a lab (searched or nearest) and with a pharmacy. */
public class ShareNoteTest extends DoctorTestBase {
    /**
     * The note row that setUp makes for each test, read by shared() and the share intents.
     */
    JSONObject note;

    @Before
    public void setUp() throws Exception {
        signInDoctor();
        Store.Account ravi = patient("Ravi", "Kumar");
        JSONObject visit = appointment(ravi, place("City Clinic"), day(-1), "10:00:00", 4);
        note = insert("appointment_notes", new JSONObject().put("appointment", visit.getInt("id")).put("doctor", doctor.roleId)
                .put("patient", ravi.username).put("note", "Rest").put("created", day(-1) + " 10:30:00")
                .put("images", arr(new JSONObject().put("id", 901).put("fileName", "1_rash.jpg"))));
        // What the note gallery leaves behind when the doctor ticks the picture and picks a target.
        DoctorNoteGallery_Activity.noteId = note.getString("id");
        // These static fields outlive a single test, so setUp sets them again each time with a
        // mutable list.
        DoctorNoteRecyclerAdapter.selectedFilePathID = new ArrayList<>(Arrays.asList("901"));
    }

    /**
     * Creates a confirmed lab at the given coordinates, stored as strings. The mobile number needs
     * a long literal because 9700000000 is over the int range, and next() keeps it unique.
     */
    private static Store.Account lab(String name, double lat, double lon) throws Exception {
        JSONObject p = new JSONObject().put("lab_name", name).put("contact_person_name", "Desk").put("city", "Kochi")
                .put("contact_person_mobile", String.valueOf(9700000000L + next())).put("start_time", "08:00").put("close_time", "20:00")
                .put("address_line_1", "Road").put("address_line_2", "Area").put("country", "1").put("state", "1").put("district", "1")
                .put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lon)).put("collection_center_request", "1")
                .put("facilities", arr());
        synchronized (store()) {
            Store.Account a = store().createAccount(Store.ROLE_LAB, "lab" + next(), "secret1", p);
            a.confirm = true;
            return a;
        }
    }

    /** The position of the lab row with this name, or -1. */
    private static int rowOf(ListView list, String lab) {
        for (int i = 0; i < count(list); i++) {
            android.view.View v = row(list, i).findViewById(R.id.hv_list_lab);
            if (v != null && ((android.widget.TextView) v).getText().toString().equals(lab)) return i;
        }
        return -1;
    }

    private List<JSONObject> shared(String table) {
        // Matches rows on notes_id, read as an int, against the note's id.
        return table(table).stream().filter(r -> r.optInt("notes_id") == note.optInt("id")).collect(Collectors.toList());
    }

    @Test
    public void doctorSharesTheNoteWithASearchedLabAndWithTheNearestOne() throws Exception {
        // Names carry next() so labs left by other runs can't be mistaken for these. From the
        // location set below, Metro is 0.01° of latitude away, about 1.1 km, and Hill is about
        // 1.28° north, over 140 km.
        Store.Account far = lab("Hill Labs " + next(), 11.25, 75.78), near = lab("Metro Labs " + next(), 9.98, 76.28);
        ShareLabDoctor_Activity a = start(ShareLabDoctor_Activity.class, new Intent().putExtra("noteid", note.getString("id")));
        ListView list = a.findViewById(R.id.hv_listview);
        String hill = far.profile.getString("lab_name");
        // The list may hold other labs, so the test waits for its own row by name.
        await(() -> rowOf(list, hill) >= 0);
        click(row(list, rowOf(list, hill)).findViewById(R.id.btn_hv_notify));
        yes();
        waitToast("Note shared with " + hill);
        assertEquals(far.roleId, shared("lab_shared_notes").get(0).getInt("lab"));
        // The shared picture id comes from the selected-picture list set in setUp.
        assertEquals(901, shared("lab_shared_notes").get(0).getJSONArray("images").getInt(0));

        // Nearest: within 10 km of where the phone is, only Metro Labs.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so the screen can get the simulated location from either one.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.97);
        here.setLongitude(76.28);
        shadowOf(lm).simulateLocation(here);
        ShareLabDoctor_Activity b = start(ShareLabDoctor_Activity.class, new Intent().putExtra("noteid", note.getString("id")));
        ListView nearby = b.findViewById(R.id.hv_listview);
        // Waits for the unfiltered list, with the far lab in it, before the filter is applied, so
        // the filter's effect can be seen.
        await(() -> rowOf(nearby, hill) >= 0);
        click(b, R.id.filter_ll_id);
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner distance = filter.findViewById(R.id.hv_nearestLab_spinner);
        distance.setSelection(1);
        // A frame passes between choosing the distance and applying the filter.
        frame();
        click(filter.findViewById(R.id.apply_filter_id));
        String metro = near.profile.getString("lab_name");
        // The filter is taken to work only once Metro is present and Hill is gone.
        await(() -> rowOf(nearby, metro) >= 0 && rowOf(nearby, hill) < 0);
        click(row(nearby, rowOf(nearby, metro)).findViewById(R.id.btn_hv_notify));
        yes();
        waitToast("Note shared with " + near.profile.getString("lab_name"));
        // The second shared row is Metro's, after Hill's from the first share.
        assertEquals(near.roleId, shared("lab_shared_notes").get(1).getInt("lab"));
    }

    @Test
    public void doctorSharesTheNoteWithAPharmacyFromTheListOrItsCard() throws Exception {
        JSONObject p = new JSONObject().put("name", "Care Pharmacy").put("mobile", "9600000001").put("land_phone", "0484600600")
                .put("address_line_1", "Main Road").put("address_line_2", "Kaloor").put("country", "1").put("state", "1")
                .put("district", "1").put("provider_type", pharmacyType()).put("email", "").put("website", "").put("description", "")
                .put("start_time", "08:00").put("close_time", "22:00").put("images", arr());
        Store.Account pharmacy;
        synchronized (store()) {
            pharmacy = store().createAccount(Store.ROLE_PROVIDER, "care" + next(), "secret1", p);
            pharmacy.confirm = true;
        }
        SharePharmacyDoctor_Activity a = start(SharePharmacyDoctor_Activity.class, null);
        ListView list = a.findViewById(R.id.list);
        await(() -> count(list) >= 1);
        int at = -1;
        // The index of the last row named Care Pharmacy is kept.
        for (int i = 0; i < count(list); i++) if (text(row(list, i), R.id.name_id).equals("Care Pharmacy")) at = i;
        click(row(list, at).findViewById(R.id.btnselect));
        yes();
        waitToast("Note shared with Care Pharmacy");
        assertEquals(pharmacy.roleId, shared("hcp_shared_notes").get(0).getInt("hcp"));

        // The same pharmacy is shared with again from its card screen.
        click(row(list, at).findViewById(R.id.card_view));
        Intent card = nextStarted(a);
        Doctor_PharmacyCardClick_Activity c = start(Doctor_PharmacyCardClick_Activity.class, card);
        assertEquals("Care Pharmacy", text(c.getWindow().getDecorView(), R.id.name_tv_id));
        click(c, R.id.select_pharmacy);
        yes();
        waitToast("Note shared with Care Pharmacy");
        // The second share adds a second row and does not replace the first.
        assertEquals(2, shared("hcp_shared_notes").size());
    }

    /**
     * Returns the first provider type whose name contains "pharmacy" in any case, and throws if no
     * type has it.
     */
    private static String pharmacyType() {
        synchronized (store()) {
            for (JSONObject t : store().table("provider_type")) if (t.optString("name").toLowerCase().contains("pharmacy")) return t.optString("id");
        }
        throw new IllegalStateException("no pharmacy type");
    }
}

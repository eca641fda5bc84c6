/*
 * Checks that the search screen's tab strip is ALL PROVIDERS, DOCTORS and LABS, followed by every
 * provider_type row's name in table order. It also checks that the category grid lists Doctors,
 * Labs and the same types. Finally, it checks that tapping a grid item moves the pager to the
 * matching tab.
 */
package in.healthapp.patientsearch;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeSearch_Activity;

/** The search screen's tabs and its category tab, which opens the other tabs. */
public class SearchTabsTest extends PatientSearchTestBase {

    @Test
    public void tabsFollowTheProviderTypesAndTheCategoryGridOpensThem() throws Exception {
        signedInPatient();
        PatientHomeSearch_Activity a = openSearch();
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> types = new ArrayList<>();
        // Reads the provider types while holding the store's monitor, the same lock the other
        // tests take around store data.
        synchronized (store()) {
            for (JSONObject t : store().table("provider_type")) types.add(t.getString("name"));
        }
        // Three fixed tabs plus one tab per provider type.
        idleUntil(() -> tabs.getTabCount() == 3 + types.size());

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        List<String> expected = new ArrayList<>(List.of("ALL PROVIDERS", "DOCTORS", "LABS"));
        expected.addAll(types);
        assertEquals(expected, titles);

        RecyclerView grid = a.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            idleUntil(() -> grid.getChildCount() > 0);
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            // Positions without a bound holder are skipped. The list comparison below then fails
            // if any item went unrendered.
            if (h != null) categories.add(((TextView) h.itemView.findViewById(R.id.textViewTitle)).getText().toString());
        }
        List<String> expectedCategories = new ArrayList<>(List.of("Doctors", "Labs"));
        expectedCategories.addAll(types);
        assertEquals(expectedCategories, categories);

        ViewPager pager = a.findViewById(R.id.viewpager);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Grid position n opens pager page n + 1, because the grid has no ALL PROVIDERS entry:
        // Labs at 1 opens page 2, and the first type at 2 opens page 3.
        assertEquals(2, pager.getCurrentItem());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(types.get(0), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}

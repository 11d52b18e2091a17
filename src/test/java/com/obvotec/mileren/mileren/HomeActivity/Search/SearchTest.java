/*
 * Robolectric tests of the home screen's search tab, built on AppTest and HomeTest helpers.
 * openSearch selects the tab and waits until a SearchFragment is on screen, then returns its view.
 * One test types several terms and checks which titles are listed, ignoring letter case. The other
 * taps a category row and expects the see-all screen to open.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment.SeeAllFragment;
import com.obvotec.mileren.mileren.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.AppTest;

public class SearchTest extends AppTest {
    /** The search tab of the given home, as its tab opens it. */
    private static View openSearch(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.search);
        // Tab selection replaces the fragment asynchronously, so the test waits rather than
        // reading the screen at once.
        waitFor("search", () -> HomeTest.screen(home) instanceof SearchFragment);
        return HomeTest.screen(home).requireView();
    }

    @Test
    public void aSearchTermFindsTheMatchingItemsAndNotTheOthersWhateverItsCase() {
        HomeActivity home = HomeTest.start();
        View search = openSearch(home);
        SearchView field = search.findViewById(R.id.search_view);
        RecyclerView results = search.findViewById(R.id.item_search_list);

        for (String term : new String[] {"INFECTION", "infection", "Washing"}) {
            field.setQuery(term, false);
            // Advances the main looper's clock by 200 ms, so any search work posted with a delay
            // up to that long runs before the results are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Sorted so that the assertion does not depend on the order the adapter lists the
            // titles in.
            List<String> found = HomeTest.titles(results, R.id.content_title).stream().sorted().collect(Collectors.toList());
            // Matching ignores case: "INFECTION" and "infection" must both give exactly the two
            // infection titles, while "Washing" gives only the poster.
            assertEquals(term.equals("Washing") ? List.of("Hand washing poster")
                    : List.of("Infection control handbook", "Infection control pathway"), found);
        }

        // a term typed just before leaving the tab is not searched for once the tab is gone
        field.setQuery("infection", false);
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        // Switches to the first menu item, which leaves the search tab; the test passes as long as
        // running the looper afterwards does not throw.
        tabs.setSelectedItemId(tabs.getMenu().getItem(0).getItemId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theCategoryListBelowTheTypesOpensACategorysItems() {
        HomeActivity home = HomeTest.start();
        RecyclerView categories = openSearch(home).findViewById(R.id.categorie_search_list);
        // At least two rows are needed, because the click goes to the row at index 1.
        waitFor("the category rows", () -> categories.getChildCount() > 1);

        categories.getChildAt(1).performClick();
        waitFor("see all", () -> HomeTest.screen(home) instanceof SeeAllFragment);
    }
}

package com.obvotec.mileren.mileren.HomeActivity.Search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import stubs.AppTest;

public class SearchTest extends AppTest {
    @Test
    public void aSearchTermFindsTheMatchingItemsAndNotTheOthersWhateverItsCase() {
        HomeActivity home = HomeTest.start();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.search);
        waitFor("search", () -> HomeTest.screen(home) instanceof SearchFragment);
        SearchView field = HomeTest.screen(home).requireView().findViewById(R.id.search_view);
        RecyclerView results = HomeTest.screen(home).requireView().findViewById(R.id.item_search_list);

        for (String term : new String[] {"INFECTION", "infection", "Washing"}) {
            field.setQuery(term, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            List<String> found = HomeTest.titles(results, R.id.content_title).stream().sorted().collect(Collectors.toList());
            assertEquals(term.equals("Washing") ? List.of("Hand washing poster")
                    : List.of("Infection control handbook", "Infection control pathway"), found);
        }
    }
}

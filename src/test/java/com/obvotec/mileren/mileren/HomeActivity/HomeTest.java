/*
 * Robolectric tests drive the app from StartupActivity into HomeActivity and check the tile home,
 * the list home, the tabs, translation and the loss of network. The public static helpers here are
 * also used by the other test classes. start builds StartupActivity and waits for it to queue the
 * home, and launchNext turns that intent into a live HomeActivity. signIn logs in, and restarted
 * then follows the restart chain from home to startup to a new home. screen reads the destination
 * fragment currently shown, and titles binds every adapter position so rows that are off screen
 * still count. Tests that change the served data call serve before start.
 */
package com.obvotec.mileren.mileren.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvotec.mileren.mileren.CustomUi.TranslatedTextView;
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewFragment;
import com.obvotec.mileren.mileren.HomeActivity.SeeAllFragment.SeeAllFragment;
import com.obvotec.mileren.mileren.HomeActivity.Tiles.TileDetailFragment;
import com.obvotec.mileren.mileren.HomeActivity.Tiles.TileFragment;
import com.obvotec.mileren.mileren.R;
import com.obvotec.mileren.mileren.StartUpActivity.StartupActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AppTest;

public class HomeTest extends AppTest {
    /** The sample data with the settings' "Home" tab left out: the list home instead of the tiles. */
    public static Path listHomeData() throws Exception {
        // Works on a copy of the sample data, so the data other tests serve is left unchanged.
        Path data = copyOfSampleData();
        Path settings = data.resolve("consul/kv/app/mileren/settings.json");
        // Dropping the tab name together with its trailing comma and space keeps the JSON array
        // valid. If the text in settings.json is laid out differently, replace matches nothing and
        // the tile home stays.
        Files.writeString(settings, Files.readString(settings).replace("\"Home\", ", ""));
        return data;
    }

    public static HomeActivity start() {
        return start(null);
    }

    /** Launches StartupActivity with the given intent (a launcher's when null) and returns the home it opens. */
    public static HomeActivity start(Intent intent) {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
        // peekNextStartedActivity leaves the intent on the queue, so launchNext can still take it
        // after the wait.
        waitFor("home", () -> shadowOf(startup).peekNextStartedActivity() != null);
        return launchNext(startup);
    }

    /** Signs in with the app's own login, which restarts the app. */
    public static HomeActivity signIn(HomeActivity home) {
        home.getLoginController().login("ann.learner@example.com", "Passw0rd!");
        return restarted(home);
    }

    /** The home the app opens once it has restarted itself from the given one. */
    public static HomeActivity restarted(HomeActivity home) {
        // Two hops are needed: the old home first starts StartupActivity, and each wait then
        // watches the queue of the activity that will start the next one.
        waitFor("the restart", () -> shadowOf(home).peekNextStartedActivity() != null);
        Activity startup = launchNext(home);
        waitFor("home", () -> shadowOf(startup).peekNextStartedActivity() != null);
        return launchNext(startup);
    }

    public static Fragment screen(HomeActivity home) {
        // Assumes the NavHostFragment is the activity's first fragment. The primary navigation
        // fragment of its child manager is the destination now on screen, so after each navigation
        // this is read afresh rather than kept.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().getFragments().get(0);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The title each row of the list shows, bound row by row as the list binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> titles(RecyclerView list, int titleId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type instead of reading the
            // RecyclerView's children, so the result does not depend on how many rows are laid
            // out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(titleId);
            // Rows with no view of titleId are skipped, so the list can be shorter than
            // getItemCount, and its indexes need not match adapter positions.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void signedInTileHomeShowsTheAuthenticatedSetAndAPlaylistTileOpensItsList() {
        HomeActivity home = signIn(start());

        TileFragment tiles = (TileFragment) screen(home);
        RecyclerView list = tiles.requireView().findViewById(R.id.recyclerView);
        assertEquals(List.of("Essentials", "In progress", "News", "Staff forum", "Handbook"), titles(list, R.id.titleText));

        // Clicks the inner card of the cell at adapter position 1 and expects that tile to open as
        // a playlist in TileDetailFragment.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.innerCard).performClick();
        waitFor("the playlist", () -> screen(home) instanceof TileDetailFragment);
        List<String> items = titles(screen(home).requireView().findViewById(R.id.itemList), R.id.titleText);
        assertTrue(items.contains("Infection control handbook"));
        assertFalse(items.contains("Welcome video"));
    }

    @Test
    public void aRecycledCellOfATileWithoutAnImageDropsTheImageItShowedBefore() throws Exception {
        Path data = copyOfSampleData(), settings = data.resolve("consul/kv/app/mileren/settings.json");
        // Turns the News tile from a title cell into a detail cell, so binding its position into a
        // cell that already holds an image must clear that image.
        Files.writeString(settings, Files.readString(settings).replace("\"type\": \"title-cell\", \"title\": \"News", "\"type\": \"detail-cell\", \"title\": \"News"));
        serve(data);
        HomeActivity home = signIn(start());
        RecyclerView list = screen(home).requireView().findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder essentials = list.findViewHolderForAdapterPosition(1);
        ImageView image = essentials.itemView.findViewById(R.id.imageView);
        // the image the cell's tile loaded
        image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Drawable loaded = image.getDrawable();

        // Binding position 3 into the holder of position 1 copies what the RecyclerView does when
        // it recycles a cell for another tile.
        list.getAdapter().bindViewHolder(essentials, 3);
        // Runs the work the bind posted to the main looper before the image is compared.
        ShadowLooper.idleMainLooper();
        assertNotSame(loaded, image.getDrawable());
    }

    @Test
    public void aGuestFollowingTheAssistantLinkIsAskedToSignIn() {
        HomeActivity home = start();
        // The user has not signed in, so the assistant link is refused with the guest-mode toast
        // instead of being opened.
        home.getHomeController().handleActionUri("chatbot://?loc=https%3A%2F%2Fbot.example%2Fchat");
        assertEquals(home.getString(R.string.guest_mode_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr")
    public void aTextWhoseTranslationIsItselfAKeyIsTranslatedOnce() {
        HomeActivity home = start();
        TranslatedTextView text = new TranslatedTextView(home, null);
        text.setText("Notifications"); // fr Localizable.strings: "Notifications" = "Notifications"
        // Because the French value equals its own key, a lookup repeated on the result would find
        // the same entry again. The test needs translateText to return and leave that French
        // value.
        text.translateText();
        assertEquals("Notifications", text.getText().toString());
    }

    @Test
    public void everyTabOfTheSignedOutTileHomeOpens() {
        HomeActivity home = start();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            int tab = tabs.getMenu().getItem(i).getItemId();
            tabs.setSelectedItemId(tab);
            // Each menu item id must also be a navigation destination id, or this wait never ends.
            waitFor("the tab", () -> home.getNavController().getCurrentDestination().getId() == tab);
        }
    }

    @Test
    public void staticAndCatalogueSectionsFillTheirRowsAndSeeAllListsTheSameItems() throws Exception {
        serve(listHomeData());
        HomeActivity home = signIn(start());

        // Adapter rows 1 and 3 are the News and Media sections of the list home.
        for (int row : new int[] {1, 3}) {
            RecyclerView sections = screen(home).requireView().findViewById(R.id.recyclerView);
            sections.scrollToPosition(row);
            // findViewHolderForAdapterPosition returns null until the scrolled-to row has been
            // laid out, hence the wait before reading it.
            waitFor("the row", () -> sections.findViewHolderForAdapterPosition(row) != null);
            RecyclerView.ViewHolder section = sections.findViewHolderForAdapterPosition(row);
            assertEquals(row == 1 ? "News" : "Media", ((TextView) section.itemView.findViewById(R.id.title_text)).getText().toString());
            List<String> items = titles(section.itemView.findViewById(R.id.item_list), R.id.content_title);
            assertFalse(items.isEmpty());
            // News is sorted by its "priority" key, ascending
            if (row == 1) assertEquals(List.of("Learner portal", "Ask the assistant", "Staff forum", "New: audio guide", "Start here"), items);

            section.itemView.findViewById(R.id.see_all_button).performClick();
            waitFor("see all", () -> screen(home) instanceof SeeAllFragment);
            // See all must list the same titles in the same order as the section's row; for News
            // that is the priority order checked above.
            assertEquals(items, titles(screen(home).requireView().findViewById(R.id.catalogue_view), R.id.content_title));
            home.onBackPressed();
            // Waits for the home to come back so the next pass finds a fresh section list.
            waitFor("home", () -> screen(home) instanceof HomeViewFragment);
        }
    }

    @Test
    public void losingTheNetworkDisablesHomeAndSearchAndOpensTheAccount() throws Exception {
        serve(listHomeData());
        HomeActivity home = signIn(start());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the legacy connectivity broadcast makes the home move to the
        // account screen and disable the tabs that need the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor("the account", () -> home.getNavController().getCurrentDestination().getId() == R.id.account);

        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu();
        assertFalse(menu.findItem(R.id.home).isEnabled());
        assertFalse(menu.findItem(R.id.search).isEnabled());
        assertTrue(menu.findItem(R.id.account).isEnabled());
    }
}

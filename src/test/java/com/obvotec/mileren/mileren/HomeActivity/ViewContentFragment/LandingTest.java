package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task.TaskAttachmentFragment;
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.task.TaskItemFragment;
import com.obvotec.mileren.mileren.R;
import com.obvotec.mileren.mileren.download.DownloadState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppTest;

/** Video, audio, task and catalogue item landings, started from the launcher, signed in. */
public class LandingTest extends AppTest {

    /** Taps an item of the catalogue (its ce:// action) and returns the screen it opens. */
    private Fragment open(HomeActivity home, String id) {
        home.getHomeController().handleActionUri("ce://" + id);
        // The landing attaches its view asynchronously, so the test waits before returning the
        // screen.
        waitFor("the screen", () -> HomeTest.screen(home).getView() != null);
        return HomeTest.screen(home);
    }

    private static Player play(Fragment landing) {
        TextView action = landing.requireView().findViewById(R.id.action_button);
        // The button must read Play before it is tapped; any other label fails the test here.
        assertEquals("Play", action.getText().toString());
        action.performClick();
        PlayerView view = landing.requireView().findViewById(R.id.player_view);
        // The player is attached to the view asynchronously after the click, so the test waits for
        // it.
        waitFor("the player", () -> view.getPlayer() != null);
        return view.getPlayer();
    }

    private static void run(int seconds) throws InterruptedException {
        // Four steps per second: each step advances the looper clock by 250 ms and sleeps 25 ms of
        // real time so background threads can progress. For example, run(6) is 24 steps, about 6 s
        // of looper time and 0.6 s of wall time.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    private long completed(String id) {
        // Counts statements whose verb id ends in /completed and whose object id ends in "/" plus
        // the id; an object ending in /item-video-2 does not count for item-video.
        return server.statements().stream().filter(s -> s.body().getAsJsonObject("verb").get("id").getAsString().endsWith("/completed")
                && s.body().getAsJsonObject("object").get("id").getAsString().endsWith("/" + id)).count();
    }

    /** Opens the attachments sheet through the button and returns its row texts. */
    private static String rows(HomeActivity home, View button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The sheet is looked up by its fragment tag, and that lookup is repeated below to reach
        // its list.
        waitFor("the sheet", () -> home.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        RecyclerView list = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet")).requireView().findViewById(R.id.recyclerView);
        waitFor("the rows", () -> list.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        // Each row is a TextView, and the texts are joined with a trailing ';', giving strings
        // such as "guide.html;terms.html;".
        for (int i = 0; i < list.getChildCount(); i++) names.append(((TextView) list.getChildAt(i)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void aVideoIsStreamedFromTheContentHostWithItsTokenAndReachingTheOutroSendsCompletedOnce() throws Exception {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        Fragment video = open(home, "item-video");
        assertTrue(video instanceof VideoLandingFragment);

        Uri source = play(video).getCurrentMediaItem().playbackProperties.uri;
        assertEquals(server.host("content"), source.getHost());
        assertEquals("/item-video/welcome.wav", source.getPath());
        // The server records requests as lines that start with the method and URL and end with the
        // status, so this prefix together with a trailing 200 matches a successful fetch carrying
        // the player's token.
        String fetched = "GET " + server.host("content") + "/item-video/welcome.wav?access_token=" + source.getQueryParameter("access_token");
        waitFor("the stream", () -> server.requests().stream().anyMatch(r -> r.startsWith(fetched) && r.endsWith("200")));

        // Six seconds of playback reaches the outro; the extra four seconds after the first
        // completed statement check that it is not sent a second time.
        run(6);
        waitFor("completed", () -> completed("item-video") > 0);
        run(4);
        assertEquals(1, completed("item-video"));
    }

    @Test
    public void aDownloadedVideoIsPlayedFromItsFile() {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        VideoLandingFragment video = (VideoLandingFragment) open(home, "item-video");
        View icon = video.requireView().findViewById(R.id.action_icon);

        icon.performClick();
        // Waits until the Realm record reports the download as finished, since the download itself
        // runs asynchronously.
        waitFor("the download", () -> app.getRealmStore().getCatalogueItem("item-video").getDownloadStateEnum() == DownloadState.DOWNLOADED);
        assertEquals(R.drawable.ic_delete, shadowOf(icon.getBackground()).getCreatedFromResId());
        // With no active network, playback must come from the stored file; the next assertions
        // check its file scheme and its path under the files directory.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Uri source = play(video).getCurrentMediaItem().playbackProperties.uri;
        assertEquals("file", source.getScheme());
        assertTrue(source.getPath().endsWith(app.getFilesDir().getPath() + "/content/item-video/welcome.wav"));

        View fullscreen = video.requireView().findViewById(R.id.fullscreen_button);
        // The first tap opens a fullscreen dialog, and the second must put the player view back
        // into its container.
        fullscreen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fullscreen.performClick();
        assertEquals(video.requireView().findViewById(R.id.player_container), video.requireView().findViewById(R.id.player_view).getParent());
    }

    @Test
    public void audioResumesAtThePositionSavedWhenItWasLeft() throws Exception {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        Fragment audio = open(home, "item-audio");
        assertTrue(audio instanceof AudioLandingFragment);
        Player first = play(audio);
        assertEquals(0, first.getCurrentPosition());
        run(4);
        long end = first.getCurrentPosition();
        assertTrue(end >= 1000);

        home.onBackPressed();
        waitFor("the way back", () -> !(HomeTest.screen(home) instanceof AudioLandingFragment));
        // Saved in whole seconds; a seek to the very end may land 1 ms before it.
        assertEquals(end / 1000 * 1000, play(open(home, "item-audio")).getCurrentPosition(), 1.0);
    }

    @Test
    public void aTaskShowsItsCommentsAndItsAttachments() {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        TaskLandingFragment task = (TaskLandingFragment) open(home, "item-task");
        // The task landing shows exactly two child pages, one for comments and one for
        // attachments, and the loop below checks each by its type.
        waitFor("the pages", () -> task.getChildFragmentManager().getFragments().size() == 2);

        for (Fragment page : task.getChildFragmentManager().getFragments()) {
            if (page instanceof TaskItemFragment) {
                RecyclerView comments = page.requireView().findViewById(R.id.comments_list);
                assertEquals(2, comments.getAdapter().getItemCount());
            } else {
                assertTrue(page instanceof TaskAttachmentFragment);
                TextView text = page.requireView().findViewById(R.id.content_txt);
                assertTrue(text.getText().toString().endsWith("Describe what happened, what you learned and what you would change."));
                TextView button = page.requireView().findViewById(R.id.attachment_btn);
                assertEquals("1 attachment", button.getText().toString());
                // The single attachment's name must be the only row in the sheet.
                assertEquals("My reflection.txt;", rows(home, button));
            }
        }
    }

    @Test
    public void aCatalogueItemOpensItsLandingWhoseSheetListsItsAttachmentsAndOpensOne() throws Exception {
        // Adds two attachment files to a copy of the sample data and serves that copy, so the file
        // item has exactly two attachments to list.
        Path data = copyOfSampleData();
        Files.createDirectories(data.resolve("content/item-file/attachments"));
        Files.writeString(data.resolve("content/item-file/attachments/guide.html"), "<p>guide</p>");
        Files.writeString(data.resolve("content/item-file/attachments/terms.html"), "<p>terms</p>");
        serve(data);
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        Fragment landing = open(home, "item-file");
        assertTrue(landing instanceof FileLandingFragment);
        TextView button = landing.requireView().findViewById(R.id.attachment_btn);
        // The button becomes visible only after the attachments have loaded.
        waitFor("the attachments", () -> button.getVisibility() == View.VISIBLE);
        assertEquals("2 attachments", button.getText().toString());

        assertEquals("guide.html;terms.html;", rows(home, button));
        RecyclerView list = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet")).requireView().findViewById(R.id.recyclerView);
        // Tapping the first row must start an ACTION_VIEW intent whose path points at guide.html
        // on the server.
        list.getChildAt(0).performClick();
        waitFor("the browser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("/item-file/attachments/guide.html", view.getData().getPath());
    }
}

/*
 * Exercises opening catalogue content through the home controller, with a fake server behind the
 * app. Each test optionally edits the signed-in user's server JSON and signs in, or stays signed
 * out. It then navigates to an item or hands an action URI to the controller, drains the main
 * looper, and inspects the resulting fragment, dialog, started activity or server request log. The
 * open and screen helpers both idle the looper before reading the current screen, because
 * navigation is posted rather than run at once. The signature helper recomputes the HMAC the app
 * puts on single-sign-on URLs, and match pulls the signed parts out of a loaded URL.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.ChatBotActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.LearnerPortalActivity;
import com.obvotec.mileren.mileren.R;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.download.DownloadState;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AppTest;

/** Image, event, curriculum, forum, chat bot and learner portal, opened from the home controller. */
public class OpenContentTest extends AppTest {
    /**
     * Key into server.users(). Two tests remove entries from this user's JSON before signing in,
     * to shape what the fake server reports.
     */
    private static final String ANN = "ann.learner@example.com";

    /**
     * Looks the item up by id in the realm store and returns whatever fragment is on screen once
     * the posted navigation has run.
     */
    private Fragment open(HomeActivity home, String itemId) {
        home.getHomeController().navigateToItem(app.getRealmStore().getCatalogueItem(itemId), true);
        return screen(home);
    }

    /**
     * Idling first lets pending fragment transactions commit. Without it, HomeTest.screen could
     * still return the screen shown before the navigation.
     */
    private static Fragment screen(HomeActivity home) {
        ShadowLooper.idleMainLooper();
        return HomeTest.screen(home);
    }

    /**
     * Gives the lowercase hex HMAC-SHA256 of the UTF-8 text, keyed by the UTF-8 bytes of the
     * scope's API key. Each of the 32 digest bytes is written with %02x, so the result is always
     * 64 characters of 0-9a-f, the form the [0-9a-f]+ groups below capture.
     */
    private String signature(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(app.getApplicationScope().getApiKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Uses find, so an unanchored pattern may match anywhere in the text. On failure the message
     * is the whole text, which shows the URL that was actually loaded.
     */
    private static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m;
    }

    @Test
    public void aCurriculumListsItsStepsInOrderAndALockedStepOnlyShowsTheLockedDialog() {
        // With the first step's completion gone, the second step is expected to be locked.
        server.users().get(ANN).getAsJsonObject("completions").remove("item-pdf");
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        CurriculumLandingFragment curriculum = (CurriculumLandingFragment) open(home, "item-curriculum");
        // Opening the curriculum enrols the learner on its own. Waiting for that request keeps it
        // from racing the taps below.
        waitFor("the auto-enrolment", () -> server.requests().stream().anyMatch(r -> r.startsWith("POST papi.example/EnrolLearner")));

        assertEquals(List.of("item-pdf", "item-tincan", "item-link"), curriculum.getCatalogueItems().stream().map(Course::getId).collect(Collectors.toList()));
        RecyclerView lessons = curriculum.requireView().findViewById(R.id.lessons);
        ContentAdapter adapter = (ContentAdapter) lessons.getAdapter();
        // A single view holder is reused. Binding position 1 and then position 0 rebinds the same
        // row, so its click handling and colour always follow the last bind.
        ContentAdapter.ContentViewHolder row = adapter.onCreateViewHolder(lessons, 0);
        adapter.onBindViewHolder(row, 1);
        row.itemView.performClick();
        assertEquals("Locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Still the same fragment, so tapping a locked step must not navigate anywhere.
        assertSame(curriculum, screen(home));

        adapter.onBindViewHolder(row, 0);
        assertEquals(app.getColor(R.color.default_text), ((TextView) row.itemView.findViewById(R.id.titleText)).getCurrentTextColor());
        row.itemView.performClick();
        assertTrue(screen(home) instanceof FileLandingFragment);

        // After this call every course in the curriculum's list reports not hidden, whatever its
        // earlier lock state was.
        adapter.enableAllItems();
        assertTrue(curriculum.getCatalogueItems().stream().noneMatch(Course::isHidden));
    }

    @Test
    public void anEventSessionTakesAnEnrolmentBeforeItsDeadlineAndRefusesOneAfter() {
        // With no stored enrolment on the past session, only its deadline decides. The test
        // expects showSessionActions to show no enrolment dialog for it.
        server.users().get(ANN).getAsJsonObject("sessions").remove("session-past");
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        EventItemFragment event = (EventItemFragment) open(home, "item-event");

        event.showSessionActions("session-past");
        // The dialog is added through a fragment transaction, so the looper must drain before
        // findFragmentByTag can see it.
        ShadowLooper.idleMainLooper();
        assertNull(event.getChildFragmentManager().findFragmentByTag("EnrolActionDialogFragment"));

        event.showSessionActions("session-open");
        ShadowLooper.idleMainLooper();
        EnrolActionDialogFragment confirm = (EnrolActionDialogFragment) event.getChildFragmentManager().findFragmentByTag("EnrolActionDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The enrolment is finished once the stored open session reports 9 available seats. This
        // means the reply has been written back to the realm store, not just sent.
        waitFor("the seat", () -> app.getRealmStore().getCatalogueItem("item-event").getSessions().where().equalTo("id", "session-open").findFirst().getAvailableSeats() == 9);

        assertTrue(server.requests().contains("POST papi.example/SetUserSessionEnrollment -> 204"));
        RecyclerView sessions = event.requireView().findViewById(R.id.sessions_list);
        SessionAdapter adapter = (SessionAdapter) sessions.getAdapter();
        SessionAdapter.SessionViewHolder row = adapter.onCreateViewHolder(sessions, 0);
        // Position 1 is expected to be the open session, and its seat text comes from the stored
        // count of 9.
        adapter.onBindViewHolder(row, 1);
        assertEquals("9 seats available", ((TextView) row.itemView.findViewById(R.id.event_seats)).getText().toString());
    }

    @Test
    public void anImageOpensInTheImageScreenOnceDownloaded() {
        HomeActivity home = HomeTest.start();
        Course image = app.getRealmStore().getCatalogueItem("item-image");
        // The first open of an image that is not yet downloaded only starts its download. The
        // screen check is made after a second open, once the state is DOWNLOADED.
        home.getHomeController().openItem(image, true);
        waitFor("the download", () -> app.getRealmStore().getCatalogueItem("item-image").getDownloadStateEnum() == DownloadState.DOWNLOADED);

        home.getHomeController().openItem(app.getRealmStore().getCatalogueItem("item-image"), true);
        ImageView view = ((ImageFragment) screen(home)).requireView().findViewById(R.id.image_view);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void aLinkItemOpenedFromItsLandingGoesToTheBrowserAndCountsAsCompleted() {
        HomeActivity home = HomeTest.signIn(HomeTest.start());
        Fragment landing = open(home, "item-link");
        landing.requireView().findViewById(R.id.enrol_button).performClick();

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/guidance", browser.getDataString());
        // The completion reaches the server as a statement sent asynchronously, so the test polls
        // until both the verb id and the object id match.
        waitFor("the completed statement", () -> server.statements().stream().anyMatch(s -> s.body().getAsJsonObject("verb").get("id").getAsString().endsWith("/completed")
                && s.body().getAsJsonObject("object").get("id").getAsString().endsWith("/item-link")));
    }

    @Test
    public void theForumRefusesASignedOutUser() {
        // Unlike the other tests, this home is never signed in.
        HomeActivity home = HomeTest.start();
        Fragment before = screen(home);

        home.getHomeController().handleActionUri("forum://?loc=https%3A%2F%2Fforum.example%2Fsession%2Fsso");

        // A refused guest stays on the same screen and gets the guest-mode toast, with no
        // navigation.
        assertSame(before, screen(home));
        assertEquals(app.getString(R.string.guest_mode_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePortalForumAndChatBotOpenWithUrlsSignedByTheScopeKey() throws Exception {
        HomeActivity home = HomeTest.signIn(HomeTest.start());

        home.getHomeController().handleActionUri("learner-portal://?loc=https%3A%2F%2Fportal.example%2F");
        LearnerPortalActivity portal = launchNext(home);
        // Group 1 is the hex HMAC and group 2 the URL-encoded Base64 payload. The signature covers
        // the Base64 text itself, not the decoded user and expiry string.
        Matcher sso = match("/#/access/sso/callback/hash/([0-9a-f]+)\\?sso=(.+)$", shadowOf(portal.webView).getLastLoadedUrl());
        assertEquals(signature(Uri.decode(sso.group(2))), sso.group(1));
        assertTrue(new String(Base64.decode(Uri.decode(sso.group(2)), Base64.DEFAULT)).startsWith("user=" + ANN + "&exp="));

        // The action URI carries its own key parameter, but the expected signature below is still
        // computed with the scope's API key.
        home.getHomeController().handleActionUri("chatbot://?loc=https%3A%2F%2Fbot.example%2Fchat&key=demo-hmac-key-9d2b");
        ChatBotActivity bot = launchNext(home);
        WebView botView = ((ChatBotFragment) bot.getSupportFragmentManager().getFragments().get(0)).webView;
        // The signed text is everything before &signature, that is the bot URL plus the first_name
        // and userid query.
        Matcher chat = match("^(https://bot.example/chat\\?first_name=Ann&userid=" + ANN + ")&signature=([0-9a-f]+)$", shadowOf(botView).getLastLoadedUrl());
        assertEquals(signature(chat.group(1)), chat.group(2));

        // The forum first loads the loc URL unsigned. Signing happens only when the forum's SSO
        // request comes back through the web view client.
        home.getHomeController().handleActionUri("forum://?loc=https%3A%2F%2Fforum.example%2Fsession%2Fsso");
        WebView forum = ((ForumFragment) screen(home)).webView;
        assertEquals("https://forum.example/session/sso", shadowOf(forum).getLastLoadedUrl());
        // Builds the request the forum side would send: Base64 without line wraps of a nonce and a
        // return URL, signed with the same helper.
        String request = Base64.encodeToString(("nonce=n42&return_sso_url=" + Uri.encode("https://forum.example/session/sso_login")).getBytes(), Base64.NO_WRAP);
        // Returning true means the client takes over this load, answering it by loading the return
        // URL with a signed reply.
        assertTrue(shadowOf(forum).getWebViewClient().shouldOverrideUrlLoading(forum, "https://sso.example/?sso=" + Uri.encode(request) + "&sig=" + signature(request)));
        Matcher reply = match("^https://forum.example/session/sso_login\\?sso=(.+)&sig=([0-9a-f]+)$", shadowOf(forum).getLastLoadedUrl());
        String payload = Uri.decode(reply.group(1));
        assertEquals(signature(payload), reply.group(2));
        // The reply payload echoes the request's nonce n42 before the user's external id, which
        // ties the answer to that request.
        assertTrue(new String(Base64.decode(payload, Base64.DEFAULT)).startsWith("nonce=n42&external_id="));
    }
}

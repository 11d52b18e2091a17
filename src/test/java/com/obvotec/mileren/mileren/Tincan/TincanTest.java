package com.obvotec.mileren.mileren.Tincan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.tracking.ActivityLog;
import com.obvotec.mileren.mileren.tracking.ActivityState;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubs.AppTest;

/** The TinCan/SCORM player, its local server and the xAPI statements and states, opened from a downloaded item. */
public class TincanTest extends AppTest {
    /**
     * Activity id of the TinCan sample; the launch URL and the completed statement must both carry
     * it.
     */
    private static final String AID = "https://mileren.example/activities/item-tincan";
    private HomeActivity home;
    private TincanContentActivity player;

    /** Downloads an item through the app's download manager. */
    public static void download(MilerenApplication app, String id) {
        app.getDownloadManager().addDownloadTask(app.getRealmStore().getCatalogueItem(id), false);
        // Polls the stored item, read again each time, until its download state turns
        // "DOWNLOADED".
        waitFor("the download", () -> "DOWNLOADED".equals(app.getRealmStore().getCatalogueItem(id).getDownloadState()));
    }

    /** Signs in as ann, downloads the TinCan sample and opens it as a tap on the downloaded item does. */
    private TincanContentActivity play() {
        home = HomeTest.signIn(HomeTest.start());
        download(app, "item-tincan");
        home.getHomeController().openItem(app.getRealmStore().getCatalogueItem("item-tincan"), false);
        // The player is kept in the field so that `stopPlayer` can stop its server.
        return player = launchNext(home);
    }

    /** Plays the content's part: a request to the local server, answered with "code body". */
    private static String send(String method, String path, String body) throws Exception {
        // The fixed port matches the endpoint passed to the content, so these requests reach the
        // server the player started.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:4444/tincan/" + path).openConnection();
        c.setRequestMethod(method);
        // Asks for the connection to be closed after each answer, so no request reuses a socket
        // from an earlier one.
        c.setRequestProperty("Connection", "close");
        if (body != null) {
            // Output must be enabled before `getOutputStream` is called, or the call throws.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        // An empty body gives just the code and a space, e.g. "204 ". `getInputStream` throws for
        // codes of 400 and up, so error codes are read without this helper.
        return c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    private Course item() {
        // Read from the store on each call, so `waitFor` sees changes written by the player.
        return app.getRealmStore().getCatalogueItem("item-tincan");
    }

    @After
    public void stopPlayer() {
        // `player` stays null in tests that never open the player.
        if (player != null) player.server.stop();
    }

    @Test
    public void tincanAndScormPackagesLaunchWithEndpointActorAndActivityId() throws Exception {
        Uri tincan = Uri.parse(shadowOf(play().webView).getLastLoadedUrl());
        assertEquals("/content/index.html", tincan.getPath());
        assertEquals("http://127.0.0.1:4444/tincan/", tincan.getQueryParameter("endpoint"));
        assertEquals(app.currentUser().getLrsConfig().getAgent(), tincan.getQueryParameter("actor"));
        assertEquals(AID, tincan.getQueryParameter("activity_id"));
        // a link from one page of the content to another stays in the player
        assertFalse(shadowOf(player.webView).getWebViewClient().shouldOverrideUrlLoading(player.webView, "http://127.0.0.1:4444/content/page2.html"));
        // The SCORM player below uses the same port, so the first server is stopped before the
        // second player starts.
        player.server.stop();

        // Gson's `fromJson` reads the unquoted names and single-quoted strings here.
        Course scorm = new Gson().fromJson("{Id: 'item-scorm', Name: 'SCORM module', Type: 'scorm', FriendlyType: 'eLearning',"
                + " ActivityId: 'https://mileren.example/activities/item-scorm', Completion: 'NotAttempted'}", Course.class);
        scorm.setPrimaryKey("item-scorm");
        app.getRealmStore().getRealm().executeTransaction(r -> r.copyToRealmOrUpdate(scorm));
        File dir = new File(app.getFilesDir(), "content/item-scorm/pkg");
        dir.mkdirs();
        // One resource whose href, taken from the pkg folder and seen from the bridge page, gives
        // launch_path "../content/pkg/sco/start.html".
        Files.writeString(new File(dir, "imsmanifest.xml").toPath(), "<manifest><resources>\n"
                + "<resource identifier='r1' href='sco/start.html'/></resources></manifest>");
        home.getHomeController().launchTincanContent(app.getRealmStore().getCatalogueItem("item-scorm"), true);
        player = launchNext(home);
        Uri launch = Uri.parse(shadowOf(player.webView).getLastLoadedUrl());
        assertEquals("/bridge/.orbit/bridge/index.html", launch.getPath());
        assertEquals("../content/pkg/sco/start.html", launch.getQueryParameter("launch_path"));
        assertEquals("http://127.0.0.1:4444/tincan/", launch.getQueryParameter("endpoint"));
        assertEquals(app.currentUser().getLrsConfig().getAgent(), launch.getQueryParameter("actor"));
        assertEquals("https://mileren.example/activities/item-scorm", launch.getQueryParameter("activity_id"));
    }

    @Test
    public void aFocusItemInTheSettingsOpensOnHomeAndLaunchesItsActivity() throws Exception {
        // Works on a copy so the edit to settings.json does not change the shared sample data; the
        // focus ref replaces the intro one.
        Path data = copyOfSampleData(), settings = data.resolve("consul/kv/app/mileren/settings.json");
        Files.writeString(settings, Files.readString(settings).replace("\"ref\": \"intro\"", "\"ref\": \"focus\""));
        serve(data);
        home = HomeTest.start();
        // Waits for the URL as well, since the fragment can be on screen before its WebView has
        // loaded anything.
        waitFor("the focused item", () -> HomeTest.screen(home) instanceof FocusedTinCanFragment
                && shadowOf(((FocusedTinCanFragment) HomeTest.screen(home)).webView).getLastLoadedUrl() != null);

        Uri launch = Uri.parse(shadowOf(((FocusedTinCanFragment) HomeTest.screen(home)).webView).getLastLoadedUrl());
        assertEquals(AID, launch.getQueryParameter("activity_id"));

        // the content's window.close() leaves the focused item for the tab under it
        WebView focused = ((FocusedTinCanFragment) HomeTest.screen(home)).webView;
        shadowOf(focused).getWebViewClient().shouldOverrideUrlLoading(focused, "app://close");
        waitFor("the focused item closed", () -> !(HomeTest.screen(home) instanceof FocusedTinCanFragment));
    }

    @Test
    public void aPostedStatementIsCachedAndOnSyncReachesTheLrsAndCompletesTheItem() throws Exception {
        play();
        // The fixed id lets the test find this exact statement at the LRS after the sync.
        String statement = "{\"id\": \"6f1c2a3e-0d4b-4c1e-9a7f-2b8e5d9c0a11\", \"actor\": " + app.currentUser().getLrsConfig().getAgent() + ", \"verb\": {\"id\": "
                + "\"http://adlnet.gov/expapi/verbs/completed\"}, \"object\": {\"id\": \"" + AID + "\", \"objectType\": \"Activity\"}}";

        assertEquals("204 ", send("POST", "statements", statement));
        // The item is already completed from the cached statement, before any sync has run.
        waitFor("the statement cached", () -> "Completed".equals(item().getCompletion()));
        // A one-element array lets the callback set a flag that the lambda passed to `waitFor` can
        // read.
        boolean[] synced = {false};
        app.getCatalogueService().syncCatalogue(success -> synced[0] = success);
        waitFor("the sync", () -> synced[0]);

        assertTrue(server.statements().stream().anyMatch(s -> s.body().get("id").getAsString().equals("6f1c2a3e-0d4b-4c1e-9a7f-2b8e5d9c0a11")));
        // A successful sync leaves no cached statements.
        assertEquals(0, app.getRealmStore().getRealm().where(ActivityLog.class).count());
        assertEquals("Completed", item().getCompletion());
    }

    @Test
    public void aBatchTheLrsRejectsStaysCachedAndTheCatalogueSyncStillFinishes() {
        home = HomeTest.signIn(HomeTest.start());
        // The token is changed inside a transaction because it belongs to a stored object; the LRS
        // refuses it.
        app.getRealmStore().getRealm().executeTransaction(r -> app.getLrsConfig().setAuthToken("revoked"));
        app.getStatementCacheService().recordStatement("{\"verb\": {\"id\": \"http://adlnet.gov/expapi/verbs/experienced\"}}");
        boolean[] synced = {false};
        app.getCatalogueService().syncCatalogue(success -> synced[0] = success);
        waitFor("the sync", () -> synced[0]);

        // The refused statement is still in the cache even though the sync finished.
        assertEquals(1, app.getRealmStore().getRealm().where(ActivityLog.class).count());
    }

    @Test
    public void aStatementRecordedWhileABatchIsOnItsWayIsSentByTheSameSyncAndOneThatIsNoObjectIsKept() {
        home = HomeTest.signIn(HomeTest.start());
        StatementCacheService statements = app.getStatementCacheService();
        String agent = app.currentUser().getLrsConfig().getAgent();
        boolean[] synced = {false};
        statements.recordStatement("{\"id\": \"s-1\", \"actor\": " + agent + ", \"verb\": {\"id\": \"http://adlnet.gov/expapi/verbs/experienced\"}}");
        // The Kotlin callback must return `Unit.INSTANCE`.
        statements.startSync(() -> { synced[0] = true; return Unit.INSTANCE; });
        // Recorded after the sync has started, yet the LRS receives s-1 and then s-2, and the
        // cache ends empty.
        statements.recordStatement("{\"id\": \"s-2\", \"actor\": " + agent + ", \"verb\": {\"id\": \"http://adlnet.gov/expapi/verbs/experienced\"}}");
        waitFor("the sync", () -> synced[0]);

        assertEquals(0, app.getRealmStore().getRealm().where(ActivityLog.class).count());
        assertEquals(List.of("s-1", "s-2"), server.statements().stream().map(s -> s.body().get("id").getAsString()).collect(Collectors.toList()));

        statements.recordStatement("\"not an object\"");
        // An unterminated JSON array is handed straight to the cache, next to a value that is not
        // an object.
        statements.cacheStatements("[{\"id\": \"s-3\"");
        // Runs the work queued on the main looper, so that the count below reflects both calls.
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.getRealmStore().getRealm().where(ActivityLog.class).count());
    }

    @Test
    public void aStatePutToTheLocalServerReplacesTheOneOfItsKeyAndIsReturnedByAGetWithThatKeyOnly() throws Exception {
        play();
        // State key prefix: URL-encoded activity id, registration r-1, and the stateId appended
        // per request.
        String key = "activities/state?activityId=" + URLEncoder.encode(AID, UTF_8) + "&registration=r-1&stateId=";

        assertEquals("204 ", send("PUT", key + "bookmark", "{\"page\": 2}"));
        // The second PUT to the same key replaces the first; the GET returns page 3 and only one
        // row exists for r-1.
        assertEquals("204 ", send("PUT", key + "bookmark", "{\"page\": 3}"));
        assertEquals("200 {\"page\": 3}", send("GET", key + "bookmark", null));
        assertEquals(1, app.getRealmStore().getRealm().where(ActivityState.class).equalTo("registration", "r-1").count());
        // No "suspend" state was ever put, so the server answers 404; the code is read directly
        // because `send` would throw on it.
        assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:4444/tincan/" + key + "suspend").openConnection()).getResponseCode());
    }

    @Test
    public void androidEndContentRecordsCompletion() {
        // The player registers its bridge under the JavaScript name "Android".
        Object bridge = shadowOf(play().webView).getJavascriptInterface("Android");
        ((TincanContentActivity.ContentBridge) bridge).endContent("");
        // `endContent` has to produce a completed statement for AID that reaches the LRS without
        // the test starting a sync.
        waitFor("the completed statement at the LRS", () -> server.statements().stream()
                .anyMatch(s -> s.body().toString().contains("verbs/completed") && s.body().toString().contains(AID)));
        assertEquals("Completed", item().getCompletion());
    }
}

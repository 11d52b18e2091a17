/*
 * Checks what StartupActivity does before it hands over. It fills the Realm store, writes the
 * legal files, loads translations, scope and theme, and then starts HomeActivity. Other tests
 * check what happens when the theme call fails, the resources are missing or broken, the resource
 * sha is unchanged, or there is no network. start builds the activity and waits until it queues
 * its next activity without launching it. zipRequests counts server requests for the resources
 * zip.
 */
package com.obvotec.mileren.mileren.StartUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewFragment;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.OfflineActivity;
import com.obvotec.mileren.mileren.course.Course;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.AppTest;

public class StartupTest extends AppTest {
    private StartupActivity start() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Unlike HomeTest.start, this one stops at the queued intent so the test can inspect it.
        waitFor("the next screen", () -> shadowOf(startup).peekNextStartedActivity() != null);
        return startup;
    }

    private long zipRequests() {
        return server.requests().stream().filter(r -> r.contains("resources.zip")).count();
    }

    @Test
    public void startUpFillsTheStoreLoadsTranslationsAndOpensHome() {
        StartupActivity startup = start();

        assertEquals(HomeActivity.class.getName(), shadowOf(startup).peekNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getRealmStore().getApplicationServices().isEmpty());
        assertNotNull(app.getRealmStore().getApplicationConfig());
        assertFalse(app.getRealmStore().getRealm().where(Course.class).findAll().isEmpty());
        assertTrue(new File(app.getFilesDir(), "legal-info/order.txt").exists());
        // The loaded translations map the key "sign in" to "Log in".
        assertEquals("Log in", app.getTranslations().get("sign in"));
        assertEquals("demo", app.getApplicationScope().getEnv());
        assertTrue(app.getApplicationTheme().hasPrimaryColor());
    }

    @Test
    public void anUnchangedShaSkipsTheResourcesZip() {
        // Taken off the started-activity queue, which the two starts share, so the second start waits for its own.
        shadowOf(start()).getNextStartedActivity();
        assertEquals(1, zipRequests());

        start();
        // The second start reads the same sha as the stored one, so it makes no new zip request.
        assertEquals(1, zipRequests());
    }

    @Test
    public void aFailingThemeCallLeavesTheDefaultTheme() throws Exception {
        Path data = copyOfSampleData();
        // With theme.json gone, the theme call fails, yet home still opens and the theme keeps no
        // primary colour.
        Files.delete(data.resolve("consul/kv/app/mileren/theme.json"));
        serve(data);

        StartupActivity startup = start();

        assertEquals(HomeActivity.class.getName(), shadowOf(startup).peekNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getApplicationTheme().hasPrimaryColor());
    }

    @Test
    public void withoutResourcesOnTheServerStartUpStillOpensHome() throws Exception {
        Path data = copyOfSampleData();
        // Moving the resources folder means the server has no resources to give, and home must
        // open anyway.
        Files.move(data.resolve("content/mileren-app-resources"), data.resolve("content/moved-away"));
        serve(data);

        StartupActivity startup = start();

        assertEquals(HomeActivity.class.getName(), shadowOf(startup).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResourcesZipTheServerFailsStillOpensHome() throws Exception {
        Path data = copyOfSampleData(), resources = data.resolve("content/mileren-app-resources");
        // A changed sha forces a download, but the zip's source is moved away, so that one request
        // fails. The count of 1 shows there is no retry.
        Files.writeString(resources.resolve("en-mileren-resources.sha"), "0123abcd");
        Files.move(resources.resolve("en-mileren-resources"), data.resolve("content/moved-away"));
        serve(data);

        StartupActivity startup = start();

        assertEquals(1, zipRequests());
        assertEquals(HomeActivity.class.getName(), shadowOf(startup).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkAStoredCatalogueContinuesOfflineElseOfflineActivity() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Lets the start run two seconds of main-looper time without network before the broadcast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

        startup.sendBroadcast(change);
        waitFor("the offline screen", () -> shadowOf(startup).peekNextStartedActivity() != null);
        // With no catalogue stored yet, the broadcast leads to OfflineActivity.
        assertEquals(OfflineActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());

        // A start with the list home stores the catalogue; then a new process, without network.
        serve(HomeTest.listHomeData());
        shadowOf(cm).setActiveNetworkInfo(network);
        start();
        // Clears the app's in-memory state while the Realm store keeps the catalogue, which acts
        // as a new process.
        app.setApplicationScope(null);
        app.setApplicationTheme(null);
        app.setApplicationConfig(null);
        app.setServices(new ArrayList<>());
        shadowOf(cm).setActiveNetworkInfo(null);
        StartupActivity offline = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The same broadcast now lets startup go on to the home, which shows the list home from
        // the stored data.
        offline.sendBroadcast(change);
        waitFor("home", () -> shadowOf(offline).peekNextStartedActivity() != null);
        HomeActivity home = launchNext(offline);
        waitFor("the list home", () -> HomeTest.screen(home) instanceof HomeViewFragment);
    }
}

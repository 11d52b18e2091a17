/*
 * Base of the app's tests and of the start: runs the stand-in server (stubs/host/data unless a test
 * names another folder) on 127.0.0.1:443, where the hosts file and trust store of the build send the
 * app's fixed host names, and gives the app a fresh store for each test.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;

import com.obvotec.mileren.mileren.MilerenApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected MilerenApplication app;

    private Path data = Path.of("stubs/host/data");

    /** The data folder the server loads: the sample data unless the test serves another. */
    protected Path dataDir() {
        return data;
    }

    /** Restarts the server on another data folder. */
    protected void serve(Path dir) throws Exception {
        data = dir;
        stopServer();
        startServer();
    }

    /** A copy of the sample data, for a test that changes it. */
    public static Path copyOfSampleData() throws Exception {
        Path data = Files.createTempDirectory("data"), source = Path.of("stubs/host/data");
        for (Path p : Files.walk(source).collect(Collectors.toList())) {
            Path target = data.resolve(source.relativize(p).toString());
            if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
        }
        return data;
    }

    @Before
    public void startServer() throws Exception {
        Path certs = Path.of(System.getProperty("standin.dir", "target/stand-in"));
        server = StandInServer.start(dataDir(), StandInServer.sslContext(certs.resolve("server.p12"), "changeit".toCharArray()), 443);
        app = (MilerenApplication) RuntimeEnvironment.getApplication();
        app.getRealmStore().getRealm().executeTransaction(realm -> realm.deleteAll());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Takes the test's windows off the screen, so that work it left running cannot lay them out in the next test. */
    @After
    public void closeWindows() {
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }

    /** Runs the main looper (and so the app's callbacks from background work) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Creates, starts and resumes the activity the given one asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started by " + from);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Base class for the Robolectric tests. Before each test it starts the stub content server, makes
 * AsyncTask work run inline and reports external storage as mounted. After each test it tears down
 * every activity it launched and stops the server. Subclasses launch activities through launch or
 * follow so the controllers are recorded for teardown, and let posted work run with idle.
 */
package com.telnelio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.telnelio.stubs.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's hosts answered by stubs' ContentServer, tasks run at once, activities destroyed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final File STUBS = new File("stubs/files");
    protected ContentServer server;
    /**
     * Every controller created by launch; tearDown walks it to pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHosts() throws IOException {
        server = new ContentServer(STUBS).useAsProxy();
        // Runnable::run executes each task body at once on the calling thread, so idling the main
        // looper is enough to deliver its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Activities are torn down in the order they were launched.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Answers the app's hosts from root from now on. */
    protected void serve(File root) throws IOException {
        // Replaces the field, so tearDown stops the new server.
        server.stop();
        server = new ContentServer(root).useAsProxy();
    }

    /** A copy of the stub files that holds only the one at path. */
    protected static File only(String path) throws IOException {
        // Each call makes a fresh temporary directory, so tests never see one another's copies.
        File root = Files.createTempDirectory("hosts").toFile();
        File copy = new File(root, path);
        // Parent directories are created so that nested paths copy too.
        copy.getParentFile().mkdirs();
        Files.copy(new File(STUBS, path).toPath(), copy.toPath());
        return root;
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read the app's stored flags from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nzzy", 0);
    }

    protected static void idle(long millis) {
        // Moves the paused main looper forward by millis and runs every task due by then; idle(0)
        // runs only what is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so that work the click posts runs before the test checks anything.
        idle(0);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Idles once so work posted during setup, such as finished tasks' callbacks, has run
        // before the activity is returned.
        idle(0);
        return controller.get();
    }

    /** Starts the activity that from asked for last, as the system does. */
    protected Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}

/*
 * Base for the shell screen tests. A hook run before and after each test resets the static flags
 * and StatusTracker counters that the app keeps for the life of the JVM. Static helpers drain the
 * Robolectric main looper and read which fragment fills the main container or which activity was
 * started next. Subclasses call these helpers after acting on an activity, because posted work
 * runs only once the looper is idled.
 */
package com.draralio.app.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draralio.app.AppTest;
import com.draralio.app.R;
import com.draralio.app.net.AppUpdateUtils;
import com.draralio.app.ui.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;

import app.overlay.StatusTracker;

/** The shell's screens; the statics they set live as long as the JVM and are cleared around each test. */
public abstract class ShellTest extends AppTest {

    /**
     * The same reset runs before and after each test, so a test that fails midway still leaves the
     * statics cleared for the next one.
     */
    @Before
    @After
    public void forgetShellStatics() {
        AppUpdateUtils.dialogShown = false;
        MainActivity.startupTracked = false;
        StatusTracker.attemptCount = StatusTracker.successCount = StatusTracker.pendingCount = StatusTracker.errorCount = 0;
        StatusTracker.lastSource = StatusTracker.lastValue = StatusTracker.lastMessage = null;
        StatusTracker.lastStatus = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advancing the paused looper's clock also runs the posts that were delayed within the given
     * milliseconds.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen in the main screen's content. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The class name of the next screen the activity started. */
    protected static String started(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the one after it, and the call returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}

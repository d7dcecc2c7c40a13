/*
 * Base for tests that drive MainActivity under Robolectric on a tall screen. openTab logs in when
 * no session is stored, builds the activity and switches the bottom navigation. Every action that
 * can start work ends with settle, which waits until the request pool is idle and the main looper
 * has nothing left. Other helpers find views, fragments and tabs, collect visible texts, read
 * dialogs and keep each snackbar as it appears, since one may time out before a test looks at it.
 */
package com.draralio.app.history;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.AppTest;
import com.draralio.app.R;
import com.draralio.app.net.AppUpdateUtils;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app's screens in MainActivity, on a phone tall enough to lay out every row of a list. */
@Config(qualifiers = "h2000dp")
public abstract class ScreenTest extends AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /**
     * Filled by the listener from watchSnackbars in the order bars appear; a bar stays here after
     * it leaves the screen.
     */
    private final List<View> snackbars = new ArrayList<>();

    /** Logs Amira in, unless she is, and opens the app on one of the bottom navigation's tabs. */
    protected void openTab(int navId) throws Exception {
        // The session persists across openTab calls within a test, so a second call skips the
        // login.
        if (!SessionStore.hasSession(context)) logIn(AMIRA, AMIRA_PASSWORD);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Installed before navigating, so a snackbar shown by the first screen is also caught.
        watchSnackbars();
        main.bottomNav.setSelectedItemId(navId);
        settle();
    }

    @After
    public void quiet() throws Exception {
        // JUnit runs this before AppTest's cleanup, so work the test started finishes before the
        // statics are cleared.
        settle();
        // These static flags are reset, so the next test starts as a fresh process would.
        AppUpdateUtils.dialogShown = false;
        MainActivity.startupTracked = false;
    }

    /** Runs the main looper until no request is queued or running and nothing is left to post. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) RequestDispatcher.executor;
        // All three conditions must hold at once. A request that finishes posts to the looper, so
        // the looper is checked as well as the pool.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle());
    }

    protected <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /** The screen in the main container, and the History tab's child. */
    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected Fragment historyTab() {
        return shown().getChildFragmentManager().findFragmentById(R.id.history_container);
    }

    protected void selectTab(int position) throws InterruptedException {
        TabLayout tabs = view(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(position));
        settle();
    }

    /** The title the toolbar shows. */
    protected String title() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    protected void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    protected View row(RecyclerView list, int position) {
        // Only laid-out rows have a holder; the tall screen keeps every row of these lists laid
        // out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown texts under a view, e.g. main.getWindow().getDecorView() or a row. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view is skipped with everything under it, so the list holds only what a
        // user could see.
        if (root.getVisibility() != View.VISIBLE) return out;
        // A TextView or subclass such as a button adds its text, then a group's children are
        // walked depth first in child order.
        if (root instanceof TextView text) out.add(text.getText().toString());
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    protected List<String> screen() {
        return texts(main.getWindow().getDecorView());
    }

    /** The text of the snackbar shown last, or null; one that replaces another first waits for it to go. */
    protected String snackbar() {
        // Idling one second lets a bar that waits for the previous one to leave appear before the
        // last one is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return snackbars.isEmpty() ? null : ((TextView) last().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Presses the action of the snackbar shown last (it keeps working once the bar has gone). */
    protected void snackbarAction() throws InterruptedException {
        click(last().findViewById(com.google.android.material.R.id.snackbar_action));
    }

    private View last() {
        return snackbars.get(snackbars.size() - 1);
    }

    /**
     * Keeps each snackbar as it is put on the screen. The test clock runs on while requests are
     * awaited, so a snackbar may have timed out by the time a test looks.
     */
    private void watchSnackbars() {
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only children that contain the snackbar text view are kept; other views added to
                // the content view are ignored.
                if (child.findViewById(com.google.android.material.R.id.snackbar_text) != null) snackbars.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is not showing, so press fails at once if the expected
        // dialog never opened.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static void press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        settle();
    }

    protected static void confirm() throws InterruptedException {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}

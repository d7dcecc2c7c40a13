package com.draralio.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.a_2;
import androidx.fragment.app.o0_2;
import androidx.fragment.app.p0_2;
import androidx.fragment.app.w_2;

import appcore.AppHolder;

import collections.SetUtils;

import com.draralio.app.R;
import com.draralio.app.net.AppUpdateUtils;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Listener;
import com.draralio.app.net.Marker;
import com.draralio.app.net.NumberRanges;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.SessionStore;
import com.draralio.app.net.Telemetry;
import com.draralio.app.net.UpdatePromptCallback;
import com.draralio.app.net.UploadWorker;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.jobs.JobsFragment;
import com.draralio.app.ui.more.MessagesFragment;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.work.WorkFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.messaging.FirebaseMessaging;

import compat.ActivityDelegate;
import compat.BaseActivity;
import compat.ToolbarAppBar;
import compat.WindowCallback;
import compat.WindowDecorMarker;

import connectivity.ConnectivityWatcher;

import app.handlers.ActivityHost;
import app.handlers.BackPressCallback;
import handlers.BackStackWatcher;
import app.handlers.FcmTokenHandler;
import app.handlers.FrameMetricsListener;
import handlers.NavigationHost;
import app.handlers.StartupDrawListener;

import app.bridge2.Dispatcher;

import messaging.TokenRefreshTask;

import app.overlay.StatusTracker;

import progress.ShowHideTask;

import support.AppBar;
import app.bridge.CallbackAdapter;

import tasks.PendingTask;
import tasks.TaskRunners;
import tasks.TaskSource;

import work.ConstraintsBuilder;
import work.Diagnostics;
import work.PeriodicRequest;
import work.PeriodicRequestBuilder;
import work.PeriodicWorkBuilder;
import work.WorkConstraints;

import workrun.UniqueWorkChain;
import workrun.WorkScheduler;

import workspec.JobSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The main screen: bottom navigation, the fragment container, the toolbar, the top loading bar
 * and the offline banner. */
public class MainActivity extends BaseActivity implements ActivityHost, NavigationHost, Listener, Marker {

  /** Whether the first-draw listener has been considered in this process. */
  public static boolean startupTracked = false;

  public LinearProgressIndicator progressBar;
  public BottomNavigationView bottomNav;
  public boolean offline = false;
  /** Count shown in the offline banner's waiting text. */
  public int pendingCount = 0;
  /** Frame-metrics listener, attached while the activity is started. */
  public FrameMetricsListener frameListener;
  public HandlerThread frameThread;
  /** Default-network callback, registered while the activity is started. */
  public ConnectivityWatcher networkCallback;
  public volatile String tag = "MainActivity";

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a session, go to the login screen instead.
    if (!SessionStore.hasSession(getApplicationContext())) {
      startActivity(new Intent(this, LoginActivity.class));
      finish();
      return;
    }
    setContentView(R.layout.activity_main);

    // The capture was marked running but its service is not alive: clear the flag and record
    // whether the phone stopped it (only when the stored version matches).
    Context appContext = getApplicationContext();
    SharedPreferences guard =
        appContext.getApplicationContext().getSharedPreferences("draralio_capture_guard", 0);
    // A missing version reads as 22, so the flag is cleared and only a stored 22 or no version
    // counts as stopped by the phone.
    if (guard.getBoolean("running", false) && !StatusTracker.active) {
      // Example: stored version 22 or none gives autoStop false, stopped_by_phone true and one
      // capture_killed count; any other version gives stopped_by_phone false and no count.
      boolean autoStop = guard.getInt("version", 22) != 22;
      guard.edit()
          .putBoolean("running", false)
          .putBoolean("stopped_by_phone", !autoStop)
          .apply();
      if (!autoStop) {
        Telemetry.addCount(
            1, appContext, "capture_killed");
      }
    }

    // Daily telemetry upload as unique periodic work.
    Context workContext = getApplicationContext();
    HashMap counters = Telemetry.counters;
    TimeUnit unit = TimeUnit.HOURS;
    PeriodicRequestBuilder builder = new PeriodicWorkBuilder(Telemetry.SendWorker.class);
    JobSpec spec = builder.spec;
    // 24 hours is 86,400,000 ms, above the 900,000 ms floor, so the interval stays at 24 hours.
    long flex = unit.toMillis(24L);
    long minInterval = 900000L;
    if (flex < 900000L) {
      Diagnostics.get();
    }
    long interval;
    if (flex < 900000L) {
      interval = 900000L;
    } else {
      interval = flex;
    }
    if (flex < 900000L) {
      flex = 900000L;
    }
    if (interval < 900000L) {
      Diagnostics.get();
    }
    spec.intervalDuration = interval >= 900000L ? interval : minInterval;
    if (flex < 300000L) {
      Diagnostics.get();
    }
    if (flex > spec.intervalDuration) {
      Diagnostics.get();
    }
    // Flex is clamped into [300,000 ms, interval]; with 24 hours for both, it stays at 86,400,000
    // ms.
    spec.flexDuration = NumberRanges.coerceIn(flex, 300000L, spec.intervalDuration);
    ConstraintsBuilder constraintsBuilder = new ConstraintsBuilder();
    constraintsBuilder.networkType = 2;
    Set triggers = SetUtils.toSet(constraintsBuilder.triggers);
    int networkType = constraintsBuilder.networkType;
    WorkConstraints constraints =
        new WorkConstraints(networkType, false, false, false, false, -1L, -1L, triggers);
    builder.spec.constraints = constraints;
    PeriodicRequest request = (PeriodicRequest) builder.build();
    WorkScheduler scheduler = WorkScheduler.getInstance(workContext.getApplicationContext());
    // This runs on every onCreate; the fixed unique name "telemetry" ties every call to the same
    // work entry.
    new UniqueWorkChain(scheduler, "telemetry", 2, Collections.singletonList(request)).enqueue();

    // Watch the first draw only for launches shortly after process start.
    if (!startupTracked) {
      // The flag is set before the time check, so a launch outside the window disables tracking
      // for the rest of the process.
      startupTracked = true;
      // Only launches within 10,000 ms of process start attach the first-draw listener.
      if (SystemClock.uptimeMillis() - android.os.Process.getStartUptimeMillis() <= 10_000L) {
        View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnDrawListener(new StartupDrawListener(this, decor));
      }
    }

    // Fragment lifecycle callbacks.
    o0_2 fragmentManager = J.t();
    Dispatcher lifecycleCallbacks = new Dispatcher(this);
    ((CopyOnWriteArrayList) fragmentManager.n.s).add(new androidx.fragment.app.d0_2(lifecycleCallbacks));

    // Install the toolbar as the action bar.
    MaterialToolbar toolbar = findViewById(R.id.toolbar);
    ActivityDelegate delegate = (ActivityDelegate) getDelegate();
    // The toolbar is installed only when the delegate's host is an Activity.
    if (delegate.host instanceof Activity) {
      delegate.installDecor();
      AppBar current = delegate.actionBar;
      // A window-decor action bar cannot be replaced by the toolbar, so this throws.
      if (current instanceof WindowDecorMarker) {
        throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
      }
      delegate.menuInflater = null;
      if (current != null) {
        // The old action bar is destroyed before the toolbar bar takes its place.
        current.destroy();
      }
      delegate.actionBar = null;
      if (toolbar != null) {
        Object host = delegate.host;
        CharSequence title = host instanceof Activity ? ((Activity) host).getTitle() : delegate.title;
        WindowCallback windowCallback = delegate.windowCallback;
        ToolbarAppBar toolbarBar = new ToolbarAppBar(toolbar, title, windowCallback);
        delegate.actionBar = toolbarBar;
        delegate.windowCallback.menuCallback = toolbarBar.menuCallback;
        toolbar.setBackInvokedCallbackEnabled(true);
      } else {
        // Without a toolbar, the menu callback is cleared so the window no longer routes menus to
        // a bar.
        delegate.windowCallback.menuCallback = null;
      }
      // The options menu is rebuilt against the new action bar.
      delegate.invalidateOptionsMenu();
    }
    progressBar = findViewById(R.id.loading_bar);
    bottomNav = findViewById(R.id.bottom_nav);
    bottomNav.setOnItemSelectedListener(new FcmTokenHandler(this));
    bottomNav.setOnItemReselectedListener(new FcmTokenHandler(this));

    // Back stack changes and back presses.
    p0_2 navStack = J.t();
    BackStackWatcher backStackWatcher = new BackStackWatcher(this);
    // The listener list is created on first use.
    if (navStack.m == null) {
      navStack.m = new ArrayList<>();
    }
    navStack.m.add(backStackWatcher);
    q().a(this, new BackPressCallback(this, navStack));

    // This runs only on first creation; a recreated activity keeps its restored fragments and
    // skips the token fetch.
    if (savedInstanceState == null) {
      // The Work root is shown first, so a message screen from the intent is pushed above it and
      // Back returns to Work.
      navigateTo(R.id.nav_work);
      handleIntent(getIntent());
      // Fetch the FCM token and hand it to the token handler.
      Object messagingStore = FirebaseMessaging.k;
      FirebaseMessaging messaging;
      synchronized (FirebaseMessaging.class) {
        messaging = FirebaseMessaging.getInstance(AppHolder.instance());
      }
      TaskSource tokenSource = new TaskSource();
      TokenRefreshTask refreshTask = new TokenRefreshTask(messaging, tokenSource, 0);
      messaging.f.execute(refreshTask);
      PendingTask tokenTask = tokenSource.task;
      FcmTokenHandler tokenHandler = new FcmTokenHandler(this);
      // The token handler runs on the main runner once the refresh task completes the source.
      tokenTask.addListener(TaskRunners.main, tokenHandler);
    }
    // Show the Up button while the back stack is not empty.
    if (getSupportActionBar() != null) {
      AppBar appBar = getSupportActionBar();
      ArrayList backStack = J.t().d;
      // A null back stack counts as empty, so Up is hidden.
      appBar.setDisplayHomeAsUpEnabled(backStack != null && backStack.size() > 0);
    }
  }

  /** Routes FCM taps delivered through a new intent. */
  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      q().b();
      // Returning true stops the superclass from also handling Up.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Opens the screen named by the intent's {@code FCMtype} extra and consumes the extra. */
  public final void handleIntent(Intent intent) {
    if (intent != null && "message".equals(intent.getStringExtra("FCMtype"))) {
      // The extra is removed so a later call with the same Intent object does not route again.
      intent.removeExtra("FCMtype");
      bottomNav.setSelectedItemId(R.id.nav_more);
      showFragment(new MessagesFragment());
    } else if (intent != null && "review".equals(intent.getStringExtra("FCMtype"))) {
      intent.removeExtra("FCMtype");
      bottomNav.setSelectedItemId(R.id.nav_history);
      p0_2 fragmentManager = J.t();
      // Unlike showFragment, this replaces the tab content without animation and without a
      // back-stack entry.
      a_2 transaction = new a_2(fragmentManager);
      transaction.p = true;
      transaction.g(R.id.fragment_container, HistoryFragment.newInstance(2, null, null));
      transaction.d(false);
    }
  }

  /** Shows or hides the top loading bar, honouring the indicator's show delay and minimum
   * visible time. */
  public final void setLoading(boolean loading) {
    LinearProgressIndicator bar = progressBar;
    if (bar == null) return;
    ShowHideTask show = bar.C;
    if (loading) {
      int delay = bar.w;
      // A pending show is removed before reposting, so repeated calls restart the delay.
      if (delay > 0) {
        bar.removeCallbacks(show);
        bar.postDelayed(show, delay);
      } else {
        show.run();
      }
      return;
    }
    // If the bar never became visible, cancelling the pending show is enough.
    if (bar.getVisibility() != LinearProgressIndicator.VISIBLE) {
      bar.removeCallbacks(show);
      return;
    }
    ShowHideTask hide = bar.D;
    bar.removeCallbacks(hide);
    long elapsed =
        android.os.SystemClock.uptimeMillis() - bar.y;
    long minShow = bar.x;
    // Example: minShow 500 and elapsed 200 post hide 300 ms later; elapsed 600 hides at once.
    if (elapsed >= minShow) {
      hide.run();
    } else {
      bar.postDelayed(hide, minShow - elapsed);
    }
  }

  /** Replaces the content with {@code fragment}, animated and added to the back stack. */
  public final void showFragment(w_2 fragment) {
    p0_2 fragmentManager = J.t();
    a_2 transaction = new a_2(fragmentManager);
    transaction.p = true;
    transaction.b = R.anim.screen_enter;
    transaction.c = R.anim.screen_exit;
    transaction.d = R.anim.screen_pop_enter;
    transaction.e = R.anim.screen_pop_exit;
    transaction.g(R.id.fragment_container, fragment);
    // This throws before commit if the transaction may not join the back stack.
    if (!transaction.h) {
      throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
    }
    transaction.g = true;
    transaction.i = null;
    transaction.d(false);
  }

  /**
   * Clears the back stack and shows the root fragment for the selected tab.
   *
   * @param id selected item id
   */
  public final void navigateTo(int id) {
    o0_2 fragmentManager = J.t();
    ArrayList backStack = fragmentManager.d;
    // A null back stack counts as empty; popping happens only when there are entries.
    if ((backStack != null ? backStack.size() : 0) > 0) {
      fragmentManager.M(-1, 1);
    }
    // Any id other than jobs, history or more falls back to WorkFragment.
    w_2 fragment = id == R.id.nav_jobs ? new JobsFragment()
        : id == R.id.nav_history ? new HistoryFragment()
        : id == R.id.nav_more ? new MoreFragment() : new WorkFragment();
    a_2 transaction = new a_2(fragmentManager);
    transaction.p = true;
    transaction.g(R.id.fragment_container, fragment);
    transaction.d(false);
  }

  @Override
  public final void onChanged() {
    RequestDispatcher.executeRequest(0, new FcmTokenHandler(this), new CallbackAdapter(17, this));
  }

  @Override
  public final void onStart() {
    super.onStart();
    CommentSync.listeners.add(this);
    RequestDispatcher.listeners.add(this);
    // This reflects requests already in flight when the activity returns to the foreground.
    setLoading(RequestDispatcher.activeCount > 0);
    // The thread and listener are created together and released together in onStop, so a second
    // onStart does not add another.
    if (frameListener == null) {
      frameThread = new HandlerThread("frame-metrics");
      frameThread.start();
      frameListener = new FrameMetricsListener(this, getApplicationContext());
      getWindow().addOnFrameMetricsAvailableListener(
          frameListener, new Handler(frameThread.getLooper()));
    }
    // Offline banner.
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null && networkCallback == null) {
      networkCallback = new ConnectivityWatcher(1, this);
      try {
        cm.registerDefaultNetworkCallback(networkCallback);
      } catch (RuntimeException e) {
        // Registration failure leaves the activity without connectivity updates.
        networkCallback = null;
      }
      // Initial state: online only with a validated internet connection; without a
      // ConnectivityManager the device counts as online.
      ConnectivityManager connectivity =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      // The initial check runs even when registration failed, so the banner still reflects the
      // state at start.
      boolean online = true;
      if (connectivity != null) {
        Network active = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(active);
        online = capabilities != null
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
      }
      offline = !online;
      updateOfflineBanner();
    }
    // The request is sent on every start.
    onChanged();
    // Check for an app update once per process.
    if (!AppUpdateUtils.dialogShown) {
      // The flag is set before the request, so a failed check is not retried in this process.
      AppUpdateUtils.dialogShown = true;
      Context context = getApplicationContext();
      RequestDispatcher.executeRequest(
          0, new PagedMapperTask(context, 0), new UpdatePromptCallback(this, context));
    }
    // Schedule an upload when stored items are waiting.
    Context appContext = getApplicationContext();
    // An upload is scheduled on each start while stored items exist.
    if (CommentSync.countStored(appContext) > 0) {
      UploadWorker.schedule(appContext, 2);
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    // This undoes the listener registrations made in onStart.
    CommentSync.listeners.remove(this);
    RequestDispatcher.listeners.remove(this);
    if (frameListener != null) {
      try {
        getWindow().removeOnFrameMetricsAvailableListener(frameListener);
      } catch (RuntimeException e) {
        // Ignored; the listener is dropped either way.
      }
      // The listener and thread are cleared so the next onStart builds new ones; quitSafely lets
      // messages already due run first.
      frameListener = null;
      frameThread.quitSafely();
      frameThread = null;
    }
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null && networkCallback != null) {
      try {
        cm.unregisterNetworkCallback(networkCallback);
      } catch (RuntimeException e) {
        // Ignored; the callback is dropped either way.
      }
    }
    // This is cleared even without a ConnectivityManager, so the next onStart can register again.
    networkCallback = null;
    Telemetry.saveMetrics(getApplicationContext());
  }

  /**
   * Shows the offline banner while offline, with the waiting count when there is one.
   */
  public final void updateOfflineBanner() {
    TextView banner = findViewById(R.id.offline_banner);
    // Nothing is updated while the activity is finishing or when the layout has no banner.
    if (banner == null || isFinishing()) return;
    banner.setVisibility(offline ? View.VISIBLE : View.GONE);
    if (offline) {
      // pendingCount selects the plural form and fills it in; 3 gives the plural text with 3, and
      // 0 gives the plain offline text.
      banner.setText(
          pendingCount > 0
              ? getResources().getQuantityString(
                  R.plurals.offline_banner_waiting, pendingCount, pendingCount)
              : getString(R.string.offline_banner));
    }
  }
}

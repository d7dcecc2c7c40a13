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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.draralio.app.R;
import com.draralio.app.net.AppUpdateUtils;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Listener;
import com.draralio.app.net.LoadingListener;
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
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.messaging.FirebaseMessaging;

import connectivity.ConnectivityWatcher;

import app.handlers.ActivityHost;
import app.handlers.BackPressCallback;
import handlers.BackStackWatcher;
import app.handlers.FcmTokenHandler;
import app.handlers.FrameMetricsListener;
import handlers.NavigationHost;
import app.handlers.ScreenTagCallbacks;
import app.handlers.StartupDrawListener;

import app.overlay.StatusTracker;

import app.bridge.CallbackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The main screen: bottom navigation, the fragment container, the toolbar, the top loading bar
 * and the offline banner. */
public class MainActivity extends AppCompatActivity implements ActivityHost, NavigationHost, Listener, LoadingListener {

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
        appContext.getApplicationContext().getSharedPreferences("draralio_capture_guard", Context.MODE_PRIVATE);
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
    TimeUnit unit = TimeUnit.HOURS;
    // 24 hours is 86,400,000 ms, above the 900,000 ms floor, so the interval stays at 24 hours.
    // Flex is clamped into [300,000 ms, interval]; with 24 hours for both, it stays at 86,400,000
    // ms.
    Constraints constraints =
        new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    PeriodicWorkRequest request =
        new PeriodicWorkRequest.Builder(Telemetry.SendWorker.class, 24L, unit).setConstraints(constraints).build();
    WorkManager scheduler = WorkManager.getInstance(workContext.getApplicationContext());
    // This runs on every onCreate; the fixed unique name "telemetry" ties every call to the same
    // work entry.
    scheduler.enqueueUniquePeriodicWork("telemetry", ExistingPeriodicWorkPolicy.KEEP, request);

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
    FragmentManager fragmentManager = getSupportFragmentManager();
    ScreenTagCallbacks lifecycleCallbacks = new ScreenTagCallbacks(this);
    fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);

    // Install the toolbar as the action bar.
    MaterialToolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    progressBar = findViewById(R.id.loading_bar);
    bottomNav = findViewById(R.id.bottom_nav);
    bottomNav.setOnItemSelectedListener(new FcmTokenHandler(this));
    bottomNav.setOnItemReselectedListener(new FcmTokenHandler(this));

    // Back stack changes and back presses.
    FragmentManager navStack = getSupportFragmentManager();
    BackStackWatcher backStackWatcher = new BackStackWatcher(this);
    navStack.addOnBackStackChangedListener(backStackWatcher);
    getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, navStack));

    // This runs only on first creation; a recreated activity keeps its restored fragments and
    // skips the token fetch.
    if (savedInstanceState == null) {
      // The Work root is shown first, so a message screen from the intent is pushed above it and
      // Back returns to Work.
      navigateTo(R.id.nav_work);
      handleIntent(getIntent());
      // Fetch the FCM token and hand it to the token handler.
      FirebaseMessaging messaging;
      synchronized (FirebaseMessaging.class) {
        messaging = FirebaseMessaging.getInstance();
      }
      FcmTokenHandler tokenHandler = new FcmTokenHandler(this);
      // The token handler runs on the main runner once the refresh task completes the source.
      messaging.getToken().addOnSuccessListener(TaskExecutors.MAIN_THREAD, tokenHandler);
    }
    // Show the Up button while the back stack is not empty.
    if (getSupportActionBar() != null) {
      ActionBar appBar = getSupportActionBar();
      appBar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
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
      getOnBackPressedDispatcher().onBackPressed();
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
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Unlike showFragment, this replaces the tab content without animation and without a
      // back-stack entry.
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setReorderingAllowed(true);
      transaction.replace(R.id.fragment_container, HistoryFragment.newInstance(2, null, null));
      transaction.commit();
    }
  }

  /** Shows or hides the top loading bar, honouring the indicator's show delay and minimum
   * visible time. */
  public final void setLoading(boolean loading) {
    LinearProgressIndicator bar = progressBar;
    if (bar == null) return;
    if (loading) {
      // A pending show is removed before reposting, so repeated calls restart the delay.
      bar.show();
      return;
    }
    // If the bar never became visible, cancelling the pending show is enough.
    // Example: minShow 500 and elapsed 200 post hide 300 ms later; elapsed 600 hides at once.
    bar.hide();
  }

  /** Replaces the content with {@code fragment}, animated and added to the back stack. */
  public final void showFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setReorderingAllowed(true);
    transaction.setCustomAnimations(
        R.anim.screen_enter, R.anim.screen_exit, R.anim.screen_pop_enter, R.anim.screen_pop_exit);
    transaction.replace(R.id.fragment_container, fragment);
    // This throws before commit if the transaction may not join the back stack.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Clears the back stack and shows the root fragment for the selected tab.
   *
   * @param id selected item id
   */
  public final void navigateTo(int id) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Popping happens only when there are entries.
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    // Any id other than jobs, history or more falls back to WorkFragment.
    Fragment fragment = id == R.id.nav_jobs ? new JobsFragment()
        : id == R.id.nav_history ? new HistoryFragment()
        : id == R.id.nav_more ? new MoreFragment() : new WorkFragment();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setReorderingAllowed(true);
    transaction.replace(R.id.fragment_container, fragment);
    transaction.commit();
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

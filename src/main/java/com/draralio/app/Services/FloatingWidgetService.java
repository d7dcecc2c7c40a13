/*
 * Runs a foreground service that owns a draggable floating overlay and a screen-mirroring
 * MediaProjection, and turns capture actions into deduplicated PNG screenshots. A start intent
 * without an action posts the foreground notification, resets the shared StatusTracker counters
 * and, on workThread, builds the projection, a ScreenGrabber and a virtual display. Later intents
 * carrying an action either schedule a capture of one kind or ask for the next post link.
 * processCapture runs on workHandler, waits for a fresh frame, encodes and hash-checks it, then
 * hands the PNG to CommentSync on the main thread. The static listener lists and ProgressState are
 * shared with other code and are cleared in onDestroy.
 */
package com.draralio.app.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.DatabaseUtils;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import capture.ScreenGrabber;

import com.draralio.app.Activity.ScreenshotTriggerActivity;
import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.ScreenshotStore;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.jobs.JobTextUtils;

import db.DbHelper;

import app.overlay.ApiTask;
import app.overlay.NotificationChannels;
import app.overlay.DelayedAction;
import app.overlay.DelayedServiceCall;
import app.overlay.LinkResultCallback;
import app.overlay.ProgressState;
import app.overlay.ProjectionStopCallback;
import app.overlay.ServiceCallback;
import app.overlay.ServiceHolder;
import app.overlay.ServiceRefreshCallback;
import app.overlay.StatusTracker;
import app.overlay.TapGestureListener;
import app.overlay.TouchDragHandler;

import app.coroutine.AppUtils;

import app.db.ThemeUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Capture foreground service: shows the floating overlay button, the capture
 * notification with its action buttons, and takes screenshots through a
 * {@link MediaProjection}.
 */
public class FloatingWidgetService extends Service
{
	/**
	 * Created on the work thread once the projection is granted, and null before that and after
	 * releaseProjection.
	 */
	public VirtualDisplay virtualDisplay;

	/** Grabber reading frames from the projection */
	public ScreenGrabber capturer;

	/**
	 * Kept from onCreate so onDestroy can still reach the capture-guard preferences.
	 */
	public Context appContext;
	/**
	 * The same params object is handed to TouchDragHandler, so dragging the button moves the
	 * window through these values.
	 */
	public WindowManager.LayoutParams layoutParams;
	public int overlayType;
	/**
	 * Scaled touch slop in pixels, read once in onCreate.
	 */
	public int touchSlop;
	public View bubbleView;

	/** uptimeMillis of the last hide */
	public long lastHideTime;

	/**
	 * Makes requestNextLink ignore taps while a request is in flight; nothing in this class sets
	 * it back to false.
	 */
	public boolean nextLinkRunning;
	public WindowManager windowManager;
	public View overlayRoot;
	public ImageView screenshotButton;
	public GestureDetector gestureDetector;
	public MediaProjection mediaProjection;
	public MediaProjectionManager projectionManager;
	/**
	 * Handler on workThread, created at the end of onCreate. All capture and projection work is
	 * posted here so it stays off the main thread.
	 */
	public Handler workHandler;

	/** Background thread running the capture work */
	public final HandlerThread workThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
	/**
	 * Used to move results and toasts from the work thread back onto the UI thread.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Becomes true on the first action-less start and false in onDestroy. scheduleCapture and
	 * postNotification check it.
	 */
	public boolean running = false;
	public final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

	/** Registered on the projection; unregistered when the projection is released */
	public final ProjectionStopCallback projectionCallback = new ProjectionStopCallback(this);

	/** Pending hide of the bubble, cancelled whenever the bubble is removed */
	public final DelayedAction hideRunnable = new DelayedAction(this, 1);

	/**
	 * The three listeners are single final instances, so the removals in onDestroy match exactly
	 * what onCreate added.
	 */
	public final ServiceCallback commentsListener = new ServiceCallback(this);

	public final ServiceRefreshCallback statusListener = new ServiceRefreshCallback(this);

	public final ServiceHolder progressListener = new ServiceHolder(this);

	/**
	 * Takes the screenshot for one capture request and hands the PNG on to the main thread.
	 *
	 * @param scType      "Comment" | "Share" | "Reaction" | "Post"
	 * @param requestedAt uptimeMillis at which the capture was requested
	 */
	public static void processCapture(final FloatingWidgetService service, final String scType, final long requestedAt)
	{
		/*-------------------------------------*/
		// Retry every 100 ms while the latest
		// frame is older than the request or
		// younger than 250 ms, for up to two
		// seconds after the request.
		/*-------------------------------------*/
		final long now = SystemClock.uptimeMillis();
		// The grabber is null until the projection is set up and again after releaseProjection.
		final ScreenGrabber grabber = service.capturer;
		final long grabbedAt = grabber != null ? grabber.lastFrameTime: 0L;
		// Example: request at 1000, latest frame at 1100, now 1300 gives 1100 > 1000 but only 200
		// ms of age, so it is not fresh. If no newer frame arrives, the retry at about 1400 sees
		// 300 ms of age and proceeds.
		final boolean freshFrame = grabbedAt > requestedAt && now - grabbedAt >= 250L;

		// Once 2000 ms have passed since the request, the capture goes ahead with the latest
		// frame, fresh or not.
		if (grabber != null && !freshFrame && now - requestedAt < 2000L)
		{
			service.workHandler.postDelayed(new DelayedServiceCall(service, scType, requestedAt, 1), 100L);
			return;
		}
		// A null grabber means no projection is active, so the capture fails at once without any
		// retries.
		if (grabber == null)
		{
			service.showToast(service.getString(R.string.capture_failed));
			return;
		}

		byte[] png = null;
		final long encodeStart = SystemClock.uptimeMillis();
		try
		{
			// Encoding errors are swallowed and end in the same empty-capture toast, and encode
			// time is recorded only when a PNG was produced.
			png = service.capturer.encodePng();
			if (png != null)
			{
				Telemetry.recordDuration(service.getApplicationContext(), "capture_encode", SystemClock.uptimeMillis() - encodeStart);
			}
		}
		catch (final Exception ignored)
		{
		}
		if (png == null || png.length == 0)
		{
			service.showToast(service.getString(R.string.capture_empty));
			return;
		}

		final String imageHash = ScreenshotStore.hashOf(png);
		final Context applicationContext = service.getApplicationContext();
		boolean duplicate = false;
		// Locking on the ScreenshotStore class serialises the check and update of the shared
		// seen-hash collection with other code that locks on the same class.
		synchronized (ScreenshotStore.class)
		{
			// If hashing returns null, the shot is never treated as a duplicate and nothing is
			// recorded.
			if (imageHash != null)
			{
				final AbstractCollection<String> seen = ScreenshotStore.getSeenHashes(applicationContext);
				if (seen.contains(imageHash))
				{
					duplicate = true;
				}
				else
				{
					seen.remove(imageHash);
					seen.add(imageHash);
					// Trims the stored hashes down to 300
					final Iterator<String> iterator = seen.iterator();
					// Entries are removed in iteration order until 300 remain, so adding a 301st
					// hash removes exactly one entry.
					while (seen.size() > 300 && iterator.hasNext())
					{
						iterator.next();
						iterator.remove();
					}
					// The trimmed set is persisted while the lock is still held.
					ScreenshotStore.saveSeenHashes(applicationContext);
				}
			}
		}
		if (duplicate)
		{
			Telemetry.addCount(1, service.getApplicationContext(), "repeat_stopped");
			service.mainHandler.post(() -> service.showToast(service.getString(R.string.capture_duplicate)));
			return; // exact screenshot already captured
		}

		// Hand off to the main thread
		final byte[] shot = png;
		if ("Post".equals(scType))
		{
			service.mainHandler.post(() -> CommentSync.save(service, shot, scType, null, imageHash));
		}
		else
		{
			service.mainHandler.post(() -> CommentSync.save(service, shot, scType, null, imageHash));
		}
	}

	public final void showToast(final String msg)
	{
		// Posting to the main looper lets this be called from the work thread, since a Toast needs
		// a looper thread.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(FloatingWidgetService.this, msg, Toast.LENGTH_SHORT).show());
	}

	/** Refreshes the overlay job-progress readout and its colour */
	public final void updateStatus(final View root)
	{
		final TextView status = root.findViewById(R.id.menu_status);
		// If both texts are null the readout is hidden, if only one exists it is shown alone, and
		// if both exist they are joined on separate lines.
		String text = ProgressState.getProgressText(this);
		final String linkText = ProgressState.buildPostLinkText(this);
		if (text == null)
		{
			text = linkText;
		}
		else if (linkText != null)
		{
			text = text + "\n" + linkText;
		}
		status.setVisibility(text == null ? View.GONE: View.VISIBLE);
		status.setText(text);

		/*----------------------------------------------------*/
		// Error colour when the job's state is 4 or the active
		// link has no captures left, warning colour when five
		// or fewer remain today, neutral otherwise.
		/*----------------------------------------------------*/
		final int color;
		final Dto.Job job = ProgressState.job;
		if (job != null && ProgressState.computeState(job.dailyLimit, job.todayCount, job.remainingToday) == 4)
		{
			color = MaterialColors.getColor(this, R.attr.colorError, 0);
		}
		else
		{
			final Dto.Link link = ProgressState.link;
			final Integer linksLeft = link == null ? null : JobTextUtils.getRemainingLinks(link);
			// A null count is treated as unknown, not as zero, so only an explicit 0 gives the
			// error colour.
			if (linksLeft != null && linksLeft.intValue() == 0)
			{
				color = MaterialColors.getColor(this, R.attr.colorError, 0);
			}
			else
			{
				final Dto.Job current = ProgressState.job;
				if (current != null)
				{
					final Integer dailyLimit = current.dailyLimit;
					final Integer todayCount = current.todayCount;
					final Integer remainingToday = current.remainingToday;
					Integer remaining = null;
					// Example: remainingToday null, dailyLimit 50 and todayCount 47 give remaining
					// 3, which is 5 or less and so shows the warning colour. A dailyLimit of 0
					// leaves remaining null, so the colour stays neutral.
					if (remainingToday != null)
					{
						// A negative remainingToday is clamped to 0.
						remaining = Math.max(0, remainingToday.intValue());
					}
					else if (dailyLimit != null && dailyLimit.intValue() > 0 && todayCount != null)
					{
						remaining = Math.max(0, dailyLimit.intValue() - todayCount.intValue());
					}
					if (remaining != null && remaining.intValue() <= 5)
					{
						color = ContextCompat.getColor(this, R.color.progress_warning);
					}
					else
					{
						color = MaterialColors.getColor(this, R.attr.colorOnSurfaceVariant, 0);
					}
				}
				else
				{
					color = MaterialColors.getColor(this, R.attr.colorOnSurfaceVariant, 0);
				}
			}
		}
		status.setTextColor(color);
	}

	/** Builds the ongoing capture notification with its action buttons */
	public final Notification buildNotification()
	{
		// On API 26 and later, a channel with this id has to exist for the notification to show;
		// onStartCommand creates the reminders channel before startForeground.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "REMINDERS");
		builder.setSmallIcon(R.drawable.ic_chombuk_logo);
		builder.setContentTitle(getString(R.string.capture_notification_title));

		final String today = ProgressState.getProgressText(this);
		final String summary;
		if (today != null)
		{
			// With progress text, the summary shows today's progress plus the stored capture
			// count; otherwise it shows the tracker's error count plus the stored count.
			summary = getString(R.string.capture_summary_today, today, Integer.valueOf(CommentSync.countStored(this)));
		}
		else
		{
			summary = getString(R.string.capture_summary, Integer.valueOf(StatusTracker.errorCount), Integer.valueOf(CommentSync.countStored(this)));
		}

		// Post captures still waiting for their post link
		final int missingLinks = (int) DatabaseUtils.queryNumEntries(new DbHelper(this).getReadableDatabase(), "Comment", "scType=? AND (postLink IS NULL OR postLink='')", new String[] {
				"Post"
		});
		// The Comment-table count is queried on the calling thread each time the notification is
		// rebuilt. For example, 2 unlinked Post rows append " · " and the plural string for 2.
		builder.setSubText(missingLinks != 0
				? summary + " \u00b7 " + getResources().getQuantityString(R.plurals.capture_need_link, missingLinks, Integer.valueOf(missingLinks))
				: summary);
		// ongoing
		builder.setOngoing(true);
		// only alert once
		builder.setOnlyAlertOnce(true);
		builder.setShowWhen(false);
		builder.setColor(ContextCompat.getColor(this, R.color.md_primary));
		// SINGLE_TOP reuses a MainActivity instance that is already on top instead of stacking a
		// new one.
		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
		builder.setGroup("draralio_capture");

		// Each button gets its own request code, from 1 to 4, and the same RemoteViews serves as
		// both the collapsed and the expanded layout.
		final RemoteViews buttons = new RemoteViews(getPackageName(), R.layout.notification_capture_buttons);
		buttons.setOnClickPendingIntent(R.id.btn_comment, createActionIntent("com.draralio.app.RECORD", 1));
		buttons.setOnClickPendingIntent(R.id.btn_share, createActionIntent("com.draralio.app.SHARE", 2));
		buttons.setOnClickPendingIntent(R.id.btn_reaction, createActionIntent("com.draralio.app.REACTION", 3));
		buttons.setOnClickPendingIntent(R.id.btn_post, createActionIntent("com.draralio.app.POST", 4));

		builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
		builder.setCustomContentView(buttons);
		builder.setCustomBigContentView(buttons);

		return builder.build();
	}

	public final PendingIntent createActionIntent(final String action, final int requestCode)
	{
		final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		// The buttons open ScreenshotTriggerActivity, not this service, and EXCLUDE_FROM_RECENTS
		// with NO_ANIMATION keep that activity out of the recents list and free of transitions.
		// The action strings are the same ones onStartCommand dispatches on.
		final Intent intent = new Intent(this, ScreenshotTriggerActivity.class).setAction(action)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return PendingIntent.getActivity(this, requestCode, intent, flags);
	}

	/** Removes the bubble view, if shown; optionally records the hide time */
	public final void removeOverlay(final boolean markHidden)
	{
		// Any pending hide is cancelled first, even when no bubble is shown, so a queued hide
		// cannot run after removal.
		mainHandler.removeCallbacks(hideRunnable);
		final View view = bubbleView;
		if (view == null)
		{
			return;
		}
		try
		{
			// A failed removal, such as for a view that is no longer attached, is ignored, and the
			// field is still cleared so later calls do nothing.
			windowManager.removeView(view);
		}
		catch (final Exception ignored)
		{

		}
		bubbleView = null;
		if (markHidden)
		{
			// onDestroy passes false, so shutting down does not count as a hide.
			lastHideTime = SystemClock.uptimeMillis();
		}
	}

	/**
	 * Asks the backend to move the current job on to its next post link.
	 * Taps are ignored while a previous request is still in flight.
	 */
	public final void requestNextLink()
	{
		final Context ctx = getApplicationContext();
		// The job and link ids are reread from the work settings on every tap.
		final String jobId = ThemeUtils.getWorkSettings(ctx.getApplicationContext()).getJobId();
		final String linkId = ThemeUtils.getWorkSettings(ctx.getApplicationContext()).getPostLinkId();
		try
		{
			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 9907 is cancelled before any check, so it goes away even when no job is
			// set.
			notificationManager.cancel(9907);
		}
		catch (final Exception ignored)
		{
		}

		if (AppUtils.isBlankOrNull(jobId))
		{
			Toast.makeText(ctx, R.string.next_link_no_job, Toast.LENGTH_SHORT).show();
			return;
		}

		if (nextLinkRunning)
		{
			return;
		}
		nextLinkRunning = true;
		// The result callback receives this service and the job id.
		RequestDispatcher.executeRequest(0, new ApiTask(0, ctx, jobId, linkId), new LinkResultCallback(this, ctx, jobId));
	}

	/** Closes the projection grabber and frees the MediaProjection handle */
	public final void releaseProjection()
	{
		final MediaProjection projection = mediaProjection;
		final VirtualDisplay display = virtualDisplay;
		final ScreenGrabber grabber = capturer;
		// The fields are nulled before anything is released, so processCapture and other readers
		// see null rather than released objects.
		mediaProjection = null;
		virtualDisplay = null;
		capturer = null;

		// The virtual display is released first so nothing renders into the reader's surface once
		// it is closed. The held frame and the reader follow, and the projection comes last.
		if (display != null)
		{
			display.release();
		}
		if (grabber != null)
		{
			final Image frame = grabber.latestImage;
			if (frame != null)
			{
				frame.close();
				grabber.latestImage = null;
			}
			grabber.reader.close();
		}
		if (projection != null)
		{
			// The callback is unregistered before stop(), so this deliberate stop is not reported
			// to projectionCallback.
			projection.unregisterCallback(projectionCallback);
			projection.stop();
		}
	}

	public final void scheduleCapture(final String scType, final long delay)
	{
		// A capture action arriving before any projection start shows a toast and stops the
		// service.
		if (!running)
		{
			showToast(getString(R.string.capture_start_first));
			stopSelf();
			return;
		}
		// requestedAt is taken before the delay. With the 800 ms delay from onStartCommand, about
		// 1200 ms of the 2000 ms window in processCapture remain for retries.
		final long requestedAt = SystemClock.uptimeMillis();
		workHandler.postDelayed(new DelayedServiceCall(this, scType, requestedAt, 0), delay);
	}

	/** Refreshes the status notification with the current capture numbers */
	public final void postNotification()
	{
		// A result that arrives after the capture stopped must not bring the notification back.
		if (!running)
		{
			return;
		}
		try
		{
			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// It reuses the foreground id 9906, so the foreground notification is replaced in
			// place.
			notificationManager.notify(9906, buildNotification());
		}
		catch (final Exception ignored)
		{
		}
	}

	@Override public final void onCreate()
	{
		super.onCreate();
		// The theme is set before inflation so the overlay layout and the MaterialColors lookups
		// resolve this theme's attributes.
		setTheme(R.style.Theme_Draralio);
		appContext = getApplicationContext();
		// Any failure in overlay setup is swallowed, and the projection setup after the block
		// still runs.
		try
		{
			overlayRoot = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);

			final int type;
			// TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_PHONE is used before
			// that. FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			else
			{
				type = WindowManager.LayoutParams.TYPE_PHONE;
			}
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

			layoutParams = params;
			overlayType = type;

			params.gravity = Gravity.TOP | Gravity.LEFT;
			/*----------------------------------------------*/
			// Start 64dp from the right edge, a third of
			// the way down the screen.
			/*----------------------------------------------*/
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Example: a 1080 px wide, 2400 px tall screen at density 3.0 gives x = 1080 - 192 =
			// 888 and y = 800.
			params.x = displayMetrics.widthPixels - Math.round(displayMetrics.density * 64.0F);
			params.y = displayMetrics.heightPixels / 3;

			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlayRoot, params);

			final RelativeLayout root = overlayRoot.findViewById(R.id.subrootlayout);
			screenshotButton = root.findViewById(R.id.btnscreenshot);

			gestureDetector = new GestureDetector(this, new TapGestureListener());

			final ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
			touchSlop = viewConfiguration.getScaledTouchSlop();
			screenshotButton.setOnTouchListener(new TouchDragHandler(this, params));
		}
		catch (final Exception ignored)
		{

		}

		projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// The thread must be started before getLooper() below, which waits until the thread's
		// looper is ready.
		workThread.start();
		CommentSync.listeners.add(commentsListener);
		StatusTracker.LISTENERS.add(statusListener);
		ProgressState.listeners.add(progressListener);
		workHandler = new Handler(workThread.getLooper());
	}

	@Override public final void onDestroy()
	{
		super.onDestroy();
		// running is cleared first so any later postNotification call does nothing.
		running = false;
		removeOverlay(false);
		CommentSync.listeners.remove(commentsListener);
		StatusTracker.LISTENERS.remove(statusListener);
		ProgressState.listeners.remove(progressListener);

		// Clears the shared job progress state
		ProgressState.job = null;
		ProgressState.link = null;
		ProgressState.key = null;
		ProgressState.day = -1;
		// The handler is created when absent, so that pending ProgressState callbacks can be
		// cleared either way.
		if (ProgressState.handler == null)
		{
			ProgressState.handler = new Handler(Looper.getMainLooper());
		}
		ProgressState.handler.removeCallbacksAndMessages(null);
		ProgressState.dirty = false;

		try
		{
			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(9907);
		}
		catch (final Exception ignored)
		{
		}

		final SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences("draralio_capture_guard", Context.MODE_PRIVATE);
		// apply() writes asynchronously, and this false marks the stop as an ordinary one.
		prefs.edit().putBoolean("running", false).apply();
		// Listeners are notified only when the active flag actually changes.
		if (StatusTracker.active)
		{
			StatusTracker.active = false;
			StatusTracker.notifyListeners();
		}

		try
		{
			final View root = overlayRoot;
			if (root != null)
			{
				windowManager.removeView(root);
			}
		}
		catch (final Exception ignored)
		{

		}
		// releaseProjection is posted before quitSafely, which still runs messages already due, so
		// the release happens on the work thread before it ends.
		workHandler.post(() -> releaseProjection());
		workThread.quitSafely();
		// The generator is final and never recreated, so it must not be used after this point.
		toneGenerator.release();
	}

	@Override public final int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (null == intent)
		{
			// A null intent gives nothing to act on, and the service is not asked to be restarted.
			return START_NOT_STICKY;
		}

		final String action = intent.getAction();
		if (action == null)
		{
			// An action-less intent is the start request carrying the projection consent result,
			// and 1337 is the fallback used when the extra is absent.
			final int resultCode = intent.getIntExtra("resultCode", 1337);
			final Intent resultIntent = intent.getParcelableExtra("resultIntent");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				final NotificationChannel channel = NotificationChannels.createRemindersChannel(getString(R.string.capture_channel));
				// The channel is created on every start, and recreating an existing id does not
				// change its settings.
				NotificationChannels.silenceChannel(channel);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			}
			// From Android Q, the foreground type must declare media projection for the projection
			// obtained below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				startForeground(9906, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
			}
			else
			{
				startForeground(9906, buildNotification());
			}
			// Repeated start intents repost the foreground notification but do not reset the
			// counters or build a second projection.
			if (!running)
			{
				running = true;
				StatusTracker.active = true;
				StatusTracker.pendingCount = 0;
				StatusTracker.successCount = 0;
				StatusTracker.errorCount = 0;
				StatusTracker.lastValue = null;
				StatusTracker.lastSource = null;
				StatusTracker.lastMessage = null;
				StatusTracker.notifyListeners();
				// Read by MainActivity: a capture still marked running there was stopped by the phone.
				appContext.getSharedPreferences("draralio_capture_guard", Context.MODE_PRIVATE).edit().putBoolean("running", true)
						.putInt("version", 22).putBoolean("stopped_by_phone", false).apply();
				postNotification();
				workHandler.post(() ->
				{
					// Obtains the granted projection and watches it for being stopped
					final MediaProjection projection = projectionManager.getMediaProjection(resultCode, resultIntent);
					if (projection == null)
					{
						return;
					}
					// Callbacks arrive on workHandler, the same thread that runs
					// releaseProjection.
					projection.registerCallback(projectionCallback, workHandler);
					mediaProjection = projection;
					// Mirrors the whole screen, at its real size, into the grabber's reader.
					final DisplayMetrics metrics = new DisplayMetrics();
					// Real metrics include the system bars, so the grabber and virtual display
					// match the full physical screen.
					getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(metrics);
					capturer = new ScreenGrabber(metrics.widthPixels, metrics.heightPixels, workHandler);
					// AUTO_MIRROR with the reader's surface mirrors the screen into the grabber at
					// native size and density.
					virtualDisplay = projection.createVirtualDisplay("draralio_capture", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
							DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, capturer.reader.getSurface(), null, workHandler);
				});
			}
		}
		else if ("com.draralio.app.RECORD".equals(action))
		{
			// Each capture kind waits 800 ms before its first frame check.
			scheduleCapture("Comment", 800L);
		}
		else if ("com.draralio.app.REACTION".equals(action))
		{
			scheduleCapture("Reaction", 800L);
		}
		else if ("com.draralio.app.SHARE".equals(action))
		{
			scheduleCapture("Share", 800L);
		}
		else if ("com.draralio.app.POST".equals(action))
		{
			scheduleCapture("Post", 800L);
		}
		else if ("com.draralio.app.NEXT_LINK".equals(action))
		{
			requestNextLink();
		}
		// The system will not recreate the service after killing it, so a new start intent
		// carrying fresh consent is needed.
		return START_NOT_STICKY;
	}

	@Override public final IBinder onBind(final Intent intent)
	{
		// Binding is not supported, and the service is controlled only through start intents.
		return null;
	}
}

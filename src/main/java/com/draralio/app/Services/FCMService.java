package com.draralio.app.Services;

import app.ui.support.NotificationChannels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NotificationStore;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Receives Firebase messages and shows them as notifications; stores refreshed tokens.
 */
public class FCMService extends FirebaseMessagingService
{

	/**
	 * Handles a data message: a "review" message gets its own channel and the fixed id 9968, and
	 * every other message is posted under the fixed id 1002, so each new one replaces the last of
	 * its kind.
	 */
	@Override public final void onMessageReceived(final RemoteMessage msg)
	{

		if ("review".equals(msg.getData().getOrDefault("type", null)))
		{
			final String title = (String) msg.getData().getOrDefault("title", null);
			final String body = (String) msg.getData().getOrDefault("body", null);

			// A review without a visible title is dropped without showing anything. A null body is
			// still allowed.
			if (title == null || title.trim().isEmpty())
			{
				return;
			}

			final Context ctx = getApplicationContext();
			final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm == null)
			{
				return;
			}

			// The channel is created only on API 26 and above, and only when it is absent, so an
			// existing channel keeps the settings the user gave it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationChannels.getReviewsChannel(nm) == null)
			{
				final NotificationChannel c = NotificationChannels.createReviewsChannel(ctx.getString(R.string.review_channel));
				c.setDescription(ctx.getString(R.string.review_channel_description));
				nm.createNotificationChannel(c);
			}

			// Request code 9968 with FLAG_UPDATE_CURRENT means every review reuses one
			// PendingIntent and its extras are overwritten. FLAG_IMMUTABLE is required when
			// targeting API 31 and above.
			final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 9968, new Intent(ctx, MainActivity.class).putExtra("FCMtype", "review").addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			final NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx, "draralio_reviews");
			nb.setSmallIcon(R.drawable.ic_chombuk_logo);
			nb.setContentTitle(title);
			nb.setContentText(body);
			final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(body);
			nb.setStyle(style);
			nb.setCategory(NotificationCompat.CATEGORY_STATUS);
			// only alert once
			nb.setOnlyAlertOnce(true);
			// auto cancel
			nb.setAutoCancel(true);
			nb.setContentIntent(pendingIntent);

			try
			{
				// If notify throws a SecurityException, the review is not shown and nothing else
				// happens.
				nm.notify(9968, nb.build());
			}
			catch (final SecurityException ignored)
			{

			}
			return;

		}

		final long currentTimeMillis = System.currentTimeMillis();
		final String title = (String) msg.getData().getOrDefault("title", null);
		final String body = (String) msg.getData().getOrDefault("body", null);
		final String type = (String) msg.getData().getOrDefault("type", null);

		// Only "message" notifications go into the stored history. A failure to store them still
		// lets the notification show.
		if ("message".equals(type))
		{
			try
			{
				// Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone.
				final String date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aaa").format(Calendar.getInstance().getTime()).toString();
				NotificationStore.add(getApplicationContext(), new Notification(title, body, date));
			}
			catch (Exception ignored)
			{

			}
		}

		final Intent ii = new Intent(getApplicationContext(), MainActivity.class);
		ii.putExtra("FCMtype", "message".equals(type) ? "message" : "other");

		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, ii, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder not;
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (NotificationChannels.getPushChannel(notificationManager) == null)
			{
				final NotificationChannel channel = app.overlay.NotificationChannels.createPushChannel(getString(R.string.push_channel));
				NotificationChannels.enableChannelVibration(channel);
				// The pattern lists off and on durations in milliseconds, starting with a 100 ms
				// wait. On API 26 and above, the channel's pattern, fixed when the channel is
				// first created, is the one that takes effect.
				channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
				notificationManager.createNotificationChannel(channel);
			}

			not = new NotificationCompat.Builder(this, "Draralio-push-notification");
			not.setContentTitle(title);
			not.setSmallIcon(R.drawable.ic_chombuk_logo);
			not.setContentText(body);
			not.setContentIntent(pendingIntent);
			// auto cancel
			not.setAutoCancel(true);
			not.setVibrate(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
			// all defaults
			not.setDefaults(NotificationCompat.DEFAULT_ALL);
		}
		else
		{
			// The channel id is ignored below API 26.
			not = new NotificationCompat.Builder(this, "Draralio-push-notification");
			not.setContentTitle(title);
			not.setSmallIcon(R.drawable.ic_chombuk_logo);
			not.setContentText(body);
			// high priority
			not.setPriority(NotificationCompat.PRIORITY_HIGH);
			not.setContentIntent(pendingIntent);
			// auto cancel
			not.setAutoCancel(true);
			not.setVibrate(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
			// default vibration
			not.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		}

		// This path, unlike the review path, has no null check on the manager.
		notificationManager.notify(1002, not.build());

	}

	@Override public final void onNewToken(final String token)
	{
		// The token is stored synchronously before the upload attempt, so it is kept even when the
		// upload throws. It is sent only while a session exists, and upload failures are ignored.
		final SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences("Chombuk_ApplicationPreferences", Context.MODE_PRIVATE).edit();
		ed.putString("FCMToken", token);
		ed.commit();
		if (SessionStore.hasSession(getApplicationContext()))
		{
			try
			{
				DraralioApi.updatePushToken(getApplicationContext(), token);
			}
			catch (Exception ignored)
			{

			}
		}
	}
}

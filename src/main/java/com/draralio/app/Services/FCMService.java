/*
 * Turns incoming Firebase data messages into system notifications and keeps the device push token.
 * onMessageReceived reads title, body and type only from the data map. The "review" type gets its
 * own channel, tap target and fixed id, then returns early. Every other type falls through to the
 * push-channel path, where "message" pushes are also saved to NotificationStore with a timestamp.
 * onNewToken always stores the token locally first and sends it to the backend only when a session
 * exists.
 */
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

	@Override public final void onMessageReceived(final RemoteMessage msg)
	{

		// A missing type key yields null, which fails this check and falls through to the generic
		// push path below.
		if ("review".equals(msg.getData().getOrDefault("type", null)))
		{
			final String title = msg.getData().getOrDefault("title", null);
			final String body = msg.getData().getOrDefault("body", null);

			// A review without a usable title is dropped silently, while a null or empty body is
			// still shown.
			if (title == null || title.trim().isEmpty())
			{
				return;
			}

			final Context ctx = getApplicationContext();
			final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null)
			{
				return;
			}

			// Channels exist only from API 26, and this one is created once and reused afterwards,
			// so later changes to its name or description strings do not reach an existing
			// channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationChannels.getReviewsChannel(notificationManager) == null)
			{
				final NotificationChannel channel = NotificationChannels.createReviewsChannel(ctx.getString(R.string.review_channel));
				channel.setDescription(ctx.getString(R.string.review_channel_description));
				notificationManager.createNotificationChannel(channel);
			}

			// The same 9968 value is used as the request code and as the notification id below,
			// and FLAG_UPDATE_CURRENT makes a newer review overwrite the extras of the existing
			// pending intent.
			final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 9968, new Intent(ctx, MainActivity.class).putExtra("FCMtype", "review").addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// On API 26 and later, a channel with this literal id has to exist for the
			// notification to appear.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "draralio_reviews");
			builder.setSmallIcon(R.drawable.ic_chombuk_logo);
			builder.setContentTitle(title);
			builder.setContentText(body);
			final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(body);
			builder.setStyle(style);
			builder.setCategory(NotificationCompat.CATEGORY_STATUS);
			// only alert once
			builder.setOnlyAlertOnce(true);
			// auto cancel
			builder.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);

			try
			{
				// With a fixed id, each new review replaces the one already shown instead of
				// stacking. A SecurityException from posting is swallowed so the service keeps
				// running.
				notificationManager.notify(9968, builder.build());
			}
			catch (final SecurityException ignored)
			{

			}
			return;

		}

		final long currentTimeMillis = System.currentTimeMillis();
		final String title = msg.getData().getOrDefault("title", null);
		final String body = msg.getData().getOrDefault("body", null);
		final String type = msg.getData().getOrDefault("type", null);

		if ("message".equals(type))
		{
			try
			{
				// The pattern gives day-month-year followed by a 12-hour clock with an AM/PM
				// marker. Any failure while storing is swallowed so the notification below is
				// still posted.
				final String date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aaa").format(Calendar.getInstance().getTime());
				NotificationStore.add(getApplicationContext(), new Notification(title, body, date));
			}
			catch (Exception ignored)
			{

			}
		}

		final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// MainActivity receives "message" for message pushes and "other" for every remaining type,
		// including a null one.
		intent.putExtra("FCMtype", "message".equals(type) ? "message" : "other");

		// Request code 0 with FLAG_ONE_SHOT means this pending intent can be fired only once.
		final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder;
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26, importance and vibration come from the channel, whereas the older branch
		// relies on setPriority and the builder defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (NotificationChannels.getPushChannel(notificationManager) == null)
			{
				final NotificationChannel channel = app.overlay.NotificationChannels.createPushChannel(getString(R.string.push_channel));
				NotificationChannels.enableChannelVibration(channel);
				// The same vibration pattern is set on the channel and on the builder, because
				// from API 26 the channel's setting is the one applied.
				channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
				notificationManager.createNotificationChannel(channel);
			}

			builder = new NotificationCompat.Builder(this, "Draralio-push-notification");
			builder.setContentTitle(title);
			builder.setSmallIcon(R.drawable.ic_chombuk_logo);
			builder.setContentText(body);
			builder.setContentIntent(pendingIntent);
			// auto cancel
			builder.setAutoCancel(true);
			builder.setVibrate(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
			// all defaults
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		}
		else
		{
			// The channel id is ignored below API 26.
			builder = new NotificationCompat.Builder(this, "Draralio-push-notification");
			builder.setContentTitle(title);
			builder.setSmallIcon(R.drawable.ic_chombuk_logo);
			builder.setContentText(body);
			// high priority
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			builder.setContentIntent(pendingIntent);
			// auto cancel
			builder.setAutoCancel(true);
			builder.setVibrate(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
			// default vibration
			builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		}

		// Every non-review push uses id 1002, so each new one replaces the previous one rather
		// than adding another.
		notificationManager.notify(1002, builder.build());

	}

	@Override public final void onNewToken(final String token)
	{
		// commit() writes synchronously, so the token is on disk before the backend upload is
		// attempted.
		final SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Chombuk_ApplicationPreferences", Context.MODE_PRIVATE).edit();
		editor.putString("FCMToken", token);
		editor.commit();
		// Without a session the token is only kept locally, and upload failures are ignored,
		// leaving the stored copy as the record.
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

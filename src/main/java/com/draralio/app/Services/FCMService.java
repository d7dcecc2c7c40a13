package com.draralio.app.Services;

import channels.NotificationChannels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NotificationStore;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import overlay.ChannelFactory;

import v6.s_2;

import y.q_2;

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
	@Override public final void c(final s_2 msg)
	{

		if ("review".equals(msg.b().getOrDefault("type", null)))
		{
			final String title = (String) msg.b().getOrDefault("title", null);
			final String body = (String) msg.b().getOrDefault("body", null);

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
				NotificationChannels.prepare();
				final NotificationChannel c = NotificationChannels.createReviewsChannel(ctx.getString(R.string.review_channel));
				c.setDescription(ctx.getString(R.string.review_channel_description));
				nm.createNotificationChannel(c);
			}

			// Request code 9968 with FLAG_UPDATE_CURRENT means every review reuses one
			// PendingIntent and its extras are overwritten. FLAG_IMMUTABLE is required when
			// targeting API 31 and above.
			final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 9968, new Intent(ctx, MainActivity.class).putExtra("FCMtype", "review").addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			final y.s_2 nb = new y.s_2(ctx, "draralio_reviews");
			nb.x.icon = R.drawable.ic_chombuk_logo;
			nb.e = y.s_2.b(title);
			nb.f = y.s_2.b(body);
			final q_2 style = new q_2();
			style.b = y.s_2.b(body);
			nb.f(style);
			nb.p = "status";
			// only alert once
			nb.d(8, true);
			// auto cancel
			nb.d(16, true);
			nb.g = pendingIntent;

			try
			{
				// If notify throws a SecurityException, the review is not shown and nothing else
				// happens.
				nm.notify(9968, nb.a());
			}
			catch (final SecurityException ignored)
			{

			}
			return;

		}

		final long currentTimeMillis = System.currentTimeMillis();
		final String title = (String) msg.b().getOrDefault("title", null);
		final String body = (String) msg.b().getOrDefault("body", null);
		final String type = (String) msg.b().getOrDefault("type", null);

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

		y.s_2 not;
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (NotificationChannels.getPushChannel(notificationManager) == null)
			{
				NotificationChannels.prepare();
				final NotificationChannel channel = ChannelFactory.createPushChannel(getString(R.string.push_channel));
				NotificationChannels.enableChannelVibration(channel);
				// The pattern lists off and on durations in milliseconds, starting with a 100 ms
				// wait. On API 26 and above, the channel's pattern, fixed when the channel is
				// first created, is the one that takes effect.
				channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
				notificationManager.createNotificationChannel(channel);
			}

			not = new y.s_2(this, "Draralio-push-notification");
			not.e = y.s_2.b(title);
			not.x.icon = R.drawable.ic_chombuk_logo;
			not.f = y.s_2.b(body);
			not.g = pendingIntent;
			// auto cancel
			not.d(16, true);
			not.x.vibrate = new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400};
			// all defaults
			not.c(-1);
		}
		else
		{
			not = new y.s_2(this, null);
			not.e = y.s_2.b(title);
			not.x.icon = R.drawable.ic_chombuk_logo;
			not.f = y.s_2.b(body);
			// high priority
			not.j = 1;
			not.g = pendingIntent;
			// auto cancel
			not.d(16, true);
			not.x.vibrate = new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400};
			// default vibration
			not.c(2);
		}

		// This path, unlike the review path, has no null check on the manager.
		notificationManager.notify(1002, not.a());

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

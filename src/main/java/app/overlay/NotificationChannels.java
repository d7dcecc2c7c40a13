/*
 * Static helpers for notification channels: they create channels with fixed ids and importance,
 * look up the fallback channel by id, mute a channel, and turn on StrictMode unbuffered-I/O
 * detection.
 */
package app.overlay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.StrictMode;

/** Notification channel and strict mode helpers. */
public abstract class NotificationChannels {

    /**
     * NotificationChannel and detectUnbufferedIo exist only from API 26, so callers must stay on
     * that level or above.
     */
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static NotificationChannel getFallbackChannel(NotificationManager manager) {
        // Returns null until a channel with this id has been created.
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String name) {
        // Uses the id that getFallbackChannel looks up, so registering this channel makes that
        // lookup succeed.
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createRemindersChannel(String name) {
        return new NotificationChannel("REMINDERS", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createPushChannel(String name) {
        return new NotificationChannel("Draralio-push-notification", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void silenceChannel(NotificationChannel notificationChannel) {
        // The sound must be cleared before the channel is registered, because after that the app
        // cannot change it.
        notificationChannel.setSound(null, null);
    }
}

package app.overlay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.StrictMode;

/** Notification channel and strict mode helpers. */
public abstract class NotificationChannels {

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static NotificationChannel getFallbackChannel(NotificationManager manager) {
        // This returns null while the channel has not been created.
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String str) {
        // Importance 3 is IMPORTANCE_DEFAULT; the push channel below uses 4, IMPORTANCE_HIGH.
        return new NotificationChannel("fcm_fallback_notification_channel", str, 3);
    }

    public static NotificationChannel createRemindersChannel(String str) {
        return new NotificationChannel("REMINDERS", str, 3);
    }

    public static NotificationChannel createPushChannel(String str) {
        return new NotificationChannel("Draralio-push-notification", str, 4);
    }

    public static void silenceChannel(NotificationChannel notificationChannel) {
        // A channel's sound is fixed once it is registered, so this must run before it is created.
        notificationChannel.setSound(null, null);
    }
}

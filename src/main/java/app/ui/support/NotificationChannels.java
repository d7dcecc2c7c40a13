/*
 * Static wrappers around single framework calls: creating notification channels under fixed ids
 * and importance levels, looking channels up by those ids, enabling vibration, setting a
 * configuration's color mode, clipping a canvas outside a rectangle and setting storage and
 * battery constraints on a job builder. No state is kept; each method changes or returns only what
 * it is given.
 */
package app.ui.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class NotificationChannels {

    /**
     * The availability channel gets high importance while the reviews channel gets default;
     * creating one only builds the object and does not register it with any manager.
     */
    public static NotificationChannel createAvailabilityChannel(String channelName) {
        return new NotificationChannel("com.google.android.gms.availability", channelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static NotificationChannel createReviewsChannel(String channelName) {
        return new NotificationChannel("draralio_reviews", channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Each lookup returns null until a channel with that exact id has been created on the manager.
     */
    public static NotificationChannel getReviewsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("draralio_reviews");
    }

    public static NotificationChannel getPushChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("Draralio-push-notification");
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static void clipOutBounds(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    public static void noOp() {
        //DO NOTHING
    }

    public static void setBatteryNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }
}

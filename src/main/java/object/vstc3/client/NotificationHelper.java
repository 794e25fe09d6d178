/*
 * Builds and posts notifications that stay in the shade until the app cancels them. On Android O
 * and later, each method first creates a high-importance channel, PUSHID or GOOGLEPUSH, and then
 * builds on it. Methods on PUSHID post with id R.drawable.app, and methods on GOOGLEPUSH post with
 * id 0. A new post from a method therefore replaces the one already shown with that id. Every
 * method adds FLAG_ONGOING_EVENT and turns off auto-cancel, so swiping or tapping does not remove
 * the notification.
 */
package object.vstc3.client;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Shared instance made by getInstances; the class has no instance fields, so any instance
     * behaves the same.
     */
    public static NotificationHelper instances;

    public static NotificationHelper getInstances() {
        // The lock is taken only while no instance exists; the second check inside it stops two
        // threads from each creating one.
        if (instances == null) {
            synchronized (NotificationHelper.class) {
                if (instances == null) {
                    instances = new NotificationHelper();
                }
            }
        }
        return instances;
    }


    /**
     * open decides whether tapping launches intent; the PendingIntent is built in either case.
     */
    public Notification showNotificationH(Context context, String title, String content, Intent intent,boolean open) {
        Notification n = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with the new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Channels exist only from API 26; creating an existing channel id again does not change
        // its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "PUSHID";
            String channelName = "PUSH";

            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setShowBadge(true);
            nm.createNotificationChannel(androidChannel);
        }

        // Before API 26 the channel id is ignored and PRIORITY_HIGH sets how the notification is
        // shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "PUSHID")
                .setPriority(Notification.PRIORITY_HIGH)
                .setTicker("push").setContentTitle(title)
                .setContentText(content).setSmallIcon(R.drawable.app)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false);
        if(open)  notificationBuilder.setContentIntent(pendingIntent);
        n = notificationBuilder.build();
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        // Posting under id R.drawable.app replaces any notification already shown with that id by
        // the two PUSHID methods.
        nm.notify(R.drawable.app, n);
        return n;
    }

    /**
     * Like showNotificationH but uses the platform builder and always attaches the content intent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public Notification showNotification(Context context, String title, String content,
                                         Intent intent) {
        Notification n = null;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("PUSHID", "PUSH", NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setShowBadge(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(androidChannel);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context, "PUSHID")
                .setTicker(null).setContentTitle(title).setContentText(content)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.app)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false);
        n = notificationBuilder.build();
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(R.drawable.app, n);
        return n;
    }


    public void showNotificationGoogleH(Context context, String title, String content, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent, so taps on notifications
        // built with it stop working.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "GOOGLEPUSH";
            String channelName = "GOOGLE";

            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setShowBadge(true);
            nm.createNotificationChannel(androidChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "GOOGLEPUSH")
                .setPriority(Notification.PRIORITY_HIGH)
                .setTicker("push").setContentTitle(title)
                .setContentText(content).setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Both branches set the same small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.app);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.app);
        }
        final Notification n = notificationBuilder.build();
        n.flags |= Notification.FLAG_ONGOING_EVENT;

        // Id 0 is shared with showNotificationGoogle, so each post replaces the previous one.
        nm.notify(0, n);
    }

    /**
     * Same as showNotificationGoogleH but sets a null ticker and no priority, so below API 26 the
     * default priority applies.
     */
    public void showNotificationGoogle(Context context, String title, String content, Intent intent) {
        Notification n = null;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("GOOGLEPUSH", "GOOGLE", NotificationManager.IMPORTANCE_HIGH);
            androidChannel.setShowBadge(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(androidChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "GOOGLEPUSH")
                .setTicker(null).setContentTitle(title).setContentText(content)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.app);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.app);
        }
        n = notificationBuilder.build();
        n.flags |= Notification.FLAG_ONGOING_EVENT;

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, n);

    }
}

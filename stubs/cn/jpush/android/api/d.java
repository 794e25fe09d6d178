// Stand-in for the push SDK's notification poster: shows a push message as a notification of the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.message.PushMessage;

public class d {
	private static final String CHANNEL = "push";

	public static void a(Context context, PushMessage message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.title)
				.setContentText(message.content)
				.setAutoCancel(true)
				.build();
		nm.notify(message.messageId == null ? 0 : message.messageId.hashCode(), notification);
	}
}

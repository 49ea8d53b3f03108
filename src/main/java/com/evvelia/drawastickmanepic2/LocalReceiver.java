/*
 * Posts a status-bar notification when a broadcast arrives. The message text, small icon and
 * notification id come from the intent extras, and the title is always "Epic2". Tapping the
 * notification opens MainActivity, and which builder is used depends on the API level.
 */
package com.evvelia.drawastickmanepic2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent received) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// Request code 0 and no flags, so every notification shares one PendingIntent that opens
		// MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		String message = received.getStringExtra("message");
		String title = "Epic2";
		int icon = received.getIntExtra("icon", 0);
		// A missing "id" extra defaults to 0, and posting with an id that is already shown
		// replaces that notification instead of adding a new one.
		int id = received.getIntExtra("id", 0);
		Notification notification;
		// API 16 and up use BigTextStyle so long messages can expand, and API 11 to 15 use a plain
		// Builder. Older releases fall back to the deprecated constructor with fields set
		// directly, and that path gets no message text.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			notification = new Notification.BigTextStyle(new Notification.Builder(context).setContentTitle(title).setTicker(title).setContentText(message).setSmallIcon(icon).setAutoCancel(true).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_LIGHTS))
					.bigText(message).build();
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			notification = new Notification.Builder(context).setContentTitle(title).setTicker(title).setContentText(message).setSmallIcon(icon).setAutoCancel(true).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_LIGHTS).build();
		} else {
			notification = new Notification(icon, title, 0);
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;
		}
		manager.notify(id, notification);
	}

}

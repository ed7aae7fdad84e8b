/*
 * Turns alarm broadcasts into status-bar notifications. The scheduling class in the utils package
 * puts a type code under its NOTIFICATION_TYPE_KEY extra, and onReceive builds the notification
 * for that type, with a tap opening SplashActivity.
 */
package com.elvilor.effaclar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // Both notification types use request code 0 and an equal target intent, so they share one
        // PendingIntent. NEW_TASK is added because a receiver's context has no activity task to
        // start into.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        // The utils class is named in full because its name clashes with the imported
        // android.app.NotificationManager. A missing extra gives -1, which matches no case, so
        // nothing is shown.
        int notificationType = intent.getIntExtra(com.elvilor.effaclar.utils.NotificationManager.NOTIFICATION_TYPE_KEY, -1);
        Notification notification;
        NotificationCompat.Builder builder;
        switch (notificationType) {
            case com.elvilor.effaclar.utils.NotificationManager.ROUTINE_CHECK:
                builder = new NotificationCompat.Builder(context);
                notification = builder.setContentIntent(contentIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText("C'est l'heure de ta routine!")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
                // Dismisses the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The type doubles as the notification id, so a new routine reminder replaces one
                // still showing instead of stacking.
                notificationManager.notify(notificationType, notification);
                break;

            case com.elvilor.effaclar.utils.NotificationManager.NEW_CONTENT:
                builder = new NotificationCompat.Builder(context);
                notification = builder.setContentIntent(contentIntent)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText("Il y a du nouveau sur ton wall !")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The same id rule applies, so each new-content alert replaces the previous one.
                notificationManager.notify(notificationType, notification);
                break;
        }
    }
}

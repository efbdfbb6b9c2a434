/*
 * Posts a reminder notification whenever this receiver fires and two stored-config checks pass.
 * The roll count must be non-zero and the remind-time check must return true; otherwise the
 * broadcast is ignored. Tapping the notification opens the splash screen. On Android O and later a
 * channel is created on the spot and attached before the notification is built.
 */
package com.lorsavia.gudakcamera.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.SplashActivity;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;

public class RemindGudakReceiver extends BroadcastReceiver {
    private final String TAG = "RemindGudakReceiver";

    public RemindGudakReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.writeLogInfo(TAG, "onReceive");
        // A zero roll count returns before the remind-time check is ever consulted.
        if(ConfigHelper.getRollCount(context) != 0) {
            if (ConfigHelper.checkRemindGudakTime(context)) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // getSystemService can return null, in which case the reminder is skipped without
                // error.
                if (notificationManager != null) {
                    Intent splash = new Intent(context, SplashActivity.class);

                    // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one
                    // PendingIntent and update it rather than adding another.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splash, PendingIntent.FLAG_UPDATE_CURRENT);
                    String remind = context.getString(R.string.notify_remind_gudak);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.mipmap.icn_noti)
                            .setNumber(0)
                            .setContentText(remind)
                            .setStyle(new Notification.BigTextStyle())
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setWhen(System.currentTimeMillis())
                            .setShowWhen(true)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    // From API 26 a notification with no channel is not shown, so the channel is
                    // created and bound before build; creating it again with the same id does not
                    // add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = context.getString(R.string.notify_remind_gudak_channel_id);
                        String channelName = context.getString(R.string.notify_remind_gudak_channel_name);
                        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                        builder.setChannelId(channelId);
                    }

                    // The fixed id 3 makes a new reminder replace one still showing instead of
                    // stacking beside it.
                    notificationManager.notify(3, builder.build());
                }
            }
        }
    }
}

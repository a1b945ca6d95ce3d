/*
 * Shows a reminder notification when the repeating alarm fires, but only if reminders are switched
 * on and today's weekday is in the stored rule. onReceive checks both settings first, then posts a
 * notification on a fixed channel that opens MainActivity and clears itself when tapped.
 * isReminderDay reads the day list out of the rule and can be called on its own with any date.
 */
package de.fenbeza.aktibody.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.Calendar;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.activities.MainActivity;

/**
 * Receives the daily alarm set by Functions.setAlarm and shows the reminder notification on the
 * weekdays of the stored rule.
 */
public class ReminderReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either check failing ends the call before any channel or notification is made, so a
        // daily alarm on an off day does nothing.
        if (!Functions.getReminder(context) || !isReminderDay(Functions.getRecurringRule(context), Calendar.getInstance()))
            return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, MainActivity.class);
        // The receiver's context is not an activity, so starting one from it needs a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_weight)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The fixed id 1 makes a new reminder replace one still showing rather than stack.
        manager.notify(1, builder.build());
    }

    /**
     * Whether day is one of the rule's days ("H:m;days;AM|PM", days 0 = Monday ... 6 = Sunday).
     */
    public static boolean isReminderDay(String rule, Calendar day) {
        // An empty rule splits into a single empty part, so it has no day list and gives false.
        String[] parts = rule.split(";");
        if (parts.length < 2)
            return false;
        // Calendar counts SUNDAY = 1 ... SATURDAY = 7
        int index = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Shifting by 5 mod 7 maps Monday (2) to 0 and Sunday (1) to 6; the pieces are compared as
        // strings, so "0,2" matches only Monday and Wednesday.
        return Arrays.asList(parts[1].split(",")).contains(String.valueOf(index));
    }
}

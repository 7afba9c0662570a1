/*
 * Schedules, cancels and receives one repeating daily alarm per id. Each alarm is a broadcast back
 * to this receiver carrying the id, and onReceive hands that id to DayStatusNotificationService as
 * queued work. setUpAlarms and cancelAlarms both build their PendingIntent through
 * createPendingIntent, so the same id always matches the same alarm.
 */
package com.fenralia.astro.android.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenralia.astro.android.service.notification.DayStatusNotificationService;

import java.util.Calendar;
import java.util.Map;

public class DayStatusAlarmReceiver extends BroadcastReceiver {

    /**
     * 24 hours: 1000 × 60 × 60 × 24 = 86,400,000 ms, well within int range.
     */
    private static final int NOTIFICATION_INTERVAL_IN_MILLIS = 1000 * 60 * 60 * 24;

    public void cancelAlarms(Context context, Map<Integer, Calendar> estimationIdsTimeNotification) {

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Integer estimationId : estimationIdsTimeNotification.keySet()) {
            try {
                mgr.cancel(createPendingIntent(context, estimationId));
            } catch (Exception e) {
                Log.e("DayStatusAlarmReceiver", "AlarmManager update was not canceled for estimationId=" + estimationId + " ; " + e.toString());
            }
        }
    }

    public void setUpAlarms(Context context, Map<Integer, Calendar> estimationIdsTimeNotification) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Map.Entry<Integer, Calendar> estimationIdTime : estimationIdsTimeNotification.entrySet()) {
            // Starts from now and keeps today's date and the current seconds; only hour and minute
            // come from the stored time. For example, at 18:00 a stored 08:30 has already passed,
            // so the first alarm is tomorrow at 08:30.
            Calendar calendarAlarm = Calendar.getInstance();
            calendarAlarm.set(Calendar.HOUR_OF_DAY, estimationIdTime.getValue().get(Calendar.HOUR_OF_DAY));
            calendarAlarm.set(Calendar.MINUTE, estimationIdTime.getValue().get(Calendar.MINUTE));
            if (calendarAlarm.before(Calendar.getInstance())) {
                calendarAlarm.add(Calendar.DATE, 1);
            }
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(),
                    NOTIFICATION_INTERVAL_IN_MILLIS, createPendingIntent(context, estimationIdTime.getKey()));
        }
    }

    private PendingIntent createPendingIntent(Context context, Integer estimationId) {
        Intent intent = new Intent(context, DayStatusAlarmReceiver.class);
        intent.putExtra(DayStatusNotificationService.EXTRA_PARAM_ESTIMATION_ID, estimationId);
        // The id doubles as request code, so each id gets its own PendingIntent, which cancel can
        // match; FLAG_UPDATE_CURRENT refreshes the extras.
        return PendingIntent.getBroadcast(context, estimationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(final Context context, Intent intention) {
        Intent intent = new Intent(context, DayStatusNotificationService.class);
        intent.putExtra(DayStatusNotificationService.EXTRA_PARAM_ESTIMATION_ID,
                intention.getIntExtra(DayStatusNotificationService.EXTRA_PARAM_ESTIMATION_ID, 1));
        DayStatusNotificationService.enqueueWork(context, intent);
    }
}

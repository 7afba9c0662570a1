/*
 * Checks the notification path under Robolectric. A boot broadcast makes the app schedule one
 * daily alarm at the saved 09:00. Firing that alarm enqueues work for
 * DayStatusNotificationService, and handling that work posts a notification whose text matches the
 * rating computed here for today. The push test first sends the same action as a plain broadcast
 * and expects no dialog. It then starts FirebaseNotificationService with a messaging event and
 * expects the body in a dialog over the running MainActivity.
 */
package com.fenralia.astro.android.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenralia.astro.android.MainActivity;
import com.fenralia.astro.android.R;
import com.fenralia.astro.android.SavedUser;
import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.util.TimeUtils;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.bean.estimation.RelativeRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The daily notification, the alarms set again at boot, a push message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSetsTheAlarmAndTheAlarmNotifiesTodaysRating() throws Exception {
        UserInfo user = SavedUser.save(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // SavedUser stores 09:00 for estimation 1, read here in the default zone.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // INTERVAL_DAY makes the alarm repeat daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Sending the alarm's PendingIntent runs its receiver, which is expected to enqueue a job
        // for the notification service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The service of the first pending job identifies where the enqueued work goes.
        assertEquals(new ComponentName(app, DayStatusNotificationService.class), jobs.getAllPendingJobs().get(0).getService());

        // the work the receiver enqueued, as JobScheduler hands it to the service
        Robolectric.setupService(DayStatusNotificationService.class)
                .onHandleWork(new Intent().putExtra(DayStatusNotificationService.EXTRA_PARAM_ESTIMATION_ID, 1));

        Calendar today = Calendar.getInstance();
        TimeUtils.initCalendarTimeToMidDay(today);
        // The same midday day is passed as both ends of the range, and the first report gives
        // today's rating.
        RelativeRating rating = MainActivity.createDayEstimator(app).analyze(1, user.getBirthDay(), today, today).get(0).getRelativeRating();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The text is the notification string for that rating, formatted with the estimation title
        // "General day".
        assertEquals(app.getString(WidgetUtils.getNotificationForRelativeRating(rating), "General day"),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushMessageBodyIsShownInADialogOverTheApp() {
        // A running MainActivity is needed for the push dialog to appear over it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // a system-wide broadcast with the action, as any other app can send, shows nothing
        app.sendBroadcast(new Intent(FirebaseNotificationService.FIREBASE_NOTIFICATION_ACTIVITY)
                .putExtra(FirebaseNotificationService.FIREBASE_NOTIFICATION_MESSAGE_KEY, "Not from the app"));
        shadowOf(Looper.getMainLooper()).idle();
        // The outside broadcast produced no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The body is passed as "notification.body". The literal backslash-n in it must come out
        // as a line break in the dialog, as the assertion below shows.
        Robolectric.buildService(FirebaseNotificationService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification.body", "Full moon tonight\\nRest well"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Full moon tonight\nRest well", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.firebase_notification_title),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}

/*
 * Runs as queued background work: given an id from the alarm broadcast, it loads the saved
 * profile, asks the day estimator for today's report for that id and birthday, and posts a
 * notification whose icon and text depend on the rating. A missing id, profile or report means no
 * rating and so no notification. One constant serves as both job id and notification id, so each
 * new notification replaces the previous one.
 */
package com.fenralia.astro.android.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.fenralia.astro.android.MainActivity;
import com.fenralia.astro.android.R;
import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.util.FileUtils;
import com.fenralia.astro.android.util.TimeUtils;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.android.widget.EstimationListHelper;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayStatusNotificationService extends JobIntentService {

    public static final String EXTRA_PARAM_ESTIMATION_ID = "estimationId";
    /**
     * Used both as the job id for enqueueWork and as the notification id passed to notify.
     */
    private static final int NOTIFICATION_ID = 770509;
    public static final String DAY_STATUS_CHANNEL_ID = "DayStatusChannelId";

    public static final String DAY_STATUS_CHANNEL_NAME = "DayStatus notification channel";

    public static void enqueueWork(Context context, Intent work) {
        // All work shares one job id, as JobIntentService requires for a single service class.
        enqueueWork(context, DayStatusNotificationService.class, NOTIFICATION_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // -1 marks a missing id; getRatingForToday then returns null and nothing is posted.
        int estimationId = intent.getIntExtra(EXTRA_PARAM_ESTIMATION_ID, -1); //Parameters passed in to the service
        RelativeRating rating = getRatingForToday(estimationId);
        if (rating != null) {
            //tapping the notification starts the app
            Intent pendingIntent = new Intent(this, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String notificationStatusText = getNotificationMessage(estimationId, rating);
            String appNameText = getResources().getString(R.string.app_name);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DAY_STATUS_CHANNEL_ID);
            builder.setContentIntent(pendingNotificationIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(WidgetUtils.getImageForRelativeRating(rating))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setTicker(appNameText + " - " + notificationStatusText) //Text that will be shown on status bar
                    .setContentTitle(appNameText)
                    .setContentText(notificationStatusText);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O, and the builder's channel id is ignored before
            // it; creating the same channel on each run does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(DAY_STATUS_CHANNEL_ID, DAY_STATUS_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id means today's notification overwrites any earlier one still shown.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private String getNotificationMessage(int estimationId, RelativeRating rating) {
        // The title is looked up by id; the rating selects a format template, and the title is
        // placed into it using the device locale.
        String estimationText = new EstimationListHelper(getResources()).getEstimationIdTitleMapping().get(estimationId);
        String notificationStatusTextTemplate = getResources().getString(WidgetUtils.getNotificationForRelativeRating(rating));
        return String.format(Locale.getDefault(), notificationStatusTextTemplate, estimationText);
    }

    private RelativeRating getRatingForToday(Integer estimationId) {
        if (estimationId == -1) {
            return null;
        }
        UserInfo userInfo = FileUtils.loadUserInfo(this);
        if (userInfo == null) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        TimeUtils.initCalendarTimeToMidDay(today);
        // Start and end of the analysed range are the same day; the first report's rating is
        // taken, and an empty list yields null.
        List<DayEstimationReport> reports = MainActivity.createDayEstimator(this)
                .analyze(estimationId, userInfo.getBirthDay(), today, today);
        return reports.isEmpty() ? null : reports.get(0).getRelativeRating();
    }
}

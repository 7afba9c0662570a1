/*
 * Drives the user setup screen from a first launch and then presses back. The birthday is set
 * through a date picker and then a time picker, the birth place through the place picker's result
 * extras, and the notification choices per estimation directly. One TimezoneServer runs for the
 * whole class, and its base URL is put in the system property that TimezoneService reads; the
 * failure test points that property at a server it has already stopped. After back, the test reads
 * the saved file and the alarm manager to check what was stored and scheduled. On invalid input it
 * checks that no file was written and the setup screen stays.
 */
package com.fenralia.astro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.service.TimezoneService;
import com.fenralia.astro.android.util.FileUtils;
import com.fenralia.astro.stubs.timezone.TimezoneServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** The user setup, with the birth place's time zone looked up at the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSetupTest {

    private static TimezoneServer timezoneServer;

    @BeforeClass
    public static void startTimezoneService() throws Exception {
        // Started once for all tests. Each test that needs it sets the URL property itself,
        // because the failure test replaces it.
        timezoneServer = TimezoneServer.start(0);
    }

    @AfterClass
    public static void stopTimezoneService() {
        timezoneServer.stop();
        // Clearing the property keeps the last URL from reaching other test classes that run in
        // the same JVM.
        System.clearProperty(TimezoneService.URL_TIMEZONE_PROPERTY);
    }

    @Test
    public void backSavesTheUserSetsItsAlarmsAndShowsTheStatus() {
        System.setProperty(TimezoneService.URL_TIMEZONE_PROPERTY, timezoneServer.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.txt_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the date picker opens the time picker, so the two dialogs are read from
        // ShadowDialog in turn.
        date.updateDate(1980, Calendar.MAY, 15);
        confirm(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        confirm(time);
        // The birthday field shows dd-MM-yyyy HH:mm.
        assertEquals("15-05-1980 14:30", text(activity, R.id.txt_birthday));

        // The time zone found for these coordinates is checked on the saved user below.
        pickPlace(activity, "Paris", 48.85, 2.35);
        assertEquals("Paris", text(activity, R.id.txt_birth_place));

        ViewGroup estimations = activity.findViewById(R.id.panel_estimation_content);
        ((CheckBox) estimations.getChildAt(1).findViewWithTag(UserInfoFragment.ESTIMATION_NOTIFICATION_CHK_TAG)).setChecked(false);
        // The second estimation's notification was unchecked and the first's is set to 07:15,
        // which should leave one entry in the notification map and one alarm.
        estimations.getChildAt(0).findViewWithTag(UserInfoFragment.ESTIMATION_NOTIFICATION_TIME_TXT_TAG).performClick();
        TimePickerDialog notificationTime = (TimePickerDialog) ShadowDialog.getLatestDialog();
        notificationTime.updateTime(7, 15);
        confirm(notificationTime);

        shadowOf(activity).clickMenuItem(R.id.action_back);
        // Back validates and saves, then returns to the status screen. Idling lets queued work
        // finish before the file and alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        UserInfo saved = FileUtils.loadUserInfo(activity);
        assertEquals("Europe/Paris", saved.getTimezoneId());
        Calendar birthDay = saved.getBirthDay();
        // The birthday calendar carries the birth place's zone, so the 14:30 entered reads as 14
        // in that zone.
        assertEquals("Europe/Paris", birthDay.getTimeZone().getID());
        assertEquals(14, birthDay.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, saved.getEstimationIdsTimeNotification().size());
        assertEquals(7, saved.getEstimationIdsTimeNotification().get(1).get(Calendar.HOUR_OF_DAY));
        assertEquals(15, saved.getEstimationIdsTimeNotification().get(1).get(Calendar.MINUTE));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // One alarm, for the only estimation still notified.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertNotNull(activity.findViewById(R.id.day_estimation_container));
    }

    @Test
    public void emptyBirthdayOrPlaceShowsItsErrorAndStays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no birthday yet, back sets the error on the birthday field and the screen stays.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        assertEquals(activity.getString(R.string.userinfo_validation_birthday_is_empty),
                ((TextView) activity.findViewById(R.id.txt_birthday)).getError().toString());

        ((TextView) activity.findViewById(R.id.txt_birthday)).setText("15-05-1980 14:30");
        // With a birthday typed straight into the field, the next empty field, the place, is the
        // one reported.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.userinfo_validation_birth_place_is_empty),
                ((TextView) activity.findViewById(R.id.txt_birth_place)).getError().toString());
        assertNull(activity.findViewById(R.id.day_estimation_container));
        // Nothing is saved when validation fails.
        assertFalse(new File(FileUtils.getRootDir(activity), FileUtils.USER_INFO_JSON).exists());
    }

    @Test
    public void failedTimeZoneLookupLeavesThePlaceToChooseAgain() throws Exception {
        // A server started and then stopped leaves a URL where nothing answers, so the lookup
        // fails.
        TimezoneServer stopped = TimezoneServer.start(0);
        stopped.stop();
        System.setProperty(TimezoneService.URL_TIMEZONE_PROPERTY, stopped.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.txt_birthday).performClick();
        // Confirming the date and time pickers with their defaults fills the birthday, so only the
        // place can fail.
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        confirm((AlertDialog) ShadowDialog.getLatestDialog());

        pickPlace(activity, "Sydney", -33.87, 151.21);
        // The failed lookup leaves the place field empty, and back then reports it as missing.
        assertEquals("", text(activity, R.id.txt_birth_place));
        shadowOf(activity).clickMenuItem(R.id.action_back);

        assertEquals(activity.getString(R.string.userinfo_validation_birth_place_is_empty),
                ((TextView) activity.findViewById(R.id.txt_birth_place)).getError().toString());
        assertFalse(new File(FileUtils.getRootDir(activity), FileUtils.USER_INFO_JSON).exists());
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickPlace(Activity activity, String name, double latitude, double longitude) {
        activity.findViewById(R.id.txt_birth_place).performClick();
        // The click starts the place picker for a result. Its intent is handed back with name and
        // coordinate extras, as if a place had been chosen.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("places.name", name)
                .putExtra("places.latitude", latitude)
                .putExtra("places.longitude", longitude));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Launches MainActivity under Robolectric and checks the day status screen against the same
 * estimator the activity uses. With no saved user, or with a user file that is empty or cut off
 * mid-JSON, the launch shows the user setup. With the user written by SavedUser.save, it shows one
 * row per estimation, and each row's today and tomorrow icons are compared with ratings computed
 * here through MainActivity.createDayEstimator. Every test writes the user file before building
 * the activity, because the activity reads it while it is set up. The legend test also checks that
 * hiding the legend still holds in a new activity built after the first one is destroyed.
 */
package com.fenralia.astro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.util.FileUtils;
import com.fenralia.astro.android.util.TimeUtils;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The launch, today's status and a day's description. */
@RunWith(RobolectricTestRunner.class)
public class DayStatusTest {

    @Test
    public void firstLaunchShowsTheUserSetup() {
        // setup() drives create, start, resume and visible. Nothing in this test has written the
        // user file, so the setup field txt_birthday is present and the status container is
        // absent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.txt_birthday));
        assertNull(activity.findViewById(R.id.day_estimation_container));
    }

    @Test
    public void emptyOrBrokenSavedUserShowsTheUserSetup() throws Exception {
        // Two broken contents are tried: an empty file, and JSON cut off after its first key. Each
        // must fall back to the setup screen, not to the status.
        for (String saved : new String[] {"", "{\"userName\": "}) {
            // The file is overwritten at the path FileUtils uses before each launch, so the second
            // launch sees only the second content.
            Files.write(new File(FileUtils.getRootDir(RuntimeEnvironment.getApplication()), FileUtils.USER_INFO_JSON).toPath(),
                    saved.getBytes(StandardCharsets.UTF_8));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            assertNotNull(activity.findViewById(R.id.txt_birthday));
            assertNull(activity.findViewById(R.id.day_estimation_container));
        }
    }

    @Test
    public void savedUserSeesTodaysAndTomorrowsRatingPerEstimation() {
        // save returns the user as loaded back from the file, so the birthday used below is the
        // one the app itself reads.
        UserInfo user = SavedUser.save(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup rows = activity.findViewById(R.id.day_estimation_container);
        // Rows follow the saved estimation ids 1 and 2. Row i holds estimation i + 1, and the
        // rating lookup below relies on that.
        String[] titles = {"General day", "Business and career"};
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_estimation_title)).getText().toString());
            // Only the prefix is compared; whatever follows the today or tomorrow word is left
            // unchecked.
            assertTrue(text(row, R.id.txt_day_1).startsWith(activity.getString(R.string.day_estimation_today)));
            assertTrue(text(row, R.id.txt_day_2).startsWith(activity.getString(R.string.day_estimation_tomorrow)));

            // Ratings come from the activity's own estimator for the same midday days, so the
            // assertions hold whatever today's rating turns out to be.
            List<DayEstimationReport> reports = todayAndTomorrow(activity, i + 1, user);
            // getCreatedFromResId gives the drawable resource the ImageView was set from, so this
            // proves the row shows the icon WidgetUtils maps that rating to.
            assertEquals(WidgetUtils.getImageForRelativeRating(reports.get(0).getRelativeRating()), icon(row, R.id.estimation_icon_1));
            assertEquals(WidgetUtils.getImageForRelativeRating(reports.get(1).getRelativeRating()), icon(row, R.id.estimation_icon_2));
        }
    }

    @Test
    public void legendButtonHidesTheLegendAndTheChoiceOutlivesAStop() {
        SavedUser.save(RuntimeEnvironment.getApplication());
        // The controller is kept so that this same activity can later be paused, stopped and
        // destroyed.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        View legend = first.get().findViewById(R.id.panel_estimation_legend);
        assertEquals(View.VISIBLE, legend.getVisibility());

        first.get().findViewById(R.id.estimation_legend_show_hide_btn).performClick();
        assertEquals(View.GONE, legend.getVisibility());
        // The first activity is fully torn down before the second is built, so the hidden state
        // seen below must come from state that outlives an activity.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.panel_estimation_legend).getVisibility());
    }

    @Test
    public void moreInfoOpensTheDescriptionOfTheDay() {
        UserInfo user = SavedUser.save(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.day_estimation_container);
        // only the estimations of more_info_for_estimations keep their factors
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.icon_more_info_1).getVisibility());

        // Estimation 1 is the first row.
        List<DayEstimationReport> reports = todayAndTomorrow(activity, 1, user);
        // The more-info icon is expected only on a day whose report has analyzing descriptors. If
        // today's list is empty, tomorrow is used: day becomes 1 and icon_more_info_2 is clicked.
        int day = reports.get(0).getAnalyzingDescriptors().isEmpty() ? 1 : 0;
        View moreInfo = rows.getChildAt(0).findViewById(day == 0 ? R.id.icon_more_info_1 : R.id.icon_more_info_2);
        assertEquals(View.VISIBLE, moreInfo.getVisibility());
        moreInfo.performClick();
        // Idling lets work queued by the click run before the description panel is read.
        shadowOf(Looper.getMainLooper()).idle();

        Calendar date = reports.get(day).getDay();
        // Caption plus the date as [dd.MM.yyyy]. Calendar MONTH is zero-based, so month index 0
        // prints as 01.
        assertEquals(String.format(Locale.getDefault(), "%s [%02d.%02d.%04d]", activity.getString(R.string.day_description_caption),
                date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR)),
                ((TextView) activity.findViewById(R.id.panel_day_description_caption)).getText().toString());
        assertEquals(WidgetUtils.getImageForRelativeRating(reports.get(day).getRelativeRating()),
                shadowOf(((ImageView) activity.findViewById(R.id.panel_day_description_icon)).getDrawable()).getCreatedFromResId());
        // The description text must begin with "- ", which shows that at least one entry was
        // written.
        assertTrue(((TextView) activity.findViewById(R.id.day_description_txt)).getText().toString().startsWith("- "));
    }

    /**
     * Normalizes today to midday with TimeUtils, clones it for tomorrow, and asks the estimator
     * for both days of one estimation. Callers read index 0 as today and index 1 as tomorrow.
     */
    private static List<DayEstimationReport> todayAndTomorrow(MainActivity activity, int estimationId, UserInfo user) {
        Calendar today = Calendar.getInstance();
        TimeUtils.initCalendarTimeToMidDay(today);
        // The clone keeps today from moving when a day is added to tomorrow.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return MainActivity.createDayEstimator(activity).analyze(estimationId, user.getBirthDay(), today, tomorrow);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the icon's drawable was created from, which can be compared with
     * WidgetUtils image ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

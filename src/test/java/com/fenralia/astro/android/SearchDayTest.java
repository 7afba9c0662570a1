/*
 * Opens the day search from the menu with the saved user, then checks a full run and the form's
 * validation. The run test clicks run and polls the progress bar, idling the main looper, until
 * the search hides it. It then compares the grouped list with reports computed here for the
 * fragment's own from and till days. The validation test sets the till day through the date
 * picker, or moves the fragment's from-day calendar directly. It reads each error from a toast or
 * from the till field's error.
 */
package com.fenralia.astro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;
import com.fenralia.astro.util.AppUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The day search and its validation. */
@RunWith(RobolectricTestRunner.class)
public class SearchDayTest {

    private UserInfo user;
    private MainActivity activity;

    @Before
    public void openSearch() {
        user = SavedUser.save(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts on the search fragment, which sits in main_body_container.
        shadowOf(activity).clickMenuItem(R.id.action_day_search);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runGivesGoodAndBadDaysSortedByRate() throws Exception {
        SearchDayFragment search = (SearchDayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_body_container);
        activity.findViewById(R.id.run_search_btn).performClick();
        View progress = activity.findViewById(R.id.progress_bar);
        // The deadline allows up to 60 s of real time. Each sleep gives off-thread work time to
        // progress, each idle runs what it posted to the main looper, and the loop stops once the
        // bar leaves VISIBLE.
        long deadline = SystemClock.uptimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (progress.getVisibility() == View.VISIBLE && SystemClock.uptimeMillis() < deadline);
        // GONE here shows the search finished, rather than the deadline passing with the bar still
        // up.
        assertEquals(View.GONE, progress.getVisibility());

        // Expected reports use estimation 1 over the fragment's own date range, the same range the
        // run read.
        List<DayEstimationReport> reports = MainActivity.createDayEstimator(activity)
                .analyze(1, user.getBirthDay(), search.getSearchFromDay(), search.getSearchTillDay());
        ExpandableListAdapter list = ((ExpandableListView) activity.findViewById(R.id.lst_reports_by_rating)).getExpandableListAdapter();
        // Group 0 holds GOOD days and group 1 holds BAD days.
        assertEquals(RelativeRating.GOOD, list.getGroup(0));
        assertEquals(RelativeRating.BAD, list.getGroup(1));
        int found = 0;
        for (int group = 0; group < 2; group++) {
            List<DayEstimationReport> expected = new ArrayList<>();
            for (DayEstimationReport report : reports) {
                if (report.getRelativeRating() == list.getGroup(group)) {
                    expected.add(report);
                }
            }
            // The reports are sorted with the app's own ordering, so children can be compared
            // index by index.
            AppUtility.sortReportsByRatingDesc(expected);
            found += expected.size();
            assertEquals(expected.size(), list.getChildrenCount(group));
            for (int child = 0; child < expected.size(); child++) {
                Calendar day = expected.get(child).getDay();
                // Each child is a string starting with dd-MM-yyyy. Calendar MONTH is zero-based,
                // hence the + 1.
                assertTrue(((String) list.getChild(group, child)).startsWith(String.format(Locale.getDefault(), "%02d-%02d-%04d",
                        day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR))));
            }
        }
        // Fails if both groups are empty, which would otherwise let the loops pass with nothing
        // checked.
        assertTrue(found > 0);
    }

    @Test
    public void eachValidationErrorShowsItsMessage() {
        SearchDayFragment search = (SearchDayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_body_container);
        EditText tillDay = activity.findViewById(R.id.txt_search_till_day);

        // A till day of yesterday falls before the from day, which is reported in a toast.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickTillDay(yesterday);
        run();
        assertEquals(activity.getString(R.string.day_search_from_day_before_till_day), ShadowToast.getTextOfLatestToast());

        // Forty days ahead exceeds day_search_max_day_results, and that error goes on the till
        // field, not in a toast.
        Calendar tooFar = Calendar.getInstance();
        tooFar.add(Calendar.DAY_OF_MONTH, 40);
        pickTillDay(tooFar);
        run();
        int max = activity.getResources().getInteger(R.integer.day_search_max_day_results);
        assertEquals(String.format(activity.getString(R.string.day_search_max_day_results_error_template), max), tillDay.getError().toString());

        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        pickTillDay(nextWeek);
        // The fragment's from-day calendar is moved back two days in place. With a valid till day
        // a week out, only the past from-day check fails.
        search.getSearchFromDay().add(Calendar.DAY_OF_MONTH, -2);
        run();
        assertEquals(activity.getString(R.string.day_search_from_day_before_in_the_past), ShadowToast.getTextOfLatestToast());

        // The empty till text is checked last, after the date-based errors.
        tillDay.setText("");
        run();
        assertEquals(activity.getString(R.string.day_search_till_day_is_empty), tillDay.getError().toString());
    }

    /**
     * Every invalid run must leave the progress bar GONE, which shows validation stopped before
     * any search began.
     */
    private void run() {
        activity.findViewById(R.id.run_search_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * Taps the till field to open its date picker, sets the date and confirms it. Idling lets the
     * picker's callback write the field.
     */
    private void pickTillDay(Calendar day) {
        activity.findViewById(R.id.txt_search_till_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

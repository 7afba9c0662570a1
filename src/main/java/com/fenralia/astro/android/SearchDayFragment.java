/*
 * Fragment that collects a date range and an estimation choice, lets a host run a day search, and
 * shows the returned reports in an expandable list grouped into GOOD and BAD. onCreateView wires
 * the widgets. The run button only calls the registered OnRunSearchDayListener. The host reads the
 * range and estimation through the getters and validateUserInput, and passes results in through
 * setDayEstimationReports. Two flags, progressBarVisible and daySearchIsNotAllowed, are combined
 * in updateSearchControlsState to decide which widgets are visible or enabled. The not-allowed
 * flag takes precedence over the progress flag.
 */
package com.fenralia.astro.android;

import static com.fenralia.astro.android.util.TimeUtils.getDateAsString;
import static com.fenralia.astro.android.util.TimeUtils.initCalendarTimeToMidDay;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.android.widget.DayEstimationReportExpandableListAdapter;
import com.fenralia.astro.android.widget.EstimationListHelper;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;
import com.fenralia.astro.util.AppUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class SearchDayFragment extends Fragment {

	private boolean progressBarVisible = false;
	private boolean daySearchIsNotAllowed = false;
	private ProgressBar progressBar;
	private TextView progressBarCaption;
	private Spinner estimationSpinner;
	private ExpandableListView dayEstimationReportListView;
	private EstimationListHelper estimationListHelper;
	private EditText fromDayTxt;
	private EditText tillDayTxt;
	private View searchIsNotAllowedPanel;
	
	/**
	 * Starts at the current moment, time of day included. The from field is disabled, so this
	 * keeps the time the fragment was created.
	 */
	private Calendar searchFromDay = Calendar.getInstance(TimeZone.getDefault());
	private Calendar searchTillDay;

	  {
		searchTillDay = Calendar.getInstance(TimeZone.getDefault());
		// Calendar.add clamps to the end of the month, so a fragment created on 31 January gets a
		// till day of 28 or 29 February.
		searchTillDay.add(Calendar.MONTH, 1);
	}
	
	/**
	 * LinkedHashMap keeps GOOD before BAD, so GOOD is group 0 and BAD is group 1 in the list view.
	 * clearDayEstimationReports and setDayEstimationReports assume both keys exist, because get
	 * would return null otherwise.
	 */
	private Map<RelativeRating, List<DayEstimationReport>> dayEstimationReportsByRating = new LinkedHashMap<RelativeRating, List<DayEstimationReport>>();
	{
		    dayEstimationReportsByRating.put(RelativeRating.GOOD, new ArrayList<DayEstimationReport>());
			dayEstimationReportsByRating.put(RelativeRating.BAD, new ArrayList<DayEstimationReport>());
	}
	
	private OnRunSearchDayListener onRunSearchDayListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		final View rootView = inflater.inflate(R.layout.search_day_layout, container, false);
		
		initEstimationSpinner(rootView);
		
		searchIsNotAllowedPanel = rootView.findViewById(R.id.search_is_not_allowed_panel);
		
		Button btnAllowInAppStore = rootView.findViewById(R.id.google_play_store_btn);
		btnAllowInAppStore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				WidgetUtils.launchGooglePlayStore(getActivity(), true);
			}
		});
		
		ImageButton runSearchBtn = rootView.findViewById(R.id.run_search_btn);
		runSearchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (onRunSearchDayListener != null) onRunSearchDayListener.execute();
				}
			});
		
		dayEstimationReportListView = rootView.findViewById(R.id.lst_reports_by_rating);
		progressBar = rootView.findViewById(R.id.progress_bar);
		progressBarCaption = rootView.findViewById(R.id.progress_bar_caption);
		
		initShowHideSearchFilterBtn(rootView);
		
		// Must run after the panel, progress bar, caption, list view and spinner fields are
		// assigned, since it touches all of them. It also applies any daySearchIsNotAllowed value
		// set before the view existed.
		updateSearchControlsState();
		
		initDayFromWidget(rootView);
		initDayTillWidget(rootView);
		showDayEstimationReportListViewWidget();
		return rootView;
	}

	private void initShowHideSearchFilterBtn(final View rootView) {
		ImageButton filterBtn = rootView.findViewById(R.id.search_filter_show_hide_btn);
		filterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View panelSearchCaptionHint = rootView.findViewById(R.id.panel_search_caption_hint);
				// The other three views copy the caption hint's visibility, so one tap hides or
				// shows the whole filter area together.
				final boolean isVisible = panelSearchCaptionHint.getVisibility() == View.VISIBLE;
				panelSearchCaptionHint.setVisibility(isVisible ? View.GONE 
						: View.VISIBLE);
				
				rootView.findViewById(R.id.estimation_list).setVisibility(isVisible ? View.GONE 
						: View.VISIBLE);
				
				rootView.findViewById(R.id.from_till_date_panel).setVisibility(isVisible ? View.GONE 
						: View.VISIBLE);
				
				rootView.findViewById(R.id.separator_estimation).setVisibility(isVisible ? View.GONE
						: View.VISIBLE);
				
			}
		});
	}

	private void initEstimationSpinner(final View rootView) {
		// A one-element array is used because the anonymous listener cannot reassign a captured
		// local. The first selection callback, such as the spinner's initial selection, keeps the
		// current results. Every later choice clears them, because they belong to the previous
		// estimation.
		final boolean[] isFirstCallOfSpinnerItemSelected = new boolean[] { false };
		estimationSpinner = rootView.findViewById(R.id.estimation_list);
		estimationListHelper = new EstimationListHelper(getResources());
		estimationListHelper.initEstimationSpinner(getActivity(), estimationSpinner);
		estimationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				if (isFirstCallOfSpinnerItemSelected[0]) clearDayEstimationReports();
				isFirstCallOfSpinnerItemSelected[0] = true;
				showDayEstimationReportListViewWidget();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	
	public void setOnRunSearchDayListener(OnRunSearchDayListener onRunSearchDayListener) {
		this.onRunSearchDayListener = onRunSearchDayListener;
	}
	
	public Calendar getSearchTillDay() {
		return searchTillDay;
	}

	public Calendar getSearchFromDay() {
		return searchFromDay;
	}

	public boolean isDaySearchIsNotAllowed() {
		return daySearchIsNotAllowed;
	}

	public void setDaySearchIsNotAllowed(boolean daySearchIsNotAllowed) {
		this.daySearchIsNotAllowed = daySearchIsNotAllowed;
		// Before the view is created the widget fields are still null, so the flag is only stored
		// here. onCreateView applies it later.
		if(isVisible()) updateSearchControlsState();
	}

	/**
	 * Unlike setDaySearchIsNotAllowed, this has no visibility guard, so it needs the view to
	 * exist.
	 */
	public void showProgressBar() {
		this.progressBarVisible = true;
		updateSearchControlsState();
	}
	
	public void hideProgressBar() {
		this.progressBarVisible = false;
		updateSearchControlsState();
	}

	private void updateSearchControlsState() {
		searchIsNotAllowedPanel.setVisibility(daySearchIsNotAllowed ? View.VISIBLE : View.GONE);
		
		// While search is not allowed, the progress widgets and results are hidden whatever
		// progressBarVisible says. The spinner stays enabled.
		if (daySearchIsNotAllowed) {
			progressBar.setVisibility(View.GONE);
			progressBarCaption.setVisibility(View.GONE);
			dayEstimationReportListView.setVisibility(View.GONE);
			estimationSpinner.setEnabled(true);
		} else {
			progressBar.setVisibility(progressBarVisible ? View.VISIBLE: View.GONE);
			progressBarCaption.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
			// During a search the list is hidden and the spinner disabled, so the estimation
			// cannot change while results are pending.
			dayEstimationReportListView.setVisibility(progressBarVisible ? View.GONE: View.VISIBLE);
			estimationSpinner.setEnabled(!progressBarVisible);
		}
	}

	public void showDayEstimationReportListViewWidget() {
		
		if (daySearchIsNotAllowed) return;
		
		// A fresh adapter is built on each call, so changes to the report lists show up only after
		// this method runs again.
		dayEstimationReportListView.setAdapter(new  DayEstimationReportExpandableListAdapter (getActivity(), dayEstimationReportsByRating));

		// Expands every group, which means both GOOD and BAD.
		for(int i = 0; i < dayEstimationReportsByRating.size(); i++) {
			dayEstimationReportListView.expandGroup(i);
		}
	}
	
	/**
	 * Expects text in day-month-year order split on '-' with a 1-based month. For example,
	 * "15-03-2024" sets DAY_OF_MONTH 15, MONTH 2 and YEAR 2024. Text without exactly three parts
	 * leaves the calendar unchanged. A non-numeric part throws NumberFormatException.
	 */
	private void updateCalendar(EditText editText, Calendar calendar) {
		final String dateStr = editText.getText().toString();
		if (dateStr == null) return;
		final String[] dateComponents = dateStr.split("-");
		if (dateComponents.length != 3) return;
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateComponents[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(dateComponents[1]) - 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(dateComponents[2]));
	}
	
	/**
	 * Checks run in this order: both fields are non-empty, from is not after till, from is not
	 * before today, and the inclusive span is within the configured maximum. Each failure shows a
	 * toast, sets field errors and returns false. The comparisons use the Calendar fields as they
	 * stand. The field text is parsed back into the calendars only once every check has passed.
	 */
	public boolean validateUserInput() {
		
		if(!WidgetUtils.validateUserInput(fromDayTxt, getResources().getString(R.string.day_search_from_day_is_empty))) return false;
		if(!WidgetUtils.validateUserInput(tillDayTxt, getResources().getString(R.string.day_search_till_day_is_empty))) return false;
		
		// Clears any errors left from an earlier failed validation before the checks below can set
		// new ones.
		fromDayTxt.setError(null);
		tillDayTxt.setError(null);
		
		if (searchFromDay.after(searchTillDay)) {
			showErrorMessage(R.string.day_search_from_day_before_till_day);
			fromDayTxt.setError(getResources().getString(R.string.day_search_from_day_before_till_day));
			tillDayTxt.setError(getResources().getString(R.string.day_search_from_day_before_till_day));
			return false;
		}
		
		if (searchFromDay.before(getCurrentDay())) {
			showErrorMessage(R.string.day_search_from_day_before_in_the_past);
			fromDayTxt.setError(getResources().getString(R.string.day_search_from_day_before_in_the_past));
			return false;
		}
		
		int maxDayResults = getResources().getInteger(R.integer.day_search_max_day_results);
		
		long timeInMillis = searchTillDay.getTimeInMillis() - searchFromDay.getTimeInMillis();
		
		// toDays truncates and the +1 counts both end days. For example, from today at 15:30 to a
		// till day 10 days later at 12:00 gives 9.85 days, so 9 + 1 = 10 days against
		// day_search_max_day_results. abs keeps the count positive regardless of order.
		if((int) TimeUnit.MILLISECONDS.toDays(Math.abs(timeInMillis)) + 1 > maxDayResults) {
			String errorMessage = String.format(Locale.getDefault(), getResources().getString(R.string.day_search_max_day_results_error_template), maxDayResults);
			showErrorMessage(errorMessage);
			fromDayTxt.setError(errorMessage);
			tillDayTxt.setError(errorMessage);
			return false;
		}	
		
		updateCalendar(fromDayTxt, searchFromDay);
		updateCalendar(tillDayTxt, searchTillDay);
		
		return true;
	}
	
	// Start of today minus one minute, so that today itself counts as not in the past
	private Calendar getCurrentDay() {
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, -1);
		return calendar;
	}

	private void showErrorMessage(int messageResourceId) {
		 showErrorMessage(getResources().getString(messageResourceId));
	}
	
	private void showErrorMessage(String errorMessage) {
		Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG);
		// Centered so the message is not hidden behind the on-screen keyboard area at the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void clearDayEstimationReports() {
		dayEstimationReportsByRating.get(RelativeRating.GOOD).clear();
		dayEstimationReportsByRating.get(RelativeRating.BAD).clear();
	}
	/**
	 * Refills the two groups in place. Reports whose rating is neither GOOD nor BAD, including a
	 * null rating, are dropped. The view is not refreshed here;
	 * showDayEstimationReportListViewWidget must be called for the new lists to appear.
	 */
	public void setDayEstimationReports(List<DayEstimationReport> dayEstimationReports) {
		clearDayEstimationReports();
		for (DayEstimationReport dayEstimationReport : dayEstimationReports) {
			final RelativeRating relativeRating = dayEstimationReport.getRelativeRating();
			if (RelativeRating.GOOD.equals(relativeRating) || RelativeRating.BAD.equals(relativeRating)) {
				dayEstimationReportsByRating.get(relativeRating).add(dayEstimationReport);
			}
		}
		// Each group is ordered separately, so sorting never moves a report between GOOD and BAD.
		AppUtility.sortReportsByRatingDesc(dayEstimationReportsByRating.get(RelativeRating.GOOD));
		AppUtility.sortReportsByRatingDesc(dayEstimationReportsByRating.get(RelativeRating.BAD));
	}

	public Integer getEstimationId() {
		// Maps the selected spinner title back to its id through the helper's title-to-id map. The
		// result is null when the title has no entry.
		final String estimationTitle = (String) estimationSpinner.getSelectedItem();
		return estimationListHelper.getEstimationTitleIdMapping().get(estimationTitle);
	}

	private void initDayFromWidget(View view) {
		fromDayTxt = view.findViewById(R.id.txt_search_from_day);
		fromDayTxt.setText(getDateAsString(searchFromDay.get(Calendar.YEAR), searchFromDay.get(Calendar.MONTH), searchFromDay.get(Calendar.DAY_OF_MONTH)));
		// The from field is not editable, so the search always starts from searchFromDay as set at
		// creation.
		fromDayTxt.setEnabled(false);
	}
	private void initDayTillWidget(View view) {
		tillDayTxt = view.findViewById(R.id.txt_search_till_day);
		tillDayTxt.setText(getDateAsString(searchTillDay.get(Calendar.YEAR), searchTillDay.get(Calendar.MONTH), searchTillDay.get(Calendar.DAY_OF_MONTH)));
		tillDayTxt.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				// Blocks date changes while a search is running, so the range the host read stays
				// the one shown.
				if (progressBarVisible) return;
				new DatePickerDialog(getActivity(), new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker writes straight into searchTillDay. That is why
						// validateUserInput can compare calendars before it parses the text again.
						initCalendarTimeToMidDay (searchTillDay, year, monthOfYear, dayOfMonth);	
						tillDayTxt.setText(getDateAsString(year, monthOfYear, dayOfMonth));
						// Clears any validation error left on the till field by an earlier failed
						// check.
						tillDayTxt.setError(null);
					}
				}, searchTillDay.get(Calendar.YEAR), searchTillDay.get(Calendar.MONTH), searchTillDay.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
	
	/**
	 * Callback for the run button. It takes no arguments; the host pulls the range and estimation
	 * through this fragment's getters.
	 */
	public interface OnRunSearchDayListener {
		void execute();
	}
}

/*
 * Displays one titled block per estimation criterion, listing its day reports two per table row,
 * each with a date and a rating icon, plus a row of more-info controls that pass the chosen report
 * to a registered listener. Callers fill the criterion-to-reports map through clearAllEstimations
 * and addEstimation, then call displayEstimations to rebuild every block. onCreateView also calls
 * it, so reports added before the view exists are shown once the view is created. The legend
 * panel's visibility is kept in a field and reapplied whenever the view is created.
 */
package com.fenralia.astro.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenralia.astro.android.util.TimeUtils;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.android.widget.EstimationListHelper;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayStatusFragment extends Fragment {

	//Panel needed
	private boolean estimationLegendVisible;
	private ViewGroup estimationLegend;
	
	//Manage estimations
	private ViewGroup estimationContainerLayout;
	/**
	 * The map is keyed by criterion code and keeps insertion order, so blocks appear in the order
	 * the criteria were first added; adding a code again replaces its list without moving its
	 * block.
	 */
	private Map<Integer, List<DayEstimationReport>> estimationReports;
	
	//External listener
	private ShowMoreInfoListener showMoreInfoListener;
	
	//Helpers
	private EstimationListHelper estimationListHelper;
	
	/**
	 * Receives the report whose more-info icon or text was tapped.
	 */
	public interface ShowMoreInfoListener {
		public void onShowMoreInfo(DayEstimationReport report);
	}
	
	public DayStatusFragment() {
		super();
		// The legend starts visible unless setEstimationLegendVisible is called before the view is
		// created.
		this.estimationLegendVisible = true;
		this.estimationReports = new LinkedHashMap<Integer, List<DayEstimationReport>>();
	}
	
	public void setShowMoreInfoListener(ShowMoreInfoListener showMoreInfoListener) {
		this.showMoreInfoListener = showMoreInfoListener;
	}

	
	public boolean isEstimationLegendVisible() {
		return estimationLegendVisible;
	}

	public void setEstimationLegendVisible(boolean estimationLegendVisible) {
		this.estimationLegendVisible = estimationLegendVisible;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.day_status_layout, container, false);
		
		// The helper supplies the criterion titles used for each block heading.
		estimationListHelper = new EstimationListHelper(getResources());
		
		estimationContainerLayout = result.findViewById(R.id.day_estimation_container);
		
		estimationLegend = result.findViewById(R.id.panel_estimation_legend);
		estimationLegend.setVisibility(estimationLegendVisible ? View.VISIBLE : View.GONE);
		ImageButton estimationLegendShowBtn = result.findViewById(R.id.estimation_legend_show_hide_btn);
		estimationLegendShowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle is based on the panel's actual visibility and is stored so that a
				// later onCreateView restores the same state.
				estimationLegendVisible = estimationLegend.getVisibility() != View.VISIBLE;
				estimationLegend.setVisibility(estimationLegendVisible ? View.VISIBLE : View.GONE);
			}
		});

		displayEstimations();
		return result;
	}

	/**
	 * This only empties the map; the views already shown stay until displayEstimations runs again.
	 */
	public void clearAllEstimations() {
		estimationReports.clear();
	}
	
	public void addEstimation(int estimationCriterionCode, List<DayEstimationReport> reports) {
		estimationReports.put(estimationCriterionCode, reports);
	}
	
	/**
	 * onCreateView must have run first, because the container is bound there; every block is
	 * removed and rebuilt from the map.
	 */
	public void displayEstimations() {
		estimationContainerLayout.removeAllViews();
		for(Map.Entry<Integer, List<DayEstimationReport>> entry : estimationReports.entrySet()) {
			displayEstimations(entry.getKey(), entry.getValue());
		}
	}
	
	private void displayEstimations(int estimationCriterionCode, List<DayEstimationReport> reports) {
		// This inflation gives the block its title and content table; the same layout is inflated
		// again per table row only to take its two rows.
		ViewGroup result = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.day_status_row, null, false);
		
		TextView titleText = result.findViewById(R.id.txt_estimation_title);
		titleText.setText(estimationListHelper.getEstimationIdTitleMapping().get(estimationCriterionCode));
		
		TableLayout contentTable = result.findViewById(R.id.panel_estimation_content);
		contentTable.removeAllViews();
		// i advances twice per pass, once on the left report and once by the loop. Five reports
		// therefore fill rows (0,1), (2,3) and (4), and an odd last row leaves the second slot
		// with its layout defaults.
		for(int i=0; i < reports.size(); i++) {
			ViewGroup estimationRowToInflate = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.day_status_row, null, false);
			
			//Content row should be always displayed.
			TableRow contentRow = estimationRowToInflate.findViewById(R.id.panel_estimation_content_row);
			// A view can have only one parent, so each row is detached from its freshly inflated
			// layout before it is added to contentTable.
			ViewGroup contentRowParent = (ViewGroup) contentRow.getParent();
			contentRowParent.removeView(contentRow);
			
			//"Show More Info" section should be displayed conditionally
			final TableRow showMoreInfoRow = estimationRowToInflate.findViewById(R.id.panel_estimation_more_info_row);
			ViewGroup showMoreInfoParent = (ViewGroup) showMoreInfoRow.getParent();
			showMoreInfoParent.removeView(showMoreInfoRow);
			
			DayEstimationReport firstDayEstimation = reports.get(i++);
			displayReportStatus(contentRow, firstDayEstimation, R.id.txt_day_1, R.id.estimation_icon_1);
			initializeShowMoreInfoRow(showMoreInfoRow, firstDayEstimation, R.id.icon_more_info_1, R.id.txt_day_more_info_1);
			if(i < reports.size()) {
				DayEstimationReport secondDayEstimation = reports.get(i);
				displayReportStatus(contentRow, secondDayEstimation, R.id.txt_day_2, R.id.estimation_icon_2);
				initializeShowMoreInfoRow(showMoreInfoRow, secondDayEstimation, R.id.icon_more_info_2, R.id.txt_day_more_info_2);
			}
			
			// Each content row is followed directly by its more-info row, so the controls sit
			// under the days they belong to.
			contentTable.addView(contentRow);
			contentTable.addView(showMoreInfoRow);
		}
		estimationContainerLayout.addView(result);
	}
	
	private void initializeShowMoreInfoRow(TableRow showMoreInfoRow, final DayEstimationReport report, int showHistoryIconViewId, int showHistoryTextViewId) {
		View showHistoryIconView = showMoreInfoRow.findViewById(showHistoryIconViewId);
		View showHistoryTextView = showMoreInfoRow.findViewById(showHistoryTextViewId);
		// When a report has no descriptors there is nothing to describe, so that slot's more-info
		// icon and text are hidden.
		if(report.getAnalyzingDescriptors() == null || report.getAnalyzingDescriptors().isEmpty()) {
			showHistoryIconView.setVisibility(View.GONE);
    		showHistoryTextView.setVisibility(View.GONE);
		} else {
			// One listener is shared by the icon and the text, and it captures this slot's report.
			View.OnClickListener showHistoryListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after display still takes
					// effect; taps are ignored while none is set.
					if(DayStatusFragment.this.showMoreInfoListener != null) {
						DayStatusFragment.this.showMoreInfoListener.onShowMoreInfo(report);
					}
				}
			};
			showHistoryIconView.setVisibility(View.VISIBLE);
			showHistoryIconView.setOnClickListener(showHistoryListener);
			showHistoryTextView.setVisibility(View.VISIBLE);
			showHistoryTextView.setOnClickListener(showHistoryListener);
		}
	}
	
	private void displayReportStatus(TableRow contentRow, DayEstimationReport report, int dayTextId, int dayIconId) {
		//Display day
		String dayTitlePrefix = "";
		// Today and tomorrow get a label on its own line above the date; any other day shows the
		// date only.
		if(TimeUtils.isToday(report.getDay())) {
			dayTitlePrefix = getResources().getString(R.string.day_estimation_today) + "\n";
		} else if(TimeUtils.isTomorrow(report.getDay())) {
			dayTitlePrefix = getResources().getString(R.string.day_estimation_tomorrow) + "\n";
		}
		TextView dayText = contentRow.findViewById(dayTextId);
		// Months are zero based, so index 0 prints as 01; for example, "(05.01.2024)".
		dayText.setText(String.format(Locale.getDefault(), dayTitlePrefix + "(%02d.%02d.%04d)", 
				report.getDay().get(Calendar.DAY_OF_MONTH), 
				report.getDay().get(Calendar.MONTH) + 1, //Calendar.JANUARY is zero based!
				report.getDay().get(Calendar.YEAR)));
		
		//Display rating image
		ImageView ratingImg = contentRow.findViewById(dayIconId);
		ratingImg.setImageResource(WidgetUtils.getImageForRelativeRating(report.getRelativeRating()));
	}
	
}

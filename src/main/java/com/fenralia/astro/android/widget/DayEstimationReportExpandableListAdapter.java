/*
 * Feeds an ExpandableListView with day estimation reports grouped by relative rating. Each group
 * is one rating key, shown with an icon and a description from WidgetUtils. Its children are that
 * rating's reports, rendered as "dd-MM-yyyy / Weekday" strings. Group order is fixed once in the
 * constructor from the map's key iteration order, while child lists are looked up in the live map
 * on each call.
 */
package com.fenralia.astro.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.astro.android.R;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.bean.estimation.RelativeRating;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayEstimationReportExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private Map<RelativeRating, List<DayEstimationReport>> dayEstimationReportsByRating;
	/**
	 * Snapshot of the map keys taken at construction; group positions index into it, so keys added
	 * to the map later never appear as groups.
	 */
	private List<RelativeRating> ratingGroups;
	private String[] weekdays;

	public DayEstimationReportExpandableListAdapter(Context context, Map<RelativeRating, List<DayEstimationReport>> dayEstimationReportsByRating) {
		this.context = context;
		this.dayEstimationReportsByRating = dayEstimationReportsByRating;
		ratingGroups = new ArrayList<RelativeRating>(dayEstimationReportsByRating.keySet());
		// getWeekdays is indexed by Calendar.DAY_OF_WEEK values 1 to 7, so slot 0 is skipped and
		// only the real names are recapitalised, e.g. "MONDAY" or "monday" becomes "Monday".
		weekdays = new DateFormatSymbols().getWeekdays();
		for (int i = 1; i < weekdays.length; i++) {
			String weekday = weekdays[i];
			weekdays[i] = weekday.substring(0, 1).toUpperCase() + weekday.substring(1).toLowerCase();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		DayEstimationReport report = dayEstimationReportsByRating.get(ratingGroups.get(groupPosition)).get(childPosition);
		Calendar day = report.getDay();
		// Calendar.MONTH is zero-based, hence the +1; with DAY_OF_MONTH 7 and MONTH 0 the text
		// starts "07-01-".
		return String.format(Locale.getDefault(), "%02d-%02d-%04d / %s", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR),
				weekdays[day.get(Calendar.DAY_OF_WEEK)]);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only unique within a group; hasStableIds returns false, so the list does not
		// rely on them.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is rebound; a new one is inflated without
		// being attached to the parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_child_item, null, false);
		}
		TextView textView = convertView.findViewById(R.id.list_child_item_text);
		textView.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dayEstimationReportsByRating.get(ratingGroups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ratingGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return ratingGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group_item, null, false);
		}
		ImageView imageView = convertView.findViewById(R.id.list_group_item_image);
		imageView.setImageResource(WidgetUtils.getImageForRelativeRating(ratingGroups.get(groupPosition)));
		TextView textView = convertView.findViewById(R.id.list_group_item_text);
		textView.setText(WidgetUtils.getDescriptionForRelativeRating(ratingGroups.get(groupPosition)));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

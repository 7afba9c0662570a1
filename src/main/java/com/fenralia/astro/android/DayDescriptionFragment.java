/*
 * Shows the details of one day estimation report as a dated caption, a rating icon and a bulleted
 * list of description texts, each looked up in string resources by a key built from an analyzing
 * descriptor. The report is set from outside through setReport and is rendered on every onResume,
 * so the views bound in onCreateView must already exist. With no report, only the plain caption
 * shows, the icon is hidden and the text is left empty.
 */
package com.fenralia.astro.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.bean.estimation.AnalyzingDescriptor;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import java.util.Calendar;
import java.util.Locale;

public class DayDescriptionFragment extends Fragment {

	private TextView dayDescriptionCaption;
	private ImageView dayStatusImage;
	private TextView dayDescriptions;

	/**
	 * Stays null until setReport is called; each display step checks for null and falls back
	 * accordingly.
	 */
	private DayEstimationReport report;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.day_description_layout, container, false);
		dayDescriptionCaption = result.findViewById(R.id.panel_day_description_caption);
		dayStatusImage = result.findViewById(R.id.panel_day_description_icon);
		dayDescriptions = result.findViewById(R.id.day_description_txt);
		
		return result;
	}
	
	public void setReport(DayEstimationReport report) {
		this.report = report;
	}

	public DayEstimationReport getReport() {
		return report;
	}

	@Override
	public void onResume() {
		super.onResume();
		displayDayDescriptions();
	}

	private void displayDayDescriptions() {
		displayCaption();
		displayDayStatus();
		displayDescriptions();
	}

	private void displayCaption() {
		if(report != null) {
    		// Calendar months are zero based, so a month index of 2 prints as 03 after the +1, and
    		// the caption reads like "caption [05.03.2024]".
    		dayDescriptionCaption.setText(String.format(Locale.getDefault(), "%s [%02d.%02d.%04d]", 
					getResources().getString(R.string.day_description_caption), 
					report.getDay().get(Calendar.DAY_OF_MONTH),
					report.getDay().get(Calendar.MONTH) + 1, //Calendar.JANUARY is zero based!
					report.getDay().get(Calendar.YEAR)));
    	} else {
    		dayDescriptionCaption.setText(getResources().getString(R.string.day_description_caption));
    	}
	}

	private void displayDayStatus() {
		if(report != null) {
			dayStatusImage.setVisibility(ImageView.VISIBLE);
			dayStatusImage.setImageResource(WidgetUtils.getImageForRelativeRating(report.getRelativeRating()));
    	} else {
    		dayStatusImage.setVisibility(ImageView.GONE);
    	}
	}
	
	private void displayDescriptions() {
		StringBuilder description = new StringBuilder(1024);
		if(report != null) {
			for(AnalyzingDescriptor descriptor : report.getAnalyzingDescriptors()) {
				String descriptionText = getDayDescription(report.getCriterionId(), descriptor);
				if(descriptionText != null) {
					description.append("- " + descriptionText + "\n\n");
				}
			}
			// The default message appears only when a report exists but none of its descriptors
			// maps to a resource string.
			if(description.length() == 0) {
				description.append(getResources().getString(R.string.day_description_default_message));
			}
		}
		dayDescriptions.setText(description.toString());
	}
	
	/**
	 * Returns null when no string resource matches the key, so the caller skips that descriptor.
	 */
	private String getDayDescription(int criterionId, AnalyzingDescriptor descriptor) {
		String key = null;
		if(AnalyzingDescriptor.FactorType.NEGATIVE_ASPECT.equals(descriptor.getFactorType())
				|| AnalyzingDescriptor.FactorType.POSITIVE_ASPECT.equals(descriptor.getFactorType())) {
			// Aspect factors also name the natal planet; for example, criterion 7 gives keys that
			// start with EST_ID_0007_ and end in __t<transit>_n<natal>.
			key = String.format("EST_ID_%04d_%s__t%s_n%s", criterionId, descriptor.getFactorType(), descriptor.getTransitPlanet(), descriptor.getNatalPlanet());
		} else {
			key = String.format("EST_ID_%04d_%s__t%s", criterionId, descriptor.getFactorType(), descriptor.getTransitPlanet());
		}
		if(key != null) {
			// getIdentifier returns 0 when no string resource has that name.
			int resId = getResources().getIdentifier(key, "string", getActivity().getPackageName());
			if(resId != 0) {
				return getResources().getString(resId);
			}
		}
		return null;
	}

}

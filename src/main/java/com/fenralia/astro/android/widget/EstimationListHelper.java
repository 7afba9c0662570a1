/*
 * Parses the estimations string array, where each entry is "id::title", into lookup maps between
 * ids and titles. It also loads the set of estimation ids that get notifications from an int
 * array. Both loads run once in the constructor, and the getters hand out the maps themselves, so
 * callers see and can change the shared state.
 */
package com.fenralia.astro.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenralia.astro.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EstimationListHelper {

	/**
	 * Insertion-ordered, so spinner titles and getAllEstimationIds follow the resource array
	 * order; a repeated title keeps its first position but takes the later id.
	 */
	private Map<String, Integer> estimationTitleIdMapping = new LinkedHashMap<String, Integer>();
	private Map<Integer, Integer> estimationIdPositionMapping = new HashMap<Integer, Integer>();
	private Map<Integer, String> estimationIdTitleMapping = new HashMap<Integer, String>();
	private Set<Integer> estimationIdsForNotifications = new HashSet<Integer>();
	private final Resources resources;

	public EstimationListHelper(Resources resources) {
		this.resources = resources;
		loadEstimationList();
		loadEstimationsNotifications();
	}

	public Map<String, Integer> getEstimationTitleIdMapping() {
		return estimationTitleIdMapping;
	}

	public Map<Integer, String> getEstimationIdTitleMapping() {
		return estimationIdTitleMapping;
	}

	public Set<Integer> getEstimationIdsForNotifications() {
		return estimationIdsForNotifications;
	}

	private void loadEstimationList() {
		final String[] estimationArray = resources.getStringArray(R.array.estimations);
		for (int i = 0; i < estimationArray.length; i++) {
			// An entry such as "3::Title" splits into id 3 and title "Title"; a non-numeric id
			// throws NumberFormatException and an entry without "::" fails on index 1.
			String[] idTitleEntry = estimationArray[i].split("::");
			Integer estimationId = Integer.valueOf(idTitleEntry[0]);
			estimationTitleIdMapping.put(idTitleEntry[1], estimationId);
			estimationIdPositionMapping.put(estimationId, i);
			estimationIdTitleMapping.put(Integer.valueOf(idTitleEntry[0]), idTitleEntry[1]);
		}
	}

	private void loadEstimationsNotifications() {
		final int[] estimationNotifications = resources.getIntArray(R.array.notifications_for_estimations);
		for (int notificationId : estimationNotifications) {
			estimationIdsForNotifications.add(notificationId);
		}
	}

	public void initEstimationSpinner(Context context, Spinner estimationSpinner) {
		ArrayAdapter<String> estimationAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, estimationTitleIdMapping.keySet().toArray(new String[0]));
		estimationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		estimationSpinner.setAdapter(estimationAdapter);
	}

	public List<Integer> getAllEstimationIds() {
		return new ArrayList<Integer>(this.estimationTitleIdMapping.values());
	}
}

package com.fenralia.astro;

import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import java.util.Calendar;
import java.util.List;

/**
 * Estimates a rating per day over a transit date range for a given criterion.
 */
public interface DayEstimator {

	public List<DayEstimationReport> analyze(int caseId, Calendar birthdayDate, GeocentricPosition transitPositions, Calendar fromTransitDate, Calendar toTransitDate,
			GeocentricPosition natalAspectPositions);
	
	/**
	 * Same analysis without caller-supplied transit and natal positions.
	 */
	public List<DayEstimationReport> analyze(int caseId, Calendar birthdayDate, Calendar fromTransitDate, Calendar toTransitDate);
	
}

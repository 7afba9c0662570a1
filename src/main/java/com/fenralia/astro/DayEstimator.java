/*
 * Contract for producing day estimation reports for one criterion across a transit date range,
 * given either precomputed natal and transit positions or only the birthday and dates.
 */
package com.fenralia.astro;

import com.fenralia.astro.bean.GeocentricPosition;
import com.fenralia.astro.bean.estimation.DayEstimationReport;

import java.util.Calendar;
import java.util.List;

public interface DayEstimator {

	public List<DayEstimationReport> analyze(int criterionId, Calendar birthdayDate, GeocentricPosition natalPositions, Calendar fromTransitDate, Calendar toTransitDate,
			GeocentricPosition transitPositions);
	
	public List<DayEstimationReport> analyze(int criterionId, Calendar birthdayDate, Calendar fromTransitDate, Calendar toTransitDate);
	
}

/*
 * Holds the outcome for one day under one criterion: the total rate, the criterion id, the day,
 * the relative rating, the factor descriptors, and optionally the detailed AnalyzingReport.
 * toString prints a one-line header and, when a report is attached, appends the full report and a
 * footer. All fields are mutable through setters.
 */
package com.fenralia.astro.bean.estimation;

import java.util.Calendar;
import java.util.List;

public class DayEstimationReport {
    private int totalRate;
    private int criterionId;
    private Calendar day;
    private RelativeRating relativeRating;

    private List<AnalyzingDescriptor> analyzingDescriptors;

    /**
     * Marked transient, so Java serialization, and serializers that respect the modifier, skip the
     * detailed report.
     */
    private transient AnalyzingReport analyzingReport;

    public DayEstimationReport() {

    }

    /**
     * Leaves the descriptors and the analyzing report null, so they must be set separately.
     */
    public DayEstimationReport(int criterionId, Calendar day, RelativeRating relativeRating, int totalRate) {

        this.criterionId = criterionId;
        this.day = day;
        this.relativeRating = relativeRating;
        this.totalRate = totalRate;
    }

    public int getTotalRate() {

        return totalRate;
    }

    public void setTotalRate(int totalRate) {

        this.totalRate = totalRate;
    }

    public int getCriterionId() {

        return criterionId;
    }

    public void setCriterionId(int criterionId) {

        this.criterionId = criterionId;
    }

    public Calendar getDay() {

        return day;
    }

    public void setDay(Calendar day) {

        this.day = day;
    }

    public RelativeRating getRelativeRating() {

        return relativeRating;
    }

    public void setRelativeRating(RelativeRating relativeRating) {

        this.relativeRating = relativeRating;
    }

    public AnalyzingReport getAnalyzingReport() {

        return analyzingReport;
    }

    public void setAnalyzingReport(AnalyzingReport analyzingReport) {

        this.analyzingReport = analyzingReport;
    }

    public List<AnalyzingDescriptor> getAnalyzingDescriptors() {

        return analyzingDescriptors;
    }

    public void setAnalyzingDescriptors(List<AnalyzingDescriptor> analyzingDescriptors) {

        this.analyzingDescriptors = analyzingDescriptors;
    }

    @Override
    public String toString() {

        StringBuilder str = new StringBuilder(1024);

        // A null day prints zeros, as [00-00-0000]. Calendar.MONTH is zero-based, so 1 is added
        // and month 0 prints as 01. The criterion id is zero-padded to three digits, so 7 prints
        // as 007.
        str.append(String.format("CriterionId:[%03d] ; Day: [%02d-%02d-%04d]; Rating: [%s] ; TotalRate: [%+04d]\n",
                criterionId, (day == null ? 0 : day.get(Calendar.DAY_OF_MONTH)),
                (day == null ? 0 : day.get(Calendar.MONTH) + 1), (day == null ? 0 : day.get(Calendar.YEAR)), relativeRating, totalRate));

        if (analyzingReport != null) {
            str.append(analyzingReport.toString());
            str.append("===================================================================================================\n\n");
            // The footer prints the report's own computed total, not the totalRate field. Nothing
            // here links the two, so they can differ.
            str.append(String.format("TotalRate:[%+04d]/RelativeRate:[%s]\n", analyzingReport.getTotalRate(), relativeRating));
            str.append("===================================================================================================\n");
        }

        return str.toString();
    }

}

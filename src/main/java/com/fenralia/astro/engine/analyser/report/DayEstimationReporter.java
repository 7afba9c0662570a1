/*
 * Contract for turning a finished day estimation report into some form of output.
 */
package com.fenralia.astro.engine.analyser.report;

import com.fenralia.astro.bean.estimation.DayEstimationReport;

public interface DayEstimationReporter {
    /*
        generates day estimation report
     */
    void report(DayEstimationReport dayEstimationReport);
}

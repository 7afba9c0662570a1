/*
 * Writes the toString text of each day estimation report to a .txt file in a fixed directory. The
 * file is named like the matching cache entry with ".txt" added.
 */
package com.fenralia.astro.engine.analyser.report;

import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.engine.settings.ResourceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TxtDayEstimationReporter implements DayEstimationReporter {
	private String baseDir;

	public TxtDayEstimationReporter(String baseDir) {
		this.baseDir = baseDir;
		// Creates the directory once up front, so report can open files without checking for it.
		new File(baseDir).mkdirs();
	}

	public String getBaseDir() {
		return baseDir;
	}

	@Override
	public void report(DayEstimationReport dayEstimationReport) {
		File file = new File(baseDir, ResourceManager.getDayEstimationReportFileName(
				dayEstimationReport.getCriterionId(),
				dayEstimationReport.getDay(),
				dayEstimationReport.getAnalyzingReport().getNatalAstroMap().getDate()
		) + ".txt");
		// FileWriter without append replaces any earlier dump for the same key, and
		// try-with-resources closes it.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(dayEstimationReport.toString());
		} catch (IOException ex) {
			// The IOException becomes unchecked, and the file path goes into the message.
			throw new RuntimeException("It is not possible to create report: " + file);
		}
	}

}

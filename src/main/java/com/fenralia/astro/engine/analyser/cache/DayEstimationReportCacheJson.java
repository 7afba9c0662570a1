/*
 * Stores each day estimation report as a pretty-printed JSON file in a folder named after the
 * cache version under a base directory, and reads it back on request. The constructor creates that
 * folder and deletes the files of every other directory under the base directory, so entries
 * written under another version are dropped. File names come from ResourceManager and are built
 * from the criterion id, the transit day and the natal date, so a lookup must pass the same three
 * values that were used to store the report. When dumping is switched on, each stored report is
 * also written as text into the same folder.
 */
package com.fenralia.astro.engine.analyser.cache;

import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.engine.analyser.report.DayEstimationReporter;
import com.fenralia.astro.engine.analyser.report.TxtDayEstimationReporter;
import com.fenralia.astro.engine.settings.ResourceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * This is file where all results of transit calculation per 1 natal per period are stored.<br/>
 * Changing version of the cache you can easily rebuild cache for different planets settings or aspects.<br/>
 * Folders of other versions are deleted and a folder for the given version is created if needed.
 * Cache is bounded to start natal date -> natal properties (city,gender) are not relevant!
 */
public class DayEstimationReportCacheJson {
	/**
	 * Off by default; when true, addReport also writes a text dump after the JSON file is stored.
	 */
	private boolean dumpDayEstimationReport = false;
	private String baseDir;
	private int version;
	/**
	 * Versioned cache folder; for example, version 3 under base directory "cache" gives
	 * "cache/v0003".
	 */
	private File reportDir;
	/**
	 * Writes into reportDir, so the text dumps sit beside the JSON entries.
	 */
	private DayEstimationReporter dayEstimationReportReporter;

	public void setDumpDayEstimationReport(boolean dumpDayEstimationReport) {
		this.dumpDayEstimationReport = dumpDayEstimationReport;
	}

	public boolean isDumpDayEstimationReport() {
		return this.dumpDayEstimationReport;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public String getReportDir() {
		return reportDir.getAbsolutePath();
	}

	public int getVersion() {
		return version;
	}

	public DayEstimationReportCacheJson(String baseDir, int version) {
		this.baseDir = baseDir;
		this.version = version;
		this.reportDir = new File(baseDir, String.format("v%04d", version));
		// Created before the base directory is listed, so the current folder is always among the
		// entries and is skipped by the equals check below.
		this.reportDir.mkdirs();

		// checking for older folders with different cache format etc.  and deleting them
		File[] dirs = new File(baseDir).listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				// Both paths are built from the same baseDir string, so the current version's
				// folder compares equal and is kept.
				if (dir.isDirectory() && !reportDir.equals(dir)) {
					deleteAllFilesInFolder(dir);
					dir.delete();
				}
			}
		}

		// Built after the cleanup and given the absolute path of the kept folder.
		this.dayEstimationReportReporter = new TxtDayEstimationReporter(getReportDir());
	}

	public void addReport(DayEstimationReport dayEstimationReport) {
		// The helper takes the transit day before the natal date.
		File file = getDayEstimationReportFilePath(dayEstimationReport.getCriterionId(),
				dayEstimationReport.getDay(),
				dayEstimationReport.getAnalyzingReport().getNatalAstroMap().getDate());
		// Pretty printing only changes whitespace, and getReport's plain Gson reads it back the
		// same way.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			gson.toJson(dayEstimationReport, fw);
			fw.close();
			// Runs only after the JSON has been written, so a failing dump never leaves the cache
			// without its entry.
			if (dumpDayEstimationReport) {
				this.dayEstimationReportReporter.report(dayEstimationReport);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not to store DayEstimationReport to file: " + file.getAbsolutePath(), e);
		} finally {
			// Closes the writer on the path where writing failed before the explicit close above.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * retrieves DayEstimationReport for given parameters.
	 *
	 * @param criterionId criterion id
	 * @param date        natal date
	 * @param day         day to retrieve DayEstimationReport for
	 * @return cached report or null if there is no cached report
	 */
	public DayEstimationReport getReport(int criterionId, Calendar date, Calendar day) {
		// Passes the day before the natal date to match the helper, which is the reverse of this
		// method's parameter order.
		File file = getDayEstimationReportFilePath(criterionId, day, date);
		// A missing file is a cache miss, reported as null rather than as an error.
		if (file.exists()) {
			FileReader fl = null;
			try {
				fl = new FileReader(file);
				Gson gson = new Gson();
				return gson.fromJson(fl, DayEstimationReport.class);
			} catch (IOException e) {
				throw new RuntimeException("Could not to read DayEstimationReport from file: " + file.getAbsolutePath(), e);
			} finally {
				if (fl != null) {
					try {
						fl.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * removes all reports whose transit day is before the start of given day
	 *
	 * @param dateToDeleteReportsBefore day to delete reports before; its time is reset to midnight
	 */
	public void deleteReportsBeforeDay(Calendar dateToDeleteReportsBefore) {
		// Changes the caller's Calendar in place; for example, 14:35 becomes 00:00 on the same
		// day.
		dateToDeleteReportsBefore.set(Calendar.HOUR_OF_DAY, 0);
		dateToDeleteReportsBefore.set(Calendar.MINUTE, 0);
		dateToDeleteReportsBefore.set(Calendar.SECOND, 0);
		dateToDeleteReportsBefore.set(Calendar.MILLISECOND, 0);

		File[] reports = reportDir.listFiles();
		for (File report : reports) {
			Calendar reportDate = ResourceManager.extractTransitDateFromDayEstimationReportFileName(
					report.getName());
			// The comparison is strictly before, so reports for the given day itself are kept.
			if (reportDate.before(dateToDeleteReportsBefore)) {
				report.delete();
			}
		}
	}

	/**
	 * Single place where cache file names are built; addReport and getReport both rely on it, and
	 * deleteReportsBeforeDay reads the transit date back out of the same names.
	 */
	private File getDayEstimationReportFilePath(int criterionId, Calendar calendar, Calendar natalCalendar) {
		return new File(reportDir, ResourceManager.getDayEstimationReportFileName(criterionId, calendar, natalCalendar));
	}

	/**
	 * deletes all cache files for current version
	 */
	public void deleteAllReports() {
		deleteAllFilesInFolder(reportDir);
	}

	/**
	 * Deletes only the folder's direct children and leaves the folder itself in place.
	 */
	private void deleteAllFilesInFolder(File folder) {
		for (File file : folder.listFiles()) {
			file.delete();
		}
	}
}

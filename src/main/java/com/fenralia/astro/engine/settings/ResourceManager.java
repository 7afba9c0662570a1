/*
 * Loads application settings and estimation criteria from the classpath, and builds and parses the
 * names of cached day estimation report files. getInstance fills one shared settings object from
 * the global JSON on its first call and returns that same object afterwards. The static helpers
 * work without that object. Every classpath read goes through getStreamForClassPathResource, which
 * throws a RuntimeException rather than returning null.
 */
package com.fenralia.astro.engine.settings;

import com.fenralia.astro.bean.estimation.Criterion;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;

public class ResourceManager {
    
    private static final String GLOBAL_SETTINGS_JSON = "global-settings.json";
    
    /**
     * The code is zero-padded to three digits, so code 5 resolves to
     * estimations/criterion_005.bin.
     */
    private static final String CRITERION_TEMPLATE_JSON = "estimations/criterion_%03d.bin";
    
    /**
     * Fields in order are the criterion code, the transit day-month-year, the natal
     * day-month-year, the natal hour and minute, and the signed time zone offset in hours.
     */
    private static final String DAY_ESTIMATION_REPORT_FILE_PATTERN = "der_Q%03d_T%02d-%02d-%04d_N%02d-%02d-%04d_%02d%02d_%+03d.json";
    /**
     * The transit date starts after the eight characters of "der_Q" plus a three-digit code and
     * the two characters of "_T", and covers the ten characters of dd-mm-yyyy; a code above 999
     * widens the prefix and shifts these positions.
     */
    private static final int DAY_ESTIMATION_REPORT_BEGIN_INDEX_FOR_TRANSIT_DAY_IN_FILE_NAME = 10;
    private static final int DAY_ESTIMATION_REPORT_END_INDEX_FOR_TRANSIT_DAY_IN_FILE_NAME = 20;
    
    /**
     * Shared instance, null until getInstance first loads it successfully.
     */
    private static ResourceManager resourceManager = null;
    /**
     * Defaults used when the settings JSON leaves out a key, because Gson builds the object
     * through the no-argument constructor and overwrites only the fields present in the JSON.
     */
    private int minYear = 1920;
    private int maxYear = 2050;
    
    private String cacheFolderForReports = "./cache/reports";
    private boolean dumpDayEstimationReport;
    
    private int version;
    
    private ResourceManager() {}
    
    public static ResourceManager getInstance() {
        if( resourceManager == null ) {
            try (InputStreamReader streamReader = getStreamReaderForClassPathResource(GLOBAL_SETTINGS_JSON)) {
                // Any read or parse failure is rethrown with the settings file name, and
                // resourceManager stays null, so the next call tries again.
                resourceManager = (new Gson()).fromJson(streamReader, ResourceManager.class);
            } catch (Exception e) {
                throw new RuntimeException("It is not possible to initialize resources from " + GLOBAL_SETTINGS_JSON, e);
            }
        }
        return resourceManager;
    }
    
    /**
     * Reads the whole resource, decodes it from Base64 and parses the resulting JSON, wrapping any
     * failure in a RuntimeException that names the resource.
     */
    public static Criterion loadEstimationCriterion(int codeNumber) {
        String resource = String.format(CRITERION_TEMPLATE_JSON, codeNumber);
        try (InputStream in = getStreamForClassPathResource(resource)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1, so the full resource is
            // buffered before decoding.
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            // criterion resources are stored as Base64-encoded JSON
            byte[] decodedBytes = Base64.decodeBase64(buffer.toByteArray());
            // The decoded bytes become text through the platform default charset before Gson
            // parses them into a Criterion.
            String criterionJson = new String(decodedBytes);
            return (new Gson()).fromJson(criterionJson, Criterion.class);
        } catch (Exception e) {
            throw new RuntimeException("It is not possible to initialize resources from " + resource, e);
        }
    }
    
    public static InputStreamReader getStreamReaderForClassPathResource(String fileName) {
        return new InputStreamReader(getStreamForClassPathResource(fileName));
    }
    
    public static InputStream getStreamForClassPathResource(String fileName) {
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(fileName);
        // Falls back to the thread context class loader when this class's own loader cannot find
        // the resource.
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        }
        if (in == null) {
            throw new RuntimeException(fileName + " was not found!");
        }
        return in;
    }
    
    public static Calendar extractTransitDateFromDayEstimationReportFileName(String fileName) {
        // Splits the dd-mm-yyyy slice, so the parts are day, month and year; a name that does not
        // follow the pattern makes substring or parseInt throw.
        final String[] dateParts = fileName.substring(DAY_ESTIMATION_REPORT_BEGIN_INDEX_FOR_TRANSIT_DAY_IN_FILE_NAME,
                DAY_ESTIMATION_REPORT_END_INDEX_FOR_TRANSIT_DAY_IN_FILE_NAME).split("-");
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one; the time is set to midnight in the
        // default time zone.
        cal.set(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
    
    public static String getDayEstimationReportFileName(int criterionCode, Calendar transitDate, Calendar natalDate) {
        // Months are zero-based, hence the plus one, and the minute is always written as 00. The
        // offset is taken at the natal instant, so daylight saving at birth counts, and it is cut
        // to whole hours: a +5:30 zone (19800000 ms) gives 5, written as +05.
        return String.format(DAY_ESTIMATION_REPORT_FILE_PATTERN, 
                criterionCode, 
                transitDate.get(Calendar.DATE), 
                transitDate.get(Calendar.MONTH) + 1, 
                transitDate.get(Calendar.YEAR),
                natalDate.get(Calendar.DATE), 
                natalDate.get(Calendar.MONTH) + 1, 
                natalDate.get(Calendar.YEAR),
                natalDate.get(Calendar.HOUR_OF_DAY), 
                0, 
                natalDate.getTimeZone().getOffset(natalDate.getTimeInMillis()) / (1000 * 60 * 60));
    }
    
    // GETTERS
    public int getMinYear() 
    {
        return minYear;
    }
    
    public int getMaxYear()
    {
        return maxYear;
    }
    
    public String getCacheFolderForReports()
    {
        return cacheFolderForReports;
    }
    
    public int getVersion()
    {
        return version;
    }
    
    public boolean getDumpDayEstimationReport()
    {
        return dumpDayEstimationReport;
    }
}

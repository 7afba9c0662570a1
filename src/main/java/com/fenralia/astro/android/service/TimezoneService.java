package com.fenralia.astro.android.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TimezoneService {

    private static final String TAG = TimezoneService.class.getSimpleName();
    /**
     * The service's address; the system property timezone.service.url points the lookup elsewhere,
     * e.g. at the stand-in in stubs/timezone.
     */
    public static final String URL_TIMEZONE_PROPERTY = "timezone.service.url";
    private static final String URL_TIMEZONE_DEFAULT = "https://maps.googleapis.com/maps/api/timezone/json";
    private static final String URL_TIMEZONE_TEMPLATE = "%s?location=%f,%f&timestamp=%d&sensor=false&key=%s";
    private final String apiKey;


    public TimezoneService(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Blocks the calling thread for up to 100 seconds while the lookup runs. Returns null if the
     * wait fails or times out, or if the lookup fails or the service answers a non-OK status.
     */
    public TimeZone searchByGeoPosition(double lat, double lng) {
        try {
            return new TimezoneRequester(apiKey).execute(lat, lng).get(100, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error while obtaining timezone by geo position", e);
            return null;
        }
    }

    private static class TimezoneRequester extends AsyncTask<Double,String,TimeZone> {

        private final String apiKey;

        public TimezoneRequester(String apiKey) {
            this.apiKey = apiKey;
        }
        @Override
        protected TimeZone doInBackground(Double... objects) {
            String timezoneId = null;
            InputStream in = null;
            try {
                // Locale.ROOT keeps the decimal point in the latitude and longitude on locales
                // that use a comma. The timestamp is in seconds, as the query expects.
                URL url = new URL(String.format(Locale.ROOT, URL_TIMEZONE_TEMPLATE,
                        System.getProperty(URL_TIMEZONE_PROPERTY, URL_TIMEZONE_DEFAULT), objects[0], objects[1],
                        System.currentTimeMillis() / 1000, apiKey));
                in = url.openStream();
                // The "\\A" delimiter makes Scanner read the whole stream as a single token.
                String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                JSONObject jsonObject = new JSONObject(s);
                final String status = jsonObject.getString("status");
                if ("OK".equals(status)) {
                    timezoneId = jsonObject.getString("timeZoneId");
                } else {
                    Log.e(TAG, "Error while obtaining timezone by geo position. Status=" + status);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while obtaining timezone by geo position in background thread", e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {

                }
            }
            // null on any error or non-OK status, so the caller can tell a failure apart from a
            // real result.
            return timezoneId != null ? TimeZone.getTimeZone(timezoneId) : null;
        }
    }
}

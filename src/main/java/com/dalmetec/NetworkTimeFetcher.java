/*
 * Reads the current time from the HTTP Date header of public endpoints and formats epoch
 * milliseconds as a UTC string. fetchInternetTime tries the URLs in array order and returns the
 * first usable date, so the order of the array sets their priority.
 */
package com.dalmetec;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class NetworkTimeFetcher {
    public static final String[] TIME_SERVER_URLS = new String[] {
        "http://clients3.google.com/generate_204",
        "http://www.google.com/generate_204",
        "https://www.google.com",
        "https://www.cloudflare.com"
    };

    public interface NetworkTimeListener {
    }

    /**
     * Example: 0 ms formats as "01/01/1970 00:00 GMT". Locale.US keeps the digits ASCII whatever
     * the device language.
     */
    public static String formatGmtDate(long timeMillis) {
        DateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(new Date(timeMillis)) + " GMT";
    }

    // Returns the Date header of the first server that answers with a usable date.
    public static long fetchInternetTime() throws Exception {
        Exception lastError = null;
        for (String serverUrl : TIME_SERVER_URLS) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                // HEAD fetches only headers, and the Date header is all that is read.
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
                int code = connection.getResponseCode();
                // A status below 200, or 500 and above, moves on without recording an error.
                // Redirects and 4xx replies still count if they carry a Date header.
                if (code < 200 || code >= 500) {
                    continue;
                }
                long date = connection.getDate();
                // getDate returns 0 when the header is absent, so that server is skipped.
                if (date > 0) {
                    return date;
                }
            } catch (Exception error) {
                lastError = error;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Only the most recent exception is rethrown. The generic exception is used only when no
        // attempt threw.
        if (lastError != null) {
            throw lastError;
        }
        throw new Exception("Date Internet introuvable");
    }
}

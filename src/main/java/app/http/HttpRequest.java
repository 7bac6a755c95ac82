/*
 * Performs an HTTPS GET: the query map is appended to the URL, each header in the headers map is
 * added, and the whole response body is read as UTF-8 text. Status code and body come back
 * together in a ConnectionType. Stream and connection are released on success and on failure, and
 * any failure is rethrown.
 */
package app.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import text.TextBuilder;
import network.ConnectionType;

public final class HttpRequest {
    public final String url;
    public final Map<String, String> queryParams;
    public final HashMap headers;

    /**
     * Keys go in raw while values are URL-encoded as UTF-8 and null values become empty, e.g. {q:
     * "a b", k: null} gives "q=a+b&k=", in the map's iteration order.
     */
    public static String buildUrlWithParams(String urlString, Map params) throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // An empty map leaves the query empty, so the URL is returned as it is.
        Map.Entry<String, String> entry = iterator.hasNext() ? iterator.next() : null;

        // The first pair has no separator; every later pair gets & in front.
        if (entry != null) {
            queryString.append(entry.getKey());
            queryString.append("=");
            queryString.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        while (iterator.hasNext()) {
            entry = iterator.next();

            queryString.append("&");
            queryString.append(entry.getKey());
            queryString.append("=");

            String value = entry.getValue() != null ? entry.getValue() : "";

            value = URLEncoder.encode(value, "UTF-8");

            queryString.append(value);
        }

        String queryStr = queryString.toString();
        if (queryStr.isEmpty()) {
            return urlString;
        }

        // A URL already containing ? gets the pairs joined with &, unless it already ends in &.
        if (urlString.contains("?")) {
            if (!urlString.endsWith("&")) {
                queryStr = "&" + queryStr;
            }
            return TextBuilder.concat(urlString, queryStr);
        }

        return urlString + "?" + queryStr;
    }

    public final ConnectionType execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        int resultCode;
        String data = null;
        try {
            String connectionUrl = buildUrlWithParams(url, queryParams);
            String logMessage = "GET Request URL: " + connectionUrl;
            // The full URL, query included, is logged only when verbose level (2) is enabled for
            // that tag.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", logMessage, null);
            }
            // The cast means a plain http URL fails here with ClassCastException.
            connection = (HttpsURLConnection) new URL(connectionUrl).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                connection.addRequestProperty(next.getKey(), next.getValue());
            }
            connection.connect();

            // For error statuses getInputStream throws, so such responses leave through the catch
            // block and no ConnectionType is returned.
            resultCode = connection.getResponseCode();

            inputStream = connection.getInputStream();
            if (inputStream != null) {
                Reader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // Reading 8192-char chunks until -1 gathers a body of any length.
                char[] buffer = new char[8192];
                StringBuilder builder = new StringBuilder();
                int read;
                while ((read = streamReader.read(buffer)) != -1) {
                    builder.append(buffer, 0, read);
                }
                data = builder.toString();
            }
        } catch (Throwable error) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw error;
        }

        if (inputStream != null) {
            inputStream.close();
        }
        connection.disconnect();
        return new ConnectionType(resultCode, data);
    }

    /**
     * The headers map starts empty, and params is kept as the query map itself.
     */
    public HttpRequest(String url, HashMap params) {
        this.url = url;
        this.queryParams = params;
        this.headers = new HashMap();
    }
}

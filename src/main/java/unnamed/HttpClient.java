/*
 * Sends a POST and returns the trimmed UTF-8 body only for HTTP 200, and null otherwise. post and
 * postForm both go through postWithHeaders, which resets responseCode and errorMessage at its
 * start, so the getters describe the latest call on this instance. A null with responseCode 0 came
 * from an exception before any status was read, and errorMessage is set. A null with a non-200
 * code leaves errorMessage null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP POST over HttpURLConnection for NetworkInterface. Keeps the last response code and
 * error message so the caller can explain an empty answer.
 */
public class HttpClient {
    private int responseCode;
    private String errorMessage;

    public String post(String url, byte[] body, int timeout, String contentType) {
        return postWithHeaders(url, body, timeout, contentType, null);
    }

    public String postWithHeaders(String url, byte[] body, int timeout, String contentType, Map<String, String> headers) {
        responseCode = 0;
        errorMessage = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // The same timeout, in milliseconds, bounds both the connect and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Extra headers are set after Content-Type, so a Content-Type entry here
                    // overrides the contentType argument.
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            os.close();
            return readResponse(connection);
        } catch (Exception e) {
            // Exceptions never escape. The exception's message is kept for getErrorMessage(), or
            // its text when it has no message.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String postForm(String url, Map<String, Object> formData, int timeout) {
        StringBuilder sb = new StringBuilder();
        try {
            if (formData != null) {
                for (Map.Entry<String, Object> e : formData.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Pairs are URL-encoded in the map's iteration order, with null values as
                    // empty strings, e.g. {a="x y", b=null} gives "a=x+y&b=".
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            return post(url, sb.toString().getBytes("UTF-8"), timeout,
                    "application/x-www-form-urlencoded;charset=UTF-8");
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return null;
        }
    }

    private String readResponse(HttpURLConnection connection) throws Exception {
        responseCode = connection.getResponseCode();
        // Any other status, including other 2xx codes, gives null with the code kept and no
        // message.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            errorMessage = null;
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Surrounding whitespace is trimmed from the decoded body.
        return new String(out.toByteArray(), "UTF-8").trim();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

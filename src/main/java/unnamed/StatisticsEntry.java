package unnamed;

/**
 * One HTTP call for the statistics log: request type, url and body, then the answer or the error,
 * with the time it took.
 */
public class StatisticsEntry {
    public String type;
    public String url;
    public String request;
    public String response;
    public String error;
    public long startTime;
    public long duration;

    public void setRequest(String type, String url, String request) {
        this.type = type;
        this.url = url;
        this.request = request;
        this.startTime = System.currentTimeMillis();
    }

    public void setResponse(String response, String error) {
        this.response = response;
        this.error = error;
        this.duration = System.currentTimeMillis() - startTime;
    }

    public boolean isFailed() {
        return error != null && error.length() > 0;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getRequest() {
        return request;
    }

    public String getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public long getDuration() {
        return duration;
    }
}

package unnamed;

/** Failure to build or read a JsonMap / JsonArray value. */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}

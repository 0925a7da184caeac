package unnamed;

/** Result of a permission check: the granted ones, and (when any) the denied ones. */
public interface PermissionCallback {
    void onPermissionGranted(String[] granted);

    default void onDenied(String[] denied) {
    }
}

package unnamed;

/** Listener of the capture result type buttons of the camera view (set on it, not called back yet). */
public interface TypeListener {
}

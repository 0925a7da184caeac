package unnamed;

/**
 * Drives a camera that a CameraViewHolder shows.
 */
public interface CameraController {
}

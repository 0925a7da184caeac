package unnamed;

/**
 * The overlay drawn over a camera preview.
 */
public interface CameraPreview {
}

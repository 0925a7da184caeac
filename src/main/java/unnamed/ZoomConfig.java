package unnamed;

/**
 * The zoom a drag starts from and a double tap adds to.
 */
public class ZoomConfig {
    public static float baseZoom = 0f;
}

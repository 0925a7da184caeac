package unnamed;

/**
 * Midway between the brightest and the darkest channel.
 */
public class DesaturateGrayScale extends PixelGrayScale {
    @Override
    protected int gray(int y, int r, int g, int b) {
        return (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2;
    }
}

package unnamed;

/**
 * The brightest channel, so coloured codes on white stand out.
 */
public class MaxChannelGrayScale extends PixelGrayScale {
    @Override
    protected int gray(int y, int r, int g, int b) {
        return Math.max(r, Math.max(g, b));
    }
}

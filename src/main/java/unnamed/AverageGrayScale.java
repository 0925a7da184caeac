package unnamed;

/**
 * The mean of the three channels.
 */
public class AverageGrayScale extends PixelGrayScale {
    @Override
    protected int gray(int y, int r, int g, int b) {
        return (r + g + b) / 3;
    }
}

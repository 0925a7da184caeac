package unnamed;

/**
 * Luma from the colour by the BT.601 weights.
 */
public class LumaGrayScale extends PixelGrayScale {
    @Override
    protected int gray(int y, int r, int g, int b) {
        return (299 * r + 587 * g + 114 * b) / 1000;
    }
}

package unnamed;

/**
 * Light and dark swapped, for codes printed light on dark.
 */
public class InvertGrayScale extends PixelGrayScale {
    @Override
    protected int gray(int y, int r, int g, int b) {
        return 255 - y;
    }
}

/*
 * Wraps a zxing HybridBinarizer built on the same luminance source and hands it every row and
 * matrix request. createBinarizer returns a fresh wrapper for a new source, so zxing can rebuild
 * this binarizer when it crops or rotates an image.
 */
package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

/**
 * Binarizes by local contrast, for uneven light.
 */
public class ContrastStage extends Binarizer {
    private final HybridBinarizer binarizer;

    public ContrastStage(LuminanceSource source) {
        super(source);
        binarizer = new HybridBinarizer(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
        return binarizer.getBlackRow(y, row);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        return binarizer.getBlackMatrix();
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new ContrastStage(source);
    }
}

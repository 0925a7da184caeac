package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;

/**
 * One decode attempt: the image as the given stage binarizes it.
 */
public class ProcessRequest {
    public final BinaryBitmap bitmap;

    public ProcessRequest(Binarizer stage) {
        this.bitmap = new BinaryBitmap(stage);
    }
}

package unnamed;

import com.google.zxing.LuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Binarizes by one threshold taken from the histogram of the whole image.
 */
public class ThresholdStage extends GlobalHistogramBinarizer {
    public ThresholdStage(LuminanceSource source) {
        super(source);
    }
}

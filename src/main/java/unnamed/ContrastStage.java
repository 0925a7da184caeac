package unnamed;

import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Binarizes by local contrast, for uneven light.
 */
public class ContrastStage extends HybridBinarizer {
    public ContrastStage(LuminanceSource source) {
        super(source);
    }
}

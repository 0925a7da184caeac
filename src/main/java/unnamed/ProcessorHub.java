/*
 * One shared decoder for QR and bar codes, set up once to try harder and read UTF-8. It returns
 * the decoded text and format, or null when no code is found.
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes QR and bar codes from a request; null when none is found.
 */
public class ProcessorHub {
    public static final ProcessorHub instance = new ProcessorHub();

    private final MultiFormatReader reader = new MultiFormatReader();

    private ProcessorHub() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /**
     * Synchronized because every call shares one stateful reader; the reset in finally clears its
     * state after each attempt, whether a code was found or not.
     */
    public synchronized ProcessResult process(ProcessRequest request) {
        try {
            Result result = reader.decodeWithState(request.bitmap);
            return new ProcessResult(result.getText(), result.getBarcodeFormat());
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}

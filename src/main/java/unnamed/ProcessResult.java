package unnamed;

import com.google.zxing.BarcodeFormat;

/**
 * A decoded code: its text and the format it was read as.
 */
public class ProcessResult {
    private final String text;
    private final BarcodeFormat format;

    public ProcessResult(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getFormat() {
        return format;
    }
}

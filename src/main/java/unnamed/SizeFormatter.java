package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

/** File sizes for display, and reading bundled asset text files. */
public class SizeFormatter {

    /** Bytes as B / KB / MB / GB with up to two decimals: 1536 gives "1.5KB". */
    public static String formatSize(double bytes) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (bytes < 1024) {
            return df.format(bytes) + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024 * 1024)) + "MB";
        }
        return df.format(bytes / (1024L * 1024 * 1024)) + "GB";
    }

    /** Text of an asset file (UTF-8), or "" when it is missing. */
    public static String readFile(String assetName) {
        try (InputStream in = MyApplication.getInstance().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d("asset not read: " + assetName);
            return "";
        }
    }
}

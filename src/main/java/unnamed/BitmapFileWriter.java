/*
 * Saves bitmaps as full-quality PNG files through one shared instance whose synchronized save lets
 * only one write run at a time. The image is written to path plus ".tmp" and then renamed onto the
 * target, so a failed compress never truncates an existing file. Compression and rename failures
 * throw an IOException naming the path.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把位图写成 PNG 文件（先写临时文件再改名）。
 */
public class BitmapFileWriter {
    private static BitmapFileWriter instance;

    public static synchronized BitmapFileWriter getInstance() {
        if (instance == null) {
            instance = new BitmapFileWriter();
        }
        return instance;
    }

    public synchronized void save(String path, Bitmap bitmap) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        File tmp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed: " + path);
            }
        }
        if (f.exists()) {
            // File.renameTo is platform-dependent and may fail onto an existing file, so the old
            // target is removed first.
            f.delete();
        }
        if (!tmp.renameTo(f)) {
            throw new IOException("rename failed: " + path);
        }
    }
}

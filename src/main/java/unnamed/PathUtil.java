package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的根目录（".../oncon/"）
 */
public class PathUtil {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oncon"
                + File.separator;
    }
}

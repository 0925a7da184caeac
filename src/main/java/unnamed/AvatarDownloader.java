/*
 * Downloads one URL into a local file over HttpURLConnection and reports success as a boolean.
 */
package unnamed;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 url 下载到 localPath，失败时删掉不完整的文件。
 */
public class AvatarDownloader {
    public String url;
    public String localPath;

    public boolean download() {
        if (url == null || localPath == null) {
            return false;
        }
        File f = new File(localPath);
        // Parent directories are created first so the copy can open the file.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns false before the file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            FileUtil.copy(conn.getInputStream(), f);
            return true;
        } catch (Exception e) {
            // Removes whatever the copy wrote before the failure.
            f.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app file (APK / plugin / zip) over HTTP into a folder, reporting the size and
 * each chunk to a DownloadListener. setRunning(false) stops a download in progress (pause).
 */
public class AppDownloader {
    public Context context;
    private volatile boolean running = true;

    public AppDownloader(Context context) {
        this.context = context;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /** The file name a download of url is saved under, as WebViewUI names it (AppDetailFragment looks it up so). */
    public static String fileName(String url) {
        String name = WebViewUI.getFileName(url, "");
        return TextUtils.isEmpty(name) ? "download.apk" : name;
    }

    /**
     * Blocks until done. Throws when the server answers an error, the connection fails or the
     * download was stopped; a partial file is deleted then.
     */
    public File download(String url, File dir, DownloadListener listener) throws IOException {
        running = true;
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName(url));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            int total = conn.getContentLength();
            DownloadListener.start(listener, url, total);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (!running) {
                        throw new IOException("download stopped: " + url);
                    }
                    out.write(buf, 0, n);
                    DownloadListener.progress(listener, url, n, 0);
                }
            }
            return file;
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }
}

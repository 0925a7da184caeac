package unnamed;

/**
 * Progress of an app download (AppDownloader, AppDataManager.openApp). Listeners use one of two
 * name sets, so the downloader reports through both; each has an empty default.
 * type / what: 0 size is an increment, 1 size is the total so far, 2 the download failed.
 */
public interface DownloadListener {
    default void onDownloadStart(String url, int totalSize) {
    }

    default void onDownloadProgress(String url, int size, int type) {
    }

    default void onTotalSize(String url, int max) {
    }

    default void onProgress(String url, int size, int what) {
    }

    static void start(DownloadListener l, String url, int totalSize) {
        if (l != null) {
            l.onDownloadStart(url, totalSize);
            l.onTotalSize(url, totalSize);
        }
    }

    static void progress(DownloadListener l, String url, int size, int type) {
        if (l != null) {
            l.onDownloadProgress(url, size, type);
            l.onProgress(url, size, type);
        }
    }
}

package unnamed;

import java.util.List;

/** Result of a log upload: result 0 on success, and the files the server took. */
public interface UploadCallback {
    void afterUpload(int result, List<String> successfullyUploadFiles);
}

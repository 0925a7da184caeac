package com.ralreno.oncon.api.core.util.fastdfs;

/** A file queued for upload to the file server: its local path, and the file id once uploaded. */
public class FastData {
    public String localfilePath;
    public String fileId;

    public FastData() {
    }

    public FastData(String localfilePath) {
        this.localfilePath = localfilePath;
    }
}

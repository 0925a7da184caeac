package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** What a page's file input accepts (image, video, audio), and whether it asks for capture or several files. */
public class FileChooserOptions {
    public List<String> acceptTypes = new ArrayList<>();
    public boolean acceptImage;
    public boolean acceptVideo;
    public boolean acceptAudio;
    public boolean captureEnabled;
    public boolean multiple;

    public int getMediaKindCount() {
        return (acceptImage ? 1 : 0) + (acceptVideo ? 1 : 0) + (acceptAudio ? 1 : 0);
    }

    /** The single MIME type to ask the picker for: the accepted kind's wildcard, or any type. */
    public String getMimeType() {
        if (getMediaKindCount() == 1) {
            if (acceptTypes.size() == 1 && !TextUtils.isEmpty(acceptTypes.get(0)) && !"*/*".equals(acceptTypes.get(0))) {
                return acceptTypes.get(0).trim();
            }
            if (acceptImage) return "image/*";
            if (acceptVideo) return "video/*";
            return "audio/*";
        }
        return "*/*";
    }
}

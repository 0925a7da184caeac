/*
 * Both fields are read from string resources when the class first loads, so MyApplication must
 * already exist by then. Later assignments apply to the whole process.
 */
package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/**
 * 图片服务器地址（朋友圈照片、员工头像），取自资源，可在运行时改写。
 */
public class UrlConfig {
    public static String PHOTO_PATH = MyApplication.getInstance().getString(R.string.url_photo_path);
    public static String headBaseUrl = MyApplication.getInstance().getString(R.string.url_head_base);
}

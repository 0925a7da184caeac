/*
 * Turns a picker result into a head picture. decode reads the first chosen path, or else the
 * content URI, and shrinks the picture so its longer side is at most HEAD_SIZE. handleResult shows
 * it. With a mobile number, it also writes the picture as PNG to that number's local head path.
 * When the write worked and upload is requested, it sends the picture on a background thread. The
 * saved flag carries the write outcome from save to handleResult. Instances come from create, or
 * from getInstance, which keeps one per activity until release.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 头像选图结果: 读出选中的图片 (选图页返回 "paths"), 缩到 200 像素内, 显示到头像控件,
 * 存为该手机号的本地头像, 需要时上传 (upload_head).
 */
public class ImagePickResultHandler {
    public static final int HEAD_SIZE = 200;

    private static ImagePickResultHandler instance;

    public Activity activity;
    public Bitmap bitmap;
    /**
     * Set by save and read straight after it in handleResult to decide whether to upload.
     */
    private boolean saved;

    public ImagePickResultHandler(Activity activity) {
        this.activity = activity;
    }

    public static ImagePickResultHandler create(Activity activity) {
        return new ImagePickResultHandler(activity);
    }

    public static synchronized ImagePickResultHandler getInstance(Activity activity) {
        // A different activity replaces the shared instance, so the cached one always belongs to
        // the activity passed most recently.
        if (instance == null || instance.activity != activity) {
            instance = new ImagePickResultHandler(activity);
        }
        return instance;
    }

    public Bitmap handleResult(int requestCode, Bitmap current, Intent data, ImageView headView, String mobile) {
        // Uploads by default.
        return handleResult(requestCode, current, data, headView, mobile, true);
    }

    public Bitmap handleResult(int requestCode, Bitmap current, Intent data, ImageView headView, String mobile, boolean upload) {
        // With no data, or a picture that can't be decoded, current is returned unchanged, so
        // callers can assign the result back.
        if (data == null) {
            return current;
        }
        Bitmap picked = decode(data);
        if (picked == null) {
            return current;
        }
        bitmap = picked;
        if (headView != null) {
            headView.setImageBitmap(picked);
        }
        // Without a mobile number the picture is only shown; it is not saved or uploaded.
        if (mobile != null && mobile.length() > 0) {
            save(picked, mobile);
            if (upload && saved) {
                upload(picked, mobile);
            }
        }
        return picked;
    }

    private Bitmap decode(Intent data) {
        try {
            String path = data.getStringExtra("path");
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            // A single "path" extra wins over the "paths" list, and only the first of several
            // paths is used.
            if (path == null && paths != null && !paths.isEmpty()) {
                path = paths.get(0);
            }
            Bitmap raw = null;
            if (path != null) {
                raw = BitmapFactory.decodeFile(path);
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                InputStream in = activity.getContentResolver().openInputStream(uri);
                try {
                    raw = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            if (raw == null) {
                return null;
            }
            int max = Math.max(raw.getWidth(), raw.getHeight());
            if (max <= HEAD_SIZE) {
                return raw;
            }
            // Example: 800x600 gives max 800 and scale 0.25, so 200x150. Math.max(1, …) stops a
            // thin side from reaching 0: 1000x2 scales the 2 to 0.4, which becomes 1.
            float scale = HEAD_SIZE / (float) max;
            return Bitmap.createScaledBitmap(raw, Math.max(1, (int) (raw.getWidth() * scale)),
                    Math.max(1, (int) (raw.getHeight() * scale)), true);
        } catch (Throwable t) {
            // Any Throwable, including running out of memory while decoding, is treated as no
            // picture.
            Log.error(t);
            return null;
        }
    }

    private void save(Bitmap picked, String mobile) {
        // Reset first, so a failed write never leaves behind the flag from an earlier save.
        saved = false;
        try {
            File file = new File(HeadBitmapData.getBitmapLocalPath(mobile));
            // Missing folders are created. If creating them fails, opening the stream below throws
            // and the flag stays false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG ignores the quality value. This is the file that upload reads later.
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            saved = true;
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public void upload(final Bitmap picked, final String mobile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 头像文件先传文件服务器, 再把文件 id 交给 upload_head
                    ApiResult file = new NetworkInterface(activity).uploadFile(HeadBitmapData.getBitmapLocalPath(mobile));
                    // Two steps. The file id is the first object of the upload result, and
                    // upload_head is posted only if that upload succeeded. Listeners are told only
                    // when both steps succeed.
                    if (file.isSuccess() && new ApiRequest(activity).post("upload_head", ApiRequest.params("mobile", mobile,
                            "fileid", String.valueOf(file.getObjects()[0]))).isSuccess()) {
                        // Listeners under this key that implement PhotoUploadListener are called
                        // on this background thread, not the UI thread.
                        for (Object l : MyApplication.getInstance().getListeners("LISTENER_CONTACT_PHOTO_UPLOAD")) {
                            if (l instanceof PhotoUploadListener) {
                                ((PhotoUploadListener) l).onPhotoUploaded();
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.error(t);
                }
            }
        }).start();
    }

    /**
     * Drops the bitmap. The shared instance is cleared only if it is this one, so releasing an
     * older handler keeps a newer activity's handler.
     */
    public void release() {
        bitmap = null;
        if (instance == this) {
            instance = null;
        }
    }
}

/*
 * Face capture screen. onCreate makes a JCameraView4Face the whole content, points its video
 * output at a "face" folder in the cache directory, and registers this activity as its listener.
 * onResume and onPause are forwarded to the camera view so its preview follows the activity
 * lifecycle. When a recording succeeds, the video is uploaded and its file id is registered on a
 * worker thread; then the screen closes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cjt2325.cameralibrary.JCameraView4Face;
import com.ralreno.oncon.R;

import java.io.File;

import unnamed.ApiRequest;
import unnamed.ApiResult;
import unnamed.JCameraListener;
import unnamed.NetworkInterface;
import unnamed.UserSession;

/**
 * 人脸采集 (我的资料、实名认证打开): JCameraView4Face 预览后自动录一段人脸视频, 传到文件服务器,
 * 记为本人的人脸特征 (upload_face_feature), 成功后广播 SelfInfoActivity.ACTION_FACE_REGISTER_SUCCESS 并关闭.
 */
public class PreViewBreforeActivity extends BaseActivity implements JCameraListener {
    public JCameraView4Face cameraView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraView = new JCameraView4Face(this);
        setContentView(cameraView);
        cameraView.setSaveVideoPath(new File(getCacheDir(), "face").getPath());
        cameraView.setJCameraLisenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after the activity's own resume; onPause mirrors this so the camera is
        // released while the screen is hidden.
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    public void captureSuccess(Bitmap bitmap) {
    }

    @Override
    public void recordSuccess(final String url, Bitmap firstFrame, long duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both network calls return their result directly, so they run on this worker
                // thread instead of the UI thread.
                ApiResult file = new NetworkInterface(PreViewBreforeActivity.this).uploadFile(url);
                // The feature post runs only when the upload succeeded, because && short-circuits.
                // The fileid is the first object returned by the upload.
                boolean done = file.isSuccess() && new ApiRequest(PreViewBreforeActivity.this).post("upload_face_feature",
                        ApiRequest.params("account", UserSession.getInstance().getAccount(),
                                "fileid", String.valueOf(file.getObjects()[0]))).isSuccess();
                if (done) {
                    // setPackage limits the broadcast to receivers in this app's own package.
                    sendBroadcast(new Intent(SelfInfoActivity.ACTION_FACE_REGISTER_SUCCESS).setPackage(getPackageName()));
                }
                toastToMessage(done ? R.string.isfacefeatured : R.string.fail);
                // The screen finishes whether registration succeeded or failed; only the toast
                // text differs.
                finish();
            }
        }).start();
    }

    @Override
    public void quit() {
        finish();
    }
}

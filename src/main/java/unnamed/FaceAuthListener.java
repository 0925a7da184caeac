/*
 * Callback that receives a FaceAuthInfo when real-name data is updated.
 */
package unnamed;

/**
 * 实名认证信息更新回调（MyApplication 的 "LISTENER_LoadUserSafetyAuth"）
 */
public interface FaceAuthListener {
    void onFaceAuth(FaceAuthInfo faceAuthInfo);
}

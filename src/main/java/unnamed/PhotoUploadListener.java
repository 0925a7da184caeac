package unnamed;

/**
 * 监听 "LISTENER_CONTACT_PHOTO_UPLOAD"：自己的头像上传完成。
 */
public interface PhotoUploadListener {
    /**
     * 不关心刷新的监听者可不实现
     */
    default void onPhotoUploaded() {
    }
}

package unnamed;

/** Tap on a friend-circle photo. */
public interface PhotoListener {
    void onPhotoClick(NotiEvent event, int index);
}

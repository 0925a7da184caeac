// Stand-in for the linj camera/video demo library (com.linj.video.view.VideoPlayerContainer), which no
// Maven registry serves: a FrameLayout container for a video player with its playback handler type.
package com.linj.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoPlayerContainer extends FrameLayout {

    public VideoPlayerContainer(Context context) {
        super(context);
    }

    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Handler the player posts its progress and end of playback to, on the main thread. */
    public static class b extends Handler {
        public b() {
            super(Looper.getMainLooper());
        }
    }
}

package unnamed;

import com.linj.video.view.VideoPlayerContainer;

import java.io.IOException;

/**
 * 媒体播放器接口。必须实现的接口有：开始 暂停 停止 设置资源
 */
public interface VideoPlayer {
    /**
     * 开始播放
     */
    void start();

    /**
     * 跳到指定位置
     */
    void seekTo(int pos);

    /**
     * 设置播放源
     */
    void setDataSource(String videoUrl, VideoPlayerContainer.b handler)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException;

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 判断是否正在播放
     *
     * @return true：正在播放；false：暂停或停止
     */
    boolean isPlaying();

    /**
     * 播放位置
     */
    int getCurrentPosition();

}

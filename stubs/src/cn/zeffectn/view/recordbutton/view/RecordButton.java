// Stand-in for the RecordButton library (xuanu/RecordButton, package cn.zeffectn.view.recordbutton),
// which no registry here serves. Only the members the app calls: a press-and-hold button that
// records audio with MediaRecorder into the save path and reports the file when released.
package cn.zeffectn.view.recordbutton.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Pressing starts a MediaRecorder that writes AAC audio in MPEG-4 to the save path. Releasing
 * stops it and passes the path to the listener; a cancel or a failed stop deletes the file
 * instead. A press does nothing without a save path or during a recording.
 */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath);
    }

    private String savePath;
    private OnFinishedRecordListener listener;
    private MediaRecorder recorder;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSavePath(String path) {
        this.savePath = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        if (savePath == null || recorder != null) {
            return;
        }
        File f = new File(savePath);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
        }
    }

    private void stopRecording(boolean deliver) {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        release();
        if (!ok || !deliver) {
            new File(savePath).delete();
            return;
        }
        if (listener != null) {
            listener.onFinishedRecord(savePath);
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}

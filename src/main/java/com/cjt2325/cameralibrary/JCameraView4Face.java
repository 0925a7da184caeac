package com.cjt2325.cameralibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralreno.oncon.camera.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CameraManager;
import unnamed.CaptureListener;
import unnamed.ErrorListener;
import unnamed.FocusView;
import unnamed.JCameraListener;
import unnamed.PreviewStartCallback;
import unnamed.ReturnListener;
import unnamed.ScreenUtils;
import unnamed.TypeListener;

public class JCameraView4Face extends FrameLayout implements CameraManager.StateCallback, SurfaceHolder.Callback {

    public final static String LOG_TAG = "CJT";

    public final static int MSG_PREVIEW_FAILED = 0x101;
    public final static int MSG_RECORD_FAILED = MSG_PREVIEW_FAILED + 1;
    public final static int MSG_STOP_FAILED = MSG_RECORD_FAILED + 1;

    public final static int BITRATE_2M = 2 * 1000 * 1000;
    public final static int BITRATE_1600K = 1600 * 1000;
    public final static int BITRATE_1200K = 1200 * 1000;
    public final static int BITRATE_800K = 800 * 1000;
    public final static int BITRATE_400K = 400 * 1000;
    public final static int BITRATE_200K = 200 * 1000;
    public final static int BITRATE_80K = 80 * 1000;

    //Camera状态机
    public final static int STATE_PREVIEW = 0x010;
    public final static int STATE_RECORDING = 0x020;
    public final static int STATE_RESULT = 0x030;

    //捕获类型
    public final static int MEDIA_TYPE_PICTURE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;

    // 最长录制时间 单位s
    public static int maxRecordSeconds = 5;
    public static int getMaxRecordSeconds() {
        return maxRecordSeconds;
    }

    public Context context;

    public int cameraState = -1;

    public TimerTask timerTask;

    public MediaPlayer mediaPlayer;

    public TextView faceActionText;

    public View maskView;

    public boolean stopping = false;

    public int recordSeconds = 0;

    public boolean locked = false;

    public boolean zoomReset = true;

    public float startZoomDistance = 0;

    public int unusedCount = 0;

    //返回按钮
    public ImageView backButton;

    public VideoView videoView;

    public ImageView switchButton;
    // 闪关灯按钮
    public ImageView flashButton;

    // 闪光灯模式
    public JCameraView.FlashMode flashMode = JCameraView.FlashMode.OFF;
    public ImageView blackCover;

    // 录制的时长
    public long recordedDuration = 0;

    public CaptureLayout captureLayout;
    public Bitmap capturedBitmap;
    public Bitmap videoThumbnail;
    public int resultType = -1;

    public Timer timer;

    public String videoPath;

    public boolean paused = false;

    public FocusView focusView;

    public CaptureListener captureListener;
    public TypeListener typeListener;

    public ErrorListener errorListener;
    public JCameraListener cameraListener;
    public int screenWidth;
    public float screenRatio;
    public int switchButtonSize = 0;
    // 左右按钮距边间距
    public int buttonMargin = 0;
    public int focusSize;
    public int previewStatus = 1;
    public int maxDuration = 0;
    public boolean busy = false;
    public boolean capturing = false;
    public boolean switching = false;

    public boolean pendingFlag = false;


    public JCameraView4Face(Context context) {
        this(context, null);
    }

    public JCameraView4Face(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView4Face(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JCameraView, defStyleAttr, 0);
        switchButtonSize = getResources().getDimensionPixelSize(R.dimen.dp_camera_switch_camera_size);
        buttonMargin = getResources().getDimensionPixelSize(R.dimen.dp_camera_return_margin_left);
        // Defaults to 10000 when the attribute is absent. Auto-stop is driven by maxRecordSeconds,
        // not by this value.
        maxDuration = a.getInteger(R.styleable.JCameraView_duration_max, 10 * 1000);
        a.recycle();
        // initScreenSize must run first, because initViews passes focusSize to FocusView.
        initScreenSize();
        initViews();
    }

    private void initViews() {
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoViewParam);

        blackCover = new ImageView(context);
        FrameLayout.LayoutParams blackCoverParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        blackCover.setLayoutParams(blackCoverParam);
        blackCover.setBackgroundColor(Color.BLACK);
        blackCover.setVisibility(INVISIBLE);

        maskView = LayoutInflater.from(getContext()).inflate(R.layout.camera_face_mask_layout, null);
        FrameLayout.LayoutParams maskViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskViewParam);

        captureLayout = new CaptureLayout(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        captureLayout.setLayoutParams(layoutParams);
        captureLayout.setDuration(maxDuration);

        //切换摄像头按钮
        int buttonY = (captureLayout.layoutHeight/2 - switchButtonSize/2);
        switchButton = new ImageView(context);
        LayoutParams switchButton_param = new LayoutParams(switchButtonSize,
                switchButtonSize);
        switchButton_param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        switchButton_param.rightMargin = buttonMargin;
        switchButton_param.bottomMargin = buttonY;
        switchButton.setLayoutParams(switchButton_param);
        switchButton.setImageResource(R.drawable.ic_camera_switch);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is refused while recording, while a switch is still pending, or while
                // the switching flag is set.
                if (JCameraView4Face.this.busy || JCameraView4Face.this.locked || JCameraView4Face.this.switching) {
                    return;
                }
                // Locked is set before the worker thread starts, so a second quick tap cannot
                // start a second switch. onStateChanged clears it once the switch has reported
                // back.
                JCameraView4Face.this.locked = true;
                new Thread() {
                    @Override
                    public void run() {
                        CameraManager.getInstance().switchCamera(JCameraView4Face.this);
                    }
                }.start();
            }
        });

        //闪关灯按钮
        flashButton = new ImageView(context);
        LayoutParams flashButton_param = new LayoutParams(switchButtonSize,switchButtonSize);
        flashButton_param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Places the flash button left of the switch button with one extra margin between them,
        // for example 40 + 2 * 20 = 80 px.
        flashButton_param.rightMargin = switchButtonSize + buttonMargin * 2;
        flashButton_param.bottomMargin = buttonY;
        flashButton.setLayoutParams(flashButton_param);
        flashButton.setImageResource(R.drawable.btn_flash_off);
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        focusView = new FocusView(context, focusSize);
        LayoutParams focusViewParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        focusViewParam.gravity = Gravity.CENTER;
        focusView.setLayoutParams(focusViewParam);
        focusView.setVisibility(INVISIBLE);


        backButton = (ImageView)maskView.findViewById(R.id.back);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // Pushes the back button below the status bar.
        rl.topMargin = ScreenUtils.getStatusBarHeight(context);
        backButton.setLayoutParams(rl);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopping = true;
                if (cameraListener != null)
                    cameraListener.quit();
                // The listener is told to quit first. The recording is then stopped with success
                // false, so its file is removed.
                stopRecordAfter(0, false);
            }
        });


        faceActionText = (TextView) maskView.findViewById(R.id.face_action);

        addView(videoView);
        addView(maskView);

        captureLayout.setCaptureLisenter(new CaptureListener() {

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordProgress(long duration) {
            }

            @Override
            public void onRecordEnd(long duration) {
            }

            @Override
            public void onCaptureCancel() {
            }

            @Override
            public void onZoom(float zoom) {
                CameraManager.getInstance().zoom(zoom, 144);
            }

            @Override
            public void onAudioPermissionDenied() {
                if (errorListener != null)
                    errorListener.AudioPermissionError();
            }
        });
        captureLayout.setReturnLisenter(new ReturnListener() {
            @Override
            public void onReturn() {
                // Return is ignored while capturing is set.
                if (cameraListener != null && !capturing)
                    cameraListener.quit();
            }
        });
        videoView.getHolder().addCallback(this);
        // The callback is installed before prepare so that the first preview already reaches it.
        CameraManager.getInstance().previewCallback = new CameraManager.PreviewCallback() {
            @Override
            public void onPreview() {
                Log.debug("onPreview");
                try {
                    // Recording starts about 2 s after the preview comes up, because this sleep
                    // delays onPreviewReady on whatever thread delivers onPreview.
                    Thread.sleep(2000);
                } catch (Throwable t) {
                    Log.exception(t);
                }
                JCameraView4Face.this.onPreviewReady();
            }
        };
        CameraManager.getInstance().prepare();
    }

    /**
     * Stopping first ensures only one timer runs and the count restarts from 0.
     */
    private synchronized void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With a delay of 1 s each tick counts one elapsed second. With
                // maxRecordSeconds = 5 the tick at about 5 s reaches 5 and calls
                // stopRecordAfter(5000, true).
                recordSeconds++;
                Log.debug(recordSeconds + ";" + getMaxRecordSeconds());
                if (recordSeconds >= getMaxRecordSeconds()) {
                    stopRecordAfter(recordSeconds * 1000, true);
                }
            }
        };
        if (timer != null) {
            timer.schedule(timerTask, 1 * 1000, 1 * 1000);
        }
    }

    /**
     * Safe to call with nothing scheduled. It always resets recordSeconds to 0.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        recordSeconds = 0;
    }

    private void initScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // The focus ring is a quarter of the screen width, for example 1080 gives 270 px.
        focusSize = screenWidth / 4;
        cameraState = STATE_PREVIEW;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The width is a float so the ratio keeps its fraction, for example 1920 / 1080 =
        // 1.777..., which startPreview receives.
        screenRatio = h / w;
    }

    /**
     * The paused flag tells onResume to open the camera again.
     */
    public void onPause() {
        paused = true;
        CameraManager.getInstance().unbindContext(context);
        CameraManager.getInstance().stopPreview();
    }

    public void onResume() {
        Log.debug(paused + "");
        CameraManager.getInstance().bindContext(context);
        CameraManager.getInstance().bindOrientationView(switchButton);
        if (paused) {
            new Thread() {
                @Override
                public void run() {
                    CameraManager.getInstance().initCamera(JCameraView4Face.this);
                }
            }.start();
            focusView.setVisibility(INVISIBLE);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (2 == event.getPointerCount()) {
                    Log.debug(LOG_TAG, "ACTION_DOWN = 2");
                } else if (1 == event.getPointerCount()) {
                    float x = event.getX();
                    float y = event.getY();
                    focusAt(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting a finger drops the pinch baseline, so the next two-finger move starts
                // from its own distance.
                zoomReset = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (1 == event.getPointerCount()) {
                    zoomReset = true;
                }
                if (2 == event.getPointerCount()) {
                    float xSpacing = event.getX(0) - event.getX(1);
                    float ySpacing = event.getY(0) - event.getY(1);
                    float newDistance = (float) Math.sqrt(Math.pow(xSpacing, 2) + Math.pow(ySpacing, 2));
                    if (zoomReset) {
                        startZoomDistance = newDistance;
                        zoomReset = false;
                    }
                    // The cast binds to the difference before the integer division, so zoom fires
                    // only once the pinch has changed by at least 40 px either way. For example,
                    // 35 gives 0 and no call, while -45 gives -1 and the camera is zoomed. After
                    // that the baseline is re-taken, so each step is measured from the last
                    // applied one.
                    if ((int) (newDistance - startZoomDistance) / 40 != 0) {
                        zoomReset = true;
                        CameraManager.getInstance().zoom(newDistance - startZoomDistance, 145);
                    }
                    Log.debug(LOG_TAG, "result = " + (newDistance - startZoomDistance));
                }
                break;
        }
        return true;
    }

    public void setJCameraLisenter(JCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setSaveVideoPath(String path) {
        CameraManager.getInstance().setVideoSavePath(path);
    }

    public void setFeatures(int state) {
        captureLayout.setButtonFeatures(state);
    }

    public void setTip(String tip) {
        captureLayout.setTip(tip);
    }

    public void setMediaQuality(int quality) {
        CameraManager.getInstance().setQuality(quality);
    }

    public void setDuration(int duration) {
        captureLayout.setDuration(duration);
    }

    public void setMinRecordTime(long motion) {
        captureLayout.setMinRecordTime(motion);
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public void setErrorLisenter(ErrorListener errorLisenter) {
        this.errorListener = errorLisenter;
        CameraManager.getInstance().setErrorListener(errorLisenter);
    }


    public void setTypeLisenter(TypeListener typeLisenter) {
        this.typeListener = typeLisenter;
    }

    public void setCaptureLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * Cycles OFF, AUTO, TORCH, ON and back to OFF. While the camera is closed the tap does nothing
     * and the icon stays as it is.
     */
    private void toggleFlash() {
        if (CameraManager.getInstance().isCameraOpened()) {
            if (flashMode == JCameraView.FlashMode.ON) {
                flashMode = JCameraView.FlashMode.OFF;
                CameraManager.getInstance().setFlashMode(flashMode, this);
                flashButton.setImageResource(R.drawable.btn_flash_off);
            } else if (flashMode == JCameraView.FlashMode.OFF) {
                flashMode = JCameraView.FlashMode.AUTO;
                CameraManager.getInstance().setFlashMode(flashMode, this);
                flashButton.setImageResource(R.drawable.btn_flash_auto);
            } else if (flashMode == JCameraView.FlashMode.AUTO) {
                flashMode = JCameraView.FlashMode.TORCH;
                CameraManager.getInstance().setFlashMode(flashMode, this);
                flashButton.setImageResource(R.drawable.btn_flash_torch);
            } else if (flashMode == JCameraView.FlashMode.TORCH) {
                flashMode = JCameraView.FlashMode.ON;
                CameraManager.getInstance().setFlashMode(flashMode, this);
                flashButton.setImageResource(R.drawable.btn_flash_on);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.debug(LOG_TAG, "surfaceCreated");
        new Thread() {
            @Override
            public void run() {
                CameraManager.getInstance().initCamera(JCameraView4Face.this);
            }
        }.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both surfaceCreated and onResume (when paused) open the camera on a new thread. Clearing
        // paused here means that when the surface is recreated, only surfaceCreated opens it.
        paused = false;
        Log.debug(LOG_TAG, "surfaceDestroyed");
        CameraManager.getInstance().releaseCamera();
    }

    @Override
    public void onCameraOpened() {
        if (getContext() instanceof Activity) {
            Display display = ((Activity) getContext()).getWindow().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int windowWidth = point.x;
            int windowHeight = point.y;
            // getRealSize includes the system bars. These bounds and the fixed 640x480 preview are
            // set only for an Activity context; otherwise the manager keeps its previous values.
            CameraManager.getInstance().maxPreviewSide = Math.max(windowHeight, windowWidth);
            CameraManager.getInstance().minPreviewSide = Math.min(windowHeight, windowWidth);
            CameraManager.getInstance().previewWidth = 640;
            CameraManager.getInstance().previewHeight = 480;
        }
        //启动预览
        CameraManager.getInstance().startPreview(videoView.getHolder(), screenRatio, new PreviewStartCallback() {
            @Override
            public void onCameraReady() {
                // Posting runs the focus and its animation on the UI thread.
                JCameraView4Face.this.post(new Runnable() {
                    @Override
                    public void run() {
                        focusAt(getWidth()/2,getHeight()/2);
                    }
                });
            }
        });
    }

    public void adjustPreviewSize(float previewWidth, float previewHeight) {
        if (previewWidth > previewHeight) {
            // Only landscape-shaped sizes change the layout. The height keeps the preview's aspect
            // at full width, for example 480 / 640 * 1080 = 810 px, centred vertically.
            int h = (int)(previewHeight / previewWidth * getWidth());
            LayoutParams videoViewParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            videoViewParam.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoViewParam);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // This releases the switch-button lock taken in the click handler. The cast below requires
        // the context to be an Activity.
        locked = false;
        previewStatus = state;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 状态为1时隐藏闪光灯按钮
                if (state == 1) {
                    if (flashButton != null) {
                        flashButton.setVisibility(View.GONE);
                    }
                } else {
                    if (flashButton != null) {
                        flashButton.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    public void onCaptureChanged(boolean capturing) {
    }

    public void onStopped() {
    }

    public void onPreviewReady() {
        Log.debug("CAMERA_STATE:" + cameraState + ";stopping:" + stopping);
        // Returns once stopping has been set by the back button. Otherwise recording starts.
        if (stopping)
            return;
        final Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchButton.setVisibility(GONE);
                    flashButton.setVisibility(GONE);
                    captureLayout.setCaptureEnabled(true);
                    // While busy is set, focus taps and camera switches are ignored. Only
                    // handleRecordResult clears it.
                    busy = true;
                    cameraState = STATE_RECORDING;
                    focusView.setVisibility(INVISIBLE);
                    CameraManager.getInstance().setPreviewSurface(videoView.getHolder().getSurface());
                    startTimer();
                    if (captureListener != null)
                        captureListener.onRecordStart();

                }
            });
        }

    }


    private void stopRecordAfter(final long duration, final boolean success) {
        Log.debug(duration + "");
        final Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopTimer();

                    CameraManager.getInstance().getRecorder(getContext()).stopRecord(false, false, new CameraManager.PhotoCallback() {
                        @Override
                        public void onRecordSaved(String filePath, Bitmap thumbnail) {
                            cameraState = STATE_RESULT;
                            videoPath = filePath;
                            // The duration is whatever the caller passed: the timer's count in ms,
                            // or 0 from the back button.
                            recordedDuration = duration;
                            resultType = MEDIA_TYPE_VIDEO;
                            videoThumbnail = thumbnail;
                            if (cameraState == STATE_RESULT) {
                                // Any playback still running is stopped and released before the
                                // result is handled.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                handleRecordResult(resultType, success);
                            }
                        }
                    });
                }
            });
        }
    }

    private void handleRecordResult(int mediaType, boolean success) {
        Log.debug(mediaType + ";" + success);
        // Returns before the reset at the end of this method, so busy, cameraState and the hidden
        // buttons stay as they are.
        if (cameraListener == null || mediaType == -1)
            return;
        switch (mediaType) {
            case MEDIA_TYPE_PICTURE:
                blackCover.setVisibility(INVISIBLE);
                // On success the bitmap goes to the listener and is not recycled here. Otherwise
                // it is recycled and dropped.
                if (success && capturedBitmap != null) {
                    cameraListener.captureSuccess(capturedBitmap);
                } else {
                    if (capturedBitmap != null)
                        capturedBitmap.recycle();
                    capturedBitmap = null;
                }
                break;
            case MEDIA_TYPE_VIDEO:
                if (success) {
                    cameraListener.recordSuccess(videoPath, videoThumbnail, recordedDuration);
                } else {
                    // A recording that ended without success, such as one stopped through the back
                    // button, is deleted from disk rather than reported. Back before the recording
                    // started leaves no path.
                    File f = new File(videoPath != null ? videoPath : "");
                    if (f.exists())
                        f.delete();
                }
                // This restores the full-screen video view in case adjustPreviewSize shrank it for
                // the recording.
                captureLayout.setCaptureEnabled(false);
                FrameLayout.LayoutParams videoViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(videoViewParam);
                switchButton.setRotation(0f);
                flashButton.setRotation(0f);

                break;
        }
        busy = false;
        switchButton.setVisibility(VISIBLE);
        flashButton.setVisibility(VISIBLE);
        cameraState = STATE_PREVIEW;
        focusView.setVisibility(VISIBLE);
        //校正焦点位置
        focusAt(getWidth()/2,getHeight()/2);
    }

    /**
     * Ignored while recording or for touches below the top of the capture layout, or below the
     * bottom of this view while that layout is not attached. The point is clamped so the whole
     * ring stays between the left and right screen edges and above that limit.
     */
    private void focusAt(float x, float y) {
        if (busy) {
            return;
        }
        int limit = captureLayout.getParent() != null ? captureLayout.getTop() : getHeight();
        if (y > limit) {
            return;
        }
        focusView.setVisibility(VISIBLE);
        if (x < focusView.getWidth() / 2) {
            x = focusView.getWidth() / 2;
        }
        if (x > screenWidth - focusView.getWidth() / 2) {
            x = screenWidth - focusView.getWidth() / 2;
        }
        if (y < focusView.getWidth() / 2) {
            y = focusView.getWidth() / 2;
        }
        if (y > limit - focusView.getWidth() / 2) {
            y = limit - focusView.getWidth() / 2;
        }
        CameraManager.getInstance().focus(context, x, y, new CameraManager.FocusCallback() {
            @Override
            public void onFocusFinished() {
                focusView.setVisibility(View.INVISIBLE);
            }
        });
        focusView.setX(x - focusView.getWidth() / 2);
        focusView.setY(y - focusView.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to each child, so the shrink takes 400 ms and the three
        // blinks a further 400 ms.
        animSet.play(scaleX).with(scaleY).before(alpha);
        animSet.setDuration(400);
        animSet.start();
    }
}

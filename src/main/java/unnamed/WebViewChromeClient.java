/*
 * Handles browser-client callbacks for an embedded WebViewUI. As a page loads it updates a
 * progress bar, a loading image and a title bar. It maps page requests for camera and microphone
 * onto runtime permissions, and turns file-input requests into chooser or capture intents.
 * Fullscreen video goes through onShowCustomView, which hides contentView, puts the player frame
 * into customViewContainer and sets isFullscreen; onHideCustomView, exitFullscreen and video
 * completion undo those steps. File choosing stores the page's ValueCallback, asks DeviceInfo for
 * permissions, then starts an activity through context with MyWebView.fileChooserRequestCode,
 * which the intent builders set as a side effect.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Supplies the JS bridge objects, skipProgressUrl, the jsapi flags and the settings read
     * during loading and fullscreen.
     */
    public WebViewUI webView;
    /**
     * Receives the fullscreen view; while it is null, fullscreen state is still tracked but
     * nothing is shown.
     */
    public ViewGroup customViewContainer;
    /**
     * Kept from onShowCustomView so onHideCustomView can report the hide; cleared afterwards.
     */
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The FrameLayout now in fullscreen; onHideCustomView removes it and resets it to null.
     */
    public FrameLayout customView;
    public ProgressBar progressBar;
    public View loadingImage;
    /**
     * Hidden once a fullscreen VideoView reports it is prepared.
     */
    public View loadingView;
    /**
     * When set, it takes priority over customTitleView for page titles, and its right image is
     * switched in share mode.
     */
    public TitleView titleView;
    public CustomWebTitleView customTitleView;
    /**
     * Shown whenever the page reports an empty title.
     */
    public String defaultTitle = "";
    /**
     * Cast to Activity to start the file choosers, so it must be an Activity whenever a file input
     * is used.
     */
    public Context context;
    /**
     * Static, so one value applies to every instance; 0 means no GIF is loaded into the loading
     * image.
     */
    public static int loadingGifResId = 0;
    /**
     * Guards onHideCustomView, so a second hide, or a hide with no fullscreen, does nothing.
     */
    public boolean isFullscreen = false;
    public FullscreenListener fullscreenListener;
    /**
     * When false, loading below 100 shows only the progress bar and leaves the loading image
     * untouched.
     */
    public boolean showLoading = true;

    /**
     * loadingImage is used in onProgressChanged without a null check; the other views and setters
     * are checked for null before use.
     */
    public WebViewChromeClient(Context context,WebViewUI webView, ProgressBar progressBar, View loadingImage) {
        this.loadingImage = loadingImage;
        this.progressBar = progressBar;
        this.webView = webView;
        this.context = context;
    }

    public void setCustomViewContainer(ViewGroup container) {
        this.customViewContainer = container;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Hides the loading view as soon as the fullscreen video is ready to play.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves fullscreen when the video ends, through the same path as exitFullscreen.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    /**
     * Returning false marks the error as not handled here, so the player's default error handling
     * applies.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Drops the extra int argument and shows the view the same way as the two-argument version.
     */
    @Override
    public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {

        onShowCustomView(view, customViewCallback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // Only a WebViewActivity host is finished; any other context stays open.
        if (context instanceof WebViewActivity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        super.onPermissionRequest(request);
        // Maps web resource names onto Android permissions: VIDEO_CAPTURE needs CAMERA and
        // AUDIO_CAPTURE needs RECORD_AUDIO. When no resource maps, no grant or deny call is made
        // here.
        String[] resources = request.getResources();
        if (resources != null) {
            List<String> permissions = new ArrayList<>();
            for (String res : resources) {
                if ("android.webkit.resource.VIDEO_CAPTURE".equals(res)) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                if ("android.webkit.resource.AUDIO_CAPTURE".equals(res)) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            // For example, [VIDEO_CAPTURE, AUDIO_CAPTURE] produces the request [CAMERA,
            // RECORD_AUDIO].
            if (permissions.size() > 0) {
                String[] ps = new String[permissions.size()];
                permissions.toArray(ps);
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] granted) {
                        // Maps granted permissions back onto resource names and grants only those;
                        // if only CAMERA comes back, the page gets [VIDEO_CAPTURE]. An empty or
                        // null result grants nothing.
                        if (granted != null && granted.length > 0) {
                            List<String> grantedRes = new ArrayList<>();
                            for (String g : granted) {
                                if (Manifest.permission.CAMERA.equals(g)) {
                                    grantedRes.add("android.webkit.resource.VIDEO_CAPTURE");
                                }
                                if (Manifest.permission.RECORD_AUDIO.equals(g)) {
                                    grantedRes.add("android.webkit.resource.AUDIO_CAPTURE");
                                }
                            }
                            String[] resGranted = new String[grantedRes.size()];
                            grantedRes.toArray(resGranted);
                            request.grant(resGranted);
                        }
                    }

                    // Any denial rejects the whole request, including resources whose permission
                    // was granted.
                    @Override
                    public void onDenied(String[] denied) {
                        request.deny();
                    }
                };
                DeviceInfo.requestPermissions(callback, ps);
            }
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback callback) {
        // Only logs the origin; the callback is never called, so location is neither granted nor
        // refused here.
        Log.d("origin." + origin);
    }

    @Override
    @JavascriptInterface
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            super.onProgressChanged(view, newProgress);
            // Registers the bridge objects as JSApi and Native again on every progress step.
            view.addJavascriptInterface(webView.jsApiObject, "JSApi");
            view.addJavascriptInterface(webView.nativeObject, "Native");
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
            // A URL equal to skipProgressUrl hides both indicators at any progress, and the share
            // button is left unchanged.
            if (!TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(webView.skipProgressUrl)) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                loadingImage.setVisibility(View.GONE);
            } else {
                if (newProgress < 100) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Glide loads the GIF again on every progress step below 100 while a GIF
                    // resource is set.
                    if (showLoading) {
                        loadingImage.setVisibility(View.VISIBLE);
                        if (loadingImage instanceof ImageView) {
                            if (loadingGifResId != 0) {
                                Glide.with(MyApplication.getInstance()).asGif().load(loadingGifResId).into((ImageView) loadingImage);
                            }
                        }
                    }
                    // In share mode, the share button stays hidden while the page loads.
                    if (titleView != null && AppConfig.ShareMode.Share == AppConfig.currentShareMode) {
                        titleView.setRightImgVisible(false);
                    }
                }
                if (newProgress == 100) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    loadingImage.setVisibility(View.GONE);
                    if (titleView != null) {
                        // When the jsapi asks for it, the share title stays hidden however the URL
                        // reads.
                        if (webView.getJsapi().getHideShareTitle()) {
                            if (AppConfig.ShareMode.Share == AppConfig.currentShareMode) {
                                titleView.setRightImgVisible(false);
                            }
                        } else {
                            // The share button shows only when the URL is non-empty and matches
                            // neither the privacy-policy nor the service-agreement URL; an empty
                            // resource string never matches. For example, a URL equal to the
                            // privacy-policy URL hides it.
                            if (!TextUtils.isEmpty(view.getUrl()) && (TextUtils.isEmpty(context.getString(R.string.privacy_policy_url))
                                    || !TextUtils.equals(context.getString(R.string.privacy_policy_url), view.getUrl()))
                                    && (TextUtils.isEmpty(context.getString(R.string.service_agreement_url))
                                    || !TextUtils.equals(context.getString(R.string.service_agreement_url), view.getUrl()))) {
                                if (AppConfig.ShareMode.Share == AppConfig.currentShareMode) {
                                    titleView.setRightImgVisible(true);
                                }
                            } else {
                                if (AppConfig.ShareMode.Share == AppConfig.currentShareMode) {
                                    titleView.setRightImgVisible(false);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure during the update is logged and swallowed, so the page load goes on
            // without the rest of this update.
            Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        try {
            super.onReceivedTitle(view, title);
            // Prefers titleView and falls back to customTitleView; with neither set, the title is
            // ignored.
            if (titleView != null) {
                if (TextUtils.isEmpty(title)) {
                    if (titleView != null) {
                        titleView.setTitle(defaultTitle);
                    }
                } else {
                    titleView.setTitle(title);
                }
            } else if (customTitleView != null) {
                if (TextUtils.isEmpty(title)) {
                    customTitleView.setYxTitleCenterTxt(defaultTitle);
                } else {
                    customTitleView.setYxTitleCenterTxt(title);
                }
            }
        } catch (Throwable e) {
            Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
        }
    }

    public void setContentView(View v) {
        this.contentView = v;
    }

    /**
     * The page's normal view, made invisible while a custom view fills the screen and visible
     * again on hide.
     */
    public View contentView;

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Only FrameLayout views are handled; any other view is ignored, and its callback is not
        // stored.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // Read before the frame is added elsewhere, to find the video widget the page put in
            // focus.
            View focusedChild = frame.getFocusedChild();
            this.isFullscreen = true;
            customView = frame;
            customViewCallback = callback;
            if (contentView != null) {
                contentView.setVisibility(View.INVISIBLE);
            }
            if (customViewContainer != null) {
                customViewContainer.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.VISIBLE);
            }

            if (focusedChild instanceof VideoView) {
                VideoView videoView = (VideoView) focusedChild;
                // This client becomes the video's listener, so preparing hides loadingView and
                // finishing leaves fullscreen.
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
                // Run javascript code that detects video end if SurfaceView was found.
                if (focusedChild instanceof SurfaceView) {
                    // Builds a javascript: URL that takes the page's first video element and hooks
                    // its 'ended' event to call _VideoEnabledWebView.notifyVideoEnd(). Redeclaring
                    // a var keeps its old value, so the _last check stops a second listener on the
                    // same element.
                    String js = "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    {
                        js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                        js += "function _ytrp_html5_video_ended() {";
                        {
                            js += "_VideoEnabledWebView.notifyVideoEnd();";
                        }
                        js += "}";
                        js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    }
                    js += "}";
                    webView.loadUrl(js);
                }
            }
            // Tells the listener only after the view has been placed and any hooks have been set.
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreenChanged(true);
            }
        }
    }

    /**
     * Callback from the older single-file openFileChooser path.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser; both fields are public so the activity result can be handed
     * back to the page.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.uploadMessageArray = filePathCallback;
        final FileChooserOptions k = parseAcceptTypes(fileChooserParams.getAcceptTypes());
        k.captureEnabled = fileChooserParams.isCaptureEnabled();
        k.multiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        List<String> permissions = new ArrayList<>();
        // Image and video capture need CAMERA, and audio capture needs RECORD_AUDIO; with no media
        // kind accepted, the list stays empty.
        if (k.acceptImage || k.acceptVideo) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (k.acceptAudio) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        String[] is = new String[permissions.size()];
        permissions.toArray(is);
        // Both outcomes open a chooser; a denial only removes the capture options whose permission
        // was refused.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] granted) {
                Intent intent = createFileChooserIntent(k, granted, null);
                ((Activity) getContext(WebViewChromeClient.this)).startActivityForResult(intent, MyWebView.fileChooserRequestCode);
            }

            @Override
            public void onDenied(String[] denied) {
                Intent intent = createFileChooserIntent(k, null, denied);
                ((Activity) getContext(WebViewChromeClient.this)).startActivityForResult(intent, MyWebView.fileChooserRequestCode);
            }
        };
        DeviceInfo.requestPermissions(callback, is);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d(uploadMsg.toString() + ";" + acceptType + ";" + capture);
        this.uploadMessage = uploadMsg;
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);
        String[] is = new String[permissions.size()];
        permissions.toArray(is);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] granted) {
                Intent intent = createContentIntent(acceptType, granted, null);
                ((Activity) getContext(WebViewChromeClient.this)).startActivityForResult(intent, MyWebView.fileChooserRequestCode);
            }

            @Override
            public void onDenied(String[] denied) {
                Intent intent = createContentIntent(acceptType, null, denied);
                ((Activity) getContext(WebViewChromeClient.this)).startActivityForResult(intent, MyWebView.fileChooserRequestCode);
            }
        };
        DeviceInfo.requestPermissions(callback, is);
    }

    /**
     * Fills in a null capture value and continues through openFileChooser.
     */
    public void openFileChooserWithType(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.d(uploadMsg.toString() + ";" + acceptType);
        openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooserWithoutType(ValueCallback<Uri> uploadMsg) {
        Log.d(uploadMsg.toString());
        openFileChooserWithType(uploadMsg, null);
    }

    /**
     * Overwritten by each image capture intent that is built, so it holds the path from the last
     * one.
     */
    public String cameraImagePath;

    private Intent createImageCaptureIntent() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = StoragePaths.getImageDir();
        File photo = new File(path);
        photo.mkdirs();
        // The name is appended straight onto the directory string, so a directory of /x/img/ gives
        // /x/img/camera_<millis>.jpg.
        String imagName = "camera_" + System.currentTimeMillis() + ".jpg";
        cameraImagePath = path + imagName;
        Uri uri = DeviceInfo.getFileUri(context, cameraImagePath);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return i;
    }

    public String videoPath;

    private Intent createVideoCaptureIntent() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality value of 1 asks the camera for high-quality video.
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        String path = StoragePaths.getVideoDir();
        File photo = new File(path);
        photo.mkdirs();
        String imagName = "video_" + System.currentTimeMillis() + ".mp4";
        // Overwritten like cameraImagePath each time a video capture intent is built.
        videoPath = path + imagName;
        Uri uri = DeviceInfo.getFileUri(context, videoPath);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return i;
    }

    private Intent createAudioCaptureIntent() {
        Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        String path = StoragePaths.getAudioDir();
        File photo = new File(path);
        photo.mkdirs();
        String imagName = "audio_" + System.currentTimeMillis() + ".m4a";
        // Unlike image and video, this path is not kept in any field.
        String audioName = path + imagName;
        Uri uri = DeviceInfo.getFileUri(context, audioName);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return i;
    }

    /**
     * Puts the given intents in as extra options; the caller must add EXTRA_INTENT as the main
     * one.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        if (intents != null && intents.length > 0) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        }
        return chooser;
    }

    private Intent createFileChooserIntent(FileChooserOptions k, String[] permissionsGranted, String[] permissionsDenied) {
        boolean cameraAllowed = false;
        boolean audioAllowed = false;
        // A non-empty granted list allows only what it names. Otherwise a non-empty denied list
        // allows everything it does not name. With both empty, nothing is allowed. Example:
        // granted null and denied [RECORD_AUDIO] gives camera on, audio off.
        if (permissionsGranted != null && permissionsGranted.length > 0) {
            for (String p : permissionsGranted) {
                if (Manifest.permission.CAMERA.equals(p)) {
                    cameraAllowed = true;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                    audioAllowed = true;
                }
            }
        } else if (permissionsDenied != null && permissionsDenied.length > 0) {
            cameraAllowed = true;
            audioAllowed = true;
            for (String p : permissionsDenied) {
                if (Manifest.permission.CAMERA.equals(p)) {
                    cameraAllowed = false;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                    audioAllowed = false;
                }
            }
        }
        boolean acceptImage = k.acceptImage && cameraAllowed;
        boolean acceptVideo = k.acceptVideo && cameraAllowed;
        boolean acceptAudio = k.acceptAudio && audioAllowed;
        String acceptType = k.getMimeType();
        // This path always uses request code 1001.
        MyWebView.fileChooserRequestCode = 1001;
        // Capture directly when capture is requested for a single media kind
        if (k.captureEnabled && k.getMediaKindCount() == 1) {
            if (acceptImage) {
                return createImageCaptureIntent();
            }
            if (acceptVideo) {
                return createVideoCaptureIntent();
            }
            if (acceptAudio) {
                return createAudioCaptureIntent();
            }

        }
        // The picker is the main option, filtered by the combined MIME type and allowing multiple
        // picks when requested.
        Intent in = new Intent(Intent.ACTION_GET_CONTENT);
        in.addCategory(Intent.CATEGORY_OPENABLE);
        in.setType(acceptType);
        if (k.multiple) {
            in.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        List<Intent> otherIntents = new ArrayList<>();
        if (acceptImage) {
            Intent image = createImageCaptureIntent();
            otherIntents.add(image);
        }
        if (acceptVideo) {
            Intent video = createVideoCaptureIntent();
            otherIntents.add(video);
        }
        if (acceptAudio) {
            Intent audio = createAudioCaptureIntent();
            otherIntents.add(audio);
        }
        Intent[] is = new Intent[otherIntents.size()];
        otherIntents.toArray(is);
        Intent chooser = createChooserIntent(is);
        chooser.putExtra(Intent.EXTRA_INTENT, in);
        return chooser;

    }

    private Intent createContentIntent(final String acceptType, String[] permissionsGranted, String[] permissionsDenied) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (TextUtils.isEmpty(acceptType)) {
            i.setType("*/*");
            MyWebView.fileChooserRequestCode = 1001;
        } else {
            if (acceptType.startsWith("image")) {
                MyWebView.fileChooserRequestCode = 1001;
            } else if (acceptType.startsWith("video")) {
                MyWebView.fileChooserRequestCode = 1002;
            } else {
                MyWebView.fileChooserRequestCode = 1001;
            }
            i.setType(acceptType);
        }
        boolean cameraAllowed = false;
        boolean audioAllowed = false;
        // Uses the same granted-then-denied rule as createFileChooserIntent.
        if (permissionsGranted != null && permissionsGranted.length > 0) {
            for (String p : permissionsGranted) {
                if (Manifest.permission.CAMERA.equals(p)) {
                    cameraAllowed = true;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                    audioAllowed = true;
                }
            }
        } else if (permissionsDenied != null && permissionsDenied.length > 0) {
            cameraAllowed = true;
            audioAllowed = true;
            for (String p : permissionsDenied) {
                if (Manifest.permission.CAMERA.equals(p)) {
                    cameraAllowed = false;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                    audioAllowed = false;
                }
            }
        }
        Intent in1 = null;
        // Camera alone allows a photo option; video also needs audio. So camera granted and audio
        // denied offers the picker plus photo only.
        if (cameraAllowed) {
            in1 = createImageCaptureIntent();
        }
        Intent in2 = null;
        if (cameraAllowed && audioAllowed) {
            in2 = createVideoCaptureIntent();
        }
        Intent chooser;
        if (in1 != null) {
            if (in2 != null) {
                chooser = createChooserIntent(in1, in2);
            } else {
                chooser = createChooserIntent(in1);
            }
        } else if (in2 != null) {
            chooser = createChooserIntent(in2);
        } else {
            // With no capture allowed, an empty array adds no initial intents and only the picker
            // stays.
            chooser = createChooserIntent(new Intent[]{});
        }
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private FileChooserOptions parseAcceptTypes(String[] types) {
        FileChooserOptions params = new FileChooserOptions();
        if (types.length == 1 && types[0].contains(",")) {
            params.acceptTypes = Arrays.asList(types[0].split(","));
        } else {
            params.acceptTypes = Arrays.asList(types);
        }
        if (params.acceptTypes.size() == 0) {
            params.acceptImage = true;
            params.acceptVideo = true;
            params.acceptAudio = true;
        } else {
            for (String s : params.acceptTypes) {
                if (TextUtils.isEmpty(s) || TextUtils.equals("*/*", s)) {
                    params.acceptImage = true;
                    params.acceptVideo = true;
                    params.acceptAudio = true;
                } else if (s.startsWith("image")) {
                    params.acceptImage = true;
                } else if (s.startsWith("video")) {
                    params.acceptVideo = true;
                } else if (s.startsWith("audio")) {
                    params.acceptAudio = true;
                }
            }
        }
        return params;
    }

    /**
     * Static access to the private context, as used by the permission callbacks above.
     */
    public static Context getContext(WebViewChromeClient client) {
        return client.context;
    }

    /**
     * Static entry points that reach the private intent builders and share their side effects on
     * the request code and capture paths.
     */
    public static Intent createContentIntent(WebViewChromeClient h1, String acceptType, String[] permissionsGranted, String[] permissionsDenied) {
        return h1.createContentIntent(acceptType, permissionsGranted, permissionsDenied);
    }

    public static Intent createFileChooserIntent(WebViewChromeClient h1, FileChooserOptions k, String[] permissionsGranted, String[] permissionsDenied) {
        return h1.createFileChooserIntent(k, permissionsGranted, permissionsDenied);
    }

    /**
     * Called with true after a custom view is shown and with false after it is hidden.
     */
    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    /**
     * Returns whether there was fullscreen to leave, and leaves it if so.
     */
    public boolean exitFullscreen() {
        if (isFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public void onHideCustomView() {
        // Restores the page before calling the callback. A failing callback is logged, but the
        // state reset and the listener still run.
        if (isFullscreen) {
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.INVISIBLE);
            }
            if (customViewContainer != null) {
                customViewContainer.removeView(customView);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }

            this.isFullscreen = false;
            customView = null;
            customViewCallback = null;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreenChanged(false);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs each console line with its level, source and line.
        Log.d("webview." + consoleMessage.messageLevel() + ".From:" + consoleMessage.sourceId() + ".Line:" + consoleMessage.lineNumber() + ":" + consoleMessage.message());
        // Returning true marks the message as handled.
        return true;
    }

}

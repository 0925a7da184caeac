/*
 * Shows and edits the signed-in user's profile: head image, nickname, mobile, sex, area and
 * face-feature status. onCreate builds the views and starts background threads that query the
 * server for the nickname, user info and face status. Each thread posts its result through
 * ActivityHandler, which updates the views on the main thread. Sex and area edits go through
 * sendProfileUpdate, whose reply tells the handler, via arg1, which of the two fields to refresh.
 * A face-registration broadcast receiver, a photo-upload listener and a local notification
 * receiver are registered in onCreate and released in onDestroy; in enterprise mode a locally
 * stored name replaces the server nickname.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImData;
import unnamed.FaceAuthInfo;
import unnamed.StringUtil2;
import unnamed.ApiClient;
import unnamed.ImagePickResultHandler;
import unnamed.PhotoUploadListener;
import unnamed.ApiResult;
import unnamed.ConfirmDialogHelper;
import unnamed.PasswordDialog;
import unnamed.ConfirmDialogCallback;
import unnamed.AccountController;
import unnamed.ContactNameResolver;
import unnamed.AppSessionManager;
import unnamed.ConfigConstants;
import unnamed.PreferencesManager;
import unnamed.UserSession;
import unnamed.HeadImageLoader;
import unnamed.ApiClient2;
import unnamed.PreferenceStore;

public class SelfInfoActivity extends BaseActivity {
    
    /**
     * Request code for SettingAreaActivity; onActivityResult reacts to the result code RESULT_AREA
     * alone and does not check this request code.
     */
    public final static int REQUEST_SETTING_AREA = 10000;
    public final static int RESULT_AREA = 10001;

    /**
     * Message codes for uiHandler: background threads and callbacks post them, and ActivityHandler
     * switches on them to touch views on the main thread.
     */
    public final static int MSG_USER_INFO = 1;
    public final static int MSG_FETCH_ERROR = 2;
    public final static int MSG_PROFILE_UPDATED = 3;
    public final static int MSG_PROFILE_ERROR = 4;
    public final static int MSG_NICKNAME = 5;
    public final static int MSG_HEAD_IMAGE = 6;
    public final static int MSG_HEAD_BITMAP = 7;
    public final static int MSG_LOCAL_NICKNAME = 8;
    /**
     * Broadcast action that faceRegisterReceiver listens for; on API 33 and above it is registered
     * as not exported.
     */
    public final static String ACTION_FACE_REGISTER_SUCCESS = "Face_RegisterSuccess";
    
    public AccountController controller;

    public TextView sexValue, areaValue;
    public ImageView headImage, nicknameArrow;
    public RelativeLayout qrcodeLayout, recentlyLayout;
    
    public TextView mobileText, nicknameLabel, nicknameText,faceLabelText,faceStatusText;
    
    public String[] sexOptions;
    
    public AlertDialog.Builder sexDialogBuilder;
    
    /**
     * Keyed by the session account; fetchNickname writes the nickname into it and loadNickname
     * reads back the name and its update time.
     */
    public ContactNameResolver userCache; // 本地用户缓存信息
    
    public Bitmap cachedHeadBitmap;
    
    /**
     * Passed to ImagePickResultHandler with each image result and recycled in onDestroy if still
     * live.
     */
    public Bitmap pickedBitmap;
    /**
     * Set from the area picker's result and shown by the handler only when a profile update comes
     * back with arg1 equal to -1.
     */
    public String areaInfo;
    public String areaCode;
    
    public PhotoUploadListener photoUploadListener; 
    
    public OnNotiReceiver notiReceiver;
    
    public UserSession userSession;
    /**
     * Set in onCreate before initView, because initView chooses label strings from it; it also
     * selects the face-status source and whether face capture needs a password first.
     */
    public boolean isRealUser = false;
    /**
     * On a face-registration success broadcast, marks the face as registered in preferences and
     * switches the status text, colour and icon to the captured state without any server call.
     */
    public BroadcastReceiver faceRegisterReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_FACE_REGISTER_SUCCESS)) {
                faceManager.setRegisterFace(true);
                faceStatusText.setText(isRealUser ? R.string.isRealUserfeatured   : R.string.isfacefeatured );
                faceStatusText.setTextColor(Color.parseColor("#09FEB5"));
                Drawable drawable = getResources().getDrawable(R.drawable.faceaccess);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                faceStatusText.setCompoundDrawables(drawable, null, null, null);                
            }
        }
    };
    /**
     * Created in initFaceStatus, so it stays null unless the face-feature row is enabled; the
     * receiver and the fetch thread both write through it.
     */
    public PreferencesManager faceManager;
    // 人脸特征 (已采集)(未采集)
    private void initFaceStatus(){
        faceManager = new PreferencesManager(this);
        if (isRealUser) {
            FaceAuthInfo faceAuthInfo = new FaceAuthInfo();
            // Rebuilds the auth info from the string that fetchFaceStatus stored, so a real user
            // already confirmed once needs no network call here.
            faceAuthInfo.parse(faceManager.getUserSafetyAuth());
            faceRegistered = faceAuthInfo.isFaceRegistered();
        } else {
            faceRegistered = faceManager.isRegisterFace();    
        }
        if (faceRegistered) {
            faceStatusText.setText(isRealUser ? R.string.isRealUserfeatured   : R.string.isfacefeatured );
            faceStatusText.setTextColor(Color.parseColor("#00baab"));
            Drawable drawable = getResources().getDrawable(R.drawable.faceaccess);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            faceStatusText.setCompoundDrawables(drawable, null, null, null);            
        } else {//发接口 判断是否采集人脸
            fetchFaceStatus();
        }
    }
    public boolean faceRegistered = false;
    /**
     * Queries the server on a new thread, with a different call for real users, and treats status
     * "0" as success. Real users count as registered when the result object is a FaceAuthInfo
     * reporting a face; other users count as registered when the JSON data has a non-empty "image"
     * URL, e.g. {"image":""} gives false. Only a positive result persists the flag and updates the
     * view; any other outcome leaves the "not captured" text set by initView.
     */
    private void fetchFaceStatus() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiResult apiResult = null;
                if (isRealUser) {
                    apiResult = new ApiClient2(SelfInfoActivity.this).queryRealUserFace(UserSession.getInstance().getUserId());
                } else {
                    apiResult = new ApiClient2(SelfInfoActivity.this).queryFaceFeature();
                }
                if (apiResult != null && apiResult.getStatus().equals("0")) {
                    try {
                        if (isRealUser) {
                            if (apiResult.getObject() instanceof FaceAuthInfo) {
                                FaceAuthInfo faceAuthInfo = (FaceAuthInfo) apiResult.getObject();
                                faceRegistered = faceAuthInfo.isFaceRegistered();
                                if (faceRegistered) {
                                    faceManager.setRegisterFace(true);
                                    // Saves the auth string so the next initFaceStatus can decide
                                    // from local data.
                                    faceManager.setUserSafetyAuth(faceAuthInfo.toAuthString());
                                }
                            }
                        } else {
                            JSONObject jsonObject = (JSONObject)apiResult.getData();
                           
                            String url = jsonObject.getString("image");
                            faceRegistered = !TextUtils.isEmpty(url);
                        }
                        if (faceRegistered) {
                            faceManager.setRegisterFace(true);
                            // The view change is posted to the main thread because this code runs
                            // on the worker thread.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    faceStatusText.setText(isRealUser ? R.string.isRealUserfeatured   : R.string.isfacefeatured );
                                    faceStatusText.setTextColor(Color.parseColor("#00baab"));
                                    Drawable drawable = getResources().getDrawable(R.drawable.faceaccess);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    faceStatusText.setCompoundDrawables(drawable, null, null, null);                                    
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } 
                }
            }
        }).start();
        
    }
    public PasswordDialog passwordDialog;
    /**
     * Creates the dialog once and reuses it. On confirm, empty input only toasts and keeps the
     * dialog open; a password equal to the session password opens the face-capture preview; any
     * other input closes the dialog and shows an error dialog whose confirm button reopens the
     * password dialog with a cleared field.
     */
    private void showPasswordDialog() {
        if (passwordDialog==null) {
            passwordDialog=new PasswordDialog(this,R.style.TipDialog);
            passwordDialog.setOnConfirmListener(new PasswordDialog.PasswordConfirmListener() {
                
                @Override
                public void onConfirm(String strPwd) {
                    if (!TextUtils.isEmpty(strPwd)) {
                        if (strPwd.equals(UserSession.getInstance().getPassword())) {
                            Intent intent = new Intent();
                            // The target is named by a string, so resolveActivity checks that it
                            // exists; if it does not, only a debug log is written and the dialog
                            // stays open.
                            intent.setClassName(SelfInfoActivity.this, "com.ralreno.oncon.activity.PreViewBreforeActivity");
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                                passwordDialog.dismiss();
                            } else {
                                Log.debug("setting","人脸采集 跳转失败");
                            }
                        } else {
                            passwordDialog.dismiss();

                            ConfirmDialogHelper.showDialog(SelfInfoActivity.this, "密码错误", "如果忘记原密码，请退出登录，点击“忘记密码”，使用短信验证码重新登陆后设置新密码",
                                    R.string.confirmexit, -1, false, new ConfirmDialogCallback() {

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            // Reopens the same password dialog after the error so
                                            // the user can retry.
                                            Dialog dialog = passwordDialog;
                                            if (dialog != null) {
                                                dialog.show();
                                                if (passwordDialog.getPasswordEdit() != null) {
                                                    passwordDialog.getPasswordEdit().setText("");
                                                }
                                            }
                                        }
                                    });
                        }
                    } else {
                        Toast.makeText(SelfInfoActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The field is cleared on every show so that text from an earlier attempt never carries
        // over.
        passwordDialog.show();
        if (passwordDialog.getPasswordEdit()!=null) {
            passwordDialog.getPasswordEdit().setText("");
        }
    }
    /**
     * Must run after setContentView and after isRealUser is set, since it looks up views and picks
     * the face label strings from that flag.
     */
    private void initView() {
        sexValue = (TextView) this.findViewById(R.id.sex_value);
        areaValue = (TextView) this.findViewById(R.id.area_value);
        headImage = (ImageView) this.findViewById(R.id.head);
        recentlyLayout = (RelativeLayout) this.findViewById(R.id.more_recently);
        qrcodeLayout = (RelativeLayout) this.findViewById(R.id.more_qrcode);
        sexDialogBuilder = new AlertDialog.Builder(this);
        faceLabelText=(TextView) this.findViewById(R.id.FaceFeature);//人脸特征label
        faceStatusText=(TextView) this.findViewById(R.id.isFaceFeature);//人脸状态
        if (ConfigConstants.showMyQrcode) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        }
        else {
            qrcodeLayout.setVisibility(View.GONE);
        }

        if (ConfigConstants.showRecently) {
            recentlyLayout.setVisibility(View.VISIBLE);
        } else {
            recentlyLayout.setVisibility(View.GONE);
        }
        
        mobileText = (TextView) this.findViewById(R.id.mobile);
        nicknameLabel = (TextView) this.findViewById(R.id.nickname_label);
        nicknameText = (TextView) this.findViewById(R.id.nickname);
        nicknameArrow = (ImageView) this.findViewById(R.id.nickname_ri);
        // Tapping the picture opens SelfHeadActivity for the current mobile, while the head_layout
        // row opens the image picker instead.
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfInfoActivity.this,
                        SelfHeadActivity.class);
                intent.putExtra("data", UserSession.getInstance().getMobile());
                startActivity(intent);
            }
        });
        if (ConfigConstants.faceFeatureEnabled) {
            findViewById(R.id.setting_FaceFeature).setVisibility(View.VISIBLE);
            faceLabelText.setText(isRealUser ? R.string.realUserfeature : R.string.facefeature);
            faceStatusText.setText(isRealUser ? R.string.isRealUserfeature : R.string.isfacefeature);
            // Called only when the feature flag is on, which is the only path that creates
            // faceManager.
            initFaceStatus();
        } else {
            findViewById(R.id.setting_FaceFeature).setVisibility(View.GONE);
        }
    }

    public void initController() {
        controller = new AccountController(this);
        userCache = new ContactNameResolver(UserSession.getInstance().getAccount());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        
        if (resultCode == RESULT_AREA) {
            areaInfo = dataIntent.getStringExtra("areaInfo");
            areaCode = dataIntent.getStringExtra("areaCode");
            // An empty sex makes the handler receive arg1 -1 and refresh the area text from
            // areaInfo.
            sendProfileUpdate("", areaCode);
        }
        
        // 20010 is the request code used by the head_layout click; the other codes are handled
        // here too.
        if (RESULT_OK == resultCode && (requestCode == 1001
                || requestCode == 1002
                || requestCode == 2002 
                || requestCode == 20010)) {
            ImagePickResultHandler.getInstance(this).handleResult(requestCode, pickedBitmap, dataIntent, headImage, UserSession.getInstance().getMobile());
        }
        if (2002 == requestCode) {
            initFaceStatus();
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
       
        int id = v.getId();

        if (id == R.id.common_title_TV_left) {
            this.finish();
        }
        else if (id == R.id.head_layout) {
            Intent intent1 = new Intent(this, FriendCicleSelectImageActivity.class);
            intent1.putExtra("channel", "mng_self_head");
            intent1.putExtra("need_select", 1);
            intent1.putExtra("showVideo", false);
               
            startActivityForResult(intent1, 20010);
        }
        else if (id == R.id.nickname_layout) {
            // Nickname editing is disabled in enterprise mode, where onCreate relabels the row as
            // a name and hides its arrow.
            if (ConfigConstants.appMode != ConfigConstants.enterpriseMode) {
                Intent intent = new Intent(SelfInfoActivity.this, ModifyNickActivity.class);
                intent.putExtra("nickname", nicknameText.getText().toString());
                startActivity(intent);
            }
        }
        else if (id == R.id.more_recently) {
            startActivity(new Intent(SelfInfoActivity.this, CurrentActivity.class));
        }
        else if (id == R.id.more_qrcode) {
            startActivity(new Intent(SelfInfoActivity.this, MyQRCodeActivity.class));
        }
        else if (id == R.id.more_sex) {
            // Item index 0 sends "1" and any other index sends "2"; these codes are one-based
            // positions in sexOptions, which the handler turns back into indexes by subtracting
            // one, e.g. choosing the second item sends "2" and then shows sexOptions[1].
            sexDialogBuilder.setItems(sexOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (arg1 == 0) {
                        sendProfileUpdate("1", "");
                    }
                    else {
                        sendProfileUpdate("2", "");
                    }
                }
            });
            // The builder is shared, so its items and listener are set again on every click.
            sexDialogBuilder.show();
        }
        else if (id == R.id.more_area) {
            Intent intent = new Intent(SelfInfoActivity.this, SettingAreaActivity.class);
            startActivityForResult(intent, REQUEST_SETTING_AREA);
        }
        else if (id == R.id.more_address) {
            startActivity(new Intent(SelfInfoActivity.this,SettingRecGoodsActivity.class));
        } else if (id == R.id.more_Consummation_Info) {
            startActivity(new Intent(SelfInfoActivity.this, ConsummationInfoActivity.class));
        } else if (id == R.id.setting_FaceFeature) {
            // Real users go straight to face capture; other users must first pass the password
            // check.
            if (isRealUser) {
                AccountController.startFaceFeature(this);
            }else {
                showPasswordDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        
        sexOptions = getResources().getStringArray(R.array.Sex);
        // A user counts as "real" when the stored "authentication_personal" preference is
        // non-empty.
        isRealUser = !TextUtils.isEmpty(PreferenceStore.getInstance(MyApplication.getInstance()).getString("authentication_personal"));
        initView();
        initController();
        setValues();

        if (ConfigConstants.appMode == ConfigConstants.enterpriseMode) {
            nicknameLabel.setText(R.string.name);
            nicknameArrow.setVisibility(View.GONE);
        } else {
            fetchNickname();
        }
        loadHeadImage();
        fetchUserInfo();
        registerFaceReceiver();
        // The listener is kept in a field so onDestroy can remove the same instance; the upload
        // callback posts MSG_HEAD_BITMAP so the reload happens on the main thread.
        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", photoUploadListener = new PhotoUploadListener() {

            @Override
            public void onPhotoUploaded() {
                uiHandler.sendEmptyMessage(MSG_HEAD_BITMAP);
            }

        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_NOTI_DIALOG");
        intentFilter.addAction("ONCON_MYENTER_CHANGEED");
        notiReceiver = new OnNotiReceiver();
        // Both actions call back into finishNoti on this activity.
        notiReceiver.addNotiListener("ONCON_NOTI_DIALOG", this);
        notiReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", this);
        AppSessionManager.registerLocalReceiver(this, notiReceiver, intentFilter);
        
    }
    
    /**
     * Called from onCreate before any view lookup.
     */
    public void initContentView() {
        setContentView(R.layout.activity_self_info);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cachedHeadBitmap != null && !cachedHeadBitmap.isRecycled()) {
            cachedHeadBitmap.recycle();
        }
        if (null != pickedBitmap && !pickedBitmap.isRecycled()) {
            pickedBitmap.recycle();
        }
        unregisterReceiver(faceRegisterReceiver);
        
        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", photoUploadListener);
        try {
            AppSessionManager.unregisterLocalReceiver(this, notiReceiver);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mobileText.setText(StringUtil2.formatMobile(UserSession.getInstance().getMobile()));
        if (ConfigConstants.appMode == ConfigConstants.enterpriseMode) {
            loadLocalNickname();
        } else {
            loadNickname();
        }
    }
    

    /**
     * 显示本地昵称
     */
    public void loadLocalNickname() {
        // Throwable is caught and logged so that a failure reading the IM user data leaves the old
        // text and does not stop the screen.
        try {
            nicknameText.setText(ImData.getInstance().getUserManager().getUserName(
                    UserSession.getInstance().getMobile()));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    
    public void setValues() {
        loadHeadBitmap2();
    }

    /**
     * Draws the head for the session mobile directly into headImage.
     */
    private void loadHeadImage() {
        HeadImageLoader.loadHead(headImage, UserSession.getInstance().getMobile());
    }

    /**
     * The callback ignores the bitmap it receives and posts MSG_HEAD_IMAGE, so the redraw through
     * loadHeadImage runs on the main thread.
     */
    private void loadHeadBitmap2() {
        HeadBitmapData.getInstance().loadHeadBitmap(UserSession.getInstance().getMobile(), true, new HeadBitmapData.LoadHeadBitmapCallback() {

            @Override
            public void headBitmapLoaded(String mobile, Bitmap bitmap) {
                uiHandler.sendEmptyMessage(MSG_HEAD_IMAGE);
            }
            
        });
    }

    /**
     * Runs only when nickname sync is enabled. A null result, a failed call or an empty name ends
     * the thread silently; otherwise the name is saved in userCache and MSG_NICKNAME makes
     * loadNickname read it back.
     */
    private void fetchNickname() {
        // 获取昵称，如果需要更新昵称
        if (ConfigConstants.syncNickname) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ApiResult apiResult = new ApiClient(MyApplication
                            .getInstance())
                            .getNickname(StringUtil2.formatMobile(UserSession
                                    .getInstance().getMobile()));
                    if (apiResult == null)
                        return;
                    if (apiResult.isSuccess()) {
                        String name = (String) apiResult
                                .getData();
                        if (name == null || "".equals(name))
                            return;
                        userCache.saveNickname(
                                StringUtil2.formatMobile(UserSession.getInstance().getMobile()),
                                name);
                        uiHandler.obtainMessage(MSG_NICKNAME, apiResult)
                                .sendToTarget();
                    }
                }
            }).start();
        }
    }


    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from this app reach it.
     */
    private void registerFaceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FACE_REGISTER_SUCCESS);
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(faceRegisterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(faceRegisterReceiver, intentFilter);
        }
    }

    
    /**
     * The cache returns the name at index 0 and its update time at index 1. An empty time clears
     * the text and fetches; otherwise the name is shown and a fetch starts once the time is over
     * one day old, e.g. 25 hours gives 90,000,000 ms, which exceeds 86,400,000. A time that fails
     * to parse is logged and the shown name is kept.
     */
    private void loadNickname() {
        // 加载昵称和昵称更新时间
        String[] nickNameInfo = userCache
                .getNicknameInfo(StringUtil2.formatMobile(UserSession.getInstance().getMobile()));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            if (StringUtil2.isEmpty(nickNameInfo[1])) {
                nicknameText.setText("");
                fetchNickname();
                return;
            }
            nicknameText.setText(nickNameInfo[0]);

            Date updateTime = simpleDateFormat.parse(nickNameInfo[1]);
            // 1*24*60*60*1000 is 86,400,000, which fits in an int.
            if (System.currentTimeMillis() - updateTime.getTime() > 1 * 24 * 60 * 60 * 1000) {
                fetchNickname();
                return;
            }
        } catch (ParseException e) {
            Log.error(e);
        }
    }
    
    /**
     * Reads the stored sex and area: the user-info call with empty values changes nothing and
     * answers them, posted as MSG_USER_INFO (or MSG_FETCH_ERROR).
     */
    private void fetchUserInfo() {
        // The progress dialog shown here is hidden by the handler on both the success and the
        // error message.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiResult apiResult = new ApiClient(SelfInfoActivity.this).updateUserInfo("", "");
                uiHandler.obtainMessage(apiResult.isSuccess() ? MSG_USER_INFO : MSG_FETCH_ERROR, apiResult).sendToTarget();
            }
        }).start();
    }

    /**
     * Callers pass either a sex code with an empty district or an empty sex with an area code. The
     * reply message carries the parsed sex in arg1, or -1 when sex is empty, so the handler knows
     * which field to update.
     */
    private void sendProfileUpdate(final String sex,
            final String district) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiResult apiResult = new ApiClient(SelfInfoActivity.this)
                        .updateUserInfo(sex, district);
                // Success is judged by status "0" here, while fetchUserInfo relies on isSuccess.
                if ("0".equals(apiResult.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    if(!TextUtils.isEmpty(sex))
                        msg.arg1=Integer.parseInt(sex);
                    else
                        msg.arg1=-1;
                    msg.what = MSG_PROFILE_UPDATED;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    msg.what = MSG_PROFILE_ERROR;
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Messages from worker threads and callbacks all go through this handler, which holds the
     * activity only weakly.
     */
    public ActivityHandler uiHandler = new ActivityHandler(this);
    
    
    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        if (ConfigConstants.appMode == ConfigConstants.enterpriseMode){
            if ("ONCON_NOTI_DIALOG".equals(action) || "ONCON_MYENTER_CHANGEED".equals(action)) {
                uiHandler.sendEmptyMessage(MSG_LOCAL_NICKNAME);
            }
        }
    }
    
    /**
     * Static, so queued messages do not keep a finished activity alive; a message that arrives
     * after the activity is collected is dropped.
     */
    public static class ActivityHandler extends  Handler {
        public WeakReference<SelfInfoActivity> activityRef;
        
        public ActivityHandler(SelfInfoActivity activity) {
            this.activityRef = new WeakReference<SelfInfoActivity>(activity);
        }
        
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SelfInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Cast before the switch; messages sent with no object simply carry null here.
            ApiResult apiResult = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_USER_INFO:
                    activity.hideProgressDialog();
                    UserInfoData data = (UserInfoData) apiResult.getData();
                    if (!TextUtils.isEmpty(data.sex))
                        activity.sexValue.setText(activity.sexOptions[(Integer.parseInt(data.sex)-1)]);
                    if (!TextUtils.isEmpty(data.district))
                        activity.areaValue.setText(data.district_zh_cn);
                    
                    break;
                case MSG_FETCH_ERROR:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(apiResult.getMessage())) {
                        activity.toastToMessage(activity.getResources()
                                .getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(apiResult.getMessage());
                    }
                    break;
                case MSG_PROFILE_UPDATED:
                    // -1 marks an area-only update, so the area text is taken from areaInfo, saved
                    // when the picker returned.
                    if(-1!=msg.arg1)
                        activity.sexValue.setText(activity.sexOptions[(msg.arg1-1)]);
                    else {
                        activity.areaValue.setText(activity.areaInfo);
                    }
                    activity.hideProgressDialog();
                    break;
                case MSG_PROFILE_ERROR:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(apiResult.getMessage())) {
                        activity.toastToMessage(activity.getResources()
                                .getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(apiResult.getMessage());
                    }
                    break;
                case MSG_NICKNAME:
                    activity.loadNickname();
                    break;
                case MSG_HEAD_IMAGE:
                    activity.loadHeadImage();
                    break;
                case MSG_HEAD_BITMAP:
                    activity.loadHeadBitmap2();
                    break;
                case MSG_LOCAL_NICKNAME:
                    activity.loadLocalNickname();
                    break;
                default:
                    break;
            }
        }
    }
}

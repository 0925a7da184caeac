/*
 * Holds invite or share content for one activity and sends it by SMS or through the system
 * chooser. sendInvite texts one number, using the configured template or a default that names the
 * app. show lets the user pick SMS or system share; both send shareText, which joins body and url.
 * The fields set by setContent stay on the shared instance until another activity or release
 * replaces it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * 邀请和分享：短信邀请用户（模板取自配置，没有时用默认文字），或把内容分享出去（短信 / 系统分享）。
 * 每个界面一个实例，离开界面时 release。
 */
public class InviteHelper {
    public static final int TYPE_INVITE = 1;
    public static final int TYPE_SHARE = 2;

    private static InviteHelper instance;

    public Activity activity;
    public boolean cancelable = true;
    public int type = TYPE_INVITE;
    public View anchor;
    public String title = "";
    public String shareId = "";
    public String faceUrl = "";
    public String fromName = "";
    public String summary = "";
    public String body = "";
    public String url = "";
    public boolean showQr;
    public int fromType;

    private InviteHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized InviteHelper getInstance(Activity activity) {
        // The instance is reused while the same activity asks for it. Another activity gets a
        // fresh helper, and the fields set earlier are lost.
        if (instance == null || instance.activity != activity) {
            instance = new InviteHelper(activity);
        }
        return instance;
    }

    /**
     * Drops the shared reference so the activity isn't held after the screen goes. The next
     * getInstance starts from the default field values.
     */
    public static synchronized void release() {
        instance = null;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Overwrites every field, with null too. shareText treats a null body or url as empty, since
     * TextUtils.isEmpty accepts null.
     */
    public void setContent(View anchor, String title, String shareId, String faceUrl, String fromName,
                           String summary, String body, String url, boolean showQr, int fromType) {
        this.anchor = anchor;
        this.title = title;
        this.shareId = shareId;
        this.faceUrl = faceUrl;
        this.fromName = fromName;
        this.summary = summary;
        this.body = body;
        this.url = url;
        this.showQr = showQr;
        this.fromType = fromType;
    }

    /**
     * 短信邀请该号码
     */
    public void sendInvite(String mobile) {
        // The template is read on every call. When it is missing or empty, the default string is
        // formatted with the app name.
        String template = new PreferencesManager(activity).getSmsInviteTemplate();
        String text = TextUtils.isEmpty(template)
                ? activity.getString(R.string.invite_sms_default, activity.getString(R.string.app_name))
                : template;
        SmsHelper.sendSms(activity, mobile, text);
    }

    /**
     * Adds a single space only when both parts are present. Body "Hi" and url "u" give "Hi u",
     * body only gives "Hi", and both empty gives "".
     */
    private String shareText() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(body)) {
            sb.append(body);
        }
        if (!TextUtils.isEmpty(url)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * 分享方式选择框：短信或系统分享
     */
    public void show() {
        // The item order matches which in the listener: 0 is SMS, and any other index is system
        // share.
        String[] items = new String[]{
                activity.getString(R.string.share_by_sms),
                activity.getString(R.string.share_by_system)};
        // The title falls back to the invite string when empty. cancelable decides whether the
        // back key can close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.invite) : title)
                .setCancelable(cancelable)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Unlike sendInvite, no recipient number is given here.
                            SmsHelper.sendSms(activity, "", shareText());
                        } else {
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain");
                            send.putExtra(Intent.EXTRA_TEXT, shareText());
                            try {
                                // No chooser title is passed. If no activity can take the intent,
                                // the exception is caught and nothing else happens.
                                activity.startActivity(Intent.createChooser(send, null));
                            } catch (ActivityNotFoundException e) {
                                // 没有可分享的应用
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

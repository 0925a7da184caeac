/*
 * Base for controllers that run work and report to the user. Progress dialogs go through the
 * hosting BaseActivity or FragmentBaseActivity, and toasts go through a main-looper Handler when
 * called off the UI thread. The constructor calls initDatabase, so subclasses open their tables
 * there.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

/**
 * 控制器基类. 进度框交给宿主界面(BaseActivity / FragmentBaseActivity)显示;
 * 传入的是 Application 时不显示进度框, 只提示文字.
 */
public abstract class BaseController {

    public Context mContext;
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    public BaseController(Context context) {
        this.mContext = context;
        // Called from the constructor, before a subclass's own field initializers have run;
        // initDatabase must not rely on them.
        initDatabase();
    }

    /**
     * 打开本控制器要用的数据表.
     */
    public abstract void initDatabase();

    public void onDestroy() {
        hideProgressDialog();
    }

    public void showProgressDialog(int messageResId, boolean cancelable) {
        showProgressDialog(mContext, messageResId, cancelable);
    }

    /**
     * Any other context, such as the Application, shows no dialog.
     */
    public void showProgressDialog(Context context, int messageResId, boolean cancelable) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog(messageResId, cancelable);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) context).showProgressDialog(messageResId, cancelable);
        }
    }

    public void hideProgressDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideProgressDialog();
        } else if (mContext instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) mContext).hideProgressDialog();
        }
    }

    /**
     * For callers on worker threads; hideProgressDialog itself does not switch threads.
     */
    public void hideProgressDialogInUIThread() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    public void toastToMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The toast is shown directly on the main thread; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else {
            toastToMessageInUIThread(message);
        }
    }

    public void toastToMessage(int messageResId) {
        toastToMessage(mContext.getString(messageResId));
    }

    public void toastToMessageInUIThread(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so this call takes the direct branch.
                toastToMessage(message);
            }
        });
    }

    /**
     * 操作失败提示: 有服务器描述时显示描述, 否则显示 "操作+失败".
     */
    public void toastFail(String action, String serverMessage) {
        // Example: action "Delete" with an empty server message shows "Delete" followed by the
        // fail string.
        if (!TextUtils.isEmpty(serverMessage)) {
            toastToMessage(serverMessage);
        } else {
            toastToMessage(action + mContext.getString(R.string.fail));
        }
    }
}

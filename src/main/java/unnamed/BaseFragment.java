package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralreno.oncon.activity.OrganizationFragmentActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.CustomWebTitleView;

/**
 * Base of the main-screen tabs: title bar, progress dialog, toasts, local-broadcast callback
 * (finishNoti) and the user-role gate behind NoEnterAccountPromptView.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, NotiListener {

    public CustomWebTitleView mTitleView;
    public ProgressDialog progressDialog;
    /** Title colour of the chosen skin ("#rrggbb"), read by initSkinParser; null = layout colour. */
    public String skinColor;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finishNoti(String action) {
    }

    /** Subclasses cover the page with NoEnterAccountPromptView when canDealByUserRole is false. */
    public void showNoEnterAccountPromptView() {
    }

    /** False while the account's state is "9999": a user without an enterprise account. */
    public boolean canDealByUserRole() {
        return !"9999".equals(UserSession.getInstance().getState());
    }

    /** Reads the chosen skin (settings "skin", a colour "#rrggbb") for the title bar. */
    public void initSkinParser() {
        String skin = MyApplication.getInstance().settings == null ? null : MyApplication.getInstance().settings.getSkin();
        skinColor = !TextUtils.isEmpty(skin) && skin.startsWith("#") ? skin : null;
    }

    /** Colours the title bar with the chosen skin colour, if one is set. */
    public void setTitleSkinEnable() {
        if (skinColor == null) {
            initSkinParser();
        }
        if (mTitleView == null || skinColor == null) {
            return;
        }
        try {
            mTitleView.setBackgroundColor(Color.parseColor(skinColor));
        } catch (IllegalArgumentException e) {
            // not a colour: keep the layout's own background
        }
    }

    /**
     * A title-bar button of the tab was pressed (AppTypes position / style): counted as a click, then
     * the contacts icon (styleTwo) opens the organisation and the left back icon goes back.
     */
    public void onClickEvent(String event) {
        ClickStatistics.record("title_click_" + event);
        if (AppTypes.styleTwo.equals(event)) {
            startActivity(new Intent(getActivity(), OrganizationFragmentActivity.class));
        } else if (AppTypes.positionLeft.equals(event) && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** Shows a dialog while the tab's screen is open. */
    public void showDialog(AlertDialog dialog) {
        FragmentActivity activity = getActivity();
        if (dialog != null && activity != null && !activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** System UI flags of the host window (immersive status bar). */
    public void setSystemUiVisibility(int flags) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public void showProgressDialog(final int messageResId, final boolean cancelable) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(activity.getString(messageResId));
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void hideProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void toastToMessage(final String message) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toastToMessage(int messageResId) {
        if (getActivity() != null) {
            toastToMessage(getActivity().getString(messageResId));
        }
    }
}

/*
 * Builds a title bar in code: a colored FrameLayout holding a RelativeLayout at least 48dp tall.
 * It holds a left group (optional back icon plus text), a centered single-line title, an icon
 * button at the right edge and a second icon button just left of it. The icon holders start GONE
 * and become visible only when a setter gives them an image. The owner reaches the children
 * through the public fields or their yxTitle_* IDs and attaches its own click handlers. The menu
 * and search hooks only toggle the rightmost button's selected state and the whole bar's
 * visibility.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 主页各标签和网页用的标题栏: 左侧(返回图标+文字)、中间标题、右侧两个图标按钮.
 * 子控件 ID 为 yxTitle_*, 由使用方自己设置点击.
 */
public class CustomWebTitleView extends FrameLayout {

    /** 标题栏内容容器 */
    public RelativeLayout titleLayout;

    public LinearLayout leftLayout;
    public RelativeLayout leftImgLayout;
    public ImageView leftImageView;
    public TextView leftTextView;
    public TextView centerTextView;
    public RelativeLayout rightCenterView;
    public ImageView rightCenterImageView;
    public RelativeLayout rightLayout;
    public ImageView rightImageView;

    public CustomWebTitleView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, so a bar inflated from XML and one created in code get the
     * same children.
     */
    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Converts dp to pixels for the current display, truncating the fraction. For example, 48dp at
     * density 1.5 gives 72px, and at 2.0 gives 96px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setBackgroundColor(Color.parseColor("#FF2F7FE6"));
        titleLayout = new RelativeLayout(context);
        titleLayout.setMinimumHeight(dp(48));
        addView(titleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        leftLayout = new LinearLayout(context);
        leftLayout.setId(R.id.yxTitle_Left_LL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftImgLayout = new RelativeLayout(context);
        leftImgLayout.setId(R.id.yxTitle_Left_LL_RL);
        leftImgLayout.setPadding(dp(12), 0, dp(4), 0);
        leftImageView = new ImageView(context);
        leftImgLayout.addView(leftImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The icon holder is padded 12dp left and 4dp right and stays GONE until
        // setLeftViewOfLeftLL. Until then the left text starts at the very edge of the bar.
        leftImgLayout.setVisibility(GONE);
        leftLayout.addView(leftImgLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        // No text is set here; the owner fills the left text itself.
        leftTextView = new TextView(context);
        leftTextView.setId(R.id.yxTitle_Left_LL_TV);
        leftTextView.setTextColor(Color.WHITE);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.addView(leftTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayout.addView(leftLayout, leftLp);

        centerTextView = new TextView(context);
        centerTextView.setId(R.id.yxTitle_Center_Txt);
        centerTextView.setTextColor(Color.WHITE);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setSingleLine(true);
        centerTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        // Centered in the whole bar, not between the left and right groups, so the title keeps to
        // the middle whatever those groups contain.
        centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(centerTextView, centerLp);

        rightLayout = new RelativeLayout(context);
        rightLayout.setId(R.id.yxTitle_Right_LL_RLRight);
        rightLayout.setPadding(dp(8), 0, dp(12), 0);
        rightImageView = new ImageView(context);
        RelativeLayout.LayoutParams rightImgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayout.addView(rightImageView, rightImgLp);
        rightLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(rightLayout, rightLp);

        rightCenterView = new RelativeLayout(context);
        rightCenterView.setId(R.id.yxTitle_Right_LL_RLCenter);
        rightCenterView.setPadding(dp(8), 0, dp(8), 0);
        rightCenterImageView = new ImageView(context);
        RelativeLayout.LayoutParams rcImgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rcImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightCenterView.addView(rightCenterImageView, rcImgLp);
        rightCenterView.setVisibility(GONE);
        RelativeLayout.LayoutParams rcLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        // Placed immediately left of the rightmost button through that button's ID, so the two
        // icons sit side by side at the right.
        rcLp.addRule(RelativeLayout.LEFT_OF, R.id.yxTitle_Right_LL_RLRight);
        titleLayout.addView(rightCenterView, rcLp);
    }

    public void setYxTitleCenterTxt(String title) {
        centerTextView.setText(title);
    }

    /** 左侧返回图标 */
    public void setLeftViewOfLeftLL(int resId) {
        leftImageView.setImageResource(resId);
        // Setting an image also reveals the icon holder. setLeftViewImgOfLeftLLVisible can later
        // hide or show it again without changing the image.
        leftImgLayout.setVisibility(VISIBLE);
    }

    public void setLeftViewImgOfLeftLLVisible(boolean visible) {
        leftImgLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 最右侧图标按钮 */
    public void setRightViewOfRightLL(int resId) {
        rightImageView.setImageResource(resId);
        // As on the left, giving an image makes the rightmost button visible.
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightViewOfRightLLVisible(boolean visible) {
        rightLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 右侧第二个图标按钮 */
    public void setCenterViewOfRightLL(int resId) {
        rightCenterImageView.setImageResource(resId);
        // The second right button appears once it has an image.
        rightCenterView.setVisibility(VISIBLE);
    }

    /** 右侧菜单弹出时按钮显示为按下状态 */
    public void onMenuShow() {
        // setSelected on a ViewGroup is passed down to its children, so both rightLayout and
        // rightImageView report selected while the menu is up; onMenuDismiss clears both.
        rightLayout.setSelected(true);
    }

    public void onMenuDismiss() {
        rightLayout.setSelected(false);
    }

    /** 搜索打开时隐藏标题栏, 关闭时恢复 */
    public void onSearchOpen() {
        // GONE rather than INVISIBLE, so the bar gives up its height while search is open.
        setVisibility(GONE);
    }

    public void onSearchClose() {
        setVisibility(VISIBLE);
    }
}

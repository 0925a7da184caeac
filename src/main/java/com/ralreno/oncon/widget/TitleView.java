package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 通用标题栏: 左侧返回, 中间标题(可带图标), 右侧文字或图片按钮, 以及第二个右侧图片按钮.
 * 子控件 ID 为 common_title_*, 点击交给所在 Activity 的 onClick(View); Activity 不处理点击时, 返回键关闭界面.
 */
public class TitleView extends RelativeLayout {

    public TextView leftTextView;
    public LinearLayout centerLayout;
    public ImageView centerImageView;
    public TextView centerTextView;
    public TextView rightTextView;
    public ImageView right2ImageView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setMinimumHeight(dp(48));
        setBackgroundColor(Color.parseColor("#FF2F7FE6"));

        leftTextView = new TextView(context);
        leftTextView.setId(R.id.common_title_TV_left);
        leftTextView.setText(R.string.title_back);
        leftTextView.setTextColor(Color.WHITE);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        leftTextView.setPadding(dp(12), 0, dp(12), 0);
        LayoutParams leftLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        addView(leftTextView, leftLp);

        centerLayout = new LinearLayout(context);
        centerLayout.setId(R.id.common_title_TV_center_linear);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER);
        centerTextView = new TextView(context);
        centerTextView.setTextColor(Color.WHITE);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setSingleLine(true);
        centerLayout.addView(centerTextView);
        centerImageView = new ImageView(context);
        centerImageView.setId(R.id.common_title_IV_center);
        centerImageView.setVisibility(GONE);
        centerLayout.addView(centerImageView);
        LayoutParams centerLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        centerLp.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerLp);

        rightTextView = new TextView(context);
        rightTextView.setId(R.id.common_title_TV_right);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView.setPadding(dp(12), 0, dp(12), 0);
        rightTextView.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(rightTextView, rightLp);

        right2ImageView = new ImageView(context);
        right2ImageView.setId(R.id.common_title_TV_right2);
        right2ImageView.setPadding(dp(8), 0, dp(8), 0);
        right2ImageView.setVisibility(GONE);
        LayoutParams right2Lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        right2Lp.addRule(LEFT_OF, R.id.common_title_TV_right);
        right2Lp.addRule(CENTER_VERTICAL);
        addView(right2ImageView, right2Lp);

        OnClickListener listener;
        if (context instanceof OnClickListener) {
            listener = (OnClickListener) context;
        } else {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.common_title_TV_left && getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            };
        }
        leftTextView.setOnClickListener(listener);
        centerLayout.setOnClickListener(listener);
        rightTextView.setOnClickListener(listener);
        right2ImageView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        centerTextView.setText(title);
    }

    public String getCenterValue() {
        return centerTextView.getText().toString();
    }

    /** 右侧文字按钮 */
    public void setRightValue(String value) {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightTextView.setText(value);
        rightTextView.setVisibility(VISIBLE);
    }

    /** 右侧图片按钮 */
    public void setRightImg(int resId) {
        rightTextView.setText("");
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setRightImgVisible(boolean visible) {
        rightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 第二个右侧图片按钮 */
    public void setRight2Img(int resId) {
        right2ImageView.setImageResource(resId);
        right2ImageView.setVisibility(VISIBLE);
    }

    public void setRightValue2Visible(boolean visible) {
        right2ImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 背景色(颜色资源) */
    public void setBG(int colorResId) {
        setBackgroundColor(getResources().getColor(colorResId));
    }

    /** 标题栏外边距(像素) */
    public void setMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            setLayoutParams(lp);
        }
    }
}

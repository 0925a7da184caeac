/*
 * Combines an icon, a name label, a progress wheel and a numeric badge, all inflated from one
 * layout. setNoti turns a count string into the badge. The badge is hidden for zero or below;
 * otherwise it is sized by digit count and pinned to the top right of its RelativeLayout parent,
 * and counts of 100 or more show as 99+. The other setters pass straight to the child views.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.BitmapUtil;

public class ImageViewWithNum extends LinearLayout {

    public ImageView ivIcon;
    public TextView nameView;
    public SuperProgressWheel progressWheel;
    public TextView notiView;


    public int notiSize;
    public int notiCount;

    public ImageViewWithNum(Context context) {
        super(context);
        initView();
    }

    public ImageViewWithNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageViewWithNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageViewWithNum(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating into this view attaches the children directly, so the findViewById calls below
        // find them. Every constructor runs this before any setter can be used.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_iv_with_num, this);
        ivIcon = (ImageView) findViewById(R.id.iv);
        progressWheel = (SuperProgressWheel) findViewById(R.id.progress);
        notiView = (TextView) findViewById(R.id.noti);
        nameView = (TextView) findViewById(R.id.name);

    }


    /**
     * Only makes the name visible; nothing here hides it again.
     */
    public void showName() {
        nameView.setVisibility(View.VISIBLE);
    }

    public void setIvBtn(int resId) {
        ivIcon.setImageResource(resId);
    }


    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * A string that is not an integer, or null, throws NumberFormatException. The exception is
     * logged and the badge keeps its previous state.
     */
    public void setNoti(String noti) {
        try {
            int notiInt = Integer.parseInt(noti);
            if (notiInt <= 0) {
                notiView.setVisibility(View.GONE);
            } else {
                notiView.setVisibility(View.VISIBLE);

                // Badge size is 20x20 dp under 10, 36x30 dp from 10 to 99, and 40x30 dp from 100
                // up. All sizes use the same background and are pinned top right, and new layout
                // params replace the old ones on each call.
                if (notiInt < 10) {
                    notiView.setBackgroundResource(R.drawable.ic_numbg_0);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtil.dipToPx(getContext(), 20),
                            BitmapUtil.dipToPx(getContext(), 20));
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    notiView.setLayoutParams(params);

                } else {
                    notiView.setBackgroundResource(R.drawable.ic_numbg_0);

                    if (notiInt < 100) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtil.dipToPx(getContext(), 36),
                                BitmapUtil.dipToPx(getContext(), 30));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        notiView.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtil.dipToPx(getContext(), 40),
                                BitmapUtil.dipToPx(getContext(), 30));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        notiView.setLayoutParams(params);
                    }


                }
                // The original string is shown, not the parsed number: 7 shows 7, 07 shows 07 in
                // the small badge, and 150 shows 99+ in the widest one.
                if (notiInt < 100) {
                    notiView.setText(noti);
                } else {
                    notiView.setText("99+");
                }

            }


        } catch (Exception e) {
            Log.logException(e);
        }
    }

}

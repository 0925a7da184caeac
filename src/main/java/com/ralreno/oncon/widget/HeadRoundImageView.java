/*
 * Shows a circular avatar for a mobile through Glide and makes the view clickable once a mobile is
 * set. A click on a value starting with gz opens group info through a lazily created
 * GroupInfoHelper. Any other non-empty value opens a chat with the matching AppUser.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppUser;
import unnamed.BitmapUtil;
import unnamed.ChatLauncher;
import unnamed.CircleTransformation;
import unnamed.ConfigConstants;
import unnamed.GroupInfoHelper;
import unnamed.HeadCacheManager;
import unnamed.HeadImageModel;

public class HeadRoundImageView extends ImageView implements View.OnClickListener {
    public String mobile;
    /**
     * Shared by every instance and built once, on the first setMobile call, from the default head
     * image rounded by BitmapUtil.toRound. It is the placeholder for all loads.
     */
    public static BitmapDrawable defaultDrawable;
    public Context context;

    public String getMobile() {
        return mobile;
    }

    public HeadRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HeadRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public HeadRoundImageView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A null or empty mobile makes the click do nothing.
        if (TextUtils.isEmpty(getMobile())) {
            return;
        }

        if (getMobile().startsWith("gz")) {
            //群组

            if (groupHelper == null) {
                // Created on the first group click and reused for later ones.
                groupHelper = new GroupInfoHelper(getContext());
            }
            groupHelper.showGroupInfo(getMobile());

        } else {
            //个人
            ChatLauncher.launchChat(context, AppUser.getUser(getMobile()));
        }
    }

    /**
     * Zero means unset. In that case the model keeps its own default resource, because setMobile
     * copies only a nonzero value.
     */
    public int defaultImgResId;

    public void setDefaultImage(int imgResId) {
        defaultImgResId = imgResId;
    }


    public GroupInfoHelper groupHelper;

    public void setMobile(String mobile) {
        if (defaultDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ConfigConstants.DEFAULT_HEAD_IMAGE);
            defaultDrawable = new BitmapDrawable(BitmapUtil.toRound(bitmap));

        }

        this.mobile = mobile;
        // The view registers itself as its own click listener here, so clicks have no effect
        // before the first setMobile.
        setOnClickListener(this);

        // The cache key is the Glide signature, so a new key for the same mobile forces a reload
        // rather than a cache hit.
        String key2 = HeadCacheManager.getInstance().getCacheKey(mobile);

        HeadImageModel headImageModel2 = new HeadImageModel(mobile);
        if (defaultImgResId != 0) headImageModel2.defaultResId = defaultImgResId;
        // 设置option
        RequestOptions mOptions = new RequestOptions()
                .placeholder(defaultDrawable)
                .fitCenter()
                .signature(new ObjectKey(key2))
                .transform(new CircleTransformation());

        // 加载头像
        Glide.with(MyApplication.getInstance())
                .load(headImageModel2)
                .apply(mOptions)
                .into(this);
    }

}

/*
 * Shows a contact's or a group's avatar by handing a model object to Glide, with square or
 * circular cropping and optional blur. The view holds either a mobile or a group (groupId plus
 * member mobiles) at a time, and setting one clears the other. While attached it listens for head
 * bitmap updates. When an update matches the current mobile or a group member, it posts MSG_UPDATE
 * to its handler, which reloads the image. The Glide signature comes from HeadCacheManager cache
 * keys, so a changed key makes Glide fetch again instead of reusing its cached result.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.ArrayList;
import java.util.List;

import unnamed.BlurTransformation;
import unnamed.CircleTransformation;
import unnamed.ConfigConstants;
import unnamed.GroupHeadModel;
import unnamed.HeadCacheManager;
import unnamed.HeadImageModel;
import unnamed.SquareTransformation;

@SuppressLint("AppCompatCustomView")
public class HeadImageView extends ImageView implements HeadBitmapData.LoadHeadBitmapCallback {

    public String mobile;
    public boolean blurred;
    public String groupId;
    public List<String> groupMobiles = new ArrayList<String>();
    public int defaultImgResId = ConfigConstants.DEFAULT_HEAD_IMAGE;
    public static final int MSG_UPDATE = 0;
    /**
     * Read only inside loadHead, so it must be set before setMobile or setMobile2 to shape that
     * load. Group heads always use the square crop.
     */
    public boolean circular = false;
    public int defaultGroupResId = R.drawable.groupren;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view, and reloads requested from headBitmapLoaded run there. The mobile
     * is checked before groupId, the same precedence headBitmapLoaded uses.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE) {
                if (!TextUtils.isEmpty(mobile)) {
                    loadHead();
                } else if (!TextUtils.isEmpty(groupId)) {
                    loadGroupHead();
                }
            }
        }
    };

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect on the next loadHead call. The value serves both as the Glide placeholder and
     * as the model's fallback resource.
     */
    public void setDefaultImgResId(int defaultImgResId) {
        this.defaultImgResId = defaultImgResId;
    }


    /**
     * 设置头像、会把之前设置的群组头像给移除
     */
    public void setMobile(String mobile) {
        setMobile2(mobile, false);
    }

    /**
     * 设置头像、会把之前设置的群组头像给移除
     *
     * @param blurred 是否模糊化处理
     */
    public void setMobile2(String mobile, boolean blurred) {
        this.mobile = mobile;
        this.blurred = blurred;

        // Clearing the group state makes the handler and headBitmapLoaded treat this view as a
        // single-contact head from now on.
        groupId = "";
        groupMobiles.clear();

        loadHead();
    }

    /**
     * 加载头像
     */
    private void loadHead() {
        try {
            // The cache key becomes the request signature below. The same mobile with an unchanged
            // key hits Glide's cache, while a new key forces a fresh load.
            String key = HeadCacheManager.getInstance().getCacheKey(mobile);

            HeadImageModel headImageModel = new HeadImageModel(mobile);
            headImageModel.defaultResId = defaultImgResId;

            // 设置option
            Transformation transformation = null;
            if (circular) {
                transformation = new CircleTransformation();
            } else {
                transformation = new SquareTransformation();
            }
            // Blur is listed first so it runs before the circle or square crop, because
            // MultiTransformation applies its transformations in the order given.
            if (blurred) {
                transformation = new MultiTransformation<Bitmap>(new BlurTransformation(), transformation);
            }
            RequestOptions mOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(defaultImgResId)
                    .transform(transformation)
                    .signature(new ObjectKey(key));


            // 加载头像
            Glide.with(MyApplication.getInstance())
                    .load(headImageModel)
                    .apply(mOptions)
                    .into(this);

        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * 设置群组头像、会把之前设置的个人头像给移除
     */
    public void setGroupHead(String groupId, List<String> groupMobiles) {
        // Emptying mobile makes later update callbacks match only against the group members.
        mobile = "";
        blurred = false;

        this.groupId = groupId;
        this.groupMobiles.clear();
        // The members are copied into this view's own list, so later changes to the caller's list
        // do not alter the signature or the callback matching. A null or empty list leaves no
        // members.
        if (groupMobiles != null && groupMobiles.size() > 0) {
            this.groupMobiles.addAll(groupMobiles);
        }

        loadGroupHead();
    }

    /**
     * 加载群组头像
     */
    private void loadGroupHead() {
        try {
            GroupHeadModel headImageModel = new GroupHeadModel(groupId, groupMobiles);

            // 签名取前5个成员的号码及其缓存key
            StringBuilder keyBuilder = new StringBuilder();
            // Only the first five members count. For members a and b with cache keys ka and kb,
            // the signature is a|ka|b|kb|, and a change to a sixth member's key does not alter it.
            if (this.groupMobiles != null && this.groupMobiles.size() > 0) {
                int num = 0;
                for (String groupMobile : this.groupMobiles) {
                    keyBuilder.append(groupMobile);
                    keyBuilder.append("|");
                    keyBuilder.append(HeadCacheManager.getInstance().getCacheKey(groupMobile));
                    keyBuilder.append("|");

                    num++;
                    if (num >= 5) {
                        break;
                    }
                }
            }

            // 设置option
            Transformation transformation = new SquareTransformation();
            RequestOptions mOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(defaultGroupResId)
                    .transform(transformation)
                    .signature(new ObjectKey(keyBuilder.toString()));

            // 加载头像
            Glide.with(MyApplication.getInstance())
                    .load(headImageModel)
                    .apply(mOptions)
                    .into(this);

        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach limits update callbacks to the time the
        // view is in a window. A view that is never attached never receives them.
        MyApplication.getInstance().addListener("LISTENER_HeadBitmapUpd", this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyApplication.getInstance().removeListener("LISTENER_HeadBitmapUpd", this);
    }

    @Override
    public void headBitmapLoaded(String mobile, Bitmap bm) {
        // An update for the current mobile reloads the contact head. Otherwise, in group mode, the
        // first member with the same mobile triggers one group reload, and the break stops further
        // messages for the same update.
        if (!TextUtils.isEmpty(this.mobile) && TextUtils.equals(this.mobile, mobile)) {
            handler.sendEmptyMessage(MSG_UPDATE);
        } else if (!TextUtils.isEmpty(groupId)) {
            try {
                for (String groupMobile : groupMobiles) {
                    if (TextUtils.equals(groupMobile, mobile)) {
                        handler.sendEmptyMessage(MSG_UPDATE);
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.logException(e);
            }
        }
    }

}

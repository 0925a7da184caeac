/*
 * Shows a large avatar for the number in extra "data". It tries the big image file at
 * HeadBitmapData's path, then the regular avatar loaded from file, then the app icon. Tapping the
 * image closes the screen.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.File;

import unnamed.StringUtil2;

/**
 * 大头像（extra "data" 为号码）：有本地大图时显示大图，否则显示本地头像；点击关闭。
 */
public class HeadBigActivity extends Activity {
    public ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_big);
        imageView = findViewById(R.id.head_big_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String mobile = getIntent().getStringExtra("data");
        // With no number the image is left as the layout has it.
        if (mobile == null) {
            return;
        }
        // Normalized once so both lookups use the same key.
        mobile = StringUtil2.normalizeMobile(mobile);
        Bitmap bm = null;
        File big = new File(HeadBitmapData.getBigBitmapLocalPath(mobile));
        if (big.exists()) {
            // decodeFile returns null for an unreadable file, which falls through to the regular
            // avatar.
            bm = BitmapFactory.decodeFile(big.getPath());
        }
        if (bm == null) {
            bm = HeadBitmapData.getInstance().loadHeadBitmapFromFile(mobile);
        }
        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {
            // Used only when neither file gives a bitmap.
            imageView.setImageResource(R.drawable.icon);
        }
    }
}

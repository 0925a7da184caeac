/*
 * Has no screen of its own. On creation it opens the system content picker for images, or for any
 * type when showVideo is set. On the result it copies each chosen item into the cache directory
 * and returns the copies' paths as paths, together with the channel extra. Multiple choice is
 * offered only when need_select exceeds 1, and the number of paths returned is capped at
 * need_select.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.FileUtil;

/**
 * 选图: 交给系统选图, 把选中的图片复制到缓存目录, 以 "paths" (路径列表) 返回.
 * 参数: channel (用途), need_select (最多张数), showVideo.
 */
public class FriendCicleSelectImageActivity extends Activity {
    public static final int REQ_PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(getIntent().getBooleanExtra("showVideo", false) ? "*/*" : "image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("need_select", 1) > 1);
        try {
            // When no app handles the picker intent, the caller gets RESULT_CANCELED at once.
            startActivityForResult(pick, REQ_PICK);
        } catch (Exception e) {
            Log.error(e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled, unrelated or empty result ends as RESULT_CANCELED with no paths.
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        // A multi-select pick arrives as ClipData; a single pick arrives through getData.
        if (data.getClipData() != null) {
            int max = getIntent().getIntExtra("need_select", 1);
            // Example: with need_select 3 and five picks, only the first three successful copies
            // are kept. A failed copy does not count, so a later item takes its place.
            for (int i = 0; i < data.getClipData().getItemCount() && paths.size() < max; i++) {
                String p = copy(data.getClipData().getItemAt(i).getUri(), i);
                if (p != null) {
                    paths.add(p);
                }
            }
        } else if (data.getData() != null) {
            String p = copy(data.getData(), 0);
            if (p != null) {
                paths.add(p);
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("paths", paths);
        result.putExtra("channel", getIntent().getStringExtra("channel"));
        // The result always carries a paths list, even an empty one; RESULT_OK is set only when at
        // least one copy succeeded.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    private String copy(Uri uri, int index) {
        try {
            // The name joins the current time and the item index, so copies made in one pass get
            // distinct files.
            File out = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + index);
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Any error in opening or copying returns null, and the caller skips that item.
            FileUtil.copy(in, out);
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }
}

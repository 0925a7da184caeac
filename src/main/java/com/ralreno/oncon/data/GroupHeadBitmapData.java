/*
 * Builds a group avatar as a 150×150 bitmap by tiling the heads of at most the first four members
 * on a light grey background. One member fills the whole square. Two to four members go into
 * 73-pixel cells of a two-column grid, centred as a block. Each head is loaded from a local file
 * by the member's normalized number, with the default head drawable as a fallback. With no members
 * the default group drawable is returned instead. The shared instance keeps no state between
 * calls.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.BitmapUtil;
import unnamed.ConfigConstants;
import unnamed.StringUtil2;

/**
 * 群组头像：把前几位成员的头像（本地文件，没有时用默认头像）拼成一张九宫格图。
 */
public class GroupHeadBitmapData {
    /**
     * Side of the output bitmap in pixels; cell sizes and offsets below are all derived from it.
     */
    public static final int SIZE = 150;
    /**
     * Members after this many are ignored, so the grid never exceeds two rows of two.
     */
    public static final int MAX_MEMBERS = 4;
    private static GroupHeadBitmapData instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one.
     */
    public static synchronized GroupHeadBitmapData getInstance() {
        if (instance == null) {
            instance = new GroupHeadBitmapData();
        }
        return instance;
    }

    /**
     * 没有成员时返回默认群头像
     */
    public Bitmap loadHeadBitmap(String groupId, List<String> members) {
        // A null list counts as empty, and the count is capped at MAX_MEMBERS: e.g. seven members
        // give n = 4.
        int n = members == null ? 0 : Math.min(MAX_MEMBERS, members.size());
        if (n == 0) {
            return BitmapUtil.toBitmap(MyApplication.getInstance().getResources().getDrawable(R.drawable.groupren));
        }
        // Two members sit side by side in one row; three or four use two rows.
        int cols = n == 1 ? 1 : 2;
        int rows = n <= 2 ? 1 : 2;
        // Half the side minus 2 gives 150 / 2 - 2 = 73, leaving a few pixels of margin around a
        // 2×2 grid.
        int cell = SIZE / 2 - 2;
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.rgb(0xdd, 0xdd, 0xdd));
        // A lone member takes the whole 150-pixel square, so top0 below becomes 0.
        if (n == 1) {
            cell = SIZE;
        }
        // Centres the rows vertically: one row of 73 gives (150 - 73) / 2 = 38, and two rows give
        // (150 - 146) / 2 = 2.
        int top0 = (SIZE - rows * cell) / 2;
        for (int i = 0; i < n; i++) {
            // The member id is normalized before the file lookup, so the same head is found
            // whatever number format the list uses.
            Bitmap head = HeadBitmapData.getInstance().loadHeadBitmapFromFile(StringUtil2.normalizeMobile(members.get(i)));
            if (head == null) {
                head = BitmapUtil.toBitmap(MyApplication.getInstance().getResources().getDrawable(ConfigConstants.DEFAULT_HEAD_IMAGE));
            }
            // If even the default drawable yields nothing, the cell is skipped and stays grey.
            if (head == null) {
                continue;
            }
            int row = i / cols;
            int col = i % cols;
            // Counts the members in this row so a short last row is centred: for n = 3, member 2
            // is alone in row 1, so left0 = (150 - 73) / 2 = 38 and its rect is (39, 76, 110,
            // 147).
            int inRow = Math.min(cols, n - row * cols);
            int left0 = (SIZE - inRow * cell) / 2;
            int left = left0 + col * cell;
            int top = top0 + row * cell;
            // Each head is scaled into its cell inset by one pixel per side, leaving a thin grey
            // line between neighbours.
            canvas.drawBitmap(head, null, new Rect(left + 1, top + 1, left + cell - 1, top + cell - 1), null);
        }
        return out;
    }
}

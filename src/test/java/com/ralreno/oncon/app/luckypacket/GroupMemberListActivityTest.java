/*
 * Robolectric test for GroupMemberListActivity as a member picker. A three-member group that
 * includes the session's own account is stored in ImData. The screen is opened with an empty
 * "selected" map. The test ticks rows through a helper that lays out the RecyclerView. It checks
 * that the own account can't be picked and that only other members come back in the "selected"
 * result extra.
 */
package com.ralreno.oncon.app.luckypacket;

import static com.ralreno.oncon.app.luckypacket.PacketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupMemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import unnamed.ImData;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberListActivityTest {
    private static final String ME = "13707000031";

    /**
     * A RecyclerView makes no child rows until it is measured and laid out, so this lays it out at
     * 480 by 1600 pixels first. It then returns the first child whose member_name text equals
     * text, or null if none matches yet, which lets waitFor poll on it.
     */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.member_name);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void picksOtherMembersNotSelfAndReturnsThem() throws Exception {
        // The account is set before the group is stored, so ME is the session's own member; any
        // ImData left by an earlier test is released first.
        UserSession.create().setAccount(ME);
        if (ImData.hasInstance()) {
            ImData.getInstance().release();
        }
        SIXmppGroupInfo g = new SIXmppGroupInfo();
        g.groupid = "g13707000f";
        g.members.add(ME);
        g.members.add("13707000032");
        g.members.add("13707000033");
        ImData.getInstance().historyManager.insertGroupInfo(g);
        Intent i = new Intent(MyApplication.getInstance(), GroupMemberListActivity.class)
                .putExtra("data", g.groupid).putExtra("selected", new HashMap<String, GroupMemberData>());
        GroupMemberListActivity a = Robolectric.buildActivity(GroupMemberListActivity.class, i).setup().get();
        RecyclerView list = a.indexableLayout.recyclerView;
        // Waiting for the last member's row means the list has loaded and been bound before any
        // taps.
        waitFor(() -> row(list, "13707000033") != null);

        // Confirming with nothing picked shows please_choose_contacts and leaves the screen open.
        a.titleView.rightTextView.performClick();
        assertEquals(a.getString(R.string.please_choose_contacts), ShadowToast.getTextOfLatestToast());
        // Tapping the own row adds nothing, so after picking one other member the counter reads
        // (1/20).
        row(list, ME).performClick();
        row(list, "13707000033").performClick();
        assertEquals("(1/20)", a.titleView.rightTextView.getText().toString());

        a.titleView.rightTextView.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result map has exactly one key, the other member, and leaves out ME.
        HashMap<?, ?> picked = (HashMap<?, ?>) shadowOf(a).getResultIntent().getSerializableExtra("selected");
        assertEquals(1, picked.size());
        assertTrue(picked.containsKey("13707000033"));
    }
}

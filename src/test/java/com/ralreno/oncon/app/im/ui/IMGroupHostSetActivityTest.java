/*
 * Drives group screens in the app against the stub servers. One test follows the create group path
 * from the conversation list's menu through type, name and member to the new group's chat. The
 * other opens a group's settings from its chat and uses them to invite, toggle joining, show and
 * save the QR code, and leave. Each screen is built from the Intent the previous one started, via
 * next, and server state is read from the stub store to check what the app sent.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.contact.*;
import com.ralreno.oncon.app.im.group.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IMGroupHostSetActivityTest {

    /** The screen the activity started next, checked by class. */
    private static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        // Peeking first lets the wait poll without taking the Intent; getNextStartedActivity then
        // removes it so a later call sees the next one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void plusCreateGroupPicksATypeThenNameAndMemberAndOpensTheGroupChat() throws Exception {
        Servers s = login();
        // The member account is added only when absent, since the servers may already hold it.
        if (s.http.user(GroupManagePresenterTest.A) == null) {
            s.http.addUser(GroupManagePresenterTest.A, "123456", "Member A");
        }
        // what the conversation list's "+" → Create group starts
        Activity plus = Robolectric.buildActivity(ContactMsgCenterActivity2.class, new Intent().putExtra("launch", 2)).setup().get();
        SelectGroupTypeActivity types = Robolectric.buildActivity(SelectGroupTypeActivity.class,
                next(plus, SelectGroupTypeActivity.class)).setup().get();
        // The group types load in the background, so the list is empty until they arrive.
        waitFor(() -> types.adapter.getCount() > 0);
        assertEquals("Project group", types.adapter.getItem(0));
        types.listView.performItemClick(types.adapter.getView(0, null, types.listView), 0, 0);
        CreateGroupActivity form = Robolectric.buildActivity(CreateGroupActivity.class, next(types, CreateGroupActivity.class)).setup().get();
        // Picking the first row, "Project group", passes its type on to the form with id GT01.
        assertEquals("GT01", form.groupType.typeId);
        form.nameInput.setText("Plus team");
        form.membersInput.setText(GroupManagePresenterTest.A);
        // The form's only checked action is its first Button in the view tree.
        find(form.getWindow().getDecorView(), v -> v instanceof Button).performClick();

        Intent chat = next(form, IMGroupMessageListActivity.class);
        // The chat Intent's "data" extra carries the new group id, which keys the server's group
        // store.
        Store.Group onServer = s.http.store().groups.get(chat.getStringExtra("data"));
        assertEquals("Plus team", onServer.name);
        assertTrue(onServer.owners.contains(ME) && onServer.members.contains(GroupManagePresenterTest.A));
        IMGroupMessageListActivity screen = Robolectric.buildActivity(IMGroupMessageListActivity.class, chat).setup().get();
        assertEquals("Plus team", screen.titleView.getCenterValue());
    }

    @Test
    public void chatTitleOpensSettingsToInviteCloseJoiningShowTheQrCodeAndLeave() throws Exception {
        Servers s = login();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GroupEntity group = GroupManagePresenterTest.createGroup(s, host, "Settings team");
        Store.Group onServer = s.http.store().groups.get(group.groupid);
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group.groupid)).setup().get();
        assertTrue(chat.titleView.rightTextView.performClick());
        IMGroupHostSetActivity set = Robolectric.buildActivity(IMGroupHostSetActivity.class,
                next(chat, IMGroupHostSetActivity.class)).setup().get();
        // The joining toggle is shown only for an owner, and the creator is an owner.
        assertEquals(View.VISIBLE, set.inRightBox.getVisibility()); // the owner's toggle

        String b = "13706000008";
        if (s.http.user(b) == null) {
            s.http.addUser(b, "123456", "Member B");
        }
        set.inviteInput.setText(b);
        set.inviteButton.performClick();
        // The list reaches three rows once the invite has been applied on the server and the list
        // refreshed.
        waitFor(() -> set.adapter.getCount() == 3);
        assertTrue(onServer.members.contains(b) && set.memberIds.contains(b));

        set.inRightBox.performClick(); // open, then closed again
        waitFor(() -> set.getString(R.string.group_inright_opened).equals(ShadowToast.getTextOfLatestToast()));
        // Opening sets the server's inRight to 2 and checks the box.
        assertTrue(onServer.inRight == 2 && set.inRightBox.isChecked());
        set.inRightBox.performClick();
        waitFor(() -> set.getString(R.string.group_inright_closeed).equals(ShadowToast.getTextOfLatestToast()));
        // Closing again: the assertion passes only when inRight is 1 and the box is unchecked.
        assertFalse(onServer.inRight != 1 || set.inRightBox.isChecked());

        set.qrButton.performClick();
        waitFor(() -> set.qrView.getDrawable() != null);
        Bitmap qr = ((BitmapDrawable) set.qrView.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills ARGB values row by row, which RGBLuminanceSource turns into grey levels
        // for the binarizer and QR reader.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text is the failure message, so a wrong code shows what was read.
        assertTrue(code, code.endsWith("groupid=" + group.groupid));
        set.qrView.performClick(); // saved as a picture
        // The saved notice is a toast with a custom view, so its text is read from the view's text
        // field.
        waitFor(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals(set.getString(R.string.group_qrcode_saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        chat.inputView.setText("bye all");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> ImData.getInstance().getThreadMap().containsKey(group.groupid));
        assertTrue(ImData.getInstance().getThreadMap().containsKey(group.groupid));
        // The message just sent is the last entry in the chat's list.
        SIXmppMessage bye = chat.messages.get(chat.messages.size() - 1);
        // the room's echo is handled (the app reports it read) before leaving, so it cannot bring
        // the thread back afterwards
        waitFor(() -> {
            synchronized (s.http.store()) {
                return s.http.store().groupReads.getOrDefault(group.groupid, Collections.emptyMap())
                        .getOrDefault(bye.id, Collections.emptySet()).contains(ME);
            }
        });
        waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(group.groupid, bye.id).status
                == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        set.leaveButton.performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).rightButton.performClick(); // an owner confirms
        waitFor(() -> set.getString(R.string.im_exit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onServer.members.contains(ME));
        // the leaver's app drops the group and its thread, and the screens on it close
        assertNull(ImData.getInstance().getGroupInfo(group.groupid));
        assertFalse(ImData.getInstance().getThreadMap().containsKey(group.groupid));
        // Leaving finishes both the settings screen and the chat screen.
        assertTrue(set.isFinishing() && chat.isFinishing());
    }
}

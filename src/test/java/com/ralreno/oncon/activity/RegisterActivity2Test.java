/*
 * Tests the registration code page and account deletion against the stub servers. codePageFor
 * walks from the login screen's register button through the mobile page to the code page, and the
 * stub HTTP server's lastCode supplies the code sent to a mobile. The tests cover a registration
 * that sets password, nickname and uploaded avatar; a refused wrong code with voice and SMS
 * resends; and deleting an account from the account-and-safety screen with the sent code.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.toastAfter;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestAccounts;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.data.HeadBitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.server.Servers;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivity2Test {

    /** From the login screen's register button to the code page, the code sent to the mobile. */
    private static RegisterActivity2 codePageFor(String mobile) throws Exception {
        // Each test starts the servers before calling this, so the page's requests reach the stub
        // server.
        LoginActivity login = BaseLoginActivityTest.openLogin();
        login.registerButton.performClick();
        RegisterActivity1 page1 = open(RegisterActivity1.class, nextStarted(login));
        page1.mobileEdit.setText(mobile);
        page1.findViewById(R.id.next).performClick();
        return open(RegisterActivity2.class, nextStarted(page1));
    }

    @Test
    public void registerWithTheSentCodeSetsPasswordAndReachesMain() throws Exception {
        Servers s = TestServers.start();
        RegisterActivity2 page2 = codePageFor("13703000041");
        // The code is read after the code page opened, so it is the one sent for this mobile.
        page2.checkCodeEdit.setText(s.http.lastCode("13703000041"));
        page2.findViewById(R.id.confirm).performClick();
        RegisterActivity3 page3 = open(RegisterActivity3.class, nextStarted(page2));
        // 新用户: 头像、昵称可填; 选的头像在登录后传到文件服务器
        assertEquals(View.VISIBLE, page3.findViewById(R.id.nickname_BG).getVisibility());
        assertEquals(View.VISIBLE, page3.headImage.getVisibility());
        // A 60x60 PNG in the cache dir stands for the picked picture; its path comes back under
        // the "paths" extra.
        File picked = new File(page3.getCacheDir(), "head41.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page3.headImage.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page3).getNextStartedActivityForResult();
        // This drops the same picker launch from the plain started-activity queue, so
        // nextStarted(page3) later returns the main screen's intent.
        shadowOf(page3).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadowOf(page3).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        page3.newPwdView.setPassword("newuser1");
        page3.confirmPwdView.setPassword("newuser1");
        page3.nicknameEdit.setText("Newcomer");
        page3.findViewById(R.id.next).performClick();
        // The main screen must be started only after the passwords match and next is clicked.
        assertEquals(FragmentMainActivity.class.getName(), startedClass(nextStarted(page3)));
        Store.User u = s.http.user("13703000041");
        assertEquals("newuser1", u.password);
        assertEquals("Newcomer", u.nickname);
        // The avatar id is empty until the upload after login has stored a file, so the test waits
        // for it.
        assertTrue(waitFor(() -> !u.avatarFileId.isEmpty()));
        // The uploaded bytes are compared with the head file saved for the mobile, not with the
        // picked PNG.
        assertArrayEquals(Files.readAllBytes(new File(HeadBitmapData.getBitmapLocalPath(u.mobile)).toPath()),
                s.http.fileBytes(u.avatarFileId));
    }

    @Test
    public void wrongCodeIsRefusedVoiceCodeAndResendSendNewOnes() throws Exception {
        Servers s = TestServers.start();
        RegisterActivity2 page2 = codePageFor("13703000042");
        String sms = s.http.lastCode("13703000042");
        // Picks a code that cannot match: "111111" when "000000" was sent, otherwise "000000".
        page2.checkCodeEdit.setText(sms.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong verify code", toastAfter(() -> page2.findViewById(R.id.confirm).performClick()));
        // A refused code starts no page and creates no user on the server.
        assertNull(shadowOf(page2).getNextStartedActivity());
        assertNull(s.http.user("13703000042"));

        // 倒计时结束时的语音验证码提示: 确认后服务器发语音码, 倒计时重新开始
        page2.resendMemo.setVisibility(View.GONE);
        page2.voiceCodeDialog.show();
        page2.voiceCodeDialog.rightButton.performClick();
        // Passes once the server holds a code other than the SMS one and the memo shows again.
        assertTrue(waitFor(() -> !sms.equals(s.http.lastCode("13703000042"))
                && page2.resendMemo.getVisibility() == View.VISIBLE));
        // "重发" 链接: 再发短信码
        String voice = s.http.lastCode("13703000042");
        Spanned link = (Spanned) page2.resendText.getText();
        // Calls the first URLSpan's onClick as a tap on the link would; indexing [0] throws when
        // the text has no link.
        link.getSpans(0, link.length(), URLSpan.class)[0].onClick(page2.resendText);
        assertTrue(waitFor(() -> !voice.equals(s.http.lastCode("13703000042"))));
    }

    @Test
    public void accountAndSafeDeletesTheAccountWithTheSentCode() throws Exception {
        Servers s = TestServers.start();
        // The mobile must be logged in before the account screen opens; the code is read only
        // after the unregister click sent it.
        TestAccounts.login("13703000043");
        AccountAndSafeActivity safe = open(AccountAndSafeActivity.class, new Intent());
        safe.unregisterButton.performClick();
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(safe));
        page2.checkCodeEdit.setText(s.http.lastCode("13703000043"));
        page2.findViewById(R.id.confirm).performClick();
        // Deletion is done once the store no longer has the user.
        assertTrue(waitFor(() -> s.http.user("13703000043") == null));
    }
}

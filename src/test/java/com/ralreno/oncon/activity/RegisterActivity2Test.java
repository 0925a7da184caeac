package com.ralreno.oncon.activity;

import static com.ralreno.oncon.activity.BaseLoginActivityTest.nextStarted;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.open;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.startedClass;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.toastAfter;
import static com.ralreno.oncon.activity.BaseLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestAccounts;
import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivity2Test {

    /** From the login screen's register button to the code page, the code sent to the mobile. */
    private static RegisterActivity2 codePageFor(String mobile) throws Exception {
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
        page2.checkCodeEdit.setText(s.http.lastCode("13703000041"));
        page2.findViewById(R.id.confirm).performClick();
        RegisterActivity3 page3 = open(RegisterActivity3.class, nextStarted(page2));
        page3.newPwdView.setPassword("newuser1");
        page3.confirmPwdView.setPassword("newuser1");
        page3.nicknameEdit.setText("Newcomer");
        page3.findViewById(R.id.next).performClick();
        assertEquals(FragmentMainActivity.class.getName(), startedClass(nextStarted(page3)));
        assertEquals("newuser1", s.http.user("13703000041").password);
        assertEquals("Newcomer", s.http.user("13703000041").nickname);
    }

    @Test
    public void wrongCodeIsRefusedVoiceCodeAndResendSendNewOnes() throws Exception {
        Servers s = TestServers.start();
        RegisterActivity2 page2 = codePageFor("13703000042");
        String sms = s.http.lastCode("13703000042");
        page2.checkCodeEdit.setText(sms.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong verify code", toastAfter(() -> page2.findViewById(R.id.confirm).performClick()));
        assertNull(shadowOf(page2).getNextStartedActivity());
        assertNull(s.http.user("13703000042"));

        // 倒计时结束时的语音验证码提示: 确认后服务器发语音码, 倒计时重新开始
        page2.resendMemo.setVisibility(View.GONE);
        page2.voiceCodeDialog.show();
        page2.voiceCodeDialog.rightButton.performClick();
        assertTrue(waitFor(() -> !sms.equals(s.http.lastCode("13703000042"))
                && page2.resendMemo.getVisibility() == View.VISIBLE));
        // "重发" 链接: 再发短信码
        String voice = s.http.lastCode("13703000042");
        Spanned link = (Spanned) page2.resendText.getText();
        link.getSpans(0, link.length(), URLSpan.class)[0].onClick(page2.resendText);
        assertTrue(waitFor(() -> !voice.equals(s.http.lastCode("13703000042"))));
    }

    @Test
    public void accountAndSafeDeletesTheAccountWithTheSentCode() throws Exception {
        Servers s = TestServers.start();
        TestAccounts.login("13703000043");
        AccountAndSafeActivity safe = open(AccountAndSafeActivity.class, new Intent());
        safe.unregisterButton.performClick();
        RegisterActivity2 page2 = open(RegisterActivity2.class, nextStarted(safe));
        page2.checkCodeEdit.setText(s.http.lastCode("13703000043"));
        page2.findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> s.http.user("13703000043") == null));
    }
}

/*
 * Walks the register, forgot-password and terms pages reached from the welcome page, against the
 * stub server. page names what the top activity shows: the fragment in the content view's first
 * child, or the activity's own class when there is none. assertPage compares against that name
 * and, on failure, reports the new toasts, logs and screen. clock moves the main looper's fake
 * time for the resend countdowns, and Host.sms reads the code the stub sent to a number.
 * openWelcome, login and assertPage are also used by RealNameTest.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivania.platform.model.FYUserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Register, forgot password and the terms pages, from the welcome page that 用户登陆 opens. */
public class RegisterTest extends HostCase {

    /** The page shown in the top activity's container, else the activity. */
    static String page(Host host) {
        Activity a = host.top();
        // The first child of the content view is taken as the page container, and its id is used
        // to look up the fragment.
        ViewGroup content = a.findViewById(android.R.id.content);
        Fragment f = content.getChildCount() == 0 ? null
                : a.getFragmentManager().findFragmentById(content.getChildAt(0).getId());
        return f == null ? a.getClass().getSimpleName() : f.getClass().getSimpleName();
    }

    static void assertPage(Host host, String name) {
        // newToasts and newLogs are read only on a mismatch, so a passing check drains nothing a
        // later assertion needs.
        if (!name.equals(page(host))) {
            assertEquals(host.newToasts() + "\n" + host.newLogs() + "\n" + host.screen(), name, page(host));
        }
    }

    /** Moves the fake clock on by ms at once, running what falls due. */
    static void clock(Host host, long ms) {
        // idleFor runs every main-looper task due within ms, then settle runs what those tasks
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle();
    }

    static void openWelcome(Host host) {
        tapLogin(host);
        host.waitFor(2500);
        // Drains the toasts from opening the page, so a test's toast checks see only its own.
        host.newToasts();
    }

    static void login(Host host, String user, String pwd) {
        host.type("account_num_input", user);
        host.type("pwd_num_input", pwd);
        host.tap("fywelLoginButton");
    }

    private List<String> toasts() {
        return host.newToasts();
    }

    private void openRegister() {
        openWelcome(host);
        host.tap("fyWelComeRegister");
        assertPage(host, "FYRegisterView");
    }

    @Test
    public void registerSendsAndChecksACodeThenSetsThePasswordAndLogsIn() throws Exception {
        openRegister();
        host.type("mphone_num_input", "13900001111");
        // The tap on fyRebtnNO is what lets the register button pass the agreement check (see the
        // check test below).
        host.tap("fyRebtnNO");
        host.tap("fyRegisterButton");
        assertPage(host, "FYRegisterYZMView");
        host.tap("getPwdverifycode");
        // The stub's code for this number has six digits.
        String code = Host.sms("13900001111");
        assertEquals(6, code.length());
        host.type("verforgetPwd_num_input", code);
        host.tap("fyFPconfirmButton");
        assertPage(host, "FYSureRegisterView");
        assertEquals("13900001111", ((TextView) host.need("accountphone")).getText().toString());
        // The same input id takes the password on FYSureRegisterView.
        host.type("verforgetPwd_num_input", "newpass1");
        host.tap("fyFPconfirmButton");

        assertPage(host, "MainActivity");
        assertTrue(game().toString(), game().contains("0--"));
        assertEquals("13900001111", FYUserData.getInstence().getUsername());
        // The register path ends with exactly one toast, the welcome for the new number.
        assertEquals(Arrays.asList("欢迎回来，13900001111"), toasts());
    }

    @Test
    public void forgotPasswordSetsANewOneAndReopensWelcomeWithTheAccount() throws Exception {
        openWelcome(host);
        host.tap("fywel_pwd_lock");
        assertPage(host, "FYForgetView");
        host.type("fyforgetpwd_num_input", "demo");
        host.tap("fyforgetpwdButton");
        assertPage(host, "FYForgetyzmView");
        // Found by account name, the page shows the phone number bound to demo.
        assertEquals("13800138000", ((TextView) host.need("accountphone")).getText().toString());
        host.type("vermodiyPwd_num_input", Host.sms("13800138000"));
        host.tap("fymodiyconfirmButton");
        assertPage(host, "FYModiyPwd");
        // The password holds &, = and +, which have meanings in form-encoded bodies; the login
        // below shows it reached the server intact.
        host.type("fyforgetpwd_num_input", "a&b=c+d");
        host.type("fyupdatepwd_num_input", "a&b=c+d");
        host.tap("fyforgetpwdButton");
        assertPage(host, "MainActivity");
        // MainActivity shows first, and after 300 ms the welcome page reopens with the account
        // filled in.
        host.waitFor(300);

        assertPage(host, "FYWelcomeView");
        assertEquals("demo", ((TextView) host.need("account_num_input")).getText().toString());
        login(host, "demo", "demo123");
        // The old password is refused after the change.
        assertEquals(Arrays.asList("密码错误"), toasts());
        assertFalse(game().contains("0--"));
        login(host, "demo", "a&b=c+d");
        assertTrue(game().toString(), game().contains("0--"));
        assertPage(host, "MainActivity");
    }

    @Test
    public void termsLinksOpenTheirPagesWithTheClauseUrlAndCloseFinishes() {
        openRegister();
        // Each row gives a link id, the page it opens and that page's close id; both pages load
        // the same clause URL.
        String[][] links = {{"fyLabPrivacy", "FYPProtocolPage", "fyAgreeClose"},
                {"fySerivice", "FYPServicePage", "fySericeClose"}};
        for (String[] l : links) {
            host.tap(l[0]);
            assertEquals(l[1], page(host));
            assertEquals("https://passport.platform.example/clause/service",
                    shadowOf(host.webView()).getLastLoadedUrl());
            host.tap(l[2]);
            assertPage(host, "FYRegisterView");
        }
    }

    @Test
    public void registerPageChecksAgreementAndNumberBeforeAskingTheServer() throws Exception {
        openRegister();
        host.type("mphone_num_input", "13900002222");
        // Checks run in this order: agreement, empty number, number format, then the server's
        // answer.
        host.tap("fyRegisterButton");
        assertEquals(Arrays.asList("未阅读同意用户协议"), toasts());
        host.tap("fyRebtnNO");
        // Tapping fyRebtnyes after fyRebtnNO fails the agreement check again.
        host.tap("fyRebtnyes");
        host.tap("fyRegisterButton");
        assertEquals(Arrays.asList("未阅读同意用户协议"), toasts());
        host.tap("fyRebtnNO");
        host.type("mphone_num_input", "");
        host.tap("fyRegisterButton");
        assertEquals(Arrays.asList("手机号不能为空"), toasts());
        host.type("mphone_num_input", "10812345678");
        host.tap("fyRegisterButton");
        assertEquals(Arrays.asList("请输入正确的手机号"), toasts());
        assertPage(host, "FYRegisterView");
        // A number already registered: the server's answer, and the page stays.
        host.type("mphone_num_input", "13800138000");
        host.tap("fyRegisterButton");
        assertEquals(Arrays.asList("该手机号已注册"), toasts());
        assertPage(host, "FYRegisterView");
        assertTrue(host.need("fyRegisterButton").isEnabled());
    }

    @Test
    public void registerCodeAndPasswordPagesCheckTheirInputAndResendWaitsOutTheCountdown() throws Exception {
        openRegister();
        host.type("mphone_num_input", "13900003333");
        host.tap("fyRebtnNO");
        host.tap("fyRegisterButton");
        host.tap("fyFPconfirmButton");
        assertEquals(Arrays.asList("验证码不能为空"), toasts());

        Button resend = (Button) host.need("getPwdverifycode");
        host.tap("getPwdverifycode");
        String first = Host.sms("13900003333");
        assertFalse(resend.isEnabled());
        // The countdown starts at 59 right after the tap.
        assertEquals("重新发送(59)", resend.getText().toString());
        clock(host, 58000);
        assertFalse(resend.isEnabled());
        // After 58000 ms the button is still disabled, and 2000 ms later it is enabled, so it
        // comes back between 58 s and 60 s.
        clock(host, 2000);
        assertTrue(resend.isEnabled());
        assertEquals("获取验证码", resend.getText().toString());
        host.tap("getPwdverifycode");
        String second = Host.sms("13900003333");
        assertFalse(resend.isEnabled());

        // A wrong code is any six digits other than the first one sent.
        host.type("verforgetPwd_num_input", first.equals("000000") ? "111111" : "000000");
        host.tap("fyFPconfirmButton");
        assertEquals(Arrays.asList("验证码错误"), toasts());
        assertPage(host, "FYRegisterYZMView");
        // The second code sent is accepted.
        host.type("verforgetPwd_num_input", second);
        host.tap("fyFPconfirmButton");
        assertPage(host, "FYSureRegisterView");
        host.tap("fyFPconfirmButton");
        assertEquals(Arrays.asList("密码不能为空"), toasts());
        assertPage(host, "FYSureRegisterView");
        // A page that fails its input checks never logs the user in.
        assertTrue(game().toString(), !game().contains("0--"));
    }

    @Test
    public void forgotPasswordPagesCheckAccountCodeAndPasswords() throws Exception {
        openWelcome(host);
        host.tap("fywel_pwd_lock");
        host.tap("fyforgetpwdButton");
        // The account is checked in this order: empty, unknown, then without a bound phone.
        assertEquals(Arrays.asList("手机号码不能为空"), toasts());
        host.type("fyforgetpwd_num_input", "nobody");
        host.tap("fyforgetpwdButton");
        assertEquals(Arrays.asList("账号不存在"), toasts());
        host.type("fyforgetpwd_num_input", "nophone");
        host.tap("fyforgetpwdButton");
        assertEquals(Arrays.asList("该账号未绑定手机号，无法找回密码"), toasts());
        assertPage(host, "FYForgetView");

        // By phone number; the code is sent on opening and resend waits out the countdown.
        host.type("fyforgetpwd_num_input", "13800138000");
        host.tap("fyforgetpwdButton");
        assertPage(host, "FYForgetyzmView");
        String code = Host.sms("13800138000");
        assertEquals(6, code.length());
        Button resend = (Button) host.need("getmodiyPwdverifycode");
        assertFalse(resend.isEnabled());
        // The code goes out when the page opens, and resend stays disabled for the whole 60000 ms.
        clock(host, 60000);
        assertTrue(resend.isEnabled());
        assertEquals("获取验证码", resend.getText().toString());
        host.type("vermodiyPwd_num_input", code.equals("000000") ? "111111" : "000000");
        host.tap("fymodiyconfirmButton");
        assertEquals(Arrays.asList("验证码错误"), toasts());
        host.type("vermodiyPwd_num_input", code);
        host.tap("fymodiyconfirmButton");
        assertPage(host, "FYModiyPwd");

        host.tap("fyforgetpwdButton");
        assertEquals(Arrays.asList("输入密码不能为空"), toasts());
        host.type("fyforgetpwd_num_input", "Abc123");
        // The two passwords differ only in case, and that counts as a mismatch.
        host.type("fyupdatepwd_num_input", "abc123");
        host.tap("fyforgetpwdButton");
        assertEquals(Arrays.asList("两次输入密码不一致"), toasts());
        assertPage(host, "FYModiyPwd");
        host.type("fyupdatepwd_num_input", "Abc123");
        // Sent, then the user backs out of the dialog and the page before the answer comes.
        List<Runnable> sent = new ArrayList<>();
        // From here AsyncTask work is collected in sent instead of running, so the request waits.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        host.tap("fyforgetpwdButton");
        host.back();
        host.back();
        assertPage(host, "FYForgetyzmView");
        // The held request runs only after both pages are gone, so its answer arrives after the
        // user has left.
        sent.get(0).run();
        host.waitFor(300);
        // Found by phone: the welcome page gets what was typed.
        assertEquals("13800138000", ((TextView) host.need("account_num_input")).getText().toString());
    }
}

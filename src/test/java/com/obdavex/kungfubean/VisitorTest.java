/*
 * Drives the visitor flow of the platform SDK through the shared host: a visitor is created from
 * the welcome page, a stored visitor logs in again, the visitor centre is used, and a visitor is
 * upgraded to a phone account with a code and a password. Tests check the FYUserData singleton,
 * the stored visitor names, toasts and game log lines. They also compare request counts from the
 * stub server's log, taken just before and after an action, to prove that a request was or was not
 * sent. Taps that start background work go through press, so that work ends before anything is
 * asserted.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Visitor login, the visitor user centre and the visitor's upgrade to a phone account. */
public class VisitorTest extends HostCase {

    /**
     * The number used for the upgrade; the code sent to it is read back with Host.sms.
     */
    private static final String PHONE = "13900001111";

    /** Logs in from the welcome page as a new visitor; returns its username. */
    private String newVisitor() throws Exception {
        tapLogin(host);
        host.waitFor(2500);
        host.tap("fyvistorbutton");
        host.tap("fyvistorregister");
        // press rather than tap, because confirming starts the visitor request and the
        // recovery-code image save.
        press("deleteok");
        // Read from the singleton after the login, so callers get the name the server assigned;
        // the first test expects it to start with "guest".
        return FYUserData.getInstence().getUsername();
    }

    /**
     * Taps an enabled view, then lets background requests and what they post run before the host
     * closes a finishing page, as on a device, where closing a page outlasts the short image save.
     */
    private void press(String key) throws Exception {
        View v = host.need(key);
        // performClick calls the listener without checking the enabled state, so this check keeps
        // the test to taps a user could actually make.
        assertTrue(key + " is disabled", v.isEnabled());
        v.performClick();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after 6 quiet rounds in a row or after 400 rounds. Any busy round resets quiet to
        // 0, so the pool and the main looper must stay idle together for six rounds; the worst
        // case is about 400 × 20 ms = 8 s of sleep.
        for (int quiet = 0, i = 0; quiet < 6 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Queued tasks count as well as running ones, since a task posted but not yet started
            // leaves getActiveCount at 0.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            // Sleeps longer while work is running, to give pool threads time before the next
            // check.
            Thread.sleep(busy ? 20 : 5);
        }
        host.settle();
    }

    /** From the logged-in visitor's centre to the upgrade's phone page, agreement ticked or not. */
    private void openUpgrade() throws Exception {
        host.tap("用户中心");
        host.tap("account_msg_usercenter_layouts");
    }

    /** From the phone page through the sent code to the password page. */
    private void verifyPhone() throws Exception {
        host.type("mphone_num_input", PHONE);
        press("fyRegisterButton");
        press("getPwdverifycode");
        host.type("verforgetPwd_num_input", Host.sms(PHONE));
        press("fyFPconfirmButton");
    }

    private String text(String key) {
        // Fails with a ClassCastException if the view under key is not a TextView.
        return ((TextView) host.need(key)).getText().toString();
    }

    private static int served(String action) throws Exception {
        int n = 0;
        // Rereads the whole log on every call; the path is relative to the working directory.
        for (String l : Files.readAllLines(Paths.get("target/stub/server.log"), StandardCharsets.UTF_8)) {
            // The spaces on both sides make a path match exactly, so " /user/login/fast " does not
            // count a longer path that starts the same way.
            if (l.contains(" /" + action + " ")) n++;
        }
        return n;
    }

    @Test
    public void visitorButtonCreatesAVisitorSavesItsRecoveryCodeAndLogsIn() throws Exception {
        String name = newVisitor();
        assertTrue(name, name.startsWith("guest"));
        assertTrue(host.newToasts().contains("恢复码保存成功"));
        assertLogged("0--");
        assertEquals("1", FYUserData.getInstence().getIsvisitor());
        assertTrue(FYUserDataStorage.loadvistorLoginUsers(host.top()).contains(name));
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // File.length gives 0 for a missing file, so this proves the recovery-code image both
        // exists and has content.
        assertTrue(new File(pictures, "fy_" + name + ".png").length() > 0);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void storedVisitorLogsInByTokenFromTheButtonsLabel() throws Exception {
        String name = newVisitor();
        String uid = FYUserData.getInstence().getUid();
        host.tap("切换用户");
        host.tap("fyswitchlayout");
        host.tap("vistorbuttontypeString");
        host.tap("fyvistorregister");
        // Counted just before confirming, so the deltas cover only the stored visitor's login: one
        // fast login and no new visitor.
        int plays = served("visitor/play");
        int fast = served("user/login/fast");
        press("deleteok");
        assertEquals(plays, served("visitor/play"));
        assertEquals(fast + 1, served("user/login/fast"));
        assertEquals(name, FYUserData.getInstence().getUsername());
        // The same uid shows that the existing account was reused rather than a new one made.
        assertEquals(uid, FYUserData.getInstence().getUid());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void visitorUserCentreShowsTheAccountClosesSwitchesAndOpensHelp() throws Exception {
        String name = newVisitor();
        host.tap("用户中心");
        assertEquals(name, text("userphone"));
        host.tap("account_uppwd_usercenter_layouts");
        assertEquals("https://passport.platform.example/help", shadowOf(host.webView()).getLastLoadedUrl());
        host.back();
        assertEquals(name, text("userphone"));
        host.tap("userRightBtn");
        assertEquals(MainActivity.class, host.top().getClass());
        host.tap("用户中心");
        host.tap("fyUserSwitch");
        assertEquals(MainActivity.class, host.top().getClass());
        // The switch page's login button is only looked for after this wait.
        host.waitFor(900);
        host.need("fyswitchLoginButton");
    }

    @Test
    public void visitorUpgradesToAPhoneAccountAndLogsInWithIt() throws Exception {
        newVisitor();
        String uid = FYUserData.getInstence().getUid();
        openUpgrade();
        host.tap("fyRebtnYesView");
        verifyPhone();
        assertEquals(PHONE, text("accountphone"));
        // A password holding characters that form encoding treats specially; the later login with
        // the same text shows it was kept as typed.
        host.type("verforgetPwd_num_input", "a&b=c+d");
        press("fyFPconfirmButton");
        assertEquals(PHONE, FYUserData.getInstence().getUsername());
        assertEquals(uid, FYUserData.getInstence().getUid());
        assertEquals("0", FYUserData.getInstence().getIsvisitor());
        assertNull(host.find("accountphone"));
        // Two "0--" lines so far: one from the visitor login and one from the upgrade. The phone
        // login below makes three.
        assertEquals(2, game().stream().filter(l -> l.equals("0--")).count());
        // the upgraded account signs in with the phone and password set
        host.tap("userRightBtn");
        host.tap("切换用户");
        host.tap("fyswitchlayout");
        host.type("account_num_input", PHONE);
        host.type("pwd_num_input", "a&b=c+d");
        press("fywelLoginButton");
        assertEquals(3, game().stream().filter(l -> l.equals("0--")).count());
        assertEquals(uid, FYUserData.getInstence().getUid());
        assertEquals("0", FYUserData.getInstence().getIsvisitor());
    }

    @Test
    public void visitorSwitchHidesTheButtonAndThePageCancelsSendsNothingAndGoesBack() throws Exception {
        // With visitor_login 0, the welcome page shows the normal login but no visitor button.
        config("{\"visitor_login\":0}");
        tapLogin(host);
        host.waitFor(2500);
        host.need("fywelLoginButton");
        assertNull(host.find("fyvistorbutton"));
        config("{\"visitor_login\":1}");
        tapLogin(host);
        host.waitFor(2500);
        host.tap("fyvistorbutton");
        host.tap("fyvistorregister");
        int plays = served("visitor/play");
        host.tap("cancelok");
        // Cancelling the dialog sends no visitor request and logs nobody in.
        assertEquals(plays, served("visitor/play"));
        assertNull(host.find("deleteok"));
        assertFalse(FYUserData.getInstence().isLogin());
        host.back();
        assertLogged("2--");
        host.tap("fyYKBack");
        host.need("fywelLoginButton");
    }

    @Test
    public void visitorPageAndItsDialogOutliveARotation() throws Exception {
        tapLogin(host);
        host.waitFor(2500);
        host.tap("fyvistorbutton");
        host.tap("fyvistorregister");
        // Recreating the page drops the dialog, but the page itself survives, so the register
        // button can be tapped again.
        host.top().recreate();
        host.settle();
        assertNull(host.find("deleteok"));
        host.tap("fyvistorregister");
        press("deleteok");
        assertLogged("0--");
    }

    @Test
    public void storedVisitorWhoseTokenIsRefusedGoesBackToTheWelcomePageWithItsName() throws Exception {
        String name = newVisitor();
        Host.stub("POST", "reset", "{}");
        host.tap("切换用户");
        host.tap("fyswitchlayout");
        host.tap("fyvistorbutton");
        host.tap("fyvistorregister");
        // Drains older toasts, so the check below sees only those from this login.
        host.newToasts();
        press("deleteok");
        assertTrue(host.newToasts().contains("登录已失效，请重新登录"));
        assertLogged("3--");
        // After the refusal, the welcome page's account field holds the visitor's name.
        assertEquals(name, text("account_num_input"));
    }

    @Test
    public void visitorCentreShowsARefusedUserMeAndFollowsTheAnnounceSwitch() throws Exception {
        config("{\"announce_switch\":0}");
        newVisitor();
        Host.stub("POST", "reset", "{}");
        host.newToasts();
        host.tap("用户中心");
        assertTrue(host.newToasts().contains("登录已失效，请重新登录"));
        // A refused user lookup leaves the name field empty, and announce_switch 0 keeps the
        // platform button away.
        assertEquals("", text("userphone"));
        assertNull(host.find("fyuserplatformButton"));
    }

    @Test
    public void upgradePhonePageChecksAgreementNumberAndTakenNumberAndOpensTheTerms() throws Exception {
        newVisitor();
        openUpgrade();
        int confirms = served("visitor/account/confirm");
        host.type("mphone_num_input", PHONE);
        press("fyRegisterButton");
        assertTrue(host.newToasts().contains("未阅读同意用户协议"));
        host.tap("fyLabCheckAndAgree");
        host.type("mphone_num_input", "11012345678");
        press("fyRegisterButton");
        assertTrue(host.newToasts().contains("请输入正确的手机号"));
        assertEquals(confirms, served("visitor/account/confirm"));
        host.type("mphone_num_input", "13800138000");
        press("fyRegisterButton");
        assertTrue(host.newToasts().contains("该手机号已注册"));
        // After the taken-number answer, the button is enabled again so the user can retry.
        assertTrue(host.need("fyRegisterButton").isEnabled());
        host.tap("fyLabPrivacy");
        assertEquals("https://passport.platform.example/clause/service", shadowOf(host.webView()).getLastLoadedUrl());
        host.tap("fyAgreeClose");
        host.tap("fySerivice");
        host.need("fySerivceView");
        host.tap("fySericeClose");
        // The typed number survives opening and closing both the terms and the service view.
        assertEquals("13800138000", text("mphone_num_input"));
    }

    @Test
    public void upgradeCodeAndPasswordPagesCheckBeforeSending() throws Exception {
        newVisitor();
        openUpgrade();
        host.tap("fyRebtnYesView");
        host.type("mphone_num_input", PHONE);
        press("fyRegisterButton");
        press("getPwdverifycode");
        // Sending a code starts a countdown label at 59 seconds.
        assertEquals("重新发送(59)", text("getPwdverifycode"));
        host.newToasts();
        press("fyFPconfirmButton");
        assertTrue(host.newToasts().contains("验证码不可为空"));
        // Picks a code that is sure to differ from the one really sent.
        host.type("verforgetPwd_num_input", "000000".equals(Host.sms(PHONE)) ? "111111" : "000000");
        press("fyFPconfirmButton");
        assertTrue(host.newToasts().contains("验证码错误"));
        host.need("getPwdverifycode");
        // Advancing the main looper a full minute ends the countdown and re-enables the send
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
        assertTrue(host.need("getPwdverifycode").isEnabled());
        press("getPwdverifycode");
        host.type("verforgetPwd_num_input", Host.sms(PHONE));
        press("fyFPconfirmButton");
        // Counted before the empty-password attempt, which must be refused without a register
        // request and leave the user a visitor.
        int registers = served("visitor/account/register");
        press("fyFPconfirmButton");
        assertTrue(host.newToasts().contains("密码不能为空"));
        assertEquals(registers, served("visitor/account/register"));
        assertEquals("1", FYUserData.getInstence().getIsvisitor());
    }
}

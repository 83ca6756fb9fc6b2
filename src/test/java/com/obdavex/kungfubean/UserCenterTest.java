/*
 * Walks a logged-in account through the user centre and its pages: nickname, password, binding or
 * changing a phone, the real-name check, and the announcement and welfare web pages. Each test
 * asserts the page shown, field texts, toasts and the FYUserCenterInfo and FYUserData singletons.
 * page() names the screen by the fragment in one of two containers, or else by the activity class,
 * so assertPage covers fragments and activities alike. Validation tests read a request count with
 * sent() before acting and assert that it did not change. leave() lets the user back out while
 * replies are delayed, and reports where late replies land.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivania.platform.SDKAccount;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.model.FYUserData;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** The user centre of a registered account and its pages (issue 6). */
public class UserCenterTest extends HostCase {

    private void login(String user, String pwd) {
        tapLogin(host);
        // Gives the welcome page 2500 ms to appear before its fields are typed into.
        host.waitFor(2500);
        host.type("account_num_input", user);
        host.type("pwd_num_input", pwd);
        host.tap("fywelLoginButton");
        // Lets the login reply reach the game before the caller continues.
        host.waitFor(1000);
    }

    /** Logs in and opens the user centre from the demo's button. */
    private void centre(String user, String pwd) {
        login(user, pwd);
        host.tap("用户中心");
        // Drains toasts left over from the login, so later checks see only what the centre raised.
        host.newToasts();
    }

    /** The simple class name of the page in the top activity's container. */
    private String page() {
        Activity a = host.top();
        // The two containers are tried in this order, and the first one that holds a fragment
        // decides the name.
        for (String c : new String[] {"userfragmentlayout", "starslayout"}) {
            int id = a.getResources().getIdentifier(c, "id", a.getPackageName());
            Fragment f = a.getFragmentManager().findFragmentById(id);
            if (f != null) return f.getClass().getSimpleName();
        }
        // Fallback when neither container holds a fragment, for example "MainActivity" for the
        // demo screen.
        return a.getClass().getSimpleName();
    }

    private void assertPage(String name) {
        // The failure message joins a screen dump with pending toasts. Building it consumes those
        // toasts, so tests call assertToast before assertPage.
        assertEquals(host.screen() + host.newToasts(), name, page());
    }

    /** This toast was shown since the last look. */
    private void assertToast(String text) {
        List<String> toasts = host.newToasts();
        // contains needs an exact match with the whole toast text.
        assertTrue(toasts + "\n" + host.screen(), toasts.contains(text));
    }

    private String text(String id) {
        // Assumes the named view is a TextView; another view type throws ClassCastException.
        return ((TextView) host.need(id)).getText().toString();
    }

    /** Lines of the stand-in server's log naming this path. */
    private static long sent(String path) throws Exception {
        // The whole log is read each call, so callers compare a count taken before with one taken
        // after.
        List<String> log = Files.readAllLines(Paths.get("target/stub/server.log"), StandardCharsets.UTF_8);
        // The path must sit between spaces with a leading slash, so "user/mobile" would not count
        // lines for "/user/mobile/confirm".
        return log.stream().filter(l -> l.contains(" /" + path + " ")).count();
    }

    private int drawable(View v) {
        // Returns the resource id the background was inflated from, or 0, which the tests compare
        // with res("drawable", ...).
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private int res(String type, String name) {
        // Returns 0 for an unknown name, which would then never equal a real drawable id.
        return host.top().getResources().getIdentifier(name, type, host.top().getPackageName());
    }

    @Test
    public void centreShowsTheAccountAndClosesOrSwitches() {
        centre("demo", "demo123");
        assertPage("FYUserCenter");
        assertEquals("demo", text("userphone"));
        assertEquals("demo", text("msginputstring"));
        // A fresh account shows the unverified label but already has a phone bound.
        assertEquals("未认证", text("realnameinputTextstring"));
        assertEquals("已绑定", text("bindphoneinputTextstring"));
        assertEquals(res("drawable", "qqdisable"), drawable(host.need("qqicon")));
        assertEquals(res("drawable", "weixindisable"), drawable(host.need("weixinicons")));

        host.tap("userRightBtn");
        // The close key goes straight back to the demo's main activity.
        assertTrue(host.top() instanceof MainActivity);

        host.tap("用户中心");
        host.tap("fyUserSwitch");
        host.waitFor(300);
        // The switch key replaces the centre's fragment with the account-switch view.
        assertEquals("FySwitchAccountView", page());
    }

    @Test
    public void nicknameIsSavedAndShownOnReturn() throws Exception {
        centre("demo", "demo123");
        host.tap("account_msg_usercenter_layouts");
        assertPage("FYUserCenterNickName");
        // The ampersand checks that the name survives the request encoding and is shown back
        // unchanged.
        host.type("nicktextname", "小明&小红");
        host.tap("fyupdateButton");
        assertPage("FYUserCenter");
        assertEquals("小明&小红", text("msginputstring"));
        assertEquals("小明&小红", FYUserCenterInfo.getInstance().getNickname());
    }

    @Test
    public void passwordChangeLogsOutAndTheNewPasswordLogsIn() throws Exception {
        centre("demo", "demo123");
        // Taken before the change, so exactly one more logout must follow it.
        long logouts = sent("user/logout");
        host.tap("account_uppwd_usercenter_layouts");
        host.type("msgtextname", "demo123");
        // &, = and + would alter a form body if left unescaped; logging in with this exact
        // password afterwards proves it arrived intact.
        host.type("newpwdtextname", "a&b=c+d");
        host.type("newonepwdtextname", "a&b=c+d");
        host.tap("fyupdateButton");
        host.waitFor(300);
        assertPage("FYWelcomeView");
        // The welcome page comes back with the account already filled in, and only the password is
        // needed.
        assertEquals("demo", text("account_num_input"));
        assertEquals(logouts + 1, sent("user/logout"));
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");
        assertToast("密码错误");
        host.type("pwd_num_input", "a&b=c+d");
        // Remembers where the game log ends, so only callbacks from this login are searched for
        // "0--".
        int before = game().size();
        host.tap("fywelLoginButton");
        host.waitFor(1000);
        assertTrue(game().toString(), game().subList(before, game().size()).contains("0--"));
    }

    @Test
    public void bindingAPhoneWhenNoneIsBound() throws Exception {
        centre("nophone", "nophone123");
        assertEquals("未绑定", text("bindphoneinputTextstring"));
        host.tap("account_bindphone_usercenter_layouts");
        assertPage("FYUserNewBindPhone");
        host.type("msgtextname", "13900139000");
        host.tap("fybindphoneButton");
        assertPage("FYUserSureNewBindPhoneView");
        assertEquals("13900139000", text("accountphone"));
        // Host.sms gives the verification code for this number.
        host.type("msgtextname", Host.sms("13900139000"));
        host.tap("fyunbinddateButton");
        assertPage("FYUserCenter");
        assertEquals("已绑定", text("bindphoneinputTextstring"));
        assertEquals("13900139000", FYUserCenterInfo.getInstance().getMobile());
    }

    @Test
    public void changingTheBoundPhone() throws Exception {
        centre("demo", "demo123");
        host.tap("account_bindphone_usercenter_layouts");
        assertPage("FYUserUpdatePhone");
        // Numbers are shown masked, with the first three and last four digits kept.
        assertEquals("138****8000", text("phonetextname"));
        host.tap("fyupdateButton");
        assertPage("FYUnbindPhone");
        assertEquals("138****8000", text("accountphone"));
        host.type("msgtextname", Host.sms("13800138000"));
        host.tap("fyunbinddateButton");
        assertPage("FYUserBindPhone");
        host.type("msgtextname", "13700137000");
        host.tap("fybindphoneButton");
        assertPage("FYUserCenterSureBindPhone");
        assertEquals("137****7000", text("accountphone"));
        host.type("msgtextname", Host.sms("13700137000"));
        host.tap("fyunbinddateButton");
        assertPage("FYUserCenter");
        assertEquals("已绑定", text("bindphoneinputTextstring"));
        assertEquals("13700137000", FYUserCenterInfo.getInstance().getMobile());
    }

    @Test
    public void realNameIsSubmittedThenShownVerified() throws Exception {
        centre("nophone", "nophone123");
        host.tap("account_realname_usercenter_layouts");
        assertPage("FYUserRealName");
        host.type("msgtextname", "张+三");
        host.type("realnametextname", "110101199001011234");
        host.tap("fyrealnameButton");
        assertToast("绑定成功");
        assertPage("FYUserCenter");
        assertEquals("已认证", text("realnameinputTextstring"));
        // Reads the account back from the user endpoint with the current token, to check the name
        // the server stored.
        URL me = new URL("https://passport.platform.example/user/me?token=" + FYUserData.getInstence().getToken());
        try (Scanner s = new Scanner(me.openStream(), "UTF-8").useDelimiter("\\A")) {
            // The "+" would have become a space if the form value had not been encoded.
            assertEquals("张+三", new JSONObject(s.next()).getJSONObject("data").getString("name"));
        }
        host.tap("account_realname_usercenter_layouts");
        assertPage("FYSurerealname");
        // need() with this text finds the view whose label shows the ID masked to its first three
        // and last four digits.
        host.need("已实名认证\n110***********1234");
        host.tap("返回");
        assertPage("FYUserCenter");
    }

    @Test
    public void announcementAndWelfarePagesOpenWithTheConfigUrlsAndGoBack() throws Exception {
        login("demo", "demo123");
        SDKUserCenterInfo info = new SDKUserCenterInfo();
        info.setPlayerId("p7");
        info.setPlayerName("hero");
        info.setServerId("11");
        info.setPlayerLevel("30");
        info.setVipLevel("2");
        // Opens the centre with player data, which the welfare URL is expected to carry.
        SDKAccount.getInstance().doUserCenterWithInfo(host.top(), info);
        host.settle();
        assertPage("FYUserCenter");

        host.tap("fyuserplatformButton");
        assertPage("FYAnnouceWebPage");
        String url = shadowOf(host.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://passport.platform.example/notice?app_id=10001&"));
        // The session token is the last query parameter.
        assertTrue(url, url.endsWith("&token=" + FYUserData.getInstence().getToken()));
        host.tap("announcementRightBtn");
        assertPage("FYUserCenter");
        host.tap("fyuserplatformButton");
        // The page's close message has the same effect as the back key.
        host.js("postMessage", "close_notice_layer", "{}");
        assertPage("FYUserCenter");

        host.tap("fyuserfuliButton");
        assertPage("FYWareWebPage");
        url = shadowOf(host.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://passport.platform.example/welfare?app_id=10001&"));
        // The player parameters must appear in exactly this order, back to back.
        assertTrue(url, url.contains("&player_id=p7&vip_level=2&player_name=hero&server_id=11&player_level=30&"));
        host.tap("nicknameRightBtn");
        assertPage("FYUserCenter");
        host.tap("fyuserfuliButton");
        host.js("postMessage", "close_welfare_layer", "{}");
        assertPage("FYUserCenter");
    }

    @Test
    public void aRejectedSessionReturnsToLogin() throws Exception {
        centre("demo", "demo123");
        host.tap("account_msg_usercenter_layouts");
        // From here a POST to "reset" is answered with "{}". The nickname save that follows must
        // end in the session-expired toast.
        Host.stub("POST", "reset", "{}");
        host.type("nicktextname", "小明");
        host.tap("fyupdateButton");
        host.waitFor(300);
        assertToast("登录已失效，请重新登录");
        assertPage("FYWelcomeView");

        // Closing the welcome page returns to the main screen. Opening the centre again meets the
        // same rejection.
        host.top().finish();
        host.settle();
        host.tap("用户中心");
        host.waitFor(300);
        assertToast("登录已失效，请重新登录");
        assertPage("FYWelcomeView");
    }

    @Test
    public void nicknamePageChecksBeforeSending() throws Exception {
        centre("demo", "demo123");
        long n = sent("user/nickname/store");
        host.tap("account_msg_usercenter_layouts");
        // The page opens with the current nickname filled in.
        assertEquals("demo", text("nicktextname"));
        host.tap("fyupdateButton");
        assertToast("昵称和上次相同");
        host.type("nicktextname", "");
        host.tap("fyupdateButton");
        assertToast("昵称不能为空");
        // Neither refused save reached the server.
        assertEquals(n, sent("user/nickname/store"));
        host.tap("nicknameRightBtn");
        assertPage("FYUserCenter");
    }

    @Test
    public void passwordPageChecksBeforeSendingAndShowsAWrongOldPassword() throws Exception {
        centre("demo", "demo123");
        long n = sent("user/password/reset");
        host.tap("account_uppwd_usercenter_layouts");
        // Each row gives the old password, the new one, the repeat, and the expected toast. The
        // fields are checked in that order, so the first empty or mismatching one decides.
        String[][] cases = {
            {"", "", "", "请输入旧密码"},
            {"demo123", "", "", "请输入新密码"},
            {"demo123", "newpass1", "", "再次输入新密码"},
            {"demo123", "newpass1", "newpass2", "两次密码输入不一致，请重新输入"},
        };
        for (String[] c : cases) {
            host.type("msgtextname", c[0]);
            host.type("newpwdtextname", c[1]);
            host.type("newonepwdtextname", c[2]);
            host.tap("fyupdateButton");
            assertToast(c[3]);
        }
        assertEquals(n, sent("user/password/reset"));

        // newpwdtextname still holds "newpass1" from the last row, so both new fields match and
        // only the wrong old password is left for the server to refuse.
        host.type("msgtextname", "wrong1");
        host.type("newonepwdtextname", "newpass1");
        host.tap("fyupdateButton");
        assertToast("原密码错误");
        assertPage("FYUsercenterModiyPwd");
        // The update key is enabled again after the refusal, so the user can retry.
        assertTrue(host.need("fyupdateButton").isEnabled());
        host.tap("usertitleLeftBtn_layout");
        assertPage("FYUserCenter");
    }

    @Test
    public void newPhonePagesCheckTheNumberAndTheCode() throws Exception {
        centre("nophone", "nophone123");
        long n = sent("user/mobile/confirm");
        host.tap("account_bindphone_usercenter_layouts");
        host.tap("fybindphoneButton");
        assertToast("手机号码不能为空");
        // Ten digits are refused before any request is sent.
        host.type("msgtextname", "1390013900");
        host.tap("fybindphoneButton");
        assertToast("请输入正确的手机号码");
        assertEquals(n, sent("user/mobile/confirm"));
        // This is the number already bound to demo, so the server refuses it and the page stays.
        host.type("msgtextname", "13800138000");
        host.tap("fybindphoneButton");
        assertToast("该手机号已被绑定");
        assertPage("FYUserNewBindPhone");

        host.type("msgtextname", "13900139000");
        host.tap("fybindphoneButton");
        assertPage("FYUserSureNewBindPhoneView");
        host.tap("fyunbinddateButton");
        assertToast("验证码不能为空");
        // wrong() keeps the code's length, so only the server's check can reject it.
        host.type("msgtextname", wrong(Host.sms("13900139000")));
        host.tap("fyunbinddateButton");
        assertToast("验证码错误");
        assertPage("FYUserSureNewBindPhoneView");
        host.tap("nicknameRightBtn");
        assertPage("FYUserNewBindPhone");
    }

    @Test
    public void changePhonePagesCheckTheCodesAndTheNewNumber() throws Exception {
        centre("demo", "demo123");
        host.tap("account_bindphone_usercenter_layouts");
        host.tap("fyupdateButton");
        host.tap("fyunbinddateButton");
        assertToast("验证码不能为空");
        host.type("msgtextname", wrong(Host.sms("13800138000")));
        host.tap("fyunbinddateButton");
        assertToast("验证码错误");
        assertPage("FYUnbindPhone");
        host.type("msgtextname", Host.sms("13800138000"));
        host.tap("fyunbinddateButton");

        // Counted after the old number is unbound, so only the new-number page's requests are
        // measured.
        long n = sent("user/mobile/confirm");
        host.tap("fybindphoneButton");
        assertToast("手机号码不能为空");
        host.type("msgtextname", "19900199000");
        host.tap("fybindphoneButton");
        // This page's refusal text differs slightly from the toast on the new-number page.
        assertToast("请输入正确手机号码");
        assertEquals(n, sent("user/mobile/confirm"));
        host.type("msgtextname", "13700137000");
        host.tap("fybindphoneButton");
        assertPage("FYUserCenterSureBindPhone");
        host.tap("fyunbinddateButton");
        assertToast("验证码不能为空");
        host.type("msgtextname", wrong(Host.sms("13700137000")));
        host.tap("fyunbinddateButton");
        assertToast("验证码错误");
        host.tap("nicknameRightBtn");
        assertPage("FYUserBindPhone");
    }

    @Test
    public void realNamePageChecksTheNameAndTheId() throws Exception {
        centre("nophone", "nophone123");
        long n = sent("user/identity/auth");
        host.tap("account_realname_usercenter_layouts");
        String[][] cases = {
            {"", "110101199001011234", "请输入正确的姓名"},
            {"Li3", "110101199001011234", "请输入正确的姓名"},
            {"张三", "010101199001011234", "请输入正确的身份证号码"},
        };
        for (String[] c : cases) {
            host.type("msgtextname", c[0]);
            host.type("realnametextname", c[1]);
            host.tap("fyrealnameButton");
            assertToast(c[2]);
        }
        assertEquals(n, sent("user/identity/auth"));
        assertPage("FYUserRealName");
        // Backing out without submitting leaves the centre showing unverified.
        host.tap("nicknameRightBtn");
        assertEquals("未认证", text("realnameinputTextstring"));
    }

    @Test
    public void webButtonsFollowTheSwitchesAndThePlayerId() throws Exception {
        // The announcement switch is off, while welfare stays on.
        config("{\"announce_switch\":0}");
        login("demo", "demo123");
        SDKUserCenterInfo info = new SDKUserCenterInfo();
        info.setPlayerId("p7");
        SDKAccount.getInstance().doUserCenterWithInfo(host.top(), info);
        host.settle();
        assertNull(host.find("fyuserplatformButton"));
        // Welfare still shows because a player id was given.
        host.need("fyuserfuliButton");
        host.tap("userRightBtn");

        SDKAccount.getInstance().doUserCenterWithInfo(host.top(), new SDKUserCenterInfo());
        host.settle();
        assertPage("FYUserCenter");
        // Without a player id, the welfare button is left out as well.
        assertNull(host.find("fyuserfuliButton"));
    }

    /**
     * Taps the key with this session token, then leaves the page by the other key while the
     * replies of the requests started are held back, as a user leaving a slow page does. Returns
     * the page shown once they are handled; then restores the token and closes the pages above the
     * demo screen.
     */
    private String leave(String token, String key, String away) {
        // The account's real token is kept so it can be put back after the run.
        String own = FYUserData.getInstence().getToken();
        FYUserData.getInstence().setToken(token);
        // AsyncTask.execute uses the serial executor, so any AsyncTask the taps start waits behind
        // this two-second one. Its reply therefore lands after the page is left.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        host.need(key).performClick();
        // Runs the main looper for one simulated second, so the tap's work is queued before
        // leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.need(away).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Gives the delayed replies time to arrive and act before the page is read.
        host.waitFor(500);
        String shown = page();
        FYUserData.getInstence().setToken(own);
        // Closes activities until the demo screen is on top, so the next step starts from the main
        // screen.
        while (!(host.top() instanceof MainActivity)) {
            host.top().finish();
            host.settle();
        }
        return shown;
    }

    @Test
    public void repliesAfterThePageWasLeftAreHandled() throws Exception {
        login("demo", "demo123");
        String token = FYUserData.getInstence().getToken();
        // the centre's user/me, answered or refusing the session after the centre closed
        host.tap("用户中心");
        host.tap("account_msg_usercenter_layouts");
        // With the real token, the late reply leaves the user on the main screen.
        assertEquals("MainActivity", leave(token, "nicknameRightBtn", "userRightBtn"));
        host.tap("用户中心");
        host.tap("account_msg_usercenter_layouts");
        // An invalid token still sends the user to the welcome page, even after the centre closed.
        assertEquals("FYWelcomeView", leave("stale", "nicknameRightBtn", "userRightBtn"));
        // the nickname save and the third-party page's user/me, refusing it after their page closed
        host.tap("用户中心");
        host.tap("account_msg_usercenter_layouts");
        host.type("nicktextname", "小明");
        assertEquals("FYWelcomeView", leave("stale", "fyupdateButton", "nicknameRightBtn"));
        host.tap("用户中心");
        // The third-party page's own user lookup, refused late, also ends on the welcome page.
        assertEquals("FYWelcomeView", leave("stale", "account_thirdlogin_usercenter_layouts", "bthirdRightBtn"));
        // the new number's bind, refusing it after the code page closed
        host.tap("用户中心");
        host.tap("account_bindphone_usercenter_layouts");
        host.tap("fyupdateButton");
        host.type("msgtextname", Host.sms("13800138000"));
        host.tap("fyunbinddateButton");
        host.type("msgtextname", "13700137000");
        host.tap("fybindphoneButton");
        host.type("msgtextname", Host.sms("13700137000"));
        // The new number's code is typed in, and the bind is sent with an invalid token just as
        // the page is left.
        assertEquals("FYWelcomeView", leave("stale", "fyunbinddateButton", "nicknameRightBtn"));
    }

    /** A code of the same length that is not this one. */
    private static String wrong(String code) {
        // Swaps the first character between '1' and '2' and keeps the rest: "123456" gives
        // "223456" and "987654" gives "187654". The result always differs and has the same length.
        return code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1);
    }
}

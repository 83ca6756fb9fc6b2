/*
 * Drives the third-party login and account-binding screens through the host harness inherited from
 * HostCase, and checks what each flow leaves in the UI, in shared preferences and in the SDK
 * singletons. The helpers build on each other: openWelcome reaches the welcome page, loginDemo
 * signs in as demo, and openThirdPage continues to the binding page. logins() reduces the game's
 * callback log to one-digit result codes. serverCalls counts request lines in the server log.
 * Several tests take a count before an action and compare it afterwards, to show that a refused
 * action sent no request.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivania.platform.activity.FYPageActivity;
import com.brivania.platform.control.FYQqControl;
import com.brivania.platform.control.FYweixinControl;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.service.KeFuAdVanceActivity;
import com.obdavex.kungfubean.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** WeChat and QQ login, bind and unbind through their stand-ins, and the customer-service link. */
public class ThirdPartyTest extends HostCase {

    /**
     * The Robolectric application; it is used for resource lookups, shared preferences and
     * starting WXEntryActivity outside any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void openWelcome() {
        tapLogin(host);
        // Lets 2500 ms of harness time pass so the welcome page is up before callers look for its
        // views.
        host.waitFor(2500);
    }

    private void loginDemo() {
        openWelcome();
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");
        // Gives the login reply 1000 ms to reach the game before the caller taps anything on the
        // main screen.
        host.waitFor(1000);
    }

    /** Logs in as demo, opens the user centre and its third-party page. */
    private void openThirdPage() {
        loginDemo();
        host.tap("用户中心");
        host.tap("account_thirdlogin_usercenter_layouts");
    }

    private boolean on(String toggle) {
        // The cast assumes the named view is a ToggleButton; any other view fails with
        // ClassCastException instead of returning false.
        return ((ToggleButton) host.need(toggle)).isToggleOn();
    }

    /** Whether the view shows the named drawable as its background. */
    private boolean shows(String view, String drawable) {
        View v = host.need(view);
        // getIdentifier returns 0 for an unknown drawable name, and getDrawable(0) then throws
        // rather than yielding false.
        int id = v.getResources().getIdentifier(drawable, "drawable", app.getPackageName());
        // Drawables loaded from the same resource share one ConstantState, so this identity test
        // is true only when the background came from that very resource.
        return v.getBackground().getConstantState() == v.getResources().getDrawable(id, null).getConstantState();
    }

    /** The loginCallback codes the game got, in order. */
    private static List<String> logins() {
        List<String> out = new ArrayList<>();
        // Only lines that are exactly one digit followed by "--" count: "0--" gives "0", while a
        // two-digit code or any other line is skipped.
        for (String l : game()) if (l.matches("\\d--")) out.add(l.substring(0, 1));
        return out;
    }

    /** Requests the stand-in server logged whose action contains this text. */
    private static long serverCalls(String action) throws Exception {
        // The whole log is read on every call, so counts grow over the run. Callers compare a
        // count taken before an action with one taken after. A missing log file throws
        // NoSuchFileException.
        return Files.readAllLines(Paths.get("target/stub/server.log"), StandardCharsets.UTF_8).stream()
                .filter(l -> l.contains(action)).count();
    }

    /** The stand-in WeChat answering WXEntryActivity with this error code. */
    private void answerWeChat(int errCode) {
        Intent i = new Intent().setClassName(app, "com.obdavex.kungfubean.wxapi.WXEntryActivity");
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        app.startActivity(i);
        // Lets the entry activity handle the code before the caller reads logins().
        host.settle();
    }

    @Test
    public void weChatLoginFromTheWelcomePageStoresTheAccountAndReportsSuccess() {
        openWelcome();
        assertNotNull(host.find("fywelvistorlayout"));
        host.tap("fyweixinbutton");
        // The tap alone completes the WeChat login and yields one success code 0, with no
        // answerWeChat call needed.
        assertEquals(Arrays.asList("0"), logins());
        FYUserData user = FYUserData.getInstence();
        assertTrue(user.getUsername(), user.getUsername().startsWith("wx"));
        assertTrue(FYUserDataStorage.loadAllUsers(app).contains(user.getToken()));
        assertTrue(FYUserDataStorage.loadAutoLoginUsers(app).contains(user.getToken()));
        // The login kind is recorded under "weblogin" in the "weblogintype" preferences.
        assertEquals("weixin", app.getSharedPreferences("weblogintype", 0).getString("weblogin", null));
        assertSame(MainActivity.class, host.top().getClass());
    }

    @Test
    public void qqLoginFromTheWelcomeAndSwitchPagesReportsSuccess() {
        openWelcome();
        host.tap("fyqqbutton");
        assertEquals(Arrays.asList("0"), logins());
        String name = FYUserData.getInstence().getUsername();
        assertTrue(name, name.startsWith("qq"));
        assertTrue(FYUserDataStorage.loadAllUsers(app).contains(FYUserData.getInstence().getToken()));
        assertSame(MainActivity.class, host.top().getClass());

        host.tap("切换用户");
        // need() fails the test unless the switch page's account field is showing.
        host.need("fyswitch_account_num_input");
        // Empties the current user, so the username compared below must come from the second QQ
        // login.
        FYUserData.getInstence().clear();
        host.tap("fyqqbutton");
        assertEquals(Arrays.asList("0", "0"), logins());
        // The same username as the first login shows that the second login reused the QQ account.
        assertEquals(name, FYUserData.getInstence().getUsername());
        assertSame(MainActivity.class, host.top().getClass());
    }

    @Test
    public void qqLoginAboveIdentityauthTimesGoesToTheForcedRealNameCheck() throws Exception {
        // With zero allowed logins before the check and forcing on, even this first login hands
        // the game code 2 instead of 0.
        config("{\"identityauth_times\":0,\"force_identityauth\":1}");
        openWelcome();
        host.tap("fyqqbutton");
        host.waitFor(600);
        assertEquals(Arrays.asList("2"), logins());
        RegisterTest.assertPage(host, "FYRealNameView");
    }

    @Test
    public void weChatBindAndUnbindFlipTheToggleAndTheCentresMark() {
        openThirdPage();
        assertFalse(on("wxbutton"));
        host.tap("wxbutton");
        // newToasts returns only toasts raised since the last look, so the earlier login toasts do
        // not count here.
        assertTrue(host.newToasts().contains("成功"));
        assertTrue(on("wxbutton"));
        assertEquals("BindSuccessOK", FYweixinControl.getInstance().getAction());
        assertEquals("1", FYUserCenterInfo.getInstance().getWechat_bind());
        // Returns to the user centre so its WeChat icon can be checked.
        host.tap("bthirdRightBtn");
        assertTrue(shows("weixinicons", "weixinbutton"));

        host.tap("account_thirdlogin_usercenter_layouts");
        assertTrue(on("wxbutton"));
        host.tap("wxbutton");
        // Cancelling the confirm dialog must leave the binding and the toggle on.
        host.tap("fythirdweixincancelok");
        assertTrue(on("wxbutton"));
        host.tap("wxbutton");
        // Only the confirm key of the dialog sends the unbind.
        host.tap("fythirdweixinok");
        assertTrue(host.newToasts().contains("解绑成功"));
        assertFalse(on("wxbutton"));
        assertEquals("UnBindSuccessOK", FYweixinControl.getInstance().getAction());
        assertEquals("0", FYUserCenterInfo.getInstance().getWechat_bind());
        host.tap("bthirdRightBtn");
        assertTrue(shows("weixinicons", "weixindisable"));
        assertFalse(shows("weixinicons", "weixinbutton"));
    }

    @Test
    public void qqBindAndUnbindFlipTheToggleAndTheCentresMark() {
        openThirdPage();
        assertFalse(on("qqbutton"));
        host.tap("qqbutton");
        assertTrue(host.newToasts().contains("QQ绑定成功"));
        assertTrue(on("qqbutton"));
        assertEquals("qqBindSuccessOK", FYQqControl.getInstance().getQqaction());
        assertEquals("1", FYUserCenterInfo.getInstance().getQq_bind());
        host.tap("bthirdRightBtn");
        assertTrue(shows("qqicon", "qqbutton"));

        host.tap("account_thirdlogin_usercenter_layouts");
        host.tap("qqbutton");
        host.tap("fythirdlogincancelok");
        assertTrue(on("qqbutton"));
        host.tap("qqbutton");
        host.tap("fythirdloginok");
        assertTrue(host.newToasts().contains("解绑成功"));
        assertFalse(on("qqbutton"));
        assertEquals("UnqqBindSuccessOK", FYQqControl.getInstance().getQqaction());
        assertEquals("0", FYUserCenterInfo.getInstance().getQq_bind());
        host.tap("bthirdRightBtn");
        assertTrue(shows("qqicon", "qqdisable"));
    }

    @Test
    public void customerServiceLinkOpensTheServiceScreenWithThePagesExtras() throws Exception {
        // The expected keys are listed in TreeSet (alphabetical) order, so the comparison ignores
        // bundle order but requires exactly these nine keys.
        List<String> keys = Arrays.asList("company_id", "gameversion", "nickname", "player_id", "player_level",
                "player_vip_level", "server_id", "ts", "username");
        openWelcome();
        host.tap("fyMessageService");
        assertSame(KeFuAdVanceActivity.class, host.top().getClass());
        Bundle extras = host.top().getIntent().getExtras();
        assertEquals(keys, new ArrayList<>(new TreeSet<>(extras.keySet())));
        assertEquals("1", extras.getString("company_id"));
        // ts is present even though it is empty.
        assertEquals("", extras.getString("ts"));
        host.back();

        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");
        host.waitFor(1000);
        host.tap("切换用户");
        // From the switch page this leads to the page that holds the second service link,
        // fyphoneMessageService.
        host.tap("fyvistorbutton");
        host.tap("fyphoneMessageService");
        assertSame(KeFuAdVanceActivity.class, host.top().getClass());
        assertEquals(keys, new ArrayList<>(new TreeSet<>(host.top().getIntent().getExtras().keySet())));
        host.back();

        // service_switch 0 hides the link.
        config("{\"service_switch\":0}");
        host.tap("切换用户");
        host.tap("fyvistorbutton");
        // (the earlier phone-login page stays open below, so look in the top activity only)
        View link = host.top().findViewById(app.getResources().getIdentifier("fyphoneMessageService", "id", app.getPackageName()));
        // The view still exists but is GONE, so find() would not be enough.
        assertEquals(View.GONE, link.getVisibility());
    }

    @Test
    public void unbindingWhenTheServerDoesNotAllowItShowsTheNotice() throws Exception {
        // Unbinding is disabled on the server side, so each unbind attempt below should only show
        // the notice dialog.
        config("{\"enable_unbind_thirdparty\":0}");
        openThirdPage();
        host.tap("wxbutton");
        host.tap("qqbutton");
        // Counted after both binds, so any later unbind request would raise it.
        long unbinds = serverCalls("unbind");

        host.tap("wxbutton");
        // Confirming the notice keeps the toggle on and usable; no unbind happens.
        host.tap("weiboUnbindloginok");
        assertTrue(on("wxbutton"));
        assertTrue(host.need("wxbutton").isEnabled());
        host.tap("qqbutton");
        host.tap("weiboUnbindlogincancel");
        assertTrue(on("qqbutton"));
        // The notice dialog has closed, and the binding page is still on top.
        assertNull(host.find("weiboUnbindloginok"));
        assertSame(FYPageActivity.class, host.top().getClass());
        // An unchanged count proves neither key sent an unbind request.
        assertEquals(unbinds, serverCalls("unbind"));
        assertEquals("1", FYUserCenterInfo.getInstance().getWechat_bind());
        assertEquals("1", FYUserCenterInfo.getInstance().getQq_bind());
        host.tap("bthirdRightBtn");
        assertTrue(shows("weixinicons", "weixinbutton"));
        assertTrue(shows("qqicon", "qqbutton"));
    }

    @Test
    public void weChatAnswersErrorCodesReachTheGameAsCancelOrFailure() throws Exception {
        long logins = serverCalls("wechat/login");
        // Error code -2 reaches the game as code 2, and the main screen stays on top.
        answerWeChat(-2);
        assertEquals(Arrays.asList("2"), logins());
        assertSame(MainActivity.class, host.top().getClass());
        answerWeChat(-4);
        answerWeChat(-5);
        answerWeChat(-1);
        // Codes -4, -5 and -1 each map to code 3.
        assertEquals(Arrays.asList("2", "3", "3", "3"), logins());
        // None of the error answers led to a WeChat login request.
        assertEquals(logins, serverCalls("wechat/login"));
        assertSame(MainActivity.class, host.top().getClass());
        // An answer to the entry screen while it is still open reaches the game too.
        Intent i = new Intent().setClassName(app, "com.obdavex.kungfubean.wxapi.WXEntryActivity");
        // setup() creates, starts and resumes the entry activity with code -2, which adds a "2".
        ActivityController<?> open = Robolectric.buildActivity(WXEntryActivity.class, i.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).setup();
        // newIntent hands -4 to the same live instance, which adds a "3" without a new activity.
        open.newIntent(new Intent(i).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -4));
        assertEquals(Arrays.asList("2", "3", "3", "3", "2", "3"), logins());
    }

    @Test
    public void welcomePageHidesWeChatAndQqLoginWhenSwitchedOff() throws Exception {
        // Both switches are off before the welcome page opens, so its buttons are laid out without
        // them.
        config("{\"wechat_login\":0,\"qq_login\":0}");
        openWelcome();
        // The account login stays even with both third-party logins hidden.
        assertNotNull(host.find("fywelLoginButton"));
        assertNull(host.find("fyweixinbutton"));
        assertNull(host.find("fyqqbutton"));
    }
}

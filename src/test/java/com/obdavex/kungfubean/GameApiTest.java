/*
 * Drives the demo game screen through host, which taps buttons by label or id name and lets the
 * app's work settle after each step. Results are read back by counting toolbar views in the
 * content view, by searching ShadowLog lines for a tag, and by reading the user-data, user-centre
 * and platform singletons. Those singletons and SDKContainer's static click time outlive each
 * test, so dropToolbar resets the toolbar afterwards and clearRepeatGuard must run before every
 * login. The bridge tests call AndroidOSHelper's statics with text arguments. The game's callbacks
 * are then read as UnityPlayer log lines of the form Object.Method(json).
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.DalnoNo.AndroidPlugin.AndroidOSHelper;
import com.DalnoNo.AndroidPlugin.QSMainActivity;
import com.brivania.android.api.FYData;
import com.brivania.platform.SDKAccount;
import com.brivania.platform.activity.FYPageActivity;
import com.brivania.platform.activity.FYWebPageActivity;
import com.brivania.platform.base.bean.SDKDataInfo;
import com.brivania.platform.base.bean.SDKGameInfo;
import com.brivania.platform.base.bean.SDKMissionInfo;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.replace.SDKContainer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Issue 9: toolbar, exit and logout, statistics, role info, the Unity bridge and AndroidOSHelper. */
public class GameApiTest extends HostCase {

    /** FYPlatform is a singleton that outlives the test: the toolbar is taken down again. */
    @After
    public void dropToolbar() {
        // Both flags live on the singleton; a toolbar left shown or custom show left on would
        // change what 工具栏开 does in the next test.
        FYPlatform.getInstance().fyToolbar(false);
        FYPlatform.getInstance().setCustomShow(false);
    }

    /** The 2-second repeat guard on login is a static that outlives a test: cleared before a login. */
    private static void clearRepeatGuard() throws Exception {
        // The field is static, so set takes null as its target; 0L puts the last click far enough
        // in the past that the next login passes the guard.
        Field last = SDKContainer.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
    }

    /** The login page's part of a login, after doLogin. */
    private void login() throws Exception {
        // waitFor moves the clock 2500 ms in 100 ms steps, settling after each of the 25 steps, so
        // delayed work on the login page runs before its fields are typed into.
        host.waitFor(2500);
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        // tap settles afterwards, so the login request and its callbacks have finished when this
        // returns.
        host.tap("fywelLoginButton");
    }

    private void demoLogin() throws Exception {
        // Cleared first, or a login within the guard's window of an earlier one in the same run
        // would be ignored.
        clearRepeatGuard();
        host.tap("用户登陆");
        login();
    }

    /** How many toolbar buttons the game screen holds. */
    private int toolbars() {
        // Only the top activity's content view is searched, so a toolbar in another window is not
        // counted.
        return count(host.top().findViewById(android.R.id.content));
    }

    private static int count(View v) {
        // idName gives null for views without an id, so equals is called on the constant.
        int n = "fyToolBar".equals(Host.idName(v)) ? 1 : 0;
        if (v instanceof ViewGroup) {
            // Depth first over every child: a content view holding a layout that holds one
            // fyToolBar gives 0 + 0 + 1 = 1.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        // ShadowLog keeps every line since the test started, so later calls also see earlier
        // lines.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) out.add(l.msg);
        return out;
    }

    private static void assertLog(String tag, String part) {
        // Passes on the first line containing the part; the failure message lists every line of
        // the tag.
        for (String l : logs(tag)) if (l.contains(part)) return;
        throw new AssertionError(tag + " never logged " + part + " in " + logs(tag));
    }

    private static String unity() {
        // One string over the whole history lets contains checks match any callback so far.
        return String.join("\n", logs("UnityPlayer"));
    }

    @Test
    public void toolbarShowsAfterCustomShowAndOpensTheUserCentre() throws Exception {
        demoLogin();
        // Custom show must be on before 工具栏开, or the tap hides the toolbar instead.
        FYPlatform.getInstance().setCustomShow(true);
        host.tap("工具栏开");
        assertEquals(1, toolbars());
        // settle follows the started activity, so top() is already the user-centre page.
        host.tap("fyToolBar");
        assertTrue(host.screen(), host.top() instanceof FYPageActivity);
        assertNotNull(host.find("userfragmentlayout"));
        host.top().finish();
        // settle pops the finished page and resumes the game screen, so 工具栏关 can be found there.
        host.settle();
        host.tap("工具栏关");
        assertEquals(0, toolbars());
        // The count is still 1 after the hide; the test expects hiding not to lower it.
        assertEquals(1, FYPlatform.getInstance().getFyToolbarCount());
    }

    @Test
    public void toolbarShowAndHideBranches() {
        host.tap("工具栏开");
        assertEquals("without setCustomShow(true) the demo's 工具栏开 hides", 0, toolbars());
        FYPlatform.getInstance().setCustomShow(true);
        host.tap("工具栏开");
        // Two shows in a row must still give one toolbar view.
        host.tap("工具栏开");
        assertEquals("a second show reuses the toolbar", 1, toolbars());
        FYPlatform.getInstance().setCustomShow(false);
        host.tap("工具栏开");
        assertEquals("show without custom show hides a shown toolbar", 0, toolbars());
        // Setting the count to 0 by hand makes the hide run with nothing shown; the count must
        // stay at 0.
        FYPlatform.getInstance().setFyToolbarCount(0);
        host.tap("工具栏关");
        assertEquals("hiding with none shown leaves the count", 0, FYPlatform.getInstance().getFyToolbarCount());
    }

    @Test
    public void exitAndLogoutReachTheGame() throws Exception {
        demoLogin();
        // heard collects callback lines in order: index 0 is the exit callback, index 1 the logout
        // callback.
        List<String> heard = PayTest.listen();
        host.tap("用户退出");
        assertEquals(Arrays.asList("exitGameCallback 1 null"), heard);
        // Exit reports code 1 and leaves the user logged in.
        assertTrue(FYUserData.getInstence().isLogin());

        FYPlatform.getInstance().setCustomShow(true);
        host.tap("工具栏开");
        // Logout is called directly on the top activity; settle then runs its posted work.
        SDKAccount.getInstance().doLogout(host.top());
        host.settle();
        assertFalse(FYUserData.getInstence().isLogin());
        // Logging out also removes a shown toolbar.
        assertEquals(0, toolbars());
        assertEquals("logoutCallback 0 null", heard.get(1));
    }

    @Test
    public void statisticsGoToFYDataWithTheirData() {
        // The demo's 进入游戏 button sends pid pn123 and sid 11.
        host.tap("进入游戏");
        assertLog("FYData", "event_enter_game");
        assertLog("FYData", "pid=pn123");
        assertLog("FYData", "sid=11");
        SDKAccount sdk = SDKAccount.getInstance();
        SDKDataInfo role = new SDKDataInfo();
        role.setPid("p2");
        role.setLevel("9");
        sdk.activate(host.top(), role);
        sdk.createUser(role);
        sdk.createRole(role);
        sdk.updateRole(role);
        // This overload takes only the level, which shows up as level=10.
        sdk.updateRole("10");
        HashMap<String, String> data = new HashMap<>();
        data.put("boss", "dragon");
        // Event data is expected in map form: a one-entry HashMap prints as {boss=dragon}.
        sdk.recordEvent("event_boss", data);
        sdk.logError("E1", "why", "stack");
        sdk.logIap("CNY", "p.gold", "2", "6");
        sdk.recordGame(new SDKGameInfo());
        sdk.recordMission(new SDKMissionInfo());
        sdk.logout();
        // Each substring must appear in some FYData line; order is not checked.
        for (String e : new String[] {"event_activate {", "event_create_user {", "event_create_role {", "event_update_role {",
                "level=10", "event_boss {boss=dragon}", "error_name=E1", "product_id=p.gold", "event_game", "event_mission", "event_logout"}) {
            assertLog("FYData", e);
        }
        // getDiviceId is spelled as the API has it and must give FYData's device id.
        assertEquals(FYData.getInstance().getDeviceId(host.top()), sdk.getDiviceId(host.top()));
    }

    @Test
    public void roleInfoAndPlayerInfoReachTheUserCentre() throws Exception {
        demoLogin();
        SDKUserCenterInfo player = new SDKUserCenterInfo();
        player.setPlayerId("r9");
        player.setPlayerName("勇者");
        player.setPlayerLevel("30");
        player.setVipLevel("2");
        player.setServerId("s3");
        SDKAccount.getInstance().doUserCenterWithInfo(host.top(), player);
        host.settle();
        assertTrue(host.screen(), host.top() instanceof FYPageActivity);
        assertEquals("r9", FYUserCenterInfo.getInstance().getPlayer_id());
        assertEquals("勇者", FYUserCenterInfo.getInstance().getPlayer_name());
        host.top().finish();
        host.settle();

        // The role from doCollectInfo is what 用户中心 passes for app id 20023.
        String appId = SDKConfig.FY_PLATFORM_APPID;
        try {
            SDKConfig.FY_PLATFORM_APPID = "20023";
            HashMap<String, String> role = new HashMap<>();
            role.put("roleId", "r7");
            role.put("roleName", "剑客");
            // Empty level: the user centre is expected to show "1" for it.
            role.put("roleLevel", "");
            role.put("serverId", "1");
            role.put("serverName", "一区");
            role.put("roleTime", "");
            SDKAccount.getInstance().doCollectInfo(host.top(), role);
            // For app id 20023, the role collected above is what this button hands to the user
            // centre.
            host.tap("用户中心");
            assertTrue(host.top() instanceof FYPageActivity);
            assertEquals("r7", FYUserCenterInfo.getInstance().getPlayer_id());
            assertEquals("剑客", FYUserCenterInfo.getInstance().getPlayer_name());
            assertEquals("an empty level counts as 1", "1", FYUserCenterInfo.getInstance().getPlayer_level());
            // The server id getter is expected to give the server name, not "1".
            assertEquals("一区", FYUserCenterInfo.getInstance().getServer_id());
        } finally {
            SDKConfig.FY_PLATFORM_APPID = appId;
        }
    }

    @Test
    public void unityBridgeRunsTheSdkAndHearsEveryEvent() throws Exception {
        host.launch(QSMainActivity.class);
        // Creating the game activity alone must log the crash report setup.
        assertLog("CrashReport", "initCrashReport");
        // call tries the top activity's public methods first, then AndroidOSHelper's statics, and
        // settles afterwards.
        host.call(AndroidOSHelper.class, "FYSDKBridgeDoInit", "{\"game_version\":\"1.0\"}");
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.InitCallback({\"code\":0"));

        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "enterGame", "{\"pid\":\"p1\",\"sid\":\"5\"}");
        assertLog("FYData", "pid=p1");
        assertEquals(FYData.getInstance().getDeviceId(host.top()),
                host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "getDiviceId", "{}"));

        // No demoLogin here; the guard may still hold a click from an earlier test.
        clearRepeatGuard();
        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doLogin", "{}");
        login();
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.LoginCallback({\"code\":0"));

        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doPay",
                "{\"order_id\":\"g1\",\"amount\":\"6\",\"product_name\":\"Gold\",\"notify_uri\":\"http://n\"}");
        assertTrue(host.top() instanceof FYWebPageActivity);
        String url = shadowOf(host.webView()).getLastLoadedUrl();
        assertTrue(url, url.contains("product_name=Gold") && url.contains("app_order_id=g1"));
        // Calls postMessage on the FYJSBridge interface as the page's script would; success
        // reports code 0 with the order id g1.
        host.js("postMessage", "paySuccessAction", "{}");
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.PayCallback({\"code\":0,\"data\":{\"order_id\":\"g1\"}})"));
        host.tap("fyPayInfoBarClose");

        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doExitGame", "{}");
        // Code 1, the same code the exit callback has in exitAndLogoutReachTheGame.
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.ExitGameCallback({\"code\":1"));

        // The service bridge returns "" and hands the init JSON to the game unchanged.
        assertEquals("", host.call(AndroidOSHelper.class, "FYServiceBridgeCallFunc", "doServiceInit", "{\"k\":\"v\"}"));
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.ServiceInitCallback({\"k\":\"v\"})"));
        host.call(AndroidOSHelper.class, "FYServiceBridgeCallFunc", "openService", "{\"a\":\"b\"}");
        // find matches text exactly, so the trailing newline of the key=value line is part of the
        // key.
        assertNotNull(host.screen(), host.find("a=b\n"));
    }

    @Test
    public void bridgeDispatchOnUnknownNamesBadJsonAndTheOtherNames() throws Exception {
        host.launch(QSMainActivity.class);
        host.call(AndroidOSHelper.class, "FYSDKBridgeDoInit", "{}");
        // Snapshot of the game's callbacks so far; neither failing call below may add to them.
        String before = unity();
        assertEquals("", host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "noSuchCall", "{}"));
        assertLog("FYSDK", "unknown function noSuchCall");
        assertEquals("", host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doExitGame", "not json"));
        // Unparseable JSON is rejected and logged before the named function runs.
        assertLog("FYSDK", "bad json not json");
        assertEquals("nothing reached the game", before, unity());

        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "logIap", "{\"currency\":\"CNY\",\"product_id\":\"p9\",\"item_number\":\"1\",\"price\":\"6\"}");
        assertLog("FYData", "product_id=p9");
        // The nested data object is logged in the same map form as recordEvent's HashMap.
        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "recordEvent", "{\"event\":\"event_x\",\"data\":{\"k\":\"v\"}}");
        assertLog("FYData", "event_x {k=v}");
        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doUserCenterWithInfo", "{\"player_id\":\"u5\",\"player_name\":\"n\"}");
        assertEquals("u5", FYUserCenterInfo.getInstance().getPlayer_id());
        host.top().finish();
        // The user-centre page is closed so the pay result below is read on the game screen.
        host.settle();
        // Without product_name, doPay still runs (SpecialParam carries ""), and no order id fails in base.
        host.call(AndroidOSHelper.class, "FYSDKBridgeCallFunc", "doPay", "{\"amount\":\"6\"}");
        // Code 5 is what a pay without an order id reports.
        assertTrue(unity(), unity().contains("FYSDKBridgeCallback.PayCallback({\"code\":5"));
    }

    @Test
    public void androidOsHelperWorksOnUnitysCurrentActivity() throws Exception {
        QSMainActivity game = host.launch(QSMainActivity.class);
        // Marks the toasts so far as seen, so later checks see only new ones.
        host.newToasts();
        host.call(AndroidOSHelper.class, "CallUnityFunc", "Hero", "Jump", "3");
        assertTrue(unity(), unity().contains("Hero.Jump(3)"));
        // "true" becomes a boolean if the method takes one; the text shown must be the first
        // argument.
        host.call(AndroidOSHelper.class, "ShowToast", "你好", "true");
        assertEquals(Arrays.asList("你好"), host.newToasts());
        // Reading the serial must show no toast.
        host.call(AndroidOSHelper.class, "GetCPUSerial");
        assertTrue(host.newToasts().isEmpty());

        // The directory starts owner-only; the check below needs a POSIX file system.
        File dir = Files.createTempDirectory("i8", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------"))).toFile();
        host.call(AndroidOSHelper.class, "UpdateDirPermission", dir.getPath());
        assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.toPath())));

        // The permission is granted first so the IMEI read can go through to the shadow
        // TelephonyManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", host.call(AndroidOSHelper.class, "GetDeviceIMEI"));

        host.call(AndroidOSHelper.class, "Share2MM", "看我的战绩");
        // The share opens a chooser, which no activity here answers, so it is only recorded as
        // text.
        String share = host.intents().get(host.intents().size() - 1);
        assertTrue(share, share.contains("android.intent.action.CHOOSER"));

        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // No alarm beforehand, so a non-null one afterwards was set by Restart.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Restart must schedule an alarm, finish the game and kill the process; ShadowProcess only
        // records the kill.
        host.call(AndroidOSHelper.class, "Restart", "500");
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

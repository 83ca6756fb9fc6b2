package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brivania.platform.SDKAccount;
import com.brivania.platform.base.bean.SDKUser;
import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.base.listener.SDKListener;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.page.FYPhoneLoginPage;
import com.brivania.platform.page.FYWelcomeView;
import com.brivania.platform.page.FySwitchAccountView;
import com.brivania.platform.replace.SDKContainer;
import com.brivania.platform.service.SDKResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Issue #3: the login pages — welcome, fast login, switch account, phone-account login, cancel. */
public class LoginTest extends HostCase {

    private final List<SDKResponse> logins = new ArrayList<>();

    /** Records what reaches the game's loginCallback, and clears the 2 s double-tap window left by earlier tests. */
    @Before
    public void watchLogins() throws Exception {
        Field f = SDKAccount.class.getDeclaredField("listener");
        f.setAccessible(true);
        SDKListener game = (SDKListener) f.get(SDKAccount.getInstance());
        f.set(SDKAccount.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SDKListener.class}, (p, m, a) -> {
            if (m.getName().equals("loginCallback")) logins.add((SDKResponse) a[0]);
            return m.invoke(game, a);
        }));
        Field t = SDKContainer.class.getDeclaredField("lastClickTime");
        t.setAccessible(true);
        t.setLong(null, 0);
    }

    @Test
    public void welcomePageLogsInWithAccountAndPassword() throws Exception {
        host.tap("用户登陆");
        host.waitFor(2500);
        assertTrue(page() instanceof FYWelcomeView);
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");

        SDKResponse r = lastLogin();
        assertEquals(SDKResponse.SUCCESS, r.getCode());
        assertEquals("100001", r.getData("uid"));
        assertEquals(FYUserData.getInstence().getUuid(), r.getData("uuid"));
        assertEquals(32, ((String) r.getData("uuid")).length());
        assertEquals(FYUserData.getInstence().getSessionid(), r.getData("token"));
        assertEquals(SDKConfig.FY_PLATFORM_NAME, r.getData("platform"));
        assertEquals("demo", r.getData("nickname"));
        assertEquals("demo", r.getData("username"));
        assertEquals("100001", SDKUser.getInstance().getUid());
        assertTrue(saved().has("demo"));
        assertTrue(host.newToasts().contains("欢迎回来，demo"));
        assertTrue(host.top() instanceof MainActivity);
        assertLogged("0--");
    }

    @Test
    public void savedAccountLogsInOnTheFastPageAndARejectedTokenReturnsToWelcome() throws Exception {
        openLogin();
        welcomeLogin("demo", "demo123");
        host.tap("用户登陆");
        host.waitFor(2500);
        assertEquals(1, served("user/login/fast"));
        assertEquals(2, logins.size());
        assertEquals(SDKResponse.SUCCESS, lastLogin().getCode());
        assertEquals("demo", lastLogin().getData("username"));
        assertTrue(host.top() instanceof MainActivity);

        Host.stub("POST", "reset", "{}");
        host.newToasts();
        host.tap("用户登陆");
        host.waitFor(2500);
        assertEquals(SDKResponse.LOGIN_FAILURE, lastLogin().getCode());
        assertTrue(host.newToasts().contains("登录已失效，请重新登录"));
        assertTrue(page() instanceof FYWelcomeView);
        assertEquals("demo", text("account_num_input"));
    }

    @Test
    public void switchPagePicksDeletesAndOpensTheOtherLoginPages() throws Exception {
        openLogin();
        welcomeLogin("demo", "demo123");
        host.waitFor(1000);
        host.tap("切换用户");
        assertTrue(page() instanceof FySwitchAccountView);
        host.tap("fyswitchlayout");
        assertTrue(page() instanceof FYWelcomeView);
        welcomeLogin("nophone", "nophone123");
        assertEquals("nophone", lastLogin().getData("username"));
        host.waitFor(1000);

        host.tap("切换用户");
        assertEquals("nophone", text("fyswitch_account_num_input"));
        host.tap("fyswitch_user_selected");
        host.tap("demo");
        assertEquals("demo", text("fyswitch_account_num_input"));
        host.tap("fyswitchLoginButton");
        assertEquals(1, served("user/login/fast"));
        assertEquals(SDKResponse.SUCCESS, lastLogin().getCode());
        assertEquals("demo", lastLogin().getData("username"));
        assertTrue(host.top() instanceof MainActivity);

        host.tap("切换用户");
        assertEquals("demo", text("fyswitch_account_num_input"));
        host.tap("fyswitch_user_selected");
        View row = (View) host.need("nophone").getParent();
        row.findViewById(FYReSourceUtil.getId(row.getContext(), "userdelte")).performClick();
        host.settle();
        host.tap("fylogindeleteok");
        assertFalse(saved().has("nophone"));
        assertTrue(saved().has("demo"));

        host.tap("fyvistorbutton");
        assertTrue(page() instanceof FYPhoneLoginPage);
        host.type("phoneaccount_num_input", "nophone");
        host.type("phonepwd_num_input", "nophone123");
        host.tap("fyphoneLoginButton");
        assertEquals(SDKResponse.SUCCESS, lastLogin().getCode());
        assertEquals("nophone", lastLogin().getData("username"));
        assertTrue(saved().has("nophone"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backOnALoginPageCancelsTheLogin() throws Exception {
        openLogin();
        View root = host.roots().get(host.roots().size() - 1);
        host.back();
        assertEquals(SDKResponse.LOGIN_CANCEL, lastLogin().getCode());
        assertLogged("2--");

        welcomeLogin("demo", "demo123");
        logins.clear();
        host.tap("切换用户");
        assertTrue(page() instanceof FySwitchAccountView);
        host.back();
        assertEquals(SDKResponse.LOGIN_CANCEL, lastLogin().getCode());
        assertTrue(host.top() instanceof MainActivity);
    }

    private void openLogin() {
        host.tap("用户登陆");
        host.waitFor(2500);
    }

    private void welcomeLogin(String account, String password) {
        host.type("account_num_input", account);
        host.type("pwd_num_input", password);
        host.tap("fywelLoginButton");
    }

    private String text(String id) {
        return ((TextView) host.need(id)).getText().toString();
    }

    /** Requests the stand-in has answered on this path since the test's reset. */
    private static int served(String path) throws Exception {
        int n = 0;
        for (String l : Files.readAllLines(Paths.get("target/stub/server.log"))) {
            if (l.contains("stub/reset")) n = 0;
            if (l.contains(" /" + path + " -> ")) n++;
        }
        return n;
    }

    private Fragment page() {
        Activity a = host.top();
        return a.getFragmentManager().findFragmentById(FYReSourceUtil.getId(a, "starslayout"));
    }

    private SDKResponse lastLogin() {
        assertFalse("no loginCallback", logins.isEmpty());
        return logins.get(logins.size() - 1);
    }

    private static JSONObject saved() throws Exception {
        String s = FYUserDataStorage.loadAllUsers(RuntimeEnvironment.getApplication());
        return new JSONObject(s == null || s.isEmpty() ? "{}" : s);
    }
}

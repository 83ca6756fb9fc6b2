/*
 * Drives the SDK's login pages through Host against the stub server and checks what reaches the
 * game. Before each test a proxy is put in front of the SDK's listener. It copies every
 * loginCallback response into logins and forwards all calls, so lastLogin reads the latest result.
 * Pages are told apart by the fragment in the starslayout container, and saved accounts are read
 * back from FYUserDataStorage as JSON. served counts the stub's answers on a path since its last
 * reset. Tests that log in to a second account first wait for the next wall-clock second, so the
 * saved login times differ.
 */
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
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.page.FYPhoneLoginPage;
import com.brivania.platform.page.FYWelcomeView;
import com.brivania.platform.page.FySwitchAccountView;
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

    /**
     * Filled by the proxy in call order. JUnit builds a new test instance for each test, so the
     * list starts empty every time.
     */
    private final List<SDKResponse> logins = new ArrayList<>();

    /** Records what reaches the game's loginCallback. */
    @Before
    public void watchLogins() throws Exception {
        // The SDKAccount singleton's private listener field is read, then replaced by the proxy.
        Field f = SDKAccount.class.getDeclaredField("listener");
        f.setAccessible(true);
        SDKListener game = (SDKListener) f.get(SDKAccount.getInstance());
        // The listener found in the field is kept as game and gets every call, so the demo still
        // logs its callbacks and assertLogged keeps working.
        f.set(SDKAccount.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SDKListener.class}, (p, m, a) -> {
            // Only loginCallback responses are recorded; the other callbacks pass through
            // unrecorded.
            if (m.getName().equals("loginCallback")) logins.add((SDKResponse) a[0]);
            return m.invoke(game, a);
        }));
    }

    @Test
    public void welcomePageLogsInWithAccountAndPassword() throws Exception {
        tapLogin(host);
        // The page is checked only after 2500 ms have passed on the host's clock.
        host.waitFor(2500);
        assertPage(FYWelcomeView.class);
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");

        // Each field of the response is matched against where the SDK keeps the same value: uuid
        // and token against FYUserData, uid against SDKUser, and the platform name against
        // SDKConfig.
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
        // The account is saved under its name, which the fast-login paths in the tests below rely
        // on.
        assertTrue(saved().has("demo"));
        assertTrue(host.newToasts().contains("欢迎回来，demo"));
        assertTrue(host.top() instanceof MainActivity);
        // 0-- is the line the game logs for this successful login; the cancel test looks for 2--
        // instead.
        assertLogged("0--");
    }

    @Test
    public void savedAccountLogsInOnTheFastPageAndARejectedTokenReturnsToWelcome() throws Exception {
        openLogin();
        welcomeLogin("demo", "demo123");
        tapLogin(host);
        host.waitFor(2500);
        // With a saved account, the second tap skips the welcome page: one request on
        // user/login/fast, a second loginCallback, and MainActivity back on top.
        assertEquals(1, served("user/login/fast"));
        assertEquals(2, logins.size());
        assertEquals(SDKResponse.SUCCESS, lastLogin().getCode());
        assertEquals("demo", lastLogin().getData("username"));
        assertTrue(host.top() instanceof MainActivity);

        // After a reset the stub rejects the saved token, so fast login fails with LOGIN_FAILURE
        // and falls back to the welcome page with the account filled in.
        Host.stub("POST", "reset", "{}");
        // Drains earlier toasts, so the contains check below sees only those from this attempt.
        host.newToasts();
        tapLogin(host);
        host.waitFor(2500);
        assertEquals(SDKResponse.LOGIN_FAILURE, lastLogin().getCode());
        assertTrue(host.newToasts().contains("登录已失效，请重新登录"));
        assertPage(FYWelcomeView.class);
        assertEquals("demo", text("account_num_input"));
    }

    @Test
    public void switchPagePicksDeletesAndOpensTheOtherLoginPages() throws Exception {
        openLogin();
        welcomeLogin("demo", "demo123");
        // Without a new second, the next login would share demo's login time and the two saved
        // accounts could not be ordered.
        nextSecond();
        host.tap("切换用户");
        assertPage(FySwitchAccountView.class);
        // fyswitchlayout leaves the switch page for the welcome page, where a second account is
        // added.
        host.tap("fyswitchlayout");
        assertPage(FYWelcomeView.class);
        welcomeLogin("nophone", "nophone123");
        assertEquals("nophone", lastLogin().getData("username"));

        host.tap("切换用户");
        // The switch page opens on the latest login; the dropdown lists the saved accounts by
        // name, and tapping a row fills that account in.
        assertEquals("nophone", text("fyswitch_account_num_input"));
        host.tap("fyswitch_user_selected");
        host.tap("demo");
        assertEquals("demo", text("fyswitch_account_num_input"));
        nextSecond();
        host.tap("fyswitchLoginButton");
        assertEquals(1, served("user/login/fast"));
        assertEquals(SDKResponse.SUCCESS, lastLogin().getCode());
        assertEquals("demo", lastLogin().getData("username"));
        assertTrue(host.top() instanceof MainActivity);

        host.tap("切换用户");
        assertEquals("demo", text("fyswitch_account_num_input"));
        host.tap("fyswitch_user_selected");
        // Deletes nophone through its row's button and confirms it, while demo stays saved.
        deleteRow("nophone");
        host.tap("fylogindeleteok");
        assertFalse(saved().has("nophone"));
        assertTrue(saved().has("demo"));

        // fyvistorbutton opens the phone-account page, and a login there saves nophone again.
        host.tap("fyvistorbutton");
        assertPage(FYPhoneLoginPage.class);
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
        // Back reports LOGIN_CANCEL and the game logs 2--, yet the welcome page stays on top and
        // takes the next login.
        host.back();
        assertEquals(SDKResponse.LOGIN_CANCEL, lastLogin().getCode());
        assertLogged("2--");
        assertPage(FYWelcomeView.class);

        welcomeLogin("demo", "demo123");
        // Cleared so that lastLogin below can only be the callback caused by back on the switch
        // page.
        logins.clear();
        host.tap("切换用户");
        assertPage(FySwitchAccountView.class);
        host.back();
        assertEquals(SDKResponse.LOGIN_CANCEL, lastLogin().getCode());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void welcomePageChecksItsFieldsBeforeSendingAndShowsTheServersRefusal() throws Exception {
        openLogin();
        // The same button is checked after each edit: it is enabled only while both fields hold
        // text.
        View button = host.need("fywelLoginButton");
        assertFalse(button.isEnabled());
        host.type("account_num_input", "demo");
        assertFalse(button.isEnabled());
        host.type("pwd_num_input", "wrong");
        assertTrue(button.isEnabled());
        host.type("account_num_input", "");
        assertFalse(button.isEnabled());
        host.newToasts();
        // The tap on the disabled button still gives the toast for the empty field, and no request
        // is sent.
        host.tap("fywelLoginButton");
        assertEquals(List.of("账号不能为空"), host.newToasts());
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "");
        host.tap("fywelLoginButton");
        assertEquals(List.of("密码不能为空"), host.newToasts());
        // The match needs " /user/login -> ", so requests on user/login/fast are never counted
        // here.
        assertEquals(0, served("user/login"));

        host.type("pwd_num_input", "wrong");
        host.tap("fywelLoginButton");
        assertEquals(1, served("user/login"));
        assertEquals(List.of("密码错误"), host.newToasts());
        // A refused password brings no callback, saves nothing and enables the button again.
        assertTrue(logins.isEmpty());
        assertFalse(saved().has("demo"));
        assertTrue(button.isEnabled());
        assertPage(FYWelcomeView.class);
    }

    @Test
    public void fastLoginTakesTheLatestAccountAndDeletingTheLastSavedAccountClearsAll() throws Exception {
        openLogin();
        welcomeLogin("demo", "demo123");
        nextSecond();
        host.tap("切换用户");
        host.tap("fyswitchlayout");
        welcomeLogin("nophone", "nophone123");
        // The auto-login store holds only the latest account: after demo then nophone, its keys
        // are just ["nophone"], which fast login then uses.
        assertEquals("[\"nophone\"]", keys(FYUserDataStorage.loadAutoLoginUsers(RuntimeEnvironment.getApplication())));
        tapLogin(host);
        host.waitFor(2500);
        assertEquals(1, served("user/login/fast"));
        assertEquals("nophone", lastLogin().getData("username"));

        host.tap("切换用户");
        host.tap("fyswitch_user_selected");
        deleteRow("demo");
        // fylogincancelok closes the delete dialog without deleting.
        host.tap("fylogincancelok");
        assertTrue(saved().has("demo"));
        host.tap("fyswitch_user_selected");
        deleteRow("demo");
        host.tap("fylogindeleteok");
        host.tap("fyswitch_user_selected");
        deleteRow("nophone");
        host.tap("fylogindeleteok");
        // Once the last account is deleted, both stores are empty and the welcome page replaces
        // the switch page.
        assertEquals(0, saved().length());
        assertEquals("", FYUserDataStorage.loadAutoLoginUsers(RuntimeEnvironment.getApplication()));
        assertPage(FYWelcomeView.class);
    }

    @Test
    public void aBadReplyFailsTheLoginWithTheNetworkMessage() throws Exception {
        openLogin();
        // From here the stub breaks its reply on user/login: the login fails with the network
        // toast, no callback, and the button enabled again.
        Host.stub("POST", "break?path=user/login", "");
        welcomeLogin("demo", "demo123");
        assertEquals(List.of("网络不给力"), host.newToasts());
        assertTrue(logins.isEmpty());
        assertTrue(host.need("fywelLoginButton").isEnabled());

        // The reset clears the break, so this welcome login succeeds and saves demo for the fast
        // login below.
        Host.stub("POST", "reset", "");
        welcomeLogin("demo", "demo123");
        Host.stub("POST", "break?path=user/login/fast", "");
        host.newToasts();
        tapLogin(host);
        host.waitFor(2500);
        assertEquals(SDKResponse.LOGIN_FAILURE, lastLogin().getCode());
        assertTrue(host.newToasts().contains("网络异常，请重试"));
        // Unlike a rejected token, a broken fast-login reply reopens the welcome page with the
        // account field empty.
        assertPage(FYWelcomeView.class);
        assertEquals("", text("account_num_input"));
    }

    private void openLogin() throws Exception {
        tapLogin(host);
        host.waitFor(2500);
    }


    /** Saved accounts are ordered by their login time in wall-clock seconds: lets the next second begin. */
    private static void nextSecond() throws InterruptedException {
        // The time is compared as a string and polled every 20 ms until it changes.
        String now = FYPlatformUtils.getSystemTime();
        while (now.equals(FYPlatformUtils.getSystemTime())) Thread.sleep(20);
    }

    private void welcomeLogin(String account, String password) {
        host.type("account_num_input", account);
        host.type("pwd_num_input", password);
        host.tap("fywelLoginButton");
    }

    /** Taps the delete button on the dropdown row of this account. */
    private void deleteRow(String account) {
        // The account's text view sits in its dropdown row, so its parent is that row, and the
        // delete button is searched only inside it.
        View row = (View) host.need(account).getParent();
        row.findViewById(FYReSourceUtil.getId(row.getContext(), "userdelte")).performClick();
        // Runs what the click posted, so the confirm buttons can be tapped next.
        host.settle();
    }

    private static String keys(String saved) throws Exception {
        // Returns the object's names as a JSON array string, for example ["nophone"] for
        // {"nophone":...}.
        return new JSONObject(saved).names().toString();
    }

    private String text(String id) {
        return ((TextView) host.need(id)).getText().toString();
    }

    /** Requests the stand-in has answered on this path since the test's reset. */
    private static int served(String path) throws Exception {
        int n = 0;
        // Reads the whole stub log on every call.
        for (String l : Files.readAllLines(Paths.get("target/stub/server.log"))) {
            // A reset line sets the count back to 0, so only answers after the latest reset count:
            // a log of fast, reset, fast gives 1.
            if (l.contains("stub/reset")) n = 0;
            if (l.contains(" /" + path + " -> ")) n++;
        }
        return n;
    }

    private void assertPage(Class<?> page) {
        // On failure, the message shows the screen and the game log.
        assertTrue(host.screen() + game(), page.isInstance(page()));
    }

    private Fragment page() {
        Activity a = host.top();
        // The page is the fragment held by the top activity's starslayout container.
        return a.getFragmentManager().findFragmentById(FYReSourceUtil.getId(a, "starslayout"));
    }

    private SDKResponse lastLogin() {
        // Fails with a plain message, not an index error, when no login reached the game.
        assertFalse("no loginCallback", logins.isEmpty());
        return logins.get(logins.size() - 1);
    }

    private static JSONObject saved() throws Exception {
        String s = FYUserDataStorage.loadAllUsers(RuntimeEnvironment.getApplication());
        // A null or empty store reads as an empty object, so has() and length() still work.
        return new JSONObject(s == null || s.isEmpty() ? "{}" : s);
    }
}

/*
 * Checks the real-name page that follows a welcome-page login, under switches sent to the stub
 * through config. Pages are compared by simple class name with RegisterTest's helpers, and the
 * game's login result is read from the FYSDK log: 0-- where the login is reported, 2-- where it is
 * cancelled. The tests cover a forced check, an unforced one, logins counted below
 * identityauth_times, and a visitor login.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivania.platform.model.FYUserData;

import org.junit.Test;

import java.util.Arrays;

/** The real-name check after a login, as the stand-in's switches ask for it. */
public class RealNameTest extends HostCase {

    /**
     * The notice is found by its text, so a null find means the dialog is closed.
     */
    private static final String NOTICE = "根据国家规定，需完成实名认证后才能进入游戏";

    private void assertPage(String name) {
        RegisterTest.assertPage(host, name);
    }

    @Test
    public void forcedCheckCancelsTheLoginThenTheFormCompletesIt() throws Exception {
        config("{\"identityauth_times\":0,\"force_identityauth\":1}");
        RegisterTest.openWelcome(host);
        RegisterTest.login(host, "demo", "demo123");
        assertPage("FYRealNameView");
        // A forced check reports the login to the game as a cancel, and 0-- is not logged until
        // the form succeeds.
        assertEquals("2--", game().get(game().size() - 1));
        assertFalse(game().contains("0--"));

        // Skipping or closing shows the notice; back does nothing: the page stays.
        for (String skip : new String[] {"nexttime", "fyRealnameClose"}) {
            host.tap(skip);
            assertNotNull(skip, host.find(NOTICE));
            host.tap("确定");
            assertNull(host.find(NOTICE));
            assertPage("FYRealNameView");
        }
        // Neither the page's back button nor the system back leaves the page.
        host.tap("fyRealNameBack");
        host.back();
        assertPage("FYRealNameView");

        host.type("realname_input", "张三");
        host.type("realnametext", "110101199001011234");
        // A valid form reports the login (0--), returns to MainActivity and marks the user as
        // real-named.
        host.tap("shimingfz");
        assertTrue(game().toString(), game().contains("0--"));
        assertPage("MainActivity");
        assertEquals("1", FYUserData.getInstence().getIsRealName());
        assertTrue(host.newToasts().contains("实名制认证成功"));
    }

    @Test
    public void unforcedCheckReportsTheLoginFirstAndTheFormChecksNameAndId() throws Exception {
        config("{\"identityauth_times\":0,\"force_identityauth\":0}");
        RegisterTest.openWelcome(host);
        RegisterTest.login(host, "demo", "demo123");
        assertPage("FYRealNameView");
        // Unforced, the login reaches the game before the page shows, and no cancel is logged.
        assertTrue(game().toString(), game().contains("0--"));
        assertFalse(game().contains("2--"));
        host.newToasts();

        host.tap("shimingfz");
        assertEquals(Arrays.asList("姓名不能为空"), host.newToasts());
        // A name of spaces counts as empty.
        host.type("realname_input", "  ");
        host.tap("shimingfz");
        assertEquals(Arrays.asList("姓名不能为空"), host.newToasts());
        host.type("realname_input", "张三");
        host.tap("shimingfz");
        // The name is checked before the id number.
        assertEquals(Arrays.asList("身份证号码不能为空"), host.newToasts());
        // A rejected token: the server's message, and the page stays for another try.
        FYUserData.getInstence().setToken("expired");
        host.type("realnametext", "110101199001011234");
        host.tap("shimingfz");
        assertEquals(Arrays.asList("登录已失效，请重新登录"), host.newToasts());
        assertPage("FYRealNameView");
        // After the refusal the button is enabled again and the user is still not real-named.
        assertTrue(host.need("shimingfz").isEnabled());
        assertEquals("0", FYUserData.getInstence().getIsRealName());

        // When the check is unforced, nexttime closes the page with no notice.
        host.tap("nexttime");
        assertNull(host.find(NOTICE));
        assertPage("MainActivity");
    }

    @Test
    public void loginsUpToIdentityauthTimesSkipTheCheck() throws Exception {
        // The seeded account's first login is its login 1.
        config("{\"identityauth_times\":1,\"force_identityauth\":1}");
        RegisterTest.openWelcome(host);
        RegisterTest.login(host, "demo", "demo123");
        assertPage("MainActivity");
        assertTrue(game().toString(), game().contains("0--"));
    }

    @Test
    public void visitorsSkipTheCheckWhenVisitorIdentityauthIsOff() throws Exception {
        config("{\"identityauth_times\":0,\"force_identityauth\":1,\"visitor_identityauth\":0}");
        RegisterTest.openWelcome(host);
        // A visitor account is made through the visitor pages and logged in with no real-name
        // page, no cancel and a reported login.
        host.tap("fyvistorbutton");
        host.tap("fyvistorregister");
        host.tap("deleteok");
        assertPage("MainActivity");
        assertTrue(game().toString(), game().contains("0--"));
        assertFalse(game().contains("2--"));
    }
}

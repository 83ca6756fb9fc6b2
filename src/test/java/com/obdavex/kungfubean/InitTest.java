/*
 * Checks the demo's start-up against the stub server. The first test reads the screen's buttons,
 * the game's FYSDK log and the config singletons after launch. The second calls the config
 * request's completion handler by reflection with a reply that has no status, and reads the values
 * it falls back to.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InitTest extends HostCase {

    @Test
    public void startShowsTheButtonsAndInitReachesTheGameWithTheServersSwitches() {
        for (String b : new String[] {"用户登陆", "用户退出", "切换用户", "用户支付", "工具栏开", "用户中心", "进入游戏"}) {
            assertNotNull(b, host.find(b));
        }
        // The SDK init that launch runs ends in a callback the demo logs, so this line shows that
        // init reached the game.
        assertLogged("#single sdk uuid");
        assertEquals("10001", SDKConfig.FY_PLATFORM_APPID);
        FYToolBarConfigHolder config = FYToolBarConfigHolder.getInstance();
        assertEquals("0", config.getStatus());
        assertEquals("1", config.getService_switch());
    }

    @Test
    public void configReplyWithoutAnIntegerStatusFallsBackToTheDefaults() throws Exception {
        FYToolBarConfigHolder config = FYToolBarConfigHolder.getInstance();
        Class<?> req = Class.forName(FYToolBarConfigHolder.class.getName() + "$FYToolBarReq");
        // The constructor is looked up with the holder first and a Context second, and it is built
        // with the holder singleton and the application.
        Constructor<?> c = req.getDeclaredConstructor(FYToolBarConfigHolder.class, android.content.Context.class);
        c.setAccessible(true);
        Method done = req.getDeclaredMethod("onPostExecute", Map.class);
        done.setAccessible(true);
        Map<String, Object> reply = new HashMap<>();
        reply.put("message", "ok");
        // Calling onPostExecute directly runs only the reply handling, with no request sent, on a
        // map that holds a message but no status.
        done.invoke(c.newInstance(config, RuntimeEnvironment.getApplication()), reply);
        // These are the holder's values when no integer status arrives; they differ from the ones
        // the first test reads after the stub's reply.
        assertEquals("99", config.getStatus());
        assertEquals("0", config.getService_switch());
    }
}

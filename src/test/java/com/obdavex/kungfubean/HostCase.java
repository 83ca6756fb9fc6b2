package com.obdavex.kungfubean;

import static org.junit.Assert.assertTrue;

import com.brivania.platform.model.FYUserData;
import com.brivania.platform.replace.SDKContainer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests: a fresh stand-in server state and a logged-out SDK, the demo screen launched
 * through {@link Host} as ./run launches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {

    protected Host host;

    @Before
    public void startDemo() throws Exception {
        Host.stub("POST", "reset", "{}");
        FYUserData.getInstence().clear();
        host = new Host();
        host.launch(MainActivity.class);
    }

    /**
     * 用户登陆. The SDK ignores a tap within 2 s of the last by the wall clock, which the host's
     * fake clock does not move: a person waits that long, so the window is cleared here.
     */
    protected static void tapLogin(Host host) {
        try {
            Field t = SDKContainer.class.getDeclaredField("lastClickTime");
            t.setAccessible(true);
            t.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        host.tap("用户登陆");
    }

    /** Merges switches into the stand-in's api/config, then re-runs the SDK init that fetches them. */
    protected void config(String json) throws Exception {
        Host.stub("POST", "config", json);
        host.launch(MainActivity.class);
    }

    /** The game listener's log lines (MainActivity logs every callback under FYSDK). */
    protected static List<String> game() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FYSDK")) out.add(l.msg);
        return out;
    }

    protected static void assertLogged(String part) {
        for (String l : game()) if (l.contains(part)) return;
        assertTrue("game listener never logged " + part + " in " + game(), false);
    }
}

package com.obdavex.kungfubean;

import static org.junit.Assert.assertTrue;

import com.brivania.platform.model.FYUserData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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

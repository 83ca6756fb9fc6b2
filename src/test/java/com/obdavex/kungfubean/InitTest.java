package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brivania.platform.base.config.SDKConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;

import org.junit.Test;

public class InitTest extends HostCase {

    @Test
    public void startShowsTheButtonsAndInitReachesTheGameWithTheServersSwitches() {
        for (String b : new String[] {"用户登陆", "用户退出", "切换用户", "用户支付", "工具栏开", "用户中心", "进入游戏"}) {
            assertNotNull(b, host.find(b));
        }
        assertLogged("#single sdk uuid");
        assertEquals("10001", SDKConfig.FY_PLATFORM_APPID);
        FYToolBarConfigHolder config = FYToolBarConfigHolder.getInstance();
        assertEquals("0", config.getStatus());
        assertEquals("1", config.getService_switch());
    }
}

package com.brivania.platform.base.bean;

/**
 * Init settings the game passes to SDKAccount.doInit.
 */
public class SDKInitInfo {

    private String gameVersion = "";

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}

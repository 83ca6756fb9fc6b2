/*
 * Mutable holder of five player values, all kept as text; each getter returns exactly what its
 * setter last stored.
 */
package com.brivania.platform.base.bean;

/**
 * Player values the game passes to SDKAccount.doUserCenterWithInfo.
 */
public class SDKUserCenterInfo {

    /**
     * Every field starts as "", so a value that was never set reads as empty text rather than
     * null; a setter passed null does store null.
     */
    private String playerId = "";
    private String playerLevel = "";
    private String playerName = "";
    private String vipLevel = "";
    private String serverId = "";

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public void setPlayerLevel(String playerLevel) {
        this.playerLevel = playerLevel;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}

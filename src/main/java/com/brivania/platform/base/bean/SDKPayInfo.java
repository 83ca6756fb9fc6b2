/*
 * One order, as plain strings, built in SDKBase.callFunc from the Unity JSON and checked in doPay,
 * which needs only the order id to be non-empty. On success doPay copies amount and notifyUri into
 * the response; the callback gets the whole object either way.
 */
package com.brivania.platform.base.bean;

/**
 * Order the game passes to SDKAccount.doPay; the order id comes from the game's server.
 */
public class SDKPayInfo {

    /**
     * Each field starts as "", so a value that is never set reads back as "" rather than null.
     * userId and username have setters but no getters in this class.
     */
    private String userId = "";
    private String username = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String productId = "";
    /**
     * From the bridge this comes from the nested SpecialParam object, not from a top-level key.
     */
    private String productName = "";
    /**
     * Kept as text; doPay passes it on without parsing it as a number.
     */
    private String amount = "";
    /**
     * doPay treats null or "" as no order and reports PAY_FAILURE, so an object whose order id was
     * never set always fails.
     */
    private String orderId = "";
    /**
     * Goes into the success response under notify_uri.
     */
    private String notifyUri = "";
    private String ext = "";
    private String vipLevel = "";
    private String coinType = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNotifyUri() {
        return notifyUri;
    }

    public void setNotifyUri(String notifyUri) {
        this.notifyUri = notifyUri;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }
}

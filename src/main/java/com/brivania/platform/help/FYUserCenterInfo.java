/*
 * Process-wide store of the signed-in user's profile and the current player's values, read and
 * written through one lazily created instance. Setters keep exactly what they are given, and no
 * method here clears the fields, so after an account switch the old values stay until each setter
 * is called again.
 */
package com.brivania.platform.help;

/**
 * The current user's profile from user/me, plus the game's player info for the user centre pages.
 * All values are text; "" until set, except qq_bind, wechat_bind and enable_unbind_thirdparty,
 * which start at "0".
 */
public class FYUserCenterInfo {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FYUserCenterInfo instance;

    /**
     * Fields start as "" so that getters return empty text, not null, before any profile is
     * loaded.
     */
    private String uid = "";
    private String username = "";
    private String mobile = "";
    private String email = "";
    private String name = "";
    private String nickname = "";
    private String identity_no = "";
    /**
     * The flags are text, so they are tested by string comparison; if a setter is passed null, the
     * getter returns null and calling equals on that result throws NullPointerException.
     */
    private String qq_bind = "0";
    private String wechat_bind = "0";
    private String app_login_times = "";
    private String is_visitor = "";
    private String status = "";
    private String message = "";
    private String show_modify_pwd = "";
    private String enable_unbind_thirdparty = "0";
    private String player_id = "";
    private String player_name = "";
    private String server_id = "";
    private String vipvel = "";
    private String player_level = "";

    private FYUserCenterInfo() {
    }

    public static FYUserCenterInfo getInstance() {
        if (instance == null) {
            instance = new FYUserCenterInfo();
        }
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdentity_no() {
        return identity_no;
    }

    public void setIdentity_no(String identity_no) {
        this.identity_no = identity_no;
    }

    public String getQq_bind() {
        return qq_bind;
    }

    public void setQq_bind(String qq_bind) {
        this.qq_bind = qq_bind;
    }

    public String getWechat_bind() {
        return wechat_bind;
    }

    public void setWechat_bind(String wechat_bind) {
        this.wechat_bind = wechat_bind;
    }

    public void setApp_login_times(String app_login_times) {
        this.app_login_times = app_login_times;
    }

    public void setIs_visitor(String is_visitor) {
        this.is_visitor = is_visitor;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow_modify_pwd(String show_modify_pwd) {
        this.show_modify_pwd = show_modify_pwd;
    }

    /**
     * A text flag like the bind flags, so it has a defined "0" value before any profile arrives,
     * rather than "".
     */
    public String getEnable_unbind_thirdparty() {
        return enable_unbind_thirdparty;
    }

    public void setEnable_unbind_thirdparty(String enable_unbind_thirdparty) {
        this.enable_unbind_thirdparty = enable_unbind_thirdparty;
    }

    /**
     * The player getters return what the game last set through the player setters; they stay ""
     * until then, whatever account fields have been filled in.
     */
    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getVipvel() {
        return vipvel;
    }

    public void setVipvel(String vipvel) {
        this.vipvel = vipvel;
    }

    public String getPlayer_level() {
        return player_level;
    }

    public void setPlayer_level(String player_level) {
        this.player_level = player_level;
    }
}

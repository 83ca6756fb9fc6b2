/*
 * One user per process, made on the first getInstance call; uid and uuid stay "" until a login
 * replaces them.
 */
package com.brivania.platform.base.bean;

/**
 * The logged-in platform user, filled by SDKBase.checkLogin.
 */
public class SDKUser {

    private static SDKUser instance;

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static SDKUser getInstance() {
        if (instance == null) {
            instance = new SDKUser();
        }
        return instance;
    }

    private String uid = "";
    private String uuid = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

package com.brivania.platform.base.listener;

/**
 * Receives SDK results for the Unity bridge: the event name (such as "LoginCallback") and the
 * response as JSON text.
 */
public interface SDKBridgeCallback {

    void callback(String funcName, String infoJson);
}

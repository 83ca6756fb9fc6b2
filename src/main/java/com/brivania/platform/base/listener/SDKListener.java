/*
 * Eight results for the game, each a single SDKResponse; unlike the container callbacks it has
 * pausePageCallback and no switch-account, user-centre or lifecycle methods.
 */
package com.brivania.platform.base.listener;

import com.brivania.platform.service.SDKResponse;

/**
 * The game's listener: the SDK results it is told about.
 */
public interface SDKListener {

    void initCallback(SDKResponse resp);

    void loginCallback(SDKResponse resp);

    void logoutCallback(SDKResponse resp);

    void payCallback(SDKResponse resp);

    void pausePageCallback(SDKResponse resp);

    void exitGameCallback(SDKResponse resp);

    void antiAddictionCallback(SDKResponse resp);

    void checkChargeCallback(SDKResponse resp);
}

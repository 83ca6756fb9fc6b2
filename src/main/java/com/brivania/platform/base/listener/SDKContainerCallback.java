/*
 * Container-level results: every method takes only an SDKResponse, with no Activity or input
 * objects, so whatever the receiver needs has to be inside that response. It has
 * checkChargeCallback, which SDKBaseCallback lacks, and it has no check-login result.
 */
package com.brivania.platform.base.listener;

import com.brivania.platform.service.SDKResponse;

/**
 * Results of SDKContainer, one method for each container event.
 */
public interface SDKContainerCallback {

    void initCallback(SDKResponse conInfo);

    void loginCallback(SDKResponse conInfo);

    void logoutCallback(SDKResponse conInfo);

    void switchAccountCallback(SDKResponse conInfo);

    void payCallback(SDKResponse conInfo);

    void settingCallback(SDKResponse conInfo);

    void userCenterCallback(SDKResponse conInfo);

    void antiAddictionCallback(SDKResponse conInfo);

    void collectInfoCallback(SDKResponse conInfo);

    void exitGameCallback(SDKResponse conInfo);

    void onCreateCallback(SDKResponse conInfo);

    void onStartCallback(SDKResponse conInfo);

    void onResumedCallback(SDKResponse conInfo);

    void onPausedCallback(SDKResponse conInfo);

    void onStopCallback(SDKResponse conInfo);

    void onDestroyCallback(SDKResponse conInfo);

    void onActivityResultCallback(SDKResponse conInfo);

    void onNewIntentCallback(SDKResponse conInfo);

    void onRestartCallback(SDKResponse conInfo);

    void checkChargeCallback(SDKResponse conInfo);

    /**
     * Named without the Callback suffix that the other methods use.
     */
    void userCenterWithInfo(SDKResponse conInfo);
}

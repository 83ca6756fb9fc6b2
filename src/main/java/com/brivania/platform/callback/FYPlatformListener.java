package com.brivania.platform.callback;

import com.brivania.platform.model.FYUserInfo;

/**
 * Events of the platform pages (init, login, logout, pay) for the SDK container.
 */
public interface FYPlatformListener {

	void paySuccess();

	void payFailure();

	void payCancel();

	void logoutFinish();

	void loginSuccess(FYUserInfo userInfo);

	void loginFailure();

	void loginCancel();

	void initFinish();
}

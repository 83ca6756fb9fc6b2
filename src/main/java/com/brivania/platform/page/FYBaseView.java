/*
 * Base fragment for login pages that share one login-result handler. The handler copies the
 * response into the user data object, stores it, and then either finishes with loginSuccess or
 * moves to the real-name screen. It follows the same decision tree as FYBaseAutoLoginView, but it
 * null-checks most listener calls, compares the forced-verification setting as a string, and reads
 * the SDK level through getSDK. The fragment switching helpers differ only in whether the
 * replacement is added to the back stack.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivania.platform.application.FYAppliction;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUserInfo;
import com.brivania.platform.view.widget.FYHelloBar;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYBaseView extends Fragment {
	/**
	 * Separate from the flag of the same name in FYBaseAutoLoginView. It is static, so it is
	 * shared by all FYBaseView instances, and it is set to true after each login result.
	 */
	public static boolean backButtonEnableFlag = false;// 返回按钮事件可用标志

	private Context context;

	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns Fragment's default, which is null, so no view is created unless a subclass
		// overrides this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Context getContexts() {
		// Before onAttach has run, the application instance is returned as the context.
		return activity == null ? FYAppliction.getInstance() : context;
	}

	/**
	 * Fragment与Activity发生关联时调用。
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity;
	}

	/**
	 * Fragment被创建时调用。
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Pops the top back-stack entry, reversing the last switchFragment.
	 */
	class fybackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getActivity().getFragmentManager().popBackStack();
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void loginSuceess(Map<String, String> result){
		JSONObject resultObject = new JSONObject(result);
		// Without an object under data, data is null here; below KitKat it is rebuilt from the raw
		// map.
		JSONObject data = resultObject.optJSONObject("data");

		JSONObject extra = null;
		// getSDK reads Build.VERSION.SDK_INT. In the manual branch any exception is only printed;
		// extra is assigned last, so it then stays null and the login count falls back to "1".
		if (getSDK() < Build.VERSION_CODES.KITKAT) {
            try {
                Map<String, Object> uData = (HashMap<String, Object>)resultObject.get("data");
                data = new JSONObject(uData);
                Map<String, Object> extraInfo = (HashMap<String, Object>)data.get("extra");
                extra = new JSONObject(extraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

		} else {
			extra = data.optJSONObject("extra");
		}

		// Fills the object from getInstence in place; account, username and nickname all copy the
		// response's username.
		FYUserData fyUserData = FYUserData.getInstence();	// 封装本次用户登录的数据
		fyUserData.setUid(data.optString("uid"));
		fyUserData.setUuid(data.optString("uuid"));
		fyUserData.setAccount(data.optString("username"));
		fyUserData.setUsername(data.optString("username"));
		fyUserData.setNickname(data.optString("username"));
		fyUserData.setTime(FYPlatformUtils.getSystemTime());
		fyUserData.setToken(data.optString("token"));
		fyUserData.setSessionid(data.optString("session_id"));
		fyUserData.setLogincount(extra == null ? "1" : extra.optString("app_login_times", "1"));
		fyUserData.setIsvisitor(data.optString("is_visitor"));
		// A missing is_identity_authed defaults to "1", so such an account is treated as verified
		// below.
		fyUserData.setIsRealName(data.optString("is_identity_authed", "1"));

		// Saves the user, then the fast-login copy, then a visitor copy only when is_visitor is
		// "1".
		FYUserDataStorage.saveUser(getActivity(), fyUserData);	// 保存用户登录的数据

		FYUserDataStorage.saveFastLoginUser(getActivity(), fyUserData);

		if (fyUserData.getIsvisitor().equals("1")) {
			FYUserDataStorage.saveVistorLoginUser(getActivity(), fyUserData);	// 保存用户的游客数据

		}

		FYUserInfo userInfo = new FYUserInfo();	// 登录成功回调的用户信息
		userInfo.setUuid(fyUserData.getUuid());
		userInfo.setAccount(fyUserData.getAccount());
		userInfo.setUsername(fyUserData.getUsername());
		userInfo.setSessionid(fyUserData.getSessionid());
		userInfo.setNickname(fyUserData.getNickname());
		userInfo.setIsvistor(fyUserData.getIsvisitor());	//1表示游客 0表示绑定用户

		userInfo.setRealname(fyUserData.getIsRealName());
		userInfo.setUid(fyUserData.getUid());


		// Count and threshold must parse as integers, or a NumberFormatException is thrown.
		// Example: with threshold "5", a login count of "5" or lower reports success at once,
		// while a count of "6" goes on to the visitor and real-name checks.
		if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times()) >= Integer.parseInt(fyUserData.getLogincount())) {
			// 不弹出实名认证界面
			if (getActivity() != null) {
				// Greetings in this method use the username in some branches and the nickname in
				// others; both hold the same response value.
				FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getUsername());
			}

			// The listener is called only when one is registered.
			if (FYListenerHolder.getInstence().getListener() != null){
				FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
			}

			if (getActivity() != null) {
				getActivity().finish();
			}
		} else if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times()) < Integer.parseInt(fyUserData.getLogincount())) {
			//弹出实名认证界面
			if (userInfo.getIsvistor().equals("1")) {
				//1为游客账户  0为绑定账户
				if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getVisitor_identityauth()) == 0) {
					//游客账号不弹出实名认证界面
					if (getActivity() != null) {
						FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getUsername());
					}

					// Here the activity finishes before the success callback is made.
					if (getActivity() != null) {
						getActivity().finish();
					}
					if (FYListenerHolder.getInstence().getListener() != null){
						FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
					}
				} else if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getVisitor_identityauth()) == 1) {
					//游客账号弹出实名认证界面
					if (userInfo.getRealname().equals("1")) {
						//通过了实名认证不弹出实名认证界面
						if (getActivity() != null) {
							FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getUsername());
						}

						if (getActivity() != null) {
							getActivity().finish();
						}
						FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
					} else if (userInfo.getRealname().equals("0")) {
						//未通过实名认证
						if (FYToolBarConfigHolder.getInstance().getForce_identityauth().equals("1")) {
							//强制实名认证
							FYConfig.getInstance(activity).setIsRealName(false);
							if (getActivity() != null) {
								FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getUsername());
							}
							//弹出实名认证界面前 先回调loginCancel
							if (FYListenerHolder.getInstence().getListener() != null){
								FYListenerHolder.getInstence().getListener().loginCancel();
							}
							// The forced check compares strings, so only exactly "1" or "0"
							// selects a branch; this screen goes on the back stack.
							switchFragment(new FYRealNameView());
						} else if (FYToolBarConfigHolder.getInstance().getForce_identityauth().equals("0")) {
							//非强制实名认证 弹出实名认证界面并回调登录成功
							if (getActivity() != null) {
								FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
							}

							switchFragment(new FYRealNameView());
							if (FYListenerHolder.getInstence().getListener() != null){
								FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
							}
						}
					}
				}
			} else if (userInfo.getIsvistor().equals("0")) {
				//通过了实名认证不弹出实名认证界面
				if (userInfo.getRealname().equals("1")) {

					if (getActivity() != null) {
						FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
					}

					if (getActivity() != null) {
						getActivity().finish();
					}
					if (FYListenerHolder.getInstence().getListener() != null){
						FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
					}
				} else if (userInfo.getRealname().equals("0")) {
					//未通过实名认证
					if (FYToolBarConfigHolder.getInstance().getForce_identityauth().equals("1")) {
						//强制实名认证
						FYConfig.getInstance(activity).setIsRealName(false);
						if (getActivity() != null) {
							FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
						}
						//弹出实名认证界面前 先回调loginCancel
						FYListenerHolder.getInstence().getListener().loginCancel();
						// For bound accounts the real-name screen replaces this one without a
						// back-stack entry.
						switchRealFragment(new FYRealNameView());
					} else if (FYToolBarConfigHolder.getInstance().getForce_identityauth().equals("0")) {
						//非强制实名认证 弹出实名认证界面并回调登录成功
						if (getActivity() != null) {
							FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
						}

						switchRealFragment(new FYRealNameView());
						FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
					}
				}
			}
		}

		// Set after every outcome, including when no branch matched and no callback was made.
		backButtonEnableFlag = true;
	}

	/**
	 * Toasts the desc entry of the response and reports loginFailure to a registered listener.
	 */
	public void loginFailure(Map<String, String> result){
		String desc = result.get("desc");
		FYToast.show(getActivity(), desc);
		if (FYListenerHolder.getInstence().getListener() != null) {
			FYListenerHolder.getInstence().getListener().loginFailure();
		}
		backButtonEnableFlag = true;
	}

	/**
	 * Swaps the fragment in the starslayout container using slide animations and adds a back-stack
	 * entry. commitAllowingStateLoss allows the commit after the activity's state is saved, but
	 * the change is then not restored with that state.
	 */
	public void switchFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Like switchFragment but without addToBackStack, so back cannot return to the replaced
	 * fragment.
	 */
	public void switchRealFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
		ft.commitAllowingStateLoss();
	}

	public void setViewAlpha(View view){
		// Sets the background alpha to 250 out of 255; the view must have a background drawable.
		view.getBackground().setAlpha(250);
	}

	/**
	 * Wraps Build.VERSION.SDK_INT, the API level of the running device.
	 */
	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}
}

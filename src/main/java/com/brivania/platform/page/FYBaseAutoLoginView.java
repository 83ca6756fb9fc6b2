/*
 * Base fragment for login screens. It turns a login response map into the user data object, saves
 * it, and then either reports loginSuccess and finishes the activity, or moves to the real-name
 * screen. The choice compares the configured identity-auth threshold with the response's login
 * count, then checks visitor status, the visitor identity-auth setting, whether the account is
 * already verified, and whether verification is forced. Forced verification reports loginCancel
 * before showing the screen, and optional verification shows the screen and reports loginSuccess.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class FYBaseAutoLoginView extends Fragment {
	/**
	 * Static, so one value is shared by every instance; it is set to true after each login result,
	 * and nothing shown here sets it back to false.
	 */
	public static boolean backButtonEnableFlag = false;// 返回按钮事件可用标志

	private Context context;

	private Activity activity;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("FYSDK", "-->onActivityResult1 " + requestCode + " resultCode=" + resultCode);
	}

	/**
	 * Until onAttach stores an activity, the application instance serves as the context.
	 */
	public Context getContexts() {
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
	 * Pops the top entry of the activity's fragment back stack, which reverses the last
	 * switchFragment call.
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
		// The response map is wrapped as JSON; data stays null when there is no object under the
		// key data.
		JSONObject resultObject = new JSONObject(result);
		JSONObject data = null;
		if(resultObject.optJSONObject("data")!=null){
			data = resultObject.optJSONObject("data");
		}

		JSONObject extra = null;
		// Below KitKat the nested data and extra values are cast to HashMap and wrapped by hand;
		// from KitKat on, extra is read from data directly. Any exception in the manual branch is
		// only printed, and because extra is assigned last, it then stays null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				Map<String, Object> uData = (HashMap<String, Object>) resultObject.get("data");
				data = new JSONObject(uData);
				Map<String, Object> extraInfo = (HashMap<String, Object>) data.get("extra");
				extra = new JSONObject(extraInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			extra = data.optJSONObject("extra");
		}

		// The object from getInstence is filled field by field; account, username and nickname all
		// take the response's username.
		FYUserData fyUserData = FYUserData.getInstence();	// 封装本次用户登录的数据
		fyUserData.setUid(data.optString("uid"));
		fyUserData.setUuid(data.optString("uuid"));
		fyUserData.setAccount(data.optString("username"));
		fyUserData.setUsername(data.optString("username"));
		fyUserData.setNickname(data.optString("username"));
		fyUserData.setTime(FYPlatformUtils.getSystemTime());
		fyUserData.setToken(data.optString("token"));
		fyUserData.setSessionid(data.optString("session_id"));
		fyUserData.setIsvisitor(data.optString("is_visitor"));
		// A missing is_identity_authed counts as "1", which the branches below treat as verified,
		// so the real-name screen is skipped.
		fyUserData.setIsRealName(data.optString("is_identity_authed", "1"));
		// With extra absent or lacking app_login_times, the count is "1".
		fyUserData.setLogincount(extra == null ? "1" : extra.optString("app_login_times", "1"));
		fyUserData.setAnnouncement("1");

		// Stores the user, then the fast-login copy, and for visitors (is_visitor "1") a visitor
		// copy too, all before any callback runs.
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

		// Both strings must be numeric, or Integer.valueOf throws NumberFormatException. Example:
		// with identityauth_times "3", a count of "2" takes this branch and reports success at
		// once, while "4" goes on to the real-name checks. Visitor, realname or config values
		// other than "0" and "1" match no inner branch, so no callback is made.
		if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getIdentityauth_times()) >= Integer.valueOf(fyUserData.getLogincount())) {
			// 不弹出实名认证界面
			if (getActivity() != null) {
				FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
			}
			FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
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
						FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
					}

					// In this path the activity finishes before the listener is called, the
					// reverse of the order in the first branch.
					if (getActivity() != null) {
						getActivity().finish();
					}
					FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
				} else if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getVisitor_identityauth()) == 1) {
					//游客账号弹出实名认证界面
					if (userInfo.getRealname().equals("1")) {
						//通过了实名认证不弹出实名认证界面
						if (getActivity() != null) {
							FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
						}

						if (getActivity() != null) {
							getActivity().finish();
						}
						FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
					} else if (userInfo.getRealname().equals("0")) {
						//未通过实名认证
						if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth()) == 1) {
							//强制实名认证
							FYConfig.getInstance(activity).setIsRealName(false);
							if (getActivity() != null) {
								FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
							}
							//弹出实名认证界面前 先回调loginCancel
							FYListenerHolder.getInstence().getListener().loginCancel();
							// switchFragment puts the real-name screen on the back stack, so back
							// returns from it.
							switchFragment(new FYRealNameView());
						} else if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth()) == 0) {
							//非强制实名认证 弹出实名认证界面并回调登录成功
							if (getActivity() != null) {
								FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
							}

							switchFragment(new FYRealNameView());
							FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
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
					FYListenerHolder.getInstence().getListener().loginSuccess(userInfo);
				} else if (userInfo.getRealname().equals("0")) {
					//未通过实名认证
					if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth()) == 1) {
						//强制实名认证
						FYConfig.getInstance(activity).setIsRealName(false);
						if (getActivity() != null) {
							FYHelloBar.show(getActivity(), getActivity().getBaseContext(), fyUserData.getNickname());
						}
						//弹出实名认证界面前 先回调loginCancel
						FYListenerHolder.getInstence().getListener().loginCancel();
						// Bound accounts get switchRealFragment, which adds no back-stack entry.
						switchRealFragment(new FYRealNameView());
					} else if (Integer.valueOf(FYToolBarConfigHolder.getInstance().getForce_identityauth()) == 0) {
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

		// Reached after every branch, including the case where none matched.
		backButtonEnableFlag = true;
	}

	/**
	 * Shows the response's desc as a toast; the listener is told only if one is registered.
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
	 * Replaces whatever is in the starslayout container using slide animations and records the
	 * change on the back stack. commitAllowingStateLoss lets the change go through even after the
	 * activity has saved its state, at the cost of losing it if that state is restored.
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
	 * Same replacement as switchFragment but with no back-stack entry, so back cannot return to
	 * the replaced fragment.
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
		// Alpha 250 of 255 makes the background nearly opaque; the view needs a background
		// drawable.
		view.getBackground().setAlpha(250);
	}
}

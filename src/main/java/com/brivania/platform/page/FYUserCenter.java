/*
 * Shows the signed-in user's account center: it inflates the page, wires every row and button to
 * one click handler, and on creation starts a background request for the user profile. When the
 * request finishes on the main thread it either fills the shared FYUserCenterInfo singleton and
 * the labels and icons, or marks the status failed, shows a toast and, on a 401 code, closes the
 * activity and switches the user. Clicks read that singleton to pick which sub-page to open, and
 * switchFragment swaps it into the activity's container with the back stack kept. initview must
 * run before the request completes, because the result callbacks write into the views it looks up.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;
import com.brivania.platform.web.FYAnnouceWebPage;
import com.brivania.platform.web.FYWareWebPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on the clicked view's resource id rather
 * than on separate listeners.
 */
public class FYUserCenter extends FYUserBaseCenter implements View.OnClickListener {
	private ImageView weixinicons, qqicon;
	private String msgtextname;
	private TextView fyUserSwitch, userphone, msginputstring,realnameinputTextstring;
	private Button userRightBtn, fyuserplatformButton, fyuserfuliButton;
	private RelativeLayout account_msg_usercenter_layouts,
			account_uppwd_usercenter_layouts,
			account_bindphone_usercenter_layouts,
			account_realname_usercenter_layouts,
			account_thirdlogin_usercenter_layouts;
	private String nickname;
	/**
	 * Root of the inflated layout, passed to initview so every child lookup searches inside this
	 * page.
	 */
	private View view;
	private View viewlayout2;
	private TextView bindphoneinputTextstring;
	private LinearLayout usertitleLeftBtn_layout;

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Inflates the layout found by name at runtime, binds views, then fires the profile request;
	 * the view is returned before the request answers, so labels show layout defaults until
	 * onPostExecute runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"starusercenter"), container, false);
		initview(view);
		// The request is built with the activity as context; its constructor reads the config
		// values baked into the query string.
		usecenterReq usReq = new usecenterReq(getActivity());
		usReq.execute();
		return view;
	}

	/**
	 * Replaces the whole container named userfragmentlayout with the given page, so only one
	 * sub-page is shown at a time.
	 */
	@Override
	public void switchFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Arguments are enter, exit, pop-enter and pop-exit animations, so going back plays the
		// right-hand pair.
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));

		ft.replace(
				FYReSourceUtil.getId(getActivity(), "userfragmentlayout"),
				fragment);
		// Adding to the back stack lets the Back key return to this center instead of closing the
		// activity.
		ft.addToBackStack(null);
		// Allowing state loss lets the commit run after the activity has saved its state; the
		// transaction is then not restored if the activity is recreated.
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		return;
	}

	@Override
	public void onStart() {
		super.onStart();
		return;
	}

	@Override
	public void onStop() {
		super.onStop();
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		return;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initview(View view) {
		// With no root view nothing can be looked up, so every field stays null.
		if (view == null) {
			return;
		}

		fyUserSwitch = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyUserSwitch"));

		userRightBtn = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "userRightBtn"));
		realnameinputTextstring = (TextView) FyGetViewUtils.findViewId(
				view,
				FYReSourceUtil.getId(getActivity(), "realnameinputTextstring"));
		bindphoneinputTextstring = (TextView) FyGetViewUtils.findViewId(
				view,
				FYReSourceUtil.getId(getActivity(),
						"bindphoneinputTextstring"));

		account_msg_usercenter_layouts = (RelativeLayout) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"account_msg_usercenter_layouts"));
		account_uppwd_usercenter_layouts = (RelativeLayout) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"account_uppwd_usercenter_layouts"));
		account_bindphone_usercenter_layouts = (RelativeLayout) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"account_bindphone_usercenter_layouts"));
		account_realname_usercenter_layouts = (RelativeLayout) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"account_realname_usercenter_layouts"));
		account_thirdlogin_usercenter_layouts = (RelativeLayout) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"account_thirdlogin_usercenter_layouts"));

		weixinicons = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "weixinicons"));
		qqicon = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "qqicon"));

		userphone = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "userphone"));

		fyuserplatformButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyuserplatformButton"));
		viewlayout2 = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(
				getActivity(), "viewlayout2"));
		fyuserfuliButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyuserfuliButton"));
		msginputstring = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "msginputstring"));

		fyuserplatformButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyuserplatformButton"));
		fyuserplatformButton.setOnClickListener(this);
		// Welfare switch "1" shows the fuli button only when a player id is set; "0" hides it; any
		// other value leaves the layout's own visibility.
		if (FYToolBarConfigHolder.getInstance().getWelfare_switch().equals("1")) {
			if (FYUserCenterInfo.getInstance().getPlayer_id().equals("")) {
				fyuserfuliButton.setVisibility(View.GONE);
			} else {
				fyuserfuliButton.setVisibility(View.VISIBLE);
			}
		} else if (FYToolBarConfigHolder.getInstance().getWelfare_switch()
				.equals("0")) {
			fyuserfuliButton.setVisibility(View.GONE);
		}
		
		fyuserplatformButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyuserplatformButton"));
		fyuserplatformButton.setOnClickListener(this);
		// Same rule as above for the announcement button: "1" with a non-empty player id shows it,
		// "1" with an empty id or "0" hides it.
		if (FYToolBarConfigHolder.getInstance().getAnnounce_switch()
				.equals("1")) {
			if (FYUserCenterInfo.getInstance().getPlayer_id().equals("")) {
				fyuserplatformButton.setVisibility(View.GONE);
			} else {
				fyuserplatformButton.setVisibility(View.VISIBLE);
			}
		} else if (FYToolBarConfigHolder.getInstance().getAnnounce_switch()
				.equals("0")) {
			fyuserplatformButton.setVisibility(View.GONE);
		}

		// All rows and buttons share this fragment as listener; onClick tells them apart by id.
		fyuserfuliButton.setOnClickListener(this);
		account_msg_usercenter_layouts.setOnClickListener(this);
		account_uppwd_usercenter_layouts.setOnClickListener(this);
		account_realname_usercenter_layouts.setOnClickListener(this);
		account_thirdlogin_usercenter_layouts.setOnClickListener(this);
		account_bindphone_usercenter_layouts.setOnClickListener(this);
		fyUserSwitch.setOnClickListener(this);
		userRightBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"account_msg_usercenter_layouts")) {
			switchFragment(new FYUserCenterNickName());
		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"account_uppwd_usercenter_layouts")) {
			switchFragment(new FYUsercenterModiyPwd());

		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"account_bindphone_usercenter_layouts")) {
			// An empty mobile opens the first-time bind page, otherwise the change-phone page; the
			// value comes from whatever the singleton holds at click time, which success
			// refreshes.
			if (FYUserCenterInfo.getInstance().getMobile().equals("")) {
				switchFragment(new FYUserNewBindPhone());
			} else {
				switchFragment(new FYUserUpdatePhone());
			}

		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"account_realname_usercenter_layouts")) {
			// An empty identity number opens real-name entry, otherwise the page for an already
			// verified name.
			if (FYUserCenterInfo.getInstance().getIdentity_no().equals("")) {
				switchFragment(new FYUserRealName());
			} else {
				switchFragment(new FYSurerealname());
			}

		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"account_thirdlogin_usercenter_layouts")) {
			switchFragment(new FYUserBindThridLogin());

		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"userRightBtn")) {
			// The close button only finishes the host activity; no request is sent.
			getActivity().finish();
		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"fyUserSwitch")) {
			// The activity is finished first and the account switch is posted 200 ms later on a
			// Handler bound to the main looper, since onClick runs on the UI thread.
			getActivity().finish();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FYPlatform.getInstance().fySwitchAccount();
				}
			}, 200);
		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"fyuserplatformButton")) {
			// The announcement and welfare web pages are pushed like any other sub-page, so Back
			// returns here.
			switchFragment(new FYAnnouceWebPage(getActivity()));
		} else if (v.getId() == FYReSourceUtil.getId(getActivity(),
				"fyuserfuliButton")) {
			switchFragment(new FYWareWebPage(getActivity()));

		}
	}

	/**
	 * Simple notice dialog whose single button only dismisses it.
	 */
	class showThirdLoginDialog extends DialogFragment implements View.OnClickListener {
		private View view;
		private Button showthirddialogBarok;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
					"showthirdialog"), container, false);
			showthirddialogBarok = (Button) FyGetViewUtils
					.findViewId(
							view,
							FYReSourceUtil.getId(
									getActivity(),
									"showthirddialogBarok"));
			showthirddialogBarok.setOnClickListener(this);
			// Touches outside do not close it, so the button is the only way out besides Back.
			getDialog().setCanceledOnTouchOutside(false);
			// The title bar is removed before the content is shown, and the window background is
			// cleared so only the layout's own shape is drawn.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == FYReSourceUtil.getId(getActivity(),
					"showthirddialogBarok")) {
				this.dismiss();
			}
		}
	}

	/**
	 * Same notice dialog pattern, with its own layout and an ok button that dismisses it.
	 */
	class pwdTishiDialog extends DialogFragment implements View.OnClickListener {
		private View view;
		private Button pwdok;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
					"alterpwddialog"), container, false);

			pwdok = (Button) FyGetViewUtils.findViewId(view,
					FYReSourceUtil.getId(getActivity(), "pwdok"));
			pwdok.setOnClickListener(this);
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == FYReSourceUtil.getId(getActivity(), "pwdok")) {
				this.dismiss();
			}
		}
	}

	/**
	 * Fetches the profile off the main thread and handles the parsed map back on it; the inner
	 * class reaches the fragment's views and getActivity directly.
	 */
	class usecenterReq extends AsyncTask<Void, Void, Map> {
		private FYToastUtil toastUtil;
		private Context context;
		private String channelId = "";
		private String deviceId = "";
		private String appId = "";
		private String sub_channel_id;
		private String appversion = "";

		/**
		 * Captures app, channel, sub-channel and device ids once; getParameterStr puts these
		 * captured values into the query string.
		 */
		public usecenterReq(Context context) {
			this.context = context;
			this.channelId = FYConfig.getInstance(context).getChannelId();
			this.deviceId = FYConfig.getInstance(context).getDeviceId();
			this.appId = FYConfig.getInstance(context).getAppId();
			this.sub_channel_id = FYConfig.getInstance(context).getSub_channel_id();

		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			// A null or empty map, such as from a failed fetch or unparseable body, becomes a
			// synthetic failure with code "1" and a retry message, so failure always gets a map.
			if (null == result || result.isEmpty()) {
				result = new HashMap<String, String>();
				result.put("code", "1");
				result.put("desc", "网络异常，请重试");
				result.put("message", "网络异常，请重试");
				failure(result);

			} else {

				// Expects "status" to be stored as an Integer by the JSON parser; 0 means success.
				if (((Integer) result.get("status")) == 0) {
					success(result);
				} else {
					// Copies status and message under the keys failure reads, so a status of 401
					// reaches the 401 branch as code 401.
					result.put("code", result.get("status"));
					result.put("desc", result.get("message"));

					failure(result);
				}

			}

		}

		protected String getAction() {
			return "user/me";
		}

		/**
		 * Signs a map of app id, channel, sub-channel, device id, os, platform and encoded token
		 * with the app key, and returns the same fields plus the sign as a query string.
		 */
		protected String getParameterStr() {
			String token = FYUserData.getInstence().getToken();
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("app_id",
					FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id",
					FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id",
					FYConfig.getInstance(getActivity())
							.getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform",
					FYConfig.getInstance(getActivity()).getPlatform());
			// The token is URL-encoded both in the signed map and in the query, so the sign is
			// computed over the encoded form.
			param.put("token", FYPlatformUtils.urlEncoding(token));
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			return "app_id=" + appId + "&channel_id=" + channelId
					+ "&sub_channel_id=" + sub_channel_id + "&device_id="
					+ deviceId + "&token=" + FYPlatformUtils.urlEncoding(token)
					+ "&sign=" + sign + "&os=android" + "&platform="
					+ FYConfig.getInstance(getActivity()).getPlatform();
		}

		/**
		 * Reads the "data" object for user fields, but status, message and show_modify_pwd from
		 * the top level of the response.
		 */
		protected void success(Map result) {
			JSONObject data = new JSONObject(result);
			JSONObject userInfo = null;
			if (data.optJSONObject("data") != null) {
				userInfo = data.optJSONObject("data");
			}
			// On releases before KitKat the nested "data" value is handled as a raw HashMap and
			// wrapped into a JSONObject by hand; a cast failure is only printed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					HashMap<String, String> dataMap = (HashMap<String, String>) data
							.get("data");
					userInfo = new JSONObject(dataMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FYUserCenterInfo.getInstance().setUid(userInfo.optString("uid"));
			FYUserCenterInfo.getInstance().setUsername(
					userInfo.optString("username"));
			FYUserCenterInfo.getInstance().setMobile(
					userInfo.optString("mobile"));
			FYUserCenterInfo.getInstance().setEmail(userInfo.optString("email"));
			FYUserCenterInfo.getInstance().setName(userInfo.optString("name"));
			FYUserCenterInfo.getInstance().setNickname(
					userInfo.optString("nickname"));
			FYUserCenterInfo.getInstance().setIdentity_no(
					userInfo.optString("identity_no"));
			// Missing qq_bind or wechat_bind default to 1, and each is stored as the string "0" or
			// "1" that the icon checks compare against.
			FYUserCenterInfo.getInstance().setQq_bind(
					String.valueOf(userInfo.optInt("qq_bind", 1)));
			FYUserCenterInfo.getInstance().setWechat_bind(
					String.valueOf(userInfo.optInt("wechat_bind", 1)));
			FYUserCenterInfo.getInstance().setApp_login_times(
					String.valueOf(userInfo.optInt("app_login_times")));
			FYUserCenterInfo.getInstance().setIs_visitor(
					userInfo.optString("is_visitor"));
			FYUserCenterInfo.getInstance().setStatus(
					String.valueOf(data.optInt("status")));
			FYUserCenterInfo.getInstance().setMessage(
					data.optString("message"));
			FYUserCenterInfo.getInstance().setShow_modify_pwd(String.valueOf(data.optInt("show_modify_pwd")));

			// The phone label shows the username, not the mobile number.
			userphone.setText(FYUserCenterInfo.getInstance().getUsername());

			// Verified state is judged from the raw identity_no of this response; an absent field
			// reads as empty and shows the unverified text.
			if (userInfo.optString("identity_no").equals("")) {
				realnameinputTextstring.setText("未认证");
			} else {
				realnameinputTextstring.setText("已认证");
			}

			// "1" picks the active icon and "0" the disabled one; any other value keeps the
			// current background.
			if (FYUserCenterInfo.getInstance().getQq_bind().equals("1")) {
				qqicon.setBackgroundResource(FYReSourceUtil
						.getDrawableId(context, "qqbutton"));
			} else if (FYUserCenterInfo.getInstance().getQq_bind()
					.equals("0")) {
				qqicon.setBackgroundResource(FYReSourceUtil
						.getDrawableId(context, "qqdisable"));
			}
			if (FYUserCenterInfo.getInstance().getWechat_bind().equals("1")) {
				weixinicons.setBackgroundResource(FYReSourceUtil
						.getDrawableId(context, "weixinbutton"));
			} else if (FYUserCenterInfo.getInstance().getWechat_bind()
					.equals("0")) {
				weixinicons.setBackgroundResource(FYReSourceUtil
						.getDrawableId(context, "weixindisable"));
			}
			weixinicons.setVisibility(View.VISIBLE);

			if (userInfo.optString("mobile").equals("")) {
				bindphoneinputTextstring.setText("未绑定");
			} else {
				bindphoneinputTextstring.setText("已绑定");
			}

			// Nicknames up to 8 characters show whole; longer ones show their first 7, so a
			// 10-character nickname is cut to 7.
			if (FYUserCenterInfo.getInstance().getNickname().length() <= 8) {
				msginputstring.setText(FYUserCenterInfo.getInstance()
						.getNickname());
			} else {
				String nicknameString = FYUserCenterInfo.getInstance()
						.getNickname().substring(0, 7);
				msginputstring.setText(nicknameString);
			}

		}

		/**
		 * Marks the cached status as 4999, resets the phone and real-name labels to their
		 * not-bound and unverified texts, and toasts the message, or a default when none is given.
		 */
		protected void failure(Map result) {
			FYUserCenterInfo.getInstance().setStatus("4999");
			bindphoneinputTextstring.setText("未绑定");
			realnameinputTextstring.setText("未认证");
			JSONObject faildata = new JSONObject(result);
			JSONObject data = null;
			FYToast.show(getActivity(),
					faildata.optString("message", "网络不给力"));
			// Optional "data" on the failure body is read the same way as in success, including
			// the pre-KitKat raw map case.
			if (faildata.optJSONObject("data") != null) {
				data = faildata.optJSONObject("data");
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					HashMap<String, String> dataMap = null;
					if (faildata.get("data") != null) {
						dataMap = (HashMap<String, String>) faildata
								.get("data");
						data = new JSONObject(dataMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only code 401 forces a user switch; any other failure just leaves the toast and
			// reset labels.
			if (String.valueOf(faildata.optInt("code")).equals("401")) {
				if (data != null) {
					// optString yields an empty string when username is absent, so the switch runs
					// with "" in that case.
					final String username = data.optString("username");
					if (data.optString("username") != null) {
						((Activity) context).finish();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								FYPlatform.getInstance().fyUserSwitch(
										username);
							}
						}, 200);
					}
				} else {
					((Activity) context).finish();
					// Without a data object the activity closes and, after 200 ms, the no-argument
					// user switch runs.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							FYPlatform.getInstance().fyUserSwitch();
						}
					}, 200);
				}
			}

		}

		/**
		 * Sends a GET to the fixed profile address with the signed query and returns the parsed
		 * map, which onPostExecute treats as failed when null or empty.
		 */
		@Override
		protected Map doInBackground(Void... params) {
			String action = "https://passport.example/user/me";
			FYUrlConnection conn = new FYUrlConnection();
			String url = action + "?" + getParameterStr();
			String dataStr = conn.doGet(url);
			return FYJsonUtil.jsonStringToMap(dataStr);

		}

	}

	/**
	 * Logout request built on FYBaseReq; sending, parsing and dispatch to success or failure come
	 * from that base class.
	 */
	class FYUserCenterLogut extends FYBaseReq {

		@Override
		protected Map doInBackground(Void... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
		}

		@Override
		protected String getAction() {

			return "user/logout";
		}

		/**
		 * Returns the base class's parameter string with the URL-encoded token appended as one
		 * more field.
		 */
		@Override
		protected String getParameterStr() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("app_id",
					FYConfig.getInstance(FYUserCenter.this.getActivity()).getAppId());
			param.put("channel_id",
					FYConfig.getInstance(FYUserCenter.this.getActivity()).getChannelId());
			param.put("sub_channel_id",
					FYConfig.getInstance(FYUserCenter.this.getActivity()).getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(FYUserCenter.this.getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform",
					FYConfig.getInstance(FYUserCenter.this.getActivity()).getPlatform());
			param.put(
					"token",
					FYPlatformUtils.urlEncoding(FYUserData.getInstence()
							.getToken()));
			return super.getParameterStr()
					+ "&token="
					+ (FYPlatformUtils.urlEncoding(FYUserData.getInstence()
							.getToken()));
		}

		public FYUserCenterLogut(Context context, JSONObject data) {
			super(context, data);
		}

		@Override
		protected void success(Map result) {
			super.success(result);
		}

		/**
		 * After the base handling, toasts the server message from the result map, falling back to
		 * a default text when it has none.
		 */
		@Override
		protected void failure(Map result) {
			super.failure(result);
			JSONObject data = new JSONObject(result);
			FYToast.show(FYUserCenter.this.getActivity(),
					data.optString("message", "网络不给力"));

		}

	}

}

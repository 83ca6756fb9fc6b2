/*
 * Shows a saved-account picker for a one-tap login and offers the alternative login routes (phone,
 * QQ, Weibo, WeChat). When the view is first built, the stored users are read into five parallel
 * lists, newest first, and the newest account is preselected. A dropdown popup backed by
 * SwitchUserListAdapter lets the user pick or delete an entry, which updates the shared token and
 * the displayed account. The login button sends that token and the displayed account name through
 * FYUserTokenLogin, whose success or failure callbacks close the loading dialog, re-enable the
 * button and report or reroute.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivania.platform.activity.FYQQEntryActivity;
import com.brivania.platform.activity.FYWeiboEntryActivity;
import com.brivania.platform.callback.FYDeleDialogListener;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYNativePageActivityManage;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.control.FYweixinControl;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FySwitchAccountView extends FYBaseView implements OnClickListener {

	private Button fyswitchlayout;
	private ImageButton fyvistorbutton;
	/**
	 * Text of the loading dialog shown while a login request is in flight.
	 */
	private CharSequence TITLE = "正在努力登录中..";
	/**
	 * Shown on login click and cancelled by the request callbacks and in onDestroyView, so it does
	 * not outlive the view.
	 */
	public FYLoginLoadingDialog loadingDialog;
	private TextView fyswitchweibotext;
	private TextView fyswitchqqtext;
	private TextView fyswitchqqtextString;
	private TextView vistorbuttontypeString;
	private TextView switchloginweixintext;
	private TextView fyswitchweibotextstring;
	private View view;
	/**
	 * Token of the currently selected account. It starts as the newest stored user's and is
	 * replaced on row pick or delete, and it is what the login button sends.
	 */
	private String token = "";
	private String username = "";

	private Tencent mTencent = null;
	private ImageButton fyweixinbutton;
	private LinearLayout weixinLoginLayout;

	private LinearLayout qqlinearlayout;

	private ImageButton fyqqbutton;

	private ImageButton fyswitchqqbutton;
	private ImageButton fyswitchloginweixinbutton;
	private ImageButton fyswitchweibobutton;

	private SwitchUserListAdapter userListAdapter;
	private LinearLayout fyObdavexAccountView;
	private View fastlogin_devider_line;
	private PopupWindow fySwitchPopupWindow;
	private ListView listview;
	private TextView fyswitch_user_selected;
	private TextView fyswitch_account_num_input;

	private Button fyswitchLoginButton;

	private LinearLayout visitorLoginLayout;

	private TextView fyswitchweixintext;

	/**
	 * Parallel lists: index i in every one of them describes the same stored user, ordered newest
	 * first. Any insert or removal must touch all five at the same index.
	 */
	private ArrayList<String> userIds = new ArrayList<String>();
	private ArrayList<String> nickNames = new ArrayList<String>();
	private ArrayList<String> tokens = new ArrayList<String>();
	private ArrayList<String> useraccount = new ArrayList<String>();
	private ArrayList<String> accounts = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept, so after the first call the same view is returned and the
		// stored users are not read again.
		if (view == null) {
			view = inflater.inflate(
					FYReSourceUtil.getLayoutId(getActivity(), "fyswitchlayout"),
					container, false);
			// Alpha 240 of 255 leaves the layout's background slightly translucent.
			view.getBackground().setAlpha(240);

			loadingDialog = new FYLoginLoadingDialog(getActivity(), TITLE);
			// Data must load before initView, which writes useraccount.get(0) into the input and
			// so needs at least one stored user. initlistner must follow initView because it uses
			// the views that initView looks up.
			initDropListData();
			initView(view);
			setQQEnable();
			setWeiboEnable();
			setWeixinEnable();
			initlistner();
			// The adapter is given the nickNames list itself, so later changes to that list reach
			// the dropdown after notifyDataSetChanged.
			ListViewInit();
			
		}

		return view;

	}

	public void setQQEnable() {
	}

	public void setWeiboEnable() {
	}

	public void setWeixinEnable() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The visitor check stands apart from the else-if chain below, so it is tested first and
		// the chain is still evaluated afterwards.
		if (id == FYReSourceUtil.getId(getActivity(), "fyvistorbutton")
				|| id == FYReSourceUtil.getId(getActivity(),
						"vistorbuttontypeString")) {
			this.switchFragment(new FYPhoneLoginPage());

		}

		if (id == FYReSourceUtil.getId(getActivity(), "fyswitchlayout")) {
			this.switchFragment(new FYWelcomeView());

		} else if (id == FYReSourceUtil.getId(getActivity(), "fyswitchweibobutton")) { // 新浪微博
			Intent intent = new Intent(getActivity(),
					FYWeiboEntryActivity.class);
			getActivity().startActivity(intent);
			// The entry activity is started first and the host is finished on the next pass of the
			// main loop, so the new screen is launched before its caller goes away.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					getActivity().finish();
				}
			});

		} else if (id == FYReSourceUtil.getId(getActivity(), "fyqqbutton")) {

			Intent intent = new Intent(getActivity(), FYQQEntryActivity.class);
			getActivity().startActivity(intent);
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					getActivity().finish();
				}
			});

		} else if (id == FYReSourceUtil
				.getId(getActivity(), "fyObdavexAccountView")
				|| id == FYReSourceUtil.getId(getActivity(),
						"fyswitch_user_selected")) { // 点击下拉框
			// The popup is built on the first tap, when the account row has been laid out, so its
			// getWidth gives the width the popup will use.
			if (fySwitchPopupWindow == null) {
				initPopupWindow();
			}
			if (!fySwitchPopupWindow.isShowing()) {
				fyswitch_user_selected.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getActivity(), "dropdownbuttonnormal"));
				// Anchored under the divider line with a y offset of -3, so the list overlaps that
				// line by 3 pixels.
				fySwitchPopupWindow.showAsDropDown(fastlogin_devider_line, 0,
						-3);
			}
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"fyswitchLoginButton")) {// 登陆
			// The button stays disabled until success or failure re-enables it, which prevents a
			// second request while one is pending.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			String nickname = fyswitch_account_num_input.getText().toString();
			// The request sends the selected token together with whatever account text is
			// currently shown in the input.
			fyswitchLoginButton.setEnabled(false);
			new FYUserTokenLogin(getActivity(), token, nickname).execute();
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyweixinbutton") || id == FYReSourceUtil.getId(getActivity(), "fyswitchweixintext")) {

			// WeChat login is attempted only when the client reports WeChat as installed;
			// otherwise the tap does nothing.
			if (FYweixinControl.getInstance().IsWXIntalled(getActivity())) {
				FYweixinControl.getInstance().WXLogin(getActivity(), "login");
			}
		}
	}

	private void ListViewInit() {

		if (listview == null) {
			listview = (ListView) LayoutInflater.from(getActivity()).inflate(
					FYReSourceUtil.getLayoutId(getActivity(),
							"listswitchlogin"), null);
			userListAdapter = new SwitchUserListAdapter(getActivity(), nickNames);
			listview.setAdapter(userListAdapter);

		}
	}
	
	/**
	 * 初始化下拉框数据
	 */
	public void initDropListData() {
		// Keyed by each user's "time" string, so two users with an identical time leave only the
		// one iterated last.
		HashMap<String, String> sortMap = new HashMap<String, String>();
		String usersStr = FYUserDataStorage.loadAllUsers(getActivity());
		JSONObject usersJson = FYJsonUtil.stringToJson(usersStr);
		try {
			Iterator<String> iterator = usersJson.keys();
			while (iterator.hasNext()) {
				String userId = iterator.next();
				JSONObject user = usersJson.getJSONObject(userId);
				// A JSON error while reading any user stops the scan, so users after it are left
				// out of the dropdown.
				sortMap.put(user.getString("time"), userId);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// time列表
		ArrayList<String> timeList = new ArrayList<String>();
		Set<String> times = sortMap.keySet();
		Iterator<String> iterator = times.iterator();
		while (iterator.hasNext()) {
			String time = iterator.next();
			timeList.add(time);
		}
		// 排序，取得第一个，就是目前的登陆用户
		Collections.sort(timeList);
		Collections.reverse(timeList);
		try {
			// 排序之后，得到userId列表，通过userId找出用户，解析数据
			iterator = timeList.iterator();
			while (iterator.hasNext()) {
				String time = iterator.next();
				String userId = sortMap.get(time);
				userIds.add(userId);
				JSONObject user = usersJson.getJSONObject(userId);
				// Every one of these names resolves to the user's "username" or, when it is
				// absent, to the userId, so all branches below add the same value.
				String username = user.optString("username", userId);
				String nickName = user.optString("username", userId);
				String accountname = user.optString("username", userId);
				String account = user.optString("username", username);

				// Names of two characters or fewer skip the prefix test. Longer names are checked
				// for the "qq", "dw", "wb" and "wx" prefixes.
				if (account.length() > 2) {
					if (account.substring(0, 2).equals("qq")
							|| account.subSequence(0, 2).equals("dw")) {
						useraccount.add(accountname);
					} else if (account.substring(0, 2).equals("wb")) {
						useraccount.add(accountname);
					} else if (account.substring(0, 2).equals("wx")) {
						useraccount.add(accountname);
					} else {
						useraccount.add(account);
					}

				} else {
					useraccount.add(account);

				}
				accounts.add(account);
				nickNames.add(nickName);
				tokens.add(user.getString("token"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With at least one user loaded, the newest entry supplies the initial displayed account
		// and token. With none, both keep their empty defaults.
		if (tokens.size() != 0) {
			this.username = useraccount.get(0);
			this.token = tokens.get(0);
		}

	}

	private void deleteDropListData(int index) {
		// The stored record is removed first, and then the entry at the same index in every
		// parallel list, so the lists stay aligned.
		FYUserDataStorage.removeUser(getActivity(), userIds.get(index));
		userIds.remove(index);
		nickNames.remove(index);
		tokens.remove(index);
		useraccount.remove(index);
		accounts.remove(index);
		// The adapter shares nickNames, so this refresh shows the removal at once.
		userListAdapter.notifyDataSetChanged();
		// Deleting the last account clears all stored users, closes this screen and opens the
		// welcome page.
		if (nickNames.isEmpty()) {
			FYUserDataStorage.removeAllUsers(getActivity());
			getActivity().finish();
			FYNativePageActivityManage.getInstance().gotoFragment(
					getActivity(), "FYWelcomeView", null);

		} else {
			// Otherwise the first remaining entry, the newest, becomes the selection, whichever
			// row was deleted.
			token = tokens.get(0);
			fyswitch_account_num_input.setText(useraccount.get(0));
		}
	}

	private void initPopupWindow() {
		// Width matches the account row. Being focusable and outside-touchable lets a tap outside
		// the list dismiss it.
		fySwitchPopupWindow = new PopupWindow(listview,
				fyObdavexAccountView.getWidth(), LayoutParams.WRAP_CONTENT, true);
		fySwitchPopupWindow.setOutsideTouchable(true);
		fySwitchPopupWindow.setFocusable(true);
		fySwitchPopupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(
						FYReSourceUtil.getDrawableId(getActivity(), "fy_drop")));
	}

	private void initView(View view) {
		// This dialog replaces the one created in onCreateView, so the instance used afterwards is
		// this one.
		loadingDialog = new FYLoginLoadingDialog(getActivity(), TITLE);

		fyswitchlayout = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchlayout"));

		fyswitchweibobutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchweibobutton"));

		fyswitchqqbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchqqbutton"));// 快速登录页面的QQ按钮
		fyswitchqqtext = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchqqtext"));
		fyswitchweibotext = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchweibotext"));
		fyswitch_user_selected = (TextView) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"fyswitch_user_selected"));
		fyswitch_account_num_input = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitch_account_num_input"));
		fyObdavexAccountView = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyObdavexAccountView"));
		fastlogin_devider_line = FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fastlogin_devider_line"));
		// Preselects the newest account, which initDropListData placed at index 0.
		fyswitch_account_num_input.setText(useraccount.get(0));
		fyswitchLoginButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchLoginButton"));
		fyswitchqqtextString = (TextView) FyGetViewUtils
				.findViewId(
						view,
						FYReSourceUtil.getId(getActivity(),
								"fyswitchqqtextString"));
		fyswitchweibotextstring = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchweibotextstring"));

		fyswitchloginweixinbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchloginweixinbutton"));// 登录的微信按钮
		fyswitchweixintext = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyswitchweixintext"));
		switchloginweixintext = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "switchloginweixintext"));
		fyvistorbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyvistorbutton"));
		fyweixinbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyweixinbutton"));// 快速登录页面的微信按钮
		fyqqbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyqqbutton"));
		weixinLoginLayout = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywelvistorlayout"));
		qqlinearlayout = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "qqlinearlayout"));
		vistorbuttontypeString = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "vistorbuttontypeString"));

		visitorLoginLayout = (LinearLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fywelweixinlayout"));
		// 微信
		if (FYToolBarConfigHolder.getInstance().getWechat_login().equals("0")) {
			weixinLoginLayout.setVisibility(View.GONE);
		}

		else if (FYToolBarConfigHolder.getInstance().getWechat_login()
				.equals("1")) {
			if (!FYweixinControl.getInstance().IsWXIntalled(getActivity())) {
				weixinLoginLayout.setVisibility(View.GONE);
			}else{
				
				weixinLoginLayout.setVisibility(View.VISIBLE);
			}
		}
		// QQ
		if (FYToolBarConfigHolder.getInstance().getQq_login().equals("0")) {
			qqlinearlayout.setVisibility(View.GONE);
		} else if (FYToolBarConfigHolder.getInstance().getQq_login()
				.equals("1")) {
			qqlinearlayout.setVisibility(View.VISIBLE);
		}
		// Focus on the root view lets key events reach the page while it is shown.
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		
		// A back key press on the account input reports loginCancel to the registered listener.
		// Returning false lets the normal back handling still run.
		fyswitch_account_num_input.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK){
						FYListenerHolder.getInstence().getListener().loginCancel();
					}
				}
				return false;
			}
		});
	}

	private void initlistner() {

		fyvistorbutton.setOnClickListener(this);

		fyswitchlayout.setOnClickListener(this);

		fyswitch_user_selected.setOnClickListener(this);
		fyswitchweibobutton.setOnClickListener(this);
		fyswitchLoginButton.setOnClickListener(this);
		fyObdavexAccountView.setOnClickListener(this);
		fyweixinbutton.setOnClickListener(this);
		fyqqbutton.setOnClickListener(this);
		vistorbuttontypeString.setOnClickListener(this);
		visitorLoginLayout.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("FYSDK", "-->onActivityResult " + requestCode + " resultCode="
				+ resultCode);

	}

	/**
	 * Returns "" for a null context. Otherwise it returns the "weblogin" value saved in the
	 * "weblogintype" preferences, or null when none is saved.
	 */
	private String loadWebLoginType(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"weblogintype", Context.MODE_PRIVATE);
		return preferences.getString("weblogin", null);
	}

	/**
	 * Tencent UI callback. Completion, error and cancel all finish the host activity, and the
	 * response is logged first on completion and error.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// The response is cast straight to JSONObject and logged.
			JSONObject jsonResponse = (JSONObject) response;

			Log.d("FYSDK", "jsonResponse" + jsonResponse.toString());

			getActivity().finish();

		}

		protected void doComplete(JSONObject values) {

			Log.d("FYSDK", "jsonResponse" + values.toString());

		}

		@Override
		public void onError(UiError e) {
			Log.d("FYSDK", "jsonResponse" + e.toString());

			getActivity().finish();

		}

		@Override
		public void onCancel() {
			getActivity().finish();

		}

	}

	/**
	 * Listener instance with an empty doComplete, so only the behaviour inherited from
	 * BaseUiListener applies.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {

		}
	};

	/**
	 * Fast-login request that sends a stored token for an account. The callbacks update the dialog
	 * and button of the enclosing page.
	 */
	class FYUserTokenLogin extends FYBaseReq {
		private String token;
		private Context context;
		private String username;

		public FYUserTokenLogin(Context context, String token, String username) {
			super(context, token);
			this.context = context;
			this.token = token;
			this.username = username;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String getAction() {
			// Action path that FYBaseReq uses for this request.
			return "user/login/fast";
		}

		@Override
		protected String getParameterStr() {
			// The signature is computed over these key/value pairs using the app key, so any
			// parameter added here changes the sign.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", username);
			param.put("app_id",
					FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			// The token is signed in its URL-encoded form, and the same encoded form is appended
			// below.
			param.put("token", FYPlatformUtils.urlEncoding(token));
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			// Only token, username and sign are appended to the base parameter string, the
			// username URL-encoded.
			return super.getParameterStr() + "&token="
					+ FYPlatformUtils.urlEncoding(token) + "&username="
					+ FYPlatformUtils.urlEncoding(username) + "&sign=" + sign;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void success(Map result) {
			// The dialog is closed and the button re-enabled before loginSuceess handles the
			// result map.
			super.success(result);

			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
			fyswitchLoginButton.setEnabled(true);
			loginSuceess(result);
			fyswitchLoginButton.setEnabled(true);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void failure(Map result) {
			super.failure(result);

			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
			// If the fragment is no longer attached, the method returns before rerouting or
			// reporting the failure.
			if (!isAdded())
				return;
			if (result != null) {

				JSONObject faildata = new JSONObject(result);
				JSONObject data = null;
				if (faildata.optJSONObject("data") != null) {

					data = faildata.optJSONObject("data");
				}

				// Below SDK 19 the "data" entry is also read as a raw map and converted to JSON.
				// If it is not a map, the exception is caught and data keeps the value found
				// above.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					try {

						if (faildata.get("data") != null) {
							data = new JSONObject((HashMap<String, String>) faildata
									.get("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Code 401 with a data object opens the welcome page with that data's "username".
				// Every other case opens the plain welcome page, after which loginFailure receives
				// the full result.
				if (String.valueOf(faildata.optInt("code")).equals("401")) {
					if (data != null) {
						if (data.optString("username") != null) {
							switchFragment(new FYWelcomeView(data
									.optString("username")));
						}
					} else {
						switchFragment(new FYWelcomeView());
					}

				} else {
					switchFragment(new FYWelcomeView());

				}

				loginFailure(result);

			}
			// Runs for any attached failure, including a null result, so the button becomes usable
			// again.
			fyswitchLoginButton.setEnabled(true);
		}
	}

	/*
	 * 点击登录框输入
	 */

	class ItemClickListener implements OnClickListener {
		/**
		 * Row position captured when the row was bound. It indexes the parallel lists.
		 */
		private int index;

		public ItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Picking a row swaps both the token to send and the shown account text, and then
			// closes the dropdown.
			token = tokens.get(index);
			fyswitch_account_num_input.setText(useraccount.get(index));
			fySwitchPopupWindow.dismiss();

		}
	}

	/*
	 * 点击删除按钮，删除账号
	 */

	class ItemdeleteListener implements OnClickListener {
		private int index;

		public ItemdeleteListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// The dropdown is closed before the confirmation dialog appears. Deletion happens only
			// when the dialog calls deleIndex back.
			if (fySwitchPopupWindow.isShowing()) {
				fySwitchPopupWindow.dismiss();
			}

			// The dialog receives the row index and hands it back through deleIndex, which removes
			// that entry from storage and from every list.
			FYDelDialogs delDialog = new FYDelDialogs(index,
					new FYDeleDialogListener() {

						@Override
						public void deleIndex(int index) {
							deleteDropListData(index);
						}
					});
			delDialog.show(getFragmentManager(), "loginView");
		}
	}

	/**
	 * Dropdown adapter over the nickNames list. Row text and icons are read from useraccount and
	 * nickNames at the same position.
	 */
	class SwitchUserListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> nickNames;

		public SwitchUserListAdapter(Context context,
				ArrayList<String> nickNames) {
			this.context = context;
			// This is the same list object the fragment changes, not a copy made here.
			this.nickNames = nickNames;
		}

		public int getCount() {
			return nickNames.size();
		}

		public Object getItem(int position) {
			return nickNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ListItemView item;
			// View-holder pattern: a new row stores its child views in the tag, and a recycled row
			// reuses them without another findViewById.
			if (convertView == null) {
				item = new ListItemView();

				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
								FYReSourceUtil.getLayoutId(getActivity(),
										"fy_login_user"), parent, false);

				item.imUserIcon = (ImageView) convertView
						.findViewById(FYReSourceUtil.getId(getActivity(),
								"imageUserIcon"));
				item.tvUser = (TextView) convertView
						.findViewById(FYReSourceUtil.getId(getActivity(),
								"tvUserText"));
				item.imDelete = (ImageButton) convertView
						.findViewById(FYReSourceUtil.getId(getActivity(),
								"userdelte"));

				convertView.setTag(item);
			} else {
				item = (ListItemView) convertView.getTag();
			}

			// 写上内容
			for (int i = 0; i < nickNames.size(); i++) {

				item.tvUser.setText(useraccount.get(position));

				String userString = nickNames.get(position);
				String userStringName = useraccount.get(position);
				// The first two characters of the nickname pick the provider icon, unless the
				// shown name is all digits, which gives the "accounttypefeiyu" icon. For example,
				// "wxabc" gives the WeChat icon and "abc" gives the obdavex icon.
				if (userString.startsWith("qq") || userString.startsWith("dw")) {

					if (isNumeric(userStringName)) {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypefeiyu"));

					} else {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypeqq"));
					}

				} else if (userString.startsWith("wb")) {

					if (isNumeric(userStringName)) {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypefeiyu"));

					} else {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypeweibo"));

					}
				} else if (userString.startsWith("wx")) {


					if (isNumeric(userStringName)) {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypefeiyu"));

					} else {
						item.imUserIcon.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "accounttypeweixin"));

					}
				}

				else {
					item.imUserIcon.setBackgroundResource(FYReSourceUtil
							.getDrawableId(getActivity(), "accounttypefeiyu"));

				}
			}// 这里写删除按钮的操作,给删除按钮注册方法
			// The listeners are set again on every bind, because a recycled row may now stand for
			// a different position.
			item.imDelete.setOnClickListener(new ItemdeleteListener(position));
			// 这里写整个条目的操作，也就是把token得到，赋值到账号上，把name得到赋值到用户上，整个过程都要更新
			// 既要更换属性，又要更换数据
			convertView.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

		/**
		 * Holds a row's icon, text and delete button so that recycled rows skip the view lookups.
		 */
		public final class ListItemView {
			private ImageView imUserIcon;
			private TextView tvUser;
			private ImageButton imDelete;

		}
	}

	/**
	 * Null or blank input gives false. Otherwise the whole untrimmed string must be digits, so
	 * "123" is true while "12a" and " 12" are false.
	 */
	private static final boolean isNumeric(String s) {
		if (s != null && !"".equals(s.trim()))
			return s.matches("^[0-9]*$");
		else
			return false;
	}

}

/*
 * Runs the login welcome screen as a fragment. It lets a user sign in with account and password,
 * or move on to register, password recovery, visitor, QQ or WeChat login. onCreateView inflates
 * the layout, looks up every widget by resource name, and applies the show/hide switches from
 * FYToolBarConfigHolder. It then wires text watchers that enable the login button and click
 * handlers that route through onClick. A password login copies both fields into username and pwd,
 * then runs the inner FYLoginBase request. That request reads those fields to build its signed
 * parameters, and hides the loading dialog when it finishes.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.platform.activity.FYQQEntryActivity;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.control.FYweixinControl;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.help.KeyboardWatcher;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYWelcomeView extends FYBaseView implements View.OnClickListener, KeyboardWatcher.SoftKeyboardStateListener {
	private Button fywelLoginButton;
	private ImageButton fyvistorbutton, fyqqbutton, fyweibobutton, fyweixinbutton;
	private LinearLayout qqlinearlayout,weixinLoginLayout,visitorLoginLayout;
	private TextView qqloingtypeString,vistorbuttontypeString,weixinlogintypeString;
	private RelativeLayout fywelcomeregisterlayout;
	private EditText account_num_input;
	private EditText pwd_num_input;
	private ImageView fywel_pwd_lock;
	private TextView fyWelComeRegister, fyMessageService;
	private KeyboardWatcher keyboardWatcher;
	/**
	 * Defaults to empty; the one-argument constructor can pre-fill the account field with a
	 * previous account.
	 */
	private String accountName = "";// 上次登陆的账号
	private CharSequence TITLES = "正在努力登录中..";
	private FYLoginLoadingDialog fyLoginLoadingDialog;
	private String pwd;
	private String username;
	/**
	 * Set by the account-field watcher: true while the account text is non-empty.
	 */
	private Boolean isClickOn = false;
	private FYToastUtil toastUtil;

	public FYWelcomeView() {
		this.accountName = "";
	}

	/**
	 * The value may be null; initView then leaves the account field as the layout defines it.
	 */
	public FYWelcomeView(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout and all widget ids are resolved by name at runtime through FYReSourceUtil
		// rather than through generated R constants.
		View rootView = inflater.inflate(FYReSourceUtil.getLayoutId(
				getActivity(), "startlogin"), container, false);
		// Alpha 245 of 255 makes the root background slightly translucent.
		rootView.getBackground().setAlpha(245);
		toastUtil=new FYToastUtil(getActivity());
		// Must run before initEdListener and initlistener, because both dereference widget fields
		// that initView assigns.
		initView(rootView);
		initEdListener();
		// Watches the activity's content view for keyboard show/hide; both callbacks on this class
		// are empty.
		keyboardWatcher = new KeyboardWatcher(getActivity()
				.findViewById(android.R.id.content));
		keyboardWatcher.addSoftKeyboardStateListener(this);
		initlistener();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initView(View view) {
		fyLoginLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
		qqlinearlayout = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "qqlinearlayout"));
		weixinLoginLayout = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywelvistorlayout"));
		visitorLoginLayout = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywelweixinlayout"));

		fyWelComeRegister = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyWelComeRegister"));
		fyMessageService = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyMessageService"));
		pwd_num_input = (EditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "pwd_num_input"));
		account_num_input = (EditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "account_num_input"));
		fywel_pwd_lock = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywel_pwd_lock"));
		fywelLoginButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywelLoginButton"));
		fyvistorbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyvistorbutton"));
		fyqqbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyqqbutton"));
		fyweibobutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyweibobutton"));
		fyweixinbutton = (ImageButton) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyweixinbutton"));
		weixinlogintypeString = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "weixinlogintypeString"));
		qqloingtypeString = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "qqloingtypeString"));
		vistorbuttontypeString = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "vistorbuttontypeString"));
		fywelcomeregisterlayout = (RelativeLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fywelcomeregisterlayout"));

		//控件显隐设置
		if (FYToolBarConfigHolder.getInstance().getQq_login().equals("0")) {
			// Each switch is compared with "0" (hide) or "1" (show); any other value leaves the
			// layout's default visibility.
			qqlinearlayout.setVisibility(View.GONE);
		} else if (FYToolBarConfigHolder.getInstance().getQq_login().equals("1")) {
			qqlinearlayout.setVisibility(View.VISIBLE);
		}
		if (accountName != null) {
			account_num_input.setText(accountName);
		}
		// The wechat_login switch drives weixinLoginLayout (id fywelvistorlayout), hidden as well when
		// FYweixinControl reports WeChat as not installed.
		if (FYToolBarConfigHolder.getInstance().getWechat_login().equals("0")) {
			weixinLoginLayout.setVisibility(View.GONE);
		} else if (FYToolBarConfigHolder.getInstance().getWechat_login().equals("1")) {
			if(!FYweixinControl.getInstance().IsWXIntalled(getActivity())){
				weixinLoginLayout.setVisibility(View.GONE);
			}else{
				weixinLoginLayout.setVisibility(View.VISIBLE);
			}
		}
		// The visitor_login switch drives visitorLoginLayout (id fywelweixinlayout).
		if (FYToolBarConfigHolder.getInstance().getVisitor_login().equals("0")) {
			visitorLoginLayout.setVisibility(View.GONE);
		} else if (FYToolBarConfigHolder.getInstance().getVisitor_login().equals("1")) {
			visitorLoginLayout.setVisibility(View.VISIBLE);
		}
		if(FYToolBarConfigHolder.getInstance().getService_switch().equals("0")){
			fyMessageService.setVisibility(View.GONE);
		}else if(FYToolBarConfigHolder.getInstance().getService_switch().equals("1")){
			fyMessageService.setVisibility(View.VISIBLE);
		}
		// Makes the root view focusable in touch mode so it can take focus away from the input
		// fields.
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		// 返回键取消登录
		account_num_input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN fires loginCancel once per press. Returning true
				// consumes the key, so the default back handling does not also run.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					FYListenerHolder.getInstence().getListener().loginCancel();
					return true;
				}
				return false;
			}
		});

	}

	private void initlistener() {
		fywelLoginButton.setOnClickListener(this);
		fyMessageService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The support activity is loaded by name through reflection. If that class is
					// absent, the exception is printed and nothing opens.
					Class class1 = Class
							.forName("com.brivania.service.KeFuAdVanceActivity");
					Intent intent = new Intent(getActivity(), class1);
					// Every extra is an empty string except company_id.
					Bundle b = new Bundle();
					b.putString("ts", "");
					b.putString("server_id", "");
					b.putString("player_id", "");
					b.putString("username", "");
					b.putString("nickname", "");
					b.putString("player_level", "");
					b.putString("player_vip_level", "");
					b.putString("gameversion", "");
					b.putString("company_id", "1");
					intent.putExtras(b);
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		fyvistorbutton.setOnClickListener(this);
		fyqqbutton.setOnClickListener(this);
		fyWelComeRegister.setOnClickListener(this);
		fyweixinbutton.setOnClickListener(this);
		fyweibobutton.setOnClickListener(this);
		fywel_pwd_lock.setOnClickListener(this);
		visitorLoginLayout.setOnClickListener(this);
		weixinLoginLayout.setOnClickListener(this);
		weixinlogintypeString.setOnClickListener(this);
		vistorbuttontypeString.setOnClickListener(this);
		qqloingtypeString.setOnClickListener(this);
		fywelcomeregisterlayout.setOnClickListener(this);
	}

	/**
	 * Together these watchers keep the login button enabled and red only while both fields are
	 * non-empty. For example, with account "abc" and an empty password the button is gray and
	 * disabled, and typing "1" into the password turns it red and enabled.
	 */
	public void initEdListener() {
		pwd_num_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks both fields, so clearing either one disables the button.
				if (s.toString().length() == 0||account_num_input.getText().length()==0) {
					fywelLoginButton.setEnabled(false);
					fywelLoginButton.setBackgroundResource(FYReSourceUtil
							.getDrawableId(getActivity(), "fy_gray_button"));
				} else{
					fywelLoginButton.setEnabled(true);
					fywelLoginButton.setBackgroundResource(FYReSourceUtil
							.getDrawableId(getActivity(), "fy_red_button"));
				}
			}
		});
		account_num_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the account becomes non-empty, the button is enabled only if a password is
				// already present; otherwise its state is left unchanged.
				if (s.toString().length() != 0) {
					if(pwd_num_input.getText().toString().length() != 0){
						fywelLoginButton.setEnabled(true);
						fywelLoginButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fy_red_button"));

					}
					setIsClickOn(true);
				} else {
					// isClickOn is set to false just before it is read, so this branch always
					// disables the button.
					setIsClickOn(false);
					if(!getIsClickOn()){
						fywelLoginButton.setEnabled(false);
						fywelLoginButton.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(), "fy_gray_button"));
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Ids are compared with values looked up by resource name on each click; views with no
		// matching branch do nothing here.
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "fyWelComeRegister") || id == FYReSourceUtil.getId(getActivity(), "fywelcomeregisterlayout")) {
			switchFragment(new FYRegisterView());
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyMessageService")) {
			// 客服入口由单独的监听处理
		} else if (id == FYReSourceUtil.getId(getActivity(), "fywel_pwd_lock")) {
			switchFragment(new FYForgetView());
		} else if (id == FYReSourceUtil.getId(getActivity(), "fywelLoginButton")) {
			// 登陆
			pwd = pwd_num_input.getText().toString();
			username = account_num_input.getText().toString();
			// Empty checks run before any network work, so an empty field only shows a toast.
			if (username.equals("")) {
				toastUtil.showToast(getActivity(), "账号不能为空");
			} else if (pwd.equals("")) {
				toastUtil.showToast(getActivity(), "密码不能为空");
			} else {
				// The isShowing guard avoids calling show on a dialog that is already visible.
				if (!fyLoginLoadingDialog.isShowing()) {
					fyLoginLoadingDialog.show();
				}
				// Disabling the button blocks repeat submissions while the request runs; success
				// and failure both re-enable it.
				if (getActivity() != null) {
					fywelLoginButton.setEnabled(false);
					new FYLoginBase(getActivity()).execute();
				}
			}
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyvistorbutton")||id == FYReSourceUtil.getId(getActivity(), "vistorbuttontypeString")) {
			// 游客登录
			String users = FYUserDataStorage
					.loadvistorLoginUsers(getActivity());
			// When no visitor accounts are stored (null or empty), FYVistorView receives the
			// literal marker "novistor" instead.
			if (users != null && !users.equals("")) {
				switchFragment(new FYVistorView(users));
			} else {
				switchFragment(new FYVistorView("novistor"));
			}
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyqqbutton")||id == FYReSourceUtil.getId(getActivity(), "qqloingtypeString")) {

			// QQ登录
			Intent qq = new Intent(getActivity(), FYQQEntryActivity.class);
			getActivity().startActivity(qq);
			// Posting finish() to a Handler created on this thread defers closing the activity
			// until the click handling has returned, after the QQ entry activity has been started.
			new Handler().post(new Runnable() {
				@Override
				public void run() {

					getActivity().finish();
				}
			});
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyweixinbutton")||id == FYReSourceUtil.getId(getActivity(), "weixinlogintypeString")) {
			// 微信登录

			if(FYweixinControl.getInstance().IsWXIntalled(getActivity())){
				// If WeChat is not installed, the click does nothing.
				FYweixinControl.getInstance().WXLogin(getActivity(),"login");
			}


		}
	}

	public Boolean getIsClickOn() {
		return isClickOn;
	}

	public void setIsClickOn(Boolean isClickOn) {
		this.isClickOn = isClickOn;
	}

	/**
	 * Login request built on FYBaseReq. It reads the outer username and pwd fields, so these must
	 * be set before execute(). Its result callbacks close the loading dialog and re-enable the
	 * login button.
	 */
	class FYLoginBase extends FYBaseReq {


		public FYLoginBase(Context context) {
			super(context);
		}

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
			// Action path handed to FYBaseReq for the login endpoint.
			return "user/login";
		}

		@Override
		protected String getParameterStr() {
			// This map only feeds the signature: app, channel, device and platform values from
			// FYConfig are signed together with the username and URL-encoded password, using the
			// app key.
			HashMap<String, String> param = new HashMap<>();
			param.put("username", username);
			param.put("password", FYPlatformUtils.urlEncoding(pwd));
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());

			String sign = FYPlatformUtils.generateSign(param,
					FYConfig.getInstance(getActivity()).getAppKey());

			// The request string is the base class's parameters, followed by the URL-encoded
			// username and password and the signature computed above.
			return super.getParameterStr() + "&username=" + FYPlatformUtils.urlEncoding(username)
					+ "&password=" + FYPlatformUtils.urlEncoding(pwd)
					+ "&sign=" + sign;
		}

		@Override
		protected void success(Map result) {
			// UI cleanup runs before super.success and loginSuceess, so the dialog is already
			// closed when the login result is handled.
			fywelLoginButton.setEnabled(true);
			if (fyLoginLoadingDialog.isShowing()) {
				fyLoginLoadingDialog.cancel();
			}
			super.success(result);
			loginSuceess(result);

		}

		@Override
		protected void failure(Map result) {
			super.failure(result);

			if (fyLoginLoadingDialog.isShowing()) {
				fyLoginLoadingDialog.cancel();
			}
			fywelLoginButton.setEnabled(true);
			// The result map is wrapped as JSON so the server's message can be shown; if there is
			// no message key, the toast falls back to "网络不给力".
			JSONObject data = new JSONObject(result);
			FYToast.show(getActivity(), data.optString("message", "网络不给力"));

		}
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
	}

	@Override
	public void onSoftKeyboardClosed() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a dialog that is still showing when the fragment's view is torn down, for
		// example if the user leaves during a login request.
		if (fyLoginLoadingDialog.isShowing()) {
			fyLoginLoadingDialog.cancel();
		}
	}
}

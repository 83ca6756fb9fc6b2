/*
 * Guest entry page: the player can go back, open registration, or play as a guest. The guest
 * button reads guest accounts saved on the device. If one exists, its token logs in through
 * FYUserTokenLogin; otherwise FYFastReq asks the server for a new guest account. Either request is
 * wrapped in an FYAlterDialog and shown. A new account whose server reply includes a password gets
 * its recovery code saved in the background by FYStringPictureTask. A failed token login moves to
 * the welcome page, filling in the username when the server answers 401 with data.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYStringPicture;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYVistorView extends FYBaseView implements View.OnClickListener {
	private ImageView fyYKBack;
	private Button fyAccountRegisterButton;
	private LinearLayout fyvistorregister;
	private CharSequence TITLES = "正在努力加载中..";
	private FYLoginLoadingDialog fyLoadingDialog;
	private View fyYKBackViews;
	private JSONObject user = null;
	private FYAlterDialog alterDialog;
	private RelativeLayout jixuyouke;
	private String userString = "";
	private HashMap<String, String> result;
	private HashMap<String, String> data;

	/** Used by the system when it re-creates the page after a rotation or a restart. */
	public FYVistorView() {
	}

	public FYVistorView(String users) {
		super();
		this.userString = users;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"fyvistor"), container, false);
		view.getBackground().setAlpha(240); // 窗体透明度
		initview(view);

		// Making the root view focusable in touch mode lets it receive key events, which the
		// back-key listener below depends on.
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		// 监听返回键
		view.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Returning true for a back-key press consumes it, so the player is reported as
				// cancelling login instead of the page being popped by default handling.
				boolean ret = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					FYListenerHolder.getInstence().getListener().loginCancel();
					ret = true;
				}
				return ret;
			}
		});

		return view;
	}

	// 初始化自动登陆需要的token
	public void initAutoLogin(Context context, String userStr) {
		if (context != null) {

			JSONObject userJsonobject = FYJsonUtil.stringToJson(userStr);
			try {
				Iterator<String> iterator = userJsonobject.keys();
				while (iterator.hasNext()) {
					String userId = iterator.next();
					user = userJsonobject.getJSONObject(userId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initview(View view) {
		fyLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
		fyYKBack = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyYKBack"));
		fyAccountRegisterButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil
						.getId(getActivity(), "fyAccountRegisterButton"));
		fyvistorregister = (LinearLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyvistorregister"));

		// 关闭有背景 的壳
		fyYKBackViews = FyGetViewUtils
				.findViewId(view, FYReSourceUtil.getId(getActivity(),
						"fyYKBackViews"));

		// 返回按钮
		fyYKBack.setOnClickListener(this);
		// 关闭按钮
		fyYKBackViews.setOnClickListener(this);

		fyAccountRegisterButton.setOnClickListener(this);

		fyvistorregister.setOnClickListener(this);
	}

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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "fyYKBack")
				|| id == FYReSourceUtil
						.getId(getActivity(), "fyYKBackViews")) { // 点击游客界面返回和白色背景壳关闭
			// Both the back arrow and the outer background close this page by popping the
			// activity's fragment back stack.
			getActivity().getFragmentManager().popBackStack();

		} else if (id == FYReSourceUtil.getId(getActivity(),
				"fyAccountRegisterButton")) {// 切换标题为注册的标题
			switchFragment(new FYRegisterView());
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"fyvistorregister")) { // 点击游客登陆
			String usersStr = FYUserDataStorage
					.loadvistorLoginUsers(getActivity());
			// A null or empty string means no guest account is stored, so the else branch creates
			// one through FYFastReq.
			if ((usersStr != null) && !(usersStr.equals(""))) {
				initAutoLogin(getActivity(), usersStr);
				// getString throws when the stored entry has no token, and a null user throws too;
				// both are caught here, so no new dialog is built and alterDialog keeps its
				// earlier value. A missing username comes back as an empty string from optString.
				try {
					String token = user.getString("token");// 登入新账号获取到的token，是数据库存放的
					String username = user.optString("username");
					FYUserTokenLogin fyTokenLogin = new FYUserTokenLogin (
							getActivity(),token,username);
					alterDialog = new FYAlterDialog(getActivity(),
							fyTokenLogin, fyLoadingDialog);
				} catch (Exception e) {

				}
			} else {
				FYFastReq fastReq = new FYFastReq(getActivity());
				alterDialog = new FYAlterDialog(getActivity(), fastReq,
						fyLoadingDialog);
			}
			// Shows the dialog only while the page is attached and only if that dialog is not
			// already added, so repeated taps do not add it twice.
			if (getActivity() != null && alterDialog != null && !alterDialog.isAdded()) {
				alterDialog.show(getFragmentManager(), "qq");
			}
		}

	}

	class FYFastReq extends FYBaseReq {

		public FYFastReq(Context context) {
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
			return "visitor/play";
		}

		/**
		 * Only from_channel and the sign are appended to the base string; the other signed fields
		 * are expected to come from it.
		 */
		@Override
		protected String getParameterStr() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("app_id",
					FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id",
					FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id",
					FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform",
					FYConfig.getInstance(getActivity()).getPlatform());
			param.put("from_channel", "1");

			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());

			return super.getParameterStr()
					+ "&from_channel=1&sign=" + sign;
		}

		@Override
		protected void success(Map results) {
			super.success(results);
			fyvistorregister.setEnabled(true);
			if (getActivity() != null) {

				// These fallbacks are used when the reply has no data object. With a non-null
				// fallback, optString does not return null, so each check below passes and takes
				// either the server value or the fallback. For example, data {"username":"g1"}
				// with no password gives password "11", so no recovery code is saved, but
				// loginSuceess still runs.
				String username = "sw";
				String password = "11";
				JSONObject data = new JSONObject(results)
						.optJSONObject("data");
				if (data != null) {
					if (data.optString("username", "sw") != null) {
						username = data.optString("username", "sw");
					}
					if (data.optString("password", "11") != null) {
						password = data.optString("password", "11");
					}
					// 返回了密码时保存恢复码
					if (password != null && !(password.equals("11"))) {
						// Argument order matters: doInBackground reads params[0] as the username
						// and params[1] as the password.
						new FYStringPictureTask().execute(username, password);
					}
				}

				loginSuceess(results);
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (getActivity() != null) {
				JSONObject data = new JSONObject(result);
				// The server's message is shown when present; otherwise a fixed network-error text
				// appears.
				FYToast.show(getActivity(),data.optString("message", "网络不给力"));
				fyvistorregister.setEnabled(true);
				loginFailure(result);
			}
		}

	}

	// 执行恢复码保存任务
	class FYStringPictureTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			if (getActivity() != null) {
				// The save runs off the main thread and counts as a failure when the page is
				// already detached.
				isSuccess = FYStringPicture.getInstance().saveScan(
						getActivity(), params[0], params[1]);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is reported on the main thread, with a toast for success or failure of
			// the save.
			fyvistorregister.setEnabled(true);
			if (result) { // 保存成功
				FYToast.show(getActivity(), "恢复码保存成功");
			} else {
				FYToast.show(getActivity(), "恢复码保存失败");
			}
		}

	}

	// 老用户登录 自动登陆
	class FYUserTokenLogin extends FYBaseReq {
		private Context context;
		private String token;
		private String username;

		/**
		 * The token goes both to the base request and to this object, where getParameterStr signs
		 * and sends it.
		 */
		public FYUserTokenLogin(Context context, String token, String username) {
			super(context, token);
			this.context = context;
			this.token = token;
			this.username = username;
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
			return "user/login/fast";
		}

		@Override
		protected String getParameterStr() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", username);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id",
					FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id",
					FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform",
					FYConfig.getInstance(getActivity()).getPlatform());
			param.put("from_channel", "1");
			// The map holds the URL-encoded token and the query string carries the same encoded
			// form, so the signed value matches the one sent.
			param.put("token", FYPlatformUtils.urlEncoding(token));
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());

			return super.getParameterStr() + "&token="
					+ FYPlatformUtils.urlEncoding(token) + "&username="
					+ FYPlatformUtils.urlEncoding(username) + "&sign=" + sign + "&from_channel=1";
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// Work is done only while the page is still attached, since loginSuceess and
			// switchFragment need a live host.
			if (isAdded()) {
				loginSuceess(result);
				backButtonEnableFlag = true;
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (isAdded()) {

				loginFailure(result);
				JSONObject faildata = new JSONObject(result);
				JSONObject data = null;
				if (faildata.optJSONObject("data") != null) {
					data = faildata.optJSONObject("data");
				}
				// 低版本系统下 data 可能仍是 HashMap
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
				// A missing code reads as 0 and takes the plain welcome page. For example, code
				// 401 with data {"username":"abc"} opens FYWelcomeView("abc"), and code 500 opens
				// FYWelcomeView().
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
				backButtonEnableFlag = true;
			}
		}
	}

}

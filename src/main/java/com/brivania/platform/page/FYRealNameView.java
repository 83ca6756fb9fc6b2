/*
 * Runs the real-name identity check that a user must pass, as a fragment that cannot be closed
 * with the back key. The user types a name and an ID number, and the submit button hands them to
 * the inner realnameReq request, which signs them and sends them to "user/identity/auth". Whenever
 * the toolbar config's force_identityauth value is "1", the close and "not now" buttons open an
 * FYRealnameDialog instead of finishing the activity, and the back areas do nothing. The outer
 * fields name, identity and token are written in onClick and read by the request when it builds
 * its parameters, so they must be set before execute().
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYPayInfo;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYUserInfo;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One listener serves all six buttons and views, telling them apart by comparing the clicked id
 * with ids looked up by resource name.
 */
public class FYRealNameView extends Fragment implements View.OnClickListener {
	
	private ImageView fyRealNameBack;

	private View fyForeViews;

	private FYRealnameDialog realdialog;

	private View fyRealNameBackViews;

	private ImageView fyRealnameClose;

	private Button nexttime;

	private Button shimingfz;

	private FYClearEditText identity_input;

	private FYClearEditText realname_input;

	/**
	 * Holds the trimmed name from the moment of submit; getParameterStr reads this field rather
	 * than the text box, so later edits do not change a request already started.
	 */
	private String name;

	private String identity;
	
	private Button fyRealButton;
	/**
	 * Already URL-encoded when stored, so the same encoded text goes into both the signature and
	 * the query string.
	 */
	private String token;
	private TextView realnameinfomationview;
	private TextView fangchenmiyanzhen;
	private FYLoginLoadingDialog fyLoading;
	
	private FYUserInfo userInfo;

	private CharSequence TITLES = "正在努力加载中..";
	
	public FYRealNameView() {
	}
	
	FYPayInfo payinfo = null;
	private JSONObject jsonObject;

	public FYRealNameView(FYPayInfo payinfo) {
		this.payinfo = payinfo;
	}

	public FYRealNameView(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by name at runtime, so a layout called "fyprealname" must exist
		// in the host app's resources.
		View view = inflater.inflate(
				FYReSourceUtil.getLayoutId(getActivity(), "fyprealname"),
				container, false);
		// Drawable alpha runs from 0 to 255, so 240 leaves the background slightly see-through.
		view.getBackground().setAlpha(240);
		initView(view);
		userInfo = new FYUserInfo();

		// 拦截返回键，页面不能通过返回键关闭
				view.requestFocus();
				// The view must be focusable for its key listener to receive the back key.
				view.setFocusableInTouchMode(true);
				view.setFocusable(true);
				view.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only ACTION_DOWN of the back key is consumed, by returning true, so back
						// never closes the page; every other key returns false and is handled as
						// usual.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
						}
						return false;
					}
				});
		return view;
	}

	/**
	 * All six ids must exist in the layout, otherwise the casts or the setOnClickListener calls
	 * below fail.
	 */
	private void initView(View view) {
		fyRealnameClose = (ImageView) FyGetViewUtils.findViewId(
				view,
				FYReSourceUtil.getId(getActivity(),
						"fyRealnameClose"));
		fyRealNameBackViews = FyGetViewUtils.findViewId(view, FYReSourceUtil
				.getId(getActivity(), "fyRealNameBackViews"));
		fyForeViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(
				getActivity(), "fyForeViews"));
		fyRealNameBack = (ImageView) FyGetViewUtils.findViewId(
				view,
				FYReSourceUtil.getId(getActivity(),
						"fyRealNameBack"));
		nexttime = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "nexttime"));
		shimingfz = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "shimingfz"));
		realname_input = (FYClearEditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "realname_input"));
		identity_input = (FYClearEditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "realnametext"));
		nexttime.setOnClickListener(this);
		shimingfz.setOnClickListener(this);
		fyRealnameClose.setOnClickListener(this);
		fyRealNameBackViews.setOnClickListener(this);
		fyForeViews.setOnClickListener(this);
		fyRealNameBack.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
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
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(),
				"fyRealNameBack")
				|| id == FYReSourceUtil.getId(getActivity(),
						"fyRealNameBackViews")
				|| id == FYReSourceUtil.getId(getActivity(), "fyForeViews")) {
			// getForce_identityauth() must not be null, since equals is called on it; in forced
			// mode these three views ignore taps.
			if (!(FYToolBarConfigHolder.getInstance().getForce_identityauth()
					.equals("1"))) {
				getActivity().finish();
			}
		}
		// 暂不实名认证
		else if (id == FYReSourceUtil.getId(getActivity(),
				"nexttime")) {
			if (FYToolBarConfigHolder.getInstance().getForce_identityauth()
					.equals("1")) {
				// Posting to a Handler shows the dialog after the current click has finished being
				// handled, rather than during it.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						realdialog = new FYRealnameDialog();
						if (!realdialog.isAdded()) {
							
							realdialog.show(getFragmentManager(), "");
						}
					}
				});
			} else {
				getActivity().finish();
			}
		}
		// 实名认证
		else if (id == FYReSourceUtil.getId(getActivity(),
				"shimingfz")) {
			// Trimming means input of only spaces, such as "  ", becomes "" and is rejected by the
			// checks below without sending a request.
			name = realname_input.getText().toString().trim();
			identity = identity_input.getText().toString().trim();
			// 进行效验
			if (name.equals("")) {
				FYToast.show(getActivity(), "姓名不能为空");
			} else if (identity.equals("")) {
				FYToast.show(getActivity(), "身份证号码不能为空");
			} else {
				// Disabling the button blocks duplicate submissions; success and failure both turn
				// it back on.
				shimingfz.setEnabled(false);

				token = FYPlatformUtils.urlEncoding(FYUserData.getInstence()
						.getToken());
				new realnameReq(getActivity()).execute();
			}
		}
		// 实名验证关闭按钮
		else if (id == FYReSourceUtil.getId(getActivity(),
				"fyRealnameClose")) {
			if (FYToolBarConfigHolder.getInstance().getForce_identityauth()
					.equals("1")) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						realdialog = new FYRealnameDialog();
						if (!realdialog.isAdded()) {
							realdialog.show(getFragmentManager(), "");
						}

					}
				});
			} else {
				getActivity().finish();
			}
		}
	}

	/**
	 * Replaces the container "fragmentlayout" with the given fragment and adds the change to the
	 * back stack, so back returns to this page.
	 */
	public void switchFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The four animations are, in order, enter, exit, pop-enter and pop-exit.
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_right_out"));
		ft.replace(
				FYReSourceUtil.getId(getActivity(), "fragmentlayout"),
				fragment);
		ft.addToBackStack(null);
		// Commits even after the activity has saved its state, instead of throwing; the change can
		// then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * An inner class, so it reads the outer fragment's fields and calls isAdded() and
	 * getActivity() on that fragment.
	 */
	class realnameReq extends FYBaseReq {

		public realnameReq(Context context) {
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
			// Passed to FYBaseReq as the action this request targets.
			return "user/identity/auth";
		}

		@Override
		protected String getParameterStr() {
			// Every entry in this map goes into the signature made with the app key, but only
			// name, identity_no, token and sign are appended to the base parameter string; name
			// and identity are URL-encoded there.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("name", name);
			param.put("identity_no", identity);
			param.put("app_id", FYConfig.getInstance(getActivity())
					.getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity())
					.getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			param.put("token", token);
			String sign = FYPlatformUtils.generateSign(param,
					FYConfig.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&name=" + FYPlatformUtils.urlEncoding(name)
					+ "&identity_no=" + FYPlatformUtils.urlEncoding(identity) + "&token=" + token
					+ "&sign=" + sign;
		}

		@Override
		protected void success(Map result) {
			// Re-enables the button first; the isAdded() check then skips all UI work if the
			// fragment has been detached before the response came back.
			super.success(result);
			shimingfz.setEnabled(true);

			if (isAdded()) {

				if (FYToolBarConfigHolder.getInstance()
						.getForce_identityauth().equals("1")) {
					// This local object hides the userInfo field; it copies the session fields
					// from the FYUserData singleton so the registered listener receives a full
					// login result.
					FYUserInfo userInfo = new FYUserInfo();
					userInfo.setUuid(FYUserData.getInstence().getUuid());
					userInfo.setAccount(FYUserData.getInstence().getAccount());
					userInfo.setUsername(FYUserData.getInstence()
							.getUsername());
					userInfo.setSessionid(FYUserData.getInstence()
							.getSessionid());
					userInfo.setNickname(FYUserData.getInstence()
							.getNickname());
					userInfo.setIsvistor(FYUserData.getInstence()
							.getIsvisitor());
					userInfo.setRealname(FYUserData.getInstence()
							.getIsRealName());
					userInfo.setUid(FYUserData.getInstence().getUid());

					// getListener() must return a listener here, otherwise this call throws before
					// the page finishes.
					FYListenerHolder.getInstence().getListener()
							.loginSuccess(userInfo);

					shimingfz.setEnabled(true);
					shimingfz.setText("确认");
					// Only forced mode also stores the real-name flag through FYConfig; the
					// non-forced branch updates just FYUserData before finishing.
					FYUserData.getInstence().setIsRealName("1");
					FYConfig.getInstance(getActivity()).setIsRealName(
							true);
					shimingfz
							.setBackgroundResource(FYReSourceUtil
									.getDrawableId(getActivity(),
											"fyloginbutton"));
					FYToast.show(getActivity(), "实名制认证成功");
					getActivity().finish();

				} else {
					shimingfz.setEnabled(true);
					shimingfz.setText("确认");
					FYUserData.getInstence().setIsRealName("1");
					shimingfz
							.setBackgroundResource(FYReSourceUtil
									.getDrawableId(getActivity(),
											"fyloginbutton"));
					FYToast.show(getActivity(), "实名制认证成功");
					getActivity().finish();
				}

			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// Also checks getActivity(), since the toast and the drawable lookup both need a live
			// activity.
			if (isAdded() && getActivity() != null) {
				shimingfz.setEnabled(true);
				shimingfz.setText("确认");
				shimingfz
						.setBackgroundResource(FYReSourceUtil
								.getDrawableId(getActivity(),
										"fyloginbutton"));
				// Shows the "desc" entry of the result, cast to String, as the error message.
				FYToast.show(getActivity(), (String) result.get("desc"));
			}
		}
	}

}

/*
 * Runs the visitor phone-registration screen: it inflates the layout, reads a phone number, and
 * requires the user to tick the agreement toggle. It then checks the number's format and sends a
 * confirm request for that number. On success it moves to FYUserCenterVisRegisteryzm with the same
 * number. The phone field is shared: onClick sets it, then FYRegister reads it when building
 * parameters and on success. The agreement choice is not stored anywhere; it is read back from
 * whether fyRebtnYes is visible.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYWebPageActivityManage;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FYUserVistorReigsterView extends FYBaseView implements View.OnClickListener {

	private TextView fyLabCheckAndAgree;
	private ImageView fyRegisterClose;
	private ImageView fyRegisterBack;
	private EditText mphone_num_input;
	private Button fyRegisterButton;
	private TextView fyLabPrivacy;
	private TextView fySerivice;
	private RelativeLayout fyRebtnYesView;
	private TextView fyRebtnYes;
	private TextView fyRebtnNO;
	private String Operator = "register";
	/** 加载提示文字 */
	private CharSequence TITLES = "正在努力加载中..";
	private String CountTime = "119";

	private FYToastUtil toastUtil;

	/**
	 * Set from the input box only after the empty and format checks pass, just before the request
	 * starts, so FYRegister always sees the number that was validated.
	 */
	private String phone;

	private FYLoginLoadingDialog fyLoginLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are looked up by resource name at runtime, so renaming a
		// resource in XML breaks the lookup without a compile error.
		View view = inflater.inflate(
				FYReSourceUtil.getLayoutId(getActivity(), "fystarregister"),
				container, false);
		// Drawable alpha runs from 0 to 255, so 240 leaves the background just slightly
		// see-through.
		view.getBackground().setAlpha(
				//透明度
				240
				);
		// initView must run first, because initlister and initEditChangListner dereference the
		// fields it fills.
		initView(view);
		initlister();
		initEditChangListner();
		toastUtil = new FYToastUtil(getActivity());
		return view;
	}

	/**
	 * 初始化布局
	 * 
	 * @param view
	 */
	private void initView(View view) {
		fyLabCheckAndAgree = (TextView) FyGetViewUtils.findViewId(
				view,
				FYReSourceUtil.getId(getActivity(),
						"fyLabCheckAndAgree"));
		fyRegisterClose = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRegisterClose"));
		fyRegisterBack = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRegisterBack"));
		mphone_num_input = (EditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "mphone_num_input"));
		fyRegisterButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRegisterButton"));
		fyLabPrivacy = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyLabPrivacy"));
		fySerivice = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fySerivice"));
		fyRebtnYesView = (RelativeLayout) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRebtnYesView"));
		fyRebtnYes = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRebtnyes"));
		fyRebtnNO = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyRebtnNO"));
		fyLabPrivacy.setText("\"隐私条款\"");
		fySerivice.setText("\"服务条款\"");

	}

	/**
	 * 输入手机号监听
	 */
	public void initEditChangListner() {

		mphone_num_input.addTextChangedListener(new TextWatcher() {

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
				getActivity().getResources();
				// Any non-empty text enables the button with the active drawable. Deleting the
				// last character, leaving length 0, disables it and greys it out again.
				if (s.toString().length() != 0) {
					fyRegisterButton.setEnabled(true);
					fyRegisterButton.setBackgroundResource(FYReSourceUtil
							.getDrawableId(getActivity(), "fyloginbutton"));
				} else {
					fyRegisterButton.setEnabled(false);
					fyRegisterButton.setBackgroundResource(FYReSourceUtil
							.getDrawableId(getActivity(), "fy_gray_button"));
				}
			}
		});
	}

	/**
	 * 初始化事件
	 */
	public void initlister() {
		fyRegisterClose.setOnClickListener(this);
		fyRegisterBack.setOnClickListener(this);
		fyRegisterButton.setOnClickListener(this);
		fyLabPrivacy.setOnClickListener(this);
		fySerivice.setOnClickListener(this);
		fyRebtnYesView.setOnClickListener(this);
		fyRebtnYes.setOnClickListener(this);
		fyRebtnNO.setOnClickListener(this);
		fyLabCheckAndAgree.setOnClickListener(this);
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

	};

	@Override
	public void onClick(View v) {
		int idClick = v.getId();
		// Ids are resolved by name on every click and compared with the clicked view's id, so one
		// listener serves all nine views.
		if (idClick == FYReSourceUtil.getId(getActivity(), "fyRegisterBack")) {
			getActivity().getFragmentManager().popBackStack();
		} else if (idClick == FYReSourceUtil.getId(getActivity(),
				"fyRegisterButton")) {
			// fyRebtnYes hidden (GONE) means the user has not agreed, so the request is blocked
			// before the number is even read.
			if (fyRebtnYes.getVisibility() == View.GONE) {
				// Posting to a Handler created on the click thread shows the toast on a later pass
				// of the same looper, not inside the click callback.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), "未阅读同意用户协议",
								Toast.LENGTH_LONG).show();
					}
				});

			} else {
				phone = mphone_num_input.getText().toString();
				if (phone.equals("")) {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastUtil.showToast(getActivity(),
									"手机号不能为空");
						}
					});
					return;
				}
				// Uses the static checkMobile below; a number that fails the pattern stops here
				// with a toast and no request.
				if (!checkMobile(phone)) {
					Handler handler1 = new Handler();
					handler1.post(new Runnable() {
						@Override
						public void run() {
							toastUtil.showToast(getActivity(),
									"请输入正确的手机号");
						}
					});

					return;
				}
				// Disabled so repeated taps cannot start parallel requests; success and failure
				// both enable it again.
				fyRegisterButton.setEnabled(false);
				FYRegister fyRegister = new FYRegister(getActivity(), phone);
				fyRegister.execute();
			}
		} else if (idClick == FYReSourceUtil.getId(getActivity(),
				"fyLabPrivacy")) {
			FYWebPageActivityManage.gotoFragment(getActivity(), "FYPricyPage");
		} else if (idClick == FYReSourceUtil.getId(getActivity(),
				"fySerivice")) {
			FYWebPageActivityManage.gotoFragment(getActivity(),
					"FYPSerivceProtol");
		} else if (idClick == FYReSourceUtil.getId(getActivity(),
				"fyRebtnyes")
				|| idClick == FYReSourceUtil.getId(getActivity(),
						"fyRebtnYesView")
				|| idClick == FYReSourceUtil.getId(getActivity(),
					"fyLabCheckAndAgree")
				|| idClick == FYReSourceUtil.getId(getActivity(),
						"fyRebtnNO")) {
			// Yes, the yes-area, the agreement label and No all flip the same two views. Exactly
			// one of fyRebtnYes and fyRebtnNO stays visible, and that is the whole agreement
			// state.
			if (fyRebtnYes.getVisibility() == View.GONE) {
				fyRebtnYes.setVisibility(View.VISIBLE);
				fyRebtnNO.setVisibility(View.GONE);
			} else if (fyRebtnYes.getVisibility() == View.VISIBLE) {
				fyRebtnYes.setVisibility(View.GONE);
				fyRebtnNO.setVisibility(View.VISIBLE);
			}
		}else if (idClick == FYReSourceUtil
				.getId(getActivity(), "fyRegisterClose")) {
			// Close ends the whole hosting activity, while back only pops one fragment off the
			// back stack.
			getActivity().finish();
		}
	}

	@Override
	public void switchRealFragment(Fragment fragment) {
		// Replaces whatever sits in the starslayout container, using slide animations for
		// entering, exiting and popping. commitAllowingStateLoss lets the commit go through even
		// after the activity has saved its state.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
		ft.commitAllowingStateLoss();
	}

	public static boolean checkMobile(String mobile) {
		// Pattern.matches must cover the whole string: an optional plus sign with digits, then 1,
		// a digit from 2 to 9, and nine more digits. For example, 13812345678 and +8613812345678
		// pass, but 11012345678 (second digit 1) and the ten-digit 1381234567 fail.
		String regex = "(\\+\\d+)?1[23456789]\\d{9}$";

		return Pattern.matches(regex, mobile);
	}

	class FYRegister extends FYBaseReq {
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
			// Relative action path for this request; FYBaseReq decides how it becomes a URL.
			return "visitor/account/confirm";
		}

		@Override
		protected String getParameterStr() {
			// This map is used only to compute the signature. The request string is built
			// separately below, adding username, sign and token after the base parameters.
			Map<String, String> param = new HashMap<String, String>();
			param.put("username", phone);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity())
					.getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			// The token is URL-encoded before signing, so the signature covers the encoded form,
			// which is also the form sent below.
			param.put("token", FYPlatformUtils.urlEncoding(FYUserData
							.getInstence().getToken()));
			// 加入sign
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			// Starts from the base class's parameter string and appends to it with leading
			// ampersands, so that string is expected to carry at least one parameter already.
			StringBuilder builder = new StringBuilder(
					super.getParameterStr());
			builder.append("&");
			builder.append("username=").append(FYPlatformUtils.urlEncoding(phone));
			builder.append("&");
			builder.append("sign=").append(sign);
			builder.append("&");
			builder.append("token=").append(  FYPlatformUtils
					.urlEncoding(FYUserData.getInstence().getToken()));
			return builder.toString();
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			fyRegisterButton.setEnabled(true);
			// Passes the validated number on to the next screen, which replaces this fragment
			// through switchFragment, unless the user has left this page before the reply.
			if (isAdded()) {
				switchFragment(new FYUserCenterVisRegisteryzm(phone));
			}

		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// The result map is wrapped as JSON only to read "message"; if that key is missing,
			// the fixed network-error text is shown instead.
			JSONObject data = new JSONObject(result);
			FYToast.show(getActivity(), data.optString("message", "网络不给力"));
			fyRegisterButton.setEnabled(true);

		}

		public FYRegister(Context context, String mobile) {
			super(context, mobile);
		}

	}
}

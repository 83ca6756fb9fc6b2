/*
 * Shows the step of guest registration where the player sets a password for a phone account, then
 * sends the registration request. The constructor receives the account name, the SMS code and the
 * token that goes with that code, and onCreateView wires the layout. A tap on the confirm button
 * reads the password and starts RegisterUserReq. That request signs a parameter map, builds the
 * query string from the same fields, and on success passes the server result to loginSuceess.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客注册绑定新的手机号
 */
public class FYVistorBindNewPhone extends FYBaseView implements
		View.OnClickListener {

	private EditText verforgetPwd_num_input;
	private Button fyFPconfirmButton;
	private TextView accountphone;
	private ImageView fyyzmPwdBack; // 标题返回
	private ImageView starregisterPwdClose; // 标题关闭
	private Boolean isShowpwd = false; // 判断密码的
	private String getVerCode; // 短信验证码
	private String getVerCodeStrings = "获取中...";
	private CharSequence TITLES = "正在努力注册中..";
	private View view;
	private String username;
	private String vercodetoken; // 短信验证码相对应的token
	private String password;
	private FYLoginLoadingDialog fyLoading;
	private FYToastUtil toastUtil;
	private String text_vcode; // 短信验证码
	private String token;
	private String pwd;
	private static String Operator = "register";
	private String countTimer;
	RegisterCountTimer registerCountTimer;

	/**
	 * Stores the three values that RegisterUserReq sends later; username is also shown as the
	 * account label in initView.
	 */
	public FYVistorBindNewPhone(String username, String text_vcode,
			String vercodetoken) {
		super();
		this.username = username;
		this.vercodetoken = vercodetoken;
		this.text_vcode = text_vcode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are looked up by resource name at run time, so the layout
		// must keep these exact names or the lookups fail.
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"starregistermodiypwd"), container, false);
		initView(view);
		initLister(); // 点击事件
		initEdListener();
		toastUtil = new FYToastUtil(getActivity());
		// 240 of a possible 255 leaves the background only slightly see-through.
		view.getBackground().setAlpha(240); // 窗体透明度
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 初始化界面控件
	private void initView(View view) {
		accountphone = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "accountphone"));
		fyyzmPwdBack = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack"));
		starregisterPwdClose = (ImageView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "starregisterPwdClose"));

		verforgetPwd_num_input = (EditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "verforgetPwd_num_input"));
		fyFPconfirmButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton"));
		// Shows the account passed to the constructor so the player can see which number is being
		// registered.
		accountphone.setText(username);

	}

	// 初始化点击事件
	private void initLister() {
		fyyzmPwdBack.setOnClickListener(this);
		starregisterPwdClose.setOnClickListener(this);
		fyFPconfirmButton.setOnClickListener(this);
	}

	// 初始化输入框变化监听
	public void initEdListener() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared with name-based lookups instead of R constants, which keeps this in
		// line with how initView found the views.
		if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack")) { // 修改重新获取验证时返回
			// Back returns to the previous page on the stack, while close finishes the whole
			// activity.
			getFragmentManager().popBackStack();
		} else if (id == FYReSourceUtil.getId(getActivity(), "starregisterPwdClose")) { // 修改重新获取验证时关闭
			getActivity().finish();
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton")) {// 点击确定按钮
			password = verforgetPwd_num_input.getText().toString();
			// Only an exactly empty string is rejected, so a password of spaces still goes on to
			// the request.
			if (password.equals("")) {
				toastUtil.showToast(getActivity(), "密码不能为空");
			} else {
				// A new request object is built on each tap, because an AsyncTask-style task can
				// run only once.
				RegisterUserReq rea = new RegisterUserReq(getActivity(),
						vercodetoken);
				rea.execute();
			}

		}

	}

	// 注册的Task
	class RegisterUserReq extends FYBaseReq {

		public RegisterUserReq(Context context, String code) {
			super(context, code);
		}

		@Override
		protected String getAction() {
			return "visitor/account/register";
		}

		/**
		 * The sign is computed over the map, while the query string carries the same fields after
		 * the base string, so a field added to one must be added to the other. In the map,
		 * verified_token_id is already URL-encoded and the other values are raw. In the query
		 * string, account, password and token are encoded and text_vcode is appended as is.
		 */
		@Override
		protected String getParameterStr() {
			/**
			 * 入参：app_id，channel_id，sub_channel_id，device_id，
			 * platform，os，text_vcode，verified_token_id
			 * ，from_channel（1），account，password
			 */

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("text_vcode_type", "register_mobile");
			param.put("password", password);
			param.put("account", username);
			param.put("app_id",
					FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id",
					FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id",
					FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id",
					FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("text_vcode", text_vcode);
			param.put("verified_token_id",
					FYPlatformUtils.urlEncoding(vercodetoken));
			param.put("os", "android");
			param.put("platform",
					FYConfig.getInstance(getActivity()).getPlatform());
			param.put("from_channel", "1");
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&account="
					+ FYPlatformUtils.urlEncoding(username) + "&password=" + FYPlatformUtils.urlEncoding(password)
					+ "&text_vcode_type=register_mobile" + "&verified_token_id="
					+ FYPlatformUtils.urlEncoding(vercodetoken)
					+ "&from_channel=1" + "&text_vcode=" + text_vcode
					+ "&sign=" + sign;
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
		}

		@Override
		protected void success(Map result) {
			// Base success handling runs first, then the server result is handed to the page's
			// shared login-success path.
			super.success(result);
			loginSuceess(result);
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			FYVistorBindNewPhone.this.isAdded();
		}

	}
}

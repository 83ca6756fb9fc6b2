/*
 * A fragment that logs in the last stored auto-login account by token while it shows that
 * account's name and a spinning progress icon. initview first has initAutoLogin pick the stored
 * user into the user field, then reads that user's name and token and starts an FYUserTokenLogin
 * request. On success the base class's loginSuceess runs. On failure loginFailure runs, and then
 * this fragment replaces itself with an FYWelcomeView, which gets the returned username when the
 * code is 401. Back is disabled while the request runs, and a Back press reports loginCancel to
 * the registered listener.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.RotateImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 * 
 */
public class FastAutoLoginView extends FYBaseAutoLoginView {
	private TextView autologinaccoutname;
	private View view;
	private RotateImageView progroass;
	private String userName;
	/**
	 * Set by initAutoLogin from the stored users JSON; initview reads its time, username and token
	 * fields.
	 */
	private JSONObject user = null;
	private Long timeString = 1296000L;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(this.getActivity(), "fyautologinview"), container, false);
		// The alpha range is 0 to 255, so 240 leaves the background slightly see-through.
		view.getBackground().setAlpha(240);
		initview(view);
		// Back stays disabled until success or failure sets this flag to true again.
		backButtonEnableFlag = false;
		// The view has to be focusable and focused so that the key listener below receives the
		// Back key.
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the down event of Back is consumed; any other key returns false so it gets
				// normal handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (FYListenerHolder.getInstence().getListener() != null) {
						FYListenerHolder.getInstence().getListener().loginCancel();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		return view;
	}

	private void initview(View view) {
		String userStr = FYUserDataStorage.loadAutoLoginUsers(this.getActivity());
		// This has to run before the try block, because user is only assigned inside
		// initAutoLogin.
		initAutoLogin(FastAutoLoginView.this.getActivity(), userStr);
		autologinaccoutname = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(this.getActivity(), "autologinaccoutname"));
		progroass = (RotateImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(this.getActivity(), "progroass"));
		// RotateAnimation negates both angles, so -360 and 0 become a turn from 360 down to 0
		// degrees, one full counter-clockwise turn per run.
		rotateImageViewByAnnimation(progroass, -360f, 0);
		try {
			// The value is thrown away, but getString throws JSONException when the key is
			// missing. An entry without time, username or token therefore never sends a request.
			user.getString("time");
			autologinaccoutname.setText(user.getString("username"));
			String token = user.getString("token");
			userName = user.optString("username");
			new FYUserTokenLogin(this.getActivity(), token, userName).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取到本地的用户信息
	 * 
	 * @param context
	 */
	public void initAutoLogin(final Context context, String _json) {
		// With a null context, user keeps its previous value.
		if (context != null) {
			// 读取用户信息
			JSONObject userJsonobject = FYJsonUtil.stringToJson(_json);
			try {
				Iterator<String> iterator = userJsonobject.keys();
				// Each key overwrites user, so only the last entry the iterator yields is kept.
				while (iterator.hasNext()) {
					String userId = iterator.next();
					user = userJsonobject.getJSONObject(userId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void switchFragment(Fragment fragment) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// These are the enter, exit, pop-enter and pop-exit animations, each looked up by resource
		// name.
		ft.setCustomAnimations(FYReSourceUtil.getAnimId(this.getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(this.getActivity(),
				"fy_push_left_out"), FYReSourceUtil.getAnimId(this.getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(this.getActivity(),
				"fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(this.getActivity(), "starslayout"), fragment);
		// commitAllowingStateLoss does not throw if the activity has already saved its state,
		// which can happen when a network reply arrives late.
		ft.commitAllowingStateLoss();

	}

	/**
	 * A token login request whose endpoint, extra parameters and result handling are defined here,
	 * with FYBaseReq doing the rest.
	 */
	class FYUserTokenLogin extends FYBaseReq {

		private Context context;
		private String token = "";
		private String username = "";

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
		protected void onPostExecute(final Map result) {
			super.onPostExecute(result);
		}

		@Override
		protected String getAction() {
			// The server action path for the fast token login.
			return "user/login/fast";
		}

		@Override
		protected String getParameterStr() {
			// Every one of these fields is signed with the app key, but only token, username, sign
			// and from_channel are appended below. The token is URL-encoded before signing, so the
			// signature covers the encoded form.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", username);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
			param.put("token", FYPlatformUtils.urlEncoding(token));
			param.put("from_channel", "1");
			String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());

			return super.getParameterStr() + "&" + "token=" + FYPlatformUtils.urlEncoding(token) + "&" + "username=" + FYPlatformUtils.urlEncoding(userName) + "&"
					+ "sign=" + sign + "&" + "from_channel=" + "1";
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// The reply may arrive after the fragment has been detached, and then getActivity and
			// getFragmentManager could not be used.
			if (FastAutoLoginView.this.isAdded()) {
				loginSuceess(result);
				backButtonEnableFlag = true;
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (FastAutoLoginView.this.isAdded()) {
				loginFailure(result);
				JSONObject faildata = new JSONObject(result);
				JSONObject data = null;
				// optJSONObject returns null when data is missing or is not a JSONObject.
				if (faildata.optJSONObject("data") != null) {
					data = faildata.optJSONObject("data");
				}

				// Below KitKat the nested data is rebuilt from a HashMap. A missing key or a value
				// that is not a map throws, and the exception is caught and printed.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					try {
						if (faildata.get("data")!=null){
							data =new JSONObject((HashMap) faildata.get("data"));
						}			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// optInt returns 0 when code is missing, which falls through to the plain welcome
				// view.
				if (String.valueOf(faildata.optInt("code")).equals("401")) {// 401：快速登录认证失败
					// 获取用户名
					if (data != null) {
						// optString returns an empty string instead of null, so whenever data is
						// present the welcome view gets its username or an empty string.
						if (data.optString("username") != null) {
							switchFragment(new FYWelcomeView(data.optString("username")));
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

	/**
	 * 加载中的旋转动画
	 */
	private void rotateImageViewByAnnimation(ImageView imageView, float currentAzimuth, float azimuth) {
		// 创建RotateAnimation对象
		// 第一个参数是控制图片起始角度
		Animation an = new RotateAnimation(-currentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置旋转时间
		an.setDuration(1000);
		// 29 repeats give 30 runs of 1000 ms, so the icon spins for about 30 seconds.
		an.setRepeatCount(29);
		// 设置旋转结束后是否停留在结束位置
		an.setFillAfter(true);
		imageView.startAnimation(an);
	}
}

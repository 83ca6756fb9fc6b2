/*
 * Binds a phone number to the logged-in account. The bind button reads the number, rejects it if
 * it is empty or fails checkMobile, then disables itself and runs fyubindphone. That request posts
 * the number with the session token to user/mobile/confirm and, on success, moves to
 * FYUserSureNewBindPhoneView for that number. The right button and the left title area both just
 * pop the back stack. switchRealFragment replaces the starslayout container with slide animations.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class FYUserNewBindPhone extends FYUserBaseCenter implements View.OnClickListener {

    /**
     * Overwritten from the input on each bind click and read by fyubindphone when it builds its
     * parameters.
     */
    private String mobile = "";
    private View view;
    private bindPhoneTimer bindphone;
    private Button bhRightBtn, fybindphoneButton, getPwdvercode, account_bindphone;
    private FYLoginLoadingDialog fyLoginLoadingDialog;
    private FYClearEditText bindphonetext, msgtextname, bindphonepwds, bindphonevercode;
    private Button nicknameRightBtn;
    private LinearLayout usertitleLeftBtn_layout;
    private String username, verify, token;
    private String operator = "bind";
    private CharSequence TITLES = "正在努力加载中..";
    private String VerCodeString = "获取验证码";
    private String text_vcode, verified_token_id;

    @Override
    public void onPause() {
        super.onPause();
    }

    public FYUserNewBindPhone() {
    }

    public FYUserNewBindPhone(String text_vcode, String verified_token_id) {
        this.text_vcode = text_vcode;
        this.verified_token_id = verified_token_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarbindphone"), container, false);
        initview(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initview(View view) {
        fybindphoneButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fybindphoneButton"));
        nicknameRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
        msgtextname = (FYClearEditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "msgtextname"));
        usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
        fybindphoneButton.setOnClickListener(this);
        nicknameRightBtn.setOnClickListener(this);
        usertitleLeftBtn_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Two controls share the back action: popping returns to the fragment under this one.
        if (id == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn") || id == FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")) {
            getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fybindphoneButton")) {
            mobile = msgtextname.getText().toString();
            // Empty input is caught first so it gets its own message rather than the format error.
            if (mobile.equals("")) {
                FYToast.show(getActivity(), "手机号码不能为空");
            } else if (!checkMobile(mobile)) {
                FYToast.show(getActivity(), "请输入正确的手机号码");
            } else {
                // Disabled while the request runs; the success and failure callbacks of
                // fyubindphone enable it again.
                fybindphoneButton.setEnabled(false);
                try {
                    JSONObject daJsonObject = new JSONObject();
                    daJsonObject.put("text_vcode", "11");
                    daJsonObject.put("verified_token_id", "11");
                    // The JSON object goes to the request's constructor, which also passes it on
                    // to FYBaseReq.
                    fyubindphone fyub = new fyubindphone(getActivity(), daJsonObject);
                    fyub.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the given fragment in place of the current one with slide-in and slide-out animations,
     * using separate animations for back navigation.
     */
    public void switchRealFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
        ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state; the change can then be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }


    class fyubindphone extends FYBaseReq {
        private JSONObject data;

        public fyubindphone(Context ctx, JSONObject data) {
            super(ctx, data);
            this.data = data;
        }

        @Override
        protected String getAction() {
            return "user/mobile/confirm";
        }

        @Override
        protected String getParameterStr() {
            // The signed map holds the token after one urlEncoding pass, while the query string
            // below carries it after two passes.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("mobile", mobile);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            param.put("token", FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&sign=" + sign + "&token=" + FYPlatformUtils.urlEncoding(FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
        }

        @Override
        protected void success(Map result) {
            fybindphoneButton.setEnabled(true);
            super.success(result);
            // Passes the number on so the next page can work with the same mobile, unless the user
            // has left this page before the reply.
            if (isAdded()) {
                switchFragment(new FYUserSureNewBindPhoneView(mobile));
            }
        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            fybindphoneButton.setEnabled(true);
            JSONObject data = new JSONObject(result);
            // Shows the server's message, or the default text when the result has none.
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));
        }

    }

    /**
     * Pattern.matches needs the whole string to fit: an optional "+" with digits, then 1, a digit
     * from 2 to 9, and nine more digits. "13800138000" and "+8613800138000" pass, while
     * "12800138000" (1 then 2 passes, but it needs ten digits after it) and "138 0013 8000" fail.
     */
    public static boolean checkMobile(String mobile) {
        String regex = "(\\+\\d+)?1[23456789]\\d{9}$";
        return Pattern.matches(regex, mobile);
    }

    class bindPhoneTimer extends CountDownTimer {

        public bindPhoneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                getPwdvercode.setTextColor(Color.WHITE);
                getPwdvercode.setEnabled(true);
                getPwdvercode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdvercode.getContext(), "fyverbutton"));
                getPwdvercode.setText(FYReSourceUtil.getStringId(getPwdvercode.getContext(), "account_testgetcode"));

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                getPwdvercode.setTextColor(Color.WHITE);
                getPwdvercode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdvercode.getContext(), "fy_graybutton_ver"));
                getPwdvercode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

}

/*
 * Runs the last step of password recovery: the user types a new password twice and it is sent to
 * the server as a "user/password/forget" request. The verification code, verified token id, mobile
 * number and user mobile come in through the constructor and are only read when that request is
 * built. The two text watchers enable the submit button only while both boxes hold text. A click
 * validates the input, shows the loading dialog, disables the button and runs the request. Success
 * finishes the activity and opens "MFYWelcomeView" 300 ms later; failure re-enables the button and
 * shows the server message. An inner logout request, signed the same way, is also declared here.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYNativePageActivityManage;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYModiyPwd extends FYUserBaseCenter implements View.OnClickListener {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Values from the earlier recovery step; they are stored unchanged and sent as text_vcode,
     * verified_token_id, mobile and username.
     */
    private String text_vcode;
    private String verified_token_id;
    private String mobile;
    /**
     * The "" default is always replaced, since the only constructor assigns this field.
     */
    private String usermobile = "";

    /**
     * Nothing is checked here, so a null code or token id reaches the query as the text "null".
     */
    public FYModiyPwd(String text_vcode, String verified_token_id, String mobile,
            String usermobile) {
        this.text_vcode = text_vcode;
        this.verified_token_id = verified_token_id;
        this.mobile = mobile;
        this.usermobile = usermobile;
    }

    private FYLoginLoadingDialog fyModiyLoadingDialog;
    private FYToastUtil toastUtil;
    private EditText fyforgetpwd_num_input, fyupdatepwd_num_input;
    private Button fyforgetpwdButton;
    private ImageView fyForgetPwdBack, fyupdatePwdClose;
    private String password, password_confirm;
    private String userName, oldPwd, newPwd, appId, LoginToken;
    private View view;
    private LinearLayout modiypwdLeftBtn_layout;

    /**
     * Set by the second text watcher; it holds whether the confirmation box last held text.
     */
    private Boolean isClickOn = false;
    private CharSequence TITLES = "正在努力加载中..";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout id is looked up by its name "starupdatepwd" when the view is created.
        view = inflater.inflate(
                FYReSourceUtil.getLayoutId(getActivity(), "starupdatepwd"),
                container, false);
        // The dialog is created before initView so that the click handler and the request
        // callbacks always find it non-null.
        fyModiyLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
        initView(view);
        toastUtil = new FYToastUtil(getActivity());
        // Must run after initView, because both watchers read the button and the other input box.
        initEdListener();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // The dialog is cancelled when the view goes away so that it does not stay on screen over
        // a page that no longer exists.
        if (fyModiyLoadingDialog != null && fyModiyLoadingDialog.isShowing()) {
            fyModiyLoadingDialog.cancel();
        }
    }

    public void initView(View view) {

        // Every view id is looked up by its resource name; a missing name would leave a null view
        // and make the setOnClickListener calls below throw.
        fyforgetpwdButton = (Button) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "fyforgetpwdButton"));
        fyforgetpwd_num_input = (EditText) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "fyforgetpwd_num_input"));
        fyupdatepwd_num_input = (EditText) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "fyupdatepwd_num_input"));
        fyForgetPwdBack = (ImageView) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "fyForgetPwdBack"));
        fyupdatePwdClose = (ImageView) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "fyupdatePwdClose"));
        fyforgetpwdButton.setOnClickListener(this);
        fyForgetPwdBack.setOnClickListener(this);
        fyupdatePwdClose.setOnClickListener(this);
    }

    public void initEdListener() {
        // Typing in the first box enables the button and gives it the red background only when
        // both boxes are non-empty; otherwise it is disabled and turns gray.
        fyforgetpwd_num_input.addTextChangedListener(new TextWatcher() {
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
                if (s.toString().length() != 0
                        && fyupdatepwd_num_input.getText().length() != 0) {
                    fyforgetpwdButton.setEnabled(true);
                    fyforgetpwdButton.setBackgroundResource(FYReSourceUtil
                            .getDrawableId(getActivity(), "fy_red_button"));
                } else {
                    fyforgetpwdButton.setEnabled(false);
                    fyforgetpwdButton.setBackgroundResource(FYReSourceUtil
                            .getDrawableId(getActivity(), "fy_gray_button"));
                }
            }
        });
        fyupdatepwd_num_input.addTextChangedListener(new TextWatcher() {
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
                // In the empty branch the flag is set to false just before it is tested, so
                // clearing this box always disables the button and turns it gray.
                if (s.toString().length() != 0) {
                    if (fyforgetpwd_num_input.getText().toString().length() != 0) {
                        fyforgetpwdButton.setEnabled(true);
                        fyforgetpwdButton.setBackgroundResource(FYReSourceUtil
                                .getDrawableId(getActivity(), "fy_red_button"));
                    }
                    setIsClickOn(true);
                } else {
                    setIsClickOn(false);
                    if (getIsClickOn() == true) {
                    } else {
                        fyforgetpwdButton.setEnabled(false);
                        fyforgetpwdButton
                                .setBackgroundResource(FYReSourceUtil
                                        .getDrawableId(getActivity(),
                                                "fy_gray_button"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three ids are resolved by name on every click and compared with the clicked view's
        // id.
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "fyForgetPwdBack")) {
            // Back pops only this fragment from the back stack, while close below finishes the
            // whole activity.
            getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(),
                "fyforgetpwdButton")) {
            password = fyforgetpwd_num_input.getText().toString();
            password_confirm = fyupdatepwd_num_input.getText().toString();
            // Only an empty string is rejected, so a password made of spaces passes this check.
            if (password.equals("")) {
                toastUtil.showToast(getActivity(), "输入密码不能为空");
                return;
            }

            String tokens = FYUserData.getInstence().getToken();
            // The comparison is exact and case-sensitive; "Abc1" and "abc1" give the mismatch
            // toast and send nothing.
            if (!password.equals(password_confirm)) {
                toastUtil.showToast(getActivity(), "两次输入密码不一致");
                return;
            }
            // The button stays disabled until success or failure enables it again, which blocks
            // repeated submits while the request runs.
            fyforgetpwdButton.setEnabled(false);
            if (fyModiyLoadingDialog != null
                    && !fyModiyLoadingDialog.isShowing()) {
                fyModiyLoadingDialog.show();
            }
            // For example, with "abc123" typed in both boxes, both values are "abc123", and the
            // code and token id come from the constructor.
            new modifyPasswordWithResponse(
                    getActivity(), password, password_confirm, tokens,
                    verified_token_id, text_vcode).execute();
        } else if (id == FYReSourceUtil.getId(getActivity(),
                "fyupdatePwdClose")) {
            getActivity().finish();
        }
    }

    /**
     * 子页面切换到子页面，实现其特效
     * 
     * @param fragment
     */
    @Override
    public void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setCustomAnimations(
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
        ft.replace(
                FYReSourceUtil.getId(getActivity(), "starslayout"),
                fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Request for the recovery step; the base class handles sending it and calls success or
     * failure with the result map.
     */
    class modifyPasswordWithResponse extends FYBaseReq {
        private Activity activity;
        private String text_vcode;
        private String verified_token_id;
        private String password;
        private String password_confirm;
        String appIds = "", oldPwds = "", newPwds = "", tokens = "";
        private String username = "";

        public modifyPasswordWithResponse(Activity activity, String password,
                String password_confirm, String tokens,
                String verified_token_id, String text_vcode) {
            super(activity);
            this.password = password;
            this.password_confirm = password_confirm;
            this.tokens = tokens;
            this.text_vcode = text_vcode;
            this.verified_token_id = verified_token_id;
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
        }

        @Override
        protected String getAction() {
            return "user/password/forget";
        }

        @Override
        protected String getParameterStr() {
            // This map is used only to compute the signature. The returned string is built by hand
            // after the base string, so a field changed in one place must be changed in the other.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("password", password);
            param.put("password_confirmation", password_confirm);
            // The code type is always the fixed "forgot_password".
            param.put("text_vcode_type", "forgot_password");
            param.put("text_vcode", text_vcode);
            param.put("verified_token_id", verified_token_id);
            param.put("app_id",
                    FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity())
                    .getChannelId());
            param.put("sub_channel_id",
                    FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id",
                    FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity())
                    .getPlatform());
            param.put("mobile", mobile);
            // The username field carries the user mobile value, not the mobile field.
            param.put("username", usermobile);
            param.put("uid", "");
            String sign = FYPlatformUtils.generateSign(param,
                    FYConfig.getInstance(getActivity()).getAppKey());
            // Passwords, mobile and username are URL-encoded, so the server reads the signed values.
            // With password "a&b" the text begins "&password=a%26b&password_confirmation=a%26b
            // &text_vcode_type=forgot_password" and ends with "&uid=" and an empty value.
            return super.getParameterStr() + "&password=" + FYPlatformUtils.urlEncoding(password)
                    + "&password_confirmation=" + FYPlatformUtils.urlEncoding(password_confirm)
                    + "&text_vcode_type=forgot_password" + "&text_vcode="
                    + text_vcode + "&verified_token_id=" + verified_token_id
                    + "&sign=" + sign + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&username="
                    + FYPlatformUtils.urlEncoding(usermobile) + "&uid=";
        }

        @Override
        protected void success(Map result) {
            // The dialog is cancelled and the button enabled before the activity finishes.
            if (fyModiyLoadingDialog != null
                    && fyModiyLoadingDialog.isShowing()) {
                fyModiyLoadingDialog.cancel();
            }
            fyforgetpwdButton.setEnabled(true);
            // The captured activity: getActivity() is null if the user has left this page.
            activity.finish();
            // The new page is opened 300 ms later on the current thread's looper. It uses the
            // activity captured in the constructor, because the fragment's own activity is already
            // finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FYNativePageActivityManage
                            .getInstance()
                            .gotoFragment(activity, "MFYWelcomeView", null,
                                    usermobile);
                }
            }, 300);
        }

        @Override
        protected void failure(Map result) {
            if (fyModiyLoadingDialog != null
                    && fyModiyLoadingDialog.isShowing()) {
                fyModiyLoadingDialog.cancel();
            }
            // Because of this guard nothing is shown if the fragment has left its activity; the
            // dialog is still cancelled above.
            if (getActivity() != null) {
                fyforgetpwdButton.setEnabled(true);
                // The result map is wrapped as JSON so optString can fall back to the default
                // network message when the "message" key is absent.
                JSONObject data = new JSONObject(result);
                FYToast.show(
                        getActivity(),
                        data.optString("message",
                                "网络不给力"));
            }

        }

    }

    // *********************************退出接口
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

        @Override
        protected String getParameterStr() {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("app_id",
                    FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity())
                    .getChannelId());
            param.put("sub_channel_id",
                    FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id",
                    FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity())
                    .getPlatform());
            // If the token is null, the outcome depends on urlEncoding, which is not shown here.
            param.put("token",
                    FYPlatformUtils.urlEncoding(FYUserData.getInstence()
                            .getToken()));
            String sign = FYPlatformUtils.generateSign(param,
                    FYConfig.getInstance(getActivity()).getAppKey());

            return super.getParameterStr()
                    + "&token="
                    + FYPlatformUtils.urlEncoding(FYUserData.getInstence()
                            .getToken())

                    + "&sign=" + sign;
        }

        @Override
        protected void success(Map result) {
            super.success(result);
        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            // Runs after the base class's own failure handling, then shows the server message or
            // the default text.
            JSONObject data = new JSONObject(result);
            FYToast.show(getActivity(),
                    data.optString("message", "网络不给力"));
        }

        /**
         * The context and data are only passed on to the base request.
         */
        public FYUserCenterLogut(Context context, JSONObject data) {
            super(context, data);
        }
    }

    /**
     * The flag is a boxed Boolean; the field's initial false keeps this getter from returning null
     * unless null is passed to the setter.
     */
    public Boolean getIsClickOn() {
        return isClickOn;
    }

    public void setIsClickOn(Boolean isClickOn) {
        this.isClickOn = isClickOn;
    }
}

/*
 * Phone-number registration screen: the user enters a number, ticks a terms checkbox and taps the
 * button, and the fragment checks both before sending a signed confirm request through the inner
 * FYRegister task. The phone field is the state shared between the click handler and the request.
 * It is written on a valid tap and read again when the request builds its parameters. On success
 * the flow moves to FYRegisterYZMView with that number; on failure it shows the server's message
 * and the button comes back.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYWebPageActivityManage;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FYRegisterView extends FYBaseView implements View.OnClickListener {
    /**
     * Holds the entered number; its text length alone decides whether the register button is
     * enabled and which background it shows.
     */
    private EditText mphone_num_input;
    private Button fyRegisterButton;
    private String Operator = "register";
    private CharSequence TITLES;
    private String CountTime = "119";
    /**
     * Written in onClick just before the request starts and read again by FYRegister when it
     * builds parameters, so it must be set first.
     */
    private String phone;
    private ImageView fyRegisterClose;
    private ImageView fyRegisterBack;
    private View fyRegisterBackViews;
    private TextView fyLabPrivacy;
    private TextView fySerivice;
    private RelativeLayout fyRebtnYesView;
    /**
     * Its visibility is the agreement state: VISIBLE means agreed, GONE means not. fyRebtnNO is
     * always kept in the opposite state.
     */
    private TextView fyRebtnYes;
    private TextView fyRebtnNO;
    private FYLoginLoadingDialog fyLoginLoadingDialog;
    private FYToastUtil toastUtil;

    private TextView fyLabCheckAndAgree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarregister"), container, false);
        // An alpha of 240 out of 255 leaves the layout background almost opaque.
        view.getBackground().setAlpha(240);
        // Loading text meaning "trying hard to log in.."; it must be set before initView, which
        // passes it to the dialog.
        TITLES = "正在努力登录中..";
        initView(view);
        initlister();
        initEditChangListner();
        toastUtil = new FYToastUtil(getActivity());

        return view;
    }

    private void initView(View view) {
        fyLoginLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
        fyLabCheckAndAgree = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyLabCheckAndAgree"));
        fyRegisterClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRegisterClose"));
        fyRegisterBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRegisterBack"));
        mphone_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "mphone_num_input"));
        fyRegisterButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRegisterButton"));
        fyLabPrivacy = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyLabPrivacy"));
        fySerivice = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fySerivice"));
        fyRebtnYesView = (RelativeLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRebtnYesView"));
        fyRebtnYes = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRebtnyes"));
        fyRebtnNO = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRebtnNO"));
        fyRegisterBackViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyRegisterBackViews"));


        // The close button starts hidden, so its finish-activity branch in onClick only runs if
        // something else shows it.
        fyRegisterClose.setVisibility(View.GONE);

        // Each label names the page its click opens: privacy terms and terms of service.
        fyLabPrivacy.setText("\"隐私条款\"");

        fySerivice.setText("\"服务条款\"");

    }

    /**
     * Every view goes to this one onClick, which tells them apart by resource id.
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
        fyRegisterBackViews.setOnClickListener(this);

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
        // Cancels a still-showing loading dialog so it isn't left attached to a window that is
        // going away.
        if (fyLoginLoadingDialog != null) {
            if (fyLoginLoadingDialog.isShowing()) {
                fyLoginLoadingDialog.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {

        int id = v.getId();
        // The back arrow and the wider back area both pop the fragment back stack and return to
        // the previous screen.
        if (id == FYReSourceUtil.getId(getActivity(), "fyRegisterBack") || id == FYReSourceUtil.getId(getActivity(), "fyRegisterBackViews")) {
            getActivity().getFragmentManager().popBackStack();

        } else if (id == FYReSourceUtil.getId(getActivity(), "fyRegisterButton")) {
            //判断是否已经同意协议
            if (fyRebtnYes.getVisibility() == View.GONE) {
                // onClick runs on the main thread, so this Handler posts the toast to the main
                // looper's queue; the toast text means "user agreement not read and accepted".
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        toastUtil.showToast(getActivity(), "未阅读同意用户协议");

                    }
                });


            } else {
                phone = mphone_num_input.getText().toString();
                // An empty field only reaches this point if the button was left enabled, because
                // the text watcher disables it when the field is empty.
                if (phone.equals("")) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            toastUtil.showToast(getActivity(), "手机号不能为空");
                        }
                    });


                } else if (!checkMobile(phone)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            toastUtil.showToast(getActivity(), "请输入正确的手机号");
                        }
                    });

                } else {
                    //请求服务器去获取验证码
                    if (fyLoginLoadingDialog != null) {
                        fyLoginLoadingDialog.show();
                    }
                    // Disabling the button blocks a second request while one is running; success
                    // and failure both turn it back on.
                    fyRegisterButton.setEnabled(false);
                    // The phone passed here is the same value that getParameterStr later reads
                    // from the outer field.
                    new FYRegister(getActivity(), phone).execute();
                }
            }

        } else if (id == FYReSourceUtil.getId(getActivity(), "fyLabPrivacy")) {
            //切换到隐私协议
            FYWebPageActivityManage.gotoFragment(getActivity(), "FYPricyPage");
        } else if (id == FYReSourceUtil.getId(getActivity(), "fySerivice")) {
            //切换到服务条款
            FYWebPageActivityManage.gotoFragment(getActivity(), "FYPSerivceProtol");
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyRebtnyes") || id == FYReSourceUtil.getId(getActivity(), "fyRebtnYesView") ||
                id == FYReSourceUtil.getId(getActivity(), "fyLabCheckAndAgree") || id == FYReSourceUtil.getId(getActivity(), "fyRebtnNO")) {
            //改变勾选选项
            if (fyRebtnYes.getVisibility() == View.GONE) {
                fyRebtnYes.setVisibility(View.VISIBLE);
                fyRebtnNO.setVisibility(View.GONE);
            } else if (fyRebtnYes.getVisibility() == View.VISIBLE) {
                fyRebtnYes.setVisibility(View.GONE);
                fyRebtnNO.setVisibility(View.VISIBLE);
            }
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyRegisterClose")) {
            getActivity().finish();

        }
    }

    public void initEditChangListner() {
        mphone_num_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled and coloured as soon as the field holds any text, valid or
                // not; format checking waits until it is tapped.
                getActivity().getResources();
                if (s.toString().length() != 0) {
                    fyRegisterButton.setEnabled(true);
                    fyRegisterButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyloginbutton"));
                } else {
                    fyRegisterButton.setEnabled(false);
                    fyRegisterButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fy_gray_button"));
                }
            }
        });


    }

    @Override
    public void switchRealFragment(Fragment fragment) {
        // Replaces the "starslayout" container with enter, exit, pop-enter and pop-exit slide
        // animations. Nothing is added to the back stack here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
        ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
        // commitAllowingStateLoss still commits after the activity has saved its state, at the
        // cost of the change being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The whole string must match: an optional "+" followed by digits, then "1", a digit from 2 to
     * 9 and nine more digits. For example, "13812345678" and "+8613812345678" pass, while "12812"
     * is too short and "10812345678" has 0 as the second digit.
     */
    public static boolean checkMobile(String mobile) {
        String regex = "(\\+\\d+)?1[23456789]\\d{9}$";
        return Pattern.matches(regex, mobile);
    }


    /**
     * Request for the "user/account/confirm" action. The base request runs it and calls success or
     * failure with the response map.
     */
    class FYRegister extends FYBaseReq {

        public FYRegister(Context context, String phone) {
            super(context, phone);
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
            return "user/account/confirm";
        }

        @Override
        protected String getParameterStr() {
            // The signature is computed over all of these fields with the app key. Only username
            // and sign are added here to the base parameter string.
            HashMap<String, String> param = new HashMap<>();
            param.put("username", phone);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            Log.e("FYSDK", FYConfig.getInstance(getActivity()).getPlatform() + "");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&username=" + FYPlatformUtils.urlEncoding(phone) + "&sign=" + sign;
        }

        @Override
        protected void success(Map valueMap) {
            super.success(valueMap);
            // The dialog is dereferenced without a null check here, unlike in onClick.
            if (fyLoginLoadingDialog.isShowing()) {
                fyLoginLoadingDialog.cancel();
            }

            fyRegisterButton.setEnabled(true);
            //跳转到注册的页面
            switchFragment(new FYRegisterYZMView(phone));

        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            if (fyLoginLoadingDialog.isShowing()) {
                fyLoginLoadingDialog.cancel();
            }
            // Wraps the response map so that its "message" can be shown. If there is no message, a
            // fallback meaning "network is poor" is shown instead.
            JSONObject jsonObject = new JSONObject(result);
            FYToast.show(getActivity(), jsonObject.optString("message", "网络不给力"));
            fyRegisterButton.setEnabled(true);

        }
    }
}

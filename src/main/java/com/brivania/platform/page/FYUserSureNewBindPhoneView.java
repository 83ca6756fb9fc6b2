/*
 * Shows the phone number to be bound and runs the three-step bind flow against the server.
 * Creating the view sends an SMS code to that number at once, and each successful send starts a
 * 59-second countdown that locks the resend button. When the user submits the typed code,
 * MessageCheckCode verifies it and hands the returned verified_token_id to MessageCheckPhone,
 * which performs the bind. A successful bind replaces this page with FYUserCenter. A 401 from the
 * bind closes the activity and switches user. The inner requests share the fragment's moblie,
 * vercode, messageTimer and button fields.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYUserSureNewBindPhoneView extends FYUserBaseCenter implements View.OnClickListener {
    private TextView accountphone;
    private Button getmodiyPwdverifycode;
    private Button fyunbinddateButton;// 绑定按钮
    private View view;
    private String getVercode = "";
    /**
     * Number supplied by the constructor; it is shown on screen and sent as the mobile field by
     * all three requests.
     */
    private String moblie;
    /**
     * Filled from the input box when the bind button is pressed, then read by MessageCheckCode
     * when it builds its parameters and signs them.
     */
    private String vercode;
    private LinearLayout usertitleLeftBtn_layout;
    /**
     * Created on each successful send and cancelled when a send fails, so a failure stops any
     * countdown that is still running.
     */
    private FYMessageTimer messageTimer;
    private EditText msgtextname;
    private Button nicknameRightBtn;

    public FYUserSureNewBindPhoneView(String moblie) {
        this.moblie = moblie;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first SMS code is requested as soon as the view exists, so the user does not need to
        // tap the resend button first.
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarbindnewphone"), container, false);
        initView(view);
        MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(getActivity());
        messageLoginVerReq.execute();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the title-bar back layout and the right button return to the previous page by
        // popping the back stack.
        if (id == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")
                || id == FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")) {
            getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "getmodiyPwdverifycode")) {
            // Resend asks for a new code; the countdown started on success disables this button
            // until it ends.
            MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(getActivity());
            messageLoginVerReq.execute();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyunbinddateButton")) {
            vercode = msgtextname.getText().toString();
            // An empty code is rejected locally with a toast, and no request is sent.
            if (vercode.equals("")) {
                FYToast.show(getActivity(), "验证码不能为空");
            } else {
                // Disabling the button blocks double submission; MessageCheckCode's failure and
                // both paths of the MessageCheckPhone it chains to turn it back on.
                fyunbinddateButton.setEnabled(false);
                MessageCheckCode mcheck = new MessageCheckCode(getActivity());
                mcheck.execute();
            }
        }
    }

    private void initView(View view) {
        getmodiyPwdverifycode = (Button) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "getmodiyPwdverifycode"));
        accountphone = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "accountphone"));
        fyunbinddateButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyunbinddateButton"));
        msgtextname = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "msgtextname"));
        usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view,
                FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
        nicknameRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));

        accountphone.setText(moblie);
        getmodiyPwdverifycode.setOnClickListener(this);
        fyunbinddateButton.setOnClickListener(this);
        usertitleLeftBtn_layout.setOnClickListener(this);
        nicknameRightBtn.setOnClickListener(this);
    }

    /**
     * Replaces the content of the userfragmentlayout container with a slide animation.
     * commitAllowingStateLoss lets this run from a network callback even after the activity has
     * saved its state.
     */
    public void switchFragmentString(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setCustomAnimations(
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
                FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
        ft.replace(FYReSourceUtil.getId(getActivity(), "userfragmentlayout"), fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Drives the resend button: each tick shows the seconds left in grey and keeps it disabled,
     * and finishing restores the normal style and label.
     */
    class FYMessageTimer extends CountDownTimer {
        private Activity activity;

        public FYMessageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // isAdded stops a timer that outlives the fragment from touching views that are no
            // longer attached.
            if (isAdded()) {
                Resources res = msgtextname.getContext().getResources();
                getmodiyPwdverifycode.setTextColor(res.getColor(
                        FYReSourceUtil.getColorId(getmodiyPwdverifycode.getContext(), "fyWhiteColor")));
                getmodiyPwdverifycode.setEnabled(true);
                getmodiyPwdverifycode.setBackgroundResource(
                        FYReSourceUtil.getDrawableId(getmodiyPwdverifycode.getContext(), "fyverbutton"));
                getmodiyPwdverifycode.setText(
                        FYReSourceUtil.getStringId(getmodiyPwdverifycode.getContext(),"account_testgetcode"));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                Resources res = msgtextname.getContext().getResources();
                getmodiyPwdverifycode.setEnabled(false);
                getmodiyPwdverifycode.setTextColor(res.getColor(
                        FYReSourceUtil.getColorId(getmodiyPwdverifycode.getContext(), "fyWhiteColor")));
                getmodiyPwdverifycode.setBackgroundResource(
                        FYReSourceUtil.getDrawableId(getmodiyPwdverifycode.getContext(), "fy_graybutton_ver"));
                // Integer division truncates, so 42 500 ms remaining shows 重新发送(42).
                getmodiyPwdverifycode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    class MessageLoginVerReq extends FYBaseReq {

        public MessageLoginVerReq(Context context) {
            super(context);
        }

        @Override
        protected Map doInBackground(Void... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(final Map m) {
            super.onPostExecute(m);
        }

        @Override
        protected String getAction() {
            return "api/common/send_text_vcode";
        }

        @Override
        protected String getParameterStr() {
            // The map exists only to compute the signature; the query string carries just mobile,
            // type and sign added to the base parameters.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "bind_mobile");
            param.put("mobile", moblie);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(moblie) + 
                    "&type=bind_mobile"+ "&sign=" + sign;
        }

        @Override
        protected void success(Map result) {
            super.success(result);
            // If the fragment has lost its activity there is no countdown; otherwise 59 becomes 59
            // 000 ms with a tick every 1 000 ms.
            if (getActivity() != null) {
                int time = 59;
                messageTimer = new FYMessageTimer(time * 1000, 1000);
                messageTimer.start();
            }
        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            // The server's message is shown when present; otherwise the 网络不给力 fallback appears.
            JSONObject data = new JSONObject(result);
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));
            if (getActivity() != null) {
                Resources res = getActivity().getResources();
                getmodiyPwdverifycode.setTextColor(res
                        .getColor(FYReSourceUtil.getColorId(getActivity(), "fyWhiteColor")));
                getmodiyPwdverifycode.setEnabled(true);
                getmodiyPwdverifycode.setText("获取验证码");
                // Cancelling is needed so a countdown left over from an earlier send cannot
                // disable the button that was just restored.
                if (messageTimer != null) {
                    messageTimer.cancel();
                }
                getmodiyPwdverifycode.setBackgroundResource(
                        FYReSourceUtil.getDrawableId(getActivity(), "fyverbutton"));
            }
        }

    }

    /**
     * 校验短信验证码
     *
     */
    class MessageCheckCode extends FYBaseReq {

        public MessageCheckCode(Context context) {
            super(context);
        }

        @Override
        protected Map doInBackground(Void... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(final Map m) {
            super.onPostExecute(m);
        }

        @Override
        protected String getAction() {
            return "api/common/verify_text_vcode";
        }

        @Override
        protected String getParameterStr() {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "bind_mobile");
            param.put("mobile",moblie);
            // Unlike the send request, verification also signs and sends the current user's uid.
            param.put("uid",FYUserData.getInstence().getUid());
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("text_vcode", vercode);
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(moblie) +"&type=bind_mobile" +
                     "&sign=" + sign +"&text_vcode=" + vercode +"&uid=" + FYUserData.getInstence().getUid();
        }

        @Override
        protected void success(Map result) {
            super.success(result);
            // The button stays disabled while MessageCheckPhone is in flight; its callbacks
            // enable it again.
            JSONObject reply = new JSONObject(result);
            // The proof of verification is the verified_token_id inside the response's data
            // object; it is paired with the typed code for the bind call. A reply without data
            // gives an empty one, which the bind then refuses.
            JSONObject verified = reply.optJSONObject("data");
            String token = verified == null ? "" : verified.optString("verified_token_id");
            JSONObject data = new JSONObject();
            try {
                data.put("text_vcode", vercode);
                data.put("verified_token_id", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Verification success chains straight into the bind request, so the user takes no
            // further step.
            MessageCheckPhone meckphone = new MessageCheckPhone(getActivity(), data);
            meckphone.execute();            

        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            fyunbinddateButton.setEnabled(true);

            JSONObject data = new JSONObject(result);
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));

        }

    }

    /**
     * 手机绑定
     *
     */
    class MessageCheckPhone extends FYBaseReq {
        /**
         * Holds text_vcode and verified_token_id from the verification step; optString yields an
         * empty string for either key if it is absent.
         */
        private JSONObject data;

        public MessageCheckPhone(Context context, JSONObject data) {
            super(context);
            this.data = data;
        }

        @Override
        protected Map doInBackground(Void... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(final Map m) {
            super.onPostExecute(m);
        }

        @Override
        protected String getAction() {
            return "user/mobile/bind";
        }

        @Override
        protected String getParameterStr() {
            // The session token is URL-encoded before signing, so the signature covers the same
            // encoded value that goes into the query string.
            String token = FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken());
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("mobile",moblie);
            param.put("text_vcode_type","bind_mobile");
            param.put("text_vcode",data.optString("text_vcode"));
            param.put("verified_token_id", data.optString("verified_token_id"));
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            param.put("token", token);
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(moblie)
                    + "&text_vcode_type=bind_mobile" + "&sign=" + sign 
                    +"&text_vcode=" + data.optString("text_vcode")
                    +"&verified_token_id=" + data.optString("verified_token_id") + "&token=" + token;
        }

        @Override
        protected void success(Map result) {
            super.success(result);
            fyunbinddateButton.setEnabled(true);
            // Navigation runs only while the fragment is attached; otherwise the result is dropped
            // after the button is re-enabled.
            if (isAdded()) {
                switchFragmentString(new FYUserCenter());
            }
        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            fyunbinddateButton.setEnabled(true);
            JSONObject data = null;
            JSONObject faildata = new JSONObject(result);
            FYToast.show(getActivity(), faildata.optString("message", "网络不给力"));
            // The error payload's data object is kept to inspect it in the 401 branch below.
            if (faildata.optJSONObject("data") != null) {
                data = faildata.optJSONObject("data");
            }

            // Below SDK 19 the nested data may remain a raw HashMap inside the JSONObject, so it
            // is cast and wrapped into a JSONObject here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    if (faildata.get("data") != null) {
                        Map dataMap = (HashMap) faildata.get("data");
                        data = new JSONObject(dataMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The code is compared as text: optInt returns 0 when the key is missing, which gives
            // "0" and skips this branch.
            if (String.valueOf(faildata.optInt("code")).equals("401")) {
                if (data != null) {
                    if (data.optString("username") != null) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        // The activity (while the page still has one) is finished first, and the
                        // user switch is posted 200 ms later on the main thread's handler; both
                        // branches do the same.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                FYPlatform.getInstance().fyUserSwitch();
                            }
                        }, 200);
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            FYPlatform.getInstance().fyUserSwitch();
                        }
                    }, 200);
                }
            } 
        }

    }

}

/*
 * Shows a payment page in a WebView, reports the payment result to the listener from
 * FYListenerHolder, and can open the welfare page. getUrl builds the page address from payInfo's
 * parameters plus a signature made with the configured app key. The page reports events through
 * loadMethod, which records the last method name and the payment status and calls paySuccess,
 * payCancel or payFailure on the listener. The back key, the close button and payCloseAction each
 * report or clear state and then clear cookies, finish the activity, or both. The post string in
 * FYWareWithData is shared with FYPayWelfareWith: that page writes it, onPageFinished here pushes
 * it into the page, and a success or a close resets it to "null".
 */
package com.brivania.platform.web.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYListenerHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.model.FYOrderInfo;
import com.brivania.platform.model.FYPayInfo;
import com.brivania.platform.model.FYWareWithData;
import com.brivania.platform.view.widget.FYLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYPayPage extends FYPayBasePage implements View.OnClickListener {

    private View view;
    /**
     * Starts as payCancel, so a back press before the page reports any result still notifies
     * payCancel; only the three action helpers change it.
     */
    private FYPayStatus payStatus = FYPayStatus.payCancel;
    /**
     * Last method name passed to loadMethod; onClick compares it with "paySuccessAction" to decide
     * whether to report a cancel.
     */
    private String payMethod = "";
    /**
     * Shown when a page starts loading and dismissed when it finishes or fails.
     */
    public FYLoadingDialog payLoadingDialog;
    private ImageButton fyPayPageClose;

    /**
     * Stays null when the one-argument constructor is used, so getUrl then logs a warning and
     * returns an empty string.
     */
    private FYPayInfo payInfo;

    private enum FYPayStatus {
        paySuccess, payCancel, payFailure,
    }

    public FYPayPage(Context context) {
        super(context);
        payLoadingDialog = new FYLoadingDialog(context);
    }

    public FYPayPage(Context context, FYPayInfo payInfo) {
        super(context);
        this.payInfo = payInfo;
        payLoadingDialog = new FYLoadingDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by resource name at run time, so the names must
        // match the packaged resources.
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fy_payinfo_view"), container, false);
        fyPayPageClose = (ImageButton) view.findViewById(FYReSourceUtil.getId(getActivity(), "fyPayInfoBarClose"));
        fyWebView = (WebView) view.findViewById(FYReSourceUtil.getId(getActivity(), "fyPayInfoWebView"));
        fyPayPageClose.setOnClickListener(this);
        setWebSeting(fyWebView);
        fyWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press (a down plus an up event) clears
                // cookies and reports at most one cancel; returning false leaves the key
                // unconsumed for normal back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // web back can remove cookis
                    CookieManager cookieManager = CookieManager.getInstance();
                    // API 21 and later flushes and removes all cookies with no callback; older
                    // versions need CookieSyncManager created before getInstance can be used to
                    // sync the removal.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieSyncManager.createInstance(getActivity());
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                    // Any exception from fetching or calling the listener is discarded, so the key
                    // handler still returns normally.
                    try {
                        // After a paySuccessAction or payFailureAction, the status is no longer
                        // payCancel and a back press reports nothing.
                        if (payStatus == FYPayStatus.payCancel) {
                            FYListenerHolder.getInstence().getListener().payCancel();
                        }
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });
        // Exceptions while attaching the clients are swallowed so the view is still returned.
        try {
            fyWebView.setWebViewClient(new FYWebViewClient());
            fyWebView.setWebChromeClient(new FYWebChromeClient());
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadMethod(String method, Map parameter) {
        // The base class handles the call first; payMethod is recorded even for names that match
        // no branch below.
        super.loadMethod(method, parameter);
        payMethod = method;
        if ("paySuccessAction".equals(method)) {
            paySuccessAction(parameter);
            // Resetting the shared post string makes the next onPageFinished send 'null' to the
            // page instead of stale welfare data.
            FYWareWithData.getInstence().setPostString("null");
            FYListenerHolder.getInstence().getListener().paySuccess();
        } else if ("payCancelAction".equals(method)) {
            payCancelAction(parameter);
            FYListenerHolder.getInstence().getListener().payCancel();
        } else if ("payFailureAction".equals(method)) {
            payFailureAction(parameter);
            FYListenerHolder.getInstence().getListener().payFailure();
        } else if ("payCloseAction".equals(method)) {
            // Unlike the other three result actions, a close notifies no listener; it only clears
            // cookies and finishes.
            payCloseAction(parameter);
        } else if ("getOrderIdAction".equals(method)) {
            getOrderIdAction(parameter);
        } else if ("call_may_welfare".equals(method)) {

            // isMy becomes true only when the parameter's text is exactly "true"; a missing value,
            // "TRUE" or "1" all leave it false.
            String ag_value = "";
            Boolean isMy = false;
            if (parameter.get("isMy") != null) {
                ag_value = parameter.get("isMy").toString();
                if (ag_value.equals("false")) {
                    isMy = false;
                } else if (ag_value.equals("true")) {
                    isMy = true;
                }
            }
            // The welfare page receives the same payInfo so it can build its own query from the
            // order's player and amount fields.
            switchWebFragment(new FYPayWelfareWith( getActivity(),payInfo ,isMy ));

        }
    }

    @Override
    public String getUrl() {
        String url = "";
        if (payInfo == null) {
            Log.w("FYPlatform", "---FYPayInfo no be null---");
        } else {
            HashMap<String, String> parameters = payInfo.getParameters();
            String urlparamters = FYPlatformUtils.getUrlParameters(parameters);
            // The signature covers the same parameter map that forms the query string and is
            // appended as the last parameter.
            String sign = FYPlatformUtils.generateSign(parameters, FYConfig.getInstance(getActivity()).getAppKey());
            url = "https://mpay.example/index?" + urlparamters + "&sign=" + sign;
        }
        return url;
    }

    public void getOrderIdAction(Map parameter) {
        // The cast means a non-String orderId value throws ClassCastException; a missing key
        // stores null.
        String orderId = (String) parameter.get("orderId");
        FYOrderInfo.getInstance().setOrderId(orderId);
    }

    private void paySuccessAction(Map parameter) {
        payStatus = FYPayStatus.paySuccess;
    }

    private void payCancelAction(Map parameter) {
        payStatus = FYPayStatus.payCancel;
    }

    private void payFailureAction(Map parameter) {
        payStatus = FYPayStatus.payFailure;
    }

    private void payCloseAction(Map parameter) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(getActivity());
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Cookies are cleared before the host activity is finished, so the next payment page
        // starts without this session's cookies.
        getActivity().finish();
    }

    /**
     * Sends payment-app scheme links to external apps, drives the loading dialog, and injects
     * welfare data after each page load.
     */
    class FYWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            if ((!url.startsWith("alipays:")) && (!url.startsWith("alipay"))) {
                if (url != null && url.startsWith("weixin://")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    flag = false;
                }
            } else {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return flag;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The isShowing check keeps repeated page starts, such as redirects, from showing the
            // dialog twice.
            if (payLoadingDialog != null && !payLoadingDialog.isShowing()) {
                try {
                    payLoadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reads the text that FYPayWelfareWith stores on "post_welfare_data", or "null" after
            // a reset.
            String str = FYWareWithData.getInstence().getPostString();

            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                try {
                    payLoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The text is parsed and re-serialized, so unparseable input becomes {}, then passed
            // as a quoted JavaScript string; for example {"a":1} becomes
            // conmmenJs.set_welfare_value("{\"a\":1}").
            if (!str.equals("null")) {

                JSONObject data = toJsonObject(str);

                fyWebView.loadUrl("javascript:" + "conmmenJs" + ".set_welfare_value(" +
                        JSONObject.quote(data.toString()) + ")");

            } else if (str.equals("null")) {

                // The page's conmmenJs object gets the string 'null' when no welfare data is
                // stored.
                fyWebView.loadUrl("javascript:" + "conmmenJs" + ".set_welfare_value('null')");

            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        /**
         * On a load error the dialog is closed and the bundled asset fy_error.html is shown in
         * place of the failed page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                try {
                    payLoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            view.loadUrl("file:///android_asset/fy_error.html");
        }

    }

    /**
     * onJsAlert only defers to the default handling.
     */
    class FYWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

    }

    /**
     * The close button reports payCancel unless the last method was "paySuccessAction", so it
     * reports a cancel even after "payFailureAction"; it resets the shared post string and
     * finishes without clearing cookies.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "fyPayInfoBarClose")) {
            if (!payMethod.equals("paySuccessAction")) {
                FYListenerHolder.getInstence().getListener().payCancel();
            }
            FYWareWithData.getInstence().setPostString("null");
            getActivity().finish();
        }
    }

    /**
     * Returns an empty object for null input and, after printing the exception, for text that is
     * not a JSON object.
     */
    public static JSONObject toJsonObject(String json) {

        JSONObject ret = new JSONObject();
        if (json == null) {
            return ret;
        } else {
            try {
                ret = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

    }
}

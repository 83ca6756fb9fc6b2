/*
 * Drives the demo's pay button into the SDK's cashier web page and checks the URL it loads, the
 * messages from its script, the welfare page and each way out. listen wraps the SDK listener in a
 * proxy that records each callback as name, code and order_id, then forwards it. login signs in
 * with the seeded account and only then installs the recorder, so heard holds pay callbacks alone.
 * pay returns the app_order_id from the URL the web view last loaded, and message hands a type and
 * a JSON body to the page's postMessage through host.js.
 */
package com.obdavex.kungfubean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivania.platform.SDKAccount;
import com.brivania.platform.activity.FYPageActivity;
import com.brivania.platform.activity.FYWebPageActivity;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.listener.SDKListener;
import com.brivania.platform.model.FYOrderInfo;
import com.brivania.platform.replace.SDKContainer;
import com.brivania.platform.service.SDKResponse;

import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8: pay from the demo's 用户支付 through the cashier page, its messages and the welfare page. */
public class PayTest extends HostCase {

    /**
     * Records what reaches the game's listener ("payCallback 4 <order_id>"), still handing each
     * call on to the demo's own listener. The demo's payCallback logs nothing, so this is how a
     * test hears it.
     */
    static List<String> listen() throws Exception {
        final List<String> heard = new ArrayList<>();
        Field f = SDKAccount.class.getDeclaredField("listener");
        f.setAccessible(true);
        final Object game = f.get(SDKAccount.getInstance());
        f.set(SDKAccount.getInstance(), Proxy.newProxyInstance(SDKListener.class.getClassLoader(),
                new Class<?>[] {SDKListener.class}, (p, m, a) -> {
                    // The first argument of every listener call is taken to be an SDKResponse.
                    SDKResponse r = (SDKResponse) a[0];
                    heard.add(m.getName() + " " + r.getCode() + " " + r.getData("order_id"));
                    return m.invoke(game, a);
                }));
        return heard;
    }

    private List<String> heard;

    /** Logs in with the seeded account; the 2-second repeat guard on login is a static, so it is cleared first. */
    private void login() throws Exception {
        Field last = SDKContainer.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Same reset as tapLogin: the field is static, so it is set on null; without it a second
        // login within 2 s would be ignored.
        last.set(null, 0L);
        host.tap("用户登陆");
        host.waitFor(2500);
        host.type("account_num_input", "demo");
        host.type("pwd_num_input", "demo123");
        host.tap("fywelLoginButton");
        // The recorder is installed after the login, so the login callback never appears in heard.
        heard = listen();
    }

    /** Taps 用户支付 and returns the order id the cashier page was opened with. */
    private String pay() {
        host.tap("用户支付");
        assertTrue(host.screen(), host.top() instanceof FYWebPageActivity);
        // The game's order id travels to the cashier as the app_order_id query parameter.
        return Uri.parse(url()).getQueryParameter("app_order_id");
    }

    private String url() {
        // Script calls made by loading a javascript: URL also show up here, which the welfare test
        // relies on.
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    private void message(String type, String json) throws Exception {
        host.js("postMessage", type, json);
    }

    @Test
    public void payOpensTheSignedCashierWithTheGamesOrder() throws Exception {
        login();
        String order = pay();
        String url = url();
        assertTrue(url, url.startsWith("https://mpay.example/index?"));
        // sign must be the last parameter and consist of 32 lowercase hex digits.
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}$"));
        for (String p : new String[] {"amount=100", "product_name=ceshi", "app_player_id=12015", "uid=100001",
                "app_callback_uri=http://sdk.notify.example/test", "app_callback_ext=1234"}) {
            assertTrue(p + " in " + url, url.contains(p));
        }
        assertTrue(order, order.matches("\\d+"));
        // Opening the cashier sends no callback.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void paidMessageReachesTheGameWithItsOrderAndCloseAddsNoCancel() throws Exception {
        login();
        String order = pay();
        // The cashier's own order id is stored in FYOrderInfo, but the callback below still
        // reports the game's order taken from the URL.
        message("getOrderIdAction", "{\"orderId\":\"cashier-7\"}");
        assertEquals("cashier-7", FYOrderInfo.getInstance().getOrderId());
        message("paySuccessAction", "{}");
        assertEquals(Arrays.asList("payCallback " + SDKResponse.SUCCESS + " " + order), heard);
        // Closing after a paid message finishes the page and adds no cancel, so heard keeps one
        // entry.
        host.tap("fyPayInfoBarClose");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, heard.size());
    }

    @Test
    public void welfareChoiceGoesBackToTheCashiersScript() throws Exception {
        login();
        pay();
        // isMy true loads the welfare URL with c=my and shows fyWareViewView.
        message("call_may_welfare", "{\"isMy\":true}");
        String welfare = url();
        assertTrue(welfare, welfare.startsWith("https://passport.platform.example/welfare?") && welfare.contains("c=my"));
        assertNotNull(host.find("fyWareViewView"));
        // The choice is posted, then the welfare layer is closed, which brings the cashier URL
        // back.
        message("post_welfare_data", "{\"conf\":{\"gift\":\"w'1\"}}");
        message("close_welfare_layer", "{}");
        WebView cashier = host.webView();
        assertTrue(url(), url().startsWith("https://mpay.example/index?"));
        // Robolectric does not finish page loads itself, so onPageFinished is called here; the
        // client then loads the script call with the stored choice.
        shadowOf(cashier).getWebViewClient().onPageFinished(cashier, url());
        // The choice reaches the script as one string argument, the apostrophe included.
        String call = url();
        assertTrue(call, call.startsWith("javascript:conmmenJs.set_welfare_value(") && call.endsWith(")"));
        // 39 is the length of "javascript:conmmenJs.set_welfare_value(", so the substring is the
        // argument alone; JSONTokener reads it as a quoted string whose value is the conf object's
        // text.
        assertEquals("{\"gift\":\"w'1\"}", new JSONTokener(call.substring(39, call.length() - 1)).nextValue());

        // Back on the welfare page also returns to the cashier; isMy false asks for the first-pay welfare.
        message("call_may_welfare", "{\"isMy\":false}");
        assertTrue(url(), url().contains("c=first"));
        // No callback is sent on the way to the welfare page or back from it.
        host.back();
        assertNotNull(host.screen(), host.find("fyPayInfoBarClose"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void failedPageShowsTheShippedErrorPage() throws Exception {
        login();
        pay();
        WebView w = host.webView();
        WebViewClient client = shadowOf(w).getWebViewClient();
        client.onPageStarted(w, url(), null);
        // Both client events are fired by hand; after the error, the client loads the bundled
        // error page, which is checked to have a first byte.
        client.onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", url());
        assertEquals("file:///android_asset/fy_error.html", url());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fy_error.html")) {
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void baseRefusesAPayWithoutTheGamesOrderId() throws Exception {
        login();
        SDKPayInfo info = new SDKPayInfo();
        info.setAmount("100");
        info.setOrderId("");
        // Calls the SDK directly with an empty order id, and settle runs what doPay posted.
        SDKAccount.getInstance().doPay(host.top(), info);
        host.settle();
        // The refusal reports PAY_FAILURE with the empty order id and opens no page.
        assertEquals(Arrays.asList("payCallback " + SDKResponse.PAY_FAILURE + " "), heard);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void realNameGateFollowsPayIdentityAuthAndTheAccount() throws Exception {
        // With pay_identityauth on, a tap while logged out opens nothing. After login, pay first
        // opens the real-name form in FYPageActivity, and the cashier opens only once the form is
        // sent.
        config("{\"pay_identityauth\":1}");
        heard = listen();
        host.tap("用户支付");
        assertTrue("logged out: nothing opens", host.top() instanceof MainActivity);
        login();
        host.tap("用户支付");
        assertTrue(host.screen(), host.top() instanceof FYPageActivity);
        host.type("realname_input", "张三");
        host.type("realnametext", "110101199003070000");
        host.tap("shimingfz");
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        pay();
        // login() installed a new recorder, so heard covers the pay steps only, and the real-name
        // step sends no pay callback.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void eachCashierMessageAndWayOutReportsAsTheCodeSays() throws Exception {
        login();
        String order = pay();
        message("payCancelAction", "{}");
        message("payFailureAction", "{}");
        // A cancel message reports 4 and a failure message 5, each with the game's order; the page
        // stays open for the next message.
        assertEquals(Arrays.asList("payCallback 4 " + order, "payCallback 5 " + order), heard);
        message("payCloseAction", "{}");
        assertTrue("payCloseAction finishes without a callback", host.top() instanceof MainActivity);
        assertEquals(2, heard.size());

        heard.clear();
        order = pay();
        // Back before any paid message reports a cancel (4).
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Arrays.asList("payCallback 4 " + order), heard);

        heard.clear();
        order = pay();
        // The close bar before payment also reports a cancel.
        host.tap("fyPayInfoBarClose");
        assertEquals(Arrays.asList("payCallback 4 " + order), heard);

        heard.clear();
        pay();
        message("paySuccessAction", "{}");
        // After a paid message, back finishes the page without a cancel.
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Back after a paid message reports no cancel", 1, heard.size());
    }
}

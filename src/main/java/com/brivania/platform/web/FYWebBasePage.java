package com.brivania.platform.web;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivania.platform.web.pay.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the web pages: setWebSeting turns JavaScript on, registers the page script's bridge
 * "FYJSBridge" and loads getUrl(). The script calls FYJSBridge.postMessage(type, jsonParams);
 * the message reaches loadMethod on the UI thread.
 */
public abstract class FYWebBasePage extends Fragment {

	protected WebView fyWebView;

	public FYWebBasePage(Context context) {
		super();
	}

	protected void setWebSeting(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new FYJSBridge(), "FYJSBridge");
		webView.loadUrl(getUrl());
	}

	public abstract String getUrl();

	/**
	 * A message from the page script. The parameter values are the top-level JSON values: String,
	 * Integer, Boolean, or a nested JSONObject whose toString() is its JSON text.
	 */
	public void loadMethod(String type, Map parameter) {
	}

	/**
	 * The object the page script sees as FYJSBridge. Its method runs on the WebView's JavaScript
	 * thread, so the message is posted to the UI thread.
	 */
	public class FYJSBridge {

		@JavascriptInterface
		public void postMessage(final String type, String jsonParams) {
			JSONObject json = JsonUtil.toJsonObject(jsonParams);
			final HashMap<String, Object> parameter = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				parameter.put(key, json.opt(key));
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadMethod(type, parameter);
				}
			});
		}
	}
}

package com.brivania.platform.control;

import android.content.Context;
import android.os.AsyncTask;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYUrlConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the pages' server requests. On the worker thread it posts getParameterStr() as a form
 * body to the passport host + getAction() and parses the JSON reply into a Map; on the UI thread
 * it calls success(result) for status 0, else failure(result) with "code" (the status, or "1" when
 * no reply came) and "desc" (the message) added.
 * Subclasses are inner classes of the page fragments and use the fragments' members unqualified,
 * so everything here besides the constructors and the hooks stays private.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FYBaseReq extends AsyncTask<Void, Void, Map> {

    private static final String BASE_HOST = "https://passport.platform.example/";

    private Context baseContext;
    private String baseText;
    private JSONObject baseJson;

    public FYBaseReq(Context context) {
        this.baseContext = context;
    }

    /**
     * The text (a token, phone number or code) is only kept; it is never sent.
     */
    public FYBaseReq(Context context, String text) {
        this.baseContext = context;
        this.baseText = text;
    }

    /**
     * The object is only kept; its values are never sent.
     */
    public FYBaseReq(Context context, JSONObject json) {
        this.baseContext = context;
        this.baseJson = json;
    }

    /**
     * Path of the request below the passport host.
     */
    protected abstract String getAction();

    /**
     * The six common parameters; subclasses append theirs with "&k=v".
     */
    protected String getParameterStr() {
        FYConfig config = FYConfig.getInstance(baseContext);
        return "app_id=" + config.getAppId()
                + "&channel_id=" + config.getChannelId()
                + "&sub_channel_id=" + config.getSub_channel_id()
                + "&device_id=" + config.getDeviceId()
                + "&os=android"
                + "&platform=" + config.getPlatform();
    }

    @Override
    protected Map doInBackground(Void... params) {
        String action = getAction();
        if (action.startsWith("/")) {
            action = action.substring(1);
        }
        String body = new FYUrlConnection().doPost(BASE_HOST + action, getParameterStr());
        return FYJsonUtil.jsonStringToMap(body);
    }

    @Override
    protected void onPostExecute(Map result) {
        super.onPostExecute(result);
        if (result == null || result.isEmpty()) {
            result = new HashMap();
            result.put("code", "1");
            result.put("desc", "网络异常，请重试");
            failure(result);
        } else if (((Integer) result.get("status")) == 0) {
            success(result);
        } else {
            result.put("code", result.get("status"));
            result.put("desc", result.get("message"));
            failure(result);
        }
    }

    protected void success(Map result) {
    }

    protected void failure(Map result) {
    }
}

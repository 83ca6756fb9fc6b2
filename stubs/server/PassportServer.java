/*
 * Stand-in for the account, sign-in and cashier service the SDK talks to (passport.*, mpay.*).
 * It is not the real service: a plain in-memory imitation, JDK only, answering the actions the
 * SDK's code sends with the fields the code reads. Signs are not checked.
 *
 * Run (single-file source launch, no build), from the repository root:
 *   java stubs/server/PassportServer.java [keystore.p12] [port] [config.json] [address]
 * defaults: target/stub/server.p12 (password changeit), 443, stubs/server/config.json, 127.0.0.1.
 * stubs/server/start makes the keystore and starts it in the background.
 *
 * Every reply is {"status":0,"message":...,"data":{...}}; a failure has a non-zero status and a
 * message (401 = unknown token). Paths under /stub/ are the stand-in's own hooks, not the
 * service's: GET /stub/sms?mobile=... (last SMS code sent to that number), POST /stub/config
 * (JSON body merged into the api/config switches), POST /stub/break?path=... (that action then
 * answers a non-JSON 502 page, as a failing gateway would), POST /stub/reset (accounts and config
 * back to config.json, nothing broken).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PassportServer {

    static final char[] STORE_PASSWORD = "changeit".toCharArray();
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final SecureRandom RANDOM = new SecureRandom();

    static Path configFile;

    /** api/config switches; seeded from config.json "config", changed by /stub/config. */
    static Map<String, Object> config;
    static List<Account> accounts;
    static int nextUid;
    /** SMS codes by mobile + "|" + type. */
    static Map<String, SmsCode> codes;
    /** Last code sent to each mobile: the stand-in's outbox. */
    static Map<String, String> outbox;
    /** verified_token_id -> {mobile, uid} from api/common/verify_text_vcode. */
    static Map<String, String[]> verified;
    /** Actions answered with a non-JSON 502 page (/stub/break). */
    static java.util.Set<String> broken = new java.util.HashSet<>();

    /** One account of the store. */
    static class Account {
        String uid;
        String uuid;
        String username;
        String password = "";
        String mobile = "";
        String email = "";
        String name = "";
        String nickname = "";
        String identityNo = "";
        boolean visitor;
        String device = "";
        String wechat = "";
        String qq = "";
        String token;
        int logins;
    }

    static class SmsCode {
        String code;
        long time;
    }

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "target/stub/server.p12";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        configFile = Path.of(args.length > 2 ? args[2] : "stubs/server/config.json");
        reset();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // No executor: requests are handled one at a time on the server's thread, so the store
        // needs no locking.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 3 ? args[3] : "127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PassportServer::handle);
        server.start();
        System.out.println("stand-in passport server on https://127.0.0.1:" + port + " (config " + configFile + ")");
    }

    /** Restores the switches and accounts from config.json and forgets codes and tokens. */
    @SuppressWarnings("unchecked")
    static void reset() throws IOException {
        Map<String, Object> file = (Map<String, Object>) new Json(Files.readString(configFile)).value();
        config = new LinkedHashMap<>((Map<String, Object>) file.get("config"));
        accounts = new ArrayList<>();
        nextUid = 100001;
        codes = new HashMap<>();
        outbox = new HashMap<>();
        verified = new HashMap<>();
        broken.clear();
        for (Object o : (List<Object>) file.get("accounts")) {
            Map<String, Object> seed = (Map<String, Object>) o;
            Account a = newAccount((String) seed.get("username"));
            a.password = text(seed.get("password"));
            a.mobile = text(seed.get("mobile"));
            a.email = text(seed.get("email"));
            a.name = text(seed.get("name"));
            a.nickname = seed.containsKey("nickname") ? text(seed.get("nickname")) : a.username;
            a.identityNo = text(seed.get("identity_no"));
        }
    }

    static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    static void handle(HttpExchange ex) throws IOException {
        // toString() keeps the request target as sent, so "//user/x" is not read as a host name.
        String raw = ex.getRequestURI().toString();
        int q = raw.indexOf('?');
        String query = q < 0 ? "" : raw.substring(q + 1);
        String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        if (broken.contains(path)) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " /" + path + " -> 502 (broken)");
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(502, page.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(page);
            }
            return;
        }
        int http = 200;
        Map<String, Object> reply;
        try {
            if (path.startsWith("stub/")) {
                reply = stub(path, query, body);
            } else {
                Map<String, String> p = new HashMap<>();
                parseForm(query, p);
                parseForm(body, p);
                reply = action(path, p);
            }
            if (reply == null) {
                http = 404;
                reply = fail(404, "未知的请求");
            }
        } catch (Exception e) {
            e.printStackTrace();
            http = 500;
            reply = fail(500, "服务器内部错误");
        }

        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " /" + path
                + " -> " + reply.get("status"));
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The stand-in's own hooks; not part of the service. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> stub(String path, String query, String body) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        switch (path) {
            case "stub/sms": {
                Map<String, String> p = new HashMap<>();
                parseForm(query, p);
                String mobile = p.getOrDefault("mobile", "");
                r.put("mobile", mobile);
                r.put("code", outbox.getOrDefault(mobile, ""));
                return r;
            }
            case "stub/config":
                if (!body.isBlank()) {
                    config.putAll((Map<String, Object>) new Json(body).value());
                }
                r.put("status", 0);
                r.put("config", config);
                return r;
            case "stub/break": {
                Map<String, String> p = new HashMap<>();
                parseForm(query, p);
                broken.add(p.getOrDefault("path", ""));
                r.put("status", 0);
                return r;
            }
            case "stub/reset":
                reset();
                r.put("status", 0);
                return r;
            default:
                return null;
        }
    }

    static Map<String, Object> action(String action, Map<String, String> p) {
        Account a;
        String[] v;
        switch (action) {
            case "api/config":
                return ok("ok", new LinkedHashMap<>(config));

            case "user/login": {
                a = find(p.get("username"));
                if (a == null) {
                    return fail(1001, "账号不存在");
                }
                if (!a.password.equals(p.getOrDefault("password", ""))) {
                    return fail(1002, "密码错误");
                }
                return ok("登录成功", login(a));
            }

            case "user/login/fast":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                return ok("登录成功", login(a));

            case "visitor/play": {
                String device = p.getOrDefault("device_id", "");
                a = null;
                for (Account x : accounts) {
                    if (x.visitor && x.device.equals(device)) {
                        a = x;
                    }
                }
                if (a == null) {
                    a = newAccount(null);
                    a.username = "guest" + a.uid;
                    a.nickname = a.username;
                    a.password = randomText("abcdefghjkmnpqrstuvwxyz23456789", 6);
                    a.visitor = true;
                    a.device = device;
                }
                Map<String, Object> data = login(a);
                data.put("password", a.password);
                return ok("登录成功", data);
            }

            case "user/account/confirm":
                if (taken(p.get("username"))) {
                    return fail(1003, "该手机号已注册");
                }
                return ok("可以注册", new LinkedHashMap<>());

            case "user/register": {
                String mobile = p.getOrDefault("username", "");
                if (useVerified(p.get("verified_token_id"), mobile) == null) {
                    return badVerified();
                }
                if (taken(mobile)) {
                    return fail(1003, "该手机号已注册");
                }
                a = newAccount(mobile);
                a.password = p.getOrDefault("password", "");
                a.mobile = mobile;
                a.nickname = mobile;
                return ok("注册成功", login(a));
            }

            case "user/forgetpwd/confirm":
                a = find(p.get("username"));
                if (a == null) {
                    return fail(1001, "账号不存在");
                }
                if (a.mobile.isEmpty()) {
                    return fail(1007, "该账号未绑定手机号，无法找回密码");
                }
                return ok("ok", map("mobile", a.mobile));

            case "user/password/forget": {
                String mobile = p.getOrDefault("mobile", "");
                a = find(p.get("username"));
                if (a == null) {
                    a = find(mobile);
                }
                if (a == null) {
                    return fail(1001, "账号不存在");
                }
                if (!a.mobile.equals(mobile)) {
                    return fail(1008, "手机号与账号不匹配");
                }
                if (!p.getOrDefault("password", "").equals(p.getOrDefault("password_confirmation", ""))) {
                    return fail(1006, "两次输入密码不一致");
                }
                if (useVerified(p.get("verified_token_id"), mobile) == null) {
                    return badVerified();
                }
                a.password = p.getOrDefault("password", "");
                return ok("密码修改成功", new LinkedHashMap<>());
            }

            case "user/identity/auth":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("identity_no", "").isEmpty()) {
                    return fail(1006, "请输入正确的姓名和身份证号码");
                }
                a.name = p.get("name");
                a.identityNo = p.get("identity_no");
                return ok("实名认证成功", new LinkedHashMap<>());

            case "user/nickname/store":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (p.getOrDefault("nickname", "").isEmpty()) {
                    return fail(1006, "昵称不能为空");
                }
                a.nickname = p.get("nickname");
                return ok("修改成功", new LinkedHashMap<>());

            case "user/password/reset":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (!a.password.equals(p.getOrDefault("password", ""))) {
                    return fail(1002, "原密码错误");
                }
                if (p.getOrDefault("new_password", "").isEmpty()) {
                    return fail(1006, "新密码不能为空");
                }
                if (!p.get("new_password").equals(p.getOrDefault("new_password_confirmation", ""))) {
                    return fail(1006, "两次输入密码不一致");
                }
                a.password = p.get("new_password");
                a.token = null;
                return ok("密码修改成功", new LinkedHashMap<>());

            case "user/logout":
                // An unknown token is already logged out: success as well.
                a = byToken(p);
                if (a != null) {
                    a.token = null;
                }
                return ok("已退出登录", new LinkedHashMap<>());

            case "user/mobile/confirm":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (taken(p.get("mobile"))) {
                    return fail(1003, "该手机号已被绑定");
                }
                return ok("ok", new LinkedHashMap<>());

            case "user/mobile/bind": {
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                String mobile = p.getOrDefault("mobile", "");
                if (useVerified(p.get("verified_token_id"), mobile) == null) {
                    return badVerified();
                }
                a.mobile = mobile;
                return ok("绑定成功", new LinkedHashMap<>());
            }

            case "visitor/account/confirm":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (taken(p.get("username"))) {
                    return fail(1003, "该手机号已注册");
                }
                return ok("可以注册", new LinkedHashMap<>());

            case "visitor/account/register": {
                // No token is sent: the visitor is the uid given when the code was verified.
                String mobile = p.getOrDefault("account", "");
                v = useVerified(p.get("verified_token_id"), mobile);
                if (v == null) {
                    return badVerified();
                }
                if (taken(mobile)) {
                    return fail(1003, "该手机号已注册");
                }
                a = byUid(v[1]);
                if (a == null || !a.visitor) {
                    a = newAccount(null);
                }
                a.username = mobile;
                a.nickname = mobile;
                a.mobile = mobile;
                a.password = p.getOrDefault("password", "");
                a.visitor = false;
                return ok("注册成功", login(a));
            }

            case "api/common/send_text_vcode": {
                String mobile = p.getOrDefault("mobile", "");
                if (mobile.isEmpty()) {
                    return fail(1006, "手机号码不能为空");
                }
                SmsCode c = new SmsCode();
                c.code = randomText("0123456789", 6);
                c.time = System.currentTimeMillis();
                codes.put(mobile + "|" + p.getOrDefault("type", ""), c);
                outbox.put(mobile, c.code);
                return ok("验证码已发送", new LinkedHashMap<>());
            }

            case "api/common/verify_text_vcode": {
                String mobile = p.getOrDefault("mobile", "");
                String key = mobile + "|" + p.getOrDefault("type", "");
                SmsCode c = codes.get(key);
                if (c == null || System.currentTimeMillis() - c.time > CODE_LIFETIME_MS) {
                    return fail(1004, "验证码已过期，请重新获取");
                }
                if (!c.code.equals(p.get("text_vcode"))) {
                    return fail(1004, "验证码错误");
                }
                codes.remove(key);
                String id = randomText("0123456789abcdef", 32);
                verified.put(id, new String[] {mobile, p.getOrDefault("uid", "")});
                return ok("验证成功", map("verified_token_id", id));
            }

            case "user/me": {
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("uid", a.uid);
                data.put("username", a.username);
                data.put("mobile", a.mobile);
                data.put("email", a.email);
                data.put("name", a.name);
                data.put("nickname", a.nickname);
                data.put("identity_no", a.identityNo);
                data.put("is_visitor", a.visitor ? "1" : "0");
                data.put("qq_bind", a.qq.isEmpty() ? 0 : 1);
                data.put("wechat_bind", a.wechat.isEmpty() ? 0 : 1);
                data.put("app_login_times", a.logins);
                data.put("enable_unbind_thirdparty", ((Number) config.getOrDefault("enable_unbind_thirdparty", 0)).intValue());
                Map<String, Object> r = ok("ok", data);
                r.put("show_modify_pwd", a.password.isEmpty() ? 0 : 1);
                return r;
            }

            case "wechat/login":
            case "qq/login": {
                boolean wechat = action.startsWith("wechat");
                String id = p.getOrDefault(wechat ? "code" : "openid", "");
                if (id.isEmpty()) {
                    return fail(1009, wechat ? "微信授权失败" : "QQ授权失败");
                }
                a = null;
                for (Account x : accounts) {
                    if (id.equals(wechat ? x.wechat : x.qq)) {
                        a = x;
                    }
                }
                if (a == null) {
                    a = newAccount(null);
                    a.username = (wechat ? "wx" : "qq") + a.uid;
                    a.nickname = a.username;
                    if (wechat) {
                        a.wechat = id;
                    } else {
                        a.qq = id;
                    }
                }
                return ok("登录成功", login(a));
            }

            case "wechat/bind":
            case "qq/bind": {
                boolean wechat = action.startsWith("wechat");
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                String id = p.getOrDefault(wechat ? "code" : "openid", "");
                if (id.isEmpty()) {
                    return fail(1009, wechat ? "微信授权失败" : "QQ授权失败");
                }
                // The code or openid moves to this account, leaving any account it was on.
                for (Account x : accounts) {
                    if (wechat && x.wechat.equals(id)) {
                        x.wechat = "";
                    } else if (!wechat && x.qq.equals(id)) {
                        x.qq = "";
                    }
                }
                if (wechat) {
                    a.wechat = id;
                } else {
                    a.qq = id;
                }
                return ok("绑定成功", new LinkedHashMap<>());
            }

            case "wechat/unbind":
            case "qq/unbind":
                a = byToken(p);
                if (a == null) {
                    return noToken(p);
                }
                if (action.startsWith("wechat")) {
                    a.wechat = "";
                } else {
                    a.qq = "";
                }
                return ok("解绑成功", new LinkedHashMap<>());

            default:
                return null;
        }
    }

    /** Counts a login and gives the login reply's data. */
    static Map<String, Object> login(Account a) {
        a.logins++;
        if (a.token == null) {
            a.token = randomText("0123456789abcdef", 32);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", a.uid);
        data.put("uuid", a.uuid);
        data.put("username", a.username);
        data.put("token", a.token);
        data.put("session_id", randomText("0123456789abcdef", 32));
        data.put("is_visitor", a.visitor ? "1" : "0");
        data.put("is_identity_authed", a.identityNo.isEmpty() ? "0" : "1");
        data.put("extra", map("app_login_times", String.valueOf(a.logins)));
        return data;
    }

    static Account newAccount(String username) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.uuid = randomText("0123456789abcdef", 32);
        a.username = username;
        accounts.add(a);
        return a;
    }

    /** The account whose username, else whose mobile, is the name given. */
    static Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (name.equals(a.username)) {
                return a;
            }
        }
        for (Account a : accounts) {
            if (name.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    static boolean taken(String name) {
        return find(name) != null;
    }

    static Account byUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    static Account byToken(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    /** 401; data.username when the request named one (the fast-login pages prefill it). */
    static Map<String, Object> noToken(Map<String, String> p) {
        Map<String, Object> r = fail(401, "登录已失效，请重新登录");
        if (!p.getOrDefault("username", "").isEmpty()) {
            r.put("data", map("username", p.get("username")));
        }
        return r;
    }

    /** Takes a verified_token_id given for this mobile; {mobile, uid} or null. */
    static String[] useVerified(String id, String mobile) {
        String[] v = id == null ? null : verified.get(id);
        if (v == null || !v[0].equals(mobile)) {
            return null;
        }
        verified.remove(id);
        return v;
    }

    static Map<String, Object> badVerified() {
        return fail(1005, "验证信息已失效，请重新获取验证码");
    }

    static Map<String, Object> ok(String message, Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", 0);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(int status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** a=1&b=2 (UTF-8, may start with "&") into p; a value that is not valid %-text is kept as sent. */
    static void parseForm(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(val));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays, strings, numbers, true/false/null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skip();
                    String k = string();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.matches("-?\\d+")) {
                long l = Long.parseLong(n);
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            return Double.parseDouble(n);
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object o) {
            if (o == null) {
                return "null";
            }
            if (o instanceof Number || o instanceof Boolean) {
                return o.toString();
            }
            if (o instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(write(e.getKey().toString())).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (o instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object e : (List<?>) o) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(write(e));
                }
                return sb.append(']').toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
    }
}

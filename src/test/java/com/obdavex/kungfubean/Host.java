package com.obdavex.kungfubean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Android host for this project under Robolectric, shared by ./run's driver and the tests:
 * launches activities as the system would (following the intents the app starts), lets the main
 * looper and the app's background requests settle, and finds, taps and types into the views of the
 * top window.
 */
public class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    private int logsSeen;
    private final List<String> intents = new ArrayList<>();

    public <T extends Activity> T launch(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
    }

    private <T extends Activity> T start(Intent intent, Class<T> cls) {
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        settle();
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app's AsyncTasks one at a time, as AsyncTask's serial default does, counting those
     * not yet done: the pool's own counts miss a task handed over but not yet started.
     */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        }
    });
    private static final AtomicInteger pending = new AtomicInteger();
    private static final Executor COUNTED = new Executor() {
        @Override
        public void execute(final Runnable r) {
            pending.incrementAndGet();
            TASKS.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        pending.decrementAndGet();
                    }
                }
            });
        }
    };

    /** Runs what is due on the main looper, waiting for background requests, and follows started activities. */
    public void settle() {
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
        for (int quiet = 0, i = 0; quiet < 6 && i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = pending.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (moved || busy || !shadowOf(Looper.getMainLooper()).isIdle()) quiet = 0; else quiet++;
            try { Thread.sleep(busy ? 20 : 5); } catch (InterruptedException e) { return; }
        }
    }

    /** Moves the clock on, running what falls due, then settles. */
    public void waitFor(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean follow() {
        boolean moved = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) c.pause();
                c.stop().destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                moved = true;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(next.toString());
            Class<?> cls = null;
            try {
                if (next.getComponent() != null) cls = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException ignored) {
            }
            if (cls != null && Activity.class.isAssignableFrom(cls)) {
                start(next, (Class<? extends Activity>) cls);
                moved = true;
            }
        }
        return moved;
    }

    /** Intents started so far that no activity here answers (other apps), as text. */
    public List<String> intents() {
        return intents;
    }

    /** Window roots on screen, bottom first: the top activity's window, its dialogs and popups. */
    public List<View> roots() {
        List<View> out = new ArrayList<>();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> decors = new ArrayList<>();
            for (ActivityController<? extends Activity> c : stack) decors.add(c.get().getWindow().getDecorView());
            for (Object o : new ArrayList<>((List<?>) f.get(global))) {
                View v = (View) o;
                Activity a = activityOf(v);
                boolean own = decors.contains(v) ? v == top().getWindow().getDecorView() : a == null || a == top();
                if (v.isShown() && own) out.add(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (out.isEmpty() && top() != null) out.add(top().getWindow().getDecorView());
        return out;
    }

    private static Activity activityOf(View v) {
        android.content.Context c = v.getContext();
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown view whose id name or text is this, searching the topmost window first. */
    public View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    public View need(String key) {
        View v = find(key);
        if (v == null) throw new AssertionError("no view shown for " + key + "\n" + screen());
        return v;
    }

    public void tap(String key) {
        View v = need(key);
        if (!v.performClick() && v.getParent() instanceof View) ((View) v.getParent()).performClick();
        settle();
    }

    public void type(String key, String text) {
        View v = need(key);
        v.requestFocus();
        ((EditText) v).setText(text);
        settle();
    }

    /** The Back key, sent to the focused view of the top window as the system would. */
    public void back() {
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        Activity a = top();
        if (a != null && root == a.getWindow().getDecorView()) {
            // Android's default for an unused Back pops the fragment back stack before it finishes;
            // Robolectric's Activity.onBackPressed only finishes.
            if (!(key(a, root, down) | key(a, root, up))) {
                android.app.FragmentManager fm = a.getFragmentManager();
                if (fm.isStateSaved() || !fm.popBackStackImmediate()) a.onBackPressed();
            }
        } else {
            root.dispatchKeyEvent(down);
            root.dispatchKeyEvent(up);
        }
        settle();
    }

    /** A key for the activity's views: the focused one, or a WebView as a device has it. */
    private static boolean key(Activity a, View root, KeyEvent e) {
        return webKey(root, e) || a.getWindow().superDispatchKeyEvent(e);
    }

    /**
     * Robolectric's WebView has no engine behind it: it never takes focus and keys never reach its
     * key listener. On a device (in touch mode, as people tap) it is the focused view of its window
     * and hands Back on to that listener first; this does the same unless a view that keeps focus
     * in touch mode has it.
     */
    private static boolean webKey(View root, KeyEvent e) {
        List<View> webs = new ArrayList<>();
        collect(root, WebView.class, webs);
        View focus = root.findFocus();
        if (webs.isEmpty() || (focus != null && focus.isFocusableInTouchMode())) return false;
        View w = webs.get(webs.size() - 1);
        try {
            Field f = View.class.getDeclaredField("mListenerInfo");
            f.setAccessible(true);
            Object info = f.get(w);
            if (info == null) return false;
            Field k = info.getClass().getDeclaredField("mOnKeyListener");
            k.setAccessible(true);
            View.OnKeyListener l = (View.OnKeyListener) k.get(info);
            return l != null && l.onKey(w, e.getKeyCode(), e);
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * Calls a public method of the top activity, or a static one of the given class, with text
     * arguments, turned into int, long or boolean where the method takes those (as Unity passes them).
     */
    public Object call(Class<?> statics, String method, String... args) throws Exception {
        for (Object target : new Object[] {top(), null}) {
            Class<?> cls = target == null ? statics : target.getClass();
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> t = m.getParameterTypes()[i];
                        values[i] = t == int.class ? (Object) Integer.valueOf(args[i]) : t == long.class ? (Object) Long.valueOf(args[i])
                                : t == boolean.class ? (Object) Boolean.valueOf(args[i]) : args[i];
                    }
                    Object r = m.invoke(target, values);
                    settle();
                    return r;
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The shown WebView of the top window. */
    public WebView webView() {
        List<View> found = new ArrayList<>();
        for (View r : roots()) collect(r, WebView.class, found);
        if (found.isEmpty()) throw new AssertionError("no WebView shown\n" + screen());
        return (WebView) found.get(found.size() - 1);
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Hands a message to the JavaScript interface registered on the top WebView, as its page's script would. */
    public void js(String method, String... args) throws Exception {
        Object bridge = null;
        for (String name : jsNames()) bridge = bridge != null ? bridge : shadowOf(webView()).getJavascriptInterface(name);
        if (bridge == null) throw new AssertionError("no JavaScript interface on the WebView");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.invoke(bridge, (Object[]) args);
                settle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    static String[] jsNames() {
        return new String[] {JS_NAME};
    }

    static final String JS_NAME = "FYJSBridge";

    /** Texts and id names of the shown views, one a line. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        b.append("activity: ").append(top() == null ? "none" : top().getClass().getSimpleName()).append('\n');
        for (View r : roots()) dump(r, b);
        return b.toString();
    }

    private static void dump(View v, StringBuilder b) {
        if (!v.isShown()) return;
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) t = "(" + ((EditText) v).getHint() + ")";
            if (t.length() > 0) text = t.toString();
        }
        if (v instanceof WebView) text = "web: " + shadowOf((WebView) v).getLastLoadedUrl();
        if (id != null || text != null) {
            b.append("  ").append(v.getClass().getSimpleName());
            if (id != null) b.append(' ').append(id);
            if (text != null) b.append(" \"").append(text.replace('\n', ' ')).append('"');
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> out = new ArrayList<>();
        List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < all.size(); toastsSeen++) {
            try {
                Object s = Shadow.extract(all.get(toastsSeen));
                Field f = s.getClass().getDeclaredField("text");
                f.setAccessible(true);
                out.add(String.valueOf(f.get(s)));
            } catch (ReflectiveOperationException e) {
                out.add("?");
            }
        }
        return out;
    }

    /** Log lines of the app and the stand-ins since the last call. */
    public List<String> newLogs() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        for (; logsSeen < all.size(); logsSeen++) {
            ShadowLog.LogItem l = all.get(logsSeen);
            if (l.tag != null && l.tag.matches("FY.*|SDK.*|Unity.*|CrashReport|WX.*|QQ.*|Tencent.*|Passport.*|AndroidOSHelper|QSMainActivity")) {
                out.add(l.tag + ": " + l.msg);
            }
        }
        return out;
    }

    /** The last SMS code that the stand-in's outbox holds for that mobile, as read off the phone. */
    public static String sms(String mobile) throws Exception {
        return new JSONObject(stub("GET", "sms?mobile=" + mobile, null)).getString("code");
    }

    /** GET of one of the stand-in server's own /stub/ paths (its SMS outbox, config and reset). */
    public static String stub(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://passport.platform.example/stub/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}

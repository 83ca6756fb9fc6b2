/*
 * Drives the app from a step file, one step per line. A first pass picks the starting activity,
 * the host launches it and the config getters are printed. Each remaining step then runs and is
 * followed by a report block. Server log lines that already exist before launch are skipped, so
 * each block shows only the lines produced since the previous report.
 */
package com.obdavex.kungfubean;

import android.app.Activity;

import com.DalnoNo.AndroidPlugin.AndroidOSHelper;
import com.brivania.platform.control.FYToolBarConfigHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The host driver behind ./run (not a test: run with -Dtest=AppDriver). Launches MainActivity, or
 * the activity named by --activity=, performs the steps in target/run-steps.txt and prints what a
 * person would see after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriver {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get("target/run-steps.txt"), StandardCharsets.UTF_8);
        Class<? extends Activity> first = MainActivity.class;
        for (String s : steps) {
            if (s.startsWith("--activity=")) {
                // substring(11) drops the "--activity=" prefix. The name is tried bare and then
                // under each package, and the first class that loads wins. A later --activity=
                // line overrides an earlier one, and a name that no prefix resolves leaves the
                // previous choice in place.
                String name = s.substring(11);
                for (String p : new String[] {"", "com.obdavex.kungfubean.", "com.DalnoNo.AndroidPlugin."}) {
                    try {
                        first = (Class<? extends Activity>) Class.forName(p + name);
                        break;
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        }
        serverSeen = serverLog().size();
        Host host = new Host();
        host.launch(first);
        report(host, "start " + first.getSimpleName(), "");
        StringBuilder config = new StringBuilder("config from the stand-in:");
        for (Method m : FYToolBarConfigHolder.class.getDeclaredMethods()) {
            // Only String getters with no arguments are listed, so getAppId yields "appid=...".
            // getDeclaredMethods returns them in no fixed order.
            if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getReturnType() == String.class) {
                config.append(' ').append(m.getName().substring(3).toLowerCase()).append('=').append(m.invoke(FYToolBarConfigHolder.getInstance()));
            }
        }
        System.out.println(config);
        for (String s : steps) {
            if (s.isEmpty() || s.startsWith("--activity=")) continue;
            int c = s.indexOf(':');
            String verb = c < 0 ? s : s.substring(0, c);
            String arg = c < 0 ? "" : s.substring(c + 1);
            // For example, "type:phone=138|x" gives verb "type", arg "phone=138|x", kv
            // ["phone","138|x"] and args ["138","x"]. The limit of -1 keeps trailing empty parts,
            // so "a|" gives ["a",""].
            String[] kv = arg.split("=", 2);
            String[] args = kv.length > 1 ? kv[1].split("\\|", -1) : new String[0];
            String said = "";
            try {
                switch (verb) {
                    case "tap": host.tap(arg); break;
                    case "type": host.type(kv[0], kv.length > 1 ? kv[1] : ""); break;
                    case "back": host.back(); break;
                    case "sms":
                        host.type(kv[0], Host.sms(kv.length > 1 ? kv[1] : ""));
                        break;
                    case "wait":
                        // the SDK also reads the wall clock (saved accounts' login times, the repeat-click guard): let it pass too
                        long ms = Long.parseLong(arg), due = System.currentTimeMillis();
                        for (long t = 0; t < ms; t += 100) {
                            // due is the wall-clock target at the end of each slice, so the sleep
                            // absorbs the time spent in waitFor. A 250 ms wait runs as slices of
                            // 100, 100 and 50.
                            due += Math.min(100, ms - t);
                            Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
                            host.waitFor(Math.min(100, ms - t));
                        }
                        break;
                    case "call":
                        Object r = host.call(AndroidOSHelper.class, kv[0], args);
                        if (r != null) said = "  returned: " + r + "\n";
                        break;
                    case "js": host.js(kv[0], args); break;
                    default: said = "  unknown step: " + s + "\n";
                }
            } catch (Throwable e) {
                said = "  step failed: " + e + "\n";
            }
            report(host, s, said);
        }
    }

    /**
     * Index of the first server log line not yet printed, and report advances it as it prints.
     */
    private static int serverSeen;

    /** Prints the step's block: its header, what the step itself said, the screen, new toasts, logs and server lines. */
    private static void report(Host host, String step, String said) {
        StringBuilder b = new StringBuilder("\n== ").append(step).append('\n').append(said).append(host.screen());
        for (String t : host.newToasts()) b.append("  toast: ").append(t).append('\n');
        for (String l : host.newLogs()) b.append("  log ").append(l).append('\n');
        List<String> server = serverLog();
        for (; serverSeen < server.size(); serverSeen++) b.append("  server: ").append(server.get(serverSeen)).append('\n');
        System.out.print(b);
        System.out.flush();
    }

    /** The stand-in server's log lines so far (it keeps running between runs). */
    private static List<String> serverLog() {
        try {
            return Files.readAllLines(Paths.get("target/stub/server.log"), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An absent or unreadable log counts as empty, so no server lines are printed.
            return java.util.Collections.emptyList();
        }
    }
}

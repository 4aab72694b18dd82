/*
 * Shared harness for the app's Robolectric tests. A server process is started once per JVM and
 * reset before every test. After every test, IM listeners and the app's static singletons are
 * cleared so nothing carries into the next one. Tests drive the app with launch, start, next and
 * waitForNext, which turn started intents into live activities, while stub and api talk to the
 * server directly over HTTP. Server answers arrive on background threads, so the waitFor family
 * idles the main looper in a polling loop instead of relying on a single idle.
 */
package com.raltator.jobnowchina;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltator.jobnowchina.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: starts the stand-in server (stubs/server) once per JVM, clears its
 * state before each test, starts the app from the manifest's launcher and follows the screens it
 * opens, idling the main looper until the server's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by every test in the JVM; set under the class lock in startServer and destroyed by a
     * shutdown hook.
     */
    private static Process server;

    /**
     * Starts the stand-in server on the address the hosts setting gives the app's server,
     * unless one already listens there.
     */
    public static synchronized void startServer() throws Exception {
        // Resolves the host name the same way the app will, so the server binds to the address the
        // host mapping gives that name.
        String address = InetAddress.getByName("api.recruitapp.example").getHostAddress();
        // Starts nothing if this JVM already started the server, or if something already accepts
        // connections on port 443 at that address.
        if (server != null || listening(address)) {
            return;
        }
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--quiet", "--bind", address);
        pb.redirectErrorStream(true);
        server = pb.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Echoes startup output up to the ready line; blocking here keeps every test from calling
        // the server before it listens.
        while ((line = out.readLine()) != null && !line.startsWith("stand-in server ready")) {
            System.out.println(line);
        }
        // End of stream before the ready line means the process exited.
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start");
        }
        // Keeps draining the merged output after startup so the process is not stalled by a full
        // pipe; as a daemon it does not keep the JVM alive.
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String l;
                    while ((l = out.readLine()) != null) {
                        System.out.println("[server] " + l);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.destroy();
            }
        }));
    }

    private static boolean listening(String address) {
        // Any successful connect counts as listening; any exception counts as not listening.
        try (Socket s = new Socket(address, 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void resetServer() throws Exception {
        startServer();
        // Empties the server's data so each test starts from clean tables; tests reuse the same
        // phone numbers and rely on this.
        stub("/_stub/reset");
    }

    /**
     * Robolectric leaves the screens of a test undestroyed, so their IM listeners and the open
     * chat's account would see the next test's messages (its accounts get the same ids).
     */
    @org.junit.After
    public void forgetImListeners() throws Exception {
        com.raltator.jobnowchina.imkit.IMService.setCurrentOpenAccount("");
        com.raltator.jobnowchina.imkit.IMService.isForceLogout = false;
        // messageListeners is private, so reflection is used to clear the singleton's list.
        java.lang.reflect.Field f = com.raltator.jobnowchina.imkit.IMManager.class.getDeclaredField("messageListeners");
        f.setAccessible(true);
        ((java.util.List<?>) f.get(com.raltator.jobnowchina.imkit.IMManager.getInstance())).clear();
        com.raltator.jobnowchina.imkit.IMManager.getInstance().setConnectionListener2(null);
    }

    /**
     * Robolectric resets Android between tests but not the app's own statics: the screens the
     * activity stack holds and the cached logged-in user and settings go with the test.
     */
    @After
    public void resetApp() throws Exception {
        com.raltator.jobnowchina.util.ActivityStack.getInstance().finishAll();
        if (User.isLogined()) {
            User.logout();
        }
        // Nulls every static field of User and SysSetting whose type is the class itself, so the
        // next test builds fresh cached instances.
        for (Class<?> c : new Class<?>[]{User.class, com.raltator.jobnowchina.model.SysSetting.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** A test-only call to the stand-in server (plain HTTP), answered as JSON. */
    public static JSONObject stub(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.recruitapp.example" + pathAndQuery).openConnection();
        // Responses of 400 and above are read from the error stream, so their JSON body is still
        // parsed instead of getInputStream throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token; an empty body throws
        // NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return JSON.parseObject(text);
    }

    /**
     * Calls the app's server API directly (plain HTTP, the JSON envelope JSHttp posts) and
     * returns its body; fails when the server refuses. For setting up other accounts' data.
     */
    public static JSONObject api(String path, JSONObject body, String token) throws Exception {
        // Wraps the body in the envelope {header:{parameters:{token}}, body}.
        JSONObject header = new JSONObject();
        JSONObject parameters = new JSONObject();
        parameters.put("token", token);
        header.put("parameters", parameters);
        JSONObject request = new JSONObject();
        request.put("header", header);
        request.put("body", body);
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.recruitapp.example/api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Only the input stream is read, so an HTTP error status surfaces as an IOException rather
        // than as the AssertionError below.
        JSONObject answer = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        JSONObject status = answer.getJSONObject("businessStatus");
        // Success is status 1 in businessStatus. Anything else becomes an AssertionError carrying
        // the server's errorMsg, which a test can catch to check a refusal.
        if (status.getIntValue("status") != 1) {
            throw new AssertionError(path + " refused: " + status.getString("errorMsg"));
        }
        return answer.getJSONObject("body");
    }

    /** Registers an account on the server as the app does (code, then register); returns its token. */
    public static String registerUser(String mobile, String password, int role) throws Exception {
        String account = "00086" + mobile;
        JSONObject body = new JSONObject();
        body.put("mobileNoOrEmail", account);
        // The code is requested first so that the stub has an SMS to report; the same body is then
        // extended with the code, password and role.
        api("/registry/sendCheckCode", body, null);
        body.put("checkCode", stub("/_stub/sms?to=" + account).getString("code"));
        body.put("password", com.raltator.jobnowchina.util.DisplayUtils.encryptPassword(account, password));
        body.put("role", role);
        // The token sits nested at body.token.token in the register answer.
        return api("/registry/register", body, null).getJSONObject("token").getString("token");
    }

    /** From the app's start: the intro, the login screen, then logs in and returns the home screen. */
    protected com.raltator.jobnowchina.ui.activity.HomeActivity logIn(String mobile, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.id.account, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.buttonSubmit).performClick();
        // The login answer comes from the server asynchronously, hence waitForNext rather than
        // next.
        return waitForNext(login);
    }

    /** From the app's start to the login screen: the intro's last page and its button. */
    protected Activity openLogin() throws Exception {
        Activity launch = launch();
        ((android.support.v4.view.ViewPager) launch.findViewById(R.id.view)).setCurrentItem(2);
        // Runs what the page change posted before the button is clicked.
        idle();
        launch.findViewById(R.id.button).performClick();
        return next(launch);
    }

    /** Types into an EditText, or into the edit box of an IconTextField. */
    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // The id names the IconTextField wrapper, so the text goes to its inner edit box.
        if (v instanceof com.raltator.jobnowchina.ui.widget.IconTextField) {
            v = ((com.raltator.jobnowchina.ui.widget.IconTextField) v).getEdit();
        }
        ((TextView) v).setText(text);
    }

    /** The text of the latest toast, or null. */
    protected static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names as launcher, as Android would. */
    protected Activity launch() throws Exception {
        // Resolves the launcher through the package manager instead of naming a class, so tests
        // follow whatever the manifest declares.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity", info);
        main.setClassName(context(), info.activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must be explicit; the class comes from its component name.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() creates, starts, resumes and shows the activity; the idle then runs work those
        // callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Follows the next activity that the given one started, failing if it started none. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        return start(intent);
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the server's answers come from other threads). */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s. Each round idles the looper, asks the condition, then sleeps 20 ms
        // so background threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // what the condition reads may not exist yet (e.g. the server's state before a save)
                last = notYet;
            }
            Thread.sleep(20);
        }
        // The last exception the condition threw is attached as the cause, which usually explains
        // the timeout.
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /** Idles until the next activity is started by the given one, and follows it. */
    /** Waits until the last toast shows text. */
    protected void waitForToast(final String text) throws Exception {
        waitFor("the toast \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; a matching toast followed by another one does not
                // satisfy the wait.
                return text.equals(lastToast());
            }
        });
    }

    /** Waits until the screen finishes, as it does once its request has succeeded. */
    protected void waitForFinish(String what, final Activity a) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    protected <T extends Activity> T waitForNext(final Activity from) throws Exception {
        waitFor("a screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks so that the intent stays queued for next() to take.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out, so list positions refer only to shown strings.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity a) {
        // Starts from the decor view so that the title bar's texts are included with the content.
        return texts(a.getWindow().getDecorView());
    }

    /** Waits until a visible text of the screen equals text. */
    protected void waitForText(final Activity a, final String text) throws Exception {
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Clicks the nearest clickable parent of the visible text view showing text. */
    protected void clickText(Activity a, String text) {
        // find returns the first visible exact match in depth-first order.
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\"", v != null);
        // Climbs from the text view to the first ancestor that has a click listener. If a row of
        // an AdapterView is reached first, it is clicked through performItemClick with its
        // position and id.
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}

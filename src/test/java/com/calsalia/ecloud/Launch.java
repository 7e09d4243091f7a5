package com.calsalia.ecloud;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The launcher: the program as a person on a phone would use it, with Robolectric as its host.
 * It starts the stand-in server on loopback and points the app at it, lets Robolectric create the
 * manifest's application, starts the launcher activity (or -Dlaunch.activity=class, or
 * -Dlaunch.route=/arouter/path; -Dlaunch.application=class starts another application), then follows -Dlaunch.steps=file, one step a line:
 * click id-name | click "text" | type id-name text | back | wait ms | route /path
 * | swipe id-name left|right (a finger drag across the view) | tap id-name (a finger tap on its middle)
 * | start class [name=value ...] (the top screen starts that activity with those string extras).
 * "type id-name sms:mobile" types the code the stand-in server last texted to that mobile, as read off the phone.
 * A started intent with FLAG_ACTIVITY_CLEAR_TASK closes the screens below it, and an implicit one opens the
 * activity whose intent filter takes it, as Android does.
 * After each step it prints the view tree and writes a PNG (-Dlaunch.out, default target/launch).
 * Run: mvn -q test -Dtest=Launch [-Dlaunch.steps=steps/start.txt]
 */
@RunWith(Launch.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /** Robolectric's runner, with -Dlaunch.application in place of the manifest's application. */
    public static class Runner extends RobolectricTestRunner {
        static {
            String app = System.getProperty("launch.application", "");
            if (!app.isEmpty()) {
                try {
                    ReflectionHelpers.setStaticField(DeprecatedTestRunnerDefaultConfigProvider.class, "globalConfig",
                            new Config.Builder().setApplication(Class.forName(app).asSubclass(Application.class)).build());
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    private static StandInServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("launch.activity", "");
        String route = System.getProperty("launch.route", "");
        println("application " + ctx.getClass().getName() + ", server " + server.baseUrl());
        if (!route.isEmpty()) {
            ARouter.getInstance().build(route).navigation(ctx);
        } else if (activity.isEmpty() && !System.getProperty("launch.application", "").isEmpty()) {
            // A module's own application has no launcher activity of its own in this manifest.
            println("started; name a screen of the module with -Dlaunch.activity");
        } else {
            open(activity.isEmpty() ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                    : new Intent().setClassName(ctx, activity));
        }
        settle(300);
        report("start");
        String steps = System.getProperty("launch.steps", "");
        if (steps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "click":
                    click(find(w.length > 2 ? w[1] + " " + w[2] : w[1]), line);
                    break;
                case "swipe":
                case "tap":
                    View g = find(w[1]);
                    println(g == null ? "NOT FOUND: " + line : w[0] + " " + describe(g));
                    if (g != null) {
                        touch(g, w[0].equals("tap") ? 0 : w.length > 2 && w[2].equals("right") ? 1 : -1);
                    }
                    break;
                case "type":
                    View t = textField(find(w[1]));
                    println(t instanceof TextView ? "type into " + describe(t) : "NOT A TEXT FIELD: " + line);
                    if (t instanceof TextView) {
                        ((TextView) t).setText(w.length > 2 ? sms(w[2]) : "");
                    }
                    break;
                case "start":
                    Intent start = new Intent().setClassName(ctx, w[1]);
                    for (String extra : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
                        start.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                    }
                    (top() != null ? top() : ctx).startActivity(start.addFlags(top() != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "back":
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d.isShowing()) {
                        d.onBackPressed();
                    } else if (top() != null) {
                        top().onBackPressed();
                    }
                    break;
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "route":
                    ARouter.getInstance().build(w[1]).navigation(top() != null ? top() : ctx);
                    break;
                default:
                    println("UNKNOWN STEP: " + line);
            }
            settle(300);
            report(line);
        }
    }

    /** Clicks the view, or the row or clickable view around it, as a finger on it would. */
    private static void click(View v, String line) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        println(v == null ? "NOT FOUND: " + line : "click " + describe(v));
        if (v != null && v.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else if (v != null && !v.isEnabled()) {
            println("DISABLED, the tap does nothing: " + describe(v));
        } else if (v != null) {
            v.performClick();
        }
    }

    /** The text, or for "sms:mobile" the verification code the stand-in server last texted to that mobile. */
    private static String sms(String text) {
        if (!text.startsWith("sms:")) {
            return text;
        }
        synchronized (server.data) {
            com.google.gson.JsonObject sms = server.data.getAsJsonObject("sms");
            com.google.gson.JsonObject one = sms == null ? null : sms.getAsJsonObject(text.substring(4));
            return one == null || !one.has("code") ? "" : one.get("code").getAsString();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The view itself when it is a text field, else the first text field inside it (a composite input). */
    private static View textField(View v) {
        if (v == null || v instanceof TextView || !(v instanceof ViewGroup)) {
            return v;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = textField(((ViewGroup) v).getChildAt(i));
            if (f instanceof TextView) {
                return f;
            }
        }
        return v;
    }

    /** A finger on the view's window: a tap on its middle (direction 0), or a drag across it to the left (-1) or right (1). */
    private void touch(View v, int direction) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (direction < 0 ? 0.9f : direction > 0 ? 0.1f : 0.5f);
        float to = at[0] + v.getWidth() * (direction < 0 ? 0.1f : direction > 0 ? 0.9f : 0.5f);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        int steps = direction == 0 ? 0 : 8;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / steps, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, to, y, 0));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the main looper and the app's background threads run for ms, opening started activities. The
     * looper's clock goes on with them, so animations (a pager settling on its page) play out.
     */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            // A started activity opens before the looper runs on, as a phone shows it before the network answers.
            Intent next = null;
            for (int i = stack.size() - 1; i >= 0 && next == null; i--) {
                next = Shadows.shadowOf(stack.get(i).get()).getNextStartedActivity();
            }
            if (next == null) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // An implicit intent opens the activity whose intent filter takes it, as on a phone.
                android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                if (info != null) {
                    next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (next != null && next.getComponent() != null) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        stack.get(0).get().finish();
                        stack.remove(0).pause().stop().destroy();
                    }
                }
                open(next);
                continue;
            }
            // A started service runs, as Android runs it (an IntentService on its own thread).
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                }
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (View v : views) {
            if (v.isShown() || v.getVisibility() == View.VISIBLE) {
                roots.add(v);
            }
        }
        return roots;
    }

    /** A view by id name (in any package) or by its text, in the top window first. */
    private View find(String key) {
        String text = key.startsWith("\"") ? key.replace("\"", "") : null;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, String key, String text) {
        if (v.getVisibility() == View.VISIBLE) {
            if (text != null ? v instanceof TextView && text.contentEquals(((TextView) v).getText())
                    : key.equals(idName(v))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), key, text);
                    if (f != null) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        println("==== after: " + step + " | activity " + (top() == null ? "-" : top().getClass().getName()));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            println("toast: " + toast);
            ShadowToast.reset();
        }
        List<View> roots = windows();
        for (View root : roots) {
            dump(root, "");
        }
        if (roots.isEmpty()) {
            return;
        }
        View root = roots.get(roots.size() - 1);
        File dir = new File(System.getProperty("launch.out", "target/launch"));
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File(dir, String.format("%02d.png", shot++));
            try (OutputStream o = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            println("png: " + png);
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        println(indent + describe(v) + (v.getVisibility() == View.INVISIBLE ? " INVISIBLE" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String describe(View v) {
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) {
            sb.append(" @").append(id);
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            sb.append(" hint \"").append(((TextView) v).getHint()).append('"');
        }
        return sb.toString();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void println(String s) {
        System.out.println(s);
    }
}

package com.calsalia.ecloud;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.server.StandInServer;

/**
 * The launcher: the program as a person on a phone would use it, with Robolectric as its host.
 * It starts the stand-in server on loopback and points the app at it, lets Robolectric create the
 * manifest's application, starts the launcher activity (or -Dlaunch.activity=class, or
 * -Dlaunch.route=/arouter/path; -Dlaunch.application=class starts another application), then follows -Dlaunch.steps=file, one step a line:
 * click id-name | click "text" | type id-name text | back | wait ms | route /path
 * | swipe id-name left|right|up|down (a finger drag across the view; down pulls a list to refresh) | tap id-name (a finger tap on its middle)
 * | start class [name=value ...] (the top screen starts that activity with those string extras; data=uri: its data;
 *   {server} in a value is the stand-in server)
 * | draw id-name 01258 (a finger drawn through those cells, row by row 0-8, of a 3x3 grid view: a pattern lock)
 * | home [ms] (the app goes to the background, ms pass) | resume (its icon is tapped: the top screen comes back)
 * | notification (the newest notification is tapped) | deliver from-id to-id text (another person writes a text)
 * | call from-id to-id audio|video|ring|accept|reject|hangup (the other person's call client calls, or answers the
 *   call the server last carried between them; accept|reject: or answers a conference's call to the phone of from-id
 *   or number from) | ring number|idle (a phone call from that number rings on the phone, or the phone goes idle)
 * | finger yes|no (a finger on the fingerprint sensor: the enrolled one or another; the phone has one enrolled)
 * | fragment class (a screen holding just that fragment, for a module's tab that no activity of this tree hosts)
 * | qr id-name text (the scanner view with that id sees a QR picture of the text, made with zxing; {server}: the stand-in server)
 * | shake (the phone is shaken: its accelerometer, Robolectric's sensor manager, reads rest, then a jolt 100 ms later)
 * | page id-name handler [data] (the page in that web view calls the bridge's native handler; its answer is printed)
 * | press id-name|"text" (a long press) | twice id-name|"text" (two quick taps) | hold id-name ms (a finger held on it for ms)
 * | link url (the web page in front follows a link, as a tap on it would: a bridge call longfor://..., or another page,
 *   /path or {server}/path being on the stand-in server; a page that loads reports its load to the page's clients;
 *   a link to a file that is no page (its name's type) goes to the web view's download listener)
 * | send from-id to-id objectName json (another client of the IM service sends a message of that type, e.g. a desktop's
 *   RCE:MultiClient) | server file.json (the stand-in server takes that data file's top-level keys, as its admins publish
 *   them meanwhile) | offline | online (the phone loses or regains its network: Robolectric's connectivity state, and
 *   its sticky CONNECTIVITY_ACTION broadcast).
 * An id-name may be a path: "outer/inner" (the inner view within the outer one), "group#n" (its n-th child; -1 the last).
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

    /**
     * Back on the screen as a phone takes it: where Android's own back closes the screen, it does so through the
     * screen's finish() (where it may set its result); Robolectric's marks it finished past that.
     */
    public static void back(Activity screen) throws NoSuchMethodException {
        screen.onBackPressed();
        if (screen.isFinishing() && screen.getClass().getMethod("onBackPressed").getDeclaringClass().getName().startsWith("android.")) {
            screen.finish();
        }
    }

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

    /** The screen of the fragment step: the named fragment fills it. */
    public static class FragmentHost extends android.support.v4.app.FragmentActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            android.widget.FrameLayout root = new android.widget.FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            getSupportFragmentManager().beginTransaction().add(root.getId(), android.support.v4.app.Fragment
                    .instantiate(this, getIntent().getStringExtra("fragment"))).commitNow();
        }
    }

    private static StandInServer server;
    private static final java.util.Map<android.webkit.WebView, Boolean> webHistory = new java.util.WeakHashMap<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> paused =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int shot;
    private WebView page;
    private String pageBefore;
    private String scriptShown;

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
        // Android's own user agent, which Robolectric leaves unset.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // The phone has a fingerprint sensor with one finger enrolled.
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        SoftAndroidKeyStore.install();
        // The phone plays sounds (each 200 ms long), has an accelerometer, and its owner has allowed what the app's manifest asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Shadows.shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Its gallery holds a few photos, it has a microphone, and it knows where it is (its last GPS fix).
        HostGallery.install(ctx);
        // Its storage holds a few documents (the file screens' root): a download folder with two, and one at the top.
        File downloads = new File(android.os.Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        Files.write(new File(downloads, "季度报告.txt").toPath(), "第三季度销售额增长百分之十二。".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(downloads, "会议纪要.txt").toPath(), "周一例会：确认新版上线时间。".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(downloads.getParentFile(), "预算表.csv").toPath(), "项目,金额\n差旅,12000\n".getBytes(StandardCharsets.UTF_8));
        microphone();
        // The phone has a few contacts, and the app may show its cards over other apps (as its manifest asks).
        PhoneContacts.install();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        Shadows.shadowOf((android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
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
                case "press":
                case "twice":
                    View p = find(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                    println(p == null ? "NOT FOUND: " + line : w[0] + " " + describe(p));
                    if (p != null && w[0].equals("press")) {
                        p.performLongClick();
                    } else if (p != null) {
                        p.performClick();
                        p.performClick();
                    }
                    break;
                case "swipe":
                case "tap":
                    View g = find(w[1]);
                    println(g == null ? "NOT FOUND: " + line : w[0] + " " + describe(g));
                    if (g != null) {
                        touch(g, w[0].equals("tap") ? 0 : w.length < 3 ? -1 : w[2].equals("right") ? 1 : w[2].equals("up") ? 2 : w[2].equals("down") ? 3 : -1);
                    }
                    break;
                case "hold":
                    View h = find(w[1]);
                    println(h == null ? "NOT FOUND: " + line : "hold " + describe(h));
                    if (h != null) {
                        long down = SystemClock.uptimeMillis();
                        h.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
                        settle(Long.parseLong(w[2]));
                        h.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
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
                        if (extra.startsWith("data=")) {
                            start.setData(android.net.Uri.parse(extra.substring(5)));
                            continue;
                        }
                        start.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1).replace("{server}", server.baseUrl()));
                    }
                    (top() != null ? top() : ctx).startActivity(start.addFlags(top() != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "draw":
                    View grid = find(w[1]);
                    println(grid == null ? "NOT FOUND: " + line : "draw on " + describe(grid));
                    if (grid != null) {
                        draw(grid, w[2]);
                    }
                    break;
                case "home":
                    foreground(false);
                    // The top screen is the one in front (on a phone the ones below stopped already).
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    ShadowLooper.idleMainLooper(w.length > 1 ? Long.parseLong(w[1]) : 0, TimeUnit.MILLISECONDS);
                    break;
                case "resume":
                    foreground(true);
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    break;
                case "notification":
                    android.app.NotificationManager nm = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    List<android.app.Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
                    println(shown.isEmpty() ? "NO NOTIFICATION" : "tap notification \"" + shown.get(0).extras.getCharSequence(
                            android.app.Notification.EXTRA_TITLE) + ": " + shown.get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
                    if (!shown.isEmpty()) {
                        foreground(true);
                        shown.get(0).contentIntent.send();
                    }
                    break;
                case "deliver":
                    String[] deliverArgs = w[2].split("\\s+", 2);
                    standin.server.ImRoutes.deliver(server, w[1], "PRIVATE", deliverArgs[0], "RC:TxtMsg",
                            "{\"content\":" + new com.google.gson.JsonPrimitive(deliverArgs[1]) + "}",
                            java.util.Collections.singletonList(deliverArgs[0]));
                    break;
                case "call":
                    String[] callArgs = w[2].split("\\s+", 2);
                    String done = standin.server.CallRoutes.act(server, w[1], callArgs[0], callArgs[1]);
                    println(done == null ? "NO CALL: " + line : "call " + done);
                    break;
                case "ring":
                    android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    boolean idle = w[1].equals("idle");
                    Shadows.shadowOf(tm).setCallState(idle ? android.telephony.TelephonyManager.CALL_STATE_IDLE
                            : android.telephony.TelephonyManager.CALL_STATE_RINGING, idle ? null : w[1]);
                    ctx.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                            .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, idle ? android.telephony.TelephonyManager.EXTRA_STATE_IDLE
                                    : android.telephony.TelephonyManager.EXTRA_STATE_RINGING));
                    break;
                case "finger":
                    if (w[1].equals("yes")) {
                        sensor().authenticationSucceeds();
                    } else {
                        sensor().authenticationFails();
                    }
                    break;
                case "fragment":
                    pauseTop();
                    stack.add(Robolectric.buildActivity(FragmentHost.class,
                            new Intent().putExtra("fragment", w[1])).setup());
                    break;
                case "qr":
                    View cam = find(w[1]);
                    println(cam instanceof QRCodeView ? "qr before " + describe(cam) : "NOT A SCANNER: " + line);
                    if (cam instanceof QRCodeView) {
                        BitMatrix m = new QRCodeWriter().encode(w.length > 2 ? w[2].replace("{server}", server.baseUrl()) : "", BarcodeFormat.QR_CODE, 200, 200,
                                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
                        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                        for (int x = 0; x < 200; x++) {
                            for (int y = 0; y < 200; y++) {
                                qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                            }
                        }
                        ((QRCodeView) cam).decodeQRCode(qr);
                    }
                    break;
                case "shake":
                    SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
                    for (float jolt : new float[] {0f, 30f}) {
                        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                                .setValues(new float[] {jolt, jolt, 9.8f}).setTimestamp(System.nanoTime()).build());
                        Thread.sleep(100);
                        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "page":
                    View web = find(w[1]);
                    String[] call = (w.length > 2 ? w[2] : "").split("\\s+", 2);
                    println(web instanceof WebView ? "page calls " + call[0] + " in " + describe(web) : "NOT A WEB VIEW: " + line);
                    if (web instanceof WebView) {
                        Object bridge = Shadows.shadowOf((WebView) web).getJavascriptInterface("BridgeNative");
                        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
                        send.setAccessible(true);
                        pageBefore = Shadows.shadowOf((WebView) web).getLastEvaluatedJavascript();
                        send.invoke(bridge, call[0], call.length > 1 ? call[1] : "", "page_" + shot);
                        page = (WebView) web;
                    }
                    break;
                case "back":
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d.isShowing()) {
                        d.onBackPressed();
                    } else if (top() != null) {
                        back(top());
                    }
                    break;
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "route":
                    ARouter.getInstance().build(w[1]).navigation(top() != null ? top() : ctx);
                    break;
                case "link":
                    android.webkit.WebView front = webView(windows());
                    String url = w[1].startsWith("/") ? server.baseUrl() + w[1] : w[1].replace("{server}", server.baseUrl());
                    println(front == null ? "NO WEB PAGE: " + line : "page " + url);
                    String file = java.net.URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
                    if (front != null && file != null && !file.equals("text/html") && Shadows.shadowOf(front).getDownloadListener() != null) {
                        // A link to a file, not a page: the web view hands it to its download listener.
                        Shadows.shadowOf(front).getDownloadListener().onDownloadStart(url, System.getProperty("http.agent"), "", file, -1);
                    } else if (front != null && (Shadows.shadowOf(front).getWebViewClient() == null
                            || !Shadows.shadowOf(front).getWebViewClient().shouldOverrideUrlLoading(front, url))) {
                        // The host's front view keeps no history: it is given the page left (once) and the page front.
                        if (webHistory.put(front, true) == null) {
                            Shadows.shadowOf(front).pushEntryToHistory(front.getUrl());
                        }
                        front.loadUrl(url);
                        Shadows.shadowOf(front).pushEntryToHistory(url);
                        Shadows.shadowOf(front).performSuccessfulPageLoadClientCallbacks();
                    }
                    break;
                case "send":
                    String[] sendArgs = w[2].split("\\s+", 3);
                    standin.server.ImRoutes.deliver(server, w[1], "PRIVATE", sendArgs[0], sendArgs[1], sendArgs[2],
                            java.util.Collections.singletonList(sendArgs[0]));
                    break;
                case "server":
                    synchronized (server.data) {
                        server.loadData(w[1]);
                    }
                    break;
                case "offline":
                case "online":
                    boolean on = w[0].equals("online");
                    Shadows.shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(on
                                    ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, on));
                    ctx.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                default:
                    println("UNKNOWN STEP: " + line);
            }
            settle(300);
            report(line);
        }
    }

    /** Clicks the view (a row that isn't clickable: the clickable view in it), or the row or clickable view around it, as a finger on it would. */
    private static void click(View v, String line) {
        View inner = v instanceof ViewGroup && !v.isClickable() ? clickableIn((ViewGroup) v) : null;
        v = inner != null ? inner : v;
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

    /** The first clickable view inside a row that is not clickable itself (a row with its switch). */
    private static View clickableIn(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            View f = c.isClickable() && c.getVisibility() == View.VISIBLE ? c : c instanceof ViewGroup ? clickableIn((ViewGroup) c) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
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
        pauseTop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The screen in front pauses as another opens over it, as on a phone (it resumes when that one closes). */
    private void pauseTop() {
        if (!stack.isEmpty() && paused.add(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).pause();
        }
    }

    /** Closes the screen at i; the one below, paused under it, resumes when it was in front. */
    private void close(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        (paused.remove(done) ? done : done.pause()).stop().destroy();
        if (i == stack.size() && i > 0 && paused.remove(stack.get(i - 1))) {
            stack.get(i - 1).resume();
        }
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

    /** A finger on the view's window: a tap on its middle (direction 0), or a drag across it to the left (-1), right (1), up (2) or down (3). */
    private void touch(View v, int direction) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        boolean vertical = direction >= 2;
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (direction < 0 ? 0.9f : direction > 0 ? 0.1f : 0.5f);
        float to = at[0] + v.getWidth() * (direction < 0 ? 0.1f : direction > 0 ? 0.9f : 0.5f);
        if (vertical) { // up (2) or down (3), in the middle of the view
            y = at[0] + v.getWidth() / 2f;
            from = at[1] + v.getHeight() * (direction == 2 ? 0.9f : 0.1f);
            to = at[1] + v.getHeight() * (direction == 2 ? 0.1f : 0.9f);
        }
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        int steps = direction == 0 ? 0 : 8;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, vertical ? y : from, vertical ? from : y, 0));
        for (int i = 1; i <= steps; i++) {
            float along = from + (to - from) * i / steps;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, vertical ? y : along, vertical ? along : y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, vertical ? y : to, vertical ? to : y, 0));
    }

    /** The phone's microphone: it hears silence, handing samples at the pace it records them (16-bit). */
    public static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / (2L * record.getSampleRate() * record.getChannelCount()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static org.robolectric.shadows.ShadowFingerprintManager sensor() {
        return org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** Tells Android's process list whether the app is in the foreground. */
    private static void foreground(boolean yes) {
        Context ctx = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo();
        p.processName = ctx.getPackageName();
        p.importance = yes ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((android.app.ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(p));
    }

    /** A finger drawn through the cells (digits 0-8, row by row) of a 3x3 grid on the view. */
    private void draw(View v, String cells) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            float x = at[0] + v.getWidth() * (cell % 3 * 2 + 1) / 6f;
            float y = at[1] + v.getHeight() * (cell / 3 * 2 + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length() - 1) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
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
                    // A copy: the intent the screen below started for a result stays as it was asked.
                    next = new Intent(next).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (next != null && next.getComponent() != null) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        stack.get(0).get().finish();
                        close(0);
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
            // A job enqueued with the job scheduler runs, as Android runs it: its job service comes up, and goes when done.
            android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (android.app.job.JobInfo job : jobs.getAllPendingJobs()) {
                jobs.cancel(job.getId());
                Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class)).create().destroy();
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    Activity done = stack.get(i).get();
                    try {
                        // The screen below gets the result of one it started for a result, as on a phone.
                        Shadows.shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(),
                                Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        try {
                            // One an implicit intent opened: the screen below asked without a component.
                            Shadows.shadowOf(stack.get(i - 1).get()).receiveResult(new Intent(done.getIntent()).setComponent(null),
                                    Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
                        } catch (RuntimeException none) {
                            // none to hand back
                        }
                    }
                    close(i);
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

    /** The web view of the top window that shows one. */
    private static android.webkit.WebView webView(List<View> roots) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i);
            if (v instanceof android.webkit.WebView && v.isShown()) {
                return (android.webkit.WebView) v;
            }
            if (v instanceof ViewGroup) {
                List<View> children = new ArrayList<>();
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    children.add(((ViewGroup) v).getChildAt(j));
                }
                android.webkit.WebView found = webView(children);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view by id name (in any package) or by its text, in the top window first. */
    private View find(String key) {
        String text = key.startsWith("\"") ? key.replace("\"", "") : null;
        int cut = text == null ? Math.max(key.lastIndexOf('/'), key.lastIndexOf('#')) : -1;
        if (cut > 0) {
            View outer = find(key.substring(0, cut));
            if (key.charAt(cut) == '/') {
                return outer == null ? null : find(outer, key.substring(cut + 1), null);
            }
            int n = Integer.parseInt(key.substring(cut + 1));
            ViewGroup g = (ViewGroup) outer;
            return g == null ? null : g.getChildAt(n < 0 ? g.getChildCount() + n : n);
        }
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
        if (page != null) {
            String answer = Shadows.shadowOf(page).getLastEvaluatedJavascript();
            println(answer == null || answer.equals(pageBefore) ? "page got no answer" : "page got: " + answer);
            page = null;
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            println("toast: " + toast);
            ShadowToast.reset();
        }
        List<View> roots = windows();
        for (View root : roots) {
            dump(root, "");
        }
        android.webkit.WebView web = webView(roots);
        if (web != null) {
            // What the page shows, or the script the app last ran in it (a bridge call's answer).
            println("web page: " + Shadows.shadowOf(web).getLastLoadedUrl());
            String script = Shadows.shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && !script.equals(scriptShown)) {
                // A script the app ran in the page since (a native call of the page's handler).
                println("page ran: " + script);
                scriptShown = script;
            }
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
        if (v instanceof WebView) {
            sb.append(" url ").append(((WebView) v).getUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            sb.append(" hint \"").append(((TextView) v).getHint()).append('"');
        }
        if (v instanceof android.webkit.WebView) {
            sb.append(" loaded ").append(Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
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

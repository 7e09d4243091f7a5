package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.modulebase.maia.browser.MaiaBrowserProvider;
import com.zhihu.matisse.ui.MatisseActivity;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/** A page calls the bridge (it loads longfor://handler/path?query): the handler does its work and its answer reaches the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class BridgeHandlersTest {

    private JsBridgeActivity page;
    private WebView web;

    /** Opens a page as the app does (the browser provider, which also registers the app centre's handlers). */
    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.init(app);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().navigation(MaiaBrowserProvider.class).instance(home).openPage(WebPageTest.INDEX);
        page = Robolectric.buildActivity(JsBridgeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        web = page.getWebView();
    }

    private String call(String url) throws Exception {
        String before = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        for (int i = 0; i < 50 && before == shadowOf(web).getLastLoadedUrl(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void pageCallsReachTheirHandlersAndAnswerTheCallbacks() throws Exception {
        open();
        ShadowWebView shadow = shadowOf(web);
        // nav bar: the title and a right button that runs the page's js
        call("longfor://navBar/title?title=" + enc("审批"));
        assertEquals("审批", ((android.widget.TextView) page.findViewById(R.id.id_browser_header_title)).getText().toString());
        call("longfor://navBar/buttons?right=" + enc("[{\"title\":\"分享\",\"action\":\"js\",\"js\":\"onShare()\"}]"));
        page.findViewById(R.id.id_platform_web_view_header_right2_view).findViewById(R.id.web_action_bar_button_name_layout).performClick();
        assertEquals("javascript:onShare()", shadow.getLastLoadedUrl());
        // bundle: the app's identity to the callback
        String app = call("longfor://bundle/app?callback=onApp");
        assertTrue(app, app.startsWith("javascript:onApp('") && app.contains("\\u0022identifier\\u0022:\\u0022com.calsalia.ecloud\\u0022"));
        // an answer holding an encoded address: the engine percent-decodes a javascript: address, which leaves this one as sent
        BridgeUtil.requestJsMethod(web, "onData", java.util.Collections.<String, Object>singletonMap("url", "http://web.example/?q=a%20b"));
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:onData('"));
        assertEquals(Uri.decode(shadow.getLastLoadedUrl()), shadow.getLastLoadedUrl());
        // message: the dialler with the number
        call("longfor://message/tel?phone=10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        // map: the device's location (Baidu stand-in: the last known one), once none is known
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String none = call("longfor://map/location?callback=onLocation");
        assertTrue(none, none.startsWith("javascript:onLocation(") && none.contains("\\u00221\\u0022"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        LocationManager lm = (LocationManager) page.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String found = call("longfor://map/location?callback=onLocation");
        assertTrue(found, found.contains("39.9") && found.contains("116.4"));
        // resource: the album for up to two pictures; cancelled, the callback hears so; picked, it gets the picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("longfor://photo/album?max=2&callback=onPhoto");
        int album = shadowOf(page).getNextStartedActivityForResult().requestCode;
        assertEquals(MatisseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.onActivityResult(album, Activity.RESULT_CANCELED, null);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:onPhoto('{") && shadow.getLastLoadedUrl().contains("\\u00221002\\u0022"));
        File picture = new File(page.getCacheDir(), "it's.jpg");
        new FileOutputStream(picture).close();
        page.onActivityResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("\\u0022photos\\u0022:[\\u0022iceassets://" + picture.getPath().replace("'", "\\u0027")));
        // dialog: the page's file input offers album, camera or file; cancel answers the page with nothing
        final Uri[][] chosen = {new Uri[0]};
        shadow.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.canceltext).performClick();
        assertNull(chosen[0]);
        // navigation: push a page for a result; the pushed page closes with js for this page
        call("longfor://navigation/web?url=" + enc(WebPageTest.NOTICE) + "&title=" + enc("通知"));
        Intent pushed = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageTest.NOTICE, pushed.getStringExtra("url"));
        JsBridgeActivity next = Robolectric.buildActivity(JsBridgeActivity.class, pushed).setup().get();
        web = next.getWebView();
        call("longfor://navigation/close?js=" + enc("onBack('ok')"));
        assertTrue(next.isFinishing());
        page.onActivityResult(1500, Activity.RESULT_OK, shadowOf(next).getResultIntent());
        assertEquals("javascript:onBack('ok')", shadow.getLastLoadedUrl());
        web = page.getWebView();
        // contacts: the staff picker for two, multiple choice; above 500 nothing opens
        call("longfor://selectContacts/pickerStaff?limit=2&callback=onPicked");
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("multiple", picker.getStringExtra("selectedType"));
        call("longfor://selectContacts/pickerStaff?limit=501&callback=onPicked");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}

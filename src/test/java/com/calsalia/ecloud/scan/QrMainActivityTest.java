package com.calsalia.ecloud.scan;

import android.graphics.Bitmap;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SignedInPhone;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scanning: the picture's code goes to the server, which places it; the screen closes only on a code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrMainActivityTest extends WithStandInServer {

    private static Bitmap picture(String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        return b;
    }

    /** Scans the picture on a new scan screen; gives the screen. */
    private static QrMainActivity scan(Bitmap picture) {
        QrMainActivity screen = Robolectric.buildActivity(QrMainActivity.class).setup().get();
        ((ZXingView) screen.findViewById(R.id.qr_scan_view)).decodeQRCode(picture);
        return screen;
    }

    @Test
    public void webAddressOpensTheBrowser() throws Exception {
        SignedInPhone.signIn(server);
        QrMainActivity screen = scan(picture("http://oa.example/news/1.html"));
        assertTrue(screen.isFinishing());
        assertEquals("http://oa.example/news/1.html", SignedInPhone.started(screen).getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void appCodesOpenTheirPagesOtherTextIsShownAndBlankPicturesAreScannedAgain() throws Exception {
        SignedInPhone.signIn(server);
        // groupId=g1&sharerId=s002, then a user's code (no group) shared by s003
        String group = SignedInPhone.started(scan(picture("http://h/qrcode/QR.html?key=Z3JvdXBJZD1nMSZzaGFyZXJJZD1zMDAy")))
                .getStringExtra(BrowserActivity.EXTRA_URL);
        assertEquals(server.baseUrl() + "/longchat/card/group/g1?key=Z3JvdXBJZD1nMSZzaGFyZXJJZD1zMDAy", group);
        assertTrue(get(group, "").contains("技术部"));
        String user = SignedInPhone.started(scan(picture("http://h/qrcode/QR.html?key=Z3JvdXBJZD1udWxsJnNoYXJlcklkPXMwMDM")))
                .getStringExtra(BrowserActivity.EXTRA_URL);
        assertTrue(get(user, "").contains("李四"));

        scan(picture("会议室A-301"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("二维码内容：会议室A-301", ShadowToast.getTextOfLatestToast().toString());

        QrMainActivity blank = scan(picture(null));
        assertFalse(blank.isFinishing());
        ((ZXingView) blank.findViewById(R.id.qr_scan_view)).decodeQRCode(picture("http://oa.example/2.html"));
        assertTrue(blank.isFinishing());
    }
}

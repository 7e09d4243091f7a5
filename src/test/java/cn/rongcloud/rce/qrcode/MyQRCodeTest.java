/*
 * Builds the signed-in user's own QR code through the generate screen and decodes the shown bitmap
 * with ZXing to check the link and the sharer id inside it. It then feeds the same bitmap to the
 * scanner screen and checks the page that starts and what that page contains. Native graphics mode
 * is needed so the bitmap holds real pixels that ZXing can read.
 */
package cn.rongcloud.rce.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calsalia.ecloud.SignedInPhone;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.login.LoginManager;
import com.calsalia.ecloud.scan.QrMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.utils.Const;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My own QR card: the code holds my user id as the sharer (and no group), and the scanner takes it to my page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQRCodeTest extends WithStandInServer {

    @Test
    public void myCodeIsMadeFromMyIdAndItsScanOpensMyPage() throws Exception {
        // The code screen is built only after the feature configuration is cached and the login
        // cache is valid, hence the two waits.
        IMOptionUtil.initRConfig(RuntimeEnvironment.getApplication());
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> CacheTask.getInstance().isCacheValid());
        ActivityController<QRCodeGenerateActivity> card = Robolectric.buildActivity(QRCodeGenerateActivity.class,
                new Intent().putExtra(Const.QR_CODE_TYPE, String.valueOf(QRCodeManager.QRCodeType.USER))).setup();
        Bitmap code = ((BitmapDrawable) ((ImageView) card.get().findViewById(R.id.rce_qr_code)).getDrawable()).getBitmap();
        card.destroy();
        int w = code.getWidth();
        int h = code.getHeight();
        // ZXing's luminance source takes one ARGB int per pixel, read row by row with the bitmap
        // width as the stride.
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertTrue(text, text.startsWith(server.baseUrl() + "/qrcode/QR.html?key="));
        // The sharer id read from the link is s002, the same id that addresses the card page
        // below.
        assertEquals("s002", QRCodeManager.getSharerIdByEncodeString(text));

        SignedInPhone.signIn(server);
        ActivityController<QrMainActivity> scan = Robolectric.buildActivity(QrMainActivity.class).setup();
        ((ZXingView) scan.get().findViewById(com.calsalia.ecloud.R.id.qr_scan_view)).decodeQRCode(code);
        String page = SignedInPhone.started(scan.get()).getStringExtra(BrowserActivity.EXTRA_URL);
        scan.destroy();
        assertEquals(server.baseUrl() + "/longchat/card/user/s002", page);
        // The card page fetched from the server shows the user's name.
        assertTrue(get(page, "").contains("张三"));
    }
}

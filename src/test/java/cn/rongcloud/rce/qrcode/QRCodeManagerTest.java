package cn.rongcloud.rce.qrcode;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;

import static org.junit.Assert.assertEquals;

/**
 * A group's join code: the picture reads back as the link, and the link's key gives back the
 * group and the sharer, whether it comes from a scan or from an opened rce:// link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeManagerTest {

    @Test
    public void joinCodeRoundTrip() throws Exception {
        String key = QRCodeManager.generateEncodeGroupQR("group-7", "staff_03");
        String link = "http://127.0.0.1:8080/qrcode/QR.html?key=" + key;

        Bitmap bitmap = QRCodeManager.generateImage(link, 240, 240, null);
        // One int per pixel, read row by row with the image width as the stride.
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(240, 240, pixels)))).getText();
        assertEquals(link, read);

        assertEquals("group-7", QRCodeManager.getGroupIdByEncodeString(read));
        assertEquals("staff_03", QRCodeManager.getSharerIdByEncodeString(read));
        String opened = "key=rce://group/join?key=" + key;
        assertEquals("group-7", QRCodeManager.getGroupIdByEncodeString(opened));
        assertEquals("staff_03", QRCodeManager.getSharerIdByEncodeString(opened));
    }
}

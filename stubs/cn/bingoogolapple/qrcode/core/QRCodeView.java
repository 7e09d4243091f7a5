/* Stand-in for BGAQRCode-Android's QRCodeView (not served in the version whose Delegate the app implements): a scanner
 * view with no camera (a device). The picture "in front of the camera" is handed to decodeQRCode, which reads it with
 * the subclass's decoder and tells the delegate, as a preview frame would while spotting is on. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    protected boolean mCameraOn;
    protected boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        mCameraOn = true;
    }

    public void stopCamera() {
        mCameraOn = false;
        mSpotAble = false;
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** The text of the picture's code ("" when it holds none). */
    protected abstract String processBitmapData(Bitmap picture);

    /** The camera sees the picture: while spotting, it is decoded once and the delegate gets the text ("" for none). */
    public void decodeQRCode(Bitmap picture) {
        if (!mCameraOn || !mSpotAble || mDelegate == null) {
            return;
        }
        mSpotAble = false;
        mDelegate.onScanQRCodeSuccess(processBitmapData(picture));
    }
}

/*
 * Shows a scanned QR result by putting the "qr_result" intent extra into the text view, and the
 * back button finishes the activity.
 */
package cn.rongcloud.rce.qrcode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.callkit.BaseNoActionBarActivity;

/**
 * 二维码识别结果显示
 */
public class QRCodeResultActivity extends BaseNoActionBarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_result);
        TextView textView = findViewById(R.id.qr_result_txt);
        // A missing extra yields null, which TextView displays as empty text.
        textView.setText(getIntent().getStringExtra("qr_result"));
        findViewById(R.id.imgbtn_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

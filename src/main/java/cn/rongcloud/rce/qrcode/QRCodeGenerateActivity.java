/*
 * Shows a QR code for a group with its name, portrait and member count, and lets the user save the
 * card or forward it as an image message. onCreate reads the group extras and builds the QR target
 * from the configured base address plus an encoded key of the group id and the current user id. It
 * renders that target at the image view's layout-param size. Both buttons share onClick, which
 * first requires storage permissions, then renders the card to a PNG through viewSaveToImage and
 * getBitmapFromView. Saving also has the media scanner index the file, while forwarding wraps it
 * as an ImageMessage for ForwardActivity.
 */
package cn.rongcloud.rce.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * 二维码生成
 */
public class QRCodeGenerateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrCode;
    private TextView qrName;
    private ImageView icon;
    private TextView memberCount;
    private TextView saveButton;
    private Button transferButton;
    private LinearLayout card;


    /**
     * Assigned in onCreateActionBar; onCreate later uses it to replace the default title for group
     * codes.
     */
    BaseActivity.ActionBar mActionBar;

    /**
     * Compared against the string form of QRCodeManager.QRCodeType values; name and targetId are
     * filled only by the group branch.
     */
    private String type;
    private String name;
    private String targetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_generate);

        qrCode = findViewById(R.id.rce_qr_code);
        qrName = findViewById(R.id.rce_qr_name);
        icon = findViewById(R.id.rce_qr_icon);
        memberCount = findViewById(R.id.rce_qr_number);
        saveButton = findViewById(R.id.rce_qr_save_phone);
        transferButton = findViewById(R.id.rce_qr_transfer);
        card = findViewById(R.id.rce_qr_code_card);

        saveButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);

        type = getIntent().getStringExtra(Const.QR_CODE_TYPE);

        if (String.valueOf(QRCodeManager.QRCodeType.GROUP).equals(type)) {

            mActionBar.setTitle(getResources().getString(R.string.rce_qrcode_group));
            name = getIntent().getStringExtra(Const.GROUP_NAME);
            targetId = getIntent().getStringExtra(Const.TARGET_ID);
            String portrait = getIntent().getStringExtra(Const.GROUP_PORTRAIT);
            // Defaults to 0 when the extra is absent, so the label then reads 0 followed by the
            // person-count string.
            int size = getIntent().getIntExtra(Const.GROUP_MEMBER_SIZE,0);

            ImageLoader.getInstance().displayImage(portrait, icon);
            memberCount.setText(size + getResources().getString(R.string.rce_person_count));

        } else if (String.valueOf(QRCodeManager.QRCodeType.USER).equals(type)) {

        }

        qrName.setText(name);

        // Without a configured base address no code can be built, so the screen shows an error and
        // closes before drawing anything.
        String codeUrl = FeatureConfigManager.getInstance().getQRCodeUrl();
        if (TextUtils.isEmpty(codeUrl)) {
            Toast.makeText(this, R.string.rce_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Strips one trailing slash so that appending "/QR.html" doesn't give a double slash.
        if (codeUrl.endsWith("/")) {
            codeUrl = codeUrl.substring(0, codeUrl.length() - 1);
        }
        codeUrl = codeUrl + "/QR.html?key=" + QRCodeManager.generateEncodeGroupQR(targetId, CacheTask.getInstance().getUserId());

        // Uses layout-param sizes because the view isn't measured yet in onCreate, so the layout
        // must give the image view fixed pixel dimensions.
        Bitmap bitmap = QRCodeManager.generateImage(codeUrl, qrCode.getLayoutParams().width,
                qrCode.getLayoutParams().height, null);
        qrCode.setImageBitmap(bitmap);
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);

        mActionBar = actionBar;

        mActionBar.setTitle(getResources().getString(R.string.rce_qrcode));
        mActionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Both buttons write a file, so without both permissions a click only requests them, and
        // the user must tap again after granting.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.requestPermissions(this, permissions);
            return;
        }

        if (v.getId() == R.id.rce_qr_save_phone) {
            // An empty path means storage wasn't mounted or the write failed.
            String savedPath = viewSaveToImage(card, true);
            if (!TextUtils.isEmpty(savedPath)) {
                Toast.makeText(QRCodeGenerateActivity.this, R.string.rce_save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(QRCodeGenerateActivity.this, R.string.rce_unknown_error, Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.rce_qr_transfer) {
            String path = viewSaveToImage(card,false);
            String url = "file://" + path;//生成图片
            // Returns without feedback when the image couldn't be written.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Uri uri = Uri.parse(url);
            // The same local file URI serves as both the thumbnail and the full image.
            ImageMessage imageMessage = ImageMessage.obtain(uri, uri);
            // Only the conversation type is set; the target id is null when the message is handed
            // to ForwardActivity.
            Message message = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra(ForwardConst.FORWARD_MESSAGE, message);
            intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
            intent.putExtra(ForwardConst.IS_FROM_QRCODE_GROUP,true);
            startActivityForResult(intent, 53);
        }
    }

    /**
     * Renders the view to a PNG named by the current milliseconds in the external storage root.
     * Returns the absolute path, or "" when storage isn't mounted or writing the file fails.
     * isNeedUpdate asks the media scanner to index the file.
     */
    private String viewSaveToImage(View view, boolean isNeedUpdate) {
            // Stays "" unless the PNG is fully written, which is how both callers detect failure.
            String path = "";
            // Rendered outside the try block, and Bitmap.createBitmap throws for a zero width or
            // height, so the card must already be laid out.
            Bitmap bitmap = getBitmapFromView(view);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File storageDir = Environment.getExternalStorageDirectory();
                // Naming by current milliseconds gives each save or forward a new file instead of
                // overwriting an earlier one.
                String fileName = Calendar.getInstance().getTimeInMillis() + ".png";
                File imageFile = new File(storageDir, fileName);
                FileOutputStream fos = new FileOutputStream(imageFile);

                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                path = imageFile.getAbsolutePath();
                if (imageFile.exists() && isNeedUpdate) {
                    String[] paths = new String[]{storageDir.getPath() + File.separator + fileName};
                    MediaScannerConnection.scanFile(this, paths, null, null);
                }
            } else {
                // Unmounted storage goes through the shared catch, so the method returns "" just
                // as it does for a write failure.
                throw new Exception("Create file failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RceLog.e("save", "imagePath=" + path);
        return path;
    }

    private Bitmap getBitmapFromView(View view) {
        // Draws the background first, or white if there is none, so the PNG isn't transparent
        // behind the card; the view is then drawn over it at its current size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

}

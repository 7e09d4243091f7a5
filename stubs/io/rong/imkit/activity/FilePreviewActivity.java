/* Stand-in for the IM SDK's UI kit (not served by any registry): the preview of a file message: icon, name and
 * size; "open" when the file is on the device, else "download" (with progress and cancel) into the app's files.
 * Extras: FILE_MESSAGE (the FileMessage), MESSAGE (its Message). Subclasses fill the title bar in
 * onCreateActionbar. */
package io.rong.imkit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.rong.imkit.R;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FilePreviewActivity extends FragmentActivity {
    public static final String FILE_MESSAGE = "FileMessage";
    public static final String MESSAGE = "Message";

    protected FileMessage mFileMessage;
    protected Message mMessage;
    private FrameLayout titleBar;
    private View progressLayout;
    private ProgressBar progressBar;
    private Button button;
    private volatile Call download;

    /** The title bar of the preview. */
    public class ActionBar {
        /** Puts the layout into the title bar and returns it. */
        public View setActionBar(int layoutId) {
            titleBar.removeAllViews();
            View view = LayoutInflater.from(FilePreviewActivity.this).inflate(layoutId, titleBar, false);
            titleBar.addView(view);
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_file_preview);
        mFileMessage = getIntent().getParcelableExtra(FILE_MESSAGE);
        mMessage = getIntent().getParcelableExtra(MESSAGE);
        titleBar = (FrameLayout) findViewById(R.id.rc_ac_title_bar);
        progressLayout = findViewById(R.id.rc_ac_download_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        button = (Button) findViewById(R.id.rc_ac_btn_download_button);
        onCreateActionbar(new ActionBar());
        if (mFileMessage == null) {
            button.setVisibility(View.GONE);
            return;
        }
        ((ImageView) findViewById(R.id.rc_ac_iv_file_type_image)).setImageResource(FileTypeUtils.fileTypeImageId(mFileMessage.getName()));
        ((TextView) findViewById(R.id.rc_ac_tv_file_name)).setText(mFileMessage.getName());
        ((TextView) findViewById(R.id.rc_ac_tv_file_size)).setText(FileTypeUtils.formatFileSize(mFileMessage.getSize()));
        findViewById(R.id.rc_btn_cancel).setOnClickListener(v -> {
            Call call = download;
            if (call != null) {
                call.cancel();
            }
        });
        showState();
    }

    /** For subclasses: the title bar. By default the file's name. */
    protected void onCreateActionbar(ActionBar actionBar) {
        TextView title = new TextView(this);
        title.setText(mFileMessage != null ? mFileMessage.getName() : null);
        titleBar.addView(title);
    }

    @Override
    protected void onDestroy() {
        Call call = download;
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    private File localFile() {
        Uri local = mFileMessage.getLocalPath();
        if (local != null && local.getPath() != null && new File(local.getPath()).isFile()) {
            return new File(local.getPath());
        }
        return new File(new File(getFilesDir(), "rc_downloads"), new File(mFileMessage.getName()).getName());
    }

    private void showState() {
        final File file = localFile();
        progressLayout.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        if (file.isFile()) {
            button.setText(R.string.rc_ac_file_preview_open);
            button.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mFileMessage.getType()));
                } catch (RuntimeException e) {
                    Toast.makeText(this, R.string.rc_ac_file_preview_cant_open, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            button.setText(R.string.rc_ac_file_preview_download);
            button.setOnClickListener(v -> download(file));
        }
    }

    private void download(final File file) {
        if (mFileMessage.getFileUrl() == null) {
            return;
        }
        button.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(mFileMessage.getFileUrl().toString()).build());
        download = call;
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            boolean done = false;
            file.getParentFile().mkdirs();
            try (Response response = call.execute(); InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part)) {
                long total = response.body().contentLength() > 0 ? response.body().contentLength() : mFileMessage.getSize();
                long read = 0;
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    read += n;
                    final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    runOnUiThread(() -> progressBar.setProgress(percent));
                }
                done = response.isSuccessful() && part.renameTo(file);
            } catch (IOException e) {
                done = false;
            }
            if (!done) {
                part.delete();
            }
            download = null;
            runOnUiThread(this::showState);
        }).start();
    }
}

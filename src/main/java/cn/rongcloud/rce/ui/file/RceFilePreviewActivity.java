/*
 * Shows a file preview through the library's FilePreviewActivity, restyled after its layout is
 * built. The container background turns white. The download cancel button gets its own icon, a
 * square size and a right margin. The progress bar is set thin and stretches over the row's free
 * width. The action bar is replaced with a layout that shows the file name and a back button that
 * finishes the activity.
 */
package cn.rongcloud.rce.ui.file;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.imkit.activity.FilePreviewActivity;

public class RceFilePreviewActivity extends FilePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, since the views restyled below come from its layout.
        super.onCreate(savedInstanceState);

        LinearLayout filePreviewContainer = (LinearLayout) findViewById(R.id.rc_ac_layout_preview_container);
        filePreviewContainer.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Restyle the download cancel button and the progress bar of the base preview layout.
        ImageView downloadProgress = (ImageView) findViewById(R.id.rc_btn_cancel);
        downloadProgress.setImageResource(R.drawable.rce_file_download_cancel);
        // Square size taken from one dimension resource; the margin leaves space only on the
        // right.
        LinearLayout.LayoutParams downloadProgressLayoutParams = new LinearLayout.LayoutParams(
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_19)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_19)));
        downloadProgressLayoutParams.setMargins(
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_5)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0))
        );
        downloadProgress.setLayoutParams(downloadProgressLayoutParams);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        float density = getResources().getDisplayMetrics().density;
        // Converts 2dp to pixels, rounding with +0.5: density 2.0 gives 4.5, so 4 px; density 1.5
        // gives 3.5, so 3 px.
        int progressBarHeight = (int) (2.0f * density + 0.5f);
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, progressBarHeight);
        progressBarLayoutParams.setMargins(
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0)),
                (int)(getResources().getDimension(R.dimen.rce_dimen_size_0))
        );
        progressBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the bar take the width the cancel button leaves free in the row.
        progressBarLayoutParams.weight = 1.0F;
        progressBar.setLayoutParams(progressBarLayoutParams);
    }

    @Override
    protected void onCreateActionbar(ActionBar actionBar) {
        View actionbarView = actionBar.setActionBar(R.layout.rce_action_bar_file_preview);
        TextView title = (TextView) actionbarView.findViewById(R.id.tv_nav_title);
        // Without a file message the title stays as the layout defines it.
        if (mFileMessage != null) {
            title.setText(mFileMessage.getName());
        }
        actionbarView.findViewById(R.id.imgbtn_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

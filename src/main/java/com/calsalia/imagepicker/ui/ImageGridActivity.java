/*
 * Loads the paths of all existing device pictures on a background thread, then fills the grid on
 * the UI thread. Tapping a cell toggles its path in selected, bounded by selectLimit, and the OK
 * button shows the count. done either sends a single selected picture to a system crop activity
 * and waits for onActivityResult, or returns the selected paths directly. The images and selected
 * lists are shared by the click handlers and the grid adapter, which redraws after each change.
 */
package com.calsalia.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.utils.GlideImageUtil;
import com.calsalia.modulebase.widgets.AppBar;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture picker: every picture on the device, newest first, in a grid. Up to
 * EXTRA_SELECT_LIMIT can be ticked; 完成 returns their paths in EXTRA_RESULT_ITEMS. With EXTRA_CROP
 * a single picked picture goes through the system's square crop first and the cropped copy is
 * returned.
 */
public class ImageGridActivity extends BaseMvpActivity {

    public static final String EXTRA_SELECT_LIMIT = "extra_select_limit";
    public static final String EXTRA_CROP = "extra_crop";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Request code of the crop activity, checked in onActivityResult.
     */
    private static final int REQUEST_CROP = 1001;

    /**
     * All picture paths in grid order; replaced only on the UI thread after the background query.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    /**
     * Ticked paths in the order they were ticked; the size never exceeds selectLimit, because
     * toggle refuses adds at the limit.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private int selectLimit;
    private boolean crop;
    /**
     * Target file of the pending crop; set in done before the crop starts and checked in
     * onActivityResult.
     */
    private File cropFile;

    private GridAdapter adapter;
    private Button okButton;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.imagepicker_grid;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        AppBar bar = (AppBar) findViewById(R.id.title_bar);
        bar.setTvTitleResource(getString(R.string.imagepicker_title));
        bar.setIvBackResource(R.mipmap.base_bar_back);
        bar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.imagepicker_ok);
        emptyView = (TextView) findViewById(R.id.imagepicker_empty);
        GridView grid = (GridView) findViewById(R.id.imagepicker_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match indices in images, because the adapter draws straight from
                // that list.
                toggle(images.get(position));
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    @Override
    protected void initData() {
        // Defaults to 9 when the extra is missing and is raised to at least 1, so a limit of 0 or
        // less still allows one picture.
        selectLimit = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_LIMIT, 9));
        crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        // Runs before the pictures load, so the button starts disabled and shows 0 of the limit.
        updateOkButton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> found = queryImages();
                // The list is built off the UI thread and handed over here, because the adapter
                // and views may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** Paths of the device's pictures that still exist, newest first. */
    private ArrayList<String> queryImages() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Asks only for the file-path column, ordered by date added descending, so the newest
            // pictures come first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider: the grid stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void toggle(String path) {
        // remove returns true when the path was ticked, so a second tap unticks it; a new tick at
        // the limit shows a toast instead of being added.
        if (selected.remove(path)) {
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= selectLimit) {
            ToastUtils.showShort(getString(R.string.imagepicker_limit, selectLimit));
        } else {
            selected.add(path);
            adapter.notifyDataSetChanged();
        }
        updateOkButton();
    }

    private void updateOkButton() {
        // Disabled while nothing is ticked, so done is never reached from the button with an empty
        // selection.
        okButton.setEnabled(!selected.isEmpty());
        okButton.setText(getString(R.string.imagepicker_ok, selected.size(), selectLimit));
    }

    private void done() {
        // Cropping happens only with exactly one ticked picture; with crop on and several ticked,
        // the paths are returned uncropped.
        if (crop && selected.size() == 1) {
            // A timestamped name in the external cache dir gives each crop its own file.
            cropFile = new File(getExternalCacheDir(), "imagepicker_crop_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(selected.get(0))), "image/*");
            // Extras of the crop intent that ask for a 1:1 aspect and for the output to be written
            // to cropFile.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            // If no app handles the crop action, the code falls through and returns the uncropped
            // selection.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CROP);
                return;
            }
        }
        returnResult(selected);
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT_ITEMS, paths);
        // RESULT_OK carries the paths under EXTRA_RESULT_ITEMS; leaving the activity any other way
        // keeps the default cancelled result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or a missing output file leaves the picker open with the selection
        // intact.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && cropFile != null && cropFile.exists()) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(cropFile.getAbsolutePath());
            returnResult(paths);
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
    }

    /**
     * Reads images and selected directly, so calling notifyDataSetChanged after any change to
     * either list redraws the thumbnails and ticks.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to recycle; the image and check box are looked
            // up again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.imagepicker_grid_item, parent, false);
            }
            String path = images.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.imagepicker_item_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.imagepicker_item_check);
            GlideImageUtil.getInstance().loadImage(ImageGridActivity.this, path, image, R.drawable.default_image_icon);
            // contains scans selected linearly, and the list stays small because of the limit.
            check.setChecked(selected.contains(path));
            return convertView;
        }
    }
}

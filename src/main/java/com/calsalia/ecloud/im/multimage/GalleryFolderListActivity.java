/*
 * Lists the images of one MediaStore bucket, named by the "folderName" extra, in a grid and lets
 * the user pick up to MuiltImageUtil.MAX_SELECT of them. listData holds all selection state: the
 * adapter toggles items in it directly, onImageSelect enforces the limit and keeps imageSize as
 * the byte total of the picked files, and results from PicturePreviewActivity are merged back into
 * it by image id. Sending returns the selected file paths under "paths" with RESULT_OK. loadImage
 * must run before initView, because the adapter reads the image ids from listData only once, when
 * it is built.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListActivity extends BaseActivity implements GalleryFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener,
        View.OnClickListener {
    private final String TAG = "MultImage";

    private String folderName;

    private GridView gridView;

    private GalleryFolderListAdapter adapter;

    /**
     * Same list object the adapter holds, so a selection flag set on either side is seen by both;
     * it is filled only in loadImage.
     */
    private final List<PictureFolderItem> listData = new ArrayList();

    private CheckBox originCheckBox;

    private TextView previewButton;

    private TextView sendButton;

    /**
     * Running sum, in bytes, of calculateImageSize over the selected files; it is shown on the
     * origin checkbox and passed to the preview. A file that cannot be read counts as 0.
     */
    private long imageSize = 0;

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_folder_list_layout);

        // Order matters: the adapter built in initView takes the image ids from listData, so the
        // list must already be filled.
        loadImage();
        initView();
    }

    private void initView() {
        initHeader();
        setTopTitle(folderName);

        hiddenFunctionButton();
        // The header send action stays disabled until something is selected; onImageSelect and
        // onActivityResult enable it again.
        funTextButton.setClickable(false);

        originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
        previewButton = (TextView) findViewById(R.id.pic_preview);
        sendButton = (TextView) findViewById(R.id.pic_send);
        gridView = (GridView) findViewById(R.id.gallery_list_gridview);

        adapter = new GalleryFolderListAdapter(this, listData, gridView);
        gridView.setAdapter(adapter);
        adapter.setImageSelectListener(this);
        gridView.setOnItemClickListener(this);
        previewButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void call() {
        // Returns the paths of the selected items in list order; the send button reaches this with
        // no guard, so the list can be empty.
        ArrayList<String> imgPaths = MuiltImageUtil.getSelectedPath(listData);
        Intent returnData = new Intent();
        returnData.putStringArrayListExtra("paths", imgPaths);
        setResult(RESULT_OK, returnData);
        finish();
    }

    private void loadImage() {
        folderName = getIntent().getStringExtra("folderName");
        ContentResolver resolver = getContentResolver();
        String[] argument = {folderName};
        // Takes the id and file path of every image whose bucket display name equals folderName,
        // newest id first; grid positions equal indexes in listData.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, "bucket_display_name=?", argument, MediaStore.Images.Media._ID + " desc");

        while (cursor.moveToNext()) {
            PictureFolderItem item = new PictureFolderItem();
            item.setImageid(cursor.getLong(0));
            item.setFilePath(cursor.getString(1));
            listData.add(item);
        }

        cursor.close();
        // The label's maximum is the image count capped at MAX_SELECT: 25 images give 9 and 4
        // images give 4.
        int size = listData.size() > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT : listData.size();
        setFunctionText(String.format("发送(%d/%d)", MuiltImageUtil.getSelectedCount(listData), size));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearCache();
    }

    private void refreshFunctionView() {
        int selectCount = MuiltImageUtil.getSelectedCount(listData);
        int max = listData.size() > MuiltImageUtil.MAX_SELECT ? MuiltImageUtil.MAX_SELECT : listData.size();

        String lable = getResources().getString(R.string.img_preview);
        // With a selection the send button reads "(selected/max)", for example (3/9) in a 25-image
        // folder, with 8dp padding and the active background; otherwise it shows the plain label
        // with 16dp side padding and the gray background.
        if (selectCount > 0) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setPadding(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
            sendButton.setBackgroundResource(R.drawable.common_btn_bg);
            String sendLable = getResources().getString(R.string.chat_lable_send) + String.format("(%d/%d)", selectCount, max);
            sendButton.setText(sendLable);

            previewButton.setTextColor(ContextCompat.getColor(this,R.color.main_color_press));
        } else {
            sendButton.setPadding(DensityUtil.dip2px(this, 16), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 16), DensityUtil.dip2px(this, 8));
            sendButton.setText(getString(R.string.chat_lable_send));
            sendButton.setBackgroundResource(R.drawable.common_gray_btn_bg);
            previewButton.setTextColor(ContextCompat.getColor(this,R.color.color_cecece));
        }
        previewButton.setText(lable);

        // Shows imageSize in a readable form, e.g. 1572864 bytes is 1536 KB, so the label shows
        // 1.50M.
        originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
    }

    @Override
    public void onImageSelect(boolean isChecked, int position, CheckBox checkBox) {
        PictureFolderItem item = listData.get(position);
        // The adapter has already written the new flag into the item, so this count includes the
        // toggle just made: checking a tenth image gives 10.
        int currSelectNum = MuiltImageUtil.getSelectedCount(listData);
        boolean clickable = false;

        // Over the limit the toggle is undone on both the item and the checkbox; imageSize has not
        // been changed yet, so nothing else needs undoing.
        if (currSelectNum > MuiltImageUtil.MAX_SELECT) {
            checkBox.setChecked(false);
            item.setSelected(false);
            Toast.makeText(GalleryFolderListActivity.this, "最多只能选择9张略图", Toast.LENGTH_SHORT).show();
            return;
        }

        item.setSelected(isChecked);
        if (isChecked) {
            imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
        } else {
            imageSize -= MuiltImageUtil.calculateImageSize(item.getFilePath());
        }

        // currSelectNum already reflects this toggle, so unchecking the last item gives 0 and
        // disables the header send action.
        if (currSelectNum != 0) {
            clickable = true;
        }

        funTextButton.setClickable(clickable);

        refreshFunctionView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both preview launches use request code 0; a cancelled result leaves the grid unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int type = data.getIntExtra("type", 0);
            List<PictureFolderItem> changeData = data.getParcelableArrayListExtra("changeData");
            if (changeData != null) {
                for (PictureFolderItem c : changeData) {
                    for (PictureFolderItem d : listData) {
                        // Items are matched by image id, not position, because the preview may
                        // have been given only the selected subset.
                        if (d.getImageid() == c.getImageid()) {
                            // imageSize changes only when the flag actually flips, so an item
                            // returned unchanged is not counted twice.
                            if (d.isSelected() != c.isSelected()) {
                                if (c.isSelected()) {
                                    imageSize += MuiltImageUtil.calculateImageSize(d.getFilePath());
                                } else {
                                    imageSize -= MuiltImageUtil.calculateImageSize(d.getFilePath());
                                }
                            }
                            d.setSelected(c.isSelected());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                funTextButton.setClickable(MuiltImageUtil.getSelectedCount(listData) != 0);

                // A send chosen in the preview finishes this screen with the merged selection.
                if (type == PicturePreviewActivity.SEND_IMGS) { //点击发送
                    ArrayList<String> imgPaths = MuiltImageUtil.getSelectedPath(listData);
                    Intent returnData = new Intent();
                    returnData.putStringArrayListExtra("paths", imgPaths);
                    setResult(RESULT_OK, returnData);
                    finish();
                }
                refreshFunctionView();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(GalleryFolderListActivity.this, PicturePreviewActivity.class);
        // The full list and the tapped index open the preview at that image within the whole
        // folder.
        intent.putExtra("index", position);
        intent.putExtra("imageSize", imageSize);
        intent.putParcelableArrayListExtra("listData", (ArrayList) listData);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the preview and send buttons register this listener, so any other id means preview.
        if (view.getId() == R.id.pic_send) {
            call();
        } else {
            // The preview gets only the selected items; with none selected the tap does nothing.
            List<PictureFolderItem> temp = new ArrayList<>();
            for (PictureFolderItem data : listData) {
                if (data.isSelected()) {
                    temp.add(data);
                }
            }
            if (temp.size() == 0) {
                return;
            }

            Intent intent = new Intent(GalleryFolderListActivity.this, PicturePreviewActivity.class);
            intent.putParcelableArrayListExtra("listData", (ArrayList) temp);
            intent.putExtra("imageSize", imageSize);
            startActivityForResult(intent, 0);

        }
    }
}

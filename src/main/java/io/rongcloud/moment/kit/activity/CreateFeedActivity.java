/*
 * Keeps the picked picture uris plus an add marker in mItems, the same list the grid adapter
 * shows; pictures() copies it without the marker and setPictures rebuilds it, re-adding the marker
 * only below nine. The add cell opens the picker with the remaining quota and a picture opens the
 * preview with all pictures; the picker's result is appended, the preview's replaces the list.
 * publish turns each uri into a file path, refuses an empty post and disables the button until the
 * client answers.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.PictureReviewAdapter;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.FeedBean;
import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a moment: its text and up to nine pictures picked from the phone's albums (the last cell
 * adds more, a picture opens the preview where it can be removed); "发表" posts it.
 */
public class CreateFeedActivity extends BaseActivity implements PictureReviewAdapter.OnItemClickListener {

    /**
     * Caps the grid at nine pictures; the grid has four columns.
     */
    private static final int MAX_PICTURES = 9;
    /**
     * The two request codes tell onActivityResult whether picked pictures or the previewed list
     * came back.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private static final int REQUEST_CODE_PREVIEW = 2;

    /** The picked pictures (media store uris), then the add cell while fewer than nine. */
    private final ArrayList<String> mItems = new ArrayList<>();
    /**
     * The adapter holds mItems itself, so every change goes through setPictures, which also
     * notifies it.
     */
    private PictureReviewAdapter mAdapter;
    private EditText mText;
    private TextView mPublish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_create_feed);
        ((TextView) findViewById(R.id.title)).setText(R.string.rcm_create_feed);
        mText = (EditText) findViewById(R.id.et_feed_text);
        mPublish = (TextView) findViewById(R.id.text_view_action);
        mPublish.setText(R.string.rcm_create_feed);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(R.id.recycle_view);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new PictureReviewAdapter(this, mItems);
        mAdapter.setClickListener(this);
        grid.setAdapter(mAdapter);
        // Starting from an empty list leaves only the add cell in the grid.
        setPictures(new ArrayList<String>());
    }

    private ArrayList<String> pictures() {
        ArrayList<String> pictures = new ArrayList<>(mItems);
        // remove(Object) drops the first element equal to the marker; setPictures only ever adds
        // it once, at the end.
        pictures.remove(PictureReviewAdapter.ITEM_ADD);
        return pictures;
    }

    private void setPictures(List<String> pictures) {
        mItems.clear();
        mItems.addAll(pictures);
        // Nine pictures show no add cell; eight show eight pictures followed by the add cell.
        if (mItems.size() < MAX_PICTURES) {
            mItems.add(PictureReviewAdapter.ITEM_ADD);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        if (PictureReviewAdapter.ITEM_ADD.equals(mItems.get(position))) {
            // The picker may add only what is left: with 3 pictures it gets max_checked_size 6.
            startActivityForResult(new Intent(this, SelectPicturesActivity.class)
                    .putExtra("max_checked_size", MAX_PICTURES - pictures().size()), REQUEST_CODE_SELECT);
        } else {
            // Because the add cell is always last, a picture's grid position is also its index in
            // pictures().
            startActivityForResult(new Intent(this, CreatePreviewPictureActivity.class)
                    .putStringArrayListExtra("image_uri_all", pictures())
                    .putExtra("image_uri_current", mItems.get(position))
                    .putExtra("current_index", position), REQUEST_CODE_PREVIEW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling either screen, or returning no data, leaves the current pictures untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT) {
            ArrayList<String> pictures = pictures();
            // New picks go after the existing ones; setPictures then adds the marker back if fewer
            // than nine.
            pictures.addAll(data.getStringArrayListExtra("key_select_images"));
            setPictures(pictures);
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            // The preview returns the full list that remains, so it replaces rather than adds.
            setPictures(data.getStringArrayListExtra("selected_images"));
        }
    }

    private void publish() {
        String text = mText.getText().toString().trim();
        List<String> files = new ArrayList<>();
        for (String picture : pictures()) {
            files.add(path(Uri.parse(picture)));
        }
        // The text is trimmed first, so a post of only spaces and no picture counts as empty.
        if (text.isEmpty() && files.isEmpty()) {
            Toast.makeText(this, R.string.rcm_create_feed_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the request runs so it can't post twice; only an error
        // re-enables it, since success closes the screen.
        mPublish.setEnabled(false);
        RongMomentClient.getInstance().publishFeed(text, files, new MomentCallback<FeedBean>() {
            @Override
            public void onSuccess(FeedBean result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                mPublish.setEnabled(true);
                Toast.makeText(CreateFeedActivity.this, R.string.rcm_create_feed_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The file of a picture the media store lists (its data column). */
    private String path(Uri uri) {
        // try-with-resources closes the cursor, and skips closing when query returns null; with no
        // row the uri's own path is used instead.
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : uri.getPath();
        }
    }
}

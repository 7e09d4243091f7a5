/*
 * Lists every picture of one conversation as a grid of cropped cells and opens the paging viewer
 * at the tapped one. onCreate wires the grid, its empty view and the click handler, then asks for
 * the conversation's "RC:ImgMsg" history. The callback replaces the pictures list and notifies the
 * adapter, which reads the same list. Image loading goes through the pager activity's static
 * pictureUri and display.
 */
package cn.rongcloud.rce.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片: the pictures of a conversation ("target_id", "conversation_type" as its value) as a
 * grid, newest first. A tap opens them one a page.
 */
public class ConversationPicturesPreviewActivity extends BaseActivity {
    /**
     * Filled only by the history callback; it stays empty until then and after an error, so the
     * empty view shows in both cases.
     */
    private final List<Message> pictures = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pictures_preview);
        final GridView gridView = (GridView) findViewById(R.id.rce_grid);
        gridView.setEmptyView(findViewById(R.id.rce_empty));
        final PicturesAdapter adapter = new PicturesAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConversationPicturesPreviewActivity.this, ConversationPicturesPagerActivity.class);
                // The whole Message is passed; the pager reads it back under Const.MESSAGE to find
                // its start page and its conversation.
                intent.putExtra(Const.MESSAGE, pictures.get(position));
                startActivity(intent);
            }
        });
        String targetId = getIntent().getStringExtra("target_id");
        // A missing "conversation_type" extra falls back to value 0.
        Conversation.ConversationType type = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversation_type", 0));
        IMTask.IMLibApi.getHistoryMessages(type, targetId, "RC:ImgMsg", -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // Cleared first, so a repeated delivery replaces the list rather than appending to
                // it.
                pictures.clear();
                pictures.addAll(messages);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the grid stays empty and the error text is shown briefly.
                Toast.makeText(ConversationPicturesPreviewActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        actionBar.setTitle(R.string.rce_conversation_pictures);
    }

    private class PicturesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Message getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Message ids serve as the item ids.
            return pictures.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always an ImageView built below, so the cast holds.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Cells have the fixed height rce_dimen_size_75 and fill the column width;
                // CENTER_CROP trims each picture to fit.
                int size = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_75);
                imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            // The cast needs every item to hold an ImageMessage; the list gets that by being
            // filled only from the "RC:ImgMsg" query.
            ConversationPicturesPagerActivity.display(
                    ConversationPicturesPagerActivity.pictureUri((ImageMessage) getItem(position).getContent()), imageView);
            return imageView;
        }
    }
}

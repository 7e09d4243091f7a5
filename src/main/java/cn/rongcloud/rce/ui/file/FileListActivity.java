/*
 * Lists the file messages of one conversation and opens a preview screen when a row is tapped. The
 * conversation type and target id come from the launching intent. One history request fetches up
 * to DEFAULT_FILE_COUNT file messages; their distinct sender ids are then looked up as staff
 * records. setListAdapterData drops canceled messages, pairs each remaining one with a sender name
 * and feeds the adapter. The adapter builds each row from the message content: file name, then
 * sender, time and size, and an icon chosen from the file type.
 */
package cn.rongcloud.rce.ui.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {

    /**
     * Only one history request is made, so at most this many file messages are ever listed.
     */
    private static final int DEFAULT_FILE_COUNT = 100;

    /**
     * Both fields are read again in getView, where group conversations resolve sender names per
     * group.
     */
    private String targetId;
    private Conversation.ConversationType conversationType;

    /**
     * Shown when the fetch returns nothing or when every fetched message is filtered out.
     */
    private LinearLayout linearFileEmptyLayout;

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_file));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_file_list);

        Intent intent = getIntent();
        targetId = intent.getStringExtra(Const.TARGET_ID);
        // A missing extra falls back to 0 before being mapped to a conversation type.
        conversationType = Conversation.ConversationType.setValue(intent.getIntExtra(Const.CONVERSATION_TYPE, 0));

        ListView fileList = (ListView) findViewById(R.id.fileList);
        linearFileEmptyLayout = (LinearLayout) findViewById(R.id.rce_conversation_file_empty_layout);

        final FileListAdapter fileListAdapter = new FileListAdapter();
        fileList.setAdapter(fileListAdapter);

        // Requests messages of the file-message object name only, which is why getView can cast
        // every row's content to FileMessage.
        IMTask.IMLibApi.getHistoryMessages(conversationType, targetId, "RC:FileMsg", -1, DEFAULT_FILE_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    // A final reference so the staff-lookup callbacks can reach the fetched
                    // messages.
                    final List<Message> tempMsg = messages;
                    // Collects each sender id once, so three files from the same user produce one
                    // lookup entry.
                    ArrayList<String> senderIds = new ArrayList<>();
                    for (Message message : messages) {
                        if (!senderIds.contains(message.getSenderUserId())) {
                            senderIds.add(message.getSenderUserId());
                        }
                    }

                    UserTask.getInstance().getStaffInfoList(senderIds, new SimpleResultCallback<List<StaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffInfo> staffList) {
                            setListAdapterData(tempMsg, staffList,fileListAdapter);
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode error) {
                            super.onFailOnUiThread(error);
                            // With a null staff list, getStaffInfo finds nothing and every row
                            // shows the raw sender id as its name.
                            setListAdapterData(tempMsg, null,fileListAdapter);
                        }
                    });
                    // Hidden at once; setListAdapterData checks again after canceled messages are
                    // removed.
                    linearFileEmptyLayout.setVisibility(View.GONE);
                }else {
                    linearFileEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // On error the failure is only logged, and the list and empty layout are left as
                // they were.
                RceLog.e(TAG, "getFileMessage Error : " + e);
            }
        });
    }


    /**
     * Builds one ItemData per message, in the order the messages arrived, then hands them all to
     * the adapter in a single step.
     */
    private void setListAdapterData(List<Message> msgs, List<StaffInfo> staffList,FileListAdapter fileListAdapter) {
        List<ItemData> itemDatas = new ArrayList<>();
        for (Message msg : msgs) {
            // Canceled sends are skipped, so they never appear as rows.
            if (msg.getSentStatus() != Message.SentStatus.CANCELED) {
                ItemData itemData = new ItemData();
                itemData.message = msg;
                StaffInfo staff = getStaffInfo(staffList, msg.getSenderUserId());
                // Falls back to the sender id when no staff record matches or the lookup failed.
                itemData.senderName = (staff != null ? staff.getName() : msg.getSenderUserId());
                itemData.senderId = msg.getSenderUserId();

                itemDatas.add(itemData);
            }
        }

        // If all fetched messages were canceled, the empty layout comes back even though the fetch
        // callback had hidden it.
        if (itemDatas.size() == 0)
            linearFileEmptyLayout.setVisibility(View.VISIBLE);
        else
            linearFileEmptyLayout.setVisibility(View.GONE);

        // setFileData appends to the adapter's existing rows, and notifyDataSetChanged makes the
        // ListView redraw with them.
        fileListAdapter.setFileData(itemDatas);
        fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by user id; returns null for a null list or when no entry matches.
     */
    private StaffInfo getStaffInfo(List<StaffInfo> staffInfoList, String userId) {
        if (staffInfoList == null) {
            return null;
        }
        for (StaffInfo staff : staffInfoList) {
            if (userId.equals(staff.getUserId())) {
                return staff;
            }
        }
        return null;
    }

    /**
     * Picks the largest unit the value reaches. For example, 1536 bytes is not below 1024 but is
     * below 1048576, so the result is 1536 / 1024, shown as "1.50 KB"; 500 bytes gives "500 B".
     */
    private String convertFileSize(long bytes) {
        final long K_SIZE = 1024, M_SIZE = K_SIZE * 1024, G_SIZE = M_SIZE * 1024;

        if (bytes < K_SIZE) {
            // The int cast cannot overflow here because the value is below 1024.
            return String.format("%d B", (int) bytes);
        } else if (bytes < M_SIZE) {
            return String.format("%.2f KB", (float) bytes / K_SIZE);
        } else if (bytes < G_SIZE) {
            return String.format("%.2f MB", (float) bytes / M_SIZE);
        }
        return String.format("%.2f G", (float) bytes / G_SIZE);
    }

    /**
     * Only the format strings are read, by getView's icon selection.
     */
    private enum FileFormat{
        WORD(0,"doc"),
        TXT(1,"txt"),
        MP3(2,"mp3"),
        EXCEL(3,"xlsx"),
        PDF(4,"pdf"),
        OTHER(5,""); //else

        FileFormat(int v , String f){
            this.value = v;
            this.format = f;
        }
        private int value;
        private String format;
    }

    private static class ViewHolder {
        public ImageView itemIcon;
        public TextView itemTitle;
        public TextView itemDetail;
    }

    /**
     * One row: the message plus the sender id and the name resolved when the data was built.
     */
    private static class ItemData {
        public Message message;
        public String senderId;
        public String senderName;
    }

    private class FileListAdapter extends BaseAdapter {
        List<ItemData> fileData = new ArrayList<>();

        public void setFileData(List<ItemData> data) {
            fileData.addAll(data);
        }

        @Override
        public int getCount() {
            return fileData.size();
        }

        @Override
        public Object getItem(int i) {
            return fileData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder = null;

            // A recycled row reuses the ViewHolder stored in its tag, which skips the findViewById
            // lookups.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.rce_file_list_item, null);
                holder = new ViewHolder();
                holder.itemIcon = (ImageView) view.findViewById(R.id.rce_portrait);
                holder.itemTitle = (TextView) view.findViewById(R.id.rce_title);
                holder.itemDetail = (TextView) view.findViewById(R.id.rce_detail);
                view.setTag(holder);
            }

            final ItemData itemData = fileData.get(i);
            final Message message = itemData.message;
            // The cast relies on the history request filtering for file messages.
            final FileMessage fileMessage = (FileMessage) message.getContent();

            String mTime = TimeUtils.formatData(message.getSentTime());
            String mSize = convertFileSize(fileMessage.getSize());
            String senderDisplayName = itemData.senderName;
            // In group conversations the group's display name lookup gets the resolved name as its
            // third argument.
            if (conversationType == Conversation.ConversationType.GROUP) {
                senderDisplayName = GroupTask.getInstance().getDisplayName(targetId, itemData.senderId, senderDisplayName);
            }
            // For example "Alice 10:20 1.50 KB", with sender, formatted send time and size
            // separated by spaces.
            String detailInfo = String.format("%s %s %s", senderDisplayName, mTime, mSize);
            String mName = fileMessage.getName();
            String mType = fileMessage.getType();

            holder.itemTitle.setText(mName);
            holder.itemDetail.setText(detailInfo);

            // "doc" is matched as a prefix, so both "doc" and "docx" get the Word icon. mp3, xlsx
            // and pdf must match exactly, so "xls" falls through to the name-based lookup.
            if(TextUtils.isEmpty(mType))
                holder.itemIcon.setImageResource(R.drawable.rce_ic_file);
            else if(mType.toLowerCase().startsWith(FileFormat.WORD.format))
                holder.itemIcon.setImageResource(R.drawable.rce_ic_word);
            else if(mType.toLowerCase().equals(FileFormat.MP3.format))
                holder.itemIcon.setImageResource(R.drawable.rce_ic_music);
            else if(mType.toLowerCase().equals(FileFormat.EXCEL.format))
                holder.itemIcon.setImageResource(R.drawable.rce_ic_excel);
            else if(mType.toLowerCase().equals(FileFormat.PDF.format))
                holder.itemIcon.setImageResource(R.drawable.rce_ic_pdf);
            else if(!TextUtils.isEmpty(mName))
                holder.itemIcon.setImageResource(FileTypeUtils.fileTypeImageId(fileMessage.getName()));

            // A new listener is attached on every bind so a recycled view opens this row's file,
            // not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FileListActivity.this, RceFilePreviewActivity.class);
                    intent.putExtra(Const.MESSAGE, message);
                    intent.putExtra(Const.FILE_MESSAGE, fileMessage);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

}

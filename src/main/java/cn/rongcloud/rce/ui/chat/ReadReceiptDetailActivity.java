package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息已读详情页面
 */
public class ReadReceiptDetailActivity extends BaseActivity {
    private final static String TAG = "ReadReceiptDetailActivity";
    private Message message;

    //未读、已读两个页面通过ViewPager分页显示
    ViewPager pager = null;
    //定义ViewPager对应的view list
    List<View> viewContainer = new ArrayList<>();
    //定义ViewPager对应的标题 list
    List<String> titleContainer = new ArrayList<>();

    private GridView gridRead, gridUnread;
    private ImageView titleCursor;// ViewPager移动块

    private TextView tv_title_read, tv_title_unread;

    private View readView, unreadView;

    private TextView promptReadText, promptUnreadText;

    private int offset = 0;// 移动条图片的偏移量
    private int currentCursorIndex = 0;// 当前页卡编号
    private int screenWidth;// 屏幕宽度

    private List<GroupMemberInfo> readMember = new ArrayList<>();//已读消息成员列表
    private List<GroupMemberInfo> unreadMember = new ArrayList<>();//未读消息成员列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_read_receipt_detail);
        initViews();
        message = getIntent().getParcelableExtra(Const.MESSAGE);
        // Without a message, the page keeps the zero counts set in initViews and shows empty
        // grids.
        if (message == null) {
            return;
        }
        // Member lists are loaded only for group conversations; other types keep the zero titles.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            getGroupInfoFromDB();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setMiddleTitle(getString(R.string.rce_read_receipt_detail_title));
    }

    /**
     * 从数据库中获取对应群的成员列表
     */
    private void getGroupInfoFromDB() {
        GroupTask.getInstance().getGroupMemberList(message.getTargetId(), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                setReadReceiptMember(result);
                initDataView();
            }
        });
    }

    private void setReadReceiptMember(List<GroupMemberInfo> allMemberInfo) {
        // Both lists are cleared before refilling, so a repeated member-list callback does not
        // duplicate entries. With a null or empty member list, both lists stay empty and
        // non-member responders are not added either.
        if (unreadMember != null || readMember != null) {
            if (unreadMember != null) {
                unreadMember.clear();
            }
            if (readMember != null) {
                readMember.clear();
            }

            if (allMemberInfo != null && allMemberInfo.size() > 0) {
                for (GroupMemberInfo member : allMemberInfo) {
                    // Assumes every member id is non-null. The current user is never listed on
                    // either page.
                    if (member.getMemberId().equals(RongIM.getInstance().getCurrentUserId())) {//过滤自己
                        continue;
                    }
                    if (isReadMember(member)) {//判断是否是已读成员
                        readMember.add(member);
                    } else {
                        unreadMember.add(member);
                    }
                }
                /**
                 * 不是此群的成员的人，已读消息，IM会给返回此人的id,需要添加展示
                 */
                Map<String, Long> map = message.getReadReceiptInfo() != null
                        ? message.getReadReceiptInfo().getRespondUserIdList() : null;
                if (map != null) {
                    for (Map.Entry<String, Long> entry : map.entrySet()) {
                        String userId = entry.getKey();
                        if (!isGroupMember(userId, allMemberInfo) && !isGroupMember(userId, readMember)) {
                            GroupMemberInfo member = new GroupMemberInfo();
                            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                            if (userInfo != null) {
                                member.setId(userId);
                                member.setName(userInfo.getName());
                                member.setPortraitUrl(userInfo.getPortraitUri() != null
                                        ? userInfo.getPortraitUri().toString() : "");
                                member.setName(userInfo.getName());
                            } else {
                                member.setId(userId);
                                member.setName(userId);
                                member.setPortraitUrl("");
                                member.setName(userId);
                            }

                            if (readMember != null) {
                                readMember.add(member);
                            }
                        }
                    }
                }
            }
        }
    }


    private boolean isReadMember(GroupMemberInfo member) {
        if (message == null) {
            return false;
        }

        if (message.getReadReceiptInfo() == null) {
            return false;
        }

        if (message.getReadReceiptInfo().getRespondUserIdList() == null) {
            return false;
        }

        if (message.getReadReceiptInfo().getRespondUserIdList().size() <= 0) {
            return false;
        }

        // A member counts as read only if their id is a key in the receipt map; the timestamp
        // values are not consulted.
        if (message.getReadReceiptInfo().getRespondUserIdList().containsKey(member.getMemberId())) {//该成员已读
            return true;
        }
        return false;
    }

    private boolean isGroupMember(String userId, List<GroupMemberInfo> groupMemberInfos) {
        // Null or empty lists never match.
        if (groupMemberInfos != null && groupMemberInfos.size() > 0) {
            for (GroupMemberInfo member : groupMemberInfos) {
                if (userId.equals(member.getMemberId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.view_pager_read_receipt);

        readView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);
        unreadView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);

        // Order matters: index 0 is the unread page and index 1 the read page. The title click
        // handlers and onPageSelected rely on this mapping.
        viewContainer.add(unreadView);
        viewContainer.add(readView);

        tv_title_read = (TextView) findViewById(R.id.tv_title_read);
        tv_title_unread = (TextView) findViewById(R.id.tv_title_unread);

        tv_title_unread.setTextColor(getResources().getColor(R.color.color_button_blue));
        tv_title_read.setTextColor(getResources().getColor(R.color.color_normal_text));

        // Both titles start at 0 until the member list arrives.
        String unreadStr = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), 0);
        tv_title_unread.setText(unreadStr);
        tv_title_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, false);
            }
        });

        String readStr = String.format(getResources().getString(R.string.rce_read_receipt_read_number), 0);
        tv_title_read.setText(readStr);
        tv_title_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, false);
            }
        });

        promptReadText = (TextView) readView.findViewById(R.id.tv_prompt);
        promptUnreadText = (TextView) unreadView.findViewById(R.id.tv_prompt);

        // Must run before the listener is created, because it sets screenWidth and offset, which
        // the listener reads.
        initCursorPosition();
        pager.setAdapter(mPagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener());
        // Selects the unread page first, matching the initial title colors above.
        pager.setCurrentItem(0, false);
    }

    /**
     * 初始化数据
     */
    private void initDataView() {
        int readNum = 0;
        if (message != null) {
            if (message.getReadReceiptInfo() != null) {
                if (message.getReadReceiptInfo().getRespondUserIdList() != null) {
                    // Counts every responder in the receipt map, including non-members and the
                    // current user if present. It can therefore differ from the number of entries
                    // shown in the read grid.
                    readNum = message.getReadReceiptInfo().getRespondUserIdList().size();
                }
            }
        }

        String readStr = String.format(getResources().getString(R.string.rce_read_receipt_read_number), readNum);
        tv_title_read.setText(readStr);

        int unread = 0;
        if (unreadMember != null) {
            unread = unreadMember.size();
        }

        String unreadStr = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), unread);
        tv_title_unread.setText(unreadStr);
        if (readView == null || unreadView == null) {
            return;
        }
        gridRead = (GridView) readView.findViewById(R.id.gv_group_member);
        gridUnread = (GridView) unreadView.findViewById(R.id.gv_group_member);
        if (readMember != null && readMember.size() > 0) {
            GridAdapter readAdapter = new GridAdapter(this, readMember);
            gridRead.setAdapter(readAdapter);
        } else {
            // The read prompt keeps the text from its layout; only the unread prompt gets the "all
            // read" text.
            promptReadText.setVisibility(View.VISIBLE);

        }

        if (unreadMember != null && unreadMember.size() > 0) {
            GridAdapter unreadAdapter = new GridAdapter(this, unreadMember);
            gridUnread.setAdapter(unreadAdapter);
        } else {
            promptUnreadText.setVisibility(View.VISIBLE);
            promptUnreadText.setText(getResources().getString(R.string.rce_read_receipt_all_read));
        }
    }


    /**
     * 初始化图片的位移像素
     */
    private void initCursorPosition() {
        titleCursor = (ImageView) findViewById(R.id.img_title_cursor);
        Bitmap cursor = BitmapFactory.decodeResource(getResources(),
                R.drawable.rce_ic_read_message_member_cursor);
        int cursorWidth = cursor.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;// 获取分辨率宽度
        // Centers the cursor under the first of the equal-width tabs. For example, a 1080 px
        // screen, two pages and a 60 px cursor give (540 - 60) / 2 = 240.
        offset = (screenWidth / viewContainer.size() - cursorWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        titleCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Viewpager 切换监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        int step = screenWidth / viewContainer.size();

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    // The cursor moves and the colors swap only when the page actually changes.
                    if (currentCursorIndex == 1) {
                        animation = new TranslateAnimation(step, 0, 0, 0);
                        tv_title_unread.setTextColor(getResources()
                            .getColor(R.color.color_button_blue));
                        tv_title_read.setTextColor(getResources()
                            .getColor(R.color.color_normal_text));
                    }
                    break;
                case 1:
                    if (currentCursorIndex == 0) {
                        animation = new TranslateAnimation(offset, step, 0, 0);
                        tv_title_unread.setTextColor(getResources()
                            .getColor(R.color.color_normal_text));
                        tv_title_read.setTextColor(getResources()
                            .getColor(R.color.color_button_blue));
                    }
                    break;
            }
            // Updated even when no animation runs, so selecting the current page again does not
            // move the cursor.
            currentCursorIndex = position;
            if (animation != null) {
                // Keeps the cursor at the animation's end position instead of snapping back after
                // 300 ms.
                animation.setFillAfter(true);
                animation.setDuration(300);
                titleCursor.startAnimation(animation);
            }
        }
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return viewContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views live in viewContainer for the activity's lifetime. Detaching them here lets
            // instantiateItem re-add the same instances.
            container.removeView(viewContainer.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }
    };

    private class GridAdapter extends BaseAdapter {

        private List<GroupMemberInfo> list;
        Context context;

        GridAdapter(Context context, List<GroupMemberInfo> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused; the holder avoids repeated findViewById on
            // recycled views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rce_activity_read_receipt_grid_item, null);
                holder.iv_avatar = (AsyncImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GroupMemberInfo bean = list.get(position);
            // The group's target id is passed so the name can be resolved in the context of this
            // group.
            String name = GroupTask.getInstance().getDisplayName(message.getTargetId(),
                bean.getMemberId(), bean.getName());
            holder.tv_username.setText(name);

            String url = bean.getPortraitUrl();
            // An empty URL selects the avatar built from member id and name rather than a
            // downloaded image.
            if (TextUtils.isEmpty(url)) {
                holder.iv_avatar.setAvatar(bean.getMemberId(),
                    bean.getName(), R.drawable.rc_default_portrait);

            } else {
                holder.iv_avatar.setAvatar(url, R.drawable.rc_default_portrait);
            }

            holder.iv_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JumpRContactDetailUtils.JumpRContactDetail(bean.getMemberId());
                }
            });

            // Padding is set in both branches because a recycled row may still carry the extra
            // bottom padding of the last item.
            if (position == list.size() - 1) {// 最后一个，底部增加额外的padding
                holder.tv_username.setPadding(0, 0, 0, RongUtils.dip2px(8));
            } else {
                holder.tv_username.setPadding(0, 0, 0, 0);
            }
            return convertView;
        }

        class ViewHolder {
            AsyncImageView iv_avatar;
            TextView tv_username;
        }
    }
}

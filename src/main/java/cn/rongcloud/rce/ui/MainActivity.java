package cn.rongcloud.rce.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.contactx.portal.ContactFragment;
import cn.rongcloud.rce.ui.me.MeFragment;
import cn.rongcloud.rce.update.RemindVersionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM module's home: its chats, contacts and me tabs in a pager. The chats tab shows the unread
 * count; the me tab a dot for a new version and the moments unread count.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, RemindVersionCallback {

    private ViewPager mViewPager;
    private final List<Fragment> mFragment = new ArrayList<>();
    private TextView mMeUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mMeUnread = (TextView) findViewById(R.id.tv_me_unread);
        final TextView chatsUnread = (TextView) findViewById(R.id.tv_chats_unread);

        ChatsFragment chatsFragment = new ChatsFragment();
        chatsFragment.init(this);
        chatsFragment.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
            @Override
            public void onCountChanged(int count) {
                chatsUnread.setText(String.valueOf(count));
                chatsUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        MeFragment meFragment = new MeFragment();
        // Set before the pager makes the page, so the page's update check finds it.
        meFragment.setNotificationVersionListener(this);
        // The order fixes the page indexes that onClick uses: 0 chats, 1 contacts, 2 me.
        mFragment.add(chatsFragment);
        mFragment.add(new ContactFragment());
        mFragment.add(meFragment);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        });
        mViewPager.setOffscreenPageLimit(2);
        findViewById(R.id.main_tab_chats).setOnClickListener(this);
        findViewById(R.id.main_tab_contacts).setOnClickListener(this);
        findViewById(R.id.main_tab_me).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_chats) {
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.main_tab_contacts) {
            mViewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.main_tab_me) {
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onChanged() {
        findViewById(R.id.iv_me_version_dot).setVisibility(View.VISIBLE);
    }

    @Override
    public void onMomentUnReadMessage(boolean hasUnread, int count) {
        mMeUnread.setText(String.valueOf(count));
        mMeUnread.setVisibility(hasUnread && count > 0 ? View.VISIBLE : View.GONE);
    }
}

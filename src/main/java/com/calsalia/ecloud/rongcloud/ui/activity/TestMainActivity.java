/*
 * Two-tab main screen that holds a chats list and a contacts list in a ViewPager, with two header
 * layouts that switch pages when clicked. The fragments are created once into mFragment. Their
 * order fixes each page index: 0 is chats and 1 is contacts, which onClick relies on.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.contactx.portal.ContactFragment;

import com.calsalia.ecloud.rongcloud.R;

import java.util.ArrayList;
import java.util.List;

public class TestMainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private ViewPager mViewPager;
    private final List<Fragment> mFragment = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);

        RelativeLayout mChatLayout = (RelativeLayout) findViewById(R.id.seal_chat);
        RelativeLayout mContactsLayout = (RelativeLayout) findViewById(R.id.seal_contact_list);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        ChatsFragment chatsFragment = new ChatsFragment();
        // The chats fragment is initialised with this activity before it is added as page 0.
        chatsFragment.init(this);
        chatsFragment.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
            @Override
            public void onCountChanged(int count) {
            }
        });
        mFragment.add(chatsFragment);
        mFragment.add(new ContactFragment());

        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions map straight to the list, so the adapter always returns the same two
                // fragment instances.
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        };

        mViewPager.setAdapter(mAdapter);
        // An offscreen limit of 2 covers both pages, so neither fragment is torn down when the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(this);
        mChatLayout.setOnClickListener(this);
        mContactsLayout.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        // The indices here must match the order in which fragments were added to mFragment.
        if (v.getId() == R.id.seal_chat) {
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.seal_contact_list) {
            mViewPager.setCurrentItem(1);
        }
    }

}

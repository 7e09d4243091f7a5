/*
 * Screen for the friend list. onCreate places a FriendListFragment into ll_content under a fixed
 * tag. The action bar gets the my-friends title and an option icon, and the option button opens
 * the friend search screen.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchFriendActivity;

/**
 * 我的好友
 */
public class FriendActivity extends BaseActivity {

    private String FRAGMENT_TAG = "friendFrgament";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace drops any fragment already in ll_content, so each onCreate, including one after
        // recreation, installs a new list fragment. commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, new FriendListFragment(),FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreateActionBar(ActionBar bar) {
        super.onCreateActionBar(bar);
        // The option icon is set here, and taps on it arrive in onOptionClick below.
        bar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_addfriend));
        bar.setTitle(R.string.rce_contact_my_friends);
    }

    @Override
    public void onOptionClick() {
        Intent intent=new Intent(this,SearchFriendActivity.class);
        startActivity(intent);
    }

}

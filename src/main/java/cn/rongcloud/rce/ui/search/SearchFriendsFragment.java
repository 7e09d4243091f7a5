/*
 * Second half of friend search: doSearch shows a prompt row with the key highlighted, and a tap on
 * that row sends the stored text to FriendTask.searchFriendsWithMobile. The callback then renders
 * either the found user or a no-result tip. searchText and friendInfo carry state between those
 * steps, and tapping a shown result opens that user's contact detail. The displayed name is
 * checked against friendship and user types before it is shown in full or masked.
 */
package cn.rongcloud.rce.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.imkit.widget.AsyncImageView;

public class SearchFriendsFragment extends Fragment {

    private static final String TAG = "SearchFriendsFragment";
    SpannableStringBuilder builder;
    private View searchResult;
    private AsyncImageView imgHeader;
    private TextView tvName, tvTips, tvSearch;
    private FriendInfo friendInfo;
    private LoadingDialog loadingDialog;
    private String searchText;
    private RelativeLayout rlSearch;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_search_friends, null);
        searchResult = view.findViewById(R.id.rce_search_result);
        imgHeader = (AsyncImageView) view.findViewById(R.id.rce_search_header);
        tvName = (TextView) view.findViewById(R.id.rce_search_name);
        tvTips = (TextView) view.findViewById(R.id.rce_tip_search_no_result);
        searchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friendInfo is non-null here because the result row only becomes visible when
                // initData receives a user.
                JumpRContactDetailUtils.JumpRContactDetail(friendInfo.getId());
            }
        });
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriend();
            }
        });
        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        // searchPrefix is set only here, so doSearch must not run before onCreateView.
        searchPrefix = getString(R.string.rce_tips_search_friend);
        return view;
    }

    private String searchPrefix;

    void doSearch(String key) {
        this.searchText = key;
        if (builder == null) {
            builder = new SpannableStringBuilder();
        }
        builder.clear();
        builder.append(searchPrefix);
        builder.append(key);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(47, 122, 240));
        // The span covers exactly the key: with a 3-character prefix and key "138" it spans 3 to
        // 6; INCLUSIVE_EXCLUSIVE means text inserted at its start joins the span, while text at
        // its end does not.
        builder.setSpan(colorSpan, searchPrefix.length() ,searchPrefix.length() + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSearch.setText(builder);
        // Each new key hides the previous result and tip until the prompt is tapped.
        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.VISIBLE);
    }

    private void searchFriend(){
        // Repeated taps within the double-click window and an empty key are ignored before any UI
        // changes.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (TextUtils.isEmpty(searchText)){
            return;
        }
        Utils.closeKeyBoard(getActivity(), null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // When offline, the prompt stays visible after the toast, so it can be tapped again.
        if (!Utils.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The prompt is hidden, and the loading dialog, created once and reused, stays up until
        // the callback arrives.
        rlSearch.setVisibility(View.GONE);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity());
        }
        loadingDialog.show();
        FriendTask.getInstance().searchFriendsWithMobile(searchText, new SimpleResultCallback<FriendInfo>() {
            @Override
            public void onSuccessOnUiThread(FriendInfo info) {
                friendInfo = info;
                initData(friendInfo);
                // Dismiss is skipped when the activity is gone or finishing.
                if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.d(TAG, "search friend failed " + errorCode);
                // Any failure is shown the same way as no match.
                initData(null);
                if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    void onClearButtonClick() {
        // Hides all three views, so the fragment shows nothing until the next doSearch.
        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
    }

    private void initData(FriendInfo info) {
        if (info == null) {
            tvTips.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.GONE);
        } else {
            searchResult.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
            String url = info.getPortraitUrl();
            // Without a portrait URL the avatar is built from the id and name, with a default
            // drawable.
            if (TextUtils.isEmpty(url)) {
                imgHeader.setAvatar(info.getId(), info.getName(), R.drawable.rc_default_portrait);
            } else {
                imgHeader.setAvatar(url, R.drawable.rce_default_portrait);
            }
            setName(info);
        }
    }

    private void setName(final FriendInfo friendInfo) {
        // The name is written only after the asynchronous friendship check returns, so tvName can
        // briefly keep the previous result's text.
        FriendTask.getInstance().isFriend(friendInfo.getId(), new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean isFriend) {
                UserType userType = CacheTask.getInstance().getMyStaffInfo().getUserType();
                String name = friendInfo.getName();
                // masked name: last character replaced with "*"
                String maskedName = TextUtils.isEmpty(name) ? name : friendInfo.getName().substring(0, name.length() - 1) + "*";
                // Masking, for example "abcd" to "abc*", applies only to a non-friend staff user
                // viewed by a visitor; an empty name stays as it is, and every other combination
                // shows the full name.
                if (!isFriend && UserType.VISITOR.equals(userType) && UserType.STAFF.equals(friendInfo.getUserType())) {
                    tvName.setText(maskedName);
                } else {
                    tvName.setText(friendInfo.getName());
                }

            }
        });
    }

}

package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.MomentTask;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;

/**
 * 用户详情的公共部分: the header (portrait, name, star contact), the friend request words, the
 * container the subclass fills with its detail rows, the work circle row, the chat and call
 * buttons and the friend button. The shown user comes in the arguments ("staffInfo"); whether the
 * screen was opened from the friend request list (Const.REQUEST_ID) or from a search selection
 * (Const.IS_SELECT) comes with the activity's intent.
 */
public abstract class UserDetailBaseFragment extends Fragment {

    /** The words of the friend request, given with Const.REQUEST_ID by the friend request list. */
    public static final String REQUEST_CONTENT = "requestContent";

    public interface OptionShowObserver {
        void showOption(boolean show);
    }

    protected StaffInfo staffInfo;
    protected StaffInfo myStaffInfo;
    protected String id;
    protected String name;
    protected String alias;
    protected String portrait;
    /** The relationship as last fetched; null until then. */
    protected FriendRelationship friendRelationship;
    protected OptionShowObserver optionShowObserver;
    protected boolean isOpenWaterMark;
    /** A visitor sees a staff member's name masked until the two are friends. */
    protected boolean hideFullName;

    protected TextView showName;
    protected AsyncImageView portraitView;
    protected LinearLayout detailInfoLayout;
    protected View momentLayout;
    protected View llChatButton;
    protected Button btFriend;
    private TextView starContactView;
    private View friendRequestContentLayout;
    private TextView friendRequestContentView;
    private boolean starContact;

    /**
     * The user is taken from the arguments as soon as they are set, so that the host can read the
     * name, alias and portrait right after adding the fragment.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null && args.getParcelable("staffInfo") != null) {
            staffInfo = args.getParcelable("staffInfo");
            id = staffInfo.getUserId();
            name = staffInfo.getName();
            alias = staffInfo.getAlias();
            portrait = staffInfo.getPortraitUrl();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        hideFullName = UserType.STAFF.equals(staffInfo.getUserType());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_user_detail_base, container, false);
        portraitView = (AsyncImageView) view.findViewById(R.id.rce_portrait);
        showName = (TextView) view.findViewById(R.id.tv_user_name);
        starContactView = (TextView) view.findViewById(R.id.tv_star_contact);
        friendRequestContentLayout = view.findViewById(R.id.ll_friend_request_content);
        friendRequestContentView = (TextView) view.findViewById(R.id.tv_friend_request_content);
        detailInfoLayout = (LinearLayout) view.findViewById(R.id.ll_detail_info);
        momentLayout = view.findViewById(R.id.liv_moment);
        llChatButton = view.findViewById(R.id.ll_chat_button);
        btFriend = (Button) view.findViewById(R.id.bt_friend);

        showName.setText(TextUtils.isEmpty(alias) ? name : alias);
        updatePortrait();
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String big = TextUtils.isEmpty(staffInfo.getPortraitBigUrl()) ? portrait : staffInfo.getPortraitBigUrl();
                if (!TextUtils.isEmpty(big)) {
                    Intent intent = new Intent(getActivity(), UserBigPortraitActivity.class);
                    intent.putExtra(Const.PORTRAIT, big);
                    startActivity(intent);
                }
            }
        });

        momentLayout.setVisibility(MomentTask.getInstance().isEnable() ? View.VISIBLE : View.GONE);
        momentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentTask.getInstance().startPrivateMomentActivity(v, id, null);
            }
        });

        view.findViewById(R.id.bt_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMTask.IMKitApi.startPrivateChat(getActivity(), id, TextUtils.isEmpty(alias) ? name : alias);
            }
        });
        view.findViewById(R.id.bt_call).setVisibility(
                FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOIP) ? View.VISIBLE : View.GONE);
        // 自己的详情不能聊天、加好友
        if (id.equals(myStaffInfo.getUserId())) {
            llChatButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FriendTask.getInstance().getFriendRelationShip(id, new SimpleResultCallback<FriendRelationship>() {
            @Override
            public void onSuccessOnUiThread(FriendRelationship result) {
                friendRelationship = result;
                if (isAdded()) {
                    updateUIWithFriendState();
                }
            }
        });
    }

    /**
     * Lays the buttons out for the friendship; called once the relationship is known. The staff
     * details decide this themselves.
     */
    protected void updateUIWithFriendState() {
    }

    /** The two became friends (Event.FriendInfoEvent). */
    protected abstract void updateFriendInfo(FriendInfo friendInfo);

    /**
     * As last fetched, and friends as soon as the device keeps the friendship (a request taken up
     * while the screen is open); not friends with no request before the first answer.
     */
    protected FriendRelationship getFriendRelationship() {
        FriendRelationship relationship = friendRelationship == null ? new FriendRelationship(false, null) : friendRelationship;
        if (!relationship.isFriend() && FriendTask.getInstance().isFriend(id)) {
            relationship = new FriendRelationship(true, FriendStatus.ACCEPTED);
        }
        return relationship;
    }

    protected boolean isFromFriendRequestList() {
        return getActivity() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra(Const.REQUEST_ID));
    }

    protected boolean isFromSearchSelect() {
        return getActivity() != null && getActivity().getIntent().getBooleanExtra(Const.IS_SELECT, false);
    }

    /**
     * Shows the friend button: "accept" when the user asked this one to be friends (the request's
     * words shown too, when the list gave them), otherwise "add friend", which opens the request
     * screen.
     */
    protected void initFriendRequestView(final boolean invited) {
        llChatButton.setVisibility(View.GONE);
        btFriend.setVisibility(View.VISIBLE);
        btFriend.setText(invited ? R.string.rce_accept_friend_request : R.string.rce_add_friend);
        setFriendRequestContentVisible(invited);
        btFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (invited) {
                    acceptFriendRequest();
                } else {
                    Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                    intent.putExtra(Const.USER_ID, id);
                    intent.putExtra(Const.REQUEST_ID, getActivity().getIntent().getStringExtra(Const.REQUEST_ID));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asking back one who asked first makes the two friends; the server then answers
     * FRIEND_ALREADY_CREATED, and the new friendship comes as Event.FriendInfoEvent.
     */
    private void acceptFriendRequest() {
        FriendTask.getInstance().inviteFriend(id, "", new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                if (errorCode == RceErrorCode.FRIEND_ALREADY_CREATED) {
                    EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The request's words, when the friend request list gave them. */
    protected void setFriendRequestContentVisible(boolean visible) {
        String content = getActivity() == null ? null : getActivity().getIntent().getStringExtra(REQUEST_CONTENT);
        if (visible && !TextUtils.isEmpty(content)) {
            friendRequestContentView.setText(content);
            friendRequestContentLayout.setVisibility(View.VISIBLE);
        } else {
            friendRequestContentLayout.setVisibility(View.GONE);
        }
    }

    /** A tap on the mobile row of the view calls the number. */
    protected void initCellPhoneAction(View view) {
        view.findViewById(R.id.liv_cellphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(staffInfo.getMobile());
            }
        });
    }

    protected void dial(String number) {
        if (TextUtils.isEmpty(number) || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (Utils.checkIntent(getActivity(), intent)) {
            startActivity(intent);
        }
    }

    /** The star beside the name: a tap adds the user to, or removes them from, the star contacts. */
    protected void initStarContactInfo() {
        if (id.equals(myStaffInfo.getUserId()) || isFromSearchSelect()) {
            starContactView.setVisibility(View.GONE);
            return;
        }
        UserTask.getInstance().isStarContact(id, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                setStarContact(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                setStarContact(false);
            }
        });
        starContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean star = !starContact;
                BooleanResultCallback callback = new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        setStarContact(star);
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                if (star) {
                    UserTask.getInstance().addStarContact(id, callback);
                } else {
                    UserTask.getInstance().deleteStarContact(id, callback);
                }
            }
        });
    }

    private void setStarContact(boolean star) {
        starContact = star;
        starContactView.setVisibility(View.VISIBLE);
        starContactView.setText(star ? R.string.rce_star_contact_remove : R.string.rce_star_contact_add);
    }

    /** The superior row of a detail page (liv_superior) and its divider. */
    protected void setSuperiorVisibility(boolean show, View superiorView) {
        superiorView.findViewById(R.id.liv_superior).setVisibility(show ? View.VISIBLE : View.GONE);
        superiorView.findViewById(R.id.view_divider_superior).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the superior row of the page with the supervisor's name (a tap opens their details);
     * hidden without a supervisor or when the organization is not shown.
     */
    protected void updateManagerInfo(final String supervisorId, final View view) {
        if (TextUtils.isEmpty(supervisorId)
                || !FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            setSuperiorVisibility(false, view);
            return;
        }
        final ListItemTextView superiorText = (ListItemTextView) view.findViewById(R.id.liv_superior);
        superiorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFromSearchSelect()) {
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, supervisorId);
                    startActivity(intent);
                }
            }
        });
        if (!TextUtils.isEmpty(staffInfo.getSupervisorName())) {
            superiorText.setDetail(staffInfo.getSupervisorName());
            setSuperiorVisibility(true, view);
            return;
        }
        UserTask.getInstance().getStaffInfo(supervisorId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo supervisor) {
                if (!isAdded()) {
                    return;
                }
                boolean known = supervisor != null && !TextUtils.isEmpty(supervisor.getName());
                if (known) {
                    superiorText.setDetail(TextUtils.isEmpty(supervisor.getAlias()) ? supervisor.getName() : supervisor.getAlias());
                }
                setSuperiorVisibility(known, view);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (isAdded()) {
                    setSuperiorVisibility(false, view);
                }
            }
        });
    }

    /** Newer details of the user from the server: the header follows them. */
    public void upDateStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
        name = staffInfo.getName();
        alias = staffInfo.getAlias();
        portrait = staffInfo.getPortraitUrl();
        if (showName != null) {
            showName.setText(TextUtils.isEmpty(alias) ? name : alias);
            updatePortrait();
        }
    }

    /** The profile screen's answer: the alias (Const.ALIAS) and whether the star changed. */
    public void updateBaseInfo(Intent data) {
        if (data.hasExtra(Const.ALIAS)) {
            alias = data.getStringExtra(Const.ALIAS);
            staffInfo.setAlias(alias);
            showName.setText(TextUtils.isEmpty(alias) ? name : alias);
        }
        if (data.getBooleanExtra(Const.FAV_CONTACT_CHANGED, false) && starContactView.getVisibility() == View.VISIBLE) {
            initStarContactInfo();
        }
    }

    private void updatePortrait() {
        if (TextUtils.isEmpty(portrait)) {
            portraitView.setAvatar(id, name, R.drawable.rce_default_portrait);
        } else {
            portraitView.setAvatar(portrait, R.drawable.rce_default_portrait);
        }
    }

    public void setOptionObserver(OptionShowObserver optionShowObserver) {
        this.optionShowObserver = optionShowObserver;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getPortrait() {
        return portrait;
    }
}

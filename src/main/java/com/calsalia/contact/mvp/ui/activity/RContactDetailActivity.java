/*
 * Shows one contact's details and lets the user call, mail, chat, view the portrait, save the
 * contact to the phone book, or star and unstar it. initData reads the account from the intent
 * extras and hands it to the presenter. onContactDetail receives a ContactEntity, fills the views
 * and stores contactEntity and staffId, which the click handlers and getRealPhone depend on. Star
 * state lives in isFavorite: it is taken from the entity, then overwritten by an asynchronous
 * isStarContact check, and changed again by onChangeFavorite after the presenter adds or removes a
 * favorite. Because the phone view shows a masked number, getRealPhone lets the presenter read the
 * real one.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.widget.WaterMark;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.SpanUtils;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.contact.R;
import com.calsalia.contact.mvp.contract.ContactDetailContract;
import com.calsalia.contact.mvp.model.ContactDetailModel;
import com.calsalia.contact.mvp.presenter.ContactDetailPresenter;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

/**
 * 联系人信息详情
 */
@Route(path = "/RContact/contactDetailActivity")
public class RContactDetailActivity extends BaseMvpActivity<ContactDetailPresenter> implements
        View.OnClickListener, ContactDetailContract.View {

    /**
     * Filled by onContactDetail; the tel, phone and email views also act as click targets, and
     * their text must be non-empty before a dialog opens.
     */
    private TextView tvUserName, tvAccount, tvJob, tvDept, tvTel, tvFax, tvPhone, tvEmail, tvCity, tvTitleProfile;

    private ImageView ivSex;

    /**
     * Local star state; a tap on tvFavorite removes the favorite when this is true and adds it
     * when false.
     */
    private boolean isFavorite = false;
    private TextView tvFavorite;
    private LinearLayout llOption;

    /**
     * Account read from the intent; it is compared with the signed-in user's account to decide
     * whether the option row is shown.
     */
    private String lxAccount;

    /**
     * Last entity passed to onContactDetail and null until then, which the chat handler and
     * getRealPhone check for.
     */
    private ContactEntity contactEntity;

    /**
     * User id taken from entity.getUserId(); until details arrive it is null, so portrait and chat
     * taps do nothing, while favorite taps pass it through unchanged.
     */
    private String staffId;
    private AsyncImageView portraitImageView;
    private LinearLayout llBg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_r_contact_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        // The presenter gets a model built on the shared RepositoryManager instance and this
        // activity as its view.
        mPresenter = new ContactDetailPresenter(new ContactDetailModel(RepositoryManager.getInstance()), this);
    }


    @Override
    protected void initView() {
        // The back button closes the screen; the menu text saves the current contactEntity to the
        // phone book through the presenter.
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource(getResources().getString(R.string.contact_detail));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar.setTvMenuResource(getResources().getString(R.string.contact_detail_save_to_phone));
        appBar.setTvMenuColor(getResources().getColor(R.color.color_blue_sky));
        appBar.setTvMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPresenter) {
                    BuryStatisticsUtil.onDynamicClick("SAVE_CONTCTS");
                    mPresenter.addToBook(contactEntity);
                }
            }
        });

        tvUserName = findViewById(R.id.tv_contact_detail_user_name);
        tvAccount = findViewById(R.id.tv_contact_detail_account);
        tvJob = findViewById(R.id.tv_contact_detail_job);
        ivSex = findViewById(R.id.iv_contact_detail_sex);
        tvDept = findViewById(R.id.tv_contact_detail_dept);
        tvTel = findViewById(R.id.tv_contact_detail_tel);
        tvFax = findViewById(R.id.tv_contact_detail_fax);
        tvPhone = findViewById(R.id.tv_contact_detail_phone);
        tvEmail = findViewById(R.id.tv_contact_detail_email);
        tvCity = findViewById(R.id.tv_contact_detail_city);
        tvFavorite = findViewById(R.id.tv_contact_detail_favorite);
        llOption = findViewById(R.id.ll_contact_detail_option);
        llBg = findViewById(R.id.ll_contact_detail_bg);
        portraitImageView = findViewById(R.id.aiv_userPortrait);
        tvTitleProfile = findViewById(R.id.tv_contact_detail_profile);
        // The message view is not kept in a field, because only its click is needed.
        findViewById(R.id.tv_contact_detail_msg).setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        portraitImageView.setOnClickListener(this);
        //水印背景图
        WaterMark watermark = new WaterMark.Builder(this)
                .build();
        // The watermark bitmap replaces the background of the detail container.
        llBg.setBackground(watermark.getBitmapDrawable());
    }

    @Override
    protected void initData() {
        Bundle bd = getIntent().getExtras();
        // Without extras nothing is loaded and the views stay empty.
        if (null == bd) return;
        lxAccount = bd.getString("key_lx_account");
        // init receives the account before getContactDetail requests the details.
        mPresenter.init(lxAccount);
        mPresenter.getContactDetail();
        // On the user's own profile the option row is hidden, so they cannot star or message
        // themselves.
        if (UserInfoManager.getTokenBean().getLxAccount().equals(lxAccount)) {
            //自己
            llOption.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed fall through and do nothing.
        int id = v.getId();
        if (id == R.id.aiv_userPortrait) {
            if (null != staffId) {
                // The portrait URL is fetched fresh from the staff record; if it is null or empty
                // a toast is shown, otherwise the album screen opens with staffId and the URL.
                UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        String portraitUrl = staffInfo.getPortraitUrl();
                        if (portraitUrl == null || "".equals(portraitUrl)) {
                            ToastUtils.showShort("该用户尚未上传头像");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("staffId", staffId);
                            bundle.putString("portraitUrl", portraitUrl);
                            ARouterManageUtil.startActivityForPath("/contact/contactAlbumActivity", bundle);
                        }
                    }
                });
            }
        } else if (id == R.id.tv_contact_detail_tel) {
            if (!TextUtils.isEmpty(tvTel.getText())) {
                // The "tel" and "phone" tags are the ones getRealPhone accepts, so the presenter
                // can swap the displayed text for the stored number.
                mPresenter.showDialog("tel", tvTel.getText().toString(), "");
            }
        } else if (id == R.id.tv_contact_detail_phone) {
            if (!TextUtils.isEmpty(tvPhone.getText())) {
                BuryStatisticsUtil.onDynamicClick("USERINFO_PHONE");
                mPresenter.showDialog("phone", tvPhone.getText().toString(), "");
            }
        } else if (id == R.id.tv_contact_detail_email) {
            if (!TextUtils.isEmpty(tvEmail.getText())) {
                BuryStatisticsUtil.onDynamicClick("USERINFO_MAIL");
                // For email the address goes in the third argument and the number argument is left
                // empty.
                mPresenter.showDialog("email", "", tvEmail.getText().toString());
            }
        } else if (id == R.id.tv_contact_detail_favorite) {
            // Toggles according to isFavorite; the view only changes once onChangeFavorite is
            // called back.
            if (isFavorite) {
                mPresenter.delRFavorite(staffId);
            } else {
                BuryStatisticsUtil.onDynamicClick("FAVO_CONTACT");
                mPresenter.addRFavorite(staffId);
            }
        } else if (id == R.id.tv_contact_detail_msg) {

            BuryStatisticsUtil.onDynamicClick("USERINFO_CHAT");
            // A chat needs both the loaded entity and its user id; a null name becomes an empty
            // string.
            if (contactEntity != null && staffId != null) {
                String name = contactEntity.getName() == null ? "" : contactEntity.getName();
                IMTask.IMKitApi.startConversation(RContactDetailActivity.this, Conversation.ConversationType.PRIVATE, staffId, name);
            }
        }
    }

    @Override
    public void onContactDetail(ContactEntity entity) {
        // A null entity is ignored, and views keep whatever they showed before.
        if (null == entity) return;
        contactEntity = entity;
        tvUserName.setText(entity.getName());
        tvAccount.setText("(" + entity.getLxAccount() + ")");
        tvJob.setText(entity.getJob());

        // Only the string "0" selects the girl icon; any other value, including null, selects the
        // boy icon, and the same icon is placed to the right of the profile title.
        if ("0".equals(entity.getSex())) {
            ivSex.setImageResource(R.mipmap.lx_contact_girl);
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.lx_contact_girl);
            tvTitleProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            ivSex.setImageResource(R.mipmap.lx_contact_boy);
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.lx_contact_boy);
            tvTitleProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        tvDept.setText(entity.getFullDept());
        tvTel.setText(entity.getOfficeTel());
        if (!TextUtils.isEmpty(entity.getPhoneNum())) {
            // Masks the middle four digits of each 3+4+4 digit run, e.g. "13812345678" becomes
            // "138****5678"; text with no such run is shown unchanged, and an empty number leaves
            // tvPhone as it was.
            String phone = entity.getPhoneNum().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tvPhone.setText(phone);
        }
        tvEmail.setText(entity.getEmail());
        tvCity.setText(entity.getCity());
        tvFax.setText(entity.getFax());
        if (!TextUtils.isEmpty(entity.getName()) && !TextUtils.isEmpty(entity.getLxAccount())) {
            // The title is the name followed by the bracketed account, with this span set to 16dp
            // and grey; it is built only when both name and account exist.
            tvTitleProfile.setText(new SpanUtils()
                    .append(entity.getName())
                    .append(generalTitleProfile(entity.getLxAccount()))
                    .setFontSize(DensityUtil.dip2px(16))
                    .setForegroundColor(Color.parseColor("#989898"))
                    .create());
        }
        // This value only lasts until the isStarContact callback below overwrites it.
        isFavorite = entity.getIsFavorite();

        staffId = entity.getUserId();

        //judge if the user is starred or not
        UserTask.getInstance().isStarContact(staffId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                contactEntity.setIsFavorite(true);
                isFavorite = true;
                changeFavoriteIcon(RContactDetailActivity.this.isFavorite);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                isFavorite = false;
                changeFavoriteIcon(isFavorite);
                contactEntity.setIsFavorite(false);
            }
        });
        // Loads the portrait for staffId into the image view.
        HeaderImageUtil.setRAsyncImageView(false,staffId,portraitImageView);
    }

    @Override
    public String getRealPhone(String tag) {
        // Returns the stored, unmasked number for "tel" or "phone"; any other tag, or no loaded
        // entity, yields an empty string.
        if (contactEntity != null) {
            if ("tel".equals(tag)) {
                return contactEntity.getOfficeTel();
            } else if ("phone".equals(tag)) {
                return contactEntity.getPhoneNum();
            }
        }
        return "";
    }

    @Override
    public void onChangeFavorite(ContactEntity entity, boolean isFavorite) {
        // With a null entity nothing happens; otherwise the icon updates, a refresh event is
        // posted so other contact lists can reload favorites, UserTask is notified of the change,
        // and a toast confirms the result.
        if (null != entity) {
            this.isFavorite = isFavorite;
            changeFavoriteIcon(isFavorite);
            EventBusUtils.post(new EventContact("event_contact_refresh_favorite"));
            UserTask.getInstance().onStarContactChanged();
            if (isFavorite) {
                ToastUtils.showShort("收藏为常用联系人");
            } else {
                ToastUtils.showShort("从常用联系人移除");
            }
        }
    }

    /**
     * 改变收藏图标的状态
     */
    private void changeFavoriteIcon(boolean isFavorite) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first; otherwise the icon would not show at a proper size.
        if (isFavorite) {
            Drawable drawable_f = getResources().getDrawable(R.mipmap.lx_contact_del_favorite);
            drawable_f.setBounds(0, 0, drawable_f.getMinimumWidth(),
                    drawable_f.getMinimumHeight());
            tvFavorite.setCompoundDrawables(drawable_f, null, null, null);
            tvFavorite.setText("移除联系人");
        } else {
            Drawable drawable_f = getResources().getDrawable(R.mipmap.lx_contact_add_favorite);
            drawable_f.setBounds(0, 0, drawable_f.getMinimumWidth(),
                    drawable_f.getMinimumHeight());
            tvFavorite.setCompoundDrawables(drawable_f, null, null, null);
            tvFavorite.setText("常用联系人");
        }
    }

    private String generalTitleProfile(String lxAccount) {
        // An empty account yields an empty string; otherwise "abc" becomes "\b(abc)\b".
        if (TextUtils.isEmpty(lxAccount)) {
            return "";
        } else {
            return "\b" + getSpanString("(") + getSpanString(lxAccount) + getSpanString(")") + "\b";
        }
    }

    private String getSpanString(String text) {
        // Applies size and color through SpanUtils, then toString turns the result into plain
        // text, so the caller's own span styling is what shows on screen.
        return new SpanUtils().append(text)
                .setFontSize(14).setForegroundColor(Color.parseColor("#989898")).create().toString();
    }
}

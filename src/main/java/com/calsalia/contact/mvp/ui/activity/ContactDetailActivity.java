/*
 * Shows one contact's profile. The screen is first filled from an OrganizationEntity or
 * FavoriteEntity passed in the launch extras, then refilled by onContactDetail when the presenter
 * delivers the full ContactEntity for the account in key_lx_account. That stored entity gates the
 * favorite toggle and is what the app-bar menu hands to the presenter's addToBook. Taps on tel,
 * phone and email go to the presenter's showDialog. Favorite changes come back through
 * onChangeFavorite, which updates the shared isFavorite flag and redraws the button through
 * changeFavoriteIcon.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.contact.R;
import com.calsalia.contact.mvp.contract.ContactDetailContract;
import com.calsalia.contact.mvp.model.ContactDetailModel;
import com.calsalia.contact.mvp.presenter.ContactDetailPresenter;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

@Route(path = "/contact/contactDetailActivity")
public class ContactDetailActivity extends BaseMvpActivity<ContactDetailPresenter> implements View.OnClickListener,ContactDetailContract.View {

    private ImageView ivSex;
    private TextView tvTel, tvPhone, tvEmail, tvFavorite, tvUserName, tvAccount, tvJob, tvDept, tvCity, tvFax;
    private HeaderImageSingleView hivAvatar;
    private LinearLayout llOption;

    /**
     * Mirrors the favorite state of the loaded contact. It is set by onContactDetail and
     * onChangeFavorite and read on each favorite tap to choose between delFavorite and
     * addFavorite.
     */
    private boolean isFavorite = false;
    /**
     * Null until onContactDetail receives a non-null contact. Until then the favorite tap is
     * ignored, getRealPhone returns an empty string and addToBook is handed null.
     */
    private ContactEntity contactEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_detail;
    }

    @Override
    protected void initPresenter() {
        // The presenter gets this activity as its view, so its results can reach the contract
        // callbacks implemented below.
        mPresenter = new ContactDetailPresenter(new ContactDetailModel(RepositoryManager.getInstance()),this);
    }

    @Override
    protected void initView() {
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource(getResources().getString(R.string.contact_detail));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        appBar.setTvMenuResource(getResources().getString(R.string.contact_detail_save_to_phone));
        appBar.setTvMenuColor(getResources().getColor(R.color.color_blue_sky));
        appBar.setTvMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap before initPresenter has run; contactEntity may still be
                // null here if the detail has not loaded yet.
                if(mPresenter != null){
                    mPresenter.addToBook(contactEntity);
                }
            }
        });

        tvUserName = findViewById(R.id.tv_contact_detail_user_name);
        tvAccount = findViewById(R.id.tv_contact_detail_account);
        tvJob = findViewById(R.id.tv_contact_detail_job);
        ivSex = findViewById(R.id.iv_contact_detail_sex);
        hivAvatar = findViewById(R.id.hiv_contact_detail_avatar);
        tvDept = findViewById(R.id.tv_contact_detail_dept);
        tvTel = findViewById(R.id.tv_contact_detail_tel);
        tvFax = findViewById(R.id.tv_contact_detail_fax);
        tvPhone = findViewById(R.id.tv_contact_detail_phone);
        tvEmail = findViewById(R.id.tv_contact_detail_email);
        tvCity = findViewById(R.id.tv_contact_detail_city);
        tvFavorite = findViewById(R.id.tv_contact_detail_favorite);
        llOption = findViewById(R.id.ll_contact_detail_option);

        findViewById(R.id.tv_contact_detail_msg).setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        hivAvatar.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without extras nothing is loaded: the presenter never receives an account and the views
        // keep their layout defaults.
        Bundle extra = getIntent().getExtras();
        if (null == extra) return;
        String lxAccount = extra.getString("key_lx_account");
        // The account goes to init first, because getContactDetail takes no argument of its own.
        mPresenter.init(lxAccount);
        mPresenter.getContactDetail();

        // When the viewed account is the logged-in user's own account, the option row is hidden.
        if (UserInfoManager.getTokenBean().getLxAccount().equals(lxAccount)){
            llOption.setVisibility(View.GONE);
        }

        // 用于展示组织架构
        Bundle organizationBundle = extra.getBundle("OrganizationEntity");
        // Prefills from the organization entry the caller passed. onContactDetail can later
        // overwrite these fields, and the favorite branch below runs second, so it wins for fields
        // both bundles set.
        if (null != organizationBundle) {
            OrganizationEntity organizationEntity = organizationBundle.getParcelable("item");
            if(null != organizationEntity){
                tvUserName.setText(organizationEntity.getNodeName());
                tvAccount.setText("(" + organizationEntity.getLxAccount() + ")");
                // Sex "0" picks the female icon; any other value, null included, picks the male
                // one. The same rule repeats in the favorite branch and in onContactDetail.
                if ("0".equals(organizationEntity.getSex())) {
                    ivSex.setImageResource(R.mipmap.lx_contact_girl);
                } else {
                    ivSex.setImageResource(R.mipmap.lx_contact_boy);
                }
                HeaderImageUtil.setSingleHeaderImage(hivAvatar, 18, organizationEntity);
                tvDept.setText(organizationEntity.getFullDept());
                tvPhone.setText(organizationEntity.getPhoneNum());
            }
        }

        // 用于展示常用联系人
        Bundle favoriteBundle = extra.getBundle("FavoriteEntity");
        if (null != favoriteBundle) {
            FavoriteEntity favoriteEntity = favoriteBundle.getParcelable("item");
            if(null != favoriteEntity){
                tvUserName.setText(favoriteEntity.getName());
                tvAccount.setText("(" + favoriteEntity.getLxAccount() + ")");
                tvJob.setText(favoriteEntity.getJob());
                if ("0".equals(favoriteEntity.getSex())) {
                    ivSex.setImageResource(R.mipmap.lx_contact_girl);
                } else {
                    ivSex.setImageResource(R.mipmap.lx_contact_boy);
                }
                HeaderImageUtil.setSingleHeaderImage(hivAvatar, 18, favoriteEntity);
                tvTel.setText(favoriteEntity.getOfficeTel());
                tvPhone.setText(favoriteEntity.getPhoneNum());
                tvEmail.setText(favoriteEntity.getEmail());
                tvFax.setText(favoriteEntity.getFax());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tel and phone both open the "phone" dialog with the number as the second argument, and
        // email opens the "email" dialog with the address as the third. A tap on an empty field
        // does nothing.
        int id = view.getId();
        if (id == R.id.tv_contact_detail_msg) {
            ToastUtils.showShort("程序猿正在努力开发中~");
        } else if (id == R.id.tv_contact_detail_tel) {
            if (!TextUtils.isEmpty(tvTel.getText())) {
                mPresenter.showDialog("phone", tvTel.getText().toString(), "");
            }
        } else if (id == R.id.tv_contact_detail_phone) {
            if (!TextUtils.isEmpty(tvPhone.getText())) {
                mPresenter.showDialog("phone", tvPhone.getText().toString(), "");
            }
        } else if (id == R.id.tv_contact_detail_email) {
            if (!TextUtils.isEmpty(tvEmail.getText())) {
                mPresenter.showDialog("email", "", tvEmail.getText().toString());
            }
        } else if (id == R.id.tv_contact_detail_favorite) {
            // The toggle needs the full contact with a user id, which only onContactDetail
            // supplies. Taps before it loads, or on a contact without an id, are dropped.
            if(contactEntity == null || contactEntity.getUserId() == null){
                return;
            }
            if(isFavorite){
                mPresenter.delFavorite();
            }else {
                mPresenter.addFavorite();
            }
        }
    }

    @Override
    public void onContactDetail(ContactEntity contact) {
        // A null result leaves the prefilled bundle data on screen and contactEntity unchanged.
        if(contact == null){
            return;
        }
        contactEntity = contact;
        tvUserName.setText(contact.getName());
        tvAccount.setText("(" + contact.getLxAccount() + ")");
        tvJob.setText(contact.getJob());
        if ("0".equals(contact.getSex())) {
            ivSex.setImageResource(R.mipmap.lx_contact_girl);
        } else {
            ivSex.setImageResource(R.mipmap.lx_contact_boy);
        }
        HeaderImageUtil.setSingleHeaderImage(hivAvatar, 18, contact);
        tvDept.setText(contact.getFullDept());
        tvTel.setText(contact.getOfficeTel());
        if(!TextUtils.isEmpty(contact.getPhoneNum())){
            // Any run of 11 digits keeps its first three and last four digits: 13812345678 becomes
            // 138****5678. Shorter numbers are shown unchanged, and an empty number leaves
            // whatever the bundle prefilled in tvPhone.
            String maskedPhone = contact.getPhoneNum().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tvPhone.setText(maskedPhone);
        }
        tvEmail.setText(contact.getEmail());
        tvCity.setText(contact.getCity());
        tvFax.setText(contact.getFax());

        // The contact's own favorite flag seeds isFavorite and the button state.
        isFavorite = contact.getIsFavorite();
        changeFavoriteIcon(isFavorite);
    }

    @Override
    public void onChangeFavorite(ContactEntity contactEntity, boolean isFavorite) {
        // A null entity means the change is ignored: state, icon, event and toast are all skipped.
        if(contactEntity != null){
            this.isFavorite = isFavorite;
            changeFavoriteIcon(isFavorite);
            // Broadcasts the change over EventBus so subscribers can refresh their favorite data.
            EventBusUtils.post(new EventContact("event_contact_refresh_favorite"));
            if(isFavorite){
                ToastUtils.showShort("收藏为常用联系人");
            }else {
                ToastUtils.showShort("从常用联系人移除");
            }
        }
    }

    @Override
    public String getRealPhone(String type) {
        // Answers only once a contact is loaded. Otherwise, or for any type other than "tel" and
        // "phone", it returns an empty string.
        if(contactEntity != null){
            if ("tel".equals(type)) {
                return contactEntity.getPhoneNum();
            } else if ("phone".equals(type)) {
                return contactEntity.getOfficeTel();
            }
        }
        return "";
    }


    private void changeFavoriteIcon(boolean isFavorite){
        // A favorite shows the remove icon with the label "remove contact"; otherwise it shows the
        // add icon with "frequent contacts". The button therefore offers the opposite of the
        // current state.
        if(isFavorite){
            Drawable drawableDel = getResources().getDrawable(R.mipmap.lx_contact_del_favorite);
            // setCompoundDrawables uses the drawable's existing bounds, so each icon is sized to
            // its minimum width and height first; with empty bounds it would not show.
            drawableDel.setBounds(0, 0, drawableDel.getMinimumWidth(), drawableDel.getMinimumHeight());
            tvFavorite.setCompoundDrawables(drawableDel, null, null, null);
            tvFavorite.setText("移除联系人");
        }else {
            Drawable drawableAdd = getResources().getDrawable(R.mipmap.lx_contact_add_favorite);
            drawableAdd.setBounds(0, 0, drawableAdd.getMinimumWidth(), drawableAdd.getMinimumHeight());
            tvFavorite.setCompoundDrawables(drawableAdd, null, null, null);
            tvFavorite.setText("常用联系人");
        }
    }
}

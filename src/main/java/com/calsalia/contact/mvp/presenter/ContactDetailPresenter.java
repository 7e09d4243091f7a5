/*
 * Drives the contact detail screen. It loads a contact from the model's local source and then from
 * the network, pushes each result to the view, and keeps the local contact and favourite tables in
 * step with server responses. Favourite changes go either through the HTTP model, or through the
 * RCE UserTask for the R-side methods. It also builds system Contacts intents to add or update a
 * phone book entry. It shows a bottom sheet to call, text or copy a phone number or email, and
 * asks for CALL_PHONE before calling. The view must be an Activity, and init must set the account
 * before any load or HTTP favourite call, since those read the stored field.
 */
package com.calsalia.contact.mvp.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.contact.R;
import com.calsalia.contact.data.entity.ContactDetailResponseEntity;
import com.calsalia.contact.mvp.contract.ContactDetailContract;
import com.calsalia.contact.utils.EntityTableTransformUtil;
import com.calsalia.contact.utils.PhoneBookUtil;
import com.calsalia.databaselib.dao.ContactDao;
import com.calsalia.databaselib.dao.FavoriteDao;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ContactDetailPresenter extends BasePresenter<ContactDetailContract.Model, ContactDetailContract.View> {
    /**
     * Type keys passed to showDialog and on to the view's getRealPhone. Phone and tel are handled
     * alike here, while email hides the call and SMS rows.
     */
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_TEL = "tel";
    public static final String TYPE_EMAIL = "email";


    //详情接口请求参数
    private String lxAccount = "";
    //当前人的账号
    private final String ownerAccount;
    //当前联系人
    private ContactDetailResponseEntity currentContactEntity;
    //需要申请的权限
    private final String[] needPermissions = {
            Manifest.permission.CALL_PHONE
    };


    /**
     * The view cast to an Activity in the constructor. It is used for dialogs, intents, resources
     * and the clipboard, and is cast again to FragmentActivity for RxPermissions.
     */
    private final Activity activity;

    /**
     * Casting mView means the view given here must be an Activity. The owner account is read once
     * from the token, so this instance never sees a later change to it.
     */
    public ContactDetailPresenter(ContactDetailContract.Model model, ContactDetailContract.View rootView) {
        super(model, rootView);
        activity = (Activity) mView;
        ownerAccount = UserInfoManager.getTokenBean().getLxAccount();
    }


    /**
     * Stores the account that every load and HTTP favourite call in this class sends. Until this
     * is called it stays the empty string, so requests go out with an empty account.
     */
    public void init(String lxAccount) {
        this.lxAccount = lxAccount;
    }


    //获取联系人详情
    public void getContactDetail() {
        // In doOnNext the local contact gets its favourite flag from FavoriteDao before the
        // subscriber hands it to the view. A null entity is skipped and errors are only printed.
        // The network refresh starts right after without waiting, so the view can get
        // onContactDetail once per source that returns data.
        Disposable disposable = mModel.getContactDetail(lxAccount).doOnNext(new Consumer<ContactEntity>() {
            @Override
            public void accept(ContactEntity contactEntity) throws Exception {
                if (contactEntity != null) {
                    FavoriteDao favoriteDao = FavoriteDao.getInstance();
                    if (favoriteDao != null && ownerAccount != null) {
                        contactEntity.setIsFavorite(favoriteDao.queryByOwnerAccountAndLxAccount(ownerAccount, lxAccount));
                    }
                }
            }
        }).subscribe(new Consumer<ContactEntity>() {
            @Override
            public void accept(ContactEntity contactEntity) throws Exception {
                if (contactEntity != null) {
                    mView.onContactDetail(contactEntity);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
        mCompositeDisposable.add(disposable);

        //刷新数据
        refreshData();
    }
    //R端获取详情
    public void getRContactDetail(String lxAccount) {
        // Uses the same local-then-network pattern as getContactDetail, but with no favourite
        // lookup and no database write. Errors and completion are ignored. The model is queried
        // with the stored account.
        Disposable disposable = mModel.getContactDetail(this.lxAccount).subscribe(new Consumer<ContactEntity>() {
            @Override
            public void accept(ContactEntity contactEntity) throws Exception {
                if (contactEntity != null) {
                    mView.onContactDetail(contactEntity);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
        mCompositeDisposable.add(disposable);

        //R端获取网络数据
        refreshDataR(lxAccount);
    }
    //R端数据
    private void refreshDataR(final String lxAccount) {
        // Fetches the server detail for the stored account and only converts it for display.
        // Unlike refreshData, nothing is written to ContactDao and no local favourite flag is
        // applied.
        Flowable<HttpResponseBody<ContactDetailResponseEntity>> httpResultFlowable = mModel.getContactDetailNet(this.lxAccount);

        //请求网络数据
        RepositoryManager.getInstance().httpRequest(httpResultFlowable, new DefaultSubscriber<HttpResponseBody<ContactDetailResponseEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<ContactDetailResponseEntity> value) {
                // A null body or missing data leaves the view as it was.
                if (value != null && value.getData() != null) {
                    //转换为表实体
                    ContactEntity contactEntity = EntityTableTransformUtil.contactDetailEntityToTable(value.getData());
                    //展示UI
                    mView.onContactDetail(contactEntity);
                }
            }
            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        },mView);
    }



    //刷新数据
    private void refreshData() {

        // doOnNext runs before the subscriber's onSuccess. So the contact table is updated and the
        // favourite flag is set on the response before the view sees it.
        Flowable<HttpResponseBody<ContactDetailResponseEntity>> httpResultFlowable = mModel.getContactDetailNet(lxAccount);
        //请求网络数据
        RepositoryManager.getInstance().httpRequest(httpResultFlowable.doOnNext(new Consumer<HttpResponseBody<ContactDetailResponseEntity>>() {
            @Override
            public void accept(HttpResponseBody<ContactDetailResponseEntity> responseEntityHttpResponseBody) throws Exception {
                if (responseEntityHttpResponseBody != null && responseEntityHttpResponseBody.getData() != null) {
                    ContactDao contactDao = ContactDao.getInstance();
                    // The DAO singleton may be unavailable; the database write is then skipped,
                    // but the favourite sync below still runs.
                    if (contactDao != null) {
                        //更新数据库
                        contactDao.addOrUpdateContact(EntityTableTransformUtil.contactDetailEntityToTable(responseEntityHttpResponseBody.getData()));
                    }
                    //同步本地收藏状态
                    FavoriteDao favoriteDao = FavoriteDao.getInstance();
                    if (favoriteDao != null && ownerAccount != null) {
                        // The local favourite row for this owner and contact overrides whatever
                        // flag the server sent, so the displayed state follows FavoriteDao.
                        boolean isFavorite = favoriteDao.queryByOwnerAccountAndLxAccount(ownerAccount, lxAccount);
                        responseEntityHttpResponseBody.getData().setFavorite(isFavorite);
                    }

                }
            }
        }), new DefaultSubscriber<HttpResponseBody<ContactDetailResponseEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<ContactDetailResponseEntity> value) {
                // The same response data is converted again here, now carrying the local favourite
                // flag set in doOnNext.
                if (value != null && value.getData() != null) {
                    //转换为表实体
                    ContactEntity contactEntity = EntityTableTransformUtil.contactDetailEntityToTable(value.getData());
                    //展示UI
                    mView.onContactDetail(contactEntity);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        }, mView);
    }


    //添加收藏
    public void addFavorite() {
        // Sends the add request for the stored account. The view gets the returned contact with
        // true only when the response carries data.
        Flowable<HttpResponseBody<ContactEntity>> httpResultFlowable = mModel.addFavorite(lxAccount);
        Flowable<HttpResponseBody<ContactEntity>> flowable = httpResultFlowable.doOnNext(new Consumer<HttpResponseBody<ContactEntity>>() {
            @Override
            public void accept(HttpResponseBody<ContactEntity> response) throws Exception {
            }
        });

        //请求网络数据
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<ContactEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<ContactEntity> value) {
                if (value.getData() != null) {
                    mView.onChangeFavorite(value.getData(), true);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        }, mView);
    }
    //R端添加收藏
    public void addRFavorite(String lxAccount) {
        // Goes through the RCE UserTask with the given account instead of the HTTP model. The
        // callback returns no contact, so on success the view gets a blank ContactEntity with only
        // the new state true.
        UserTask.getInstance().addStarContact(lxAccount, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                mView.onChangeFavorite(new ContactEntity(), true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {

            }
        });
    }
    //R端删除收藏
    public void delRFavorite(String lxAccount) {
        // Mirrors addRFavorite: on success the view gets a blank ContactEntity with the state
        // false.
        UserTask.getInstance().deleteStarContact(lxAccount, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                mView.onChangeFavorite(new ContactEntity(), false);
            }

        });
    }
    //删除收藏
    public void delFavorite() {
        // The local favourite row is deleted in doOnNext for every response emitted, before
        // onSuccess runs and whatever the response data holds. The view is told only when data
        // comes back.
        Flowable<HttpResponseBody<ContactEntity>> httpResultFlowable = mModel.delFavorite(lxAccount);
        Flowable<HttpResponseBody<ContactEntity>> flowable = httpResultFlowable.doOnNext(new Consumer<HttpResponseBody<ContactEntity>>() {
            @Override
            public void accept(HttpResponseBody<ContactEntity> response) throws Exception {
                //更新数据库
                FavoriteDao favoriteDao = FavoriteDao.getInstance();
                if (favoriteDao != null && ownerAccount != null) {
                    favoriteDao.deleteFavorite(ownerAccount, lxAccount);
                }
            }
        });

        //请求网络数据
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<ContactEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<ContactEntity> value) {
                if (value.getData() != null) {
                    mView.onChangeFavorite(value.getData(), false);
                }
            }

            @Override
            public void onFail(String e) {
                super.onFail(e);
            }
        }, mView);
    }

    //添加到通讯录
    public void addToBook(final ContactEntity contactEntity) {
        // A null contact does nothing. The phone number is looked up in the device phone book, and
        // a non-empty name counts as a match that leads to a confirm dialog. No match, or any
        // exception from the lookup or the empty check, falls through to the insert screen.
        if (contactEntity != null) {
            //查询通讯录中是否存在相同电话号码，不存在就直接进入系统新建联系人页面
            boolean isContain = false;
            String contactName = "";
            //判断是否存在
            try {
                //获取联系人
                contactName = PhoneBookUtil.getContactNameFromPhoneBook(activity, contactEntity.getPhoneNum());
                if (!contactName.isEmpty()) {
                    isContain = true;
                }
            } catch (Exception e) {
            }

            if (isContain) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The message names the matching phone book entry, so the user sees which entry
                // would be overwritten.
                builder.setMessage("当前通讯中“" + contactName + "”和您要保存的联系人的电话一样，是否覆盖？");
                builder.setTitle(activity.getResources().getString(R.string.hint));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //更新联系人
                        String contactId = PhoneBookUtil.getContactIdFromPhoneBook(activity, contactEntity.getPhoneNum());
                        Intent intent = new Intent(android.content.Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactId));
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, contactEntity.getName());
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactEntity.getJob());
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEntity.getEmail());
                        // resolveActivity returns null when no app can handle the edit. Skipping
                        // startActivity then avoids an ActivityNotFoundException.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
                AlertDialog dialogAction = builder.create();
                dialogAction.show();
            } else {
                //保存到本地通讯录
                Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
                // Each setType call replaces the previous type, so the intent leaves with the
                // raw_contact directory type.
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactEntity.getName());
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactEntity.getJob());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactEntity.getPhoneNum());
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactEntity.getEmail());
                // The email is filed as a home address.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                activity.startActivity(intent);
            }

        }
    }


    //申请权限(目前只涉及打电话权限)
    private void requestMustPermissions(final String type) {
        // Asks for CALL_PHONE and, once it is granted, dials the number the view resolves for the
        // type. On a plain denial the method calls itself, so the prompt repeats until the user
        // grants it or picks never ask again; that case only shows a toast. The activity must be a
        // FragmentActivity for RxPermissions.
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @SuppressLint("CheckResult")
            @Override
            public void onRequestPermissionSuccess() {
                // 请求打电话权限成功
                PhoneBookUtil.callPhone(activity, mView.getRealPhone(type));
            }

            @SuppressLint("CheckResult")
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // 请求打电话权限失败
                //再次调用权限请求
                requestMustPermissions(type);
            }

            @SuppressLint("CheckResult")
            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                // 请求打电话权限失败
                ToastUtils.showShort(activity.getResources().getText(R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions((FragmentActivity) activity), needPermissions);
    }

    //底部Dialog通用弹出框（电话、邮件）
    public void showDialog(final String type, final String phone, final String email) {
        // Builds a bottom action sheet from dialog_contact_detail_layout. The tv_email row shows
        // the value for either handled type: the email for email, the phone for phone or tel. For
        // email, the call and SMS rows and their divider lines are hidden; for phone or tel they
        // are shown. Any other type keeps the layout's default visibility and sets no text.
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_detail_layout, null);
        TextView mTvEmail = inflate.findViewById(R.id.tv_email);
        View mLinePhone = inflate.findViewById(R.id.line_phone);
        TextView mTvPhone = inflate.findViewById(R.id.tv_phone);
        View mLineSms = inflate.findViewById(R.id.line_sms);
        TextView mTvSms = inflate.findViewById(R.id.tv_sms);
        TextView mTvCopy = inflate.findViewById(R.id.tv_copy);
        TextView mTvCancel = inflate.findViewById(R.id.tv_cancel);

        //设置显示数据
        if (TYPE_EMAIL.equals(type)) {
            //邮箱
            mLinePhone.setVisibility(View.GONE);
            mTvPhone.setVisibility(View.GONE);
            mLineSms.setVisibility(View.GONE);
            mTvSms.setVisibility(View.GONE);
            mTvEmail.setText(email);
        } else if (TYPE_PHONE.equals(type) || TYPE_TEL.equals(type)) {
            //电话
            mLinePhone.setVisibility(View.VISIBLE);
            mTvPhone.setVisibility(View.VISIBLE);
            mLineSms.setVisibility(View.VISIBLE);
            mTvSms.setVisibility(View.VISIBLE);
            mTvEmail.setText(phone);
        }

        //拨打电话
        mTvPhone.setOnClickListener(new View.OnClickListener() {
            // Calling goes through the permission request. Unlike copy and cancel, this does not
            // dismiss the sheet.
            @Override
            public void onClick(View v) {
                //拨打电话
                requestMustPermissions(type);
            }
        });
        //信息
        mTvSms.setOnClickListener(new View.OnClickListener() {
            // SMS uses the number the view resolves for the type, not the phone argument, and also
            // leaves the sheet open.
            @Override
            public void onClick(View v) {
                //信息
                PhoneBookUtil.sendSMS(activity, mView.getRealPhone(type));
            }
        });
        //复制
        mTvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制到剪贴板中
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                if (cm != null) {
                    // Copies the value matching the type. For any other type nothing is copied,
                    // but the sheet still closes.
                    if (TYPE_EMAIL.equals(type)) {
                        cm.setText(email);
                    } else if (TYPE_PHONE.equals(type) || TYPE_TEL.equals(type)) {
                        cm.setText(phone);
                    }
                }
                //隐藏
                dialog.dismiss();
            }
        });
        //取消
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // With Gravity.BOTTOM, lp.y is an offset up from the bottom edge. So the sheet sits 20
            // pixels above the bottom, and its width is set to the full display width.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            lp.y = 20;
            lp.width = d.getWidth(); //宽度填充屏幕
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }


}

/*
 * Shows a draggable floating card with staff details while the phone rings. It works through
 * call-state callbacks and login-state callbacks that share the card view, its layout params, the
 * ringing number and the last call state. On ringing, where overlay permission is granted or not
 * required, onCallStateChanged builds fresh layout params and initView inflates the card. The card
 * is added to the window only after the phone-number lookup in updateUserInfo returns a staff
 * record. If the user is not logged in but a valid cache exists, initView starts a cached login
 * and onLoginSuccess resumes the lookup. Answering or ending the call, tapping close, or a failed
 * login removes the card and clears floatView.
 */
package cn.rongcloud.rce.ui.incomingcall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.common.RLog;
import io.rong.imkit.widget.AsyncImageView;

public class RcePhoneStateListener extends PhoneStateListener implements View.OnTouchListener, View.OnClickListener,
        AuthTask.LoginStateObserver {
    private final String TAG = "RcePhoneStateListener";
    private Context context;
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    private View floatView;
    private TextView nameView;
    private RelativeLayout companyItem;
    private TextView companyView;
    private RelativeLayout departItem;
    private TextView departmentView;
    private TextView dutyView;
    /**
     * Touch position inside the card at the last ACTION_DOWN; each move measures its offset from
     * this point.
     */
    private float lastX;
    private float lastY;
    /**
     * Captured when ringing starts and read by updateUserInfo, which may run later from
     * onLoginSuccess.
     */
    private String incomingPhoneNumber;
    /**
     * Latest call state; onLoginSuccess uses it to tell whether the phone is still ringing.
     */
    private int callState;
    private AsyncImageView portrait;

    RcePhoneStateListener(Context ctx) {
        context = ctx;
        // Registering here routes login results to onLoginSuccess and onLoginFailure, which finish
        // or cancel a pending card.
        AuthTask.getInstance().addLoginStateObserver(this);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Recorded before the permission check, so the state is tracked even when no card can be
        // drawn.
        callState = state;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up without overlay permission, no card is built and none is removed.
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            incomingPhoneNumber = incomingNumber;
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // New params on each ring, so any drag offset from an earlier call is reset to the
            // center.
            params = new WindowManager.LayoutParams();
            int type;
            // API 19 to 23 use TYPE_TOAST; API 26 and up use TYPE_APPLICATION_OVERLAY; all other
            // levels use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            params.type = type;
            RceLog.d(TAG, "type:" + type);
            // The card never takes key focus from the call screen, and touches outside it pass
            // through to the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            params.format = PixelFormat.TRANSLUCENT;
            // With centered gravity, x and y are offsets from the screen center, which onTouch
            // shifts while dragging.
            params.gravity = Gravity.CENTER;
            // The card is only built here; adding it to the window waits for the staff lookup.
            initView();
        } else if ((state == TelephonyManager.CALL_STATE_IDLE || state == TelephonyManager.CALL_STATE_OFFHOOK) && null != floatView && null != wm) {
            RceLog.d(TAG, "remove float window");
            // removeView throws IllegalArgumentException when the card was inflated but never
            // added, for example when the lookup found no staff or has not returned.
            try {
                wm.removeView(floatView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Cleared so a lookup that returns after the call ends skips adding the card.
            floatView = null;
        }
    }

    private void initView() {
        floatView = LayoutInflater.from(context).inflate(R.layout.rce_float_view_incoming_call, null);
        floatView.setOnTouchListener(this);

        ImageView closeView = floatView.findViewById(R.id.iv_close);
        nameView = floatView.findViewById(R.id.name);
        portrait = floatView.findViewById(R.id.portrait);
        companyItem = floatView.findViewById(R.id.company_item);
        companyView = floatView.findViewById(R.id.company_detail);
        departItem = floatView.findViewById(R.id.depart_item);
        departmentView = floatView.findViewById(R.id.depart_detail);
        dutyView = floatView.findViewById(R.id.duty);

        // A non-null login status is treated as logged in. Otherwise a valid cache starts a login
        // whose success resumes the lookup in onLoginSuccess. With neither, the card is never
        // filled or shown.
        if (null != AuthTask.getInstance().getLoginStatuses()) {
            RceLog.d(TAG, "connected state.");
            updateUserInfo();
        } else if (CacheTask.getInstance().isCacheValid()) {
            AuthTask.getInstance().loginWithCache();
        }
        closeView.setOnClickListener(this);
    }

    private void updateUserInfo() {
        // An empty number skips the lookup, so no card appears for that call.
        if (!TextUtils.isEmpty(incomingPhoneNumber)) {
            UserTask.getInstance().getStaffInfoByPhoneNumber(incomingPhoneNumber, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // A null staff record means no match, and nothing is shown.
                    if (null != staffInfo) {
                        // User information
                        String nickName = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                        // Shows the alias when one is set, otherwise the staff name.
                        nameView.setText(nickName);
                        portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
                        // The company information
                        if (FriendTask.getInstance().isFriend(staffInfo.getUserId())) {
                            // The company row is hidden for friends. For others it is filled by a
                            // second asynchronous call, which may finish after the card is already
                            // on screen.
                            companyItem.setVisibility(View.GONE);
                        } else {
                            CompanyTask.getInstance().getCompanyInfo(staffInfo.getCompanyId(), new SimpleResultCallback<CompanyInfo>() {
                                @Override
                                public void onSuccessOnUiThread(CompanyInfo companyInfo) {
                                    if (null != companyInfo && !TextUtils.isEmpty(companyInfo.getName())) {
                                        companyView.setText(companyInfo.getName());
                                        companyItem.setVisibility(View.VISIBLE);
                                    } else {
                                        companyItem.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        // Department information
                        String department = staffInfo.getDepartmentName();
                        if (!TextUtils.isEmpty(department)) {
                            departmentView.setText(department);
                            departItem.setVisibility(View.VISIBLE);
                        } else {
                            departItem.setVisibility(View.GONE);
                        }
                        // Post information
                        String duty = staffInfo.getDuty();
                        if (!TextUtils.isEmpty(duty)) {
                            dutyView.setText(duty);
                            dutyView.setVisibility(View.VISIBLE);
                        } else {
                            dutyView.setVisibility(View.GONE);
                        }
                        // Both are checked because the call may have ended, or wm never set,
                        // before this callback ran.
                        if (null != wm && null != floatView) {
                            // Add the floating window to WindowManager.
                            try {
                                // addView throws IllegalStateException when the view is already
                                // attached, for example when the lookup has run twice. Other
                                // exceptions are logged and the card stays off screen.
                                wm.addView(floatView, params);
                            } catch (IllegalStateException e) {
                                RLog.e(TAG, "FloatView already exist", e);
                            } catch (Exception e) {
                                RLog.e(TAG, "updateUserInfo ", e);
                            }
                            RceLog.d(TAG, "add view to window.");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Close the floating window.
        if (v.getId() == R.id.iv_close && null != floatView) {
            RceLog.d(TAG, "remove float window");
            wm.removeView(floatView);
            // Cleared so the idle or off-hook handling does not try to remove the card again.
            floatView = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float offsetX = x - lastX;
            float offsetY = y - lastY;
            // The cast binds before the division, so the drag moves at a third of the finger's
            // speed. For example, going down at x=30 and moving to x=65.7 gives offset 35.7, cast
            // to 35, and 35/3 adds 11 to params.x.
            params.x += (int) offsetX / 3;
            params.y += (int) offsetY / 3;
            if (null != floatView) {
                wm.updateViewLayout(floatView, params);
            }
        }
        return false;
    }

    @Override
    public void onLoginSuccess() {
        RceLog.d(TAG, "onLoginSuccess");
        // The lookup resumes only while a card is pending and the phone still rings; otherwise the
        // card reference is dropped so no later lookup adds it.
        if (null != floatView && callState == TelephonyManager.CALL_STATE_RINGING) {
            updateUserInfo();
        } else {
            floatView = null;
        }
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        // No lookup will follow a failed login, so the pending card is removed and dropped.
        if (null != floatView && null != wm) {
            try {
                wm.removeView(floatView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        floatView = null;
    }

    /**
     * The remaining login events do not affect the card.
     */
    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onInactive() {

    }

    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {

    }
}

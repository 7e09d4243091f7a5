/*
 * Shows user feedback through one shared instance: a reused Toast, and a single current Dialog
 * built from one of three layouts with a sure button and, in the two-button forms, a cancel
 * button. getInstance creates the instance once and on each later call swaps in the caller's
 * context, which every show method uses for resources, inflation and the finishing check. Each
 * dialog call drops any dialog on screen, builds a fresh centered Dialog with a transparent
 * background, and stores it in dialog so dismissDialog and isDialogShowing act on it. It also
 * cancels a notification and turns a seconds timestamp into elapsed minutes.
 */
package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.widget.FloatsWindowView;

public class NotifyUtil {
	public static final String TAG = "NotifyUtil";
    private Context context = null; 
    private static NotifyUtil instance;
    private NotificationManager mNotificationManager;
    private WindowManager mWindowMgr = null; 
    private final WindowManager.LayoutParams mWindowMgrParams = null;  
    private FloatsWindowView mFloatsWindowView = null; 
    private Toast toast = null;
    /**
     * The dialog most recently built by a show method; the default button listeners and
     * dismissDialog close this one.
     */
    private Dialog dialog = null;
    
    public static NotifyUtil getInstance(Context context) {
        if(instance == null) {
            instance = new NotifyUtil(context);
        } else {
        	// Later callers replace the stored context, so each toast or dialog uses whichever
        	// context called getInstance last.
        	instance.setContext(context);
        }
        return instance;
    }

    private NotifyUtil(Context context) {
    	this.context= context;
    }
    
    public Context getContext(){
    	return this.context;
    }
    
    private void setContext(Context context){
    	this.context = context;
    }

	/*===============================================================================*/
	/* Toast提示信息, 闪过后消失*/
	public void showToast(int resId) {
		showToast(resId, Toast.LENGTH_LONG);
	}
	
	private void showToast(int resId, int duration) {
		if (null == context)	return;
		showToast(context.getResources().getString(resId), duration);
	}
	
	public void showToast(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}
	
	private void showToast(String message, int duration) {
		if (null == context)	return;
		// The Toast is created once with the first message, context and duration; later calls only
		// change its text and show it again, so a duration passed later has no effect.
		if (null == toast)
		toast = Toast.makeText(context, message, duration);
		toast.setText(message);
		toast.show();
	}
	
	/*===============================================================================*/
	/* 弹出提示框，比如错误信息，有确定按钮*/
	public void showAlertDialog(String message, String sureText, OnClickListener sureListener) {
		// Skips showing when the activity is finishing, so no dialog is attached to an activity
		// that is closing.
		if(context instanceof Activity){
			if (((Activity)context).isFinishing())
				return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing())
			dialog.dismiss();
		View dialogView =  LayoutInflater.from(context).inflate(R.layout.common_dialog_onekey, null);
		((TextView) dialogView.findViewById(R.id.content)).setText(message);
		((Button) dialogView.findViewById(R.id.sure)).setText(sureText);
		// Without a listener the sure button just dismisses the dialog.
		if (sureListener == null)
			sureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.sure)).setOnClickListener(sureListener);
		dialog.setContentView(dialogView);
		// Set after obtainCommonDialog, so neither the back key nor an outside touch closes this
		// dialog; only the button's listener decides when it goes.
		dialog.setCancelable(false);
		dialog.show();
	}

	/*===============================================================================*/
	/* 弹出提示框，有确定按钮*/
	public void showConfirmDialog(String message, String sureText, OnClickListener sureListener) {
		if(context instanceof Activity){
			if (((Activity)context).isFinishing())
				return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing())
			dialog.dismiss();
		// Differs from showAlertDialog only in the layout inflated here.
		View dialogView =  LayoutInflater.from(context).inflate(R.layout.common_dialog_confirm, null);
		((TextView) dialogView.findViewById(R.id.content)).setText(message);
		((Button) dialogView.findViewById(R.id.sure)).setText(sureText);
		if (sureListener == null)
			sureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.sure)).setOnClickListener(sureListener);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/*===============================================================================*/
	/* 弹出询问框，有确定、取消按钮*/
	public void showConfirmDialog(String message, String sureText, String cancelText,
			OnClickListener sureListener, OnClickListener cancelListener) {
		if(context instanceof Activity){
			if (((Activity)context).isFinishing())
				return;
		}
		dialog = obtainCommonDialog();
		if (dialog.isShowing())
			dialog.dismiss();
		// Two-button layout; unlike the one-button dialogs this one stays cancelable, so the back
		// key or an outside touch, enabled by obtainCommonDialog's default, closes it.
		View dialogView =  LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		((TextView) dialogView.findViewById(R.id.content)).setText(message);
		((Button) dialogView.findViewById(R.id.sure)).setText(sureText);
		if (sureListener == null)
			sureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.sure)).setOnClickListener(sureListener);
		
		((Button) dialogView.findViewById(R.id.cancel)).setText(cancelText);
		if (cancelListener == null)
			cancelListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.cancel)).setOnClickListener(cancelListener);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/**
	 * Same as the two-button showConfirmDialog above, except that cancelOutside decides whether an
	 * outside touch closes the dialog.
	 */
	public void showConfirmDialog(boolean cancelOutside, String message, String sureText, String cancelText, OnClickListener sureListener, OnClickListener cancelListener) {
		if(context instanceof Activity){
			if (((Activity)context).isFinishing())
				return;
		}
		// With cancelOutside false, close-on-outside-touch is not turned on here.
		dialog = obtainCommonDialog(cancelOutside);
		if (dialog.isShowing())
			dialog.dismiss();
		View dialogView =  LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		((TextView) dialogView.findViewById(R.id.content)).setText(message);
		((Button) dialogView.findViewById(R.id.sure)).setText(sureText);
		if (sureListener == null)
			sureListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.sure)).setOnClickListener(sureListener);
		
		((Button) dialogView.findViewById(R.id.cancel)).setText(cancelText);
		if (cancelListener == null)
			cancelListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			};
		((Button) dialogView.findViewById(R.id.cancel)).setOnClickListener(cancelListener);
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	/*===============================================================================*/
	/* 对话框消失*/
	public void dismissDialog() {
		// Does nothing when no dialog has been built yet or it is already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	/*===============================================================================*/
	/* dialog是否正在显示 */
	public boolean isDialogShowing(){
		if(dialog == null)
			return false;
		return dialog.isShowing();
	}
	
	/*===============================================================================*/
	/* 获取对话框*/
	private Dialog obtainCommonDialog() {
		return obtainCommonDialog(true);
	}
	
	/**
	 * Returns null when the activity is finishing; the show methods test the same condition just
	 * before calling, so they do not reach that null.
	 */
	private Dialog obtainCommonDialog(boolean cancelOutside) {
		if(context instanceof Activity){
			if (((Activity)context).isFinishing())
				return null;
		}
		// Closes the dialog still held in the field before the local one built below replaces it
		// in the caller.
		dismissDialog();
		Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		if (cancelOutside)
			dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int[] size = new int[2];
		UiHelper.getInstance(context).getScreenSize(size);
		lp.width = size[0];
		dialog.getWindow().setAttributes(lp);
		
		return dialog;
	}
	
	public void hiddenStatusbar(){
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		// Cancels whichever notification of this app carries id 65536.
		mNotificationManager.cancel(65536);	
	}
	
	private void initParams() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// x is the screen width less the 136-pixel window width, e.g. 1080 - 136 = 944, with the
		// window 300 px down.
		mWindowMgrParams.x = dm.widthPixels - 136;
		mWindowMgrParams.y = 300;
		mWindowMgrParams.width = 136;
		mWindowMgrParams.height = 136;
	}	
	
	public static long getBeforeMinute(int timestampSeconds){
		// The millisecond difference is divided by 60 in long arithmetic, which truncates, before
		// the float division by 1000, and ceil then rounds up: a timestamp 90 s in the past gives
		// 90000 / 60 = 1500, then 1.5, then 2. A timestamp 90 s in the future gives -1.5, which
		// ceil turns into -1.
		float minutes =  (System.currentTimeMillis() - (long) timestampSeconds * 1000) / 60 / 1000.0f;
		return (long)Math.ceil(minutes);
	}
}

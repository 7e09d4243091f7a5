package cn.rongcloud.rce.ui.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import io.rong.imlib.RongJobIntentService;

/**
 * Its only work is registering a call-state listener in onCreate; onHandleWork does nothing.
 */
public class PhoneListenerService extends RongJobIntentService {

    /**
     * Unique job ID tag for this class.
     */
    private static final int UNIQUE_JOB_ID = 2018110917;

    private static PhoneStateListener sPhoneStateListener;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The first creation of the service in this process registers a listener, which also
        // becomes a login observer.
        if (sPhoneStateListener == null) {
            sPhoneStateListener = new RcePhoneStateListener(this);
            tm.listen(sPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Convenience helper for enqueuing work into this JobService; call this from your
     * BroadcastReceiver to start up.
     */
    static public void enqueueWork(Context context, Intent work) {
        // Every enqueue for this service class must use the same job ID.
        enqueueWork(context, PhoneListenerService.class, UNIQUE_JOB_ID, work);
    }

}

/* Stand-in for the IM SDK (not served by any registry): the SDK's base of job services, here the support
 * library's JobIntentService, which does the queueing (enqueueWork) and calls onHandleWork. */
package io.rong.imlib;

import android.support.v4.app.JobIntentService;

public abstract class RongJobIntentService extends JobIntentService {
}

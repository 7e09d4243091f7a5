/* Stand-in for the call kit (not served by any registry): the app's part of the call screen: picking users to
 * add, and hearing of invitations and of the call's start and end. Called on the main thread. */
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public interface RongCallCustomerHandlerListener {
    /** A result the call screen got: the ids of the users picked to add, or null when it is none of the app's. */
    List<String> handleActivityResult(int requestCode, int resultCode, Intent data);

    /** The add button of the call screen (context): the app lets the user pick more; data are those in the call. */
    void addMember(Context context, ArrayList<String> data);

    void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType);

    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);

    void onCallDisconnected(RongCallSession callProfile, RongCallCommon.CallDisconnectedReason reason);
}

/* Stand-in for the call library (not served by any registry): what happens in the current call, told on the
 * main thread. No media is handled, so the video views are always null. */
package io.rong.calllib;

import android.view.SurfaceView;

public interface IRongCallListener {
    /** The call was started by this side and the invitations are going out. */
    void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo);

    void onRemoteUserRinging(String userId);

    void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType);

    void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo);

    void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason);

    /** This side is in the call: it answered, or the first invited user answered. */
    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);

    void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason);
}
